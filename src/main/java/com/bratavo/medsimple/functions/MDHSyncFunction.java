/*
 * Runs a two-way sync between the app's local content database and a remote JSON service, then
 * applies the server's changes to local tables. execute reads the stored credentials, builds a
 * request from the saved sync time, the up-sync JSON and the device time, and posts it. On a good
 * reply it passes the response to saveJSONToDB, which hands the "down" sections to insertSyncData
 * and the per-table replace helpers, hard-deletes rows still marked action 0, and records a new
 * lastsynctime. Failures go back to the caller through the Bundle under the "Errorl23o90" key with
 * a title. The static helpers take the database name as a parameter, but saveJSONToDB reads the
 * context and action fields that execute sets, so execute must run first.
 */
package com.bratavo.medsimple.functions;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Constants;
import com.ralmezo.avm.HttpUtils;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.dynamicapp.RalmezoActivityImpl;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.dao.TableDao;
import com.ralmezo.avm.models.dao.db.DbConnectionManager;
import com.bratavo.medsimple.helper.MDHConstants;
import com.bratavo.medsimple.helper.MDHDrugRefDataAccess;
import com.bratavo.medsimple.helper.MDHSyncDBAccess;
import com.bratavo.medsimple.helper.MDHUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point that the action framework calls as a custom function; one instance keeps the objects
 * of the current call in its fields.
 */
public class MDHSyncFunction implements CustomFunctionInterface {

	/**
	 * Set at the start of every execute call; saveJSONToDB reads context and action from here
	 * rather than from parameters. parentView and view are stored but not read again in this
	 * class.
	 */
	Context context;
	ActionModel action;
	View parentView;
	View view;
	/*
	 * Starting point for Custom Function
	 * Makes service call to sync user's data. 
	 */
	@Override
	public Object execute(Context contextArg, View viewArg, View parentViewArg, ActionModel actionArg,
			Bundle targetParameterValueList) {
		this.context = contextArg;
		this.action = actionArg;
		this.parentView = parentViewArg;
		this.view = viewArg;

		// An action without a target ends the function with false before any database read or
		// network call.
		if (action.sTarget == null) {
			return false;
		}
		
		// The activity is looked up only to confirm that the control is hosted somewhere; the
		// result is not used past this check.
		RalmezoActivity dynamicActivity = Utilities.getActivity(context, viewArg, parentViewArg);
		if (dynamicActivity == null) {
			System.out.println("Unable to find parent activity. Please check the control on which this action is attached to.");
			return false;
		}
		
		// With no network the function returns false before anything is read or written, so
		// lastsynctime stays as it was and the next run sends the same sync time again.
		if (!RalmezoActivityImpl.isNetworkAvailable(context)) {
			return false;
		}

		// The <GLOBAL:base_url> placeholder is resolved by Utilities.replaceParameterisedStrings
		// against the bundle and the content database; the number argument is passed through
		// unchanged.
		String sDeparameterizedRemoteDataSource = "<GLOBAL:base_url>sync/format/json";
		sDeparameterizedRemoteDataSource = Utilities.replaceParameterisedStrings(sDeparameterizedRemoteDataSource, 
				targetParameterValueList, action.sContentDbName, 49);

		//Request Parameter
		HashMap<String, String> mRequestParameter = new HashMap<String, String>();

		// USERDETAILS is read as a single row and the map is used without a null check, so the
		// call expects get1Row to return a map even when the table is empty.
		HashMap<String, String> userDetailsMap = TableDao.get1Row(action.sContentDbName, "USERDETAILS", null);
		String password = userDetailsMap.get("password");
		String deviceToken = userDetailsMap.get("devicetoken");
		String username = userDetailsMap.get("username");
		
		// A request is sent only when username is non-empty and both password and deviceToken are
		// present. The username itself is not put in the request; it only gates the call.
		if(username != null && !username.equals("")) {
			
			if(password != null && deviceToken != null) {
				mRequestParameter.put("password", password);
				mRequestParameter.put("deviceToken", deviceToken);				
			} else {
				return false;
			}

		} else {
			return false;
		}
		    
		//The last sync time, else the session time, else "0".
		String syncTimeString = getSyncTime(action.sContentDbName);
		// The value comes from getSyncTime, so a device that has never synced and has no session
		// time sends "0".
		mRequestParameter.put("syncTime", syncTimeString);

		//Create the UP JSON string.
		String upSyncString = MDHSyncDBAccess.getUpSyncJSONString(action.sContentDbName);
		// The up JSON is built before the request is sent, so local changes are read as they stand
		// at this moment; the reply is applied afterwards on top of them.
		mRequestParameter.put("up",upSyncString);

		//Send the device time also to the server
		String deviceTime = MDHUtility.getCurrentTime();
		mRequestParameter.put("deviceTime",deviceTime);

		// The logged map is a copy, so removing the two credential keys here leaves the real
		// request untouched.
		if (Constants.isDebugMode) {
			//Credentials are kept out of the log
			HashMap<String, String> loggedParameters = new HashMap<String, String>(mRequestParameter);
			loggedParameters.remove("password");
			loggedParameters.remove("deviceToken");
			LogManager.logDebug("Sync Up Request: " + loggedParameters.toString());
		}
		
		//Now sync the db.
		JSONObject jsonObject = HttpUtils.getJSONResponse(
				sDeparameterizedRemoteDataSource,
				2, mRequestParameter);
		
		// A response that carries a password key is replaced in the log by a placeholder; any
		// other response, including null, is logged through String.valueOf.
		if (Constants.isDebugMode) {
			String loggedResponse = (jsonObject != null && jsonObject.has("password"))
					? "(password omitted)" : String.valueOf(jsonObject);
			LogManager.logDebug("Sync Down at: " + System.currentTimeMillis() + ". Response: " + loggedResponse);
		}

		// A null response and a response carrying the error key both end with false. Only when a
		// response exists is its error text copied into the bundle together with an alert title;
		// if reading that text throws, the bundle is left unchanged and false is still returned.
		if (jsonObject == null || jsonObject.has("Errorl23o90")) {

			if (jsonObject != null) {
				try {
					Utilities.putData(targetParameterValueList, 45, 
							"Errorl23o90", 
							jsonObject.getString("Errorl23o90"));
					Utilities.putData(targetParameterValueList, 45,
							Constants.TITLE_STR, "Alert...");
				} catch(JSONException e) {
					//Do Nothing
				}
			}
			return false;
		}

		// saveJSONToDB returns false for any return code other than success and for any exception,
		// so this single generic message covers an authentication failure as well as a malformed
		// response.
		if (!saveJSONToDB(jsonObject, action.sContentDbName)) {
			//Saving the response failed
			Utilities.putData(targetParameterValueList, 45, 
					"Errorl23o90", "Unable to process synchronization request. Please try again. Or contact info@support.example");
			// The title goes in with the same number argument as the message so that both land in
			// the same place in the bundle.
			Utilities.putData(targetParameterValueList, 45,
					Constants.TITLE_STR, "Alert...");
			return false;
		}
		//set the dose reminder alarm
		MDHUtility.setReminderAlarm(action.sSystemDbName, action.sContentDbName);
		MDHUtility.setRefillReminderAlarm(action.sSystemDbName, action.sContentDbName);
		
		return true;
	}
	
	/**
	 * Returns the stored lastsynctime, falling back to sessiontime, then to "0". Example: no
	 * lastsynctime row but a sessiontime of "1700" gives "1700"; neither row present gives "0".
	 * Each get1Row result is used without a null check, so a map is expected even when no row
	 * matches.
	 */
	public static String getSyncTime(String dbName) {
		HashMap<String, String> lastResult = TableDao.get1Row(dbName, "_properties", "key = 'lastsynctime'");
		
		String syncTime = lastResult.get("value");
		
		if (syncTime == null) {
			lastResult = TableDao.get1Row(dbName, "_properties", "key = 'sessiontime'");
			syncTime = lastResult.get("value");
		
			if (syncTime == null) {
				syncTime = "0";
			}
		}
		return syncTime;
	}
	
