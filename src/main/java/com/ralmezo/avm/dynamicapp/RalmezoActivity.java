package com.ralmezo.avm.dynamicapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import java.util.HashMap;
import java.util.Vector;

/**
 * A host that shows one screen of the engine. RalmezoActivityImpl holds the shared logic and
 * reaches the screen through these accessors.
 */
public interface RalmezoActivity {
	/**
	 * All controls of the screen: body, title bar and nested children.
	 */
	Vector<ControlModel> getAllControls();

	/**
	 * The screen being shown.
	 */
	ScreenModel getScreenModel();

	/**
	 * The parameters the screen received (the intent extras), never null once created.
	 */
	Bundle getTargetParameterValueList();

	/**
	 * True from creation until the first data load has finished.
	 */
	boolean getActivityCreateStatus();

	/**
	 * Sets the flag read by getActivityCreateStatus.
	 */
	void setActivityCreateStatus(boolean bCreated);

	/**
	 * False when the screen found no network connection.
	 */
	boolean getNetworkAvailableFlag();

	/**
	 * The Context that hosts the screen.
	 */
	Context getContext();

	/**
	 * Open cursors by control id; key -1 is the screen's own cursor.
	 */
	HashMap<Integer, Cursor> getCursors();

	/**
	 * The outermost layout of the screen.
	 */
	View getRootLayout();

	/**
	 * Sets the local data source of the screen or of the control with the given name.
	 */
	boolean setLocalDataSource(String sControlName, String sDataSource);

	/**
	 * The parent activity (of a tab group), or null.
	 */
	Activity getMyParent();

	/**
	 * True once the host has been destroyed.
	 */
	boolean isDestroyed();

	/**
	 * Closes the host.
	 */
	void finish();

	/**
	 * Starts an activity whose result comes back to the host.
	 */
	void startActivityForResult(Intent intent, int iRequestCode);
}
