/*
 * Loads the engine's type registry from XML resources and answers lookups by name. load clears
 * three maps and walks the main config with an XmlPullParser: control, activity and action
 * elements each add an entry keyed by their name attribute, and include elements are parsed
 * recursively at that point. The maps are shared by the single instance, so load must run
 * (Cache.initiate runs it) before any getter returns anything. Getters return null or -1 for
 * unknown or null names.
 */
package com.ralmezo.avm;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;

/**
 * Maps screen types, control types and action names to their ids, classes and flags. The map is
 * read from res/xml/ralmezo_android_library_config.xml, whose include elements name further
 * config files (such as the in-app billing one).
 */
public class ConfigManager {

	/**
	 * What the engine knows about a control type.
	 */
	public static class ControlMetaData {
		/** Type id, stored in ControlModel.iType. */
		public int id;
		/** Type name, as in _control.control_type. */
		public String sName;
		/** View class, built with a (Context, ControlModel) constructor. */
		public String sClass;
		/** The view is made clickable when the control has actions. */
		public boolean isClickable;
		/** The control holds child controls. */
		public boolean isGroup;
		/** 1: the control keeps its cursor (even an empty one) and closes it itself. */
		public int iCursorMgmt;
		/** False: a remote data source is the value itself and is not fetched. */
		public boolean bProcessRemoteDS = true;
		/** 1: the control fills its direct children itself (list rows). */
		public int iChildControlDataMgmt;
	}

	/**
	 * What the engine knows about a screen type.
	 */
	public static class ActivityMetaData {
		/** Type id, stored in ScreenModel.iScreenType. */
		public int id;
		/** Activity class that shows screens of this type. */
		public String sClass;
	}

	/**
	 * What the engine knows about an action.
	 */
	public static class ActionMetaData {
		/** ActionInterface class; for PLAY_ALARM only an intent action string. */
		public String sClass;
	}

	/**
	 * Created lazily by getInstance; it never changes after that, only its maps are refilled.
	 */
	private static ConfigManager instance = null;

	/**
	 * Keyed by the name attribute of each element; a later element with the same name replaces the
	 * earlier one.
	 */
	private final HashMap<String, ControlMetaData> mControls = new HashMap<String, ControlMetaData>();
	private final HashMap<String, ActivityMetaData> mActivities = new HashMap<String, ActivityMetaData>();
	private final HashMap<String, ActionMetaData> mActions = new HashMap<String, ActionMetaData>();

	private ConfigManager() {
	}

	/**
	 * The single instance. It is empty until load has run (Cache.initiate does).
	 */
	public static synchronized ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	/**
	 * Reads the library config and every config it includes. Returns false when nothing could be
	 * read.
	 */
	public synchronized boolean load(Context context) {
		if (context == null) {
			return false;
		}
		// Clearing first makes a second load a full reload and not a merge with stale entries.
		mControls.clear();
		mActivities.clear();
		mActions.clear();
		if (!parse(context.getResources(), R.xml.ralmezo_android_library_config)) {
			return false;
		}
		// Success needs at least one control, one screen type and one action, whichever file they
		// came from; a config that parses but lacks any of the three still fails.
		return !mControls.isEmpty() && !mActivities.isEmpty() && !mActions.isEmpty();
	}

