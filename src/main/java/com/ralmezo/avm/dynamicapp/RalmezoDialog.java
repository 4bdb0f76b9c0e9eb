/*
 * Hosts an engine screen inside a Dialog: createLayout loads the screen and its controls, runs
 * screen actions, sizes the window and builds the layout; onResume then fills the controls from
 * parameters, local and remote data, and onStop closes the cursors. The dialog and its inner
 * DialogContext both implement RalmezoActivity over the same fields, so shared RalmezoActivityImpl
 * routines and screen actions see one state whichever object they get. createLayout comes before
 * show() and onResume after it; onResume does nothing until a layout exists.
 */
package com.ralmezo.avm.dynamicapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.R;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;
import com.ralmezo.avm.models.dao.ControlDao;
import com.ralmezo.avm.models.dao.ScreenDao;

import java.util.HashMap;
import java.util.Vector;

/**
 * A dialog that shows a screen of the system database (SHOW_DIALOG). Its root layout is tagged
 * with the dialog, the parameters and the screen model, so CLOSE_DIALOG can close it. Its controls
 * are built on a context that is itself a RalmezoActivity for this dialog, so the actions of its
 * controls find the dialog's controls and parameters (Utilities.getActivity).
 */
public class RalmezoDialog extends Dialog implements RalmezoActivity {
	/**
	 * Null until createLayout finds the screen; methods that need it return early or false before
	 * then.
	 */
	ScreenModel screenModel;
	/**
	 * Starts empty so getAllControls never returns null; replaced only when the query yields a
	 * vector.
	 */
	Vector<ControlModel> vControls = new Vector<ControlModel>();
	/**
	 * Starts empty and is replaced only by a non-null bundle, so the parameters are never null.
	 */
	Bundle targetParameterValueList = new Bundle();
	/**
	 * Cursors opened while loading data, keyed by control id with -1 for the screen; closed in
	 * onStop.
	 */
	HashMap<Integer, Cursor> cursors = new HashMap<Integer, Cursor>();
	DynamicLayout dialogLayout;
	/**
	 * Set by createLayout; while true, onResume loads the data even if the screen does not ask for
	 * reloads.
	 */
	boolean bBeingCreated = false;
	/**
	 * Starts true and then holds what updateRemoteData returned.
	 */
	boolean isNetworkAvailable = true;
	/**
	 * Set in onStop and reset by createLayout, so a rebuilt dialog reads as live again.
	 */
	boolean isDestroyed = false;

	/** The context of the dialog's controls and screen actions. */
	final DialogContext dialogContext;

	/**
	 * The context of the dialog's views: the dialog's own context, seen as this dialog's
	 * RalmezoActivity.
	 */
	class DialogContext extends ContextWrapper implements RalmezoActivity {
		/**
		 * Delegates all Context work to the wrapped context; only the RalmezoActivity methods
		 * reach the dialog.
		 */
		DialogContext(Context base) {
			super(base);
		}

		public Vector<ControlModel> getAllControls() {
			return RalmezoDialog.this.getAllControls();
		}

		public ScreenModel getScreenModel() {
			return screenModel;
		}

		public Bundle getTargetParameterValueList() {
			return targetParameterValueList;
		}

		public boolean getActivityCreateStatus() {
			return bBeingCreated;
		}

		public void setActivityCreateStatus(boolean bCreated) {
			bBeingCreated = bCreated;
		}

		public boolean getNetworkAvailableFlag() {
			return isNetworkAvailable;
		}

		public Context getContext() {
			// Returns the wrapper, not the base, so code that casts this context to
			// RalmezoActivity still reaches the dialog.
			return this;
		}

		public HashMap<Integer, Cursor> getCursors() {
			return cursors;
		}

		public View getRootLayout() {
			return dialogLayout;
		}

		public boolean setLocalDataSource(String sControlName, String sDataSource) {
			return RalmezoDialog.this.setLocalDataSource(sControlName, sDataSource);
		}

