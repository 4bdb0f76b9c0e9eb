/*
 * Each test starts an HttpServer on a free loopback port, inserts rows that point screens and
 * actions at it, and drives the app until the server's answer shows up in a view, a global or the
 * t_log table. The handler records each request's client port in vPorts and numbers answered rows
 * with iCalls, so tests can count requests and detect connection reuse. Many actions finish off
 * the main thread, so checks go through until, which settles the driver up to 60 times before
 * failing with the driver's description. t_rx receives the answer's t_rx array, and the chained
 * EXECUTE_SQL rows write to t_log.
 */
package com.ralmezo.avm.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.bratavo.medsimple.AppDriver;
import com.ralmezo.avm.Cache;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Remote data: screen sources (GET and POST), the CALL_*URL* actions, the background task screen
 * and NEXT_SCREEN_DECK, against a local HTTP server. For a path p it answers
 * {"drug": "p METHOD", "who": posted who, "t_rx": [{"_id": n, "name": "p"}]}.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteDataTest {
	private HttpServer server;
	private String sUrl;
	/**
	 * Gives each answered t_rx row the next _id across a test (1, 2, 3 and so on), so rows from
	 * successive calls never share a key.
	 */
	private int iCalls;
	/**
	 * The client port of each request, in order of arrival; two requests with the same port were
	 * served over one kept-alive connection.
	 */
	private final List<Integer> vPorts = new ArrayList<>();

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Drops the leading slash, so /rm_get becomes rm_get.
			String sPath = exchange.getRequestURI().getPath().substring(1);
			vPorts.add(exchange.getRemoteAddress().getPort());
			String sWho = "";
			// The posted body and the raw query are joined with & and split into pairs. The last
			// who= pair wins and is URL-decoded, so who=A%26B gives A&B. A request without a query
			// appends the text null, which matches no pair.
			for (String sPair : (new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "&"
					+ exchange.getRequestURI().getRawQuery()).split("&")) {
				sWho = sPair.startsWith("who=") ? URLDecoder.decode(sPair.substring(4), StandardCharsets.UTF_8) : sWho;
			}
			String sBody;
			try {
				// The path picks the reply: deck.sql sends a deck script, sync paths send a JSON
				// error under Errorl23o90, list paths send a JSON array, and any other path sends
				// the drug, who and t_rx object.
				sBody = sPath.equals("deck.sql") ? deck()
						: sPath.startsWith("sync") ? new JSONObject().put("Errorl23o90", "Sync failed").toString()
						: sPath.startsWith("list") ? "[1, 2]"
						: new JSONObject().put("drug", sPath + " " + exchange.getRequestMethod()).put("who", sWho)
								.put("t_rx", new JSONArray().put(new JSONObject().put("_id", ++iCalls).put("name", sPath))).toString();
			} catch (Exception e) {
				// The JSON calls throw a checked exception that the handler cannot pass on, so it
				// is wrapped as an IOException.
				throw new IOException(e);
			}
			byte[] aBody = sBody.getBytes(StandardCharsets.UTF_8);
			// The length is the byte count of the UTF-8 body, not its character count.
			exchange.sendResponseHeaders(200, aBody.length);
			exchange.getResponseBody().write(aBody);
			exchange.close();
		});
		server.start();
		sUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		// stop(0) closes the server at once, without waiting for exchanges still in flight.
		server.stop(0);
	}

	private AppDriver driver() {
		// Both tables are created if missing, so every test starts with them in the content
		// database.
		return Rows.driver().sql("CREATE TABLE IF NOT EXISTS t_rx (_id INTEGER PRIMARY KEY, name TEXT)")
				.sql("CREATE TABLE IF NOT EXISTS t_log (_id INTEGER PRIMARY KEY, note TEXT)");
	}

	private static void until(AppDriver d, BooleanSupplier done) {
		// Up to 60 settle rounds. The condition is checked again after the loop so that a failure
		// message carries the driver's description.
		for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
			d.settle();
		}
		assertTrue(d.describe(), done.getAsBoolean());
	}

	private static String log(String sNote) {
		// Returns the note itself when a row with exactly that text exists, else null.
		return Rows.value("SELECT note FROM t_log WHERE note = ?", sNote);
	}

	@Test
	public void screenSourcesLoadOnCreateByGetAndPostAndFireOnPostCallUrl() {
		AppDriver d = driver();
		Rows.screen(20200, "rm_get", null, null, sUrl + "rm_get", "GET");
		Rows.control(20201, 20200, "TEXT", "lbl", "drug", null, null);
		// ON_POST_CALL_URL fires after the screen's own call to that URL, and its
		// SAVE_GLOBAL_PROPERTIES stores the answer's fields as globals; drug is checked below.
		Rows.action(20201, 20200, 0, 0, "ON_POST_CALL_URL", "SAVE_GLOBAL_PROPERTIES", sUrl + "rm_get", null, null);
		// Chained after 20201, with <d> filled from the answer's drug field.
		Rows.action(20202, 20200, 0, 20201, null, "EXECUTE_SQL", "INSERT INTO t_log(note) VALUES ('post <d>')", "drug", "d");
		Rows.screen(20210, "rm_post", null, null, sUrl + "rm_post", "POS");
		Rows.control(20211, 20210, "TEXT", "lbl", "drug", null, null);
		Rows.control(20212, 20210, "TEXT", "lbl_who", "who", null, null);
		d.open("rm_get", null);
		until(d, () -> "rm_get GET".equals(d.value("lbl")) && log("post rm_get GET") != null);
		assertEquals("rm_get GET", Rows.global("drug"));
		assertEquals("rm_get", Rows.value("SELECT name FROM t_rx"));
		Bundle extras = new Bundle();
		extras.putString("who", "Ann");
		// The who extra reaches the server in the POST body and comes back in the answer's who
		// field, which lbl_who shows.
		d.open("rm_post", extras);
		until(d, () -> "rm_post POST".equals(d.value("lbl")));
		assertEquals("Ann", d.value("lbl_who"));
	}

	@Test
	public void callUrlActionsFetchSaveUpdateAndChain() {
		AppDriver d = driver();
		// Each name is also its URL path and its button name; whether the name contains POST
		// decides the method the server is expected to report.
		String[] aActions = { "CALL_URL", "CALL_GET_URL", "CALL_GET_URL_BACKGROUND", "CALL_POST_URL", "CALL_POST_URL_BACKGROUND",
				"CALL_GET_URL_ASYNC", "CALL_GET_URL_ASYNC_BACKGROUND", "CALL_POST_URL_ASYNC", "CALL_POST_URL_ASYNC_BACKGROUND" };
		Rows.screen(20220, "rm_calls", null, null, null, null);
		Rows.control(20220, 20220, "TEXT", "lbl", "drug", null, null);
		for (int i = 0; i < aActions.length; i++) {
			Rows.control(20221 + i, 20220, "PUSHBUTTON", aActions[i], null, aActions[i], null);
			// Each button and its TAP action share 20221 + i, and the chained logging actions take
			// 20241 + i.
			Rows.action(20221 + i, 20220, 20221 + i, 0, "TAP", aActions[i], sUrl + aActions[i], null, null);
			Rows.action(20241 + i, 20220, 0, 20221 + i, null, "EXECUTE_SQL", "INSERT INTO t_log(note) VALUES ('<d>')", "drug", "d");
		}
		for (int i = 0; i < 2; i++) {
			// aActions[1 + i * 6] gives CALL_GET_URL for i = 0 and CALL_POST_URL_ASYNC for i = 1,
			// so only those two URLs get an ON_POST_CALL_URL action, as checked at the end.
			Rows.action(20261 + i, 20220, 0, 0, "ON_POST_CALL_URL", "SAVE_GLOBAL_PROPERTIES", sUrl + aActions[1 + i * 6], null, null);
			Rows.action(20263 + i, 20220, 0, 20261 + i, null, "EXECUTE_SQL", "INSERT INTO t_log(note) VALUES ('post <d>')", "drug", "d");
		}
		d.open("rm_calls", null);
		for (String sAction : aActions) {
			// For CALL_POST_URL this is "CALL_POST_URL POST", the drug the server answers and the
			// chain logs.
			String sDrug = sAction + (sAction.contains("POST") ? " POST" : " GET");
			d.tap(sAction);
			until(d, () -> log(sDrug) != null);
			assertEquals(sAction, Rows.value("SELECT name FROM t_rx WHERE name = ?", sAction));
			// Background calls store data and run their chain but leave the screen's lbl
			// untouched.
			if (sAction.endsWith("BACKGROUND")) {
				assertNotEquals(sDrug, d.value("lbl"));
			} else {
				assertEquals(sDrug, d.value("lbl"));
			}
		}
		assertEquals("post CALL_GET_URL GET", log("post CALL_GET_URL GET"));
		assertEquals("post CALL_POST_URL_ASYNC POST", log("post CALL_POST_URL_ASYNC POST"));
	}

	@Test
	public void callGetUrlKeepsEscapedValuesReusesItsConnectionAndTakesTheStoredCookies() {
		AppDriver d = driver();
		// The constant contains &, a space and %, so the value put into <w> must be escaped in the
		// URL and decoded by the server back to the same text.
		Rows.button(20290, "rm_esc", "CALL_GET_URL", sUrl + "esc?who=<w>", "CONSTANT:A&B 50%", "w");
		Rows.action(20292, 20290, 0, 20291, null, "EXECUTE_SQL", "INSERT INTO t_log(note) VALUES ('<w>')", "who", "w");
		d.open("rm_esc", null).tap("btn");
		assertEquals("A&B 50%", log("A&B 50%"));
		// Two cookies for the server's host go into the shared store, and the next call must still
		// succeed.
		for (String sName : new String[] { "a", "b" }) {
			BasicClientCookie cookie = new BasicClientCookie(sName, "1");
			cookie.setDomain("127.0.0.1");
			Cache.cookieStore.addCookie(cookie);
		}
		d.sql("DELETE FROM t_log").tap("btn");
		assertEquals("A&B 50%", log("A&B 50%"));
		// With no cookie store at all, the call must still succeed.
		Cache.cookieStore = null;
		d.sql("DELETE FROM t_log").tap("btn");
		assertEquals("A&B 50%", log("A&B 50%"));
		// Three taps made three requests, and the first and third came from the same client port,
		// so a connection was reused.
		assertEquals(3, vPorts.size());
		assertEquals(vPorts.get(0), vPorts.get(2));
	}

	@Test
	public void asyncCallTakesAnArrayBodyAndAnImageSourceChainsItsActions() {
		AppDriver d = driver();
		// The list path answers with a JSON array, which the async call must accept without
		// showing an error alert.
		Rows.button(20295, "rm_arr", "CALL_GET_URL_ASYNC", sUrl + "list", null, null);
		Rows.control(20297, 20295, "PUSHBUTTON", "img", null, "Image", null);
		Rows.action(20297, 20295, 20297, 0, "TAP", "CALL_GET_URL_BACKGROUND", "IMAGE:" + sUrl + "img", "CONSTANT:x", "x");
		Rows.action(20298, 20295, 0, 20297, null, "EXECUTE_SQL", "INSERT INTO t_log(note) VALUES ('image')", null, null);
		d.open("rm_arr", null).tap("btn");
		// Waits for the one request, then settles once more so the async result can finish before
		// the next tap.
		until(d, () -> vPorts.size() == 1);
		d.settle();
		d.tap("img");
		assertEquals("image", log("image"));
		assertNull(d.alert());
	}

	@Test
	public void longRunningTaskRunsItsBackgroundActionsThenItsErrorActions() {
		// base_url points at this server and a user row exists, which the sync function run below
		// relies on.
		AppDriver d = driver().sql("REPLACE INTO _properties(key, value) VALUES ('base_url', ?)", sUrl)
				.sql("INSERT INTO USERDETAILS(username, password, devicetoken) VALUES ('ann', 'pw', 'token')");
		Rows.screen(20270, "lrt_home", null, null, null, null);
		Rows.control(20270, 20270, "TEXT", "lbl", null, "Home", null);
		// On a LONG_RUNNING_TASK screen the ON_DO_IN_BACKGROUND actions run, and afterwards the
		// app is expected back on lrt_home.
		Rows.screen(20271, "lrt_ok", "LONG_RUNNING_TASK", null, null, null);
		Rows.action(20271, 20271, 0, 0, "ON_DO_IN_BACKGROUND", "CALL_GET_URL_BACKGROUND", sUrl + "lrt_ok", null, null);
		Rows.action(20272, 20271, 0, 20271, null, "EXECUTE_SQL", "INSERT INTO t_log(note) VALUES ('<d>')", "drug", "d");
		Rows.action(20273, 20271, 0, 0, "ON_DO_IN_BACKGROUND_ERROR", "EXECUTE_SQL", "INSERT INTO t_log(note) VALUES ('ok failed')", null, null);
		Rows.screen(20275, "lrt_sync", "LONG_RUNNING_TASK", null, null, null);
		Rows.action(20275, 20275, 0, 0, "ON_DO_IN_BACKGROUND", "FUNCTION", "MDHSyncFunction", null, null);
		// The sync reply's error text under Errorl23o90 fills <e>, so t_log gets "Sync failed".
		Rows.action(20276, 20275, 0, 0, "ON_DO_IN_BACKGROUND_ERROR", "EXECUTE_SQL", "INSERT INTO t_log(note) VALUES ('<e>')", "Errorl23o90", "e");
		d.open("lrt_home", null).open("lrt_ok", null);
		until(d, () -> log("lrt_ok GET") != null && "lrt_home".equals(d.screenName()));
		// The call succeeded, so the error action of lrt_ok must not have run.
		assertNull(log("ok failed"));
		d.open("lrt_sync", null);
		until(d, () -> log("Sync failed") != null && "lrt_home".equals(d.screenName()));
	}

	@Test
	public void nextScreenDeckOpensTheStartingScreenOfADownloadedDeck() {
		AppDriver d = driver();
		// The constant is saved as the global deck_note, and the downloaded deck's starting screen
		// is expected to show it in lbl.
		Rows.button(20280, "rm_deck", "NEXT_SCREEN_DECK", sUrl + "deck.sql", "CONSTANT:from deck one", "GLOBAL:deck_note");
		d.open("rm_deck", null).tap("btn");
		until(d, () -> "deck_home".equals(d.screenName()));
		assertEquals("from deck one", d.value("lbl"));
	}

	/** A one-database deck: the shipped system schema, a starting screen showing a global, and _properties. */
	private static String deck() throws IOException {
		// The schema path is relative to the working directory, so the tests must run from the
		// module root. The doubled quotes inside the SQL are escaped single quotes.
		return new String(Files.readAllBytes(Paths.get("src/main/assets/medsimple_system/00_schema.sql")), StandardCharsets.UTF_8)
				+ "\nCREATE TABLE _properties (key TEXT PRIMARY KEY NOT NULL, value TEXT);"
				+ "\nINSERT INTO _screen_deck(_id, name, starting_screen_name) VALUES (1, 'second', 'deck_home');"
				+ "\nINSERT INTO _screen(_id, name, local_data_source) VALUES (1, 'deck_home', 'SELECT value FROM _properties WHERE key = ''deck_note''');"
				+ "\nINSERT INTO _control(_id, screen_id, control_type, name, field_name, x, y, width, height, dimension_type, data_type)"
				+ " VALUES (1, 1, 'TEXT', 'lbl', 'value', 0, 0, 100, 10, 'PERCENTAGE', 'TEXT');\n";
	}
}
