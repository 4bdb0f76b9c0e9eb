/*
 * Runs the app in a Robolectric test as a phone would. It keeps its own stack of
 * ActivityControllers: every activity start the app asks for becomes a new controller on top, and
 * every finished activity is popped so the one below resumes. settle is the pump that ends each
 * user step. It idles the main looper, starts pending activities and services and pops finished
 * ones, repeating until several rounds in a row do nothing and no background task runs. Steps find
 * controls by the screen model's control name, and a screen shown as a dialog takes precedence
 * over the activity. The app's static managers are cleared on construction and on every device
 * switch, and waitFor keeps its own total of waited time to decide which scheduled alarms fire.
 */
package com.bratavo.medsimple;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmezo.avm.AppearanceManager;
import com.ralmezo.avm.Cache;
import com.ralmezo.avm.ConfigManager;
import com.ralmezo.avm.ImageManager;
import com.ralmezo.avm.dynamicapp.DynamicSplashActivity;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;
import com.ralmezo.avm.models.dao.db.DbConnectionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Hosts the app under Robolectric as a phone would: starts the activities and services the app asks
 * for, fires due alarms when time passes, and plays user steps (tap, type, pick, back, wait, png)
 * on the current screen by control name.
 */
public class AppDriver {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Activities in start order, with the top one last. This list, not Robolectric, decides which
	 * activity is on top.
	 */
	private final List<ActivityController<? extends Activity>> vStack = new ArrayList<>();
	/**
	 * Sum of all waitFor spans since this driver was made. Alarm due times are measured against
	 * real time plus this sum.
	 */
	private long lWaited = 0;
	/**
	 * One controller per service class. It is created once and then gets onStartCommand again for
	 * later starts, as a running service does.
	 */
	private final HashMap<String, ServiceController<? extends Service>> mServices = new HashMap<>();
	/** Intents the app started for other apps (dial, map, browser, mail...), oldest first. */
	public final List<Intent> vExternalIntents = new ArrayList<>();
	/**
	 * Set up on the first contact call and reused for every contact after it.
	 */
	private PhoneContacts contacts;
	/**
	 * The device whose data currently sits in the app's data folder.
	 */
	private String sDevice = "A";

	/** A new phone for each test: Robolectric keeps the app's static state from the test before. */
	public AppDriver() {
		// Clears statics left over from the previous test, so the first launch initiates the app
		// afresh.
		forgetApp();
	}

	/**
	 * Puts this phone down and picks up another one with its own install of the app: new the first
	 * time a name is used, as it was left when it comes back. The server keeps its data.
	 */
	public AppDriver device(String sName) {
		if (sName.equals(sDevice)) {
			return this;
		}
		// Finishes activities from the top down; popFinished then destroys them, and clear drops
		// anything left.
		for (int i = vStack.size() - 1; i >= 0; i--) {
			vStack.get(i).get().finish();
		}
		popFinished();
		vStack.clear();
		// The databases are closed before the folders are renamed.
		forgetApp();
		File data = app.getDataDir();
		// The current device's folders move aside to "device-<name>" next to the data folder, then
		// the other device's saved folders move in. A name never used has no saved folder, so that
		// device starts with no data. For example, switching from A to B moves data to device-A
		// and brings nothing in; switching back to A moves data to device-B and device-A back into
		// data.
		move(data, new File(data.getParentFile(), "device-" + sDevice));
		move(new File(data.getParentFile(), "device-" + sName), data);
		sDevice = sName;
		return this;
	}

	private static void move(File from, File to) {
		// Only the databases and files folders travel between devices. Anything else in the data
		// folder stays where it is, whichever device is current.
		to.mkdirs();
		for (String sPart : new String[] { "databases", "files" }) {
			// A part that doesn't exist is skipped. A failed rename stops the test rather than
			// mixing two devices' data.
			if (new File(from, sPart).exists() && !new File(from, sPart).renameTo(new File(to, sPart))) {
				throw new IllegalStateException("Cannot move " + sPart + " to " + to);
			}
		}
	}

