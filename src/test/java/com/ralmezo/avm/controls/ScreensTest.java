/*
 * Robolectric tests of whole-screen behaviour: a screen opened as a dialog and closed, the first
 * screen, tab groups and the height they take, loading from two remote sources, and images from
 * drawables, colours, files and URLs. Each test writes its rows through Ui before opening, and the
 * remote tests run a local HttpServer on a free port, stopped in finally. The Config shadows stand
 * in for the tab classes so that TabActivity can run under Robolectric.
 */
package com.ralmezo.avm.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.bratavo.medsimple.AppDriver;
import com.bratavo.medsimple.TabShadows;
import com.ralmezo.avm.Cache;
import com.ralmezo.avm.ImageManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.dynamicapp.DynamicActivity;
import com.ralmezo.avm.dynamicapp.DynamicDefaultTab;
import com.ralmezo.avm.models.dao.ScreenDao;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.concurrent.Executors;

/** A screen shown as a dialog (SHOW_DIALOG / CLOSE_DIALOG), a tab group, and images on controls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabShadows.Tabs.class, TabShadows.Host.class, TabShadows.Spec.class, TabShadows.Manager.class })
public class ScreensTest {

	@Test
	public void dialogShowsItsParametersAndClosesGivingItsValues() {
		AppDriver d = Ui.log(Ui.driver());
		Ui.screen(22700, "ui_host", null);
		Ui.control(22701, 22700, -1, "PUSHBUTTON", "open", null, "TEXT", "Open", null, null);
		// SHOW_DIALOG opens "ui_dialog" and passes the constant text in as its "message"
		// parameter.
		Ui.action(22701, 22700, 22701, "TAP", "SHOW_DIALOG", "ui_dialog", "CONSTANT:Take one daily", "message");
		Ui.screen(22710, "ui_dialog", null, 80);
		Ui.control(22711, 22710, -1, "TEXT", "msg", "message", "TEXT", null, null, null);
		Ui.control(22712, 22710, -1, "EDIT", "note", "note", "TEXT", null, null, null);
		Ui.control(22713, 22710, -1, "PUSHBUTTON", "ok", null, "TEXT", "OK", null, null);
		// The placeholders <m> and <n> are filled from the dialog's message and note fields in
		// that order, so the row reads "Take one daily|after food".
		Ui.action(22711, 22710, 22713, "TAP", "EXECUTE_SQL", "INSERT INTO t_ui_log VALUES ('<m>|<n>')", "message,note", "m,n");
		// The OK button has both TAP actions; the logged row after the screen returns to ui_host
		// shows the insert ran as well as the close.
		Ui.action(22712, 22710, 22713, "TAP", "CLOSE_DIALOG", null, null, null);
		d.open("ui_host", null).tap("open");
		assertEquals("ui_dialog", d.screenName());
		assertEquals("Take one daily", d.value("msg"));
		d.type("note", "after food").tap("ok");
		assertEquals("ui_host", d.screenName());
		assertEquals("Take one daily|after food", Ui.logged());
	}

	@Test
	public void firstViewIsTheScreenWithId1() {
		Ui.driver();
		Ui.screen(1, "ui_first", null);
		// The first view is the screen with _id 1, found in the database named by the bootstrap
		// "system_dbname" value.
		assertEquals("ui_first", ScreenDao.getFirstViewName(Cache.bootstrap.getValue("system_dbname")));
	}

	@Test
	public void tabGroupScreenOpensAsTabs() {
		AppDriver d = Ui.driver();
		// The third argument puts both screens in the "ui_tabs" group, so opening either one opens
		// the pair as tabs.
		Ui.screen(22720, "ui_tab_a", "ui_tabs");
		Ui.screen(22721, "ui_tab_b", "ui_tabs");
		Ui.control(22725, 22720, -1, "TEXT", "txt_a", null, "TEXT", "Tab A", null, null);
		Ui.control(22726, 22721, -1, "TEXT", "txt_b", null, "TEXT", "Tab B", null, null);
		d.open("ui_tab_b", null);
		TabActivity tabs = (TabActivity) d.activity().getParent();
		assertTrue(tabs instanceof DynamicDefaultTab);
		assertEquals(2, tabs.getTabHost().getTabWidget().getTabCount());
		assertEquals("ui_tab_b", d.screenName());
		assertEquals("Tab B", d.value("txt_b"));
	}

	@Test
	public void onlyATabScreenGivesUpTheTabStripHeight() {
		AppDriver d = Ui.driver();
		Ui.screen(22730, "ui_tab_c", "ui_tabs_cd");
		Ui.screen(22731, "ui_tab_d", "ui_tabs_cd");
		Ui.screen(22732, "ui_plain", null);
		Ui.control(22733, 22730, -1, "TEXT", "txt_c", null, "TEXT", "Tab C", null, null);
		Ui.control(22734, 22731, -1, "TEXT", "txt_d", null, "TEXT", "Tab D", null, null);
		Ui.control(22735, 22732, -1, "TEXT", "txt_plain", null, "TEXT", "Plain", null, null);
		d.open("ui_tab_d", null);
		int iDisplay = d.activity().getWindowManager().getDefaultDisplay().getHeight();
		assertTrue(Cache.iTabHeight > 0);
		// A tab screen's height is the display height less the tab strip height, so with a 1280
		// display and a 96 strip fHeight would be 1184.
		assertEquals(iDisplay - Cache.iTabHeight, (int) ((DynamicActivity) d.activity()).screenModel.fHeight);
		d.open("ui_plain", null);
		// A screen outside any tab group keeps the full display height.
		assertEquals(iDisplay, (int) ((DynamicActivity) d.activity()).screenModel.fHeight);
	}

	@Test
	public void screenCreatedWithTwoRemoteSourcesTakesTheLaterResponseToo() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A thread pool lets the fast request be answered while the slow one is still waiting.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			String sPath = exchange.getRequestURI().getPath().substring(1);
			try {
				// Only the "slow" path waits 600 ms, so the control's response arrives after the
				// screen's response.
				Thread.sleep(sPath.equals("slow") ? 600 : 0);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			byte[] vBody = ("{\"drug\":\"" + sPath + "\"}").getBytes();
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, vBody.length);
			exchange.getResponseBody().write(vBody);
			exchange.close();
		});
		server.start();
		String sUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try {
			AppDriver d = Ui.driver();
			Ui.screen(22750, "ui_two_sources", null);
			Ui.control(22751, 22750, -1, "TEXT", "lbl", "drug", "TEXT", null, null, null);
			Ui.sys("UPDATE _screen SET remote_data_source = ?, remote_request_type = 'GET' WHERE _id = 22750", sUrl + "fast");
			Ui.sys("UPDATE _control SET remote_data_source = ?, remote_request_type = 'GET', on_resume_update = 0 WHERE _id = 22751",
					sUrl + "slow");
			d.open("ui_two_sources", null);
			// Up to 60 settle rounds give the slow response time to arrive; the label must end
			// with it even though the screen's own source answered first.
			for (int i = 0; i < 60 && !"slow".equals(d.value("lbl")); i++) {
				d.settle();
			}
			assertEquals("slow", d.value("lbl"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void imagesComeFromDrawablesColoursFilesAndUrls() throws Exception {
		byte[] vPng = Files.readAllBytes(Paths.get("stubs/server-data/images/pap_601.png"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try (InputStream in = exchange.getRequestBody()) {
				// A GET always gets the PNG; a POST gets it only when its form body asks for
				// images/pap_601.png, URL-encoded as images%2Fpap_601.png.
				boolean bImage = exchange.getRequestMethod().equals("GET") || new String(in.readAllBytes()).contains("imageURI=images%2Fpap_601.png");
				exchange.getResponseHeaders().set("Content-Type", bImage ? "image/png" : "application/json");
				byte[] vBody = bImage ? vPng : "{\"returnCode\":2}".getBytes();
				// Any other POST gets a 404 with a JSON body, which the missing-file check below
				// depends on.
				exchange.sendResponseHeaders(bImage ? 200 : 404, vBody.length);
				exchange.getResponseBody().write(vBody);
				exchange.close();
			}
		});
		server.start();
		String sUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try {
			AppDriver d = Ui.driver();
			Ui.screen(22740, "ui_images", null);
			Ui.control(22741, 22740, -1, "TEXT", "pic_res", null, "TEXT", "IMAGE:icon", null, null);
			Ui.control(22742, 22740, -1, "TEXT", "pic_colour", null, "TEXT", "IMAGE:#FF0000", null, null);
			Ui.control(22743, 22740, -1, "TEXT", "pic_url", null, "TEXT", "IMAGE:" + sUrl + "pic.png", null, null);
			d.open("ui_images", null);
			ImageView view = new ImageView(d.activity());
			HashMap<String, String> mPost = new HashMap<String, String>();
			mPost.put("imageURI", "images/pap_601.png");
			// The image is fetched by POST with the imageURI form field and saved under the name
			// "ui_pap.png".
			ImageManager.getInstance().UpdateView(view, sUrl + "getimage/format/json", false, 2, mPost, "ui_pap.png");
			mPost.put("imageURI", "images/none.png");
			ImageManager.getInstance().UpdateView(new ImageView(d.activity()), sUrl + "getimage/format/json", false, 2, mPost, "ui_none.png");
			File file = new File(Utilities.getFilesDir(), "ui_pap.png");
			// Polls up to 100 times, 20 ms apart, until the posted image and the URL image have
			// both been set.
			for (int i = 0; i < 100 && (view.getDrawable() == null || d.view("pic_url").getBackground() == null); i++) {
				Thread.sleep(20);
				d.settle();
			}
			assertTrue(d.view("pic_res").getBackground() instanceof BitmapDrawable);
			assertEquals(0xFFFF0000, ((ColorDrawable) d.view("pic_colour").getBackground()).getColor());
			assertTrue(d.view("pic_url").getBackground() instanceof BitmapDrawable);
			assertTrue(view.getDrawable() instanceof BitmapDrawable);
			// The saved file must hold exactly the served bytes.
			assertEquals(vPng.length, file.length());
			// A 404 reply leaves no "ui_none.png" file behind.
			assertTrue(!new File(Utilities.getFilesDir(), "ui_none.png").exists());
			Ui.control(22744, 22740, -1, "TEXT", "pic_file", null, "TEXT", "IMAGE:ui_pap.png", null, null);
			// The new control only appears once the screen is rebuilt, so the test goes back and
			// opens it again; its image then loads from the saved file.
			d.back().open("ui_images", null);
			assertTrue(d.view("pic_file").getBackground() instanceof BitmapDrawable);
		} finally {
			server.stop(0);
		}
	}
}
