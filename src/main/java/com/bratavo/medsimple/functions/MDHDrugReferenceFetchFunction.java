/*
 * Downloads reference data for one drug from the server and writes it to the local database.
 * execute only checks the target, activity and network, starts MyTask and returns false at once,
 * so nothing downstream runs synchronously. MyTask shows progress, posts the user's credentials
 * and the drugid in the background, hands the JSON reply to saveJSONToDB, and records whether
 * saving worked in isDrugFetchSuccesful. onPostExecute then reads that flag on the UI thread and
 * either runs the action's cascading actions or shows a network alert, using the context and views
 * stored in the outer fields.
 */
package com.bratavo.medsimple.functions;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.HttpUtils;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.ALERT;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.dynamicapp.RalmezoActivityImpl;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.dao.TableDao;
import com.bratavo.medsimple.helper.MDHConstants;
import com.bratavo.medsimple.helper.MDHDrugRefDataAccess;
import com.bratavo.medsimple.helper.MDHUtility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the reference data of a drug from the server and stores it in the database.
 *
 */

public class MDHDrugReferenceFetchFunction implements CustomFunctionInterface{

	/**
	 * Set by execute and read later by MyTask.onPostExecute and saveJSONToDB, so they hold the
	 * values of the most recent call.
	 */
	ActionModel 			action;
	Context 				context;
	View 					parentView;
	View 					view;

	@Override
	public Object execute(Context context, View view, View parentView, ActionModel action, Bundle targetParameterValueList) {
		Object returnValue = null;
		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;

		if(this.action.sTarget == null) {
			return false;
		}

		/**
		 * 
		 * Find parent activity for this view. 
		 */
		RalmezoActivity activity = Utilities.getActivity(context, view, parentView);
		if(activity == null) {
			/**
			 * This action cannot be associated with this control.
			 */
			returnValue = false;
			System.out.println("Unable to find parent activity. Please check the control on which this action is attached to.");
		} else {
			boolean isNwAvailable  = MDHUtility.isNetworkAvailable(context);
			if(!isNwAvailable){
				return false;
			}
			MyTask myTask = new  MyTask(targetParameterValueList, activity, action);
			myTask.execute();

			// False is returned even when the fetch is started; success continues later through
			// executeCascadingActions in onPostExecute.
			returnValue  = false;
		}

		return returnValue;
	}

	public class MyTask extends AsyncTask<Void, Void, Integer> {
		private Bundle targetParameterValueList;
		private RalmezoActivity dynamicActivity;
		private ActionModel action;
		/**
		 * Stays false unless saveJSONToDB succeeds; this flag, not the Integer result, decides
		 * what onPostExecute does.
		 */
		private boolean isDrugFetchSuccesful = false;

		public MyTask(Bundle targetParameterValueList, RalmezoActivity dynamicActivity, ActionModel action) {
			this.targetParameterValueList = targetParameterValueList;
			this.dynamicActivity = dynamicActivity;
			this.action = action;
		}

		@Override
		public void onPreExecute(){
			RalmezoActivityImpl.progressBar(this.dynamicActivity, 1, null);
		}

		@Override
		public Integer doInBackground(Void... params) {
			int retCode = 0;
			String sRemoteDataSource = "<GLOBAL:base_url>getdrugref/format/json";
			sRemoteDataSource = Utilities.replaceParameterisedStrings(sRemoteDataSource, targetParameterValueList, action.sContentDbName, 49);

			JSONObject jsonObject = null;
			StringBuffer sErrorMsg = new StringBuffer();

			/**
			 * Fetching USERDETAILS from the database so that they can be sent as request parameters.
			 */
			HashMap <String, String> mRequestParameter = new HashMap<String, String>();
			try{					
				// Credentials come from the first USERDETAILS row, whose lowercase column names
				// are sent under camel-case request keys; any exception here ends the task with 0
				// and leaves the fetch marked unsuccessful.
				HashMap<String, String> mUserDetails = TableDao.get1Row(action.sContentDbName, "USERDETAILS", null);
				mRequestParameter.put("password",mUserDetails.get("password"));
				mRequestParameter.put("deviceToken",mUserDetails.get("devicetoken"));				
			} catch (Exception e) {
				System.out.println("MDHDrugReferenceFetchFunction:(): Error fetching User Details." + e.getMessage());
				return retCode;
			}
			String drugid = targetParameterValueList.getString("drugid"); 
			if(drugid == null){
				return retCode;
			}
			mRequestParameter.put("drugId", drugid);
			// A null jsonObject makes saveJSONToDB throw inside its try block, so it returns
			// false.
			jsonObject = HttpUtils.getJSONResponse(sRemoteDataSource, 2, mRequestParameter);

			
			/**
			 * Trying to find out if the returnJSONObject contains any error while connecting to server.
			 */
			try {
				if(jsonObject != null && jsonObject.has("Errorl23o90")){
					// Server has returned an error. Adding the error string to exception.
					sErrorMsg.append(jsonObject.getString("Errorl23o90"));
				}
			} catch (JSONException e) {
			}

			boolean bResult = saveJSONToDB(jsonObject, action.sContentDbName);
			if(!bResult){
				sErrorMsg.append("Unable to save JSON object into database returned from url: " + sRemoteDataSource);
			}

			this.isDrugFetchSuccesful = bResult;
			// The return code is 1 whenever a reply was processed, whether or not saving worked.
			retCode = 1;

			return retCode;
		}
		@Override
		public void onPostExecute(Integer result) {
			RalmezoActivityImpl.progressBar(this.dynamicActivity, 0, null);
			// Cascading actions run only after a successful save; every other outcome, including a
			// failed credential read or a missing drugid, shows the same network alert.
			if(this.isDrugFetchSuccesful){
				Action.executeCascadingActions(context, view, parentView, this.action, this.targetParameterValueList, false);
			}else{
				String errorMsg = "Unable to fetch drug data. Please check your network connection.";
				ALERT.showAlert(context, "Alert...", errorMsg);
			}
		}
	}

