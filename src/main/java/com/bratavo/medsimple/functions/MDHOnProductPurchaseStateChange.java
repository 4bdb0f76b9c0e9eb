/*
 * Reports an in-app purchase state change to the server's makeassetavailable endpoint and, when
 * the server accepts it, stores the product expiration date from the reply. execute merges the
 * password and device token from the USERDETAILS row with purchase fields from the parameter
 * bundle, posts the map, and checks returnCode and transactionCode in the JSON reply. It returns 1
 * when the expiration date is stored. It returns false for a missing target, no network or a
 * transaction the server does not accept, and 0 for missing credentials, read or parse errors, a
 * null reply or a failed store.
 */
package com.bratavo.medsimple.functions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Constants;
import com.ralmezo.avm.HttpUtils;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.dao.TableDao;
import com.bratavo.medsimple.helper.MDHUtility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MDHOnProductPurchaseStateChange implements CustomFunctionInterface{

	ActionModel action;
	Context context;
	View parentView;
	View view;
	int returnCode = -2; 
	
	@Override
	public Object execute(Context context, View view, View parentView,
			ActionModel action, Bundle targetParameterValueList) {
		
		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;
		
		if (action.sTarget == null)
			return false;

		if(!MDHUtility.isNetworkAvailable(context)){
			return false;
		}

		String sDataSource = "<GLOBAL:base_url>makeassetavailable/format/json";
		sDataSource = Utilities.replaceParameterisedStrings(sDataSource, targetParameterValueList, action.sContentDbName, 49);

		int nMode = 2;

		StringBuffer sErrorMsg = new StringBuffer();
		
		HashMap<String,String> mRequestParameter = new HashMap<String,String>();

		try {
			
			// Any exception while reading this row or the bundle values lands in the catch below,
			// which logs it and returns 0 before any request is made.
			HashMap<String,String> userDetailsParams = TableDao.get1Row(action.sContentDbName, "USERDETAILS", null);
			String password = userDetailsParams.get("password");
			String deviceToken = userDetailsParams.get("devicetoken");
			
			if(password == null || deviceToken == null){
				return 0;
			}
			
			mRequestParameter.put("password", userDetailsParams.get("password"));
			mRequestParameter.put("deviceToken", userDetailsParams.get("devicetoken"));
			// Bundle.getString yields null for an absent key, so a missing purchase field goes
			// into the map as null rather than stopping the call.
			mRequestParameter.put("productId", targetParameterValueList.getString("product_id"));
			mRequestParameter.put("receipt", targetParameterValueList.getString("order_id"));
			mRequestParameter.put("purchase_time", targetParameterValueList.getString("purchase_time"));
			// The marketplace label is "Amazon" only when Constants.iOS equals 4, and "Google"
			// otherwise.
			mRequestParameter.put("market_place", Constants.iOS == 4 ? "Amazon":"Google");
			mRequestParameter.put("payload", targetParameterValueList.getString("developer_payload"));
			mRequestParameter.put("purchase_state", targetParameterValueList.getString("purchase_state"));
			mRequestParameter.put("sandbox", "false");
			mRequestParameter.put("purchase_token", targetParameterValueList.getString("purchase_token"));
						

		} catch (Exception e) {
			LogManager.logError("MDHDrugReferenceFetchFunction:(): Error fetching User Details."+e.getMessage());
			return 0;
		}
		JSONObject jsonObject = null;
		boolean bResult = false;
		// Credentials are kept out of the log.
		HashMap<String,String> loggedParameters = new HashMap<String,String>(mRequestParameter);
		loggedParameters.remove("password");
		loggedParameters.remove("deviceToken");
		LogManager.logDebug("Calling makeassetavailable:"+loggedParameters.toString());
		jsonObject = HttpUtils.getJSONResponse (sDataSource, nMode, mRequestParameter);
		LogManager.logDebug("Response from makeassetavailable:"+jsonObject);

		if (jsonObject == null)
			return 0;

		try {
			
			if (jsonObject.has("Errorl23o90"))
			{
					sErrorMsg.append(jsonObject.getString("Errorl23o90"));
			}
			// A reply without returnCode, or with returnCode 0 but no transactionCode, throws
			// JSONException and returns 0. For example, {"returnCode":0,"transactionCode":1} sets
			// bResult and goes on to store the date, transactionCode 2 returns false, and
			// returnCode 3 returns false without reading transactionCode.
			int returnCode = jsonObject.getInt("returnCode");
			if(returnCode == 0){
				int transactionCode = jsonObject.getInt("transactionCode");
				if(transactionCode == 1){
					bResult = true;
				}else{
					bResult =  false;
				}
			}

			if (bResult)
			{
				// The expiration date is read from this same reply, and 1 is returned only when
				// MDHUtility reports that it was stored.
				if(MDHUtility.persistProductExpirationDate(jsonObject, action.sContentDbName)){				
					return 1;
				}else{
					return 0;
				}
			}
			else
			{
				return false;
			}
		} catch (JSONException e) {
			return 0;
		}
	}

}
