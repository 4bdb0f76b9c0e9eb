/*
 * Robolectric tests of dose reminders. Each test calls SET_ALARM or CANCEL_ALARM through
 * Action.callAction with a Bundle of alarm fields, and AppDriver moves time forward and fires the
 * AlarmManager alarms that fall due. Every MediaPlayer the app creates is collected, so the tests
 * can check that the alarm sound starts and stops along with the alert screen. setUp adds an
 * ON_PLAY_ALARM action that writes the alarm's message into _properties under 'played', which
 * shows an alarm fired even where no screen is checked.
 */
package com.bratavo.medsimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.ralmezo.avm.Cache;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.models.dao.ActionDao;
import com.ralmezo.avm.models.dao.TableDao;
import com.ralmezo.avm.models.dao.db.DbConnectionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** A dose reminder set through SET_ALARM shows its alert screen when its time comes, unless cancelled. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	private final AppDriver driver = new AppDriver();
	/**
	 * Players in the order they were created: index 0 is the first alert's sound and index 1 the
	 * repeat's.
	 */
	private final List<MediaPlayer> vPlayers = new ArrayList<>();
	private String sSys, sContent;

	@Before
	public void setUp() {
		// The phone's default alarm sound can be played, and its alarm volume is up.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> vPlayers.add(player));
		// Starts the app's data without any screen. The database names then come from the
		// bootstrap.
		Cache.initiate(RuntimeEnvironment.getApplication(), true);
		sSys = Cache.bootstrap.getValue("system_dbname");
		sContent = Cache.bootstrap.getValue("content_dbname");
		// Test rows: the two alarm actions, and an ON_PLAY_ALARM action that notes the alarm played.
		DbConnectionManager.getInstance().getDb(sSys).execSQL("REPLACE INTO _action(_id,screen_deck_id,screen_id,control_id,"
				+ "preceding_action,event_list,action_name,target,input_parameter_list,target_parameter_list,mark_deleted) VALUES "
				+ "(20000,1,NULL,NULL,NULL,NULL,'SET_ALARM',NULL,NULL,NULL,0), (20001,1,NULL,NULL,NULL,NULL,'CANCEL_ALARM',NULL,NULL,NULL,0), "
				+ "(20002,1,NULL,NULL,NULL,'ON_PLAY_ALARM','EXECUTE_SQL','REPLACE INTO _properties(key,value) VALUES (''played'',''<message>'')',NULL,NULL,0)");
	}

	/** Sets a daily dose reminder for the next minute, as MDHSaveDoseReminder does; returns its id. */
	private String setAlarm() {
		Bundle alarm = new Bundle();
		// The time one minute ahead, written as HH:mm. Dropping the seconds puts the trigger
		// within the next two minutes of waiting.
		alarm.putString("date", new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + 60000)));
		alarm.putString("format", "HH:mm");
		alarm.putString("repeat", "daily");
		alarm.putString("display_activity_class", "dialog");
		alarm.putString("avm_screen_name", "reminder_alert");
		alarm.putString("title", "Dose Reminder");
		alarm.putString("message", "Take 1 tablet of Aspirin");
		alarm.putString("cancel_button_title", "Dose Taken");
		alarm.putString("done_button_title", "Remind Later");
		// The test reads the alarm's _id back from this same Bundle after the call.
		assertEquals(true, Action.callAction(Cache.context, null, null, ActionDao.getActionForId(sSys, sContent, 20000), alarm));
		driver.settle();
		return alarm.getString("_id");
	}

	@Test
	public void alarmShowsItsScreenAgainAfterRemindLaterAndDoseTakenClosesIt() {
		setAlarm();
		assertNull(driver.screenName());
		// Two minutes cover the minute rounding of the HH:mm time.
		driver.waitFor(2 * 60 * 1000);
		assertEquals(driver.describe(), "reminder_alert", driver.screenName());
		assertEquals("Dose Reminder", driver.value("alarm_title"));
		assertEquals("Take 1 tablet of Aspirin", driver.value("alarm_message"));
		assertEquals("Take 1 tablet of Aspirin", TableDao.get1Row(sContent, "_properties", "key = 'played'").get("value"));
		assertTrue(vPlayers.get(0).isPlaying());
		// Remind Later: the same alert again 10 minutes later (the app's clock does not move with the waits above), not before.
		driver.tap("done_button");
		assertNull(driver.screenName());
		assertFalse(vPlayers.get(0).isPlaying());
		// The snooze was set from the real clock at the tap, about 10 minutes after the tap.
		// AppDriver measures due times as real time plus the total waited, 2 minutes so far. After
		// 7 more minutes that total is 9, so nothing is due; after 2 more it is 11, so the alert
		// is due.
		driver.waitFor(7 * 60 * 1000);
		assertNull(driver.screenName());
		driver.waitFor(2 * 60 * 1000);
		assertEquals(driver.describe(), "reminder_alert", driver.screenName());
		assertEquals("Dose Reminder|Take 1 tablet of Aspirin|Remind Later", driver.value("alarm_title") + "|" + driver.value("alarm_message")
				+ "|" + driver.value("done_button"));
		assertTrue(vPlayers.get(1).isPlaying());
		driver.tap("cancel_button");
		assertNull(driver.screenName());
		assertFalse(vPlayers.get(1).isPlaying());
		// Only the daily dose alarm is left.
		AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// Dose Taken removed the one-off snooze, leaving only the daily repeat with its one-day
		// interval.
		assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
		assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarmManager).getScheduledAlarms().get(0).getIntervalMs());
	}

	@Test
	public void alarmSetAgainByItsIdIsUpdatedAndFourWeeksAreFourWeeks() {
		String sId = setAlarm();
		Bundle alarm = new Bundle();
		alarm.putString("_id", sId);
		// The same _id with interval "4w" changes the existing alarm. lDue is taken before the
		// call, 28 days ahead.
		alarm.putString("interval", "4w");
		alarm.putString("message", "Refill Aspirin");
		long lDue = System.currentTimeMillis() + 28L * AlarmManager.INTERVAL_DAY;
		assertEquals(true, Action.callAction(Cache.context, null, null, ActionDao.getActionForId(sSys, sContent, 20000), alarm));
		driver.settle();
		// One row in _alarm_manager in all, and it carries the original id, so no second alarm was
		// added.
		assertEquals(1, TableDao.getRowCount(sContent, "_alarm_manager", null));
		assertEquals(1, TableDao.getRowCount(sContent, "_alarm_manager", "_id = " + sId));
		AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		long lTrigger = 0;
		for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarmManager).getScheduledAlarms()) {
			// The latest trigger among all scheduled alarms must fall within a minute of 28 days
			// ahead.
			lTrigger = Math.max(lTrigger, scheduled.getTriggerAtMs());
		}
		assertTrue(Math.abs(lTrigger - lDue) < 60000);
		// 29 days of waiting pass the 28-day trigger, and 'played' holds the updated message.
		driver.waitFor(29L * AlarmManager.INTERVAL_DAY);
		assertEquals("Refill Aspirin", TableDao.get1Row(sContent, "_properties", "key = 'played'").get("value"));
	}

	@Test
	public void cancelledAlarmNeverShows() {
		Bundle cancel = new Bundle();
		cancel.putString("_id", setAlarm());
		Action.callAction(Cache.context, null, null, ActionDao.getActionForId(sSys, sContent, 20001), cancel);
		driver.settle();
		AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// Nothing is scheduled after the cancel, and after the wait there is no screen and no
		// player.
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
		driver.waitFor(2 * 60 * 1000);
		assertNull(driver.screenName());
		assertTrue(vPlayers.isEmpty());
	}
}