	private void forgetApp() {
		// With no context set, getDb refuses to open and initiate() starts the app again.
		Cache.context = null;
		Cache.iNumScreensToClose = 0;
		Cache.sScreenToClose = null;
		// In each manager class, a static field of the class's own type is taken to be its single
		// instance. The instance's HashMap fields are searched for SQLiteDatabase values, which
		// are closed, and then the instance field is set to null so the next getInstance builds a
		// new one.
		for (Class<?> cls : new Class<?>[] { DbConnectionManager.class, ImageManager.class, AppearanceManager.class, ConfigManager.class }) {
			for (java.lang.reflect.Field field : cls.getDeclaredFields()) {
				if (field.getType() == cls && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
					try {
						field.setAccessible(true);
						Object instance = field.get(null);
						// The databases close with their manager, as when the app's process ends.
						for (java.lang.reflect.Field map : cls.getDeclaredFields()) {
							if (instance != null && map.getType() == HashMap.class) {
								map.setAccessible(true);
								for (Object db : ((HashMap<?, ?>) map.get(instance)).values()) {
									if (db instanceof SQLiteDatabase) {
										((SQLiteDatabase) db).close();
									}
								}
							}
						}
						field.set(null, null);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}

	/** Taps the launcher icon. */
	public AppDriver launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, DynamicSplashActivity.class.getName());
		push(Robolectric.buildActivity(DynamicSplashActivity.class, intent));
		// The splash waits its splash_time on a thread of its own, then routes on.
		long lEnd = System.currentTimeMillis() + 20000;
		do {
			settle();
		} while (top() != null && top().get() instanceof DynamicSplashActivity && System.currentTimeMillis() < lEnd);
		return this;
	}

	/** Opens a screen of the system database by name, as NEXT_SCREEN does (the app started first). */
	public AppDriver open(String sScreenName, Bundle extras) {
		// The database names come from Cache.bootstrap, so the app is initiated first when no
		// launch has done it.
		initiate();
		app.startActivity(ScreenModel.getIntent(Cache.bootstrap.getValue("system_dbname"), Cache.bootstrap.getValue("content_dbname"),
				sScreenName, extras == null ? new Bundle() : extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		settle();
		return this;
	}

	/** Runs SQL with its arguments on the content database (the app's own data). */
	public AppDriver sql(String sSql, Object... vArgs) {
		initiate();
		// The arguments bind to '?' placeholders in the SQL.
		DbConnectionManager.getInstance().getDb(Cache.bootstrap.getValue("content_dbname")).execSQL(sSql, vArgs);
		return this;
	}

	private void initiate() {
		if (Cache.context == null) {
			Cache.initiate(app, true);
		}
	}

	/** Lets the app work until this screen shows (server calls run on threads of their own); fails if it doesn't. */
	public AppDriver until(String sScreen) {
		// Up to 100 rounds of settle, each up to 20 s, which leaves time for server calls running
		// on other threads.
		for (int i = 0; i < 100 && !sScreen.equals(screenName()); i++) {
			settle();
		}
		if (!sScreen.equals(screenName())) {
			throw new AssertionError("Expected " + sScreen + ", " + describe());
		}
		return this;
	}

	/** Waits until the app is quiet: no queued work and no new activity or service for a while. */
	public void settle() {
		long lEnd = System.currentTimeMillis() + 20000;
		int iQuiet = 0;
		// Quiet means 8 rounds in a row with no work, each followed by a 40 ms sleep, so at least
		// about 320 ms of calm. The loop stops after 20 s whatever happens.
		while (iQuiet < 8 && System.currentTimeMillis() < lEnd) {
			// Idleness is read before idle() runs, so the work idle() does still counts as work
			// for this round.
			boolean bWork = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			bWork |= startPending();
			bWork |= popFinished();
			if (bWork) {
				iQuiet = 0;
			} else {
				// A task still running in the background (an AsyncTask's server call) is not quiet yet.
				iQuiet = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0 ? 0 : iQuiet + 1;
				try {
					Thread.sleep(40);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private boolean startPending() {
		boolean bWork = false;
		Intent intent;
		// Drains every activity start Robolectric has recorded on the application.
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			bWork = true;
			Class<? extends Activity> cls = ourClass(intent, Activity.class);
			// Implicit intents and intents for other packages are recorded for the test and never
			// run.
			if (cls == null) {
				vExternalIntents.add(intent);
				continue;
			}
			ActivityController<? extends Activity> top = top();
			// The old top is paused and stopped, as when a new activity covers it. One that is
			// already finishing is skipped, because popFinished destroys it.
			if (top != null && !top.get().isFinishing()) {
				top.pause().stop();
			}
			push(Robolectric.buildActivity(cls, intent));
		}
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			bWork = true;
			Class<? extends Service> cls = ourClass(intent, Service.class);
			ServiceController<? extends Service> service = mServices.get(cls.getName());
			if (service == null) {
				service = Robolectric.buildService(cls, intent).create();
				mServices.put(cls.getName(), service);
			}
			// Android hands a service a copy of the intent; the service must not change the one a PendingIntent keeps.
			service.withIntent(new Intent(intent)).startCommand(0, 1);
		}
		return bWork;
	}

	private <T> Class<? extends T> ourClass(Intent intent, Class<T> base) {
		ComponentName component = intent.getComponent();
		// An intent without a component counts as external.
		if (component == null || !component.getPackageName().equals(app.getPackageName())) {
			return null;
		}
		try {
			return Class.forName(component.getClassName()).asSubclass(base);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void push(ActivityController<? extends Activity> controller) {
		vStack.add(controller);
		// setup takes the activity through create, start, postCreate, resume and visible.
		controller.setup();
	}

	private boolean popFinished() {
		boolean bWork = false;
		// Walking from the top down means removing an entry by index never shifts the entries
		// still to visit.
		for (int i = vStack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = vStack.get(i);
			if (controller.get().isFinishing()) {
				bWork = true;
				vStack.remove(i);
				// After the removal, an index equal to the new size means the removed activity was
				// the top one.
				boolean bWasTop = i == vStack.size();
				controller.pause().stop().destroy();
				if (bWasTop && top() != null) {
					// Only a finished top brings the activity beneath it back through restart and
					// resume. A finished activity in the middle just goes.
					top().restart().resume();
				}
			}
		}
		return bWork;
	}

	private ActivityController<? extends Activity> top() {
		return vStack.isEmpty() ? null : vStack.get(vStack.size() - 1);
	}

	/** The activity the user sees: the top one, or the current tab of a tab screen. */
	public Activity activity() {
		if (top() == null) {
			return null;
		}
		Activity activity = top().get();
		if (activity instanceof TabActivity) {
			// The controls live in the current tab's activity, not in the host activity.
			Activity tab = ((TabActivity) activity).getLocalActivityManager().getCurrentActivity();
			return tab == null ? activity : tab;
		}
		return activity;
	}

	/** Dialogs on screen, newest last. */
	public List<Dialog> dialogs() {
		List<Dialog> vShown = new ArrayList<>();
		// ShadowDialog remembers every dialog ever shown, so the ones dismissed since are filtered
		// out.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				vShown.add(dialog);
			}
		}
		return vShown;
	}

	/** The screen that takes the user's steps: a screen shown in a dialog, else the activity. */
	public RalmezoActivity screen() {
		List<Dialog> vShown = dialogs();
		// The newest dialog that is also a RalmezoActivity wins over the activity underneath.
		for (int i = vShown.size() - 1; i >= 0; i--) {
			if (vShown.get(i) instanceof RalmezoActivity) {
				return (RalmezoActivity) vShown.get(i);
			}
		}
		Activity activity = activity();
		return activity instanceof RalmezoActivity ? (RalmezoActivity) activity : null;
	}

	/** The name of the current screen, or null. */
	public String screenName() {
		RalmezoActivity screen = screen();
		return screen == null || screen.getScreenModel() == null ? null : screen.getScreenModel().sName;
	}

	private View root(RalmezoActivity screen) {
		if (screen instanceof Dialog) {
			return ((Dialog) screen).getWindow().getDecorView();
		}
		return ((Activity) screen).getWindow().getDecorView();
	}

	/** The view of the current screen's control with this name, or null; "name#n" is its n-th view (the row n of a list). */
	public View view(String sName) {
		RalmezoActivity screen = screen();
		if (screen == null || screen.getAllControls() == null) {
			return null;
		}
		int iHash = sName.lastIndexOf('#');
		// "name#n" applies only when the text after the last '#' is digits and '#' is not the
		// first character. For example, "rows#2" gives control "rows" and the second view with its
		// id. "x#0" leaves n at 0, so the whole text "x#0" is looked up as the name.
		int iNth = iHash > 0 && sName.substring(iHash + 1).matches("\\d+") ? Integer.parseInt(sName.substring(iHash + 1)) : 0;
		String sControl = iNth > 0 ? sName.substring(0, iHash) : sName;
		// Several controls can share a name; the first one whose view is found wins.
		for (ControlModel control : screen.getAllControls()) {
			if (sControl.equals(control.sName)) {
				View view = iNth > 0 ? nth(root(screen), control.id, new int[] { iNth }) : root(screen).findViewById(control.id);
				if (view != null) {
					return view;
				}
			}
		}
		return null;
	}

	/** The vCount[0]-th view with this id under the view, depth first. */
	private View nth(View view, int iId, int[] vCount) {
		// The count is shared through the array, so each match anywhere in the tree counts down
		// once. For example, n = 2 skips the first match depth first and returns the second.
		if (view.getId() == iId && --vCount[0] == 0) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = nth(group.getChildAt(i), iId, vCount);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private View need(String sName) {
		View view = view(sName);
		if (view == null) {
			throw new AssertionError("No control '" + sName + "' on " + describe());
		}
		return view;
	}

	/** Taps an alert's button by its text, else the control of that name. */
	public AppDriver tap(String sName) {
		List<Dialog> vShown = dialogs();
		// Buttons are searched only on the newest dialog, and only when it is an AlertDialog. Text
		// is compared ignoring case, so "ok" taps "OK". Otherwise the name is a control, and a
		// missing control fails with the screen description.
		if (!vShown.isEmpty() && vShown.get(vShown.size() - 1) instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) vShown.get(vShown.size() - 1);
			for (int iWhich : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
				Button button = alert.getButton(iWhich);
				if (button != null && button.getVisibility() == View.VISIBLE && sName.equalsIgnoreCase(button.getText().toString())) {
					button.performClick();
					settle();
					return this;
				}
			}
		}
		need(sName).performClick();
		settle();
		return this;
	}

	/** Types text into a control, replacing what it held. */
	public AppDriver type(String sName, String sText) {
		((TextView) need(sName)).setText(sText);
		settle();
		return this;
	}

	/** Picks a row of a list control, or of the alert's list when sName is "alert", by row text or index. */
	public AppDriver pick(String sName, String sRow) {
		if ("alert".equals(sName)) {
			List<Dialog> vShown = dialogs();
			// The newest dialog must be an AlertDialog showing a list, and the item is clicked by
			// index.
			AlertDialog alert = (AlertDialog) vShown.get(vShown.size() - 1);
			ListView list = alert.getListView();
			shadowOf(alert).clickOnItem(rowIndex(list, sRow));
		} else {
			AdapterView<?> list = (AdapterView<?>) need(sName);
			int iRow = rowIndex(list, sRow);
			// The row view is passed with the right position and id, so the item listener gets
			// what a real tap would give, even for a row off screen.
			View row = list.getAdapter().getView(iRow, null, list);
			list.performItemClick(row, iRow, list.getAdapter().getItemId(iRow));
		}
		settle();
		return this;
	}

	private int rowIndex(AdapterView<?> list, String sRow) {
		List<String> vRows = rows(list);
		for (int i = 0; i < vRows.size(); i++) {
			// The first row whose text contains sRow wins. Only when no row matches is sRow read
			// as an index, so "3" means a row containing "3" before it means index 3.
			if (vRows.get(i).contains(sRow)) {
				return i;
			}
		}
		try {
			return Integer.parseInt(sRow);
		} catch (NumberFormatException e) {
			throw new AssertionError("No row '" + sRow + "' in " + vRows);
		}
	}

	/** The visible texts of each row of a list. */
	public List<String> rows(AdapterView<?> list) {
		List<String> vRows = new ArrayList<>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// The row on screen (it holds what the user entered), else a new one.
			View row = list.getChildAt(i - list.getFirstVisiblePosition());
			row = row != null ? row : adapter.getView(i, null, list);
			vRows.add(row == null ? String.valueOf(item) : texts(row));
		}
		return vRows;
	}

	private String texts(View view) {
		// Hidden views add nothing, so rows and descriptions show only what the user can see.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String sText = texts(group.getChildAt(i));
				if (!sText.isEmpty()) {
					// Non-empty child texts are joined with " | ", for example "Aspirin | 1
					// tablet".
					sb.append(sb.length() == 0 ? "" : " | ").append(sText);
				}
			}
		}
		return sb.toString();
	}

	/** Goes back: closes the top dialog, else presses back on the screen. */
	public AppDriver back() {
		List<Dialog> vShown = dialogs();
		if (!vShown.isEmpty()) {
			// The dialog is dismissed, not cancelled, so an on-cancel listener does not run.
			vShown.get(vShown.size() - 1).dismiss();
		} else if (activity() != null) {
			activity().onBackPressed();
		}
		settle();
		return this;
	}

	/** Puts a contact in the phone's contacts: a mobile phone, a home e-mail and a home address (null leaves one out). */
	public AppDriver contact(String sName, String sPhone, String sEmail, String sStreet, String sCity, String sState, String sZip) {
		if (contacts == null) {
			// Registers PhoneContacts as the provider for the contacts authority. Later contacts
			// go to this same instance.
			contacts = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		}
		contacts.add(sName, sPhone, sEmail, sStreet, sCity, sState, sZip);
		return this;
	}

	/** Picks the contact of this name in the contact picker that the current screen opened. */
	public AppDriver pickContact(String sName) {
		Uri uri = contacts == null ? null : contacts.find(sName);
		if (uri == null) {
			throw new AssertionError("No contact '" + sName + "' in the phone's contacts");
		}
		// Delivers a successful pick result as if the contacts picker had returned. It is matched
		// to the request the current activity started with this pick intent on the contacts URI.
		shadowOf(activity()).receiveResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), Activity.RESULT_OK,
				new Intent().setData(uri));
		settle();
		return this;
	}

	/** Lets time pass: moves the clock on and fires the alarms that fall due. */
	public AppDriver waitFor(long lMillis) {
		// App code reads the real wall clock (Robolectric does not instrument it), so alarms fall due
		// against the real time plus all the time waited so far.
		lWaited += lMillis;
		// For example, waitFor of 2 minutes and then of 7 minutes makes the second call's limit
		// the real time now plus 9 minutes.
		long lUntil = System.currentTimeMillis() + lWaited;
		// Runs the main looper's messages that were delayed within this span.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(lMillis));
		// Moves the clock up to the target but never back.
		SystemClock.setCurrentTimeMillis(Math.max(System.currentTimeMillis(), lUntil));
		AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager shadow = shadowOf(alarmManager);
		// Iterates over a copy, because cancel and setRepeating change the scheduled list.
		for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(shadow.getScheduledAlarms())) {
			// Alarms registered with a listener instead of a PendingIntent have no operation and
			// never fire here.
			if (alarm.getTriggerAtMs() <= lUntil && alarm.operation != null) {
				alarmManager.cancel(alarm.operation);
				if (alarm.getIntervalMs() > 0) {
					// A repeating alarm is put back at its next trigger before it is sent, so one
					// waitFor fires it at most once even when several periods passed. For example,
					// a daily alarm over 29 days fires once and is rescheduled one day after its
					// trigger.
					alarmManager.setRepeating(alarm.getType(), alarm.getTriggerAtMs() + alarm.getIntervalMs(), alarm.getIntervalMs(), alarm.operation);
				}
				try {
					// send only queues the start or broadcast; settle below runs it.
					alarm.operation.send();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}
		settle();
		return this;
	}

	/** Saves a PNG of what the screen shows, dialogs on top. */
	public AppDriver png(File file) throws Exception {
		View decor = activity().getWindow().getDecorView();
		// At least 1 × 1, because createBitmap does not take a zero size before layout.
		int iWidth = Math.max(decor.getWidth(), 1), iHeight = Math.max(decor.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		for (Dialog dialog : dialogs()) {
			View view = dialog.getWindow().getDecorView();
			canvas.save();
			// Each dialog is centered on the screen. One larger than the screen is drawn from the
			// top-left corner.
			canvas.translate(Math.max(0, (iWidth - view.getWidth()) / 2f), Math.max(0, (iHeight - view.getHeight()) / 2f));
			view.draw(canvas);
			canvas.restore();
		}
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return this;
	}

	/** The value a control shows: its text, or checked/unchecked, or its list rows. */
	public String value(String sName) {
		return valueOf(need(sName));
	}

	private String valueOf(View view) {
		if (view instanceof CompoundButton) {
			// For example, "[x] Get newsletters".
			return (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + ((CompoundButton) view).getText();
		}
		if (view instanceof AdapterView) {
			return rows((AdapterView<?>) view).toString();
		}
		if (view instanceof EditText || view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		if (view instanceof WebView) {
			// The page last loaded: its HTML, else its address.
			ShadowWebView web = shadowOf((WebView) view);
			// Prefers data loaded with a base URL, then plain loaded data, then the last URL
			// loaded.
			String sPage = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
					: web.getLastLoadData() != null ? web.getLastLoadData().data : web.getLastLoadedUrl();
			return sPage == null ? "" : sPage;
		}
		return texts(view);
	}

	/** The current screen's name, its visible controls with their values, and any alert shown. */
	public String describe() {
		StringBuilder sb = new StringBuilder("screen: ").append(screenName()).append('\n');
		RalmezoActivity screen = screen();
		if (screen != null && screen.getAllControls() != null) {
			for (ControlModel control : screen.getAllControls()) {
				View view = root(screen).findViewById(control.id);
				// isShown is false when the view or any of its ancestors is hidden.
				if (view != null && view.isShown()) {
					sb.append("  ").append(control.sName).append(" = ").append(valueOf(view)).append('\n');
				}
			}
		}
		for (Dialog dialog : dialogs()) {
			if (dialog instanceof AlertDialog) {
				sb.append("  alert: ").append(alertText((AlertDialog) dialog)).append('\n');
			} else if (!(dialog instanceof RalmezoActivity)) {
				sb.append("  dialog: ").append(texts(dialog.getWindow().getDecorView())).append('\n');
			}
		}
		return sb.toString();
	}

	/** The newest alert's title, message, list items and buttons, or null when none shows. */
	public String alert() {
		List<Dialog> vShown = dialogs();
		for (int i = vShown.size() - 1; i >= 0; i--) {
			if (vShown.get(i) instanceof AlertDialog) {
				return alertText((AlertDialog) vShown.get(i));
			}
		}
		return null;
	}

	private String alertText(AlertDialog alert) {
		StringBuilder sb = new StringBuilder();
		// Gives "Title: message"; a list adds its rows as "[a, b]", and each visible button adds "
		// [Text]".
		sb.append(shadowOf(alert).getTitle()).append(": ").append(shadowOf(alert).getMessage());
		if (alert.getListView() != null && alert.getListView().getAdapter() != null) {
			sb.append(' ').append(rows(alert.getListView()));
		}
		for (int iWhich : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
			Button button = alert.getButton(iWhich);
			if (button != null && button.getVisibility() == View.VISIBLE) {
				sb.append(" [").append(button.getText()).append(']');
			}
		}
		return sb.toString();
	}
}
