/*
 * Asks the server to assign a coupon for a drug and records the outcome. execute checks the
 * action, activity and network, starts MyTask, and returns false at once. The task posts password,
 * device token, drugId and couponId to the assigncoupon URL, then passes the JSON to saveJSONToDB.
 * That method sets the outer returnCode and writes either the assigned coupon to COUPON or a
 * server-sent password to USERDETAILS. onPostExecute, on the UI thread, switches on returnCode.
 * Success calls each next action with a congratulations message; every other code runs the
 * cascading actions with a failure title and message.
 */
package com.bratavo.medsimple.functions;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.HttpUtils;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.dynamicapp.RalmezoActivityImpl;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.dao.TableDao;
import com.bratavo.medsimple.helper.MDHConstants;
import com.bratavo.medsimple.helper.MDHUtility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom function to assign a coupon for a drug through the server
 */
public class MDHAssignCouponFunction implements CustomFunctionInterface {
	Context			context;
	ActionModel 	action;
	View			parentView;
	View			view;
	/**
	 * Written by saveJSONToDB on the background thread and read by onPostExecute. If a response
	 * cannot be parsed, it keeps its previous value, which is -2 on a new instance.
	 */
	int 			returnCode = -2;

	@Override
	public Object execute(Context context,
						  View view,
						  View parentView,
						  ActionModel action,						
						  Bundle targetParameterValueList) {
		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;
		
		// Validate parameters
		if (action.sTarget == null) {
			return false;
		}
		// check if activity calling this action is an instance of RalmezoActivity
		RalmezoActivity dynamicActivity = Utilities.getActivity(context, view, parentView);
		if (null == dynamicActivity) {
			System.out.println("Unable to find parent activity. Please check the control on which this action is attached to.");
			return false;
		}
		
		// Without a network the call returns false and no alert or cascading action runs.
		if (!MDHUtility.isNetworkAvailable(context)) {
			return false;
		}
		MyTask task = new MyTask(targetParameterValueList, dynamicActivity, action);
		task.execute();
		// Always false here; the real outcome is delivered later through onPostExecute.
		return false;
	}

