package com.ralmezo.avm.dataconnector;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.controls.CONTROL_GROUP;
import com.ralmezo.avm.controls.ControlInterface;
import com.ralmezo.avm.controls.GRID;
import com.ralmezo.avm.controls.IMAGE;
import com.ralmezo.avm.dynamicapp.DynamicLayout;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import java.util.Vector;

/**
 * The Class ImageCursorAdaptor is the implementation of a Cursor Adapter for AVM GRID control.
 * All the bindings to the data for the GRID items are done in this class
 */
public class ImageCursorAdaptor extends CursorAdapter {

	/** The context. */
	Context context;

	/** The grid model. */
	ControlModel gridModel;

	/** The grid view. */
	GRID gridView;

	/** The screen model. */
	ScreenModel screenModel;

	/** The v grid controls. */
	Vector<ControlModel> vGridControls;

	/** True once the shared grid model has been sized for its cells, which is done only once. */
	boolean bCellSized = false;

	/** The m data set observer. */
	private DataSetObserver mDataSetObserver = new DataSetObserver(){

		@Override
		public void onChanged() {
			super.onChanged();
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
		}
	};

	/**
	 * The Constructor.
	 * @param ctx the context
	 * @param lView the l view
	 * @param c the c
	 * @param lModel the l model
	 * @param vectorControls the vector controls
	 * @param scrModel the scr model
	 */
	public ImageCursorAdaptor(Context ctx, View lView, Cursor c, ControlModel lModel, Vector<ControlModel> vectorControls, ScreenModel scrModel) {
		super(ctx, c);
		this.vGridControls = vectorControls;
		this.context = ctx;
		this.gridModel = lModel;
		this.gridView = (GRID) lView;
		this.screenModel = scrModel;
		if (c!= null) {
			// The observer is registered here and is moved along with each cursor in changeCursor.
			c.registerDataSetObserver(mDataSetObserver); // Required if the data values get updated after the view is shown
		}
	}
	
	
	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cursor c = getCursor();
		boolean bViewBeingCreated = false;
		// A new view is a CONTROL_GROUP when template controls exist, otherwise a single IMAGE.
		if (convertView == null) {
			bViewBeingCreated = true;
			//Now that we know, this view is being created, we now have to create new layout objects to represent the values in this view.
			View layoutControl;
			if(vGridControls.size() > 0) {
				// This has to be grid if we are using this as a TemplateView. The model is
				// shared by every cell, so it is divided for the first new view only.
				if (!bCellSized) {
					gridModel.fWidth /= gridView.iColumnWidth;
					// Height is set equal to width, so each grid cell is square.
					gridModel.fHeight = gridModel.fWidth;
					bCellSized = true;
				}
				layoutControl = new CONTROL_GROUP(context, gridModel);
				((CONTROL_GROUP)layoutControl).initialize(gridView, vGridControls, screenModel);
				((DynamicLayout) layoutControl).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			} else {
				// This will be the Image View
				layoutControl = new IMAGE(context, gridModel);
				((IMAGE) layoutControl).initialize(gridView, vGridControls, screenModel);
			}
			convertView = layoutControl;
		}

		//Prevent the setting of value while this control is being measured
		if (gridView.bOnMeasure == true) {
			return convertView;
		}
		
		// With no cursor, or a position past the end, the view is returned unbound.
		if (c == null || !c.moveToPosition(position)) {
			return convertView;
		}

		for (final ControlModel controlModel: vGridControls) {
			if(controlModel.iParentId != gridModel.id)
				continue;
			
			Object columnVal = null;
			if(controlModel != null) {
				if(controlModel.sFieldName != null) {
					// getColumnIndex returns -1 for a missing column, which leaves columnVal null
					// so the fallbacks apply.
					int iIndex = c.getColumnIndex(controlModel.sFieldName);
					if(iIndex > -1) {
						columnVal = Utilities.getCursorData(c, iIndex, controlModel.iDataType);
					}
				}
				
				if(columnVal == null) {
					if(controlModel.sDeparameterizedRemoteDataSource != null) {
						columnVal = controlModel.sDeparameterizedRemoteDataSource;
					} else if(controlModel.sDeparameterizedLocalDataSource != null) {
						columnVal = controlModel.sDeparameterizedLocalDataSource;
					} else {
						columnVal = controlModel.sDefaultValue;
					}
				}
				
				if(columnVal == null) {
					LogManager.logError("While updating List: " + gridModel.sName + ", cannot find value for field_name: " + controlModel.sFieldName);
				}
	
				View controlView = convertView.findViewById(controlModel.id);
				if (controlView != null ) {
					((ControlInterface) controlView).setValue(columnVal);
				}				
			}
		}

		// Type-16 actions run only when the view is first created, after its values are set;
		// recycled views do not run them again.
		if (bViewBeingCreated) {
			ActionModel[] actions = gridModel.getActions(16);
			if (actions == null) {
				return convertView;
			}

			for (int iLoop = 0; iLoop < actions.length; iLoop++) {
				if (actions[iLoop].iPrecedingActionId != 0) {
					continue;
				}
				Action action = new Action();
				action.execute(context, convertView, gridView, actions[iLoop]);
			}
		}

		return convertView;
	}

	/* (non-Javadoc)
	 * @see android.widget.CursorAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// The observer is detached from the old cursor before the swap and attached to the new one
		// after it.
		Cursor oldCursor = getCursor();
		if (oldCursor!= null && !oldCursor.isClosed()) {
			oldCursor.unregisterDataSetObserver(mDataSetObserver);
		}
		super.changeCursor(cursor);
		if (cursor!= null && !cursor.isClosed()) {
			cursor.registerDataSetObserver(mDataSetObserver);
		}
		// super.changeCursor already closes the old cursor; the isClosed check keeps it from being
		// closed twice.
		if (oldCursor!= null && !oldCursor.isClosed()) {
			oldCursor.close();
		}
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
