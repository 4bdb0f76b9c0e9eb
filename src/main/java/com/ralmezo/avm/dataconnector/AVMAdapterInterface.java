/*
 * A cursor-style row source for AVMAdapter: moveToPosition, including -1 before moveToNext loops,
 * selects the row whose fields getValue reads.
 */
package com.ralmezo.avm.dataconnector;

public interface AVMAdapterInterface {

	public int getColumnCount();

	public boolean moveToPosition(int position);

	public Object getItem(int position);
	
	public void changeDataset(Object object);

	public Object getValue(String sFieldName, int iDataType);

	public int getCount();

	public boolean moveToNext();

	public boolean isEnabled(int position);

	public boolean hasData();


}