	/**
	 * Save the data into datbase
	 * @param jsonObject
	 * @param sDBName
	 * @param drugid
	 * @param couponId
	 * @return
	 */
	private boolean saveJSONToDB(JSONObject jsonObject, String sDBName,String drugid,String couponId) {
		boolean bReturnValue = false;
		try {
			try {
				// optString yields "" for a missing key, and parseInt("") throws, which maps to
				// -2. A null jsonObject throws NullPointerException instead; the outer catch logs
				// it and returnCode keeps its prior value.
				returnCode = Integer.parseInt(jsonObject.optString("returnCode"));
			} catch (NumberFormatException e) {
				returnCode = -2;
			}
			if (MDHConstants.URL_RESPONSE_SUCCESS_CODE == returnCode){
				// getString throws JSONException if the key is absent. That exception is caught
				// below, returnCode stays at the success code, and onPostExecute still takes the
				// success path.
				String assignedCoupon = jsonObject.getString("assignedCoupon");
				if(assignedCoupon != null){
					ContentValues cv = new ContentValues(1);
					cv.put("assignedcoupon",assignedCoupon);
		            TableDao.updateColumn(sDBName, "COUPON", cv, "drugrefid = "+ DatabaseUtils.sqlEscapeString(String.valueOf(drugid)) +" and couponid = "+DatabaseUtils.sqlEscapeString(String.valueOf(couponId)));
				}				
				return true;
			} else if(MDHConstants.URL_RESPONSE_AUTH_FAILURE_CODE == returnCode){
				// optString returns "" rather than null for an absent key. The null check
				// therefore passes, and the value is written to USERDETAILS with no where clause.
				// This branch still returns false.
				String passwordFromServer = jsonObject.optString("password");
				if(passwordFromServer != null){
					ContentValues cv = new ContentValues(1);
					cv.put("password",passwordFromServer);
		            TableDao.updateColumn(sDBName, "USERDETAILS", cv, null);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch(Exception e) {
			LogManager.logWTF(e, "Unable to fetch drug data");
		}
		// Stays false on every path except the success return above.
		return bReturnValue;
	}
	
	/**
	 * Subclass of AsyncTask for fetching data in the background. 
	 *
	 */
	public class MyTask extends AsyncTask<Void, Void, Integer> {

		private RalmezoActivity	dynamicActivity;
		private ActionModel 		action;
		private Bundle				targetParameterValueList;
		private boolean 			isAssignCouponSuccessful = false;
		
		public MyTask(Bundle targetParameterValueList, RalmezoActivity dynamicActivity, ActionModel action) {
			super();
			this.targetParameterValueList = targetParameterValueList;
			this.dynamicActivity = dynamicActivity;
			this.action = action;
		}
		
		@Override
		public void onPreExecute() {			
			// Paired with the progressBar call passing 0 in onPostExecute, which runs on every
			// outcome.
			RalmezoActivityImpl.progressBar(dynamicActivity,1,null);
		}

		@Override
		public Integer doInBackground(Void... arg0) {
			// First create full URL by replacing parameters
			String sDeparameterizedRemoteDataSource = "<GLOBAL:base_url>assigncoupon/format/json";
			// Fills placeholders such as <GLOBAL:base_url> from the bundle and content database
			// before the request is made.
			sDeparameterizedRemoteDataSource = Utilities.replaceParameterisedStrings(sDeparameterizedRemoteDataSource, targetParameterValueList, action.sContentDbName, 49);
			
			StringBuffer sErrorMsg = new StringBuffer();
			HashMap<String, String> mRequestParameter = new HashMap<String,String>();
			
			// Get user details
			try{
				// If the read fails, the method returns 0 before any request. onPostExecute
				// ignores that result and switches on returnCode, so the failure message comes
				// from the default branch.
				HashMap<String, String> userDetailsParams = TableDao.get1Row(action.sContentDbName, "USERDETAILS", null);
				String password = userDetailsParams.get("password");
				String deviceToken = userDetailsParams.get("devicetoken");
				
				// Null credentials do not stop the request; HashMap stores the null values and
				// they are sent as they are.
				if(null == password || null == deviceToken ){
					isAssignCouponSuccessful = false;
				}				
				mRequestParameter.put("password", userDetailsParams.get("password"));
				mRequestParameter.put("deviceToken", userDetailsParams.get("devicetoken"));
			} catch (Exception e){
				System.out.println("MDHDrugReferenceFetchFunction:(): Error fetching User Details."+e.getMessage());
				isAssignCouponSuccessful = false;
				return 0;// fetch user details failed
			}
			
			String drugIDInputParameter = targetParameterValueList.getString("drugid");
			String couponid = targetParameterValueList.getString("id");
			
			// Null ids likewise do not stop the request; they are put into the parameter map and
			// also passed to saveJSONToDB.
			if(null == drugIDInputParameter || null == couponid ){
				isAssignCouponSuccessful = false;
			}
			mRequestParameter.put("drugId", drugIDInputParameter);
			mRequestParameter.put("couponId", couponid);
			
			// 2 selects the POST request method
			JSONObject jsonObject = HttpUtils.getJSONResponse(sDeparameterizedRemoteDataSource, 2, mRequestParameter);
			try{
				if (jsonObject != null && jsonObject.has("Errorl23o90"))
					sErrorMsg.append(jsonObject.getString("Errorl23o90"));
			} catch (JSONException exp){
			}
			
			// Runs on the background thread, so the COUPON or USERDETAILS update happens before
			// onPostExecute reads returnCode.
			boolean bResult = saveJSONToDB(jsonObject,action.sContentDbName, drugIDInputParameter, couponid);
			if (!bResult)
				sErrorMsg.append("Unable to save JSON object into database returned from url: "+sDeparameterizedRemoteDataSource);

			isAssignCouponSuccessful = bResult;
			return 1;
		}

		@Override
		public void onPostExecute(Integer result) {
			
			RalmezoActivityImpl.progressBar(dynamicActivity,0,null);
			
			String message="";
			String title = "Alert";
			// The switch uses returnCode from saveJSONToDB, not the Integer result passed in.
			switch (returnCode) {
			case MDHConstants.URL_RESPONSE_VERSION_NOT_SUPPORTED_CODE: // LIST of Errors comming from server.
				onAssignCouponFailure("Current Version not supported. Please upgrade to latest version.","Alert");
				return;
			case MDHConstants.URL_RESPONSE_INVALID_EMAIL_CODE:
				onAssignCouponFailure("Please enter a valid email address.","Alert");
				return;
			case MDHConstants.URL_RESPONSE_MISSING_PARAM_CODE:
				onAssignCouponFailure("Missing Parameters. Please try again","Alert");
				return;
			case MDHConstants.URL_RESPONSE_EMAIL_UNAVAILABLE:
				onAssignCouponFailure("Email address already registered. Please Re-enter email address.","Alert");
				return;
			case MDHConstants.URL_RESPONSE_COUPON_NOT_AVAILABL_CODE:
				onAssignCouponFailure("We are out of coupons at this time, so please try again later. The company that makes this medication " +
									  "has a coupon program on their website, where you can visit to learn more. The name of the company should be displayed under your cost savings options."
									  ,"We're so sorry!");
				return;
			case MDHConstants.URL_RESPONSE_INVALID_COUPON_ID_CODE:
				onAssignCouponFailure("Unable to connect to server. Please check network connection or airplane mode on your device.","Alert");
				return;
			case MDHConstants.URL_RESPONSE_INVALID_USER_AGENT_CODE:
				onAssignCouponFailure("Assigning Coupon Failed. Please try again.","Alert");
				return;
			case MDHConstants.URL_RESPONSE_INTERNET_CONNECTION_FAILURE_CODE:
				onAssignCouponFailure("Unable to connect to server. Please check network connection or airplane mode on your device.","Alert");
				return;
			case MDHConstants.URL_RESPONSE_SUCCESS_CODE:
				// Each next action gets its own transformed bundle with title, message and
				// screen_name "mdhcoupon" added, and is then called directly with the outer
				// context and views.
				ActionModel[] actions = action.getNextActions();					
				if(actions != null) {
					for (int i=0; i<actions.length; i++) {
						Bundle newTargetParameterValueList = actions[i].transformTargetParameterList(targetParameterValueList);
						
						//Adding title and message for Popup
						title = "Congratulations";
						newTargetParameterValueList.putString("title", title);
						
						newTargetParameterValueList.putString("screen_name", "mdhcoupon");
						
						message = "Your coupon is activated! Just show it to your pharmacist to redeem your savings!";
						newTargetParameterValueList.putString("message", message);
						
						Action.callAction(MDHAssignCouponFunction.this.context, MDHAssignCouponFunction.this.view, MDHAssignCouponFunction.this.parentView,
								          actions[i], newTargetParameterValueList);
					}
				}
				break;
			// Any code not listed, including -2 when no response was parsed, ends here.
			default:
				onAssignCouponFailure("Assigning Coupon Failed. Please try again.","Alert");
				return;
			}
		}
		
		/**
		 * Passes the failure title and message on to the cascading actions.
		 * @param message
		 * @param title
		 */
		private void onAssignCouponFailure(String message, String title) {
			// Writes into the task's original bundle, which is the same object the caller passed
			// to execute. The cascading actions for this action then run with it.
			targetParameterValueList.putString("title", title);
			targetParameterValueList.putString("message", message);
			Action.executeCascadingActions(MDHAssignCouponFunction.this.context, MDHAssignCouponFunction.this.view, 
									       MDHAssignCouponFunction.this.parentView, action,	targetParameterValueList,false);
		}
	}
}
