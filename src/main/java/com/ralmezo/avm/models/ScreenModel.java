/*
 * Describes one screen and builds the Android Intent that opens it. getIntent(String, ...) chains
 * three steps: getScreenModel loads the screen via ScreenDao, falling back to the deck's starting
 * screen; getClass picks the activity class; getIntent(ScreenModel, ...) builds the Intent and
 * needs Cache.context. Each failing step logs and returns null, and that null passes down the
 * chain. setType must run before getClassName can return a class name.
 */
package com.ralmezo.avm.models;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ralmezo.avm.Cache;
import com.ralmezo.avm.ConfigManager;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.dynamicapp.DynamicActivity;
import com.ralmezo.avm.dynamicapp.DynamicDefaultTab;
import com.ralmezo.avm.models.dao.ActionDao;
import com.ralmezo.avm.models.dao.ScreenDao;
import com.ralmezo.avm.models.dao.ScreenDeckDao;

import java.util.HashMap;

public class ScreenModel {
	public int id;
	public boolean bActionYN;
	public int iScreenType;
	public String sName;
	public String sInitialFocus;
	public float fWidth;
	public float fHeight;
	public int iDimensionType;
	public int iAllowedLayouts;
	public boolean bAllowReorientation;
	public int iScrolling;
	public String sBackground;
	public String sTitleBackground;
	public boolean bMarkDeleted;
	public boolean bOnResumeUpdate;
	public String sTitle;
	public String sMenuName;
	public int iMenuOrder;
	public String sIcon;
	public String sTabGroupName;
	public String sLocalDataSource;
	public String sRemoteDataSource;
	public String sDeparameterizedLocalDataSource;
	public String sDeparameterizedRemoteDataSource;
	public int iRemoteRequestType;
	public String sMisc1;
	public String sMisc2;

	public ConfigManager.ActivityMetaData metaData;
	public String sSystemDbName;
	public String sContentDbName;
	public HashMap<String, String> mExtendedProperties = new HashMap<String, String>();

	/**
	 * A null or empty type falls back to the "SCREEN" definition. An unknown non-empty type logs,
	 * sets metaData to null and keeps the old iScreenType.
	 */
	public void setType(String sScreenType) {
		if (sScreenType == null || sScreenType.length() == 0) {
			metaData = ConfigManager.getInstance().getActivityMetaData("SCREEN");
			iScreenType = metaData.id;
		} else {
			metaData = ConfigManager.getInstance().getActivityMetaData(sScreenType);
			if (metaData == null)
				LogManager.logWTF("Cannot instantiate the screen: " + sName
						+ ". The defintion is missing in the configuration file for control type = " + sScreenType);
			else
				iScreenType = metaData.id;
		}
	}

	public void setAllowReorientation(String sAllowReorientation) {
		// Reset first so that a null or empty value gives false rather than the previous setting.
		bAllowReorientation = false;
		if (sAllowReorientation == null || sAllowReorientation.length() == 0)
			return;

		bAllowReorientation = Utilities.parseBoolean(sAllowReorientation);
	}

