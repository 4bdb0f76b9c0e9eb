/*
 * Feeds a cursor to a list: the CursorAdapter base only owns the cursor, while AVMAdapter builds
 * every view and maps list positions, which include section headers, to cursor rows. The anonymous
 * data source is how AVMAdapter reads the cursor, and most of its methods first check that a
 * cursor is present and open, so a null or closed cursor reads as zero rows. After the cursor
 * changes, notifyDataSetChanged must run so the headers are recomputed before the list asks for
 * counts.
 */
package com.ralmezo.avm.dataconnector;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import java.util.Vector;

/**
 * The Cursor Adapter of the LIST, ARRANGEDLIST and SINGLE_CHOICE_PICKER controls. Rows, section
 * headers and ON_CREATE_LIST_ITEM actions are handled by AVMAdapter, which reads the cursor
 * through an AVMAdapterInterface. The cursor needs an _id column, as for every CursorAdapter.
 */
public class ListCursorAdaptor extends CursorAdapter {

	/** The adapter engine that binds the rows and the section headers. */
	AVMAdapter avmAdapter;

	/**
	 * The row source over the current cursor. Its getCount/getItem/isEnabled count data rows,
	 * while the adapter's own count the section headers too.
	 */
	private AVMAdapterInterface cursorDataSource = new AVMAdapterInterface() {
		public int getColumnCount() {
			return hasData() ? getCursor().getColumnCount() : 0;
		}

		public boolean moveToPosition(int iPosition) {
			// False with no open cursor or when the position is outside the rows.
			return hasData() && getCursor().moveToPosition(iPosition);
		}

		public Object getItem(int iPosition) {
			// Returns the cursor itself, positioned on the row, so the item is only valid until
			// the cursor moves again.
			return moveToPosition(iPosition) ? getCursor() : null;
		}

		public void changeDataset(Object object) {
			// changeCursor also closes the previous cursor, so callers must not reuse it.
			changeCursor((Cursor) object);
		}

		public Object getValue(String sFieldName, int iDataType) {
			// A field that is no column gives -1 and so null, not an exception; the value comes
			// from the row the cursor currently points at.
			int iIndex = getCursor().getColumnIndex(sFieldName);
			return iIndex > -1 ? Utilities.getCursorData(getCursor(), iIndex, iDataType) : null;
		}

		public int getCount() {
			return hasData() ? getCursor().getCount() : 0;
		}

		public boolean moveToNext() {
			return hasData() && getCursor().moveToNext();
		}

		public boolean isEnabled(int iPosition) {
			return true;
		}

		public boolean hasData() {
			return getCursor() != null && !getCursor().isClosed();
		}
	};

	/**
	 * The Constructor.
	 * @param ctx the context
	 * @param lView the LIST, ARRANGEDLIST or SINGLE_CHOICE_PICKER
	 * @param c the cursor, may be null
	 * @param lModel the list model
	 * @param vectorControls the row controls (children of the list)
	 * @param scrModel the screen model
	 */
	public ListCursorAdaptor(Context ctx, View lView, Cursor c, ControlModel lModel, Vector<ControlModel> vectorControls, ScreenModel scrModel) {
		// Flag 0 registers no content observer and asks for no auto-requery, so the list only
		// refreshes through notifyDataSetChanged.
		super(ctx, c, 0);
		avmAdapter = new AVMAdapter(ctx, lView, lModel, vectorControls, scrModel, cursorDataSource);
		// Computes the headers for the first cursor; avmAdapter must be assigned before this call.
		avmAdapter.changeDataset();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return avmAdapter.getView(position, convertView, parent);
	}

	/**
	 * The data rows plus the section headers; 0 for an empty cursor, whose stale headers are not
	 * shown.
	 */
	@Override
	public int getCount() {
		return cursorDataSource.getCount() == 0 ? 0 : avmAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return avmAdapter.getItem(position);
	}

	/**
	 * The _id of the row at this list position, or -1 for a section header.
	 */
	@Override
	public long getItemId(int position) {
		if (avmAdapter.getItemViewType(position) == AVMAdapter.TYPE_HEADER) {
			return -1;
		}
		// The value from getSectionForPosition is used as the cursor row whose _id the base class
		// reads.
		return super.getItemId(avmAdapter.getSectionForPosition(position));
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
		// All items count as enabled only while sectionsIndexer is empty; otherwise the list asks
		// isEnabled for each position.
		return avmAdapter.sectionsIndexer.isEmpty();
	}

	@Override
	public boolean isEnabled(int position) {
		return avmAdapter.isEnabled(position);
	}

	/**
	 * Recalculates the section headers before the list is told of the change.
	 */
	@Override
	public void notifyDataSetChanged() {
		// Headers are recomputed from the current cursor first, so the observers that re-read
		// getCount see the new layout.
		avmAdapter.changeDataset();
		super.notifyDataSetChanged();
	}

	/**
	 * getView is overridden and never calls bindView or newView.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}
}
