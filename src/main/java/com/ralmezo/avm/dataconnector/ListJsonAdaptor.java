/*
 * Presents a JSONArray to AVMAdapter like a cursor: iRow is the current position, moveToPosition
 * and moveToNext set it, and getValue reads the named member of the row at iRow. AVMAdapter builds
 * the views and headers, and the adapter methods delegate to it. changeDataset resets the position
 * to -1 and recomputes the headers, so rows are replaced through it.
 */
package com.ralmezo.avm.dataconnector;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Vector;

/**
 * The Adapter of a LIST fed by a JSON array of objects (data source type JSONARRAY). Each object is
 * a row and its names are the field names of the row controls. Rows, section headers and
 * ON_CREATE_LIST_ITEM actions are handled by AVMAdapter.
 */
public class ListJsonAdaptor extends BaseAdapter {

	/** The adapter engine that binds the rows and the section headers. */
	AVMAdapter avmAdapter;

	/** The rows; null means no data. */
	JSONArray jaRows;

	/** The row the data source points at; -1 is before the first row. */
	int iRow = -1;

	/**
	 * The row source over jaRows. Its getCount/getItem/isEnabled count data rows, while the
	 * adapter's own count the section headers too.
	 */
	private AVMAdapterInterface jsonDataSource = new AVMAdapterInterface() {
		public int getColumnCount() {
			// The member count of the first row stands for every row; an empty or missing array
			// gives 0.
			JSONObject row = (JSONObject) getItem(0);
			return row == null ? 0 : row.length();
		}

		public boolean moveToPosition(int iPosition) {
			// iRow is set even when out of range, so later getValue calls return null; from -1,
			// moveToNext lands on row 0.
			iRow = iPosition;
			return iPosition >= 0 && iPosition < getCount();
		}

		public Object getItem(int iPosition) {
			// optJSONObject gives null for an index out of range or an element that is not an
			// object, so such rows read as empty.
			return jaRows == null ? null : jaRows.optJSONObject(iPosition);
		}

		public void changeDataset(Object object) {
			jaRows = (JSONArray) object;
			// Resets the position so the next moveToNext starts at row 0.
			iRow = -1;
		}

		public Object getValue(String sFieldName, int iDataType) {
			JSONObject row = (JSONObject) getItem(iRow);
			// isNull is true for a missing member and for JSON null, so both give null; any other
			// value, numbers and booleans included, comes back as its string, and iDataType is not
			// used.
			if (row == null || row.isNull(sFieldName)) {
				return null;
			}
			return row.opt(sFieldName).toString();
		}

		public int getCount() {
			return jaRows == null ? 0 : jaRows.length();
		}

		public boolean moveToNext() {
			return moveToPosition(iRow + 1);
		}

		public boolean isEnabled(int iPosition) {
			return true;
		}

		public boolean hasData() {
			return jaRows != null;
		}
	};

	/**
	 * The Constructor.
	 * @param ctx the context
	 * @param lView the LIST
	 * @param jaData the rows, may be null
	 * @param lModel the list model
	 * @param vectorControls the row controls (children of the list)
	 * @param scrModel the screen model
	 */
	public ListJsonAdaptor(Context ctx, View lView, JSONArray jaData, ControlModel lModel, Vector<ControlModel> vectorControls, ScreenModel scrModel) {
		// The rows are set before AVMAdapter computes the headers from them.
		jaRows = jaData;
		avmAdapter = new AVMAdapter(ctx, lView, lModel, vectorControls, scrModel, jsonDataSource);
		avmAdapter.changeDataset();
	}

	/**
	 * Replaces the rows (a JSONArray) and recalculates the section headers. The caller then calls
	 * notifyDataSetChanged on the UI thread.
	 */
	public void changeDataset(Object object) {
		jsonDataSource.changeDataset(object);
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
		// Without rows the count is 0 even if headers from earlier data remain.
		return jsonDataSource.getCount() == 0 ? 0 : avmAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return avmAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The list position serves as the id, so a row's id changes when headers before it change.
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
