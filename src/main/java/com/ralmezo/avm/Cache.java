/*
 * Holds the engine's process-wide state and starts it up. initiate stores the application context
 * first, then creates the Bootstrap class named by a string resource, runs it, applies its
 * log_level, reads the display density, creates the cookie stores and loads the ConfigManager
 * maps. Any failure clears context and bootstrap again, so a null context keeps meaning "not
 * started". Other classes read these static fields directly.
 */
package com.ralmezo.avm;

import android.content.Context;
import android.os.Environment;
import android.webkit.CookieSyncManager;

import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.client.CookieStore;

/**
 * Process-wide state of the engine. A null context means initiate has not run yet.
 */
public class Cache {
	/** The application context, null until initiate succeeds. */
	public static Context context = null;
	/** The app's Bootstrap, named by the string resource "bootstrap". */
	public static Bootstrap bootstrap = null;
	/** Cookies shared by every HTTP client, kept across runs. */
	public static CookieStore cookieStore = null;
	/** WebView cookie sync; created only when a screen starts the engine. */
	public static CookieSyncManager cookieSyncManager = null;
	/** Display density (pixels per dp). */
	public static float fScaleDPToPixels = 0;
	/** Number of screens still to close as they resume (CLOSE_SCREEN with a number). */
	public static int iNumScreensToClose = 0;
	/** Name of a screen to close when it next resumes (CLOSE_SCREEN with a name). */
	public static String sScreenToClose = null;
	/** Height of the tab strip, measured by the first tab group. */
	public static int iTabHeight = 0;
	/** True while the app is in the background. */
	public static boolean isApplicationInBackground = false;

	/**
	 * Starts the engine: loads and runs the Bootstrap, sets the logging flags from its log_level,
	 * and creates the cookie store and the config map. bFromScreen is true when an activity calls
	 * (then the WebView cookie sync is created too) and false from services and receivers.
	 * Returns false, leaving context null, when any step fails.
	 */
	public static synchronized boolean initiate(Context ctx, boolean bFromScreen) {
		if (ctx == null) {
			return false;
		}
		// The application context lives as long as the process, so it, and not the calling
		// activity, is kept; the caller's own context is the fallback.
		Context appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		// The bootstrap reads resources through Cache.context, so it is set first.
		context = appContext;
		try {
			String sBootstrapClass = appContext.getString(R.string.bootstrap);
			// The class needs a public no-argument constructor; a missing or wrong class throws
			// and ends in fail() below.
			Bootstrap newBootstrap = (Bootstrap) Class.forName(sBootstrapClass).getDeclaredConstructor().newInstance();
			bootstrap = newBootstrap;
			if (!newBootstrap.execute()) {
				LogManager.logError("The bootstrap failed: " + sBootstrapClass);
				return fail();
			}
			// The log flags are set only after execute, so anything the bootstrap logs uses the
			// flags as they stood before.
			Constants.setLogLevel(newBootstrap.getIntValue("log_level"));
			Constants.isExternalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
			fScaleDPToPixels = appContext.getResources().getDisplayMetrics().density;
			cookieStore = new PersistentCookieStore(appContext);
			// The WebView cookie sync is created once, on the first call from a screen; service
			// calls never create it.
			if (bFromScreen && cookieSyncManager == null) {
				try {
					cookieSyncManager = CookieSyncManager.createInstance(appContext);
				} catch (RuntimeException e) {
					LogManager.logWarn("WebView cookie sync is not available: " + e);
				}
			}
			// The config must load for initiate to succeed, because screens, controls and actions
			// are all looked up through it.
			if (!ConfigManager.getInstance().load(appContext)) {
				LogManager.logError("Unable to read the engine config (res/xml/ralmezo_android_library_config.xml)");
				return fail();
			}
		} catch (Exception e) {
			LogManager.logError(e, "Unable to initiate the application");
			return fail();
		}
		return true;
	}

	/**
	 * Clears both fields so a failed start looks like no start at all; the other fields keep
	 * whatever was set before the failure.
	 */
	private static boolean fail() {
		context = null;
		bootstrap = null;
		return false;
	}
}
