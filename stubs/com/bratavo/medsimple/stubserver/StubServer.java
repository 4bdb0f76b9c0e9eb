/*
 * Stand-in replacement for the app's server (stubs/ only, not app code): a small local HTTP server
 * that answers the app's POSTs to <base_url><name>/format/json. JDK HttpServer and org.json only.
 * It cannot check a purchase receipt with the store, so makeassetavailable records no subscription:
 * it answers every receipt as one it could not verify (transactionCode 0). Only a test's own call to
 * acceptReceiptsForTests(true) makes it accept receipts; no start option, setting or data file can.
 */
package com.bratavo.medsimple.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's server. Accounts (md5 passwords, device tokens), each user's synced data,
 * coupon stock and subscriptions live in memory; the catalogue comes from stubs/server-data (or the
 * folder named by the system property stubserver.data). Requests are handled one at a time. It runs
 * on a plain JVM too, where LogManager (android.util.Log) cannot, so it logs to standard output.
 */
public class StubServer {

	/** The port the README's command uses. */
	public static final int DEFAULT_PORT = 8765;

	private static final String EMAIL_PATTERN = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
	private static HttpServer mHttpServer;
	private static boolean bVerbose;
	private static boolean bAcceptReceipts = false;

	private final StubCatalog mCatalog;
	private final Map<String, StubAccount> mAccounts = new HashMap<String, StubAccount>();
	private final Map<String, StubAccount> mTokens = new HashMap<String, StubAccount>();
	private final Map<String, Integer> mCouponNext = new HashMap<String, Integer>();
	private final Map<String, String> mReceipts = new HashMap<String, String>();

	private StubServer(StubCatalog catalog) {
		mCatalog = catalog;
	}

