/*
 * Holds the engine's fixed strings and prefix lengths together with mutable static flags: the five
 * log switches and the external-storage and store switches. Cache.initiate calls setLogLevel once,
 * with the bootstrap's log_level, and reads the storage state. The logging code then only tests
 * these booleans.
 */
package com.ralmezo.avm;

/**
 * Engine-wide constants and the logging flags. Cache.initiate sets the flags from the log_level
 * integer that the bootstrap serves.
 */
public class Constants {
	/**
	 * Predicate put after WHERE in every _screen, _control, _action and _appearance query.
	 */
	public static final String sDefaultFilter = "mark_deleted = 0";

	/**
	 * Length of "GLOBAL" in "GLOBAL:key"; the key starts one character later.
	 */
	public static final int GLOBAL_PARAMETER_PREFIX_LENGTH = 6;

	/**
	 * Length of "CONSTANT" in "CONSTANT:value"; the value starts one character later.
	 */
	public static final int CONSTANT_PREFIX_LENGTH = 8;

	/**
	 * Extended-property key of a dialog title, also the bundle key of an alert title.
	 */
	public static final String TITLE_STR = "title";

	/**
	 * Extended-property key of the comma list of texts a choice dialog shows.
	 */
	public static final String DISPLAY_VALUES = "display_values";

	/**
	 * Extended-property key of the comma list of codes a choice dialog stores.
	 */
	public static final String STORAGE_VALUES = "storage_values";

	/**
	 * Extended-property key of the query (display text, stored code) that fills a choice dialog.
	 */
	public static final String VALUES_QUERY = "values_query";

	/**
	 * Extended-property key of the date format a value is stored in.
	 */
	public static final String STORAGE_FORMAT = "storage_format";

	/**
	 * Extended-property key that marks an input as mandatory.
	 */
	public static final String IS_MANDATORY_INPUT = "is_mandatory_input";

	/**
	 * Extended-property key of the message shown when a mandatory input is empty.
	 */
	public static final String MANDATORY_MESSAGE = "mandatory_message";

	/**
	 * Logged when a control or action finds no hosting RalmezoActivity.
	 */
	public static final String MISSING_ACTIVITY = "Unable to find the hosting RalmezoActivity.";

	/**
	 * Store the app is built for: 4 is the Amazon app store, any other value Google Play.
	 */
	public static int iOS = 0;

	/**
	 * Errors, warnings and wtf (log_level 0 and up).
	 */
	public static boolean isProdMode = true;

	/**
	 * Info messages (log_level 1 and up).
	 */
	public static boolean isInfoMode = false;

	/**
	 * Debug messages and timings (log_level 2 and up).
	 */
	public static boolean isDebugMode = false;

	/**
	 * Verbose messages (log_level 3 and up).
	 */
	public static boolean isVerboseMode = false;

	/**
	 * Stack traces with errors (log_level 4).
	 */
	public static boolean isAdvancedDebugMode = false;

	/**
	 * True when external storage is mounted; Utilities.getFilesDir then uses it.
	 */
	public static boolean isExternalStorageAvailable = false;

	/**
	 * Sets the logging flags from a log level: below 0 logs nothing, 0 production (errors), 1
	 * info, 2 debug, 3 verbose, 4 advanced debug. Each level includes the ones below it.
	 */
	public static void setLogLevel(int iLogLevel) {
		// Each flag is its own threshold test, so the levels nest. For example, level 2 sets prod,
		// info and debug to true and verbose and advanced to false, and level -1 turns every flag
		// off. Levels above 4 act like 4, and a missing log_level resource gives 0, which is
		// production.
		isProdMode = iLogLevel >= 0;
		isInfoMode = iLogLevel >= 1;
		isDebugMode = iLogLevel >= 2;
		isVerboseMode = iLogLevel >= 3;
		isAdvancedDebugMode = iLogLevel >= 4;
	}
}
