/*
 * Fills a screen's web view with dose images for a patient's drug when the action comes from the
 * button named q4button. execute finds the hosting DynamicActivity and runs a query, with <drugid>
 * taken from the parameter bundle, to list image names. It then locates the first WEBVIEW control
 * and its view, and either sets a not-available label or calls showImages. showImages asks
 * ImageManager to fetch each image with the user's stored credentials, then loads an HTML table
 * whose img tags point at those file names in the app files directory. execute returns true only
 * after the web view was filled, and false on every early exit.
 */
package com.bratavo.medsimple.functions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.ConfigManager;
import com.ralmezo.avm.ImageManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.controls.IMAGE;
import com.ralmezo.avm.controls.WEBVIEW;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.dynamicapp.RalmezoActivityImpl;
import com.ralmezo.avm.dynamicapp.DynamicActivity;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;
import com.ralmezo.avm.models.dao.TableDao;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class MDHOnResumeDrugDoseImage implements CustomFunctionInterface{

	Context context;
	ActionModel action;
	View parentView;
	View view;
	
	@Override
	public Object execute(Context context, View view, View parentView,
			ActionModel action, Bundle targetParameterValueList) {
		
		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;
		
		if (action.sTarget == null)
			return false;

		// get the activity in which this control resides.
		RalmezoActivity activityObject = Utilities.getActivity(context, view, parentView);

		if(activityObject == null || !(activityObject instanceof DynamicActivity)){
			System.out.println("Unable to find parent activity. Please check the control on which this action is attached to.");
			return false;
		}
		
		if(targetParameterValueList == null)
			return false;

		DynamicActivity dynamicActivity = (DynamicActivity) activityObject;
		String sButtonName = targetParameterValueList.getString("buttonname");
		if(sButtonName != null && sButtonName.equalsIgnoreCase("q4button")){

			String imageQuery = "select imagname from DRUGREFDOSEIMAGE where drugrefstrengthid in (select drugrefstrengthid from DRUGREFDOSESTRENGTH strength, PATIENTDRUGDATA drugdata where strength.strengthid = drugdata.dosestrengthid and drugdata.drugid = <drugid> and strength.drugrefformid =(select drugrefformid from DRUGREFDOSEFORM where doseformid = drugdata.doseformid and drugrefid = <drugid> ))";
			imageQuery = Utilities.replaceParameterisedStrings(imageQuery, targetParameterValueList, action.sContentDbName, 1);
			String[] queryResult = TableDao.getValuesFromDb(imageQuery, action.sContentDbName);

			
			Vector<ControlModel> controlsInScreen = dynamicActivity.vControlsInScreenAndTitle;
			Iterator<ControlModel> di = controlsInScreen.iterator();
			ControlModel webViewControl = null;
			// Takes the first control whose type id matches ConfigManager's WEBVIEW id; any later
			// web view on the screen is ignored.
			while(di.hasNext()){
				ControlModel controlModel = di.next();
				if(controlModel.getType() == ConfigManager.getInstance().getControlId("WEBVIEW")){
					webViewControl = controlModel;
					break;
				}
			}
			if(webViewControl == null)
				return false;

			WEBVIEW webView = (WEBVIEW) RalmezoActivityImpl.findViewInScreen(dynamicActivity, webViewControl);
			if(webView == null)
				return false;

			// A null or empty result shows the text label instead, so showImages is never handed
			// an empty array.
			if(queryResult == null || queryResult.length == 0){
				showNotAvailableLabel(webView);
			}else{
				showImages(dynamicActivity,webView, queryResult);
			}
		}else{
			return false;
		}
		
		return true;
	}
	
	private void showImages(DynamicActivity dynamicActivity, WEBVIEW webView, String[] queryResult){
		
		HashMap<String,String> postCallParameters = new HashMap<String,String>();
		// Without both a password and a device token the method returns before any fetch, and the
		// web view keeps whatever it showed before.
		HashMap<String,String> userDetailsParams = TableDao.get1Row(action.sContentDbName, "USERDETAILS", null);
		String password = null;
		String deviceToken = null;
		
		password = userDetailsParams.get("password");
		deviceToken = userDetailsParams.get("devicetoken");
		
		if(password == null || deviceToken == null){
			return;
		}
		
		postCallParameters.put("password", password);
		postCallParameters.put("deviceToken", deviceToken);

		// The same parameter map is reused for every image, and only imageURI is replaced on each
		// pass.
		for (String imagepath : queryResult) {
			
			ControlModel controlModel = new ControlModel();
			int fX = 20;
			int fY = 20;
			int fWidth = 15;
			int fHeight = 15;
			
			controlModel.fX = fX;
			controlModel.fY = fY;
			controlModel.setType("IMAGE");
			controlModel.iScreenId = 42;
			
			controlModel.fWidth = fWidth;
			controlModel.fHeight = fHeight;
			
			// Fetch each image from the server through an IMAGE control, saved under its file name.
			postCallParameters.put("imageURI", getImageUri(imagepath));
			IMAGE imageView = new IMAGE(context, controlModel);
			imageView.initialize(webView, null, dynamicActivity.screenModel);
			
			String imageURL = Utilities.replaceParameterisedStrings("<GLOBAL:base_url>getimage/format/json", new Bundle(), action.sContentDbName, 49);
			// The file name passed last must match the one generateHTMLString puts in each img
			// src, or the table points at names the fetch did not use.
			ImageManager.getInstance().UpdateView(imageView, imageURL, false, 2, postCallParameters, formatFileName(imagepath));
			
		}
		
		//update web view with html string generated from image url's
		
		ScreenModel screenModel = dynamicActivity.screenModel;
		
		// The cast happens before multiplying by 100, so sizes move in steps of 100: a height of
		// 800 gives 800/480 = 1.67, cast to 1, so 100px, and any height under 480 gives 0.
		int imagedimension = ((int)(screenModel.fHeight/480.0F))*100;
		String htmlString = generateHTMLString(queryResult, imagedimension);
		
		webView.loadDataWithBaseURL("", htmlString, "text/html", "utf-8", "");
		
	}
	
	/**
	 * Lays images out three per row: a row opens when the count before an image is a multiple of 3
	 * and closes when the count after it is. With 4 images, rows open at 0 and 3, the first row
	 * closes after the third image, and the final check closes the second row because 4 % 3 is 1.
	 */
	private String generateHTMLString(String[] queryResult, int imagedimension ){

		StringBuffer buffer = new StringBuffer();
		buffer.append("<html><table align=\"center\">");

		String basepath = Utilities.getFilesDir();
		basepath.replace(File.separatorChar, '/');
		// Each img src becomes an absolute file URL under the directory that Utilities.getFilesDir
		// returns.
		basepath = "file://"+basepath+"/";

		int itemno = 0;
		for (String imagepath : queryResult) {

			if(itemno%3 == 0)
				buffer.append("<tr>");

			buffer.append("<td>");
			buffer.append("<img src=\""+basepath+formatFileName(imagepath)+"\" width=\""+imagedimension+"px\" height=\""+imagedimension+"px\" >");
			buffer.append("</td>");
			
			itemno++;

			if(itemno%3 == 0)
				buffer.append("</tr>");

		}
		
		if(itemno%3 != 0) buffer.append("</tr>");
		
		buffer.append("</table></html>");
		return buffer.toString();
		
	}
	
	private String formatFileName(String imagepath){
		// lastIndexOf gives -1 when there is no slash, so the whole string is kept; "a/b/c.png"
		// becomes "c.png".
		int index = imagepath.lastIndexOf('/');
		return imagepath.substring(index+1);
	}
	
	private String getImageUri(String imagepath){
		
		return imagepath;
	}

	private void showNotAvailableLabel(WEBVIEW webView){
		webView.setValue("No Image Data Available");
	}
}
