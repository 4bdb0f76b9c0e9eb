/*
 * Shows dose images for a patient's drug in a screen's web view when triggered by the button named
 * q4button, with the database query and control lookup done in an AsyncTask. execute checks for a
 * target, a DynamicActivity host and a non-null bundle, starts MyTask, and returns false whether
 * or not anything is shown later. MyTask calls progressBar with 1 before its background step and
 * with 0 after it. doInBackground lists image names, finds the first WEBVIEW, and posts either the
 * label or showImages to the UI thread. showImages reads the outer action field that execute sets,
 * so execute must have run first.
 */
package com.bratavo.medsimple.functions;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.ConfigManager;
import com.ralmezo.avm.ImageManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.controls.IMAGE;
import com.ralmezo.avm.controls.WEBVIEW;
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

public class MDHOnResumeDrugDoseImageBk implements CustomFunctionInterface{

	Context context;
	ActionModel action;
	View parentView;
	View view;
	
	@Override
	public Object execute(Context context, View view, View parentView,
			ActionModel action, Bundle parameters) {
		
		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;
		
		if (action.sTarget == null)
			return false;

		// get the activity in which this control resides.
		Object activityObject = Utilities.getActivity(context, view, parentView);

		if(activityObject == null || !(activityObject instanceof DynamicActivity)){
			System.out.println("Unable to find parent activity. Please check the control on which this action is attached to.");
			return false;
		}

		DynamicActivity dynamicActivity = (DynamicActivity) activityObject;
		if(parameters == null)
			return false;
		
		// The task keeps its own references to the bundle, activity and action, and execute
		// returns as soon as the task is started.
		new MyTask(parameters, dynamicActivity, action).execute();
		
		return false;
	}
	
	/**
	 * Runs the lookup off the UI thread, and results reach the screen only through the Runnable
	 * posted from doInBackground.
	 */
	public class MyTask extends AsyncTask<Void, Void,  Integer>{

		private Bundle targetParameterValueList;
		private DynamicActivity dynamicActivity;
		private ActionModel action;

		public MyTask(Bundle targetParameterValueList, DynamicActivity dynamicActivity, ActionModel action){
			this.targetParameterValueList = targetParameterValueList;
			this.dynamicActivity = dynamicActivity;
			this.action = action;
		}
		
		@Override
		public void onPreExecute(){
			RalmezoActivityImpl.progressBar(dynamicActivity, 1, null);
		}
		
		@Override
		public Integer doInBackground(Void... params) {
			
			// Any button name other than q4button, compared ignoring case, makes doInBackground
			// return 0 without touching the screen.
			String sButtonName = targetParameterValueList.getString("buttonname");
			if(sButtonName != null && sButtonName.equalsIgnoreCase("q4button")){

				String imageQuery = "select imagname from DRUGREFDOSEIMAGE where drugrefstrengthid in (select drugrefstrengthid from DRUGREFDOSESTRENGTH strength, PATIENTDRUGDATA drugdata where strength.strengthid = drugdata.dosestrengthid and drugdata.drugid = <drugid> and strength.drugrefformid =(select drugrefformid from DRUGREFDOSEFORM where doseformid = drugdata.doseformid and drugrefid = <drugid> ))";
				imageQuery = Utilities.replaceParameterisedStrings(imageQuery, targetParameterValueList, action.sContentDbName, 1);
				// The query runs on the background thread; a null or empty result still posts a
				// Runnable, which then shows the not-available label.
				String[] queryResult = TableDao.getValuesFromDb(imageQuery, action.sContentDbName);
				
				Vector<ControlModel> controlsInScreen = dynamicActivity.vControlsInScreenAndTitle;
				Iterator<ControlModel> di = controlsInScreen.iterator();
				ControlModel webViewControl = null;
				while(di.hasNext()){
					ControlModel controlModel = di.next();
					if(controlModel.getType() == ConfigManager.getInstance().getControlId("WEBVIEW")){
						webViewControl = controlModel;
						break;
					}
				}
				// Returns 0 when the screen has no WEBVIEW control or its view cannot be found.
				// The result is 1 once the images or the empty label have been handed to the UI
				// thread.
				if(webViewControl == null)
					return 0;

				final WEBVIEW webView = (WEBVIEW) RalmezoActivityImpl.findViewInScreen(dynamicActivity, webViewControl);
				if(webView == null)
					return 0;

				// Views are created and the web view is loaded on the UI thread.
				dynamicActivity.runOnUiThread(new Runnable() {
					// The Runnable captures webView and queryResult; webView is final and
					// queryResult is never reassigned, which Java requires for locals used inside
					// an anonymous class.
					public void run() {
						if(queryResult == null || queryResult.length == 0){
							showNotAvailableLabel(webView);
						}else{
							showImages(dynamicActivity,webView, queryResult);
						}
					}
				});
			}else{
				return 0;
			}
			
			return 1;
		}
		
		@Override
		public void onPostExecute( Integer result ) {
			// Runs after doInBackground returns with either 0 or 1, so the progressBar call with 0
			// follows both outcomes.
			RalmezoActivityImpl.progressBar(dynamicActivity, 0, null);
		}

	}
	
	private void showImages(DynamicActivity dynamicActivity, WEBVIEW webView, String[] queryResult){
		
		HashMap<String,String> postCallParameters = new HashMap<String,String>();
		// action here is the outer object's field stored by execute, not MyTask's own action
		// field.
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
			
			// Each IMAGE model also carries the action's system and content database names.
			controlModel.sSystemDbName = action.sSystemDbName;
			controlModel.sContentDbName = action.sContentDbName;
			
			// Fetch each image from the server through an IMAGE control, saved under its file name.
			postCallParameters.put("imageURI", getImageUri(imagepath));
			IMAGE imageView = new IMAGE(context, controlModel);
			imageView.initialize(webView, null, dynamicActivity.screenModel);
			
			String imageURL = Utilities.replaceParameterisedStrings("<GLOBAL:base_url>getimage/format/json", new Bundle(), action.sContentDbName, 49);
			ImageManager.getInstance().UpdateView(imageView, imageURL, false, 2, postCallParameters, formatFileName(imagepath));
			
		}
		
		//update web view with html string generated from image url's
		
		ScreenModel screenModel = dynamicActivity.screenModel;
		
		// Integer step sizing: a height of 960 gives 960/480 = 2, so 200px, while any height under
		// 480 gives 0.
		int imagedimension = ((int)(screenModel.fHeight/480.0F))*100;
		String htmlString = generateHTMLString(queryResult, imagedimension);
		
		webView.loadDataWithBaseURL("", htmlString, "text/html", "utf-8", "");
		
	}
	
	private String generateHTMLString(String[] queryResult, int imagedimension ){

		StringBuffer buffer = new StringBuffer();
		buffer.append("<html><table align=\"center\">");

		String basepath = Utilities.getFilesDir();
		basepath = basepath.replace(File.separatorChar, '/');
		basepath = "file://"+basepath+"/";

		int itemno = 0;
		// Three cells per row: with 3 images the row opens at 0 and closes after the third image,
		// and the final check adds nothing because 3 % 3 is 0.
		for (String imagepath : queryResult) {

			if(itemno%3 == 0)
				buffer.append("<tr>");

			buffer.append("<td>");
			buffer.append("<img src=\""+basepath+formatFileName(imagepath)+"\" width=\""+imagedimension+"px\" height=\""+imagedimension+"\" >");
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
		// Keeps only the text after the last slash; a name with no slash comes back whole.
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
