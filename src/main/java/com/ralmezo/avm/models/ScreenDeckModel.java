/*
 * Plain data holder for a screen deck: its name, database, starting screen, publishing details and
 * backgrounds, plus a non-null map of extra properties. ScreenModel reads sStartingScreenName from
 * it when no screen name is given.
 */
package com.ralmezo.avm.models;

import java.util.Date;
import java.util.HashMap;

public class ScreenDeckModel {
	public int id;
	public String sName;
	public String sDbName;
	public String sStartingScreenType;
	public String sStartingScreenName;
	public String sTitleBackground;
	public String sVersion;
	public Date dPublishDate;
	public String sPublisherName;
	public String sShortDescription;
	public String sLongDescription;
	public String sMisc1;
	public String sMisc2;
	public String sBackground;
	public int iSize;

    public HashMap<String,String> mExtendedProperties = new HashMap<String, String>();
}
