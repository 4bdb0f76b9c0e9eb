/*
 * Gathers static helpers that the rest of the app calls for serialization, collection conversion,
 * parameter substitution in strings and SQL, date and text formatting, sound and vibration alerts,
 * contact lookup, string splitting, dimension parsing and border drawing. Bundles passed between
 * these helpers carry a nested "data_types" bundle that maps each key to an integer type code.
 * putData writes that bundle, getCursorData reads cursor columns by the same codes, and the
 * convert and merge methods consult it, setting it aside while they iterate and putting it back
 * afterwards. replaceParameterisedStrings drives the database path, calling isQuery and then
 * _getParameterValueFromDb or TableDao for values it cannot find in the caller's bundle. Several
 * helpers read shared state from Cache (the context and the dp scale) and from Constants, so that
 * state must be set before they run.
 */
package com.ralmezo.avm;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.view.View;
import android.widget.ImageView;

import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.dynamicapp.DynamicActivity;
import com.ralmezo.avm.models.AppearanceModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.dao.TableDao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Utilities
{
	/**
	 * Group 1 captures the number, which may have decimal parts, and group 3 captures the unit,
	 * either letters or a percent sign; surrounding whitespace is allowed, so " 10 dp " matches
	 * with group 1 "10" and group 3 "dp".
	 */
	public static final Pattern DIMENSION_PATTERN = Pattern.compile("^\\s*(\\d+(\\.\\d+)*)\\s*([a-zA-Z]+|%)\\s*$");

	//////////////////////////////////////////////////////////////////////////////
	//	NAME:	public static byte[] serializeObject(Object object)
	//	INPUT;	Any object that can be serialized
	//	OUTPUT:	Byte Stream of the input object
	//////////////////////////////////////////////////////////////////////////////
	public static byte[] serializeObject(Object object)
	{
		byte[] bytes = null;
		ObjectOutput out = null;

		// A null object returns null without touching the streams; an IOException, including the
		// NotSerializableException raised for a non-serializable field, is logged and also yields
		// null.
		if(object != null)
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			try 
			{
				out = new ObjectOutputStream(bos);   
				out.writeObject(object);
				// Closing the ObjectOutputStream flushes its buffered block data into bos, so the
				// bytes are taken only after the close; reading bos earlier could return a
				// truncated stream.
				out.close();
				bytes = bos.toByteArray();
			} 
			catch (IOException ioe) 
			{
				LogManager.logWTF(ioe, "Unable to serialize the object: " + object.toString());
			}
		}
		return bytes;
	}

	//////////////////////////////////////////////////////////////////////////////
	//	NAME:	public static Object deserializeObject(byte[] b)
	//	INPUT;	Byte Stream of a serialized object
	//	OUTPUT:	Original object from the byte stream
	//////////////////////////////////////////////////////////////////////////////
	public static Object deserializeObject(byte[] b)
	{
		Object result = null;

		// A null array, a class that cannot be found and a corrupt stream all end with null; the
		// two catch branches only differ in which exception they log.
		if(b != null)
		{
			try 
			{
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
				result = in.readObject();
				in.close();
			} 
			catch (ClassNotFoundException e) 
			{
				LogManager.logError(e, "Unable to deserialize object.");
			} 
			catch (IOException e) 
			{
				LogManager.logError(e, "Unable to deserialize object.");
			}
		}
		return result;
	}	

	//////////////////////////////////////////////////////////////////////////////
	//	NAME:	public static String objectToString(Serializable object)
	//	INPUT;	Any object that can be serialized
	//	OUTPUT:	Base64 string representation of the input object
	//////////////////////////////////////////////////////////////////////////////
	public static String objectToString(Serializable object) 
	{
		String s = null;

		if(object != null)
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream( );
			byte[] data;
			try
			{
				// Two stages: the object is first serialized to raw bytes, then those bytes are
				// pushed through a Base64OutputStream into out2.
				new ObjectOutputStream( out ).writeObject( object );
				data = ( out ).toByteArray( );
				out.close( );

				ByteArrayOutputStream out2 = new ByteArrayOutputStream();
				// Base64.DEFAULT breaks long output into lines; stringToObject decodes with the
				// same flag, which accepts those line breaks.
				Base64OutputStream b64 = new Base64OutputStream(out2, Base64.DEFAULT);
				b64.write(data);
				// Closing b64 writes the final padded Base64 group, so out2 must be read only
				// after this close or the tail of the text would be missing.
				b64.close();
				out2.close();

				// Base64 output is plain ASCII, so building the String with the platform default
				// charset here, and calling getBytes in stringToObject, round-trips the same
				// characters.
				s = new String(out2.toByteArray());
			}
			catch (IOException e) 
			{
				LogManager.logError(e, "Unable to convert object to string: " + object.toString());
			}
		}
		return s;
	}

	//////////////////////////////////////////////////////////////////////////////
	//	NAME:	public static Object stringToObject(String encodedObject)
	//	INPUT;	Encoded object
	//	OUTPUT:	Object built from the encodedObject
	//////////////////////////////////////////////////////////////////////////////
	public static Object stringToObject(String encodedObject) 
	{
		Object result = null;

		if(encodedObject != null)
		{
			try
			{
				// Reverses objectToString: the Base64 text is decoded while the ObjectInputStream
				// reads it; catching Exception means any decoding, class or stream failure returns
				// null.
				ObjectInputStream in = new ObjectInputStream(new Base64InputStream(new ByteArrayInputStream(encodedObject.getBytes()), Base64.DEFAULT));
				result = in.readObject();
			}
			catch(Exception e)
			{
				LogManager.logError(e, "Unable to convert a string to an object: " + encodedObject);
			} 
		}
		return result;
	}

	//////////////////////////////////////////////////////////////////////////////
	//	NAME:	public static HashMap<String, String> ContentValuesToHashMap(ContentValues cv)
	//	INPUT:	ContentValues object
	//	OUTPUT:	HashMap<String, String> object
	//////////////////////////////////////////////////////////////////////////////
	public static HashMap<String, String> ContentValuesToHashMap(ContentValues cv)
	{
		HashMap<String, String> hm;

		if(cv == null)
		{
			hm = null;
		}
		else
		{
			hm = new HashMap<String, String>();

			Set<Map.Entry<String, Object>> s = cv.valueSet();
			for (Map.Entry<String, Object> entry : s) 
			{
				// Every value is turned into text with toString, so an Integer 5 becomes "5"; a
				// null ContentValues gives null rather than an empty map.
				hm.put(entry.getKey(), entry.getValue().toString());
			}
		}
		return hm;
	}

	//////////////////////////////////////////////////////////////////////////////
	//	NAME:	HashMapToContentValues(HashMap<String, String> hm)
	//	INPUT:	HashMap<String, String> object
	//	OUTPUT:	ContentValues object
	//////////////////////////////////////////////////////////////////////////////
	public static ContentValues HashMapToContentValues(HashMap<String, String> hm)
	{
		ContentValues cv;

		if(hm == null)
		{
			cv = null;
		}
		else
		{
			cv = new ContentValues();

			Set<String> hmSet = hm.keySet();
			
			for (String key : hmSet) 
			{
				// All values go in as strings, so a ContentValues built here carries no numeric
				// types even if the map came from one that did.
				cv.put(key, hm.get(key));
			}
		}
		return cv;
	}

	//////////////////////////////////////////////////////////////////////////////
	//	NAME:	public static HashMap<String, String> BundleToHashMap(Bundle bundle)
	//	INPUT:	Bundle object
	//	OUTPUT:	HashMap<String, String> object
	//////////////////////////////////////////////////////////////////////////////
	public static HashMap<String, String> BundleToHashMap(Bundle bundle)
	{
		HashMap<String, String> hm;

		if(bundle == null)
		{
			hm = null;
		}
		else
		{
			hm = new HashMap<String, String>();
			Set<String> s = bundle.keySet();

			for(String key : s) 
			{
				// Every key is read with getString, including the nested "data_types" entry if one
				// exists; unlike convertBundleToHashMap, that entry is not set aside first.
				hm.put(key, bundle.getString(key));
			}
		}
		return hm;
	}

	//////////////////////////////////////////////////////////////////////////////
	//	NAME:	public static List<NameValuePair> convertBundleToNameValuePairs(Bundle b)
	//	INPUT:	Bundle object
	//	OUTPUT:	List<NameValuePair> object
	//////////////////////////////////////////////////////////////////////////////
	public static List<NameValuePair> convertBundleToNameValuePairs(Bundle bundle)
	{
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		if(bundle != null && bundle.size() != 0)
		{
			Bundle dataTypes = bundle.getBundle("data_types");
			if(dataTypes != null)
			{
				// The type bundle is removed so the loop below never visits it as an ordinary key;
				// it is put back at the end so the caller's bundle keeps the same entries.
				bundle.remove("data_types");
			}

			Iterator<String> postKeyItr = bundle.keySet().iterator();
			String key;
			int iDataType;
			String value;

			while(postKeyItr.hasNext())
			{
				key = postKeyItr.next();
				value = null;
				{
					if(dataTypes != null)
					{
						// Bundle.getInt returns 0 for a key with no recorded type, and 0 is not an
						// accepted code, so when a type bundle exists any untyped key is skipped;
						// only keys typed 45, 46, 1, 49, 21 or 9 are read as strings.
						iDataType = dataTypes.getInt(key);
						if(   iDataType == 45
								|| iDataType == 46
								|| iDataType == 1
								|| iDataType == 49
								|| iDataType == 21
								|| iDataType == 9)
						{
							value = bundle.getString(key);
						} 
					}
					else
					{
						value = bundle.getString(key);
					}
				}

				// Null and empty values are dropped, so a key whose value is "" produces no pair
				// at all.
				if(value != null && value.length() != 0)
				{
					nameValuePairs.add(new BasicNameValuePair(key, value));
				}
			}
			
			if(dataTypes != null)
			{
				bundle.putBundle("data_types", dataTypes);
			}
		}

		return nameValuePairs;
	}

	//////////////////////////////////////////////////////////////////////////////
	//	NAME:	public static List<NameValuePair> convertHashMapToNameValuePairs(HashMap<String, String> hashMap)
	//	INPUT:	HashMap<String, String> object
	//	OUTPUT:	List<NameValuePair> object
	//////////////////////////////////////////////////////////////////////////////
	public static List<NameValuePair> convertHashMapToNameValuePairs(HashMap<String, String> hashMap)
	{
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		if(hashMap != null && hashMap.size() > 0)
		{
			Iterator<String> postKeyItr = hashMap.keySet().iterator();
			String key;
			String value;

			while(postKeyItr.hasNext())
			{
				key = postKeyItr.next();
				value = hashMap.get(key);

				// Same empty-value filter as the Bundle version; pairs come out in HashMap
				// iteration order, not in the order the entries were added.
				if(value != null && value.length() != 0)
				{
					nameValuePairs.add(new BasicNameValuePair(key, value));
				}
			}
		}

		return nameValuePairs;
	}

	//////////////////////////////////////////////////////////////////////////////
	//	NAME:	public static HashMap<String, String> convertBundleToHashMap(Bundle b)
	//	INPUT:	Bundle object
	//	OUTPUT:	HashMap<String, String> object
	//////////////////////////////////////////////////////////////////////////////
	public static HashMap<String, String> convertBundleToHashMap(Bundle bundle)
	{
		HashMap<String, String> hashmap = new HashMap<String, String>();

		if(bundle != null && bundle.size() != 0)
		{
			Bundle dataTypes = bundle.getBundle("data_types");
			if(dataTypes != null)
			{
				bundle.remove("data_types");
			}

			Iterator<String> postKeyItr = bundle.keySet().iterator();
			String key;
			int iDataType;
			String value;

			while(postKeyItr.hasNext())
			{
				key = postKeyItr.next();
				// Reset on every pass so a key of an unaccepted type never inherits the previous
				// key's value.
				value = null;

				if(dataTypes != null)
				{
					iDataType = dataTypes.getInt(key);
					if(   iDataType == 45
							|| iDataType == 46
							|| iDataType == 1
							|| iDataType == 49
							|| iDataType == 21
							|| iDataType == 9)
					{
						value = bundle.getString(key);
					} 
				}
				else
				{
					value = bundle.getString(key);
				}

				// Unlike convertBundleToNameValuePairs, a key that was skipped or had no value is
				// still put with null, so containsKey reports true for it.
				hashmap.put(key, value);
			}
			
			if(dataTypes != null)
			{
				bundle.putBundle("data_types", dataTypes);
			}
		}

		return hashmap;
	}

	//////////////////////////////////////////////////////////////////////////////
	//	NAME:	public static Bundle convertHashMapToBundle(HashMap<String, String> hashMap)
	//	INPUT:	HashMap<String, String> object
	//	OUTPUT:	Bundle object
	//////////////////////////////////////////////////////////////////////////////
	public static Bundle convertHashMapToBundle(HashMap<String, String> hashMap)
	{
		Bundle bundle;
		
		// An empty map gives null, not an empty Bundle, so callers must check for null.
		if(hashMap == null || hashMap.size() == 0)
		{
			bundle = null;
		}
		else
		{
			bundle = new Bundle();

			Iterator<String> postKeyItr = hashMap.keySet().iterator();
			String sKey;
			String sValue;

			while(postKeyItr.hasNext())
			{
				sKey = postKeyItr.next();
				sValue = hashMap.get(sKey);
	
				// Each value is stored with code 45 through putData, so the new bundle also gets a
				// "data_types" entry; 45 is an accepted code in convertBundleToHashMap, so the
				// values read back unchanged.
				putData(bundle, 45, sKey, sValue);
			}
		}
		
		return bundle;
	}


	//////////////////////////////////////////////////////////////////////////////
	//	NAME:	public static String getValueFromNameValuePairs(List<NameValuePair> nameValuePairs, String sParam)
	//	INPUT:	List<NameValuePair>, String sParam
	//	OUTPUT:	value of the first pair whose name matches sParam, null otherwise
	//////////////////////////////////////////////////////////////////////////////
	public static String getValueFromNameValuePairs(List<NameValuePair> nameValuePairs, String sParam)
	{
		String sRetValue = null;

		if(sParam == null)
		{
			sRetValue = null;
		}
		else if(nameValuePairs != null)
		{
			// Names are compared case-insensitively and the first match wins; for pairs ID=1 and
			// id=2, asking for "Id" returns "1". Null pairs and null names are skipped.
			for(NameValuePair nvp : nameValuePairs)
			{
				if(nvp != null)
				{
					String sName = nvp.getName();
					if(sName != null)
					{
						if(nvp.getName().equalsIgnoreCase(sParam))
						{
							sRetValue = nvp.getValue();
							break;
						}
					}
				}
			}
		}

		return sRetValue;
	}

	//////////////////////////////////////////////////////////////////////////////
	//	NAME:	public static String replaceParameterisedStrings(String aString, Bundle keyValues, String sDbName,
	//																				int iType)
	//	INPUT:	source string, parameter bundle, DbName when there could be a reference to DB,
	//			type for encoding the parameter value
	//	OUTPUT:	deparamterised string
	//////////////////////////////////////////////////////////////////////////////
	public static String replaceParameterisedStrings(String aString, Bundle keyValues, 
			String sDbName, int iType)
	{
		String sValue;

		// When there is neither a bundle nor a database to look values up in, the input string is
		// returned unchanged.
		if(aString != null && (keyValues != null || sDbName != null))
		{
			// Splits just before each '<' and just after each '>', but only where the rest of the
			// string holds an even number of double quotes, so brackets inside quoted text stay
			// put; "Hello <name>!" gives "Hello ", "<name>" and "!".
			String sTokens[] = aString.split("((?=<)|(?<=>))(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
			StringBuffer sbResult = new StringBuffer();
			String sParameter;
			boolean bIsQuery;
			int iParameterLength;
			boolean bPrevValueIsNull = false;
			
			for(int i = 0; i < sTokens.length; i++)
			{
				sValue = null;
				
				// An empty token adds nothing to the result.
				if(sTokens[i].length() == 0)
				{
					StringBuffer sb = new StringBuffer();
					for(int j = 0; j < sTokens.length; j++)
					{
						sb.append(sTokens[j]);
					}
				}
				else if(sTokens[i].length() > 2 && sTokens[i].charAt(0) == '<' && sTokens[i].charAt(sTokens[i].length() - 1) == '>') // Parameter
				{
					// A parameter token is longer than two characters and wrapped in angle
					// brackets, so the name left after stripping them is never empty; a bare "<>"
					// falls to the literal branch below.
					iParameterLength = sTokens[i].length();
					sParameter = sTokens[i].substring(1, iParameterLength - 1); // Strip of the parameter braces

					iParameterLength -= 2;
					// A parameter may itself be wrapped in double quotes; they are removed only
					// for the query test here and are stripped from the name in both branches
					// below.
					if(sParameter.charAt(0) == '"' && sParameter.charAt(iParameterLength - 1) == '"')
					{
						bIsQuery = isQuery(sParameter.substring(1, iParameterLength - 1)); // Strip of the parameter qualifiers
					}
					else
					{
						bIsQuery = isQuery(sParameter);
					}

					if(bIsQuery)
					{
						if(sParameter.charAt(0) == '"' && sParameter.charAt(iParameterLength - 1) == '"')
						{
							sParameter = sParameter.substring(1, iParameterLength - 1); // Strip off the qualifiers
						}
						// Parameters nested inside a query are substituted first with type 1, so
						// their values get single quotes doubled and missing ones become null; the
						// finished query then runs against sDbName and its first value is used.
						sParameter = replaceParameterisedStrings(sParameter, keyValues, sDbName, 1);
						sValue = _getParameterValueFromDb(sParameter, sDbName);
					}
					else
					{
						if(sParameter.charAt(0) == '"' && sParameter.charAt(iParameterLength - 1) == '"')
						{
							sParameter = sParameter.substring(1, iParameterLength - 1); // Strip off the qualifiers
						}
						if(keyValues != null)
						{
							// The caller's bundle is checked first; the GLOBAL lookup runs only
							// when the bundle has no value for the name.
							sValue = keyValues.getString(sParameter);
						}
						if(sValue == null)
						{
							if(sParameter.startsWith("GLOBAL"))
							{
								// Drops the GLOBAL prefix plus one separator character, then reads
								// the "_properties" row whose key column equals the remaining
								// name, doubling single quotes so the name stays inside the SQL
								// literal.
								sParameter = sParameter.substring(Constants.GLOBAL_PARAMETER_PREFIX_LENGTH + 1);
								HashMap<String, String> hashmapParameters = TableDao.get1Row(sDbName, "_properties", "key = '" + sParameter.replace("'", "''") + "'");
								sValue = hashmapParameters.get("value");
							}
						}
					}

					// A missing value in type 1 becomes the literal null and raises
					// bPrevValueIsNull so the quotes around it can be removed; for any other type
					// the parameter is simply dropped, so "a<x>b" becomes "ab".
					if(sValue == null)
					{
						LogManager.logError("While deparameterizing: " + aString + " Parameter = " + sParameter+ " returned no value.");
						if(iType == 1)
						{
							bPrevValueIsNull = true;
							sValue = "null";
						}
						else
						{
							continue;
						}
					}
					// Values are trimmed before any encoding, so surrounding whitespace never
					// reaches the output.
					sValue = sValue.trim();

					// Encode the value based on the data type;
					try
					{
						// For type 49, values that already start with "http" or "www" go in raw;
						// anything else is URL-encoded as UTF-8, so "a b&c" becomes "a+b%26c".
						if(iType == 49)
						{
							if(sValue.startsWith("http") || sValue.startsWith("www"))
							{
								sbResult.append(sValue);
							}
							else
							{
								sValue = URLEncoder.encode(sValue, "UTF-8");
								sbResult.append(sValue);
							}
						}
						else if(iType == 1)
						{
							// Trace for "name = '<x>'" with x missing: the buffer holds "name =
							// '", the trailing quote is cut, "null" is appended, and the next
							// token "'" loses its leading quote, giving "name = null".
							if(bPrevValueIsNull)
							{
								// Remove the opening quote
								int iIndex = sbResult.length() - 1;
								if(iIndex >= 0 && '\'' == sbResult.charAt(iIndex))
								{
									sbResult.setLength(iIndex);
								}
							}
							// Single quotes are doubled so the value stays inside an SQL string
							// literal: "it's" becomes "it''s".
							sbResult.append(sValue.replace("'", "''"));	// A quote should be included around this
						}
						else
						{
							sbResult.append(sValue);
						}
					}
					catch (UnsupportedEncodingException uee)
					{
						LogManager.logError(uee, "Unable to deparameterize the source: " + aString);
					}
				}
				else
				{
					// Remove the opening quote
					if(bPrevValueIsNull)
					{
						// Only the first literal token after a null substitution is checked; its
						// leading quote, the closing one of the pair, is dropped and the flag is
						// cleared whether or not a quote was found.
						if(sTokens[i].charAt(0) == '\'')
						{
							sbResult.append(sTokens[i].substring(1));
						}
						else
						{
							sbResult.append(sTokens[i]);
						}
						bPrevValueIsNull = false;
					}
					else
					{
						sbResult.append(sTokens[i]);
					}
				}
			}
			
			// The rebuilt string replaces the input only when substitution actually ran.
			aString = sbResult.toString();
		}

		return aString;
	}
	
	//////////////////////////////////////////////////////////////////////////////
	//	NAME:	public static Drawable getImageFromWeb(String url)
	//	INPUT:	Url of the image
	//	OUTPUT:	Drawable retrieved from the web
	//////////////////////////////////////////////////////////////////////////////
	public static Drawable getImageFromWeb(String url)
	{
		Drawable drawable = null;

		if(url != null)
		{
			try 
			{
				// URL.getContent performs a blocking network read on the calling thread; on the
				// Android main thread the platform throws NetworkOnMainThreadException, which
				// these catch blocks do not handle. "src name" is only a label passed with the
				// stream.
				drawable =  Drawable.createFromStream((InputStream) new URL(url).getContent(), "src name");
			} 
			catch (MalformedURLException murle) 
			{
				LogManager.logError(murle, "Unable to get image from URL: " + url);
			}
			catch (IOException ioe) 
			{
				LogManager.logError(ioe, "Unable to get image from URL: " + url);
			}
		}
		return drawable;
	}

	//////////////////////////////////////////////////////////////////////////////
	//	NAME:	public static Drawable getImageFromLocal(String imageName)
	//	INPUT:	Name of a drawable resource
	//	OUTPUT:	Drawable from the application resources, null if not found
	//////////////////////////////////////////////////////////////////////////////
	public static Drawable getImageFromLocal(String imageName)
	{
		Drawable drawable = null;
		
		// Requires Cache.context to be set; getIdentifier returns 0 for an unknown name, which
		// leaves the result null.
		Resources res = Cache.context.getResources();
		int resId = res.getIdentifier(imageName, "drawable", Cache.context.getPackageName());
		
		if(resId > 0)
		{
			drawable = res.getDrawable(resId);
		}
		
		return drawable;
	}
	
	/**
	 * Counts as a query only when a known verb leads and its matching clause is present; see
	 * doesQueryMatches.
	 */
	public static boolean isQuery(String sQuery)
	{
		final String[] keywords = {"SELECT", "INSERT", "UPDATE", "DELETE", "REPLACE"};
		return doesQueryMatches(sQuery, keywords);   
	}

	/**
	 * Same test without SELECT, so read-only statements return false here while still passing
	 * isQuery.
	 */
	public static boolean isUpdateQuery(String sQuery)
	{
		final String[] keywords = {"INSERT", "UPDATE", "DELETE", "REPLACE"};
		return doesQueryMatches(sQuery, keywords);   
	}

	public static boolean doesQueryMatches(String sQuery, String[] keywords)
	{
		boolean bReturn = true;

		if(sQuery == null || sQuery.length() == 0 || keywords == null || keywords.length == 0)
		{
			bReturn = false;
		}
		else
		{
			// Upper-casing makes both the verb and the clause check case-insensitive. "select *
			// from t" passes, while "SELECT 1", " SELECT * FROM t" with a leading space, and a
			// FROM preceded by a newline instead of a space all fail.
			String query = sQuery.toUpperCase();
			bReturn = false;
			for(int i = 0; i < keywords.length; i++)
			{
				// keywords[i].matches with a plain word is a whole-string regex match, so it acts
				// as equality; the verb then decides which clause (" FROM ", " INTO " or " SET ")
				// must appear.
				if(query.startsWith(keywords[i]) 
						&& (((keywords[i].matches("SELECT") || keywords[i].matches("DELETE"))&& query.contains(" FROM "))
								|| ((keywords[i].matches("INSERT") || keywords[i].matches("REPLACE")) && query.contains(" INTO "))
								|| (keywords[i].matches("UPDATE") && query.contains(" SET "))))
				{
					bReturn = true;
					break;
				}
			}
		}
		return bReturn;
	}

	public static boolean isUrl(String sString)
	{
		boolean bReturn = false;

		if(sString != null)
		{
			try {
				// The URL constructor only checks syntax and that a handler exists for the
				// protocol; it opens no connection, and text without a scheme fails.
				new URL(sString);
				bReturn = true;
			}
			catch(MalformedURLException mue) {
			}
		}

		return bReturn;
	}

	public static boolean copyFile(InputStream inputStream, String sDestinationFullPath, boolean bOverwrite) 
	{
		boolean bSuccess = true;

		if(inputStream != null && sDestinationFullPath != null && sDestinationFullPath.length() != 0)
		{
			try 
			{
				File outfile = new File(sDestinationFullPath);
				// If the file exists and bOverwrite is false, nothing is written and the method
				// still returns true, with the input stream left open.
				if(!outfile.exists() || bOverwrite)
				{
					if(bOverwrite)
					{
						outfile.delete();
					}

					// Parent directories are created from the text before the last separator; a
					// path without a separator skips this step.
					int iLastIndexOfPathSeparator = sDestinationFullPath.lastIndexOf(File.separator);
					if(iLastIndexOfPathSeparator > -1)
					{
						// Create the directories in the path
						File parentDir = new File(sDestinationFullPath.substring(0, iLastIndexOfPathSeparator));
						if(!parentDir.exists()){
							parentDir.mkdirs();
						}
					}

					OutputStream destination = new FileOutputStream(outfile);
					byte[] buffer = new byte[1024];
					int length;
					// Copies in 1 KB chunks until read returns -1 at end of stream.
					while ((length = inputStream.read(buffer)) > 0) 
					{
						destination.write(buffer, 0, length);
					}
					destination.flush();
					destination.close();
					inputStream.close();
				}
			} 
			catch (IOException e) 
			{
				// Any IOException, including the one FileOutputStream throws when mkdirs could not
				// create the parent, makes the method return false.
				LogManager.logError("Error - Unable to copy file to: " + sDestinationFullPath + ". Source file may not be available.");
				bSuccess = false;
			}
		} 
		else
		{
			bSuccess = false;
		}
		return bSuccess;
	}

	// This method returns the parameter value given the parameter query - Query qualifiers are assumed to be already removed.
	private static String _getParameterValueFromDb(String sQuery, String sDbName)
	{
		String sValue;

		// A missing query or database name gives null without touching the database.
		if(sQuery == null || sQuery.length() == 0 || sDbName == null || sDbName.length() == 0)
		{
			sValue = null;
		}
		else
		{
			sValue = null;
			String sValues[] = TableDao.getValuesFromDb(sQuery, sDbName);

			if(sValues != null)
			{
				// Only the first returned value is used; extra values are logged so that a query
				// matching several rows is visible in the log.
				if(sValues.length > 1)
				{
					LogManager.logError("Multiple values returned for a single parameter: " + sQuery);
				}
				sValue = sValues[0];
			}
		}

		return sValue;
	}

	///////////////////////////////////////////////////////////////////////////////
	//	NAME:	public static String format(ControlModel controlModel, String sText)
	//	Param:	ControlModel/sText to be formatted
	//	OUTPUT: Error: null; success:String
	///////////////////////////////////////////////////////////////////////////////
	public static String format(ControlModel controlModel, String sText)
	{
		String sReturn = null;

		// A null model passes the text through untouched, even when it is empty; with a model,
		// empty or null text returns null.
		if(controlModel == null)
		{
			sReturn = sText;
		}
		else if(sText == null || sText.length() == 0)
		{
			sReturn = null;
		}
		else
		{
			String sFormat = controlModel.sFormat;
			int iDataType = controlModel.iDataType;

			// No format or a type code of 0 means there is nothing to apply, so the text is
			// returned as given.
			if(sFormat == null || sFormat.length() == 0 || iDataType == 0)
			{
				sReturn = sText;
			}
			else if(iDataType == 11 
					|| iDataType == 12
					|| iDataType == 13
					|| iDataType == 41
					|| iDataType == 42) 
			{
				// Date types read the stored text with the storage format from the extended
				// properties and fall back to the display format; when the two formats are equal,
				// formatDate returns the trimmed text without reformatting.
				String sStorageFormat = null;
				if(controlModel.mExtendedProperties != null)
				{
					sStorageFormat = controlModel.mExtendedProperties.get(Constants.STORAGE_FORMAT);
				}
				if(sStorageFormat == null)
				{
					sStorageFormat = sFormat;
				}

				sReturn = formatDate(sText, iDataType, sStorageFormat, sFormat);
			}
			else if(iDataType == 43
					|| iDataType == 45
					|| iDataType == 46
					|| iDataType == 23
					|| iDataType == 24
					|| iDataType == 25
					|| iDataType == 22
					|| iDataType == 1
					|| iDataType == 15
					|| iDataType == 49
					|| iDataType == 30
					|| iDataType == 48
					|| iDataType == 21
					|| iDataType == 40
					|| iDataType == 2
					|| iDataType == 9
					|| iDataType == 10
					|| iDataType == 14
					|| iDataType == 16
					|| iDataType == 17
					|| iDataType == 18
					|| iDataType == 20
					|| iDataType == 26
					|| iDataType == 27
					|| iDataType == 28
					|| iDataType == 29
					|| iDataType == 31
					|| iDataType == 32
					|| iDataType == 33
					|| iDataType == 37
					|| iDataType == 38
					|| iDataType == 39) 
			{
				// The text is the single argument to String.format, so the format must use string
				// conversions: "%s kg" with "5" gives "5 kg", while "%d" would throw
				// IllegalFormatConversionException.
				sReturn = String.format(sFormat, sText);
			}
			else
			{
				sReturn = sText;
			}
		}
		return sReturn;
	}

	// Input Format:
	// nnnn - the text holds the time in milliseconds
	// Otherwise, when no input format is given, a default one is chosen by the data type
	// If the input and output formats differ, the output format is applied
	public static String formatDate(String sText, int iDataType, String sInputFormat, String sOutputFormat)
	{
		String sReturn = null;

		// A missing output format, null text or type code 0 returns null.
		if(sOutputFormat == null || sText == null || iDataType == 0)
		{
			sReturn = null;
		}
		else
		{
			// The trimmed text is the default result, so types other than the date codes come back
			// trimmed but otherwise unchanged.
			sReturn = sText.trim();

			if(iDataType == 11 
					|| iDataType == 12
					|| iDataType == 13
					|| iDataType == 41
					|| iDataType == 42) 
			{
				SimpleDateFormat sdf;
				Date date;

				try
				{
					sdf = new SimpleDateFormat();
					date = null;

					// "nnnn" means the text is a whole number of milliseconds; anything that is
					// not a long is logged and returns null, because date stays null and no
					// reformatting happens.
					if(sInputFormat != null && sInputFormat.equals("nnnn"))
					{
						try
						{
							date = new Date(Long.parseLong(sReturn));
						}
						catch (NumberFormatException nfe)
						{
							LogManager.logError("Unable to convert date: " + sReturn + " using format: " + sInputFormat);
							sReturn = null;
						}
					}
					else
					{
						if(sInputFormat == null || sInputFormat.equals(""))
						{
							// Default input patterns by code: 41 is time only, 11 and 12 are date
							// only, 13 and 42 are date and time. In these patterns hh is
							// SimpleDateFormat's 1–12 hour field.
							if(iDataType == 41)
							{
								sInputFormat = "hh:mm:ss";
							}
							else if(iDataType == 11 || iDataType == 12)
							{
								sInputFormat = "yyyy-MM-dd";
							}
							else if(iDataType == 13 || iDataType == 42)
							{
								sInputFormat = "yyyy-MM-dd hh:mm:ss";
							}
						}

						// Apply pattern on the new input format
						sdf.applyPattern(sInputFormat);
						// A parse failure throws ParseException, which the outer catch turns into
						// null.
						date = sdf.parse(sReturn);
					}

					// Reformatting happens only when the formats differ; with equal formats the
					// trimmed input is returned as it was typed.
					if(date != null && !sInputFormat.equals(sOutputFormat))
					{
						// Apply pattern on the new output format
						sdf.applyPattern(sOutputFormat);
						sReturn = sdf.format(date);
					}
				}
				catch (ParseException pe)
				{
					LogManager.logError(pe, "Unable to read or write date." +
							" Date: " + sReturn +
							". Input Format: " + sInputFormat +
							". Output Format: " + sOutputFormat);

					sReturn = null;
				}
			}
		}
		return sReturn;
	}

	///////////////////////////////////////////////////////////////////////////////
	//	NAME:	public static String getDefaultText(CharSequence sTextSequence, ControlModel controlModel, String sImageSource)
	//	Param:	sTextSequence, controlModel, sImageSource
	//	OUTPUT: the text if it is not empty, sImageSource otherwise
	///////////////////////////////////////////////////////////////////////////////
	public static String getDefaultText(CharSequence sTextSequence, ControlModel controlModel, String sImageSource)
	{
		// sTextSequence must be non-null; the image source is used only when the text is empty.
		String sText = sTextSequence.toString();

		if(sText == null || sText.length() == 0)
		{
			sText = sImageSource;
		}

		return sText;
	}

	public static boolean isEmail(String email)
	{
		Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
				"[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
				"\\@" +
				"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
				"(" +
				"\\." +
				"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
				")+"
				);

		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	public static boolean parseBoolean(String sBoolean)
	{
		// Accepts "true", "1", "yes", "y" and "on" in any case; every other value, including null,
		// is false.
		return (sBoolean != null
				&& (sBoolean.equalsIgnoreCase("true") 
						|| sBoolean.equalsIgnoreCase("1") 
						|| sBoolean.equalsIgnoreCase("yes") 
						|| sBoolean.equalsIgnoreCase("y") 
						|| sBoolean.equalsIgnoreCase("on") 
						));
	}

	public static MediaPlayer playSound(Context context, Uri alert, long lDuration) 
	{
		MediaPlayer mMediaPlayer = null;

		if ((alert != null) && (context != null)) 
		{
			mMediaPlayer = new MediaPlayer();
			try 
			{
				mMediaPlayer.setDataSource(context, alert);
				final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				// When the alarm stream volume is 0, the player is returned with its data source
				// set but neither prepared nor started.
				if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0)
				{
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
					mMediaPlayer.prepare();
					mMediaPlayer.start();
					final MediaPlayer player = mMediaPlayer;
					// new Handler binds to the calling thread's Looper, so this must run on a
					// thread that has one; the player is stopped lDuration milliseconds after it
					// starts.
					new Handler().postDelayed(new Runnable()
					{
						public void run()
						{
							player.stop();
						}
					}, lDuration);
				}
			} 
			catch (IOException e) 
			{
				// The player is still returned after an IOException, even though it never started.
				LogManager.logError(e, "Unablet to play sound: " + alert.toString());
			} 
		}
		return mMediaPlayer;
	}

	public static Uri getAlarmUri(String sFileName)
	{
		Uri alert = null;

		if(sFileName != null && sFileName.length() > 0)
		{
			// A file name yields a URI built on the android_asset path; without a name the
			// defaults are tried in order: alarm, then notification, then ringtone.
			alert = Uri.fromFile(new File("file:///android_asset/" + sFileName));
		}

		if(alert == null)
		{
			alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		}

		if(alert == null)
		{
			alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}

		if(alert == null)
		{
			alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		}

		return alert;
	}

	/**
	 * synchronized on the class, so overlapping calls start their alerts one at a time.
	 */
	public static synchronized Object playSoundEffects(Context context, String sFileName)
	{
		Object object = null;

		/* Notification object based on which the sound will be played */
		final Vibrator v;
		final AudioManager am;

		if(context == null)
		{
			// A null context falls back to the cached application context; if that is also null,
			// nothing plays and null is returned.
			context = Cache.context;
		}

		if(context != null)
		{
			am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

			switch( am.getRingerMode() )
			{
			case AudioManager.RINGER_MODE_SILENT:
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				v = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
				object = v;
				// Vibration pattern: 0 ms delay, then four 1500 ms pulses each followed by a 500
				// ms pause, 8000 ms in all; -1 plays it once without repeating.
				long[] pattern = { 0, 1500, 500, 1500, 500 ,1500, 500, 1500, 500 };
				v.vibrate(pattern, -1);
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				Uri alert = getAlarmUri(sFileName);
				// Normal ringer mode plays the alarm sound for 20000 ms (20 seconds); the returned
				// Vibrator or MediaPlayer lets the caller cancel or stop it, and silent mode
				// returns null.
				object = playSound(context, alert, 20000L);
				break;
			default: 
				break;
			}
		}
		return object;
	}







	// Reads information from the contact info intent
	// If any of the information is available, adds the information to the targetBundle
	// Returns 0, if no contact information could be added to the targetBundle
	// otherwise returns -1
	public static int getContactInfo(DynamicActivity da, Intent resultIntent, Bundle targetParameterValueList)
	{
		int iReturn;
		// 0 is returned only for missing inputs; otherwise the method returns -1 after the lookup,
		// even when the lookup failed or added nothing.
		if(da == null || resultIntent == null)
		{
			iReturn = 0;
		}
		else
		{
			Uri contactData = resultIntent.getData();

			Cursor c = null;
			Cursor cursorName = null;
			Cursor cursorPhone = null;
			Cursor cursorEmail = null;
			Cursor cursorAddress = null;
			Cursor cursorOrganization = null;

			try
			{
				// Reads the first row of the picked contact; a failure here, such as a null
				// cursor, is caught by the catch block below and only logged.
				c = da.getContentResolver().query(contactData, null, null, null, null); // closed below, so not managed by the activity
				c.moveToFirst();

				// Get the contactID
				String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));

				String[] projection = new String[] {ContactsContract.CommonDataKinds.StructuredName.PREFIX,
						ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
						ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
						ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
						ContactsContract.CommonDataKinds.StructuredName.SUFFIX};

				String selection = ContactsContract.Data.CONTACT_ID + " = ?";
				// The contact id is bound as a selection argument, and the MIME type restricts
				// rows to structured-name data.
				selection += " AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'";
				String[] selectionArgs = new String[] {contactId};

				cursorName = da.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);

				if(cursorName != null && cursorName.moveToNext())
				{
					// Every value is stored with code 45 through putData, so a null target bundle
					// makes each call a no-op.
					Utilities.putData(targetParameterValueList, 45, "name_prefix", cursorName.getString(0));
					Utilities.putData(targetParameterValueList, 45, "name_given", cursorName.getString(1));
					Utilities.putData(targetParameterValueList, 45, "name_family", cursorName.getString(2));
					Utilities.putData(targetParameterValueList, 45, "name_display", cursorName.getString(3));
					Utilities.putData(targetParameterValueList, 45, "name_middle", cursorName.getString(4));
					Utilities.putData(targetParameterValueList, 45, "name_suffix", cursorName.getString(5));
				}

				Utilities.putData(targetParameterValueList, 45, "name",c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)));

				//STEP2 : to get contact number
				String hasPhone = c.getString(c.getColumnIndex( ContactsContract.Contacts.HAS_PHONE_NUMBER));

				// HAS_PHONE_NUMBER arrives as text; "1" is mapped to true before the phone query
				// is made.
				if(hasPhone.equalsIgnoreCase("1"))
				{
					hasPhone = "true";
				}
				else
				{
					hasPhone = "false";
				}

				boolean phoneFound = Boolean.parseBoolean(hasPhone);

				if(phoneFound)
				{
					// Here the contact id is concatenated straight into the selection rather than
					// bound as an argument.
					cursorPhone = da.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID	+" = " + contactId,null, null);

					while(cursorPhone != null && cursorPhone.moveToNext())
					{
						String phoneNumberValue = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						final String phoneNumberType = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(
								da.getResources(),cursorPhone.getInt(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)),null);
						{
							// Keys are built from the type label, for example "phone_Mobile";
							// labels come from da.getResources(), so they follow the device
							// language, and a second number with the same label overwrites the
							// first.
							Utilities.putData(targetParameterValueList, 45, "phone_" + phoneNumberType, phoneNumberValue);
						}
					}
				}

				//STEP 3: To get email address
				cursorEmail = da.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null,
						ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId,null, null);
				while (cursorEmail.moveToNext())
				{
					String emailValue = cursorEmail.getString(cursorEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					final String emailType = (String) ContactsContract.CommonDataKinds.Email.getTypeLabel(
							da.getResources(),cursorEmail.getInt(cursorEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)),null);
					{
						// Email keys follow the same label scheme as phones, with the same
						// overwrite rule for repeated labels.
						Utilities.putData(targetParameterValueList, 45, "email_" + emailType, emailValue);
					}
				}

				//STEP 4 : To get address
				cursorAddress = da.getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,null,
						ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = " + contactId,null, null);

				while(cursorAddress != null && cursorAddress.moveToNext())
				{
					// Address keys are fixed names, so when a contact has several addresses the
					// last row's fields remain; the type is stored as its raw value text.
					Utilities.putData(targetParameterValueList, 45, "address_poBox", cursorAddress.getString(cursorAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX)));
					Utilities.putData(targetParameterValueList, 45, "address_street", cursorAddress.getString(cursorAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET)));
					Utilities.putData(targetParameterValueList, 45, "address_city", cursorAddress.getString(cursorAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY)));
					Utilities.putData(targetParameterValueList, 45, "address_state", cursorAddress.getString(cursorAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION)));
					Utilities.putData(targetParameterValueList, 45, "address_postalCode", cursorAddress.getString(cursorAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE)));
					Utilities.putData(targetParameterValueList, 45, "address_country", cursorAddress.getString(cursorAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY)));
					Utilities.putData(targetParameterValueList, 45, "address_type", cursorAddress.getString(cursorAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE)));
				}

				//STEP 5: To get organization details

				projection = new String[] {ContactsContract.CommonDataKinds.Organization.COMPANY,
						ContactsContract.CommonDataKinds.Organization.TYPE,
						ContactsContract.CommonDataKinds.Organization.TITLE,
						ContactsContract.CommonDataKinds.Organization.DEPARTMENT};

				selection = ContactsContract.Data.CONTACT_ID + " = ?";
				selection += " AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'";
				selectionArgs = new String[] {contactId};

				cursorOrganization = da.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);

				// Only the first organization row is read.
				if(cursorOrganization != null && cursorOrganization.moveToNext())
				{
					Utilities.putData(targetParameterValueList, 45, "org_company", cursorOrganization.getString(0));
					Utilities.putData(targetParameterValueList, 45, "org_type", cursorOrganization.getString(1));
					Utilities.putData(targetParameterValueList, 45, "org_title", cursorOrganization.getString(2));
					Utilities.putData(targetParameterValueList, 45, "org_department", cursorOrganization.getString(3));
				}
			}
			catch (Exception e) 
			{
				LogManager.logError(e, "Unable to get contact info from the address book");
			}
			finally
			{
				// The finally block closes every cursor that was opened, the contact cursor
				// included, whether or not the lookup threw.
				if(cursorName != null)
				{
					cursorName.close();
				}
				
				if(cursorPhone != null)
				{
					cursorPhone.close();
				}

				if(cursorEmail != null)
				{
					cursorEmail.close();
				}

				if(cursorAddress != null)
				{
					cursorAddress.close();
				}

				if(cursorOrganization != null)
				{
					cursorOrganization.close();
				}

				if(c != null)
				{
					c.close();
				}
			}
			iReturn = -1;
		}

		return iReturn;
	}

	///////////////////////////////////////////////////////////////////////////////
	//	NAME:	public static boolean isApplicationSentToBackground(Context context)
	//	Param:	context
	//	OUTPUT: true if the application is sent to background, otherwise false
	///////////////////////////////////////////////////////////////////////////////
	public static boolean isApplicationSentToBackground(final Context context) 
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the most recent task; true means its top activity belongs to another
		// package.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) 
		{
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) 
			{
				return true;
			}
		}
		return false;
	}




	public static String[] splitCommaSeparatedString(String sSource)
	{
		return splitStrings(sSource, ',');
	}

	public static String[] splitStrings(String sSource, char cSeparator)
	{
		String[] sStrings;

		// Null or empty input gives null, not an empty array.
		if(sSource == null || sSource.length() == 0)
		{
			sStrings = null;
		}
		else
		{
			// Split by the separator when it is not within quotes
			String otherThanQuote = " [^\"] ";
			// The lookahead after the separator demands an even number of double quotes through
			// the end of the string, so separators inside quoted text are not split on; (?x) makes
			// the padding spaces in the pattern ignored.
			String quotedString = String.format(" \" %s* \" ", otherThanQuote);
			// cSeparator is inserted unescaped, so it must be a character with no regex meaning;
			// ',' and '=' as used here qualify.
			String regex = String.format("(?x) "+
					"%c                         "+
					"(?=                       " +
					"  (                       " +
					"    %s*                   "+
					"    %s                    "+
					"  )*                      " +
					"  %s*                     " +
					"  $                       " +
					") "+
					"                        ", cSeparator, otherThanQuote, quotedString, otherThanQuote);

			// String.split drops trailing empty strings, so "a,b," gives two parts; `a, "b,c" ,d`
			// gives a, b,c and d after trimming and quote removal.
			sStrings = sSource.split(regex);

			String sString;
			int writeIndex = 0;
			int iLength;

			for(String aString : sStrings)
			{
				sString = aString.trim();
				// Remove extra quotes
				iLength = sString.length();
				// Quotes are removed only when the text is longer than two characters, so `""`
				// stays as two quote marks while `"x"` becomes x.
				if(iLength > 2 && sString.charAt(0) == '"' && sString.charAt(iLength - 1) == '"')
				{
					sString = sString.substring(1, iLength - 1);
				}
				// Cleaned strings are written back into the same array; writeIndex always equals
				// the loop position.
				sStrings[writeIndex] = sString;
				writeIndex++;
			}
		}

		return sStrings;
	}

	public static HashMap<String, String> getNameValuePairMap(String sSource)
	{
		HashMap<String, String> map = null;

		if(sSource == null || sSource.length() == 0)
		{
			map = null;
		}
		else
		{
			map = new HashMap<String, String>();

			String[] sNameValuePairs = splitCommaSeparatedString(sSource); // "Name=Value"

			// Remove extra quotes
			int iLength;
			for(String sNameValuePair : sNameValuePairs)
			{
				iLength = sNameValuePair.length();
				// Removes quotes that wrap a whole "name=value" entry before the entry is split on
				// '='.
				if(iLength > 2 && sNameValuePair.charAt(0) == '"' && sNameValuePair.charAt(iLength - 1) == '"')
				{
					sNameValuePair = sNameValuePair.substring(1, iLength - 1);
				}

				// Needs exactly two parts split on an unquoted '='. `a="1,2"` gives a→1,2; "a=b=c"
				// gives three parts and "a=" gives one, since split drops the trailing empty part,
				// so both are logged and skipped.
				String[] sNameValue = splitStrings(sNameValuePair, '=');
				if(sNameValue.length == 2)
				{
					int index = 0; 
					for(String sString : sNameValue)
					{
						sString = sString.trim();
						iLength = sString.length();
						if(iLength > 2 && sString.charAt(0) == '"' && sString.charAt(iLength - 1) == '"')
						{
							sString = sString.substring(1, iLength - 1);
						}
						sNameValue[index] = sString;
						index++;
					}

					// A repeated name keeps the value of its last occurrence.
					map.put(sNameValue[0], sNameValue[1]);
				}
				else
				{
					LogManager.logError("Error in parsing the name value pair from the string: " + sNameValuePair + ". The format should be name=value.");
				}
			}
		}
		return map;
	}

	public static boolean isGPSOnBoard()
	{
		boolean bIsGPSOnBoard = false;

		LocationManager locationManager = (LocationManager) Cache.context.getSystemService(Context.LOCATION_SERVICE);

		// getProviders(true) lists only enabled providers, so a device whose GPS is switched off
		// reports false; Cache.context must be set.
		List<String> providers = locationManager.getProviders(true);

		if(providers != null)
		{
			for (String provider : providers)
			{
				if(provider.equals(LocationManager.GPS_PROVIDER))
				{
					bIsGPSOnBoard = true;
					break;
				}
			}
		}
		return bIsGPSOnBoard;
	}

	public static void drawBorder(Canvas canvas, View view, ControlModel controlModel)
	{
		// Only controls with an appearance id of 1 or more are looked up; the appearance comes
		// from AppearanceManager, keyed by the control's system database name.
		if(controlModel.iAppearanceId >= 1)
		{
			AppearanceModel appearanceModel;
			appearanceModel = AppearanceManager.getInstance().getAppearance(controlModel.sSystemDbName, controlModel.iAppearanceId);

			if(appearanceModel != null && appearanceModel.iBorderWidth != 0)
			{
				Paint paint = new Paint();
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(appearanceModel.iBorderColor);
				paint.setStrokeWidth(appearanceModel.iBorderWidth);
				paint.setAntiAlias(true);

				Rect rect = new Rect();
				// The local visible rectangle excludes any clipped part of the view, so the border
				// follows what is actually shown.
				view.getLocalVisibleRect(rect);

				// Keep the stroke inside the visible area
				RectF rectf = new RectF(rect);
				// A stroke is centred on its path, so each edge is moved in by half the width:
				// width 4 on a 0,0,100,50 rectangle draws along 2,2,98,48.
				rectf.top = rectf.top + appearanceModel.iBorderWidth / 2.0F;
				rectf.left = rectf.left + appearanceModel.iBorderWidth / 2.0F;
				rectf.right = rectf.right - appearanceModel.iBorderWidth / 2.0F;
				rectf.bottom = rectf.bottom - appearanceModel.iBorderWidth / 2.0F;

				// An appearance without radii draws square corners
				float fRadius = appearanceModel.fBorderRadii != null && appearanceModel.fBorderRadii.length > 0 ? appearanceModel.fBorderRadii[0] : 0;
				// The same radius is used for x and y on all four corners.
				canvas.drawRoundRect(rectf, fRadius, fRadius, paint);
			}
		}
	}

	
	
	//////////////////////////////////////////////////////////////////////////////
	//	NAME:	public static String getFilesDir()
	//////////////////////////////////////////////////////////////////////////////
	public static String getFilesDir()
	{
		String filesDir = null;

		File dir = null;
		
		// External app storage is used only when the flag is set and getExternalFilesDir returns a
		// directory; otherwise internal storage is used, and null is returned only when both are
		// unavailable.
		if(Constants.isExternalStorageAvailable)
		{
			dir = Cache.context.getExternalFilesDir(null);
		}
		
		if(dir != null)
		{
			filesDir = dir.getAbsolutePath();
		}
		else
		{
			dir = Cache.context.getFilesDir();	// Internal Memory
			if(dir != null)
			{
				filesDir = dir.getAbsolutePath();
			}
		}
		return filesDir;
	}
	
	public static RalmezoActivity getActivity(Context context, View originatingView, View parentView)
	{
		RalmezoActivity activity = null;

		// The originating view's context takes priority, then the parent view's, then the given
		// context; null means none of them is a RalmezoActivity.
		if(originatingView != null)
		{
			Context originatingContext = originatingView.getContext();
			if(originatingContext instanceof RalmezoActivity)
			{
				activity = ((RalmezoActivity)originatingContext);
			}
		}

		if(activity == null && parentView != null)
		{
			Context pContext = parentView.getContext();
			if(pContext != null && pContext instanceof RalmezoActivity)
			{
				activity = ((RalmezoActivity)pContext);
			}
		}
		
		if(activity == null)
		{
			if(context instanceof RalmezoActivity)
			{
				activity = (RalmezoActivity)context;
			}
		}
		
		return activity;
	}

	
	public static boolean contains(String[] aStrings, String string)
	{
		boolean bReturn = false;

		if(aStrings != null && string != null)
		{
			for(String aString : aStrings)
			{
				// Matching is by substring, not equality: {"alpha"} contains "ph" is true. Array
				// elements must be non-null.
				if(aString.contains(string))
				{
					bReturn = true;
					break;
				}
			}
		}
		return bReturn;
	}

	public static ImageView.ScaleType getScaleType(String sScaleType)
	{
		ImageView.ScaleType scaleType;

		// Names are matched case-insensitively; empty, unknown or unmapped names such as MATRIX
		// all give CENTER_INSIDE.
		if(sScaleType == null || sScaleType.length() == 0)
		{
			scaleType = ImageView.ScaleType.CENTER_INSIDE;	// Default value
		}
		else if(sScaleType == null || sScaleType.length() <= 0)
		{
			scaleType = ImageView.ScaleType.CENTER_INSIDE;	// Default value
		}
		else
		{
			if(sScaleType.equalsIgnoreCase("CENTER"))
			{
				scaleType = ImageView.ScaleType.CENTER;
			}
			else if(sScaleType.equalsIgnoreCase("CENTER_CROP"))
			{
				scaleType = ImageView.ScaleType.CENTER_CROP;
			}
			else if(sScaleType.equalsIgnoreCase("FIT_CENTER"))
			{
				scaleType = ImageView.ScaleType.FIT_CENTER;
			}
			else if(sScaleType.equalsIgnoreCase("FIT_END"))
			{
				scaleType = ImageView.ScaleType.FIT_END;
			}
			else if(sScaleType.equalsIgnoreCase("FIT_START"))
			{
				scaleType = ImageView.ScaleType.FIT_START;
			}
			else if(sScaleType.equalsIgnoreCase("FIT_XY"))
			{
				scaleType = ImageView.ScaleType.FIT_XY;
			}
			else
			{
				scaleType = ImageView.ScaleType.CENTER_INSIDE;	// Default value
			}
		}
		
		return scaleType;
	}
	
	public static float getDimension(String sDimen, float fScreenDimen)
	{
		float fReturn = 0;
		boolean bParsed = false;
		
		// Null or empty input returns 0.
		if(sDimen == null || sDimen.length() == 0)
		{
			
		}
		else
		{
			// A number followed by a unit
			Matcher matcher = DIMENSION_PATTERN.matcher(sDimen);
			if(matcher.matches())
			{
				// "50%" with a screen dimension of 800 gives 50 × 8 = 400; with a screen dimension
				// of 0 or less, the raw 50 is returned.
				float value = Float.valueOf(matcher.group(1));
				String unit = matcher.group(3).toLowerCase();
				if(unit.equals("%"))
				{
					if(fScreenDimen > 0)
					{
						value *= (float) (fScreenDimen / 100.0);
					}
					bParsed = true;
					fReturn = value;
				}
				else
				{
					if(unit.equals("dp"))
					{
						bParsed = true;
						// "10dp" becomes 10 × Cache.fScaleDPToPixels, so the scale must be cached
						// before this runs.
						fReturn = value * Cache.fScaleDPToPixels;
					}
					else if(unit.equals("px")) 
					{
						bParsed = true;
						fReturn = value;
					}
					else
					{
						// Any other unit, such as "sp", returns 0, because the pattern matched and
						// the parseFloat fallback below is skipped.
						bParsed = false;
					}
				}
			}
			
			if(bParsed == false && !matcher.matches())
			{
				// Unitless text such as "12" or "12.5" is taken as raw pixels; text that is
				// neither form makes parseFloat throw NumberFormatException to the caller.
				fReturn = Float.parseFloat(sDimen);
			}
		}
		
		return fReturn;
	}
	
	public static boolean putData(Bundle targetBundle, int iDataType, String sKey, Object oValue)
	{
		boolean bSuccess = false;
		// A null bundle, a type code of 0 or a null key writes nothing and returns false.
		if(targetBundle == null || iDataType == 0 || sKey == null)
		{
		}
		else
		{
			// The type bundle is created on the first put, so every bundle that putData has
			// touched carries "data_types".
			Bundle dataTypes = targetBundle.getBundle("data_types");
			if(dataTypes == null)
			{
				dataTypes = new Bundle();
				targetBundle.putBundle("data_types", dataTypes);
			}
			
			switch(iDataType)
			{
			case 8:
			case 50:
				try
				{
					// Codes 8 and 50 hold byte arrays, 48 and 49 hold JSON converted to text, 55
					// holds a string array, and every other code holds a plain String; a value of
					// the wrong class is logged and returns false.
					targetBundle.putByteArray(sKey, (byte[])oValue);
				}
				catch (ClassCastException cce)
				{
					LogManager.logError("Unable to convert value into byte[] for input parameter: " + sKey);
					return bSuccess;
				}
				break;
			case 48:
				try
				{
					targetBundle.putString(sKey, ((JSONArray)oValue).toString());
				}
				catch (ClassCastException cce)
				{
					LogManager.logError("Unable to convert value into JSONArray for input parameter: " + sKey);
					return bSuccess;
				}
				break;
			case 49:
				try
				{
					targetBundle.putString(sKey, ((JSONObject)oValue).toString());
				}
				catch (ClassCastException cce)
				{
					LogManager.logError("Unable to convert value into jsonObject for input parameter: " + sKey);
					return bSuccess;
				}
				break;
			case 55:
				try
				{
					targetBundle.putStringArray(sKey, ((String[])oValue));
				}
				catch (ClassCastException cce)
				{
					LogManager.logError("Unable to convert value into String[] for input parameter: " + sKey);
					return bSuccess;
				}
				break;
			default:
				try
				{
					targetBundle.putString(sKey, (String)oValue);
				}
				catch (ClassCastException cce)
				{
					LogManager.logError("Unable to convert value into String for input parameter: " + sKey);
					return bSuccess;
				}
				break;
			}
			// The type is recorded only after the value is stored, so a failed cast leaves no code
			// behind; putting the same key again replaces both the value and its code.
			dataTypes.putInt(sKey, iDataType);
			bSuccess = true;
		}
		return bSuccess;
	}
	
	public static Bundle merge(Bundle masterBundle, Bundle slaveBundle)
	{
		Bundle combinedBundle;
		// When either bundle is null the other is returned as it is, and it may itself be null.
		if(masterBundle == null)
		{
			combinedBundle = slaveBundle;
		}
		else if(slaveBundle == null)
		{
			combinedBundle = masterBundle;
		}
		else
		{
			Bundle slaveDataTypes = slaveBundle.getBundle("data_types");
			// The slave's type bundle is set aside so putAll cannot replace the master's type
			// bundle with the slave's whole one.
			slaveBundle.remove("data_types");
			
			// Slave values overwrite master values on shared keys, and the master is changed in
			// place and returned.
			masterBundle.putAll(slaveBundle);
			
			Bundle masterDataTypes = masterBundle.getBundle("data_types");
			if(masterDataTypes == null) masterBundle.putBundle("data_types", masterDataTypes = new Bundle()); // none until a value is put
			// Slave type codes overwrite the master's for the same keys, keeping each code paired
			// with the value that won.
			if(slaveDataTypes != null) masterDataTypes.putAll(slaveDataTypes);
			
			// Puts the type bundle back so the slave ends with the entries it started with.
			slaveBundle.putBundle("data_types", slaveDataTypes);
			
			combinedBundle = masterBundle;
		}
		return combinedBundle;
	}
	
	public static Object getCursorData(Cursor cursor, int iIndex, int iDataType)
	{
		Object data;
		
		// Mirrors putData: codes 8 and 50 read blobs and everything else reads text, so the result
		// can be passed to putData with the same code.
		switch(iDataType)
		{
		case 8:
		case 50:
			data = cursor.getBlob(iIndex);
			break;
		default:
			data = cursor.getString(iIndex);
			break;
		}
		
		return data;
	}
	
	public static String[] parseStringArray(String sValue)
	{
		String aValues[] = null;
		
		if(sValue != null)
		{
			sValue = sValue.trim();
			int iLength = sValue.length();
			
			// Only text wrapped in braces is parsed: `{a, b, "c,d"}` gives a, b and c,d; "{}"
			// gives null because the inner text is empty, and unbraced text also gives null.
			if(iLength >= 2 && sValue.charAt(0) == '{' && sValue.charAt(iLength - 1) == '}')
			{
				sValue = sValue.substring(1, iLength - 1);
				aValues = Utilities.splitCommaSeparatedString(sValue);
			}
		}
		
		return aValues;
	}
}
