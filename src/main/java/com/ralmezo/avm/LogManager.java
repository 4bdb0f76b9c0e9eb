/*
 * Writes log lines under the tag "AVM" to Android's Log, with each kind of line gated by its own
 * flag in Constants. Each message gets a suffix naming the calling class, method and line number.
 * The Throwable overloads log the full stack trace in advanced debug mode, but only the
 * exception's toString in prod mode.
 */
package com.ralmezo.avm;

import android.util.Log;

import java.util.HashMap;

public class LogManager {
	
	public HashMap<String, String> getAllErrorLogs() {
		return null;
	}

	public void clearLogBase() {
		;
	}

	/**
	 * Frame 4 is taken as the caller of the public log method, past the frames for getStackTrace,
	 * addPrefix and the log method itself. Calling addPrefix from any other depth names a
	 * different frame. A null message leaves just the suffix.
	 */
	private static String addPrefix(String sMessage) {
		StringBuffer sLog = new StringBuffer();
		if (sMessage != null) {
			sLog.append(sMessage);
		}
		sLog.append(" - ");
		sLog.append(Thread.currentThread().getStackTrace()[4].getClassName());
		sLog.append('.');
		sLog.append(Thread.currentThread().getStackTrace()[4].getMethodName( ));
		sLog.append("(): ");
		sLog.append(Thread.currentThread().getStackTrace()[4].getLineNumber( ));
		sLog.append("\r\n");
		return sLog.toString();
	}
	
	public static void logWTF(Throwable tr, String sMessage) {
		// Advanced debug mode is checked first, so when both flags are set the stack-trace form
		// wins.
		if (Constants.isAdvancedDebugMode) {
			Log.wtf("AVM", addPrefix(sMessage), tr);
		}
		else if (Constants.isProdMode) {
			Log.e("AVM", addPrefix(sMessage) + tr.toString());
		}
	}
	
	public static void logWTF(String sMessage) {
		if (Constants.isProdMode) {
			Log.wtf("AVM", addPrefix(sMessage));
		}
	}

	public static void logError(Throwable tr, String sMessage) {
		if (Constants.isAdvancedDebugMode) {
			Log.e("AVM", addPrefix(sMessage), tr);
		}
		else if (Constants.isProdMode) {
			Log.e("AVM", addPrefix(sMessage) + tr.toString());
		}
	}
	
	public static void logError(String sMessage) {
		if (Constants.isProdMode) {
			Log.e("AVM", addPrefix(sMessage));
		}
	}
	
	public static void logWarn(String sMessage) {
		if (Constants.isProdMode) {
			Log.w("AVM", addPrefix(sMessage));
		}
	}
	
	public static void logInfo(String sMessage) {
		if (Constants.isInfoMode) {
			Log.i("AVM", addPrefix(sMessage));
		}
	}
	
	public static void logDebug(String sMessage) {
		if (Constants.isDebugMode) {
			Log.d("AVM", addPrefix(sMessage));
		}
	}

	public static void logVerbose(String sMessage) {
		if (Constants.isVerboseMode) {
			Log.v("AVM", addPrefix(sMessage));
		}
	}
}