	/** Starts a fresh server (no accounts) on localhost; port 0 picks a free port. Returns the port. */
	public static synchronized int start(int iPort) throws IOException {
		stop();
		final StubServer stub;
		try {
			stub = new StubServer(new StubCatalog(Paths.get(System.getProperty("stubserver.data", "stubs/server-data"))));
		} catch (JSONException e) {
			throw new IOException("Bad catalog.json: " + e.getMessage(), e);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), iPort), 0);
		server.createContext("/", stub::handle);
		server.start();
		mHttpServer = server;
		return server.getAddress().getPort();
	}

	/**
	 * For tests only: true makes makeassetavailable accept the receipts of known products as verified;
	 * false (the default) answers each one as unverified again.
	 */
	public static void acceptReceiptsForTests(boolean bAccept) {
		bAcceptReceipts = bAccept;
	}

	/** Stops the running server, if any; its data is dropped. */
	public static synchronized void stop() {
		if (mHttpServer != null) {
			mHttpServer.stop(0);
			mHttpServer = null;
		}
	}

	/** Runs the server on localhost, on port 8765 or the port given as the first argument. */
	public static void main(String[] args) throws IOException {
		bVerbose = true;
		int iPort = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("Stand-in server for the app: http://localhost:" + iPort + "/ (Ctrl+C stops it)");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String[] vPath = exchange.getRequestURI().getPath().split("/");
		int iStatus = 200;
		String sType = "application/json; charset=UTF-8";
		byte[] vBody = null;
		JSONObject jReply = null;
		try {
			if (vPath.length != 4 || !vPath[2].equals("format") || !vPath[3].equals("json")) {
				iStatus = 404;
			} else if (!exchange.getRequestMethod().equals("POST")) {
				iStatus = 405;
			} else {
				Map<String, String> mParams = readForm(exchange);
				if (vPath[1].equals("getimage")) {
					jReply = denied(mParams);
					vBody = jReply == null ? mCatalog.image(mParams.get("imageURI")) : null;
					if (vBody != null) {
						sType = "image/png";
					} else {
						iStatus = jReply == null ? 404 : jReply.getInt("returnCode") == 3 ? 400 : 403;
						if (jReply == null) jReply = code(1011);
					}
				} else {
					jReply = answer(vPath[1], mParams);
					if (jReply == null) iStatus = 404;
				}
			}
		} catch (Exception e) {
			iStatus = 500;
			jReply = null;
			e.printStackTrace();
		}
		if (vBody == null) vBody = (jReply == null ? "{}" : jReply.toString()).getBytes(StandardCharsets.UTF_8);
		if (bVerbose) System.out.println(exchange.getRequestURI().getPath() + " -> " + iStatus + " " + (jReply == null ? sType : "returnCode " + jReply.opt("returnCode")));
		exchange.getResponseHeaders().set("Content-Type", sType);
		exchange.sendResponseHeaders(iStatus, vBody.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(vBody);
		}
	}

	/** Reads the urlencoded form body in the charset its Content-Type names (ISO-8859-1 if none). */
	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Charset charset = StandardCharsets.ISO_8859_1;
		String sContentType = exchange.getRequestHeaders().getFirst("Content-Type");
		for (String sPart : sContentType == null ? new String[0] : sContentType.split(";")) {
			if (sPart.trim().toLowerCase(Locale.ROOT).startsWith("charset=")) charset = Charset.forName(sPart.trim().substring(8).replace("\"", ""));
		}
		Map<String, String> mParams = new HashMap<String, String>();
		for (String sPair : new String(exchange.getRequestBody().readAllBytes(), charset).split("&")) {
			int iEquals = sPair.indexOf('=');
			if (iEquals <= 0) continue;
			mParams.put(URLDecoder.decode(sPair.substring(0, iEquals), charset), URLDecoder.decode(sPair.substring(iEquals + 1), charset));
		}
		return mParams;
	}

	private static JSONObject code(int iCode) throws JSONException {
		return new JSONObject().put("returnCode", iCode);
	}

	private static boolean isBlank(String sValue) {
		return sValue == null || sValue.trim().length() == 0;
	}

	/** Checks password and deviceToken: null when they match, else the reply (3 missing, 5 unknown token, 4 with the current password). */
	private JSONObject denied(Map<String, String> mParams) throws JSONException {
		if (isBlank(mParams.get("password")) || isBlank(mParams.get("deviceToken"))) return code(3);
		StubAccount account = mTokens.get(mParams.get("deviceToken"));
		if (account == null) return code(5);
		return account.sPassword.equalsIgnoreCase(mParams.get("password")) ? null : code(4).put("password", account.sPassword);
	}

	private JSONObject answer(String sName, Map<String, String> mParams) throws JSONException {
		if (sName.equals("register")) return register(mParams);
		if (sName.equals("forgotpassword")) {
			String sEmail = mParams.get("email");
			return isBlank(sEmail) ? code(3) : code(mAccounts.containsKey(sEmail.trim().toLowerCase(Locale.ROOT)) ? 0 : 1);
		}
		JSONObject jDenied = denied(mParams);
		StubAccount account = mTokens.get(mParams.get("deviceToken"));
		switch (sName) {
			case "sync": return jDenied != null ? jDenied : sync(account, mParams);
			case "getdrugref": return jDenied != null ? jDenied : drugRef(account, mParams.get("drugId"));
			case "assigncoupon": return jDenied != null ? jDenied : assignCoupon(account, mParams.get("drugId"), mParams.get("couponId"));
			case "getpaymenttype": return jDenied != null ? jDenied : account.lSubscriptionEnd > System.currentTimeMillis()
					? code(0).put("paymenttypeid", 1).put("subscription_expiration", formatDate(account.lSubscriptionEnd))
					: code(0).put("paymenttypeid", 0);
			case "listallneedymedsproducts": return jDenied != null ? jDenied : code(0).put("all_products", mCatalog.products());
			case "getappkey": return jDenied != null ? jDenied : code(0).put("appkey", "");
			case "makeassetavailable": return jDenied != null ? jDenied : makeAssetAvailable(account, mParams);
			default: return null;
		}
	}

	/** Sign-up, and log-in on a new device: a known email needs its md5 password (else 2). */
	private JSONObject register(Map<String, String> mParams) throws JSONException {
		String sEmail = mParams.get("email"), sPassword = mParams.get("password");
		if (isBlank(sEmail) || isBlank(sPassword)) return code(3);
		if (isBlank(mParams.get("userAgent"))) return code(1007);
		sEmail = sEmail.trim().toLowerCase(Locale.ROOT);
		if (!sEmail.matches(EMAIL_PATTERN)) return code(1);
		StubAccount account = mAccounts.get(sEmail);
		if (account == null) {
			account = new StubAccount(sEmail, sPassword.toLowerCase(Locale.ROOT));
			mAccounts.put(sEmail, account);
		} else if (!account.sPassword.equalsIgnoreCase(sPassword)) {
			return code(2);
		}
		String sToken = UUID.randomUUID().toString().replace("-", "");
		mTokens.put(sToken, account);
		JSONObject jBase = mCatalog.base().put("down", account.buildDown(mCatalog, null, 0, new HashSet<String>()));
		return code(0).put("deviceToken", sToken).put("base", jBase);
	}

	/** Applies "up", then answers the changes other devices made since syncTime (moved to server time by deviceTime). */
	private JSONObject sync(StubAccount account, Map<String, String> mParams) throws JSONException {
		long lNow = System.currentTimeMillis();
		long lSince = StubAccount.toLong(mParams.get("syncTime"), 0) + lNow - StubAccount.toLong(mParams.get("deviceTime"), lNow);
		JSONObject jUp;
		try {
			jUp = new JSONObject(mParams.containsKey("up") ? mParams.get("up") : "{}");
		} catch (JSONException e) {
			return code(3);
		}
		Set<String> vKnownRefs = new HashSet<String>();
		JSONArray vRefs = jUp.optJSONArray("drugRefs");
		for (int i = 0; vRefs != null && i < vRefs.length(); i++) vKnownRefs.add(vRefs.optString(i));
		String sToken = mParams.get("deviceToken");
		account.applyUp(jUp, sToken, lNow);
		return code(0).put("down", account.buildDown(mCatalog, sToken, lSince, vKnownRefs));
	}

	private JSONObject drugRef(StubAccount account, String sDrugId) throws JSONException {
		if (!mCatalog.hasDrug(sDrugId)) return code(3);
		return code(0).put("drugRef", mCatalog.drugRef(sDrugId)).put("savings", new JSONArray().put(mCatalog.savings(sDrugId, account.mCoupons)));
	}

	/** Hands out the coupon's next code once per user and drug; 1010 when its stock is empty, 1011 for an unknown coupon. */
	private JSONObject assignCoupon(StubAccount account, String sDrugId, String sCouponId) throws JSONException {
		if (isBlank(sDrugId) || isBlank(sCouponId)) return code(3);
		JSONObject jCoupon = mCatalog.coupon(sDrugId, sCouponId);
		if (jCoupon == null) return code(1011);
		String sKey = sDrugId + "/" + sCouponId;
		String sCode = account.mCoupons.get(sKey);
		if (sCode == null) {
			JSONArray vCodes = jCoupon.getJSONArray("codes");
			int iNext = mCouponNext.containsKey(sKey) ? mCouponNext.get(sKey) : 0;
			if (iNext >= vCodes.length()) return code(1010);
			sCode = vCodes.getString(iNext);
			mCouponNext.put(sKey, iNext + 1);
			account.mCoupons.put(sKey, sCode);
		}
		return code(0).put("assignedCoupon", sCode);
	}

	/**
	 * Answers a receipt as unverified (transactionCode 0, nothing recorded) unless a test accepts receipts; then
	 * records a subscription for a PURCHASED known product whose receipt no other user holds (transactionCode 1).
	 */
	private JSONObject makeAssetAvailable(StubAccount account, Map<String, String> mParams) throws JSONException {
		String sProductId = mParams.get("productId"), sReceipt = mParams.get("receipt"), sState = mParams.get("purchase_state");
		if (isBlank(sProductId) || isBlank(sReceipt) || isBlank(sState)) return code(3);
		if (!bAcceptReceipts) return code(0).put("transactionCode", 0);
		int iMonths = mCatalog.productMonths(sProductId);
		String sHolder = mReceipts.get(sReceipt);
		if (iMonths == 0 || !(sState.equalsIgnoreCase("PURCHASED") || sState.equals("0")) || (sHolder != null && !sHolder.equals(account.sEmail))) {
			return code(0).put("transactionCode", 0);
		}
		mReceipts.put(sReceipt, account.sEmail);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(StubAccount.toLong(mParams.get("purchase_time"), System.currentTimeMillis()));
		calendar.add(Calendar.MONTH, iMonths);
		account.lSubscriptionEnd = Math.max(account.lSubscriptionEnd, calendar.getTimeInMillis());
		return code(0).put("transactionCode", 1).put("subscription_expiration", formatDate(account.lSubscriptionEnd));
	}

	private static String formatDate(long lTime) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(lTime);
	}
}
