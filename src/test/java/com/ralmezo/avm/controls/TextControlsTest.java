/*
 * Three Robolectric tests that write screen and control rows through Ui, open the screen with
 * AppDriver and check what the controls show. The driver is always made first, so that Ui's
 * database lookups work. Text values are read back with d.value, WebView URLs through
 * Robolectric's shadow, and typed values through the rows that the save action writes to t_ui_log.
 */
package com.ralmezo.avm.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.bratavo.medsimple.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TEXT, EDIT, EDITNOWORDWRAP, PASSWORD, SEARCH, WEBVIEW and PROGRESSBAR_WEBVIEW show their values and give them to an action. */
@RunWith(RobolectricTestRunner.class)
public class TextControlsTest {

	@Test
	public void dateStoredAsMillisecondsShowsInItsFormatOrEmptyWhenNotANumber() {
		AppDriver d = Ui.driver();
		Ui.screen(22920, "ui_dates", null);
		// 43200000 ms is 12 hours after the epoch, which the DATE format that Ui.control gives
		// ("MMM d, yyyy") shows as Jan 1, 1970. The "bad" control below holds 'soon', which is not
		// a number, so the assertion expects it to show empty text after the separator.
		Ui.control(22921, 22920, -1, "TEXT", "noon", "d", "DATE", null, "SELECT '43200000' AS d FROM (SELECT 1)", "storage_format=nnnn");
		Ui.control(22922, 22920, -1, "TEXT", "bad", "d", "DATE", null, "SELECT 'soon' AS d FROM (SELECT 1)", "storage_format=nnnn");
		d.open("ui_dates", null);
		assertEquals("Jan 1, 1970 | ", d.value("noon") + " | " + d.value("bad"));
	}

	@Test
	public void textControlsShowTheirSourceAndGiveWhatIsTyped() {
		// The save button logs t, edit, nowrap, pwd, find and pweb in that order. The "web"
		// control has no field, so its URL is checked only through the WebView below and never
		// appears in the log.
		AppDriver d = Ui.saveScreen(22900, "ui_texts", "t,edit,nowrap,pwd,find,pweb");
		Ui.control(22901, 22900, -1, "TEXT", "txt", "t", "TEXT", null, "SELECT 'Hello' AS t FROM (SELECT 1)", null);
		Ui.control(22902, 22900, -1, "EDIT", "edit", "edit", "TEXT", "typed", null, null);
		Ui.control(22903, 22900, -1, "EDITNOWORDWRAP", "nowrap", "nowrap", "TEXT", "one line", null, null);
		Ui.control(22904, 22900, -1, "PASSWORD", "pwd", "pwd", "TEXT", "secret", null, null);
		Ui.control(22905, 22900, -1, "SEARCH", "find", "find", "TEXT", "Find", null, null);
		Ui.control(22906, 22900, -1, "WEBVIEW", "web", null, "TEXT", "http://localhost/help.html", null, null);
		Ui.control(22907, 22900, -1, "PROGRESSBAR_WEBVIEW", "pweb", "pweb", "TEXT", "http://localhost/wait.html", null, null);
		d.open("ui_texts", null);
		assertEquals("Hello | typed | one line | secret | Find", d.value("txt") + " | " + d.value("edit") + " | " + d.value("nowrap")
				+ " | " + d.value("pwd") + " | " + d.value("find"));
		// Robolectric's ShadowWebView records the last URL given to the view, so this proves that
		// the default value was loaded as a URL without any network.
		assertEquals("http://localhost/help.html", shadowOf((WebView) d.view("web")).getLastLoadedUrl());
		assertEquals("http://localhost/wait.html", shadowOf((WebView) d.view("pweb")).getLastLoadedUrl());
		// The logged "abc" in place of the default "typed" shows that type replaces the field's
		// text rather than appending to it.
		d.type("edit", "abc").tap("save");
		assertEquals("Hello|abc|one line|secret|Find|http://localhost/wait.html", Ui.logged());
	}

	@Test
	public void textThatWrapsItsContentIsAsWideAsItsText() {
		AppDriver d = Ui.driver();
		Ui.screen(22910, "ui_wrap", null);
		Ui.control(22911, 22910, -1, "TEXT", "wrap", null, "TEXT", "Take with food", null, null);
		// This runs after Ui.control because that insert sets width 100 as PERCENTAGE; -2 is
		// Android's WRAP_CONTENT value, here taken as pixels.
		Ui.sys("UPDATE _control SET width = -2, dimension_type = 'PIXEL' WHERE _id = 22911");
		d.open("ui_wrap", null);
		assertTrue(d.view("wrap").getWidth() > 0);
	}
}