	/**
	 * Parses one XML resource into the maps and returns true when its whole document was read. An
	 * included file is read at the place of its include element, so elements after the include can
	 * override names it defined. Errors in an included file are logged and do not fail the file
	 * that includes it.
	 */
	private boolean parse(Resources res, int iXmlId) {
		XmlResourceParser parser = null;
		try {
			parser = res.getXml(iXmlId);
			int iEvent = parser.getEventType();
			while (iEvent != XmlPullParser.END_DOCUMENT) {
				if (iEvent == XmlPullParser.START_TAG) {
					String sTag = parser.getName();
					// Every element reads its name attribute here; an element without one is
					// stored under a null key, which the getters never look up.
					String sName = parser.getAttributeValue(null, "name");
					if ("control".equals(sTag)) {
						ControlMetaData control = new ControlMetaData();
						control.sName = sName;
						// Missing numeric and boolean attributes take these defaults: id 0,
						// cursor_mgmt 0, clickable and group false.
						control.id = parser.getAttributeIntValue(null, "id", 0);
						control.sClass = parser.getAttributeValue(null, "class");
						control.isClickable = parser.getAttributeBooleanValue(null, "clickable", false);
						control.isGroup = parser.getAttributeBooleanValue(null, "group", false);
						control.iCursorMgmt = parser.getAttributeIntValue(null, "cursor_mgmt", 0);
						// This is the one attribute that defaults to true, the same as the field's
						// initial value.
						control.bProcessRemoteDS = parser.getAttributeBooleanValue(null, "process_remote_ds", true);
						control.iChildControlDataMgmt = parser.getAttributeIntValue(null, "child_control_data_mgmt", 0);
						mControls.put(sName, control);
					} else if ("activity".equals(sTag)) {
						ActivityMetaData activity = new ActivityMetaData();
						activity.id = parser.getAttributeIntValue(null, "id", 0);
						activity.sClass = parser.getAttributeValue(null, "class");
						mActivities.put(sName, activity);
					} else if ("action".equals(sTag)) {
						ActionMetaData action = new ActionMetaData();
						action.sClass = parser.getAttributeValue(null, "class");
						mActions.put(sName, action);
					} else if ("include".equals(sTag)) {
						// The config attribute must be a resource reference such as @xml/...; a
						// plain string or a missing attribute gives 0 and is logged as unreadable.
						int iIncludedId = parser.getAttributeResourceValue(null, "config", 0);
						if (iIncludedId == 0 || !parse(res, iIncludedId)) {
							LogManager.logError("Unable to read the included config: " + parser.getAttributeValue(null, "config"));
						}
					}
				}
				// Walks every event to the end of the document; elements other than the four
				// handled tags, and all end tags and text, are skipped.
				iEvent = parser.next();
			}
			return true;
		} catch (XmlPullParserException e) {
			LogManager.logError(e, "Unable to parse config xml: " + iXmlId);
		} catch (IOException e) {
			LogManager.logError(e, "Unable to read config xml: " + iXmlId);
		} catch (Resources.NotFoundException e) {
			LogManager.logError(e, "Config xml not found: " + iXmlId);
		} finally {
			// The parser is closed on every path, including after a nested include has already
			// closed its own parser.
			if (parser != null) {
				parser.close();
			}
		}
		return false;
	}

	/**
	 * Metadata of a control type, or null when the type is unknown.
	 */
	public ControlMetaData getControlMetaData(String sTypeName) {
		return sTypeName == null ? null : mControls.get(sTypeName);
	}

	/**
	 * Metadata of a screen type, or null when the type is unknown.
	 */
	public ActivityMetaData getActivityMetaData(String sScreenType) {
		return sScreenType == null ? null : mActivities.get(sScreenType);
	}

	/**
	 * Metadata of an action, or null when the action is unknown.
	 */
	public ActionMetaData getActionMetaData(String sActionName) {
		return sActionName == null ? null : mActions.get(sActionName);
	}

	/**
	 * Id of a control type (the value ControlModel.getType returns), or -1 when unknown.
	 */
	public int getControlId(String sTypeName) {
		ControlMetaData control = getControlMetaData(sTypeName);
		// -1 cannot collide with a valid entry unless a config gives a control the id -1; a
		// missing id attribute gives 0.
		return control == null ? -1 : control.id;
	}

	/**
	 * Class name of an action, or null when unknown. AlarmService also uses it as an intent action.
	 */
	public String getActionClass(String sActionName) {
		ActionMetaData action = getActionMetaData(sActionName);
		return action == null ? null : action.sClass;
	}
}