		public Activity getMyParent() {
			return RalmezoDialog.this.getMyParent();
		}

		public boolean isDestroyed() {
			return isDestroyed;
		}

		public void finish() {
			RalmezoDialog.this.finish();
		}

		public void startActivityForResult(Intent intent, int iRequestCode) {
			RalmezoDialog.this.startActivityForResult(intent, iRequestCode);
		}
	}

	/**
	 * @param context the activity the dialog shows over
	 */
	public RalmezoDialog(Context context) {
		super(context);
		// Wraps the dialog's own context, which exists once super has run.
		dialogContext = new DialogContext(getContext());
	}

	/**
	 * Builds the layout of the named screen with the parameters.
	 * @return false when the screen does not exist (the dialog is then not shown)
	 */
	public boolean createLayout(String sSystemDbName, String sContentDbName, String sScreenName, Bundle targetParameterValueList) {
		// A null or empty name fails before any database access.
		if (sScreenName == null || sScreenName.length() == 0) {
			return false;
		}
		screenModel = ScreenDao.getScreenByName(sSystemDbName, sContentDbName, sScreenName);
		if (screenModel == null) {
			LogManager.logError("Error in fetching data for dialog: " + sScreenName + ". Not showing it.");
			return false;
		}
		// A null bundle keeps the current one.
		if (targetParameterValueList != null) {
			this.targetParameterValueList = targetParameterValueList;
		}
		Vector<ControlModel> vScreenControls = ControlDao.getAllControlsinScreen(sSystemDbName, sContentDbName, screenModel.sName);
		if (vScreenControls != null) {
			vControls = vScreenControls;
		}
		// Set before the screen actions run, so the first onResume loads the data.
		bBeingCreated = true;
		isDestroyed = false;
		Action.callScreenActions(dialogContext, 7, null, null);

		// Percentages are of the display, as for a screen.
		Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Example: a width of 80 on a 1080-pixel display becomes 864 pixels; with iDimensionType 2
		// the stored value stays as it is.
		screenModel.fWidth = screenModel.iDimensionType == 2 ? screenModel.fWidth : (screenModel.fWidth * display.getWidth() / 100.0F);
		screenModel.fHeight = screenModel.iDimensionType == 2 ? screenModel.fHeight : (screenModel.fHeight * display.getHeight() / 100.0F);

		if (screenModel.sTitle != null && screenModel.sTitle.length() > 0) {
			setTitle(screenModel.sTitle);
		} else {
			// requestWindowFeature must come before setContentView, which follows below.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		dialogLayout = new DynamicLayout(dialogContext);
		// The tags let actions reach the dialog, its parameters and its model from the layout
		// view.
		dialogLayout.setTag(R.integer.dialog, this);
		dialogLayout.setTag(R.integer.targetParameterValueList, this.targetParameterValueList);
		dialogLayout.setTag(R.integer.screenModel, screenModel);
		// A failed layout is only logged; the dialog still gets its content and true is returned.
		if (!dialogLayout.generateLayout(-1, screenModel, vControls)) {
			LogManager.logWTF("Unable to create layout for dialog: " + sScreenName);
		}
		RalmezoActivityImpl.setBackground(dialogLayout, screenModel.sBackground);
		setContentView(dialogLayout);
		// Sizes of zero or less fall back to wrap content; others are cut to whole pixels.
		getWindow().setLayout(screenModel.fWidth > 0 ? (int) screenModel.fWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
				screenModel.fHeight > 0 ? (int) screenModel.fHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
		Action.callScreenActions(dialogContext, 8, null, dialogLayout);
		return true;
	}

	/**
	 * Fills the controls from the parameters and the screen's data sources, as a screen does when
	 * it resumes. SHOW_DIALOG calls it right after show().
	 */
	public void onResume() {
		// Without a successful createLayout there is nothing to fill.
		if (screenModel == null || dialogLayout == null) {
			return;
		}
		Action.callScreenActions(dialogContext, 10, null, null);
		// Data sources get their parameters before the controls are filled and the data is loaded.
		RalmezoActivityImpl.deparameterizeDataSources(screenModel, vControls, targetParameterValueList, screenModel.sContentDbName);
		RalmezoActivityImpl.onResume(-1, dialogLayout, vControls, targetParameterValueList);
		// Data is loaded on the first resume and later only when the screen asks for reloads on
		// resume.
		if (bBeingCreated || screenModel.bOnResumeUpdate) {
			// Forgets the cursors of a previous load before the new ones are recorded.
			cursors.clear();
			RalmezoActivityImpl.isLocalDataAvailable(dialogContext, null, true);
			RalmezoActivityImpl.update(dialogContext, null, null);
			// With remote sources the creation flag is handed to updateRemoteData and left as is
			// here; otherwise creation ends once local data is loaded.
			if (RalmezoActivityImpl.isRemoteDataPresent(screenModel, vControls)) {
				isNetworkAvailable = RalmezoActivityImpl.updateRemoteData(dialogContext, null, true, null, isNetworkAvailable, bBeingCreated);
			} else {
				bBeingCreated = false;
			}
		}
		Action.callScreenActions(dialogContext, 11, null, dialogLayout);
	}

	/**
	 * Closes the cursors the dialog still holds once it is dismissed.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Marks the dialog as gone so isDestroyed reports it to later callers.
		isDestroyed = true;
		// Skips null and already closed cursors; the map is then emptied so nothing is closed
		// twice.
		for (Cursor cursor : cursors.values()) {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		cursors.clear();
	}

	@Override
	public Vector<ControlModel> getAllControls() {
		return vControls;
	}

	@Override
	public ScreenModel getScreenModel() {
		return screenModel;
	}

	@Override
	public Bundle getTargetParameterValueList() {
		return targetParameterValueList;
	}

	@Override
	public boolean getActivityCreateStatus() {
		return bBeingCreated;
	}

	@Override
	public void setActivityCreateStatus(boolean bCreated) {
		bBeingCreated = bCreated;
	}

	@Override
	public boolean getNetworkAvailableFlag() {
		return isNetworkAvailable;
	}

	@Override
	public HashMap<Integer, Cursor> getCursors() {
		return cursors;
	}

	@Override
	public View getRootLayout() {
		return dialogLayout;
	}

	/**
	 * Sets the local data source of the dialog's screen or of its control with that name.
	 */
	@Override
	public boolean setLocalDataSource(String sControlName, String sDataSource) {
		if (sControlName == null || screenModel == null) {
			return false;
		}
		// The screen's own name is checked first, so a control with the same name is never
		// reached.
		if (screenModel.sName.equals(sControlName)) {
			screenModel.sLocalDataSource = sDataSource;
			return true;
		}
		// Only the first control with the name is changed.
		for (ControlModel controlModel : vControls) {
			if (controlModel != null && sControlName.equals(controlModel.sName)) {
				controlModel.sLocalDataSource = sDataSource;
				return true;
			}
		}
		return false;
	}

	/**
	 * The activity the dialog shows over, or null.
	 */
	@Override
	public Activity getMyParent() {
		return getOwnerActivity();
	}

	@Override
	public boolean isDestroyed() {
		return isDestroyed;
	}

	/**
	 * Closes the dialog.
	 */
	@Override
	public void finish() {
		dismiss();
	}

	/**
	 * Starts the activity for the activity the dialog shows over; its result goes there.
	 */
	@Override
	public void startActivityForResult(Intent intent, int iRequestCode) {
		// Without an owner activity nothing starts and the request is only logged.
		Activity owner = getOwnerActivity();
		if (owner != null) {
			owner.startActivityForResult(intent, iRequestCode);
		} else {
			LogManager.logError("The dialog: " + (screenModel == null ? null : screenModel.sName) + " has no activity to start one for a result.");
		}
	}
}
