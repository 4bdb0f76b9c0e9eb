package com.ralmezo.avm;

import android.database.sqlite.SQLiteDatabase;

public interface Bootstrap {
	/**
	 * Executes the boot strap process 
	 */
	boolean execute();
	int getIntValue(String sName);
	String getValue(String sName);
	/**
	 * Retrieves the passwords for all the content DBs.
	 */
	String getContentDbEncryptionKeys();
	
	/**
	 * Receives the open content database and both version numbers. System databases use the hook
	 * below.
	 */
	void onContentDbUpgrade(SQLiteDatabase db, int iOldVersion, int iNewVersion) ;  

	void onSystemDbUpgrade(SQLiteDatabase db, int iOldVersion, int iNewVersion);
}
