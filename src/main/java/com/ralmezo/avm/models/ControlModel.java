/*
 * Holds one control's layout, data-binding and display settings as public fields, and its setters
 * turn text values into int codes. setType looks up the control's definition in ConfigManager, and
 * isClickable, isGroup, getClassName and getTypeByName read from it, returning false or null until
 * a definition is found. getActions queries ActionDao with sSystemDbName, sContentDbName and id,
 * so those fields must be filled first. setDataSourceType reads and then removes
 * "data_source_type" from mExtendedProperties, so it only has an effect after that map is filled.
 */
package com.ralmezo.avm.models;

import com.ralmezo.avm.ConfigManager;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.models.dao.ActionDao;

import java.util.HashMap;

public class ControlModel {
	public int id;
	public int iScreenId;
	public int iScreenDeckId;
	public int iType;
	public int iParentId;
	public int iAppearanceId;
	public int iAlignId;
	public boolean bMarkDeleted;
	public boolean bOnResumeUpdate;
	public float fX;
	public float fY;
	public int iDimensionType;
	public float fWidth;
	public float fHeight;
	public int iPermission;
	public int iSpacingX;
	public int iSpacingY;
	public String sName;
	public int iDataType;
	public int iDataSourceType;
	public int iSize;
	public String sFormat;
	public String sLocalDataSource;
	public String sRemoteDataSource;
	public String sDefaultValue;
	public int iZOrder;
	public boolean bWordWrap;
	public boolean bEllipsized;
	public String sMisc1;
	public String sMisc2;
	public String sBackgroundImage;
	public String sFieldRefreshSec;
	public int iAlignPosition;
	public boolean bIsVisible;
	public int iFieldType;
	public String sFieldName;
	public int iRemoteRequestType;
	public int iRemoteResponseType;
	public String sDeparameterizedLocalDataSource;
	public String sDeparameterizedRemoteDataSource;
	public String sListCellScreenName;
	/**
	 * Starts as an empty, non-null map; setDataSourceType takes the "data_source_type" entry out
	 * of it.
	 */
	public HashMap<String, String> mExtendedProperties = new HashMap<String, String>();

	/**
	 * Null until setType finds a definition; the accessors below then return false or null.
	 */
	public ConfigManager.ControlMetaData metaData;
	public boolean bActionYN;
	public String sSystemDbName;
	public String sContentDbName;
	
	public int getType() {
		return iType;
	}

	/**
	 * A null or empty type leaves both iType and metaData as they were. An unknown type overwrites
	 * metaData with null, which drops any earlier definition, but keeps the old iType.
	 */
	public void setType(String type) {
		if (type == null || type.length() == 0)
			return;

		metaData = ConfigManager.getInstance().getControlMetaData(type);
		if (metaData == null)
			LogManager.logWTF("Cannot instantiate the control: " + sName
					+ ". The defintion is missing in the configuration file for control type = " + type);
		else
			iType = metaData.id;
	}

	/**
	 * Only PERCENTAGE (1) and PIXELS (2) are recognised, in any case; anything else keeps the
	 * previous value.
	 */
	public void setDimensionType(String type) {
		if (type != null) {
			if (type.equalsIgnoreCase("PERCENTAGE"))
				iDimensionType = 1;
			else if (type.equalsIgnoreCase("PIXELS"))
				iDimensionType = 2;
		}
	}

	/**
	 * Any non-empty value other than READWRITE gives 1. For example "READONLY" gives 1 and
	 * "readwrite" gives 2, while an empty value keeps the old code.
	 */
	public void setPermission(String permission) {
		if (permission == null || permission.length() == 0)
			return;
		else {
			iPermission = 1;
			if (permission.equalsIgnoreCase("READWRITE"))
				iPermission = 2;
		}
	}

	/**
	 * Always overwrites iDataType, so an unknown or empty name resets it to 0.
	 */
	public void setDataType(String type) {
		iDataType = convertDataType(type);
	}

