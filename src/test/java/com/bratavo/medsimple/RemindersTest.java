/*
 * Drives the dose and refill reminder screens through AppDriver after a fresh sign-up against the
 * stub server. Saving a reminder is checked three ways: the stored times, the alarms Robolectric's
 * AlarmManager shadow holds, and the screen shown once the driver's clock passes an alarm. Times
 * are typed in 12-hour form built by hhmm, and the alarms' weekday and time are read back by
 * weekdays. The refill test buys premium first, since the refill reminder is only offered as an
 * upgrade before that.
 */
package com.bratavo.medsimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.bratavo.medsimple.helper.MDHUtility;
import com.bratavo.medsimple.stubserver.StubServer;
import com.ralmezo.avm.Cache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Dose reminders (daily, weekly, off, an empty dose refused) and the premium refill reminder, as a user sets them. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
	private final AppDriver driver = new AppDriver();

	@Before
	public void signUp() throws Exception {
		UserSteps.startServer(driver);
		UserSteps.signUp(driver, "rita@example.com");
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

	/**
	 * A copy of the alarms scheduled at this moment, so later changes do not alter the list
	 * returned.
	 */
	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		return new ArrayList<>(shadowOf(alarmManager).getScheduledAlarms());
	}

	private static String hhmm(long lTime) {
		// Formats a time as the time fields take it, 12-hour with AM or PM in the US locale, for
		// example "09:30 PM".
		return new SimpleDateFormat("hh:mm a", Locale.US).format(new Date(lTime));
	}

	@Test
	public void dailyReminderAlertsAtTheFirstDoseAndTurnedOffNeverAlerts() {
		UserSteps.addMedication(driver, "Lisinopril", 2, "day");
		driver.pick("med_list", "Lisinopril").tap("dose_reminder_button");
		assertEquals("dose_reminder_disclaimer", driver.screenName());
		driver.tap("agree_button");
		assertEquals("dose_reminder", driver.screenName());
		// Before saving, each dose shows 08:00 AM.
		assertEquals("[Dose 1 | 08:00 AM, Dose 2 | 08:00 AM]", driver.value("dose_list"));
		long lNow = System.currentTimeMillis();
		// Dose 1 is 5 minutes from now and dose 2 12 hours from now; at 10:00 AM these are 10:05
		// AM and 10:00 PM.
		driver.type("doseremindervalue#1", hhmm(lNow + 5 * 60000)).type("doseremindervalue#2", hhmm(lNow + 12 * 3600000));
		driver.tap("save_button");
		assertEquals("Alert: Reminder set successfully [Ok]", driver.alert());
		// Each daily time is stored as "0000 HH:mm" in 24-hour form, where the weekly test stores
		// "0003" for Wednesday; the rows come back joined by commas.
		assertEquals("0000 " + new SimpleDateFormat("HH:mm").format(new Date(lNow + 5 * 60000)) + ",0000 "
				+ new SimpleDateFormat("HH:mm").format(new Date(lNow + 12 * 3600000)), UserSteps.sql("SELECT time FROM DOSEREMINDERTIME ORDER BY id"));
		assertEquals(2, alarms().size());

		// Waiting 10 minutes passes the 5-minute alarm, so its alert must be on screen.
		driver.tap("Ok").waitFor(10 * 60000);
		assertEquals(driver.describe(), "reminder_alert", driver.screenName());
		assertEquals("Take 1 tablet(s) of Lisinopril", driver.value("alarm_message"));
		driver.tap("cancel_button").back().tap("dose_reminder_button");
		assertEquals("[Dose 1 | " + hhmm(lNow + 5 * 60000) + ", Dose 2 | " + hhmm(lNow + 12 * 3600000) + "]", driver.value("dose_list"));

		// Off: both alarms are cancelled, and no alert comes in a whole day.
		driver.tap("isreminderset").tap("save_button");
		assertEquals("Alert: Reminder cancelled successfully [Ok]", driver.alert());
		assertTrue(alarms().isEmpty());
		assertEquals("OFF", UserSteps.sql("SELECT off FROM DOSEREMINDER"));
		// A whole day passes with no alert replacing the reminder screen.
		driver.tap("Ok").waitFor(24 * 3600000);
		assertEquals("dose_reminder", driver.screenName());
	}

	@Test
	public void weeklyReminderNeedsAWeekdayForEachDose() {
		UserSteps.addMedication(driver, "Metformin", 1, "week");
		// Marks the disclaimer as agreed, so the reminder button goes straight to the reminder
		// screen.
		driver.sql("UPDATE _properties SET value = '1' WHERE key = 'reminderdisclaimeragreement'");
		driver.pick("med_list", "Metformin").tap("dose_reminder_button");
		assertEquals("dose_reminder", driver.screenName());
		assertEquals("Time of the doses", driver.value("time_dose_label"));
		driver.tap("save_button");
		assertEquals("Required: Please select value for Dose 1 [Ok]", driver.alert());
		// The weekday is picked from an alert list; the time is typed once in dosetimevalue.
		driver.tap("Ok").tap("doseremindervalue#1").pick("alert", "Wed").tap("OK").type("dosetimevalue", "09:30 PM").tap("save_button");
		assertEquals("Alert: Reminder set successfully [Ok]", driver.alert());
		// Wednesday is stored as "0003" with the time in 24-hour form.
		assertEquals("0003 21:30", UserSteps.sql("SELECT time FROM DOSEREMINDERTIME"));
		assertEquals("[4 21:30]", weekdays());
		driver.tap("Ok").back().tap("dose_reminder_button");
		assertEquals("[Dose 1 | Wed]|09:30 PM", driver.value("dose_list") + "|" + driver.value("dosetimevalue"));

		// A weekly reminder that sync brings down is armed on its weekday, and its row gets the alarm's id.
		driver.sql("UPDATE DOSEREMINDER SET isreminderset = '0'").sql("UPDATE DOSEREMINDERTIME SET alarmid = NULL");
		MDHUtility.setReminderAlarm(Cache.bootstrap.getValue("system_dbname"), Cache.bootstrap.getValue("content_dbname"));
		driver.settle();
		// The re-armed row records the new alarm's id, 2.
		assertEquals("2", UserSteps.sql("SELECT alarmid FROM DOSEREMINDERTIME WHERE time = '0003 21:30'"));
		// The first alarm is still scheduled, so both fall on Wednesday at 21:30.
		assertEquals("[4 21:30, 4 21:30]", weekdays());
	}

	@Test
	public void everyDoseIsSavedThoughNotAllFitOnScreen() {
		UserSteps.addMedication(driver, "Metformin", 8, "day");
		driver.sql("UPDATE _properties SET value = '1' WHERE key = 'reminderdisclaimeragreement'");
		driver.pick("med_list", "Metformin").tap("dose_reminder_button").tap("save_button");
		assertEquals("Alert: Reminder set successfully [Ok]", driver.alert());
		// All 8 dose rows are saved, ids 1 to 8, though the screen cannot show them all.
		assertEquals("1,2,3,4,5,6,7,8", UserSteps.sql("SELECT id FROM DOSEREMINDERTIME ORDER BY id"));
		assertEquals(8, alarms().size());
	}

	/** Day of the week (Calendar: 4 = Wednesday) and time of each alarm set. */
	private String weekdays() {
		List<String> vDays = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(alarm.getTriggerAtMs());
			// Calendar.DAY_OF_WEEK counts Sunday as 1, so Wednesday is 4; both fields use the
			// default time zone.
			vDays.add(calendar.get(Calendar.DAY_OF_WEEK) + new SimpleDateFormat(" HH:mm").format(calendar.getTime()));
		}
		return vDays.toString();
	}

	@Test
	public void refillReminderIsOfferedAsAnUpgradeThenSetAfterPurchase() throws Exception {
		UserSteps.addMedication(driver, "Lisinopril", 1, "day");
		driver.tap("my_refill_button");
		driver.until("refill_lite_dialog");
		assertTrue(driver.value("lite_message"), driver.value("lite_message").startsWith("Oops! This feature is only available with a premium"));
		driver.tap("upgrade_button");
		assertEquals("upgrade_offer", driver.screenName());
		UserSteps.buyYearlyPremium(driver);
		// The purchase completes after the tap, so this polls at most 50 times 100 ms for the
		// expiry property.
		for (int i = 0; i < 50 && UserSteps.sql("SELECT value FROM _properties WHERE key = 'subscriptionProductExpirationDate'") == null; i++) {
			Thread.sleep(100);
			driver.settle();
		}
		assertTrue(MDHUtility.getPaymentTypeLocally(Cache.bootstrap.getValue("content_dbname")));

		driver.back();
		driver.tap("my_refill_button");
		driver.until("my_refill");
		assertEquals("[Lisinopril | No refill reminder]", driver.value("refill_list"));
		driver.pick("refill_list", "Lisinopril");
		assertEquals("edit_refillreminder", driver.screenName());
		Calendar pickUp = Calendar.getInstance();
		// A pick-up two days ago keeps the due date 23 days ahead.
		pickUp.add(Calendar.DAY_OF_YEAR, -2);
		driver.type("numberofrefills", "3").type("pickupDate", new SimpleDateFormat("MMM d, yyyy").format(pickUp.getTime()))
				.type("numberofdaysToRefill", "30").type("reminderDaysInAdvance", "5").type("timeofday", "09:00 AM").tap("save_button");
		assertEquals("my_refill", driver.screenName());

		// The alarm falls on pick-up date + 30 - 5 days, at 09:00.
		Calendar due = (Calendar) pickUp.clone();
		// Due is pick-up + 30 - 5 = 25 days; a pick-up on the 1st gives the 26th at 09:00.
		due.add(Calendar.DAY_OF_YEAR, 25);
		String sDue = new SimpleDateFormat("yyyy-MM-dd").format(due.getTime()) + " 09:00";
		assertEquals(sDue, UserSteps.sql("SELECT notificationfiredate FROM PRESCRIPTION"));
		assertEquals("[Lisinopril | Reminder on " + sDue + "]", driver.value("refill_list"));
		// The first scheduled alarm must trigger at exactly that minute.
		assertEquals(Arrays.asList(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(sDue).getTime()),
				Arrays.asList(alarms().get(0).getTriggerAtMs()));
		// Waits until a day past the due time, so the refill alarm has fired.
		driver.waitFor(due.getTimeInMillis() - System.currentTimeMillis() + 24 * 3600000);
		assertEquals(driver.describe(), "refill_alert", driver.screenName());
		driver.tap("cancel_button");

		// The saved reminder shows its details; switching it off cancels its alarm.
		driver.pick("refill_list", "Lisinopril");
		assertEquals("refill_details", driver.screenName());
		assertEquals("3|30|5|09:00 AM", driver.value("numberofrefills") + "|" + driver.value("numberofdaysToRefill") + "|"
				+ driver.value("reminderDaysInAdvance") + "|" + driver.value("timeofday"));
		driver.tap("isreminderset");
		assertEquals("Alert: Reminder cancelled successfully [Ok]", driver.alert());
		assertTrue(alarms().isEmpty());
		// Any value but "1" passes, so '0' or null both count as off.
		assertNotEquals("1", UserSteps.sql("SELECT isreminderset FROM PRESCRIPTION"));
	}
}
