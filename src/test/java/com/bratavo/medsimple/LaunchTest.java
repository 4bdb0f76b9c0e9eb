package com.bratavo.medsimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.bratavo.medsimple.helper.MDHUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tapping the app's icon: the splash screen runs its closing actions and routes the user. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void newInstallLandsOnFirstTimeLogin() {
		AppDriver driver = new AppDriver().launch();
		assertEquals("firstTimelogin", driver.screenName());
		assertNotNull(driver.view("signup_button"));
		assertNotNull(driver.view("login_button"));
	}

	@Test
	public void storedUserLandsOnHome() {
		AppDriver driver = new AppDriver();
		driver.sql("INSERT INTO USERDETAILS (username) VALUES (?)", "ann@example.com");
		driver.sql("INSERT OR REPLACE INTO _properties (key, value) VALUES ('sessiontime', ?)", MDHUtility.getCurrentTime());
		driver.launch();
		assertEquals("home_allmymeds", driver.screenName());
	}
}
