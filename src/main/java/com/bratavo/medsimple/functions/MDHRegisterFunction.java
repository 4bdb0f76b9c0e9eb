/*
 * Registers a user by posting their email, password, email preferences and a device description to
 * the server's register endpoint, then, on success, loads the returned reference lists and
 * down-sync data into the content database. execute stores the context, views and action on the
 * instance and starts MyTask. doInBackground builds and sends the request and calls saveJSONToDB,
 * which records the server's returnCode in mRegisterUrlResponseCode. onPostExecute reads that
 * shared field on the UI thread to either continue the action chain or pick an alert through
 * onRegisterFailure. Registration also stores the user's details, schedules reminders and restarts
 * the login session clock read by MDHRegisterHomeFlowFunction.
 */
package com.bratavo.medsimple.functions;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Cache;
import com.ralmezo.avm.Constants;
import com.ralmezo.avm.HttpUtils;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.ALERT;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.dynamicapp.RalmezoActivityImpl;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.dao.TableDao;
import com.ralmezo.avm.models.dao.db.DbConnectionManager;
import com.bratavo.medsimple.helper.MDHConstants;
import com.bratavo.medsimple.helper.MDHUtility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MDHRegisterFunction implements CustomFunctionInterface {
    Context context;
    ActionModel action;
    View parentView, view;
    String loginIndicator;
    /**
     * Sentinel stored when the request throws or the returnCode or a required JSON key cannot be
     * read; onRegisterFailure compares against it to tell a connection-style failure from rejected
     * credentials.
     */
    final int REGISTER_FAILURE_RESPONSE_CODE = -2;
    /**
     * Written on the background thread, by saveJSONToDB or the catch block, and read in
     * onPostExecute; it starts at 0 and nothing in this class resets it between runs.
     */
    int mRegisterUrlResponseCode = 0;
    
    public MDHRegisterFunction() {
    }

    /**
     * On a login flow (islogin equal to "login", in any case) the message argument is ignored: the
     * sentinel selects the connection text, and any other code selects the invalid-credentials
     * text. Otherwise the caller's message is shown unchanged.
     */
    private void onRegisterFailure(String message) {
        if (loginIndicator != null && loginIndicator.equalsIgnoreCase("login")) {
            if (mRegisterUrlResponseCode != REGISTER_FAILURE_RESPONSE_CODE) {
                ALERT.showAlert(context, "Invalid Login Credentials", "Please enter a valid email and password.");
            } else {
                ALERT.showAlert(context, "Alert...", "Sign in Failed. Please check your network connection. If you are still not able to sign in, contact info@support.example.");
            }
        } else {
            ALERT.showAlert(context, "Alert", message);
        }
    }

    /**
     * Runs the register request off the UI thread. The progress bar is shown before the request
     * and hidden after it, and isRegisterSuccessful becomes true only once the whole save path has
     * completed.
     */
    public class MyTask extends AsyncTask<Void, Void, Integer> {
        private boolean isRegisterSuccessful = false;
        private Bundle targetParameterValueList;
        private RalmezoActivity dynamicActivity;
        private ActionModel action;
        
        public MyTask(Bundle targetParameterValueList, RalmezoActivity dynamicActivity, ActionModel action) {
            this.targetParameterValueList = targetParameterValueList;
            this.dynamicActivity = dynamicActivity;
            this.action = action;
        }
        
        @Override
        public void onPreExecute() {
            RalmezoActivityImpl.progressBar(dynamicActivity, 1, null);
        }

        @Override
        public Integer doInBackground(Void... unused) {
            // URL template whose global placeholder is resolved against the bundle and the content
            // database before the request is sent.
            String sDeparameterizedRemoteDataSource = "<GLOBAL:base_url>register/format/json";
            sDeparameterizedRemoteDataSource = Utilities.replaceParameterisedStrings(sDeparameterizedRemoteDataSource, targetParameterValueList, action.sContentDbName, 49);
            StringBuffer sErrorMsg = new StringBuffer();
            HashMap<String, String> mRequestParameter = new HashMap<String, String>();
            // Bundle.getString returns null for an absent key, and the null checks below rely on
            // that.
            String userNameInputParameter= targetParameterValueList.getString("email");
            String passwordInputParameter = targetParameterValueList.getString("password");
            String medInfoEmail = targetParameterValueList.getString("get_med_info");
            String newsLetterEmail = targetParameterValueList.getString("get_newsletters");
            String researchInviteEmail = targetParameterValueList.getString("get_research_invite");
            String messageEmail = targetParameterValueList.getString("get_message");
            
            StringBuffer emailPrefs = new StringBuffer();
            // Preferences are sent only when all four flags are present, each followed by ";". For
            // example, values "1", "0", "1" and "0" give "1;0;1;0;".
            if (medInfoEmail != null && newsLetterEmail != null && researchInviteEmail != null && messageEmail != null) {
                emailPrefs.append(medInfoEmail);
                emailPrefs.append(";");
                emailPrefs.append(newsLetterEmail);
                emailPrefs.append(";");
                emailPrefs.append(researchInviteEmail);
                emailPrefs.append(";");
                emailPrefs.append(messageEmail);
                emailPrefs.append(";");
            }
            // Semicolon-separated device description made of the app version from the bootstrap
            // cache, a store label chosen by Constants.iOS, the OS release, manufacturer, product,
            // ANDROID_ID and the last package segment. A missing value leaves its field empty, but
            // the separator is still appended, so field positions never shift.
            StringBuffer userAgentString = new StringBuffer();
            String sValue = null;
            sValue = Cache.bootstrap.getValue("app_version");
            if (sValue != null) userAgentString.append(sValue);
            userAgentString.append("; ");
            userAgentString.append(Constants.iOS == 4 ? "Amazon; " : "Google; ");
            sValue = Build.VERSION.RELEASE;
            if  (sValue != null) userAgentString.append(sValue); 
            userAgentString.append("; ");
            sValue = Build.MANUFACTURER;
            if (sValue != null) userAgentString.append(sValue);
            userAgentString.append("; ");
            sValue = Build.PRODUCT;
            if (sValue != null) userAgentString.append(sValue);
            userAgentString.append("; ");
            // Uses the outer context stored by execute, so execute must run before the task does.
            sValue = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            if (sValue != null) userAgentString.append(sValue);
            userAgentString.append(";");
            sValue = context.getPackageName();
            if (sValue != null) {
                // Keeps only the text after the last dot, so "com.bratavo.medsimple" contributes
                // "medsimple". A name without a dot contributes nothing, but the trailing ";" is
                // still added.
                int iLastIndex = sValue.lastIndexOf('.');
                if (iLastIndex > -1 ) {
                    sValue = sValue.substring(iLastIndex + 1);
                    if (sValue != null) userAgentString.append(sValue);
                }
            }
            userAgentString.append(";");

            // Only when both credentials are missing does the task return without contacting the
            // server. The result code is not changed here, so onPostExecute chooses its message
            // from whatever value the field already holds.
            if(userNameInputParameter == null && passwordInputParameter == null) {
                return 0;
            }
            else {
                // The same hashed value is both sent to the server and later stored in USERDETAILS
                // by saveJSONToDB.
                passwordInputParameter  = MDHUtility.md5(passwordInputParameter);
                mRequestParameter.put("email", userNameInputParameter);
                mRequestParameter.put("password", passwordInputParameter);
                mRequestParameter.put("userAgent", userAgentString.toString());
                if (emailPrefs != null) mRequestParameter.put("", emailPrefs.toString());
                try {
                    JSONObject jsonObject = HttpUtils.getJSONResponse(sDeparameterizedRemoteDataSource, 2, mRequestParameter);
                    // A null response leaves mRegisterUrlResponseCode untouched. Only a thrown
                    // exception sets the failure sentinel, in the catch below.
                    if (jsonObject == null) {
                        return 0;
                    } else {
                        // saveJSONToDB records the server's returnCode before returning false for
                        // non-success codes, which lets onPostExecute map those codes to specific
                        // messages.
                        if (!saveJSONToDB(jsonObject, userNameInputParameter, passwordInputParameter, action.sSystemDbName, action.sContentDbName)) {
                            sErrorMsg.append("Unable to save JSON object into database returned from url: "+sDeparameterizedRemoteDataSource);
                            return 0;
                        }
                    }
                } catch (Exception e) {
                    System.out.println("Exception while parsing json: "+e.getMessage());
                    mRegisterUrlResponseCode = REGISTER_FAILURE_RESPONSE_CODE;
                    return 0;
                }
                // Reached only after the reference tables, sync data and user details have all
                // been saved.
                isRegisterSuccessful = true;
            }
            return 1;
        }
        
        @Override
        public void onPostExecute(Integer result) {
            String sGeneralError = "Registration Failed. Please check your network connection. If you are still not able to register, contact info@support.example";
            RalmezoActivityImpl.progressBar(dynamicActivity, 0, null);
            // The outcome comes from the shared code set by saveJSONToDB or the catch block,
            // combined with isRegisterSuccessful.
            switch (mRegisterUrlResponseCode) {
            case MDHConstants.URL_RESPONSE_INTERNET_CONNECTION_FAILURE_CODE: onRegisterFailure("Unable to connect to server. Please check network connection or airplane mode on your device."); break;
            // A success code alone is not enough. The local save must also have finished, and only
            // then are the cascading actions run with the same bundle to continue the flow.
            case MDHConstants.URL_RESPONSE_SUCCESS_CODE: if (isRegisterSuccessful) {
                Action.executeCascadingActions(context, view, parentView, action,
                            targetParameterValueList, false);
                } else {
                    onRegisterFailure(sGeneralError);
                }
                break;
            case MDHConstants.URL_RESPONSE_INVALID_EMAIL_CODE: onRegisterFailure("Please enter a valid email address."); break;
            case MDHConstants.URL_RESPONSE_EMAIL_UNAVAILABLE: onRegisterFailure("Email address already registered. Please Re-enter email address."); break;
            case MDHConstants.URL_RESPONSE_MISSING_PARAM_CODE: onRegisterFailure("Missing Parameters. Please try again"); break;
            case MDHConstants.URL_RESPONSE_INVALID_USER_AGENT_CODE: onRegisterFailure(sGeneralError); break;
            case MDHConstants.URL_RESPONSE_VERSION_NOT_SUPPORTED_CODE: onRegisterFailure("Current Version not supported. Please upgrade to latest version."); break;
            // Any code not matched above, such as the failure sentinel when no listed constant
            // equals it, falls here and gets the general message.
            default: onRegisterFailure(sGeneralError); break;
            }
        }
    }

    /**
     * Stores its arguments on the instance because MyTask and onRegisterFailure read them later.
     * It returns FALSE on every path, including after starting the task, and reports the outcome
     * later through alerts or cascading actions.
     */
    @Override
    public Object execute(Context context, View view, View parentView,
            ActionModel action, Bundle targetParameterValueList) {
        this.context = context;
        this.action = action;
        this.parentView = parentView;
        this.view = view;
        if (action.sTarget == null) return Boolean.FALSE;
        // Any islogin value is kept through toString, but onRegisterFailure only reacts to
        // "login".
        if ((targetParameterValueList != null) && (targetParameterValueList.get("islogin") != null)) {
                loginIndicator = targetParameterValueList.get("islogin").toString();
        }
        RalmezoActivity dynamicActivity = Utilities.getActivity(this.context, view, parentView);
        if (dynamicActivity == null) {
            System.out.println("Unable to find parent activity. Please check the control on which this action is attached to.");
            return Boolean.FALSE;
        }
        
        // With no network it returns before starting the task, so no progress bar or alert comes
        // from this method.
        if (!MDHUtility.isNetworkAvailable(this.context)) {
            return Boolean.FALSE;
        }
        // The task receives the same ActionModel that was stored in the outer field.
        new MyTask(targetParameterValueList, dynamicActivity, this.action).execute();
        return Boolean.FALSE;
    }
    
    /**
     * Reads returnCode first and stores it, so even a rejected registration reaches onPostExecute
     * with the server's code, and only the success branch writes anything. The base keys are
     * fetched with getX, so a missing one throws JSONException and sets the sentinel. The
     * down-sync sections use optX and may arrive as null at MDHSyncFunction.insertSyncData. Any
     * other exception keeps the code already parsed, and the method returns false.
     */
    private boolean saveJSONToDB(JSONObject json, String usernameInputParameter, String passwordInputParameter, String systemDbName, String contentDbName) {
        try {
            Integer returnCode = Integer.parseInt(json.getString("returnCode"));
            mRegisterUrlResponseCode = returnCode;
            if (returnCode == MDHConstants.URL_RESPONSE_SUCCESS_CODE) {
                String deviceToken = json.getString("deviceToken");
                JSONObject baseJsonObject = json.getJSONObject("base");
                JSONArray strengths = baseJsonObject.getJSONArray("strengths");
                JSONArray doseForms = baseJsonObject.getJSONArray("doseForms");
                JSONArray incomeRanges = baseJsonObject.getJSONArray("incomeRanges");
                JSONArray insuranceTypes = baseJsonObject.getJSONArray("insuranceTypes");
                JSONArray periodUnits = baseJsonObject.getJSONArray("periodUnits");
                JSONArray doseUnits = baseJsonObject.getJSONArray("doseUnits");
                
                JSONObject downJSONObject = baseJsonObject.getJSONObject("down");
                
                JSONArray drugRefs = downJSONObject.optJSONArray("drugRefs");
                JSONArray costSaving = downJSONObject.optJSONArray("cost");
                JSONObject patientDrugs = downJSONObject.optJSONObject("mml");
                JSONObject prescribers = downJSONObject.optJSONObject("prescribers");
                JSONObject prescriptions = downJSONObject.optJSONObject("prescriptions");
                JSONObject pharmacies = downJSONObject.optJSONObject("pharmacies");
                JSONObject doseReminders = downJSONObject.optJSONObject("doseReminders");
                JSONObject drugs = downJSONObject.optJSONObject("drugs");
                JSONObject profileDownSync = downJSONObject.optJSONObject("profile");
                
                // The caller passes action.sContentDbName as contentDbName, so the reference
                // tables and USERDETAILS go to the same database.
                SQLiteDatabase db = DbConnectionManager.getInstance().getDb(action.sContentDbName);
                // Locking is turned off only around the six bulk inserts, each of which runs in
                // its own transaction, and is turned back on before the sync step.
                db.setLockingEnabled(false);
                insertStrength(db, strengths);
                insertDoseForms(db, doseForms);
                insertIncomeRange(db, incomeRanges);
                insertInsuranceType(db, insuranceTypes);
                insertPeriodUnits(db, periodUnits);
                insertDoseUnits(db, doseUnits);
                db.setLockingEnabled(true);
                // The down-sync sections go to the shared sync routine with this class's context
                // and action.
                MDHSyncFunction.insertSyncData(drugs, drugRefs, costSaving, patientDrugs, pharmacies, prescribers, prescriptions, doseReminders, profileDownSync, action.sContentDbName,false, context, action);
                //Now store username/password in device database
                ContentValues usernameContentValues  = new ContentValues(1);
                usernameContentValues.put("devicetoken", deviceToken);
                usernameContentValues.put("password", passwordInputParameter);
                usernameContentValues.put("username", usernameInputParameter);
                // Deletion runs before insertion, so the USERDETAILS row later read by
                // MDHRegisterHomeFlowFunction holds this user's device token, hashed password and
                // username.
                TableDao.delete1Row(contentDbName, "USERDETAILS", null);
                TableDao.insert1Row(contentDbName, "USERDETAILS", usernameContentValues);
                // Reminder alarms are scheduled from the data just synced. The session time is
                // then reset, so the home flow's timeout is counted from this registration.
                MDHUtility.setReminderAlarm(systemDbName, contentDbName);
                MDHUtility.setRefillReminderAlarm(systemDbName, contentDbName);
                MDHRegisterHomeFlowFunction.UpdateSessionTime(contentDbName);
                return true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            mRegisterUrlResponseCode = REGISTER_FAILURE_RESPONSE_CODE;
        } catch (JSONException e) {
            e.printStackTrace();
            mRegisterUrlResponseCode = REGISTER_FAILURE_RESPONSE_CODE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Every insert method follows this pattern: column indexes are resolved once, and each element
     * is bound after prepareForReplace so a row with an existing key is replaced, all inside one
     * transaction. A JSONException on any element skips setTransactionSuccessful, so
     * endTransaction rolls back that table's whole batch while saveJSONToDB carries on. An empty
     * array commits no rows.
     */
    private void insertDoseUnits(SQLiteDatabase db, JSONArray doseUnits) {
        int doseUnitsCount = doseUnits.length();
        DatabaseUtils.InsertHelper iHelp = new DatabaseUtils.InsertHelper(db, "DOSEUNIT");
        int doseUnitIndex = iHelp.getColumnIndex("DOSEUNITID");
        int doseUnitDisplayIndex = iHelp.getColumnIndex("DOSEUNITNAME");
        try {
            db.beginTransaction();
            for(int i=0;i<doseUnitsCount;i++) {
                iHelp.prepareForReplace();
                JSONObject doseUnitsJSONObject = doseUnits.getJSONObject(i);
                iHelp.bind(doseUnitIndex, doseUnitsJSONObject.getString("doseUnitId"));
                iHelp.bind(doseUnitDisplayIndex, doseUnitsJSONObject.getString("displayName"));
                iHelp.execute();
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
        } finally {
            iHelp.close();
            db.endTransaction();
        }
    }
    /**
     * Maps periodUnitId and displayName into PERIODUNITS with the same replace-in-one-transaction
     * pattern.
     */
    private void insertPeriodUnits(SQLiteDatabase db, JSONArray periodUnits) {
        
        int periodUnitsCount = periodUnits.length();
        DatabaseUtils.InsertHelper iHelp = new DatabaseUtils.InsertHelper(db, "PERIODUNITS");
        int periodUnitIndex = iHelp.getColumnIndex("PERIODUNITID");
        int periodUnitDisplayIndex = iHelp.getColumnIndex("DISPLAYNAME");
        try {
            db.beginTransaction();
            for(int i=0;i<periodUnitsCount;i++) {
                iHelp.prepareForReplace();
                JSONObject periodUnitsJSONObject = periodUnits.getJSONObject(i);
                iHelp.bind(periodUnitIndex, periodUnitsJSONObject.getString("periodUnitId"));
                iHelp.bind(periodUnitDisplayIndex, periodUnitsJSONObject.getString("displayName"));
                iHelp.execute();
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
        } finally {
            iHelp.close();
            db.endTransaction();
        }
    }
    /**
     * Binds three columns per row, so a missing description on any element rolls back the whole
     * INSURANCETYPE batch.
     */
    private void insertInsuranceType(SQLiteDatabase db, JSONArray insuranceTypes) {
        int insuranceTypesCount = insuranceTypes.length();
        DatabaseUtils.InsertHelper iHelp = new DatabaseUtils.InsertHelper(db, "INSURANCETYPE");
        int insuranceTypeIndex = iHelp.getColumnIndex("insurancetypeid");
        int displayIndex = iHelp.getColumnIndex("displayname");
        int descriptionIndex = iHelp.getColumnIndex("insurancedescription");
        try {
            db.beginTransaction();
            for(int i=0;i<insuranceTypesCount;i++) {
                iHelp.prepareForReplace();
                JSONObject insuranceTypesJSONObject = insuranceTypes.getJSONObject(i);
                iHelp.bind(insuranceTypeIndex, insuranceTypesJSONObject.getString("insuranceTypeId"));
                iHelp.bind(displayIndex, insuranceTypesJSONObject.getString("displayName"));
                iHelp.bind(descriptionIndex, insuranceTypesJSONObject.getString("description"));
                iHelp.execute();
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
        } finally {
            iHelp.close();
            db.endTransaction();
        }
    }
    
    /**
     * org.json's getString also accepts numbers, so a start of 25000 is bound as "25000".
     */
    private void insertIncomeRange(SQLiteDatabase db, JSONArray incomeRanges) {
        int incomeRangeCount = incomeRanges.length();
        DatabaseUtils.InsertHelper iHelp = new DatabaseUtils.InsertHelper(db, "INCOMERANGE");
        int incomeRangeIdIndex = iHelp.getColumnIndex("incomerangeid");
        int startColumnIndex = iHelp.getColumnIndex("start");
        int endColumnIndex = iHelp.getColumnIndex("end");
        try {
            db.beginTransaction();
            for(int i=0;i<incomeRangeCount;i++) {
                iHelp.prepareForReplace();
                JSONObject incomeRangesJSONObject = incomeRanges.getJSONObject(i);
                iHelp.bind(incomeRangeIdIndex, incomeRangesJSONObject.getString("incomeRangeId"));
                iHelp.bind(startColumnIndex, incomeRangesJSONObject.getString("start"));
                iHelp.bind(endColumnIndex, incomeRangesJSONObject.getString("end"));
                iHelp.execute();
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
        } finally {
            iHelp.close();
            db.endTransaction();
        }
    }
    /**
     * Maps doseFormId and displayName into DOSEFORMS, one transaction for the whole array.
     */
    private void insertDoseForms(SQLiteDatabase db, JSONArray doseForms) {
        int doseFormsCount = doseForms.length();
        DatabaseUtils.InsertHelper iHelp = new DatabaseUtils.InsertHelper(db, "DOSEFORMS");
        int doseformIdIndex = iHelp.getColumnIndex("DOSEFORMID");
        int doseformDisplayIndex = iHelp.getColumnIndex("DISPLAYNAME");
        try {
            db.beginTransaction();
            for(int i=0;i<doseFormsCount;i++) {
                iHelp.prepareForReplace();
                JSONObject doseFormsJSONObject = doseForms.getJSONObject(i);
                iHelp.bind(doseformIdIndex, doseFormsJSONObject.getString("doseFormId"));
                iHelp.bind(doseformDisplayIndex, doseFormsJSONObject.getString("displayName"));
                iHelp.execute();
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
        } finally {
            iHelp.close();
            db.endTransaction();
        }
    }
    /**
     * Maps strengthId and displayName into STRENGTHS. This table is loaded first in saveJSONToDB.
     */
    private void insertStrength(SQLiteDatabase db, JSONArray strengths) {
        int strengthCount = strengths.length();
        DatabaseUtils.InsertHelper iHelp = new DatabaseUtils.InsertHelper(db, "STRENGTHS");
        int strengthIdIndex = iHelp.getColumnIndex("STRENGTHID");
        int strengthDisplayIndex = iHelp.getColumnIndex("displayname");
        try {
            db.beginTransaction();
            for(int i=0;i<strengthCount;i++) {
                iHelp.prepareForReplace();
                JSONObject strengthJSONObject = strengths.getJSONObject(i);
                iHelp.bind(strengthIdIndex, strengthJSONObject.getString("strengthId"));
                iHelp.bind(strengthDisplayIndex, strengthJSONObject.getString("displayName"));
                iHelp.execute();
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
        } finally {
            // The finally block always closes the helper and ends the transaction, whether the
            // batch committed or rolled back.
            iHelp.close();
            db.endTransaction();
        }
    }
}
