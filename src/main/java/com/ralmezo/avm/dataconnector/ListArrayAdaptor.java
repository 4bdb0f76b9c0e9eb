package com.ralmezo.avm.dataconnector;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * The Adapter of a LIST or SINGLE_CHOICE_PICKER fed by a list of rows (data source type
 * ARRAYLIST). Each map is a row keyed by the field names of the row controls. Rows, section
 * headers and ON_CREATE_LIST_ITEM actions are handled by AVMAdapter.
 */
public class ListArrayAdaptor extends BaseAdapter {

	/** The adapter engine that binds the rows and the section headers. */
	AVMAdapter avmAdapter;

	/** The rows; null means no data. */
	ArrayList<HashMap<String, String>> aRows;

	/** The row the data source points at; -1 is before the first row. */
	int iRow = -1;

	/**
	 * The row source over aRows. Its getCount/getItem/isEnabled count data rows, while the
	 * adapter's own count the section headers too.
	 */
	private AVMAdapterInterface arrayDataSource = new AVMAdapterInterface() {
		public int getColumnCount() {
			HashMap<String, String> row = getRow(0);
			return row == null ? 0 : row.size();
		}

		public boolean moveToPosition(int iPosition) {
			iRow = iPosition;
			return iPosition >= 0 && iPosition < getCount();
		}

		public Object getItem(int iPosition) {
			return getRow(iPosition);
		}

		@SuppressWarnings("unchecked")
		public void changeDataset(Object object) {
			aRows = (ArrayList<HashMap<String, String>>) object;
			iRow = -1;
		}

		public Object getValue(String sFieldName, int iDataType) {
			HashMap<String, String> row = getRow(iRow);
			return row == null ? null : row.get(sFieldName);
		}

		public int getCount() {
			return aRows == null ? 0 : aRows.size();
		}

		public boolean moveToNext() {
			return moveToPosition(iRow + 1);
		}

		public boolean isEnabled(int iPosition) {
			return true;
		}

		public boolean hasData() {
			return aRows != null;
		}
	};

	/**
	 * The Constructor.
	 * @param ctx the context
	 * @param lView the LIST or SINGLE_CHOICE_PICKER
	 * @param aData the rows, may be null
	 * @param lModel the list model
	 * @param vectorControls the row controls (children of the list)
	 * @param scrModel the screen model
	 */
	public ListArrayAdaptor(Context ctx, View lView, ArrayList<HashMap<String, String>> aData, ControlModel lModel, Vector<ControlModel> vectorControls, ScreenModel scrModel) {
		aRows = aData;
		avmAdapter = new AVMAdapter(ctx, lView, lModel, vectorControls, scrModel, arrayDataSource);
		avmAdapter.changeDataset();
	}

	private HashMap<String, String> getRow(int iPosition) {
		return aRows == null || iPosition < 0 || iPosition >= aRows.size() ? null : aRows.get(iPosition);
	}

	/**
	 * Replaces the rows (an ArrayList of HashMaps) and recalculates the section headers. The
	 * caller then calls notifyDataSetChanged.
	 */
	public void changeDataset(Object object) {
		arrayDataSource.changeDataset(object);
		avmAdapter.changeDataset();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return avmAdapter.getView(position, convertView, parent);
	}

	/**
	 * The data rows plus the section headers; 0 without rows.
	 */
	@Override
	public int getCount() {
		return arrayDataSource.getCount() == 0 ? 0 : avmAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return avmAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return avmAdapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return avmAdapter.getViewTypeCount();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return avmAdapter.sectionsIndexer.isEmpty();
	}

	@Override
	public boolean isEnabled(int position) {
		return avmAdapter.isEnabled(position);
	}
}
