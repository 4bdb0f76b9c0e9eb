package com.bratavo.medsimple.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;

import com.ralmezo.avm.Cache;
import com.ralmezo.avm.Constants;
import com.ralmezo.avm.HttpUtils;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.ALERT;
import com.ralmezo.avm.dynamicapp.RalmezoActivityImpl;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.dao.TableDao;
import com.bratavo.medsimple.functions.MDHSaveDoseReminder;
import com.bratavo.medsimple.functions.MDHSaveUpdatePrescription;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MDHUtility {
	
	public static String getCurrentTime() {
		// Milliseconds since the epoch, as a decimal string that compareTimeStrings can parse.
		return new Date().getTime() + "";
	}
	
	/**
	 * Quotes and escapes the value for SQL; null becomes NULL, which makes an "= NULL" clause
	 * match no row.
	 */
	private static String sqlLiteral(String value) {
		return (value == null) ? "NULL" : DatabaseUtils.sqlEscapeString(value);
	}
	
	/**
	 * This method returns a md5 hash for the input string
	 * 
	 * @param s String to be hashed
	 * 
	 * @return hash string
	 */
	public static String md5(final String s) {
		final String MD5 = "MD5";
		String hashString = null;
		StringBuffer hexString = new StringBuffer();
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance(MD5);
			// Uses the platform default charset, so the same text can hash differently on devices
			// with different defaults; a null input throws NullPointerException here.
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			for (int i = 0; i < messageDigest.length; i++)
				hexString.append(Integer.toHexString(0xFF & messageDigest[i]|0x100).substring(1,3));
			
			hashString = hexString.toString();
			return hashString;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return hashString;
	}	
		
	/**
	 * This method removes all the special characters and spaces from the generated id
	 * 
	 * @param generatedIDString Generated id string
	 * 
	 * @return String without special characters
	 */
	public static String removeCharsForGeneratedID(String generatedIDString) {
		// Keeps only ASCII letters and digits, e.g. "ab-12 c" becomes "ab12c"; null stays null.
		return (generatedIDString == null) ? null : generatedIDString.replaceAll("[^A-Za-z0-9]", "");
	}
	
	public static String validateJSONString(String optString) {
		// The literal text "null" in any case is treated the same as a missing value.
		if ((optString == null) || (optString.equalsIgnoreCase("null")) || (optString.equalsIgnoreCase("")))
			return null;
		else
			return optString;
	}
	
	/**
	 * Compares two numeric time strings. Unparsable values are treated as equal.
	 * 
	 * @param modTime
	 * @param syncTime
	 * @return 1 if modTime is later or only modTime is set, 0 if equal or both are null, -1 otherwise
	 */
	public static int compareTimeStrings(String modTime, String syncTime) {
		// Starts at 1, the result when only modTime is set.
		int iResult = 1;
		
		if ((modTime != null) && (syncTime != null)) {
			double dModTime;
			double dSyncTime;
			try {
				dModTime = Double.parseDouble(modTime);
				dSyncTime = Double.parseDouble(syncTime);
			} catch (NumberFormatException nFE) {
				dModTime = 0.0;
				dSyncTime = 0.0;
			}
			// Non-greater splits into equal (0) or earlier (-1), e.g. "200" vs "150" gives 1 and
			// "150" vs "150" gives 0.
			if (!(dModTime > dSyncTime)) {
				iResult = (dModTime == dSyncTime) ? 0 : -1;
			}
		} else if ((modTime == null) && (syncTime != null)) {
			iResult = -1;
		} else if (modTime == null) {
			// both are null
			iResult = 0;
		}
		return iResult;
	}
	
	/**
	 * Checks if the string is null or empty
	 * 
	 * @param offString
	 * @return
	 */
	public static boolean isNullOrBlank(String offString) {
		// Returns true for null, the exact text "null" or an empty string, and false for anything
		// else.
		return ((offString == null) || (offString.equals("null")) || 
				(offString.equals(""))) ? true : false;
	}
	
	/**
	 * This method change the date string format
	 * 
	 * @param dateFilled
	 * @param originalFormat
	 * @param newFormat
	 * 
	 * @return
	 */
	public static String changeDateFormat (String dateFilled, String originalFormat, String newFormat) {
		String newDateString = null;
 
		// Returns null when any argument is null or the date does not match originalFormat; both
		// formats use the default locale and time zone.
		if ((dateFilled != null) && (originalFormat != null) && (newFormat != null)) {
			SimpleDateFormat sdfo = new SimpleDateFormat(originalFormat);
			try {
				Date dateFilledtime = sdfo.parse(dateFilled);
				SimpleDateFormat sdfn = new SimpleDateFormat(newFormat);
				newDateString = sdfn.format(dateFilledtime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return newDateString;
	}
	
	/**
	 * This method sets the dose reminder alarm for all the records where isreminderset is set to 0 and 
	 * off = 'ON' in DOSEREMINDER table
	 */
	public static void setReminderAlarm(String sSysDBName, String sContentDBName) {
		Cursor dosereminderCursor = null;
		try {
			// check all the records in dose reminder table, where isreminderset is set to 0
			dosereminderCursor = TableDao.createCursor(sContentDBName,
					"SELECT * FROM DOSEREMINDER WHERE isreminderset = 0 and off = 'ON'", null);
			
			if ((dosereminderCursor != null) && (dosereminderCursor.getCount() > 0)) {
				// Reads the current row before advancing, so this relies on the cursor from
				// createCursor already sitting on its first row.
				while (true) {
					String drugId = dosereminderCursor.getString(dosereminderCursor.getColumnIndex("drugid"));
					
					//get the doseFrequencyUnit from patientdrugdata table for the drug
					String[] frequencyQueryResult = TableDao.getValuesFromDb(
						"select dosefrequencyunit from patientdrugdata where drugid = "
								+ sqlLiteral(drugId), sContentDBName);
						
					// A drug with no patientdrugdata row is skipped and keeps isreminderset = 0,
					// so it is retried on the next call.
					if (frequencyQueryResult == null) {
					} else {
						String dateformat = getFormatForFrequencyType(frequencyQueryResult[0]);
						String repeating = getFrequencyType(frequencyQueryResult[0]);
						
						// get the notification date and set the alarm
						String dosereminderid = dosereminderCursor.getString(dosereminderCursor.getColumnIndex("dosereminderid"));
						
						if (dosereminderid != null) {
							
							// get the list of all time where reminder is required from doseremindertime
							String[] timeStrings = TableDao.getValuesFromDb(
									"SELECT TIME FROM DOSEREMINDERTIME WHERE dosereminderid = " +
											sqlLiteral(dosereminderid), sContentDBName);
							
							if ((timeStrings != null) && (timeStrings.length > 0)){
								int iTimeIndex = 1;
								for (String timeInString : timeStrings) {
									String sStoredTime = timeInString;
									if (frequencyQueryResult[0].equals("3")) {
										//if the frequency is weekly format the date accordingly to 0EEE HH:mm
										timeInString = MDHUtility.formatWeeklyDateString(timeInString);
									}
									
									//set the reminder alarm
									ActionModel action = new ActionModel(sSysDBName, sContentDBName);
									
									String alarmId = MDHSaveDoseReminder.setDoseReminderAlarm(timeInString, dateformat, 
										repeating, drugId, Cache.context, null, null, action);
									
									//stamp the alarmid in DOSEREMINDERTIME table
									ContentValues doseremindertimeTableValue = new ContentValues(1);
									doseremindertimeTableValue.put("alarmid", alarmId);
									// Ids run 1..n in the order DOSEREMINDERTIME returned the
									// times, and are renumbered on every pass.
									doseremindertimeTableValue.put("id", iTimeIndex + "");
									
									TableDao.updateColumn(sContentDBName, 
											"DOSEREMINDERTIME", doseremindertimeTableValue, 
											"dosereminderid = " + sqlLiteral(dosereminderid) + " and time = " + sqlLiteral(sStoredTime));
									
									iTimeIndex++;
								}
							}
							
							//mark isreminderset = 1 for this drug's dose reminder
							ContentValues dosereminderTableValue = new ContentValues(1);
							dosereminderTableValue.put("isreminderset", "1");
							
							// Flags every DOSEREMINDER row for this drug, even when no times were
							// found, so the outer query will not pick them up again.
							TableDao.updateColumn(sContentDBName, 
								"DOSEREMINDER", dosereminderTableValue, "drugid = " + sqlLiteral(drugId));
						}
					}
					
					if (dosereminderCursor.moveToNext() == false) {
						break;
					}
				}
			}
			
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (dosereminderCursor != null) {
				dosereminderCursor.close();
			}
		}
	}
	
	/**
	 * This method sets the refill alarm reminder for the prescriptions
	 */
	public static void setRefillReminderAlarm(String sSysDBName, String sContentDBName) {
		
		//get all the active prescription records
		Cursor refillReminderCursor = null;
		try {
			refillReminderCursor = TableDao.createCursor(sContentDBName,
					"SELECT * FROM PRESCRIPTION WHERE isreminderset = 0 and off = 'ON'", null);
			
			if ((refillReminderCursor != null) && (refillReminderCursor.getCount() > 0)) {
				// Same precondition as setReminderAlarm: the first row is read before moveToNext
				// is called.
				do {
					String drugId = refillReminderCursor.getString(refillReminderCursor.getColumnIndex("drugid"));
					//get all the required fields (like Date Filled, Refill Days, Remind Days and Reminder time) to set the reminder
					String datefilled = refillReminderCursor.getString(refillReminderCursor.getColumnIndex("datefilled"));
					String refillDays = refillReminderCursor.getString(refillReminderCursor.getColumnIndex("refilldays"));
					String remindDaysInAdvance = refillReminderCursor.getString(refillReminderCursor.getColumnIndex("reminddays"));
					String remindTime = refillReminderCursor.getString(refillReminderCursor.getColumnIndex("remindertime"));
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					
					//calculate the date for the reminder
					String notificationFireDateString = getRefillAlarmDate(
							datefilled, remindDaysInAdvance, refillDays, remindTime);
					
					//Set dateformat and repeat and call the setRefillReminderAlarm method
					String dateformat = "yyyy-MM-dd HH:mm";
					String repeat = "monthly";
					
					// A prescription without drugid is skipped and stays unflagged.
					if (drugId != null) {
					
						final ActionModel action = new ActionModel(sSysDBName, sContentDBName);
					
						//set the reminder
						String alarmId = MDHSaveUpdatePrescription.setRefillReminderAlarm(
								notificationFireDateString, dateformat, repeat, drugId, Cache.context, null, null, action);
					
						//stamp the alarmid in PRESCRIPTION table
						ContentValues prescriptionTableValue = new ContentValues(1);
						// Setting isreminderset = 1 keeps this prescription out of later calls
						// until something resets the flag.
						prescriptionTableValue.put("isreminderset", "1");
						prescriptionTableValue.put("notificationfiredate", notificationFireDateString);
						prescriptionTableValue.put("reminderid", alarmId);
					
						TableDao.updateColumn(sContentDBName, 
							"PRESCRIPTION", prescriptionTableValue, "drugid = " + sqlLiteral(drugId));
					}
				} while (refillReminderCursor.moveToNext());
							
			}
			
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (refillReminderCursor != null) {
				refillReminderCursor.close();
			}
		}
	}	
	
	/**
	 * This method calculates the
	 * remindDate = date Filled + Refill Days - Remind days (in advance)
	 * 
	 * @param datefilled
	 * @param remindDaysInAdvance
	 * @param refillDays
	 * @param remindTime
	 * 
	 * @return local notification date string
	 */
	public static String getRefillAlarmDate(String datefilled, String remindDaysInAdvance, String refillDays, String remindTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		String notificationFireDateString = null;
		try {
			Date dateFilledtime = sdf.parse(datefilled);
			
			Calendar notificationFireDate = Calendar.getInstance();
			notificationFireDate.setTime(dateFilledtime);
			
			//convert the date string into int and add to date fired date
			try {
				int intRefillDays = Integer.parseInt(refillDays);
				// Prefixing "-" turns the advance days into a subtraction, e.g. filled on day D
				// with refilldays 30 and reminddays 5 gives D + 25; a value that already has a
				// sign fails to parse and null is returned.
				int intReminderAdvance = Integer.parseInt("-" + remindDaysInAdvance);
				
				// DAY_OF_YEAR arithmetic rolls over month and year ends.
				notificationFireDate.add(Calendar.DAY_OF_YEAR, intRefillDays);
				notificationFireDate.add(Calendar.DAY_OF_YEAR, intReminderAdvance);
			
			} catch (NumberFormatException nFE) {
				return notificationFireDateString;
			}
			
			//append the Remind Time as HH:mm to notificationFireDate
			SimpleDateFormat sdftime = new SimpleDateFormat("HH:mm");
			Date reminderTime = sdftime.parse(remindTime);
			
			// Only hour and minute come from remindTime; seconds and milliseconds keep the values
			// from the parsed fill date.
			notificationFireDate.set(Calendar.HOUR_OF_DAY, reminderTime.getHours());
			notificationFireDate.set(Calendar.MINUTE, reminderTime.getMinutes());

			//convert the date to a string
			String dateformat = "yyyy-MM-dd HH:mm";
			
			Date notificationFireDateValue = notificationFireDate.getTime();
			SimpleDateFormat sdfn = new SimpleDateFormat(dateformat);
			notificationFireDateString = sdfn.format(notificationFireDateValue);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return notificationFireDateString;
	}
	
	/**
	 * This method returns the dateformat for the given frequency type
	 * 
	 * 1 = 0000 HH:mm
	 * 2 = 0000 HH:mm
	 * 3 = 0EEE HH:mm
	 * 4 = 00dd HH:mm
	 * 5 = MMdd HH:mm
	 * 
	 * @param frequencyUnit Frequency Unit from the table
	 * 
	 * @return Date format
	 */
	public static String getFormatForFrequencyType(String frequencyUnit) {
		String dateFormat;
		
		// Any unparsable unit falls back to 2, the daily format; this mapping and getFrequencyType
		// must keep the same numbering.
		int intFrequencyValue = 2;
		try {
			intFrequencyValue = Integer.parseInt(frequencyUnit);
		} catch (NumberFormatException nFE) {
		}
		
		switch (intFrequencyValue) {
			case 1:
				dateFormat = "0000 HH:mm";
				break;
			case 2:
				dateFormat = "0000 HH:mm"; 
				break;
			case 3:
				dateFormat = "0EEE HH:mm"; 
				break;
			case 4:
				dateFormat = "00dd HH:mm"; 
				break;
			case 5:
				dateFormat = "MMdd HH:mm";
				break;
		    default:
				dateFormat = "0000 HH:mm"; 
				break;
		}
		
		return dateFormat;
	}
	
	/**
	 * This method returns the frequency type for the given frequency number
	 * 
	 * @param frequencyUnit
	 * 
	 * @return frequency Type
	 */	
	public static String getFrequencyType(String frequencyUnit) {
		String frequencyType;
		
		// Unparsable units fall back to daily, matching getFormatForFrequencyType.
		int intFrequencyValue = 2;
		try {
			intFrequencyValue = Integer.parseInt(frequencyUnit);
		} catch (NumberFormatException nFE) {
		}
		
		switch (intFrequencyValue) {
			case 1:
				frequencyType = "hourly";
				break;
			case 2:
				frequencyType = "daily"; 
				break;
			case 3:
				frequencyType = "weekly"; 
				break;
			case 4:
				frequencyType = "monthly"; 
				break;
			case 5:
				frequencyType = "yearly";
				break;
		    default:
		    	frequencyType = "daily"; 
				break;
		}
		
		return frequencyType;
	}
	
	/**
	 * This method formats the weekly date Strings
	 * For Weekly format - dateFormattedString should be the format of 0EEE HH:mm
	 * It reformats the dateFormattedString to have MON TUE WED etc
	 * 
	 * @param dateFormattedString string with weekly date format
	 * 
	 * @return Date formatted string
	 */
	public static String formatWeeklyDateString(String dateFormattedString) {
		if (dateFormattedString == null) {
			return null;
		} else  {
			
			String replaceChar = null;
			// Character 3 holds the weekday digit, 1 = MON through 7 = SUN; the input must be at
			// least 10 characters, e.g. "0003 08:30" becomes "0WED 08:30".
			String formattedString = dateFormattedString.substring(3, 4);
			
			if (formattedString.equals("1"))
				replaceChar = "MON";
			else if (formattedString.equals("2"))
				replaceChar = "TUE";
			else if (formattedString.equals("3"))
				replaceChar = "WED";
			else if (formattedString.equals("4"))
				replaceChar = "THU";
			else if (formattedString.equals("5"))
				replaceChar = "FRI";
			else if (formattedString.equals("6"))
				replaceChar = "SAT";
			else if (formattedString.equals("7"))
				replaceChar = "SUN";
			
			replaceChar = "0" + replaceChar + dateFormattedString.substring(4, 10);
						
			return replaceChar;
		}
	}
	
	public static boolean isSubscriptionAvailable(final String sContentDbName) {
		return getPaymentType(sContentDbName);
	}
	
	public static boolean isSubscriptionAvailableLocally(final String sContentDbName) {
		return getPaymentTypeLocally(sContentDbName);
	}	
	
	public static boolean getPaymentTypeLocally(final String sContentDbName) {
		final HashMap<String, String> queryResult = TableDao.get1Row(sContentDbName, "_properties", 
				"key = 'subscriptionProductExpirationDate'");
		
		String subscriptionExpirationDateString = null;
		
		if ((queryResult != null) && (queryResult.size() > 0)) {
			subscriptionExpirationDateString = queryResult.get("value");
		}
		
		//The subscription is available only while the stored expiration date lies in the future.
		return (subscriptionExpirationDateString != null) && 
			(isDateGreaterThanPresentDate(subscriptionExpirationDateString, "yyyy-MM-dd hh:mm:ss"));
	}			
	
	/**
	 * This method is used to check whether the control is marked as mandatory or not.
	 * 
	 * @param tmpControlModel
	 * 
	 * @return boolean value of the isMandatoryInput
	 */
	public static boolean isInputMandatoryInputField(ControlModel tmpControlModel) {
		boolean bMandatoryInput = false;
		String isMandatoryInput = tmpControlModel.mExtendedProperties.get(Constants.IS_MANDATORY_INPUT);
		
		if (isMandatoryInput != null) {
			// A hidden control is never mandatory, whatever its property says.
			if (!tmpControlModel.bIsVisible) {
				bMandatoryInput = false;
			} else if (Utilities.parseBoolean(isMandatoryInput)) {
				bMandatoryInput = true;
			}
		}
		
		return bMandatoryInput;
	}
		
	/**
	 * This method updates the subscriptionProductExpirationDate in _properties table
	 */
	public static boolean persistProductExpirationDate(JSONObject joResult, 
			final String sContentDbName) {
		boolean bResult = false;
		
		try {
			// A missing subscription_expiration throws JSONException, so false means nothing was
			// written.
			final String expirationDate = joResult.getString("subscription_expiration");
			
			if (expirationDate != null) {
				final ContentValues cv = new ContentValues();
				cv.put("key", "subscriptionProductExpirationDate");
				cv.put("value", expirationDate);
				// The row is keyed by "key", so a later call replaces the stored expiration date.
				TableDao.replace1Row(sContentDbName, "_properties", cv);
			}
			
			bResult = true;
		} catch (JSONException jsone) {
			
		}
		return bResult;
	}
	
	public static boolean getPaymentType(String sContentDBName) {
        // The server answer is tried first; the product list is fetched only when it does not
        // report a subscription.
        boolean bResult = getPaymentTypeFromServer(sContentDBName);
        if (bResult == false) {
        	bResult = getInAppBillingProductIds(sContentDBName);
        }
		return bResult;
	}

	private static boolean getPaymentTypeFromServer(final String sContentDBName) {
		String sDeparameterizedRemoteDataSource = "<GLOBAL:base_url>getpaymenttype/format/json";
		
		sDeparameterizedRemoteDataSource = Utilities.
				replaceParameterisedStrings(sDeparameterizedRemoteDataSource, 
						new Bundle(), sContentDBName, 49);
		
		final StringBuffer sErrorMsg = new StringBuffer();
		
		// First check if the values present in the database. If it is present, then use
		// those values to call the server
		final HashMap<String, String> mRequestParameter = new HashMap<String, String>();
		try {
			final HashMap<String, String> userDetailsParams = TableDao.get1Row(sContentDBName, "USERDETAILS", null);
			
			final String password = userDetailsParams.get("password");
			final String devicetoken = userDetailsParams.get("devicetoken");
			
			// Without stored credentials the server is not contacted at all.
			if ((password == null) || (devicetoken == null)) {
				return false;
			}
			mRequestParameter.put("password", userDetailsParams.get("password"));
			mRequestParameter.put("deviceToken", userDetailsParams.get("devicetoken"));
		} catch(Exception e) {
			System.out.println("GetPaymentTypeFromServer:(): Error fetching User Details." + e.getMessage());
			return false;
		}
		
		boolean bResult = false;
		JSONObject jsonObject = HttpUtils.getJSONResponse(sDeparameterizedRemoteDataSource, 
			2, mRequestParameter);
		if (jsonObject == null) {
			return bResult;
		}
		try {
			if (jsonObject.has("Errorl23o90")) {
				sErrorMsg.append(jsonObject.getString("Errorl23o90"));
			}
			final int returnCode = jsonObject.getInt("returnCode");
			
			if (returnCode == 0) {
				final int paymentTypeId = jsonObject.getInt("paymenttypeid");
								
				//If payment type to be returned is automatically means subscription
				if (paymentTypeId == 1) {
					bResult = true;
				} else {
					bResult = false;
				}
				
				if (bResult) {
					persistProductExpirationDate(jsonObject, sContentDBName);
				}
			}
		} catch (JSONException jsonEx) {
			bResult = false;
		}
		
		return bResult;
	}	
	
	private static boolean getInAppBillingProductIds(final String sContentDBName) {
		// The result stays false on every path; the effect of this method is the rows written to
		// _inappbilling_products.
		boolean bResult = false;
		
		String sDeparameterizedRemoteDataSource = "<GLOBAL:base_url>listallneedymedsproducts/format/json";
		
		sDeparameterizedRemoteDataSource = Utilities.
				replaceParameterisedStrings(sDeparameterizedRemoteDataSource, 
						new Bundle(), sContentDBName, 49);
		
		final StringBuffer sErrorMsg = new StringBuffer();
		
		// deviceToken and password are used for authentication
		final HashMap<String, String> mRequestParameter = new HashMap<String, String>();
		try {
			final HashMap<String, String> userDetailsParams = TableDao.get1Row(sContentDBName, "USERDETAILS", null);
			
			final String password = userDetailsParams.get("password");
			final String devicetoken = userDetailsParams.get("devicetoken");
			
			if ((password == null) || (devicetoken == null)) {
				return false;
			}
			mRequestParameter.put("password", userDetailsParams.get("password"));
			mRequestParameter.put("deviceToken", userDetailsParams.get("devicetoken"));
		} catch(Exception e) {
			LogManager.logError("Error fetching User Details." + e.getMessage());
			return false;
		}
		
		final JSONObject jsonObject = HttpUtils.getJSONResponse(sDeparameterizedRemoteDataSource, 
			2, mRequestParameter);
		
		LogManager.logInfo("listallproducts results in the following response: " + jsonObject);
		
		if (jsonObject == null) {
			return false;
		}
		
		try {
			// An error key ends the call before returnCode is checked.
			if (jsonObject.has("Errorl23o90")) {
				sErrorMsg.append(jsonObject.getString("Errorl23o90"));
				return false;
			}
			
			final int returnCode = jsonObject.getInt("returnCode");
			
			if (returnCode == 0) {
				final JSONArray jsonArray = jsonObject.getJSONArray("all_products");
				
				if (jsonArray == null) {
					return false;
				}
				
				final int iCount = jsonArray.length();
				ContentValues cv = new ContentValues();
				
				for (int i = 0; i < iCount; i++) {
					final JSONObject inappbillingProduct = jsonArray.getJSONObject(i);
					if (inappbillingProduct == null) {
						continue;
					}

					cv.put("_id", 
							inappbillingProduct.getString("product_identifier").trim().toLowerCase());
					cv.put("title", inappbillingProduct.getString("title"));
					cv.put("description", inappbillingProduct.getString("description"));
					cv.put("price", inappbillingProduct.getString("price"));
					cv.put("type", inappbillingProduct.getString("producttype"));
					// orderby keeps the server's array position.
					cv.put("orderby", i);
					
					long lRowId = TableDao.replace1Row(sContentDBName, "_inappbilling_products", cv);	
					// A failed write is logged and the loop moves on to the next product.
					if (lRowId <= 0) {
						final String sErrMsg = "Unable to add " + "products " + "in the table _inappbilling_products. " +
							"Product_id = " + cv.getAsString("_id");
						LogManager.logError(sErrMsg);
					}
					// The ContentValues are reused, so they are cleared to keep fields from one
					// product out of the next.
					cv.clear();
				}
			}
			
		} catch (JSONException e) {
			LogManager.logWTF(e, "Error in parsing jsonObject from listallproducts");
		}
		return bResult;
	}
	
	private static boolean isDateGreaterThanPresentDate(String dateString, String format) {
		boolean bResult = false;
		if ((null == dateString) || (null == format)) {
			return bResult;
		}

		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date dateFilledtime = null;
		try {
			dateFilledtime = sdf.parse(dateString);
			final Date currentDate = new Date();
			
			// Strictly after: a date equal to now counts as not greater.
			bResult = dateFilledtime.after(currentDate);
			
		} catch (ParseException e) {
			bResult = false;
		}
		
		return bResult;
	}
	
	public static String getAppKeyFromServer(String sContentDBName) {
		
		String sDeparameterizedRemoteDataSource = "<GLOBAL:base_url>getappkey/format/json";
		
		sDeparameterizedRemoteDataSource = Utilities.
				replaceParameterisedStrings(sDeparameterizedRemoteDataSource, 
						new Bundle(), sContentDBName, 49);
		
		StringBuffer sErrorMsg = new StringBuffer();
		
		// First check if the values present in the database. If it is present, then use
		// those values to call the server
		final HashMap<String, String> mRequestParameter = new HashMap<String, String>();
		try {
			final HashMap<String, String> userDetailsParams = TableDao.get1Row(sContentDBName, "USERDETAILS", null);
			
			final String password = userDetailsParams.get("password");
			final String devicetoken = userDetailsParams.get("devicetoken");
			
			if ((password == null) || (devicetoken == null)) {
				return null;
			}
			mRequestParameter.put("password", userDetailsParams.get("password"));
			mRequestParameter.put("deviceToken", userDetailsParams.get("devicetoken"));
		} catch(Exception e) {
			LogManager.logWTF(e, "Error fetching App Key.");
			return null;
		}
		
		final JSONObject jsonObject = HttpUtils.getJSONResponse(sDeparameterizedRemoteDataSource, 
			2, mRequestParameter);
		if (jsonObject == null) {
			return null;
		}
		try {
			if (jsonObject.has("Errorl23o90")) {
				sErrorMsg.append(jsonObject.getString("Errorl23o90"));
			}
			final int returnCode = jsonObject.getInt("returnCode");
			
			// Any non-zero returnCode, a missing appkey, or a parse error all yield null.
			if (returnCode == 0) {
				final String appKey = jsonObject.getString("appkey");
				return appKey;
			}
			
		} catch (JSONException jsonEx) {
			LogManager.logWTF(jsonEx, "Error getting app key from server");
		}
		return null;
	}
	
	/**
	 * This function checks whether the network is connected or not. If not it gives an alert. 
	 * @return boolean 
	 */
	public static Boolean isNetworkAvailable(final Context activity) {

		if (!RalmezoActivityImpl.isNetworkAvailable(activity)) {
			// The alert is shown as a side effect before false is returned, so callers need not
			// show their own.
			ALERT.showAlert(activity, "Alert...", "This application requires network connection." +
								" Please check your internet connection.");
			return false;
		}
		return true;
	}
}