	/**
	 * Returns true only when returnCode parses to the success code and every required drugRef
	 * field and the savings array are present; any parse, JSON or other exception is logged and
	 * yields false.
	 */
	private boolean saveJSONToDB(JSONObject jsonObject, String sContentDbName) {
		boolean result = false;

		try {
			int returnCode = Integer.parseInt(jsonObject.getString("returnCode"));
			if(returnCode != MDHConstants.URL_RESPONSE_SUCCESS_CODE){
				return result;
			}
			// drugRef fields are read with getString and getJSONArray, which throw when a key is
			// missing, so an incomplete drugRef aborts before any insert.
			JSONObject drugRefJsonObject = jsonObject.getJSONObject("drugRef");
			String drugID = drugRefJsonObject.getString("drugId");
			String purpose = drugRefJsonObject.getString("purpose");
			String sideEffects = drugRefJsonObject.getString("sideEffects");
			String howToTake = drugRefJsonObject.getString("howToTake");
			String drugInt = drugRefJsonObject.getString("drugInt");
			String cacheExpirationTime = drugRefJsonObject.getString("cacheExpirationTime");
			String name = drugRefJsonObject.getString("name");
			JSONArray imageURIsArray = drugRefJsonObject.getJSONArray("imageURIs");
			JSONArray doseFormsArray = drugRefJsonObject.getJSONArray("doseForms");
			JSONArray strengthsArray = drugRefJsonObject.getJSONArray("strengths"); 
			JSONArray doseUnitsArray = drugRefJsonObject.getJSONArray("doseUnits");
			MDHDrugRefDataAccess.insertDrugRefData(drugID, purpose, sideEffects, howToTake, drugInt, cacheExpirationTime, imageURIsArray, doseFormsArray, strengthsArray, doseUnitsArray, action.sContentDbName, name);
			// The reference row is written before savings is read, so a missing savings array
			// returns false after insertDrugRefData has already run.
			JSONArray savings = jsonObject.getJSONArray("savings");
			int length = savings.length();
			JSONArray couponAddJsonArray = null;
			JSONArray lowCostListAddJsonArray = null;
			JSONArray papAddJsonArray = null;
			JSONArray couponUpdateJsonArray = null;
			JSONArray lowCostListUpdateJsonArray = null;
			JSONArray papUpdateJsonArray = null;

			// Each savings element may hold coupons, lowCostLists and pap objects, each with
			// optional add and update arrays, and the opt lookups leave absent ones null. When
			// several elements carry the same group, the later element's arrays replace the
			// earlier ones, so coupons in elements 0 and 2 keep only element 2's.
			for(int i = 0; i < length; i++){
				JSONObject savingsJSONSObject = savings.optJSONObject(i); 
				if(savingsJSONSObject != null){
					JSONObject couponJsonObject = savingsJSONSObject.optJSONObject("coupons");
					if (couponJsonObject != null) {
						couponAddJsonArray = couponJsonObject.optJSONArray("add");
						couponUpdateJsonArray = couponJsonObject.optJSONArray("update");
					}
					JSONObject lowCostListJsonObject = savingsJSONSObject.optJSONObject("lowCostLists");
					if(lowCostListJsonObject != null){
						lowCostListAddJsonArray = lowCostListJsonObject.optJSONArray("add");
						lowCostListUpdateJsonArray = lowCostListJsonObject.optJSONArray("update");
					}
					JSONObject papJsonObject = savingsJSONSObject.optJSONObject("pap");
					if(papJsonObject != null){
						papAddJsonArray = papJsonObject.optJSONArray("add");
						papUpdateJsonArray = papJsonObject.optJSONArray("update");
					}
				}
			}

			// Add arrays are saved first and update arrays second, each call covering coupon, pap
			// and low-cost data for this drug.
			MDHDrugRefDataAccess.insertCostSavings(couponAddJsonArray, papAddJsonArray, lowCostListAddJsonArray, action.sContentDbName, drugID);
		    MDHDrugRefDataAccess.insertCostSavings(couponUpdateJsonArray, papUpdateJsonArray, lowCostListUpdateJsonArray, action.sContentDbName, drugID);
		    
			result = true;

		} catch (NumberFormatException e) {
			LogManager.logWTF(e,"Unable to fetch drug data");
		} catch (JSONException e) {
			LogManager.logWTF(e,"Unable to fetch drug data");
		} catch (Exception e) {
			LogManager.logWTF(e,"Unable to fetch drug data");
		}
		return result;
	}
}
