/*
 * Lets the engine read its settings from this app's own resources: a setting name is looked up by
 * reflection as a field of the generated R.string or R.integer class, and its value is read
 * through Cache.context. Cache.initiate sets that context before creating this class, so execute
 * only confirms that it is there. There are no database keys or schema upgrades.
 */
package com.bratavo.medsimple.helper;

import android.database.sqlite.SQLiteDatabase;

import com.bratavo.needymedsalert.R;
import com.ralmezo.avm.Bootstrap;
import com.ralmezo.avm.Cache;
import com.ralmezo.avm.LogManager;

/**
 * The app's Bootstrap (named by the string resource "bootstrap"). Settings are the app's string
 * and integer resources of the same name.
 */
public class MDHBootstrap implements Bootstrap {

	/**
	 * Nothing to prepare: true once Cache holds the context the resources are read from.
	 */
	@Override
	public boolean execute() {
		return Cache.context != null;
	}

	/**
	 * The integer resource of this name, or 0 when there is none.
	 */
	@Override
	public int getIntValue(String sName) {
		// 0 doubles as "no such resource", so a missing integer setting and a setting whose value
		// is 0 look alike to callers.
		int iResId = getResourceId(R.integer.class, sName);
		return (iResId == 0 || Cache.context == null) ? 0 : Cache.context.getResources().getInteger(iResId);
	}

	/**
	 * The string resource of this name, or null when there is none.
	 */
	@Override
	public String getValue(String sName) {
		int iResId = getResourceId(R.string.class, sName);
		return (iResId == 0 || Cache.context == null) ? null : Cache.context.getString(iResId);
	}

	/**
	 * The content databases are not encrypted.
	 */
	@Override
	public String getContentDbEncryptionKeys() {
		return null;
	}

	/**
	 * No content schema change exists yet between versions.
	 */
	@Override
	public void onContentDbUpgrade(SQLiteDatabase db, int iOldVersion, int iNewVersion) {
	}

	/**
	 * No system schema change exists yet between versions.
	 */
	@Override
	public void onSystemDbUpgrade(SQLiteDatabase db, int iOldVersion, int iNewVersion) {
	}

	/**
	 * Returns the value of the static id field named sName in the given R subclass, or 0 when the
	 * name is null, has no field or cannot be read; both failures are logged.
	 */
	private static int getResourceId(Class<?> resourceType, String sName) {
		if (sName == null) {
			return 0;
		}
		try {
			// The field is static, so no instance is passed to getInt.
			return resourceType.getField(sName).getInt(null);
		} catch (NoSuchFieldException e) {
			LogManager.logError("No " + resourceType.getSimpleName() + " resource named: " + sName);
		} catch (IllegalAccessException e) {
			LogManager.logError(e, "Unable to read the resource id of: " + sName);
		}
		return 0;
	}
}