	/**
	 * Matches case-insensitively against a fixed table, for example "varchar" gives 45. Null,
	 * empty or unlisted names give 0. setDataSourceType uses the same table, so iDataType and
	 * iDataSourceType share one code set.
	 */
	private int convertDataType(String type) {
		int value = 0;
		if (type == null || type.length() == 0)
			return value;
		else
		/* Static */if (type.equalsIgnoreCase("TEXT"))
			value = 1;
		else if (type.equalsIgnoreCase("NCHAR"))
			value = 28;
		else if (type.equalsIgnoreCase("CHAR"))
			value = 21;
		else if (type.equalsIgnoreCase("NTEXT"))
			value = 29;
		else if (type.equalsIgnoreCase("VARCHAR"))
			value = 45;
		else if (type.equalsIgnoreCase("GRAPHIC"))
			value = 19;
		else if (type.equalsIgnoreCase("VARCHAR2"))
			value = 46;
		else if (type.equalsIgnoreCase("NVARCHAR"))
			value = 32;
		else if (type.equalsIgnoreCase("NVARCHAR2"))
			value = 33;
		else if (type.equalsIgnoreCase("MEMO"))
			value = 26;
		else if (type.equalsIgnoreCase("GUID"))
			value = 20;
		else if (type.equalsIgnoreCase("BIGINT"))
			value = 2;
		else if (type.equalsIgnoreCase("INTEGER"))
			value = 24;
		else if (type.equalsIgnoreCase("LARGEINT"))
			value = 25;
		else if (type.equalsIgnoreCase("INT"))
			value = 22;
		else if (type.equalsIgnoreCase("INT64"))
			value = 23;
		else if (type.equalsIgnoreCase("SMALLINT"))
			value = 38;
		else if (type.equalsIgnoreCase("TINYINT"))
			value = 43;
		else if (type.equalsIgnoreCase("BOOL"))
			value = 6;
		else if (type.equalsIgnoreCase("BOOLEAN"))
			value = 7;
		else if (type.equalsIgnoreCase("CURRENCY"))
			value = 10;
		else if (type.equalsIgnoreCase("DEC"))
			value = 14;
		else if (type.equalsIgnoreCase("DECIMAL"))
			value = 15;
		else if (type.equalsIgnoreCase("MONEY"))
			value = 27;
		else if (type.equalsIgnoreCase("NUMBER"))
			value = 30;
		else if (type.equalsIgnoreCase("NUMERIC"))
			value = 31;
		else if (type.equalsIgnoreCase("SMALLMONEY"))
			value = 39;
		else if (type.equalsIgnoreCase("DOUBLE"))
			value = 16;
		else if (type.equalsIgnoreCase("DOUBLE_PRECISION"))
			value = 17;
		else if (type.equalsIgnoreCase("FLOAT"))
			value = 18;
		else if (type.equalsIgnoreCase("REAL"))
			value = 37;
		else if (type.equalsIgnoreCase("DATE"))
			value = 11;
		else if (type.equalsIgnoreCase("DATETEXT"))
			value = 12;
		else if (type.equalsIgnoreCase("DATETIME"))
			value = 13;
		else if (type.equalsIgnoreCase("TIMESTAMP"))
			value = 42;
		else if (type.equalsIgnoreCase("TIME"))
			value = 41;
		else if (type.equalsIgnoreCase("BINARY"))
			value = 3;
		else if (type.equalsIgnoreCase("BLOB"))
			value = 4;
		else if (type.equalsIgnoreCase("BLOB_TEXT"))
			value = 5;
		else if (type.equalsIgnoreCase("CLOB"))
			value = 9;
		else if (type.equalsIgnoreCase("IMAGE"))
			value = 8;
		else if (type.equalsIgnoreCase("RAW"))
			value = 36;
		else if (type.equalsIgnoreCase("VARBINARY"))
			value = 44;
		else if (type.equalsIgnoreCase("PHOTO"))
			value = 34;
		else if (type.equalsIgnoreCase("PICTURE"))
			value = 35;
		else if (type.equalsIgnoreCase("WORD"))
			value = 47;
		else if (type.equalsIgnoreCase("AUTOINC"))
			value = 40;
		
		/* Dynamic data */
		else if (type.equalsIgnoreCase("JSONARRAY"))
			value = 48;
		else if (type.equalsIgnoreCase("JSONOBJECT"))
			value = 49;
		else if (type.equalsIgnoreCase("CURSOR"))
			value = 52;
		else if (type.equalsIgnoreCase("BITMAP"))
			value = 50;
		else if (type.equalsIgnoreCase("DRAWABLE"))
			value = 51;
		else if (type.equalsIgnoreCase("ARRAYLIST"))
			value = 53;
		else if (type.equalsIgnoreCase("HASHMAP"))
			value = 54;
		
		return value;
	}

	/**
	 * LOCAL gives 1 and SERVER gives 2; any other value leaves iFieldType unchanged.
	 */
	public void setFieldType(String type) {
		if (type == null || type.length() == 0)
			return;

		if (type.equalsIgnoreCase("LOCAL"))
			this.iFieldType = 1;
		else if (type.equalsIgnoreCase("SERVER"))
			this.iFieldType = 2;

	}

	/**
	 * Only "POS" (any case) gives 2. Every other non-empty value gives 1, for example "GET" gives
	 * 1.
	 */
	public void setRemoteRequestType(String sRequestType) {
		if (sRequestType == null || sRequestType.length() == 0)
			return;

		if (sRequestType.equalsIgnoreCase("POS"))
			this.iRemoteRequestType = 2;
		else
			this.iRemoteRequestType = 1;

	}

	public ActionModel[] getActions() {
		// Passes -1 as the event type, where the overload below passes the caller's value.
		return ActionDao.getActionsForControl(sSystemDbName, sContentDbName, this.id, -1);
	}

	public ActionModel[] getActions(int iEventType) {
		return ActionDao.getActionsForControl(sSystemDbName, sContentDbName, this.id, iEventType);
	}
	
	public boolean isClickable() {
		return (metaData == null) ? false : metaData.isClickable;
	}
	
	public boolean isGroup() {
		return (metaData == null) ? false : metaData.isGroup;
	}
	
	public String getClassName() {
		return (metaData == null) ? null : metaData.sClass;
	}

	public String getTypeByName() {
		return (metaData == null) ? null : metaData.sName;
	}

	/**
	 * The value is converted with the same table as setDataType, so an unlisted name still sets 0.
	 * The key is then removed, so a second call returns early and keeps the code already set.
	 */
	public void setDataSourceType() {
		if (mExtendedProperties == null)
			return;

		String sDataSourceType = mExtendedProperties.get("data_source_type");
		if (sDataSourceType == null || sDataSourceType.length() == 0)
			return;

		iDataSourceType = convertDataType(sDataSourceType);
		mExtendedProperties.remove("data_source_type");
	}
}