	public void setAllowedLayouts(String layoutType) {
		// Reset to 0, so empty and unrecognised values both give 0; the recognised values use
		// Android's Configuration orientation constants.
		iAllowedLayouts = 0;
		if (layoutType == null || layoutType.length() == 0)
			return;

		if (layoutType.equalsIgnoreCase("LANDSCAPE"))
			iAllowedLayouts = Configuration.ORIENTATION_LANDSCAPE;
		else if (layoutType.equalsIgnoreCase("PORTRAIT"))
			iAllowedLayouts = Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Unlike setAllowedLayouts and setScrolling, nothing is reset here, so an empty or unknown
	 * value keeps the previous code.
	 */
	public void setDimensionType(String dimensionType) {
		if (dimensionType == null || dimensionType.length() == 0)
			return;

		if (dimensionType.equalsIgnoreCase("PERCENTAGE"))
			iDimensionType = 1;
		else if (dimensionType.equalsIgnoreCase("PIXELS"))
			iDimensionType = 2;
	}

	public void setScrolling(String sScrolling) {
		// HORIZONTAL gives 1, VERTICAL 2 and SCROLL_BOTH_WAYS 3; anything else stays 0.
		iScrolling = 0;
		if (sScrolling == null || sScrolling.length() == 0)
			return;

		if (sScrolling.equalsIgnoreCase("HORIZONTAL"))
			iScrolling = 1;
		else if (sScrolling.equalsIgnoreCase("VERTICAL"))
			iScrolling = 2;
		else if (sScrolling.equalsIgnoreCase("SCROLL_BOTH_WAYS"))
			iScrolling = 3;
	}

	/**
	 * Only "POS" (any case) gives 2; any other non-empty value gives 1.
	 */
	public void setRemoteRequestType(String sRequestType) {
		if (sRequestType == null || sRequestType.length() == 0)
			return;

		if (sRequestType.equalsIgnoreCase("POS"))
			this.iRemoteRequestType = 2;
		else
			this.iRemoteRequestType = 1;
	}

	public String getClassName() {
		if (metaData == null) {
			LogManager.logWTF("Cannot instantiate the screen: " + sName
					+ ". The defintion is missing in the configuration file for control type = " + iScreenType);
			// Returning null here makes getClass choose DynamicActivity unless the screen is in a
			// tab group.
			return null;
		}

		return metaData.sClass;
	}

	public ActionModel[] getActions(int iEventType) {
        // The screen lookup takes the event as a string, so the numeric code is converted first;
        // the control lookup uses the number directly.
        String sEventType = ActionModel.getEventString(iEventType);
		return ActionDao.getActionsForScreen(sSystemDbName, sContentDbName, this.id, sEventType);
	}

	public static Intent getIntent(String sSystemDbName, String sContentDbName, String sScreenName, Bundle targetParameterValueList) {
        ScreenModel screenModel = getScreenModel(sSystemDbName, sContentDbName, sScreenName);
		// Passing false means a screen with a tab group opens through DynamicDefaultTab rather
		// than its own class.
		Class<?> cls = getClass(screenModel, false);
        return getIntent(screenModel, targetParameterValueList, cls);
	}

    public static ScreenModel getScreenModel(String sSystemDbName, String sContentDbName, String sScreenName) {
		if (sSystemDbName == null) {
			LogManager.logError("Cannot instantiate the screen. The system database is not found: " + sSystemDbName);
			return null;
		}

		// A null name resolves to the deck's starting screen. For example, a null name with a
		// starting screen of "Home" looks up "Home", and a deck with no starting screen gives
		// null.
		if (sScreenName == null) {
			ScreenDeckModel screenDeckModel = ScreenDeckDao.getScreenDeck(sSystemDbName);
			if (screenDeckModel == null || screenDeckModel.sStartingScreenName == null)
				return null;
			sScreenName = screenDeckModel.sStartingScreenName;
		}

		ScreenModel screenModel = ScreenDao.getScreenByName(sSystemDbName, sContentDbName, sScreenName);
		if (screenModel == null) {
			LogManager.logError("Cannot instantiate the screen: " + sScreenName
					+ ". Please check the screen name.");
			return null;
		}

        return screenModel;
    }

	public static Class<?> getClass(ScreenModel screenModel, boolean bForTabScreen) {
		if (screenModel == null)
			return null;

		String sClassName = screenModel.getClassName();
		Class<?> cls = null;
		// Precedence: a non-empty tab group wins when bForTabScreen is false, whatever the class
		// name. Otherwise the metaData class is used, or DynamicActivity when there is none.
		if (!bForTabScreen && screenModel.sTabGroupName != null && screenModel.sTabGroupName.length() > 0)
			cls = DynamicDefaultTab.class;
		else
			if (sClassName == null)
				cls = DynamicActivity.class;
			else
				try {
					cls = Class.forName(sClassName);
				} catch (ClassNotFoundException e) {
					// A class name that cannot be loaded leaves cls null, which makes getIntent
					// return null.
					LogManager.logError("Cannot initiate the screen: " + screenModel.sName
							+ ". Implementation class not found: " + sClassName);
				}

		return cls;
	}

	public static Intent getIntent(ScreenModel screenModel, Bundle targetParameterValueList, Class<?> cls) {
		if (screenModel == null || cls == null)
			return null;

		if (Cache.context == null) {
			LogManager.logError("Cannot initiate the screen: " + screenModel.sName
					+ ". Application context not available.");
			return null;
		}

		Intent intent = new Intent(Cache.context, cls);
		if (targetParameterValueList != null)
			intent.putExtras(targetParameterValueList);
		// The fixed keys are written after the caller's extras, so a caller entry under the same
		// key is overwritten with the model's value.
		intent.putExtra("avm_screen_name", screenModel.sName);
		intent.putExtra("system_dbname", screenModel.sSystemDbName);
		intent.putExtra("content_dbname", screenModel.sContentDbName);

		return intent;
	}
}
