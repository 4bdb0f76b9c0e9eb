/*
 * Launches the app under Robolectric and checks where the splash screen sends the user. A fresh
 * install lands on the first-time login screen. A stored user whose session time is now lands on
 * the home list. The middle test writes the splash's wait straight into the system database
 * through Cache and DbConnectionManager, so Cache.initiate has to run before that database is
 * reached. It then checks that a touch ends the wait early and that back leaves it with nothing
 * started.
 */
package com.bratavo.medsimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;

import com.bratavo.medsimple.helper.MDHUtility;
import com.ralmezo.avm.Cache;
import com.ralmezo.avm.dynamicapp.DynamicSplashActivity;
import com.ralmezo.avm.models.dao.db.DbConnectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Tapping the app's icon: the splash screen runs its closing actions and routes the user. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void newInstallLandsOnFirstTimeLogin() {
		// launch returns the same driver, so the screen name and views below are read from the
		// launched app.
		AppDriver driver = new AppDriver().launch();
		assertEquals("firstTimelogin", driver.screenName());
		assertNotNull(driver.view("signup_button"));
		assertNotNull(driver.view("login_button"));
	}

	@Test
	public void touchEndsTheSplashAtOnceAndBackLeavesItForGood() throws InterruptedException {
		new AppDriver();
		Application app = RuntimeEnvironment.getApplication();
		// Must run before the next line, which takes the system database's name from
		// Cache.bootstrap.
		Cache.initiate(app, true);
		// A 5000 ms wait means a finish within about 5 s of the touch below can only come from the
		// touch, not from the timer.
		DbConnectionManager.getInstance().getDb(Cache.bootstrap.getValue("system_dbname"))
				.execSQL("UPDATE _screen SET extended_properties = 'splash_time=5000' WHERE name = 'splash'");
		Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, DynamicSplashActivity.class.getName());
		// The splash waits from its onCreate on.
		ActivityController<DynamicSplashActivity> left = Robolectric.buildActivity(DynamicSplashActivity.class, intent).create();
		long lLeft = System.currentTimeMillis();
		left.get().onBackPressed();
		assertTrue(left.get().isFinishing());
		ActivityController<DynamicSplashActivity> touched = Robolectric.buildActivity(DynamicSplashActivity.class, intent).create();
		long lTouch = System.currentTimeMillis();
		// One ACTION_DOWN at (0, 0) is the whole touch; the call itself has to return in under 2 s
		// rather than block for the splash time.
		touched.get().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(System.currentTimeMillis() - lTouch < 2000);
		// Polls at most 50 times 100 ms, about 5 s, for the touched splash to finish.
		for (int i = 0; i < 50 && !touched.get().isFinishing(); i++) {
			Thread.sleep(100);
		}
		assertTrue(touched.get().isFinishing());
		assertNotNull(shadowOf(app).getNextStartedActivity());
		// getNextStartedActivity removes each intent it returns, so this loop drains the queue;
		// afterwards only activities started later can appear.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		// The splash left with back starts nothing when its time is up.
		Thread.sleep(Math.max(0, lLeft + 7000 - System.currentTimeMillis()));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void storedUserLandsOnHome() {
		AppDriver driver = new AppDriver();
		// A user row plus a session time of now is what the launch below must treat as signed in.
		driver.sql("INSERT INTO USERDETAILS (username) VALUES (?)", "ann@example.com");
		driver.sql("INSERT OR REPLACE INTO _properties (key, value) VALUES ('sessiontime', ?)", MDHUtility.getCurrentTime());
		driver.launch();
		assertEquals("home_allmymeds", driver.screenName());
	}
}
