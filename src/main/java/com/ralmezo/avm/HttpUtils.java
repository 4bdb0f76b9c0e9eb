/*
 * Sends blocking HTTP GET or form-encoded POST requests to a web-service URL and turns the reply
 * into a JSONObject. The String, Bundle and HashMap overloads all lead to the URI overload. The
 * map forms first convert their data to name-value pairs, and the String form parses and escapes
 * the URL and checks for an active network. The URI form then picks the request method, runs it on
 * the shared, lazily built client, merges cookies into Cache.cookieStore and parses the body.
 * Failures are not thrown: they come back as a JSONObject with a message under the key
 * "Errorl23o90", while missing arguments and unparsable URLs give null.
 */
package com.ralmezo.avm;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.loopj.android.http.AsyncHttpClient;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

	/**
	 * Shared synchronous client, built once by getThreadSafeClient and reused for every request
	 * made here.
	 */
	private static DefaultHttpClient client = null;
	/**
	 * Async client for callers of getAsyncHttpClient; no request in this class goes through it.
	 */
	private static AsyncHttpClient asyncClient;
	
	/**
	 * Builds the async client on the first call and returns that same instance on every later
	 * call.
	 */
	public static AsyncHttpClient getAsyncHttpClient() {
		if (asyncClient == null) {
			asyncClient = new AsyncHttpClient();
		}
		return asyncClient;
	}
	
	/**
	 * Reads timeouts from the bootstrap only when a context is set. A value of zero or below
	 * leaves the library default in place. The returned client runs on a
	 * ThreadSafeClientConnManager and reuses the base client's params and scheme registry; it is
	 * built on the first call and shared by every later one.
	 */
	public static synchronized DefaultHttpClient getThreadSafeClient() {
		if (client != null) {
			return client;
		}
	    DefaultHttpClient baseClient = new DefaultHttpClient();
	    ClientConnectionManager mgr = baseClient.getConnectionManager();
	    // params is the same object later handed to the new client, so the timeouts set on it
	    // below apply to the returned client.
	    HttpParams params = baseClient.getParams();
	    SchemeRegistry registry = mgr.getSchemeRegistry();

	    Resources res = null;
	    if (Cache.context != null) {
	    	res = Cache.context.getResources();
	    }

	    // Values go to HttpConnectionParams in milliseconds; for example, a bootstrap value of
	    // 15000 gives a 15-second connect timeout.
	    int iConnectionTimeout = 0;
	    int iDataResponseTimeout = 0;
	    if (res != null) {
	    	iConnectionTimeout = Cache.bootstrap.getIntValue("connection_time_out");
	    	iDataResponseTimeout = Cache.bootstrap.getIntValue("data_response_time_out");
	    }
    	if (iConnectionTimeout > 0) {
	    	HttpConnectionParams.setConnectionTimeout(params, iConnectionTimeout);
    	}
    	if (iDataResponseTimeout > 0) {
	    	HttpConnectionParams.setSoTimeout(params, iDataResponseTimeout);
    	}
		client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		return client;
	}

	/**
	 * Gets the URL and returns the data in JSON format.
	 * 
	 * @param sWebServiceUrl the URL that need to be queried.
	 * @param iHttpRequestType the method to be used - get or post. Valid values are:
	 * 	1 - GET
	 * 	2 - POST
	 * @param postPairs the name value pairs to be posted to the URL. This can be NULL.
	 * @return a jSon Object that is the JSON response.
	 */
	public static JSONObject getJSONResponse (String sWebServiceUrl, int iHttpRequestType,
			List<NameValuePair> postPairs) {
		
		// A null or empty URL, or a request type of 0, returns null without logging anything.
		if ((sWebServiceUrl == null) || (sWebServiceUrl.length() == 0) ||
				(iHttpRequestType == 0)) {
			return null;
		}
		URL url;
		try {
			// A string that java.net.URL cannot parse, such as one with no protocol, is logged and
			// gives null.
			url = new URL(sWebServiceUrl);
		} catch (MalformedURLException e) {
			LogManager.logError(e, "Check the format for the URL: " + sWebServiceUrl);
			return null;
		}
		URI uri;
		try {
			// A URL that is already a valid URI is kept as it is, with its percent escapes. Otherwise it
			// is rebuilt through the multi-argument URI constructor, which quotes illegal characters
			// that new URI(String) would reject. For example, the path "/a b" becomes "/a%20b".
			try {
				uri = url.toURI();
			} catch (URISyntaxException use) {
				uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
			}
		} catch (URISyntaxException e) {
			LogManager.logError(e, "Check the format for the URL: " + sWebServiceUrl);
			return null;
		}
		// The network check needs a context; without one the request is attempted anyway. With no
		// active network, an error object is returned instead of null.
		if (Cache.context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) Cache.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info == null) {
				JSONObject jError = new JSONObject();
				StringBuffer sError = new StringBuffer();
				sError.append("Network connection not available. Please check your device. URL: ");
				sError.append(url.toString());
				try {
					jError.put("Errorl23o90", sError);
				} catch (JSONException jsone) {
					LogManager.logWTF(jsone, "Error in executing a URL: " + uri);
				}
				return jError;
			}
		}
		return getJSONResponse(uri, iHttpRequestType, postPairs);
	}
	
	public static JSONObject getJSONResponse (URI uri, int iHttpRequestType,
			List<NameValuePair> postPairs) {

		String sResponse;
		if ((uri == null) || 
				(iHttpRequestType == 0)) {
			return null;
		}
		// BasicResponseHandler returns the body as a String for replies below 300 and throws
		// HttpResponseException for status 300 and above, which a catch below turns into an error
		// object.
		BasicResponseHandler responseHandler = new BasicResponseHandler();
		HttpUriRequest method = null;

		try {
			// Type 1 sends a GET. Type 2 sends a POST and returns null when there are no pairs to
			// post.
			switch (iHttpRequestType) {
				case 1:
					method = new HttpGet(uri);
				break;
				case 2:
					if (postPairs == null) {
						return null;
					}
					// UrlEncodedFormEntity encodes the pairs as application/x-www-form-urlencoded,
					// so name "q" with value "a b" is sent as q=a+b.
					method = new HttpPost(uri);
					((HttpPost)method).setEntity(new UrlEncodedFormEntity(postPairs));
				break;
				default:
			}
			DefaultHttpClient client = HttpUtils.getThreadSafeClient();
			if (client == null) {
				return null;
			}
			// Pointing the shared client at Cache.cookieStore makes each request send and collect
			// cookies through the app-wide store; without a store the client keeps its own.
			if (Cache.cookieStore != null) {
				client.setCookieStore(Cache.cookieStore);
			}
			// The network round trip is timed only in verbose mode.
			long lTime = 0;
			if (Constants.isVerboseMode) {
				lTime = System.currentTimeMillis();
			}
			sResponse = client.execute(method, responseHandler);
			if (Constants.isVerboseMode) {
				lTime = System.currentTimeMillis() - lTime;
				LogManager.logVerbose("The URL: " + uri + " took: " + lTime + "ms for fetching response.");
			}
			// Each cookie in the client's store is added again to Cache.cookieStore only when that
			// store already holds a cookie with the same name. Cookies with new names are not
			// added by this loop.
			List<Cookie> responseCookies = client.getCookieStore().getCookies();
			List<Cookie> storedCookies = Cache.cookieStore != null ? Cache.cookieStore.getCookies() : null;
			if (storedCookies != null) {
				for (Cookie responseCookie : responseCookies) {
					for (Cookie storedCookie : storedCookies) {
						if (storedCookie.getName().equals(responseCookie.getName())) {
							// the store replaces its cookie of the same name
							Cache.cookieStore.addCookie(responseCookie);
						}
					}
				}
			}
			
			// The list is read again so that the log shows the store after the merge.
			storedCookies = Cache.cookieStore != null ? Cache.cookieStore.getCookies() : null;
			if (storedCookies == null || storedCookies.isEmpty()) {
				LogManager.logVerbose("cookieStore has no stored cookies.");
			}
			else {
				StringBuffer sLog;
				// The header line is logged once, before the first cookie name.
				for (int i = 0; i < storedCookies.size(); i++) {
					if (i == 0) {
						LogManager.logVerbose("The list of cookies stored on the device are: ");
					}
					sLog = new StringBuffer();
					sLog.append("- ");
					Cookie cookie = storedCookies.get(i);
					// only the name is logged, the value may be a session secret
					sLog.append(cookie.getName());
					LogManager.logVerbose(sLog.toString());
				}
			}

			// lTime is restarted here so that, in debug mode, only the JSON parse is timed.
			if (Constants.isDebugMode) {
				lTime = System.currentTimeMillis();
			}
			JSONObject response = null;
			// BasicResponseHandler gives null when the reply has no entity, and that case becomes
			// an error object instead of being parsed.
			if (sResponse == null) {
				response = new JSONObject();
				response.put("Errorl23o90", "Server did not respond to URL: " + uri);
				LogManager.logWTF("Error in executing a URL: " + uri);
			}
			else {
				// A body that is not a JSON object, such as a JSON array or an HTML page, throws
				// JSONException and is handled by the first catch.
				response = new JSONObject(sResponse);
				if (Constants.isDebugMode) {
					lTime = System.currentTimeMillis() - lTime;
					LogManager.logVerbose("The jSON response for URL: " + uri +
						" took " + lTime + "ms for creating json");
				}
			}
			return response;
		} catch (JSONException je) {
			JSONObject jError = new JSONObject();
			StringBuffer sError = new StringBuffer();
			sError.append("Error in parsing server response: ");
			sError.append(je.getMessage());
			LogManager.logWTF(je, sError.toString());
			try {
				jError.put("Errorl23o90", sError);
			} catch (JSONException jsone) {
				LogManager.logWTF("Too many errors in executing a URL: " + uri);
			}
			return jError;
		} catch (IllegalArgumentException iae) {
			StringBuffer sError = new StringBuffer();
			sError.append("Invalid Arguments in URL: ");
			sError.append(uri.toString());
			sError.append(": ");
			sError.append(iae.getMessage());
			LogManager.logWTF(iae, sError.toString());
			JSONObject jError = new JSONObject();
			try {
				jError.put("Errorl23o90", sError);
			} catch (JSONException jsone) {
				LogManager.logWTF(iae, "Error in executing a URL: " + uri);
			}
			return jError;
		} catch (UnknownHostException uhe) {
			StringBuffer sError = new StringBuffer();
			sError.append("Unknown host or error Reaching host: ");
			sError.append(uhe.getMessage());
			sError.append(". Please check your network connection.");
			LogManager.logWTF(uhe, sError.toString());
			JSONObject jError = new JSONObject();
			try {
				jError.put("Errorl23o90", sError);
			} catch (JSONException jsone) {
				LogManager.logWTF(uhe, "Error in executing a URL: " + uri);
			}
			return jError;
		} catch (HttpResponseException hre) {
			StringBuffer sError = new StringBuffer();
			sError.append("Error in getting response for URL: ");
			sError.append(uri.toString());
			sError.append(". Message: ");
			sError.append(hre.getMessage());
			LogManager.logWTF(hre, sError.toString());
			JSONObject jError = new JSONObject();
			try {
				jError.put("Errorl23o90", sError);
			} catch (JSONException jsone) {
				LogManager.logWTF(jsone, "Error in executing a URL: " + uri);
			}
			return jError;
		} catch (ClientProtocolException cpe) {
			StringBuffer sError = new StringBuffer();
			sError.append("Error in getting communicating with the server: ");
			sError.append(uri.toString());
			sError.append(". Message: ");
			sError.append(cpe.getMessage());
			LogManager.logWTF(cpe, sError.toString());
			JSONObject jError = new JSONObject();
			try {
				jError.put("Errorl23o90", sError);
			} catch (JSONException jsone) {
				LogManager.logWTF(jsone, "Error in executing a URL: " + uri);
			}
			return jError;
		} catch (IOException ioe) {
			StringBuffer sError = new StringBuffer();
			sError.append("Error in getting response for URL: ");
			sError.append(uri.toString());
			sError.append(". Message: ");
			sError.append(ioe.getMessage());
			LogManager.logWTF(ioe, "Error in executing a URL: " + uri);
			JSONObject jError = new JSONObject();
			try {
				jError.put("Errorl23o90", sError);
			} catch (JSONException jsone) {
				LogManager.logWTF(jsone, "Error in executing a URL: " + uri);
			}
			return jError;
		}
	}
	
	/**
	 * Converts the Bundle to name-value pairs and delegates to the String overload. A null result
	 * from the conversion makes a POST return null.
	 */
	public static JSONObject getJSONResponse (String sWebServiceUrl, int iHttpRequestType,
			Bundle postBundle) {

		List<NameValuePair> postPairs = Utilities.convertBundleToNameValuePairs(postBundle);
		return getJSONResponse(sWebServiceUrl, iHttpRequestType, postPairs);
	}

	/**
	 * Converts the map to name-value pairs and delegates to the String overload. A null result
	 * from the conversion makes a POST return null.
	 */
	public static JSONObject getJSONResponse (String sWebServiceUrl, int iHttpRequestType,
			HashMap<String, String> postHashMap) {

		List<NameValuePair> postPairs = Utilities.convertHashMapToNameValuePairs(postHashMap);
		return getJSONResponse(sWebServiceUrl, iHttpRequestType, postPairs);
	}
}
