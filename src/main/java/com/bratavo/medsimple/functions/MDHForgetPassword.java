/*
 * Requests a password reset for an entered email address. execute checks the target, activity, a
 * non-empty bundle, network access and the email's presence and format, showing an alert for
 * either email problem, then starts MyTask and returns false. MyTask posts the email in the
 * background and stores the server's numeric returnCode in urlReturnCode. onPostExecute compares
 * that value with the success code and shows either a success alert followed by the action's
 * cascading actions or an invalid email alert.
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
import com.bratavo.medsimple.helper.MDHConstants;
import com.bratavo.medsimple.helper.MDHUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This function is used in the forget password screen.
 * This function sends the entered email address to the server to request a password reset.
 */

public class MDHForgetPassword implements CustomFunctionInterface {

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
		} else if(targetParameterValueList == null || targetParameterValueList.size() == 0 ) {
			return false;
		} else {
			boolean isNwAvailable  = MDHUtility.isNetworkAvailable(context);
			if(!isNwAvailable){
				return false;
			}
			String sEmail = targetParameterValueList.getString("email");
			// A missing email is treated like an empty one, so both get the same required field
			// alert.
			if(sEmail == null){
				sEmail = "";
			}

			if(sEmail.equals("")){
				ALERT.showAlert(context, "Required", "Email is a required field");
				return false;
			}
			else if(!sEmail.equals("")){
				// Format is judged by Utilities.isEmail; a failing address gets its own alert and
				// the request is never sent.
				boolean bResult = Utilities.isEmail(sEmail);
				if(!bResult){
					String sStrMsg = "Please Enter correct Email Address";
					ALERT.showAlert(context, "Invalid Input", sStrMsg);
					return false;
				}
			}

			
			MyTask myTask = new  MyTask(targetParameterValueList, activity, action, sEmail);
			myTask.execute();

			// The call returns false even when the request is started; the follow-up actions run
			// only from onPostExecute on success.
			returnValue  = false;
		}

		return returnValue;
	}

	public class MyTask extends AsyncTask<Void, Void, Integer> {
		private Bundle targetParameterValueList;
		private RalmezoActivity dynamicActivity;
		private ActionModel action;
		private String emailParameter;
		/**
		 * Starts at the connection failure code, so a missing reply or an unparsable returnCode
		 * leaves a non-success value and onPostExecute shows the invalid email alert.
		 */
		private int 		 urlReturnCode = MDHConstants.URL_RESPONSE_INTERNET_CONNECTION_FAILURE_CODE;

		public MyTask(Bundle targetParameterValueList, RalmezoActivity dynamicActivity, ActionModel action, String sEmail) {
			this.targetParameterValueList = targetParameterValueList;
			this.dynamicActivity = dynamicActivity;
			this.action = action;
			this.emailParameter = sEmail;
		}

		@Override
		public void onPreExecute(){
			RalmezoActivityImpl.progressBar(this.dynamicActivity, 1, null);
		}

		@Override
		public Integer doInBackground(Void... params) {
			int retCode = 0;
			String sRemoteDataSource = "<GLOBAL:base_url>forgotpassword/format/json";
			sRemoteDataSource = Utilities.replaceParameterisedStrings(sRemoteDataSource, targetParameterValueList, action.sContentDbName, 49);

			JSONObject jsonObject = null;
			StringBuffer sErrorMsg = new StringBuffer();

			Bundle mRequestParameter =  new Bundle();
			mRequestParameter.putString("email", emailParameter);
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

			boolean bResult = false;		
			// No response from the server leaves no return code.
			String  retunCodeString = jsonObject == null ? null : jsonObject.optString("returnCode");
			if(retunCodeString == null) {
				return retCode;
			}
			try{
				urlReturnCode = Integer.parseInt(retunCodeString);
			}catch (NumberFormatException e) {
				LogManager.logError("Error in parsing return code"+ retunCodeString);
			}
			if(!bResult){
				sErrorMsg.append("Unable to save JSON object into database returned from url: " + sRemoteDataSource);
			}

			retCode = 1;

			return retCode;
		}
		@Override
		public void onPostExecute(Integer result) {
			RalmezoActivityImpl.progressBar(this.dynamicActivity, 0, null);
			// Only urlReturnCode decides the outcome; the Integer result from doInBackground is
			// not consulted.
			if(urlReturnCode == MDHConstants.URL_RESPONSE_SUCCESS_CODE){
				String sStrMsg = "Email has been sent to your registered email address for resetting the password.";
				ALERT.showAlert(context, "Success", sStrMsg);
				// Cascading actions follow the success alert and use the context and views stored
				// by the most recent execute call.
				Action.executeCascadingActions(context, view, parentView, this.action, this.targetParameterValueList, false);
			}else{
				String sStrMsg = "Invalid Email. Please try again.";
				ALERT.showAlert(context, "Alert", sStrMsg);
			}
		}
	}
}