	/**
	 * This method saves the down sync data of the server response in the DB.
	 * @param json Response json string from the server.
	 * @param sDBName Name of DB
	 * @return true once return code 0 has been applied; false for any other code or an error,
	 * which is only printed.
	 */
	private boolean saveJSONToDB(JSONObject json, String sDBName){

		
		try {
			// returnCode arrives as a string. A non-numeric value is caught below and nothing is
			// stored. Codes other than 0 and 4 change nothing. Only code 0 returns true.
			int returnCode = Integer.parseInt(json.getString("returnCode"));
			// Only this branch writes the down data. Every section read with getJSONObject is
			// required; if one is missing a JSONException is thrown before insertSyncData runs,
			// nothing is stored and false is returned.
			if(returnCode == MDHConstants.URL_RESPONSE_SUCCESS_CODE) {
				JSONObject downJsonObject = json.getJSONObject("down");
				
				//Get all the data from the down json object just for readibility
				
				//Get drugs,prescriber,pharmacy,mml,prescription,doseReminder,DrugRefandCostSavings object.
				JSONObject drugsJsonObject = downJsonObject.getJSONObject("drugs");
				// drugRefs, cost and profile are read with the opt methods, so a reply without
				// them passes null, which insertSyncData and its helpers accept.
				JSONArray drugRefsJsonArray = downJsonObject.optJSONArray("drugRefs");
				JSONArray costJsonArray = downJsonObject.optJSONArray("cost");
				JSONObject patientDrugDataJsonObject = downJsonObject.getJSONObject("mml");
				JSONObject pharmaciesJsonObject = downJsonObject.getJSONObject("pharmacies");
				JSONObject prescribersJsonObject = downJsonObject.getJSONObject("prescribers");
				JSONObject prescriptionsJsonObject = downJsonObject.getJSONObject("prescriptions");
				JSONObject doseRemindersJsonObject = downJsonObject.getJSONObject("doseReminders");
				JSONObject profileDownSyncJsonObject = downJsonObject.optJSONObject("profile");

				// isSyncOperation is true here, so drug refs go through the sync parser.
				// insertSyncData catches its own exceptions, so a partly failed apply still
				// continues to the hard delete and to the sync time update below.
				insertSyncData(drugsJsonObject, drugRefsJsonArray, costJsonArray,
						patientDrugDataJsonObject, pharmaciesJsonObject,
						prescribersJsonObject, prescriptionsJsonObject,
						doseRemindersJsonObject, profileDownSyncJsonObject, 
						action.sContentDbName, true, context, action);			                        
				
				//Delete the table entries which are deleted by the user
				//Hard delete the rows containing action = 0
				doHardDelete(sDBName);
				
				//Remember when this sync happened.
				updateSyncTime(action.sContentDbName);
				// lastsynctime is written only on this path, so any earlier exception keeps the
				// old value and the next request asks for the same window again.
				return true;
			}
			
			else if (MDHConstants.URL_RESPONSE_AUTH_FAILURE_CODE == returnCode) {
				// authentication failed, store the password sent by the server
				String passwordFromServer = json.optString("password");
				if (passwordFromServer != null) {
					ContentValues cv = new ContentValues(1);
					cv.put("password", passwordFromServer);
					TableDao.updateColumn(action.sContentDbName, 
							"USERDETAILS", cv, null);
				}
			}
		} catch (NumberFormatException exception) {
			// Each exception is only printed; control falls through to the final false so execute
			// reports the failure.
			exception.printStackTrace();
		} catch (JSONException exception) {
			exception.printStackTrace();

		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
		return false;
	}

	/**
	 * This method is used to remove the data marked as delete from the corresponding table.
	 * @param sDBName Name of the DB
	 */
	private static void doHardDelete(String sDBName) {
		//PatientDrugdata
		dohardDeletePatientDrugData(sDBName);
		//pharmacy
		dohardDeletePharmacy(sDBName);
		//prescriber
		dohardDeletePrescribers(sDBName);
	}

	/**
	 * This method is used to remove the data marked as delete from patientdrugdata table.
	 * @param sDBName Name of the DB
	 */
	private static void dohardDeletePatientDrugData(String sDBName) {
		// SQLite column names are case-insensitive, so "ACTION" here and "action" in the sibling
		// methods name the same kind of column.
		TableDao.delete1Row(sDBName, "PATIENTDRUGDATA", "ACTION = 0");
	}

	/**
	 * This method is used to remove the data marked as delete from prescriber table.
	 * @param sDBName Name of the DB
	 */
	private static void dohardDeletePrescribers(String sDBName) {
		// Removes prescriber rows whose action column is 0.
		TableDao.delete1Row(sDBName, "PRESCRIBER", "action = 0");
	}

	/**
	 * This method is used to remove the data marked as delete from pharmacy table.
	 * @param sDBName Name of the DB
	 */
	private static void dohardDeletePharmacy(String sDBName) {
		// Removes pharmacy rows whose action column is 0.
		TableDao.delete1Row(sDBName, "PHARMACY", "action = 0");
	}

	/**
     * This method is used to save the last syncTime.
	 * @param sDBName Name of the DB
     *
     */
    private static void updateSyncTime(String sDBName) {
    	
		// getSyncTime reads a single row by key, so the replace keeps one lastsynctime row only
		// when key is a unique column of _properties.
		ContentValues propsContentValue = new ContentValues(1);
		propsContentValue.put("key", "lastsynctime");
		propsContentValue.put("value", MDHUtility.getCurrentTime());
		TableDao.replace1Row(sDBName, 
				"_properties", propsContentValue);
	}
    
   /**
    * Applies the down-sync sections in a fixed order: drugs, drug refs and costs, patient drugs,
    * prescribers, pharmacies, prescriptions, dose reminders, then profile. A single try wraps
    * every section, so an exception that escapes one section skips all the later ones without
    * telling the caller. Each section may be null and is then skipped. isSyncOperation picks the
    * drug-ref parser: true replaces existing dose forms and applies all cost changes, false stores
    * only the refs that have a matching cost entry.
    */
   public static void insertSyncData(JSONObject drugsJsonObject, 
    		JSONArray drugRefsJsonArray,JSONArray costJsonArray,JSONObject patientDrugDataJsonObject,
    		JSONObject pharmaciesJsonObject, JSONObject prescribersJsonObject, 
    		JSONObject prescriptionsJsonObject,JSONObject doseRemindersJsonObject,
    		JSONObject profileDownSyncJsonObject,
    		String sDBName,
    		boolean isSyncOperation,Context context, ActionModel action) {
    	
		// Seeded with the drug ids already in PATIENTDRUGDATA; the add, update and delete loops
		// below keep it in step with the rows they write or remove.
		List<String> patientsDrugIdList = new ArrayList<String>();
		String[] drugIdsinDB = TableDao.getValuesFromDb("select drugid from PATIENTDRUGDATA", sDBName);
		if (drugIdsinDB != null ) {
			patientsDrugIdList.addAll(Arrays.asList(drugIdsinDB));
		}
	
		try {
	    	if (drugsJsonObject != null) {
		
	    		// Drugs are written first, in their own transaction inside insertDrugJsonObject.
	    		insertDrugJsonObject(sDBName, drugsJsonObject);
	    	
	    	}
	    	
	    	//Now insert the drugRefs and costs data in the DB
	    	if (isSyncOperation) {
	    		// The sync parser deletes the old dose forms and strengths of each ref before
	    		// inserting new ones and then applies cost adds, updates and deletes; the
	    		// registration parser only inserts.
	    		parseDrugRefandCostSavingonSync(drugRefsJsonArray, costJsonArray, sDBName);
	    	} else {
	    		parseDrugRefandCostSavingRegistration(drugRefsJsonArray, costJsonArray, sDBName);
	    	}
	    	
			//Get JSONObject for value of mml
			if (patientDrugDataJsonObject != null ) {

				JSONArray patientDrugToAddJsonArray = patientDrugDataJsonObject.optJSONArray("add");
				if (patientDrugToAddJsonArray != null ) {
	
					int patientDrugToAddCount = patientDrugToAddJsonArray.length();
	
					for(int i = 0; i < patientDrugToAddCount; i++) {
	
						JSONObject patientDrugToAddJSONObject = patientDrugToAddJsonArray.getJSONObject(i);
						String drugid = patientDrugToAddJSONObject.optString("drugId");
						
						// Entries without a drugId are skipped entirely; they add no row and do
						// not change the review count.
						if (drugid == null || drugid.length() == 0 ) {
							continue;
						}
						
						//Add the drug to the drugList as it was not present in the Array
						if(!patientsDrugIdList.contains(drugid)) {
							patientsDrugIdList.add(drugid);
						}
						
						// Add entries go through the same replace as updates, so sending an
						// existing drug again overwrites its row instead of failing.
						replacePatientDrug(patientDrugToAddJSONObject, sDBName);

						//Count the added medications while the app review is not attended
						int mmlcount = 0;
						HashMap<String, String> appReviewDataMap = TableDao.get1Row(sDBName, "APPREVIEW", null);
						if (appReviewDataMap != null) {
							String appReviewString = appReviewDataMap.get("isreviewattend"); 
							if (appReviewString == null
									|| !appReviewString.equals("true") && !appReviewString.equals("1")) {
									
								String mmlcountString = appReviewDataMap.get("mmlcount"); 
								if (mmlcountString != null) {
									try {
										mmlcount = Integer.parseInt(mmlcountString) + 1;
									} catch(NumberFormatException exception) {
										mmlcount = 1;
									}
								} else {
									mmlcount = i+1;
								}	
							}
						} else {
							mmlcount = i+1;
						}
						// Called on every loop pass, including the attended case, where it writes
						// 0.
						replaceAppreviewData(mmlcount, sDBName);
					}
				}

				JSONArray patientDrugToUpdateJsonArray = patientDrugDataJsonObject.optJSONArray("update");
				if (patientDrugToUpdateJsonArray != null ) {

					int patientDrugToUpdateCount = patientDrugToUpdateJsonArray.length();

					for(int i = 0; i < patientDrugToUpdateCount; i++) {

						JSONObject patientDrugToUpdateJSONObject = patientDrugToUpdateJsonArray.getJSONObject(i);
						//Add the drug to the drugList as it could be new.
						String drugid = patientDrugToUpdateJSONObject.optString("drugId");
							
						if(!patientsDrugIdList.contains(drugid)) {
							patientsDrugIdList.add(drugid);
						}
							
						// The drug's existing reminder and its alarm are removed before the row is
						// replaced; a reminder comes back only if the doseReminders section,
						// applied later in this method, carries one for this drug.
						MDHSaveDoseReminder.checkAndDeleteIfReminderAlreadyPresent(context, drugid, action);
						replacePatientDrug(patientDrugToUpdateJSONObject, sDBName);
					}
				}

				JSONArray patientDrugToDeleteJsonArray = patientDrugDataJsonObject.optJSONArray("delete");
				if (patientDrugToDeleteJsonArray != null ) {

					int patientDrugToDeleteCount = patientDrugToDeleteJsonArray.length();

					for(int i = 0; i < patientDrugToDeleteCount; i++) {

						// Delete entries are plain drug id strings rather than objects.
						String drugid = patientDrugToDeleteJsonArray.optString(i);

						if (drugid != null ) {
							
							if(patientsDrugIdList.contains(drugid)) {
								patientsDrugIdList.remove(drugid);
							}

							if (drugid != null ) {
								// The id is quoted with sqlEscapeString, so a value containing
								// quotes stays a single SQL literal.
								TableDao.delete1Row(sDBName, "PATIENTDRUGDATA", "drugid = " + DatabaseUtils.sqlEscapeString(drugid));
							}

							// As a local delete does: the reminders go with their dose and refill alarms.
							MDHSaveDoseReminder.checkAndDeleteIfReminderAlreadyPresent(context, drugid, action);
							MDHSaveUpdatePrescription.checkAndDeleteIfReminderAlreadyPresent(context, drugid, action);

							//Delete the prescription for the deleted drug from the DB.
							TableDao.delete1Row(sDBName, "PRESCRIPTION", "drugid=" + DatabaseUtils.sqlEscapeString(drugid));
						}
					}
				}
			}
			
			//Get JSONObject for value of prescribers
			if (prescribersJsonObject != null ) {

				JSONArray prescribersToAddJsonArray = prescribersJsonObject.optJSONArray("add");
				if (prescribersToAddJsonArray != null ) {

					int prescribersToAddCount = prescribersToAddJsonArray.length();

					for(int i = 0; i < prescribersToAddCount; i++) {

						JSONObject prescribersToAddJSONObject = prescribersToAddJsonArray.getJSONObject(i);
						// Add and update entries both go through replacePrescribers, so the server
						// may send a known prescriber in either list.
						replacePrescribers(prescribersToAddJSONObject, sDBName);
					}
				}

				JSONArray prescribersToUpdateJsonArray = prescribersJsonObject.optJSONArray("update");
				if (prescribersToUpdateJsonArray != null ) {

					int prescribersToUpdateCount = prescribersToUpdateJsonArray.length();

					for(int i = 0; i < prescribersToUpdateCount; i++) {

						JSONObject prescribersToUpdateJSONObject = prescribersToUpdateJsonArray.getJSONObject(i);
						replacePrescribers(prescribersToUpdateJSONObject, sDBName);								
					}
				}

				JSONArray prescribersToDeleteJsonArray = prescribersJsonObject.optJSONArray("delete");
				if (prescribersToDeleteJsonArray != null ) {

					int prescribersToDeleteCount = prescribersToDeleteJsonArray.length();

					for(int i = 0; i < prescribersToDeleteCount; i++) {

						// Delete entries are plain prescriber id strings.
						String prescriberIdValue = prescribersToDeleteJsonArray.optString(i);

						if (prescriberIdValue != null ) {
							TableDao.delete1Row(sDBName, "PRESCRIBER", "prescriberid = " + DatabaseUtils.sqlEscapeString(prescriberIdValue));
						}
					}
				}
			}

			//Get JSONObject for value of Pharmacies
			if (pharmaciesJsonObject != null ) {

				JSONArray pharmaciesToAddJsonArray = pharmaciesJsonObject.optJSONArray("add");
				if (pharmaciesToAddJsonArray != null ) {

					int pharmaciesToAddCount = pharmaciesToAddJsonArray.length();

					for(int i = 0; i < pharmaciesToAddCount; i++) {

						JSONObject pharmacyToAddJSONObject = pharmaciesToAddJsonArray.getJSONObject(i);
						// Pharmacy adds and updates share replacePharmacy, as prescribers do.
						replacePharmacy(pharmacyToAddJSONObject, sDBName);
					}
				}

				JSONArray pharmaciesToUpdateJsonArray = pharmaciesJsonObject.optJSONArray("update");
				if (pharmaciesToUpdateJsonArray != null ) {

					int pharmaciesToUpdateCount = pharmaciesToUpdateJsonArray.length();

					for(int i = 0; i < pharmaciesToUpdateCount; i++) {

						JSONObject pharmaciesToUpdateJSONObject = pharmaciesToUpdateJsonArray.getJSONObject(i);
						replacePharmacy(pharmaciesToUpdateJSONObject, sDBName);
					}
				}

				JSONArray pharmaciesToDeleteJsonArray = pharmaciesJsonObject.optJSONArray("delete");
				if (pharmaciesToDeleteJsonArray != null ) {
					int pharmaciesToDeleteCount = pharmaciesToDeleteJsonArray.length();

					for(int i = 0; i < pharmaciesToDeleteCount; i++) {

						// Delete entries are plain pharmacy id strings.
						String pharmacyToDeleteString = pharmaciesToDeleteJsonArray.optString(i);

						if (pharmacyToDeleteString != null ) {
							TableDao.delete1Row(sDBName, "PHARMACY", "pharmacyid = " + DatabaseUtils.sqlEscapeString(pharmacyToDeleteString));
						}
					}
				}
			}

			//Get JSONObject for value of prescriptions
			if (prescriptionsJsonObject != null ) {

				JSONArray prescriptionsToAddJsonArray = prescriptionsJsonObject.optJSONArray("add");
				if (prescriptionsToAddJsonArray != null ) {

					int prescriptionsToAddCount = prescriptionsToAddJsonArray.length();

					for(int i = 0; i < prescriptionsToAddCount; i++) {

						JSONObject prescriptionToAddJSONObject = prescriptionsToAddJsonArray.getJSONObject(i);
						// Only add and update are handled for prescriptions; they are removed
						// through the patient-drug delete list above.
						replacePrescription(prescriptionToAddJSONObject, sDBName);
					}
				}

				JSONArray prescriptionsToUpdateJsonArray = prescriptionsJsonObject.optJSONArray("update");
				if (prescriptionsToUpdateJsonArray != null ) {

					int prescriptionsToUpdateCount = prescriptionsToUpdateJsonArray.length();

					for(int i = 0; i < prescriptionsToUpdateCount; i++) {

						JSONObject prescriptionToUpdateJSONObject = prescriptionsToUpdateJsonArray.getJSONObject(i);
						replacePrescription(prescriptionToUpdateJSONObject, sDBName);
					}
				}
			}
			
			//Get JSONObject for value of doseReminders
			if (doseRemindersJsonObject != null ) {

				JSONArray doseRemindersToAddJsonArray = doseRemindersJsonObject.optJSONArray("add");
				if (doseRemindersToAddJsonArray != null ) {

					int doseRemindersToAddCount = doseRemindersToAddJsonArray.length();

					for(int i = 0; i < doseRemindersToAddCount; i++) {

						JSONObject doseReminderToAddJSONObject = doseRemindersToAddJsonArray.getJSONObject(i);
						// replaceDosereminder first removes any reminder the drug already has, so
						// add and update entries end in the same state.
						replaceDosereminder(doseReminderToAddJSONObject, sDBName, context, action);
					}
				}

				JSONArray doseRemindersToUpdateJsonArray = doseRemindersJsonObject.optJSONArray("update");
				if (doseRemindersToUpdateJsonArray != null ) {

					int doseRemindersToUpdateCount = doseRemindersToUpdateJsonArray.length();

					for(int i = 0; i < doseRemindersToUpdateCount; i++) {

						JSONObject doseReminderToUpdateJSONObject = doseRemindersToUpdateJsonArray.getJSONObject(i);
						replaceDosereminder(doseReminderToUpdateJSONObject, sDBName, context, action);
					}
				}
			}
			
			//Get JSONObject for value of profilesyncjsonObject
			if (profileDownSyncJsonObject != null ) {
				// Profile is optional in the reply and is written last, as a single row.
				replaceProfile(profileDownSyncJsonObject, sDBName);
			}
			
		} catch (JSONException e) {
			// Exceptions are printed and swallowed; sections applied before the failure stay
			// written, and the caller cannot tell that the apply stopped.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }


	/**
	 * Writes the drug add and update lists through one InsertHelper inside a single transaction,
	 * then removes the delete list. A JSONException from any entry leaves the transaction
	 * unmarked, so endTransaction rolls back all the drug changes of this call.
	 */
	private static void insertDrugJsonObject(String sDBName,
			JSONObject drugsJsonObject) {
		SQLiteDatabase db = DbConnectionManager.getInstance().getDb(sDBName);
		DatabaseUtils.InsertHelper iHelp = new DatabaseUtils.InsertHelper(db, "DRUGS");
		// Locking is switched off only for the length of this transaction and switched back on in
		// the finally block.
		db.setLockingEnabled(false);
		int drugIdIndex = iHelp.getColumnIndex("drugid");
		int drugNameIndex = iHelp.getColumnIndex("name");
		try {
			db.beginTransaction();

			JSONArray drugsToAddJsonArray = drugsJsonObject.optJSONArray("add");
			int drugsToAddCount;
			
			if (drugsToAddJsonArray != null ) {

				drugsToAddCount = drugsToAddJsonArray.length();

				for (int i = 0; i < drugsToAddCount; i++) {
					// prepareForReplace makes the next execute an INSERT OR REPLACE, so a drugid
					// already in DRUGS is overwritten rather than rejected; it has to be called
					// again before each row.
					iHelp.prepareForReplace();
					
					JSONObject drugsToAddJSONObject = drugsToAddJsonArray.getJSONObject(i);
					// getString throws when drugId or name is missing, which triggers the rollback
					// described above.
					iHelp.bind(drugIdIndex, drugsToAddJSONObject.getString("drugId"));
					iHelp.bind(drugNameIndex, drugsToAddJSONObject.getString("name"));
					iHelp.execute();
				}
			}

			JSONArray drugsToUpdateJsonArray = drugsJsonObject.optJSONArray("update");
			if (drugsToUpdateJsonArray != null ) {
				
				int drugsToUpdateCount = drugsToUpdateJsonArray.length();
				
				for (int i = 0; i < drugsToUpdateCount; i++) {
					iHelp.prepareForReplace();
					JSONObject drugsToUpdateJSONObject = drugsToUpdateJsonArray.getJSONObject(i);
					iHelp.bind(drugIdIndex, drugsToUpdateJSONObject.getString("drugId"));
					iHelp.bind(drugNameIndex, drugsToUpdateJSONObject.getString("name"));
					iHelp.execute();
				}
			}	
			
			// Deletes go through TableDao by drugid rather than through the helper.
			JSONArray drugsToDeleteJsonArray = drugsJsonObject.optJSONArray("delete");
			if (drugsToDeleteJsonArray != null ) {
				
				int drugsToDeleteCount = drugsToDeleteJsonArray.length();

				for(int i = 0; i < drugsToDeleteCount; i++) {
					String drugIdValue = drugsToDeleteJsonArray.optString(i);

					if(drugIdValue != null ){
						TableDao.delete1Row(sDBName, "DRUGS", "drugid = " + DatabaseUtils.sqlEscapeString(drugIdValue));
					}
				}
			}	
			
			// Reached only when every entry parsed; without this call endTransaction rolls the
			// changes back.
			db.setTransactionSuccessful();
		} catch (JSONException e) {
			//Do nothing
		} finally {
			// Runs on every path, including exceptions other than JSONException, which still
			// propagate to insertSyncData after the cleanup.
			iHelp.close();
			db.endTransaction();
			db.setLockingEnabled(true);
		}
	}


	/**
	 * Registration variant: stores a drug ref only when the cost array has an entry with the same
	 * drugId, and stores them together through insertDrugRefDataandCostSavings. Example: refs [A,
	 * B] with costs [B] store only B. Nothing happens unless both arrays are present.
	 */
	private static void parseDrugRefandCostSavingRegistration(
			JSONArray drugRefsJsonArray, JSONArray costJsonArray, String sDBName) {
		
		//Get JSONObject for value of drugRefsJsonArray
		if (drugRefsJsonArray != null && costJsonArray != null) {
		
			int drugRefCount = drugRefsJsonArray.length();

			for (int i = 0; i < drugRefCount; i++) {

				int costIndex = 0;
				JSONObject drugRefJsonObject = drugRefsJsonArray.optJSONObject(i);
				
				String drugID = drugRefJsonObject.optString("drugId");
				if (drugID == null ) {
					continue;
				}

				int costJsonArrayCount = costJsonArray.length();

				// The inner search stops at the first cost entry whose drugId matches, so a later
				// duplicate entry for the same drug is ignored.
				for (costIndex = 0; costIndex < costJsonArrayCount; costIndex++) {
					JSONObject savingJSONObject = costJsonArray.optJSONObject(costIndex);
					String savingsDrugID = savingJSONObject.optString("drugId");

					if (drugID.equals(savingsDrugID)) {
						
						String purpose = drugRefJsonObject.optString("purpose");
						String sideeffects = drugRefJsonObject.optString("sideEffects");
						String howToTake = drugRefJsonObject.optString("howToTake");
						String drugInteractions = drugRefJsonObject.optString("drugInt");
						String cacheExpirationDate = drugRefJsonObject.optString("cacheExpirationTime");
						String drugRefName = drugRefJsonObject.optString("name");
						JSONArray imageUris = drugRefJsonObject.optJSONArray("imageURIs");
						JSONArray doseforms = drugRefJsonObject.optJSONArray("doseForms");
						JSONArray strengths = drugRefJsonObject.optJSONArray("strengths");
						JSONArray doseunits = drugRefJsonObject.optJSONArray("doseUnits");
						
						
						
						// The cost entry is expected to carry coupons, pap and lowCostLists
						// objects; only their "add" lists are used at registration.
						JSONObject couponsJSONObject = savingJSONObject.optJSONObject("coupons");
						JSONArray addCoupon = couponsJSONObject.optJSONArray("add");

						JSONObject papJSONObject = savingJSONObject.optJSONObject("pap");
						JSONArray addPaps = papJSONObject.optJSONArray("add");
						
						JSONObject lowCostListJSONObject = savingJSONObject.optJSONObject("lowCostLists");
						JSONArray addLowCostList = lowCostListJSONObject.optJSONArray("add");
				
				
						MDHDrugRefDataAccess.insertDrugRefDataandCostSavings(drugID, purpose, sideeffects,
								howToTake, drugInteractions, cacheExpirationDate, 
								imageUris, doseforms, strengths, 
								doseunits, addCoupon, addPaps, 
								addLowCostList, sDBName, drugRefName);
						
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Sync variant: for each drug ref, removes the stored dose forms and strengths of that ref,
	 * then inserts the new ref data without costs. The cost array is then applied on its own by
	 * parseCostSavingDownSync, whatever happened in the loop.
	 */
	private static void parseDrugRefandCostSavingonSync(
			JSONArray drugRefsJsonArray, JSONArray costJsonArray, String sDBName) {
		
		int drugRefCount = drugRefsJsonArray == null ? 0 : drugRefsJsonArray.length();

		//Stops at the first drug ref that fails
		for (int i = 0; i < drugRefCount; i++) {
			// Because of the break in the catch blocks, one failing ref skips every ref after it,
			// while the refs before it stay written.
			try {
			JSONObject drugRefJsonObject = drugRefsJsonArray.optJSONObject(i);
			if (drugRefJsonObject != null ) {
				
				// getString throws when drugId is missing, which lands in the catch below and ends
				// the loop.
				String drugId = drugRefJsonObject.getString("drugId");

				String purpose = drugRefJsonObject.optString("purpose");
				String sideeffects = drugRefJsonObject.optString("sideEffects");
				String howToTake = drugRefJsonObject.optString("howToTake");
				String drugInteractions = drugRefJsonObject.optString("drugInt");
				String cacheExpirationDate = drugRefJsonObject.optString("cacheExpirationTime");
				String drugRefName = drugRefJsonObject.optString("name");
				JSONArray imageUris = drugRefJsonObject.optJSONArray("imageURIs");
				JSONArray doseforms = drugRefJsonObject.optJSONArray("doseForms");
				JSONArray strengths = drugRefJsonObject.optJSONArray("strengths");
				JSONArray doseunits = drugRefJsonObject.optJSONArray("doseUnits");
				
				if (drugId != null ) {

					//Remove the old dose forms and strengths of this drug ref before inserting the new ones
					String[] doseformIDResult = TableDao.getValuesFromDb("SELECT DRUGREFFORMID FROM DRUGREFDOSEFORM WHERE DRUGREFID = " + DatabaseUtils.sqlEscapeString(drugId), sDBName);
					if (doseformIDResult != null ) {
						
						for (String doseFormID : doseformIDResult) {
							String[] strengthIDResult = TableDao.getValuesFromDb("SELECT DRUGREFSTRENGTHID FROM DRUGREFDOSESTRENGTH WHERE DRUGREFFORMID =  " + DatabaseUtils.sqlEscapeString(doseFormID), sDBName);
							for (String drugrefStrenghtId : strengthIDResult) {
								
								ContentValues strengthIDValues = new ContentValues(1);
								// Images are not deleted here; they are marked with action 0 and
								// deleteimage 1 so that other code can remove them later.
								strengthIDValues.put("action", "0");
								strengthIDValues.put("deleteimage", "1");
								TableDao.updateColumn(sDBName, "DRUGREFDOSEIMAGE", strengthIDValues, "drugrefstrengthid = " + DatabaseUtils.sqlEscapeString(drugrefStrenghtId));

								TableDao.delete1Row(sDBName, "DRUGREFDOSESTRENGTH", "drugrefstrengthid = " + DatabaseUtils.sqlEscapeString(drugrefStrenghtId));
							}
							
							TableDao.delete1Row(sDBName, "DRUGREFDOSEFORM", "drugrefformid = " + DatabaseUtils.sqlEscapeString(doseFormID));
						}
					
					}
					// Dose forms, strengths and images for this ref are inserted again from the
					// reply after the old ones were cleared above.
					MDHDrugRefDataAccess.insertDrugRefData(drugId, purpose, sideeffects, howToTake, drugInteractions, cacheExpirationDate, 
							imageUris, doseforms, strengths, doseunits, sDBName, drugRefName);
				} else if (costJsonArray != null ) {
				
					int costIndex = 0;
					int costJsonArrayCount = costJsonArray.length();

					for (costIndex = 0; costIndex < costJsonArrayCount; costIndex++) {
						JSONObject savingJSONObject = costJsonArray.getJSONObject(costIndex);
						String savingsDrugID = savingJSONObject.optString("drugId");

						if (savingsDrugID != null && savingsDrugID.equals(drugId)) {
						
							JSONObject couponsJSONObject = savingJSONObject.optJSONObject("coupons");
							JSONArray addCoupon = couponsJSONObject.optJSONArray("add");
							JSONObject papJSONObject = savingJSONObject.optJSONObject("pap");
							JSONArray addPaps = papJSONObject.optJSONArray("add");
							
							JSONObject lowCostListJSONObject = savingJSONObject.optJSONObject("lowCostLists");
							JSONArray addLowCostList = lowCostListJSONObject.optJSONArray("add");
					
							MDHDrugRefDataAccess.insertDrugRefDataandCostSavings(drugId, purpose, sideeffects, 
									howToTake, drugInteractions, cacheExpirationDate, 
									imageUris, doseforms, strengths, 
									 doseunits, addCoupon, addPaps, 
									addLowCostList, sDBName, drugRefName);
						}
					}
				}
				}
			} catch (JSONException e) {
				break;
			} catch (Exception exception) {
				break;
			} 
		}
	
		// Runs after the ref loop even if that loop broke early, so cost changes are applied on
		// every sync.
		parseCostSavingDownSync(costJsonArray, sDBName);
	}

	/**
	 * For each cost entry with a drugId, applies add, update and delete lists for coupons, PAPs
	 * and low-cost lists. Adds and updates share the replace helpers. Deletes match both the item
	 * id and the drugrefid, so an item with the same id under another drug is left alone.
	 */
	private static void parseCostSavingDownSync(JSONArray costJsonArray,
			String sDBName) {
		if (costJsonArray != null) {
			int costJsonArrayCount = costJsonArray.length();
		for (int costIndex = 0; costIndex < costJsonArrayCount; costIndex++) {
			JSONObject savingJSONObject = costJsonArray.optJSONObject(costIndex);
			if (savingJSONObject != null ) {
				String savingsDrugID = savingJSONObject.optString("drugId");
				if (savingsDrugID != null ) {
				
					// Each cost entry is expected to carry coupons, pap and lowCostLists objects,
					// each holding optional add, update and delete arrays.
					JSONObject couponsJSONObject = savingJSONObject.optJSONObject("coupons");
					
					int couponCount, i1, deleteCouponCount;
					JSONArray addcouponJsonArray = couponsJSONObject.optJSONArray("add");
					
					if (addcouponJsonArray != null ) {
						couponCount = addcouponJsonArray.length();
						for (i1 = 0; i1 < couponCount; i1++) {
							JSONObject addcouponJsonObject = addcouponJsonArray.optJSONObject(i1);
							if (addcouponJsonObject != null) {
								replaceCoupons(addcouponJsonObject, savingsDrugID, sDBName);
							}
						}
					}
					
					
					JSONArray updateCoupon = couponsJSONObject.optJSONArray("update");
					if (updateCoupon != null ) {
						couponCount = updateCoupon.length();
						for (i1 = 0; i1 < couponCount; i1++) {
							JSONObject updateCouponJsonObject = updateCoupon.optJSONObject(i1);
							if (updateCouponJsonObject != null) {
								replaceCoupons(updateCouponJsonObject, savingsDrugID, sDBName);
							}
						}
					}
					
					
					JSONArray deleteCoupon = couponsJSONObject.optJSONArray("delete");
					if (deleteCoupon != null ) {
						deleteCouponCount = deleteCoupon.length();
						for (i1 = 0; i1 < deleteCouponCount; i1++) {
							JSONObject deleteCouponJsonObject = deleteCoupon.optJSONObject(i1);
							if (deleteCouponJsonObject != null) {
								// Delete entries here are objects carrying the id field, unlike
								// the plain strings used in insertSyncData.
								String couponId = deleteCouponJsonObject.optString("couponId");
								TableDao.delete1Row(sDBName, "COUPON", "couponid="+ DatabaseUtils.sqlEscapeString(couponId) +" and drugrefid = " + DatabaseUtils.sqlEscapeString(savingsDrugID));
							}
						}
					} 
					
					JSONObject papJSONObject = savingJSONObject.optJSONObject("pap");
					int i2;
			
					JSONArray addpapArray = papJSONObject.optJSONArray("add");
					if (addpapArray != null ) {
						int addPapCount = addpapArray.length();
						for (i2 = 0; i2 < addPapCount; i2++) {
							JSONObject addPapJsonObject = addpapArray.optJSONObject(i2);
							if (addPapJsonObject != null) {
								replacePaps(addPapJsonObject, savingsDrugID, sDBName);
							}
						}
					}
					
					JSONArray updatepapArray = papJSONObject.optJSONArray("update");
					if (updatepapArray != null ) {
						int updatePapCount = updatepapArray.length();
						for (i2 = 0; i2 < updatePapCount; i2++) {
							JSONObject updatePapJsonObject = updatepapArray.optJSONObject(i2);
							if (updatePapJsonObject != null) {
								replacePaps(updatePapJsonObject, savingsDrugID, sDBName);
							}
						}
					}
					
					JSONArray deletePAPArray = papJSONObject.optJSONArray("delete"); 
					if (deletePAPArray != null ) {
						int deletePapCount = deletePAPArray.length();
						for (i2 = 0; i2 < deletePapCount; i2++) {
							JSONObject deletePAPJsonObject = deletePAPArray.optJSONObject(i2);
							if (deletePAPJsonObject != null) {
								String papId = deletePAPJsonObject.optString("papId");
								// PAP rows are removed by papid together with the drug ref id.
								TableDao.delete1Row(sDBName, "PAP", "papid="+ DatabaseUtils.sqlEscapeString(papId) +" and drugrefid = " + DatabaseUtils.sqlEscapeString(savingsDrugID));
							}
						}
					}
					
					JSONObject lowCostListJSONObject = savingJSONObject.optJSONObject("lowCostLists");
					int i3; 
					JSONArray addlowCostListArray;
					addlowCostListArray = lowCostListJSONObject.optJSONArray("add");
					if (addlowCostListArray != null ) {
						int addlowCostListCount = addlowCostListArray.length();
						for (i3 = 0; i3 < addlowCostListCount; i3++) {
							JSONObject addlowCostListJsonObject = addlowCostListArray.optJSONObject(i3);
							if (addlowCostListJsonObject != null) {
								replaceLowCostLists(addlowCostListJsonObject, savingsDrugID, sDBName);
							}
						}
					}
					
					JSONArray updatelowCostListArray = lowCostListJSONObject.optJSONArray("update");
					if (updatelowCostListArray != null ) {
						int updatelowCostListCount = updatelowCostListArray.length();
						for (i3 = 0; i3 < updatelowCostListCount; i3++) {
							JSONObject updatelowCostListJsonObject = updatelowCostListArray.optJSONObject(i3);
							if (updatelowCostListJsonObject != null) {
								replaceLowCostLists(updatelowCostListJsonObject, savingsDrugID, sDBName);
							}
						}
					}
					
					JSONArray deletelowCostListArray = lowCostListJSONObject.optJSONArray("delete");
					if (deletelowCostListArray != null ) {
						int deletelowCostListArrayCount = deletelowCostListArray.length();
						for (i3 = 0; i3 < deletelowCostListArrayCount; i3++) {
							JSONObject deletelowCostListJsonObject = deletelowCostListArray.optJSONObject(i3);
							if (deletelowCostListJsonObject != null) {
								String lowCostListId = deletelowCostListJsonObject.optString("lowCostListId");
								// Low-cost lists are stored in DOLLER4PRESCRIPTION.
								TableDao.delete1Row(sDBName, "DOLLER4PRESCRIPTION", "lowcostlistid="+ DatabaseUtils.sqlEscapeString(lowCostListId) +" and drugrefid = " + DatabaseUtils.sqlEscapeString(savingsDrugID));
							}
						}
					}
				}
			}
		}
	  }
	}	
		
	/**
	 * Writes one low-cost list row linked to the given drug ref id. Text fields that
	 * validateJSONString returns as null are stored as empty strings, so these columns never
	 * receive null from here.
	 */
	public static void replaceLowCostLists(JSONObject addlowCostListJsonObject, String drugRefId, String sDBName) {
		if (addlowCostListJsonObject != null) {
			ContentValues lowCostListContentValues = new ContentValues(1);
			String lowCostListId = addlowCostListJsonObject.optString("lowCostListId");
			String line1 = MDHUtility.validateJSONString(addlowCostListJsonObject.optString("line1"));
			if (line1 == null) {
				line1 = "";
			}
			String line2 = MDHUtility.validateJSONString(addlowCostListJsonObject.optString("line2"));
			if (line2 == null) {
				line2 = "";
			}
			String instructions = MDHUtility.validateJSONString(addlowCostListJsonObject.optString("instructions"));
			if (instructions == null) {
				instructions = "";
			}
			lowCostListContentValues.put("lowcostlistid", lowCostListId);
			lowCostListContentValues.put("line1", line1);
			lowCostListContentValues.put("line2", line2);
			lowCostListContentValues.put("instructions", instructions);
			lowCostListContentValues.put("drugrefid", drugRefId);
			TableDao.replace1Row(sDBName, "DOLLER4PRESCRIPTION", lowCostListContentValues);
		}
	}
	
	/**
	 * Writes one PAP row for the drug ref, turning null text fields into empty strings and marking
	 * the row with action "2" like the other server-written rows.
	 */
	public static void replacePaps(JSONObject addPapJsonObject, String drugRefId, String sDBName) {
		if (addPapJsonObject != null) {
			ContentValues papContentValues = new ContentValues(1);
			String papId = addPapJsonObject.optString("papId");
			String line1 = MDHUtility.validateJSONString(addPapJsonObject.optString("line1"));
			if (line1 == null) {
				line1 = "";
			}
			String website = MDHUtility.validateJSONString(addPapJsonObject.optString("website"));
			if (website == null) {
				website = "";
			}			
			String instructions = MDHUtility.validateJSONString(addPapJsonObject.optString("instructions"));
			if (instructions == null) {
				instructions = "";
			}
			
			// The JSON key is imageUri (singular) and goes into the imageuri column.
			String imageUris = MDHUtility.validateJSONString(addPapJsonObject.optString("imageUri"));
			if (imageUris == null) {
				imageUris = "";
			}

			papContentValues.put("papid", papId);
			papContentValues.put("line1", line1);
			papContentValues.put("website", website);
			papContentValues.put("instructions", instructions);
			papContentValues.put("imageuri", imageUris);
			papContentValues.put("action", "2");
			papContentValues.put("drugrefid", drugRefId);
			TableDao.replace1Row(sDBName, "PAP", papContentValues);
		}
	}
	
	/**
	 * Writes one coupon row for the drug ref. Unlike the PAP and low-cost helpers, these values
	 * are taken from optString directly, without validateJSONString.
	 */
	public static void replaceCoupons(JSONObject addcouponJsonObject, String drugRefId, String sDBName) {
		if (addcouponJsonObject != null) {
			ContentValues couponContentValues = new ContentValues(1);
			String couponId = addcouponJsonObject.optString("couponId");
			String instructions = addcouponJsonObject.optString("instructions");
			if (instructions == null) {
				instructions = "";
			}
			String couponType = addcouponJsonObject.optString("couponType");
			String termsOfUse = addcouponJsonObject.optString("termsOfUse");
			if (termsOfUse == null) {
				termsOfUse = "";
			} 

			String assignedCoupon = addcouponJsonObject.optString("assignedCoupon");
			if (assignedCoupon == null) {
				assignedCoupon = "";
			}

			couponContentValues.put("couponid", couponId);
			couponContentValues.put("assignedcoupon", assignedCoupon);
			couponContentValues.put("coupontype", couponType);
			couponContentValues.put("termsofuse", termsOfUse);
			couponContentValues.put("instructions", instructions);
			couponContentValues.put("drugrefid", drugRefId);
			TableDao.replace1Row(sDBName, "COUPON", couponContentValues);
		}
	}
	
	
	/**
	 * Replaces the dose reminder of a drug and its reminder times with the ones from the server.
	 * @param doseReminderToAddJSONObject dose reminder from the server
	 * @param sDBName Name of the DB
	 * @param context context of the action
	 * @param action action being executed
	 */
	private static void replaceDosereminder(JSONObject doseReminderToAddJSONObject, String sDBName, Context context, ActionModel action) {
		if (doseReminderToAddJSONObject != null) {
			try {
				try {
					ContentValues doseReminderContentValue = new ContentValues(1);
					String drugId = doseReminderToAddJSONObject.getString("drugId");
					// Deleting the existing reminder first and reusing its id keeps the new
					// DOSEREMINDERTIME rows under the same id the drug had before.
					String dosereminderid = MDHSaveDoseReminder.checkAndDeleteIfReminderAlreadyPresent(context, drugId, action);
					String offString = doseReminderToAddJSONObject.optString("off");
					JSONArray timesArray = doseReminderToAddJSONObject.optJSONArray("times");
					doseReminderContentValue.put("drugid", drugId);
					doseReminderContentValue.put("modtime", MDHUtility.getCurrentTime());
					doseReminderContentValue.put("Action", "1");
					
					// "0" stores ON, any other non-blank value stores OFF, and a blank or missing
					// value leaves the off column out of the row.
					if (!MDHUtility.isNullOrBlank(offString)) {
						
						if (offString.equals("0"))
							doseReminderContentValue.put("off", "ON");
						else
							doseReminderContentValue.put("off", "OFF");
					}
					
					// A new id is the current maximum plus one; example: a maximum of 7 gives "8".
					// An empty table returns no number, parseInt throws, and the default of "1"
					// stands.
					if (dosereminderid == null) {
						String[] queryResult = TableDao.getValuesFromDb("Select max(dosereminderid) as _id from dosereminder", sDBName);
						dosereminderid = "1";
						try {
							dosereminderid = "" + (Integer.parseInt(queryResult[0]) + 1);
						} catch (NumberFormatException exception) {
						
						}		
					}
					
					doseReminderContentValue.put("dosereminderid", dosereminderid);
					doseReminderContentValue.put("isreminderset", "0");
					TableDao.insert1Row(sDBName, "DOSEREMINDER", doseReminderContentValue);
					int timesCount = timesArray.length();			
					for (int i = 0; i < timesCount; i++) {
						
						String timesString = timesArray.optString(i);
						String timeForChangedFormat = timesString;
						
						// Only 8-character times are rewritten: unless they start with "00", the
						// character at index 2 is dropped, and then "00" is put in front. Example:
						// "08:30:00" becomes "0830:00" and is stored as "000830:00"; "00:30:00" is
						// stored as "0000:30:00". Times of any other length are stored unchanged.
						if (timesString.length() == 8) {
							String timeTempString = timesString;
							
							if (!timesString.substring(0, 2).equals("00")) {
								String timeValue = timesString.substring(3);
								timeTempString = timesString.substring(0, 2) + timeValue;
							}
							timeForChangedFormat = "00" + timeTempString;
						}
						
						ContentValues doseReminderTimeContentValue = new ContentValues(1);
						doseReminderTimeContentValue.put("dosereminderid", dosereminderid);
						doseReminderTimeContentValue.put("time", timeForChangedFormat);
						// One DOSEREMINDERTIME row is inserted per time, all under the reminder id
						// chosen above.
						TableDao.insert1Row(sDBName, "DOSEREMINDERTIME", doseReminderTimeContentValue);
					}
				} catch (JSONException jsonException) {
					// do nothing
				}
			} catch (Exception exception) {

			}
		}

	}
	
/**
 * Builds a PRESCRIPTION row from a server entry and replaces the stored one. drugId is required. A
 * prescription without quantity or reminderAdvance objects ends in the catch, and no row is
 * written.
 */
private static void replacePrescription(JSONObject prescriptionToAddJSONObject, String sDBName) {
	if (prescriptionToAddJSONObject != null) {
		try {
			ContentValues prescriptionContentValue = new ContentValues(1);
			String drugId = prescriptionToAddJSONObject.getString("drugId");
			String rxnum = MDHUtility.validateJSONString(prescriptionToAddJSONObject.optString("rxnum"));
			String pharmacyId = MDHUtility.validateJSONString(prescriptionToAddJSONObject.optString("pharmacyId"));
			String dateFilled = MDHUtility.validateJSONString(prescriptionToAddJSONObject.optString("dateFilled"));
			JSONObject quantityJSONObject = prescriptionToAddJSONObject.optJSONObject("quantity");
			String quantityAmount = MDHUtility.validateJSONString(quantityJSONObject.optString("amount"));
			JSONObject reminderAdvanceJSONObject = prescriptionToAddJSONObject.optJSONObject("reminderAdvance");
			String remindDays = MDHUtility.validateJSONString(reminderAdvanceJSONObject.optString("amount"));
			String unitId = MDHUtility.validateJSONString(reminderAdvanceJSONObject.optString("unitId"));
			String offString = MDHUtility.validateJSONString(prescriptionToAddJSONObject.optString("off"));
			String remindTime = MDHUtility.validateJSONString(prescriptionToAddJSONObject.optString("reminderTime"));
			prescriptionContentValue.put("drugid", drugId);
			// rxnum and pharmacyId are put only when present, while the other fields are put even
			// when null.
			if (rxnum != null) { 
				prescriptionContentValue.put("rxnum", rxnum);
			}
			if (pharmacyId != null) {
				prescriptionContentValue.put("pharmacyid", pharmacyId);
			}
			prescriptionContentValue.put("datefilled", dateFilled);
			prescriptionContentValue.put("refilldays", quantityAmount);
			// The refill unit is always stored as days; the quantity amount becomes refilldays.
			prescriptionContentValue.put("refillunit", "days");
			prescriptionContentValue.put("reminddays", remindDays);
			// unitId "1" means days; any other value is stored as weeks.
			if (unitId.equals("1"))
				prescriptionContentValue.put("remindunit", "days");
			else
				prescriptionContentValue.put("remindunit", "weeks");
			
			if (!MDHUtility.isNullOrBlank(offString)) {
				if (offString.equals("0"))
					prescriptionContentValue.put("off", "ON");
				else
					prescriptionContentValue.put("off", "OFF");
			}
			prescriptionContentValue.put("remindertime", remindTime);
			prescriptionContentValue.put("modtime", MDHUtility.getCurrentTime());
			// Rows written from the down sync get action "2", unlike the action 0 rows that
			// doHardDelete removes.
			prescriptionContentValue.put("action", "2");
			prescriptionContentValue.put("isreminderset", "0");
			TableDao.replace1Row(sDBName, "PRESCRIPTION", prescriptionContentValue);
		} catch (JSONException jsonException) {

		} catch (Exception exception) {
			
		}
	}
}

/**
 * Writes a row holding only mmlcount, converted to text.
 */
public static void replaceAppreviewData(int mmlcount, String sDBName) {
	
	ContentValues cv = new ContentValues(1);
	cv.put("mmlcount",""+mmlcount);
	TableDao.replace1Row(sDBName, "APPREVIEW", cv);	
}

/**
 * Builds a PATIENTDRUGDATA row from a server entry; drugId is required, and any exception means no
 * row is written. A missing frequency object leaves both frequency columns null. Prescriber, notes
 * and special instructions are put only when validateJSONString returns a value.
 */
public static void replacePatientDrug(
		JSONObject patientDrugToAddJSONObject, String sDBName) {

	if (patientDrugToAddJSONObject != null) {
		try {
			ContentValues patientDrugContentValue = new ContentValues(1);
			String drugid = patientDrugToAddJSONObject.getString("drugId");
			//Parse drug id ,doseformid, strenghtid(int value), dose, frequency(JSONObject)
			String doseformid = patientDrugToAddJSONObject.optString("doseFormId");
			String strengthid = patientDrugToAddJSONObject.optString("strengthId");
			String doseamount = patientDrugToAddJSONObject.optString("dose");
			JSONObject frequencyQuantityJSONObject = patientDrugToAddJSONObject.optJSONObject("frequency");
			String prescriberid = MDHUtility.validateJSONString(patientDrugToAddJSONObject.optString("prescriberId"));
			String notes = MDHUtility.validateJSONString(patientDrugToAddJSONObject.optString("notes"));
			String specialInstructions = MDHUtility.validateJSONString(patientDrugToAddJSONObject.optString("specialInstructions"));
			String frequencyAmount = null;
			String frequencyUnit = null;
			if(frequencyQuantityJSONObject != null) {
				frequencyAmount = frequencyQuantityJSONObject.optString("amount");
				frequencyUnit = frequencyQuantityJSONObject.optString("unitId");
			}
			patientDrugContentValue.put("drugid", drugid);
			patientDrugContentValue.put("DOSEFORMID", doseformid);
			patientDrugContentValue.put("DOSESTRENGTHID", strengthid);
			patientDrugContentValue.put("DOSEAMOUNT", doseamount);
			patientDrugContentValue.put("DOSEFREQUENCYNUMBER", frequencyAmount);
			patientDrugContentValue.put("DOSEFREQUENCYUNIT", frequencyUnit);
			patientDrugContentValue.put("MODTIME", MDHUtility.getCurrentTime());
			patientDrugContentValue.put("ACTION", "2");
			if (prescriberid != null) {
				patientDrugContentValue.put("PRESCRIBERID", prescriberid);
			}
			if (notes != null) {
				patientDrugContentValue.put("NOTES", notes);
			}
			
			if (specialInstructions != null) {
				patientDrugContentValue.put("SPECIALINSTRUCTIONS", specialInstructions);
			}
			
			TableDao.replace1Row(sDBName, "PATIENTDRUGDATA", patientDrugContentValue);

		} catch(Exception e) {
			
		}
	}
	
}

	/**
	 * Writes the profile as the row with profile_id "1", putting only the fields that
	 * validateJSONString returns as non-null. street goes to address and zip goes to zipcode.
	 */
	private static void replaceProfile(JSONObject profileDownSyncJsonObject, String sDBName) {
		if (profileDownSyncJsonObject != null) {
			try {
					ContentValues profileContentValue = new ContentValues(1);

					String firstName = MDHUtility.validateJSONString(profileDownSyncJsonObject.optString("firstName"));
					
					String lastName = MDHUtility.validateJSONString(profileDownSyncJsonObject.optString("lastName"));
					
					String street = MDHUtility.validateJSONString(profileDownSyncJsonObject.optString("street"));
					
					String city = MDHUtility.validateJSONString(profileDownSyncJsonObject.optString("city"));
					
					String state = MDHUtility.validateJSONString(profileDownSyncJsonObject.optString("state"));
					
					String zip = MDHUtility.validateJSONString(profileDownSyncJsonObject.optString("zip"));
					
					String dependent = MDHUtility.validateJSONString(profileDownSyncJsonObject.optString("dependents"));
					
					String incomeRangeID = MDHUtility.validateJSONString(profileDownSyncJsonObject.optString("incomeRangeId"));
					
					String insuranceTypeId = MDHUtility.validateJSONString(profileDownSyncJsonObject.optString("insuranceTypeId"));
					
					String pharmacyId = MDHUtility.validateJSONString(profileDownSyncJsonObject.optString("pharmacyId"));
					
					String prescriberId = MDHUtility.validateJSONString(profileDownSyncJsonObject.optString("prescriberId"));
					
					String modtime = MDHUtility.validateJSONString(profileDownSyncJsonObject.optString("modTime"));
									
					profileContentValue.put("profile_id", "1");				
					
					if (firstName != null) 
						profileContentValue.put("firstname", firstName);
					
					if (lastName != null) 
						profileContentValue.put("lastname", lastName);
					
					if (street != null) 
						profileContentValue.put("address", street);
					
					if (city != null) 
						profileContentValue.put("city", city);
					
					if (state != null) 
						profileContentValue.put("state", state);
					
					if (dependent != null) 
						profileContentValue.put("dependent", dependent);
						
					if (incomeRangeID != null) 
						profileContentValue.put("incomerangeid", incomeRangeID);
						
					if (insuranceTypeId != null) 
						profileContentValue.put("insurancetypeid", insuranceTypeId);
						
					if (pharmacyId != null) 
						profileContentValue.put("pharmacyid", pharmacyId);
						
					if (prescriberId != null) 
						profileContentValue.put("prescriberid", prescriberId);
						
					if (modtime != null) 
						profileContentValue.put("modtime", modtime);
						
					if (zip != null) 
						profileContentValue.put("zipcode", zip);						
					
					TableDao.replace1Row(sDBName, "PROFILE",
							profileContentValue);

			} catch (Exception exception) {

			}
		}
	}

	/**
	 * Builds a PHARMACY row from a server entry; pharmacyId is required and the row gets action
	 * "2" and the current time.
	 */
	private static void replacePharmacy(
			JSONObject pharmacyToUpdateJSONObject, String sDBName) {
		if (pharmacyToUpdateJSONObject != null) {
			try {
					ContentValues pharmacyContentValue = new ContentValues(1);

					String pharmacyId = pharmacyToUpdateJSONObject.getString("pharmacyId");
					
					String pharmacyName = pharmacyToUpdateJSONObject.optString("name");
					
					String pharmacyStreet = pharmacyToUpdateJSONObject.optString("street");
					
					String pharmacyCity = pharmacyToUpdateJSONObject.optString("city");
					
					String pharmacyState = pharmacyToUpdateJSONObject.optString("state");
					
					String pharmacyZip = pharmacyToUpdateJSONObject.optString("zip");
					
					String pharmacyNickname = pharmacyToUpdateJSONObject.optString("nickName");
					
					String pharmacyPhone = pharmacyToUpdateJSONObject.optString("phone");
					
					String pharmacyEmail = pharmacyToUpdateJSONObject.optString("email");
					
					String pharmacyFax = pharmacyToUpdateJSONObject.optString("fax");
					
					String pharmacyWebsite = pharmacyToUpdateJSONObject.optString("webURL");
					
					String pharmacySource = pharmacyToUpdateJSONObject.optString("source");
					
					String pharmacyLocationId = pharmacyToUpdateJSONObject.optString("locationId");					

					pharmacyContentValue.put("pharmacyid", pharmacyId);
					
					if (pharmacyName != null) 
						pharmacyContentValue.put("pharmacy", pharmacyName);
					
					if (pharmacyStreet != null) 
						pharmacyContentValue.put("street", pharmacyStreet);
					
					if (pharmacyCity != null) 
						pharmacyContentValue.put("city", pharmacyCity);
					
					// org.json returns the text "null" for a JSON null value, so this check keeps
					// that text out of the state column; the other fields have no such check.
					if (pharmacyState != null && !pharmacyState.equalsIgnoreCase("null")) 
						pharmacyContentValue.put("state", pharmacyState);
					
					if (pharmacyZip != null) 
						pharmacyContentValue.put("zipcode", pharmacyZip);
					
					if (pharmacyNickname != null) 
						pharmacyContentValue.put("nickname", pharmacyNickname);
						
					if (pharmacyPhone != null) 
						pharmacyContentValue.put("telephone", pharmacyPhone);
						
					if (pharmacyEmail != null) 
						pharmacyContentValue.put("email", pharmacyEmail);
					
					if (pharmacyFax != null)
						pharmacyContentValue.put("fax", pharmacyFax);
					
					if (pharmacyWebsite != null) 
						pharmacyContentValue.put("website", pharmacyWebsite);
					
					if (pharmacySource != null) 
						pharmacyContentValue.put("source", pharmacySource);
					
					if (pharmacyLocationId != null) 
						pharmacyContentValue.put("locationid", pharmacyLocationId);	

					pharmacyContentValue.put("modtime", MDHUtility.getCurrentTime());
					pharmacyContentValue.put("action", "2");
					
					TableDao.replace1Row(sDBName, "PHARMACY",
							pharmacyContentValue);

			} catch (JSONException jsonException) {

			} catch (Exception exception) {

			}
		}
	}


	/**
	 * Builds a PRESCRIBER row; both name and prescriberId are required, and if either is missing
	 * no row is written.
	 */
	public static void replacePrescribers(
			JSONObject prescriberJsonObject, String sDBName) {
		if (prescriberJsonObject != null) {
			try {
					ContentValues prescriberContentValue = new ContentValues(1);
					String name = prescriberJsonObject.getString("name");
					String prescriberId = prescriberJsonObject.getString("prescriberId");
					String notes = prescriberJsonObject.optString("notes");
					String phone = prescriberJsonObject.optString("phone");

					prescriberContentValue.put("name", name);
					prescriberContentValue.put("prescriberid", prescriberId);
					if (notes != null) 
						prescriberContentValue.put("notes", notes);
					
					if (phone != null) 
						prescriberContentValue.put("phone", phone);
					
					prescriberContentValue.put("modtime", MDHUtility.getCurrentTime());
					prescriberContentValue.put("action", "2");
					
					TableDao.replace1Row(sDBName, "PRESCRIBER", prescriberContentValue);
			} catch (JSONException jsonException) {

			} catch (Exception exception) {

			}
		}
	}

	/**
	 * Reads the reminder id before deleting, so its time rows can be removed too, and returns that
	 * id, or null if no reminder matched. Example: drug "12" with reminder 5 deletes the
	 * DOSEREMINDER row for drugid "12" and every DOSEREMINDERTIME row with id 5, then returns "5".
	 */
	public static String deleteDoseReminderByDrugid(String drugid, String sDBName) {
			
		String dosereminderid;
		HashMap<String, String> queryResult = TableDao.get1Row(sDBName, "DOSEREMINDER", "drugid=" + DatabaseUtils.sqlEscapeString(drugid));
		if(queryResult == null) {
			dosereminderid= null;
		} else {
			dosereminderid = queryResult.get("dosereminderid");

			// The reminder row is deleted by drugid even when it has no dosereminderid; only the
			// time-row delete depends on that id.
			TableDao.delete1Row(sDBName, "DOSEREMINDER", "drugid=" + DatabaseUtils.sqlEscapeString(drugid));
			if (dosereminderid != null) {
				TableDao.delete1Row(sDBName, "DOSEREMINDERTIME", "dosereminderid=" + DatabaseUtils.sqlEscapeString(dosereminderid));
			}
		}
			
		return dosereminderid;
	}
}
