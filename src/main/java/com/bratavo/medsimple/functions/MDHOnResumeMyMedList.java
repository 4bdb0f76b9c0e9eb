/*
 * Prepares the saved medication list screen when it resumes. It finds the email button, the
 * background image and the list among the screen's controls, then sets their visibility from the
 * local subscription state and the list's row count. When the list has rows, it builds an HTML
 * email body from the patient's drug records and profile name. It stores that body in the
 * _properties table under the key medlist_email_body. execute returns false only for a missing
 * target or a missing DynamicActivity host, and true otherwise.
 */
package com.bratavo.medsimple.functions;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.ConfigManager;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.controls.LIST;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.dynamicapp.RalmezoActivityImpl;
import com.ralmezo.avm.dynamicapp.DynamicActivity;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.dao.TableDao;
import com.bratavo.medsimple.helper.MDHUtility;

import java.util.Iterator;

public class MDHOnResumeMyMedList implements CustomFunctionInterface{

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
			LogManager.logError("Unable to find parent activity. Please check the control on which this action is attached to.");
			return false;
		}
		
		DynamicActivity dynamicActivity = (DynamicActivity) activityObject;
		
		ControlModel listControl = null;
		ControlModel emailButton = null;
		ControlModel backgroundImage = null;
		View backgroundView = null;
		View buttonView = null;
		View listView = null;
		Iterator<ControlModel> di = dynamicActivity.vControlsInScreenAndTitle.iterator();
		// Name matches are checked before the type check, so a control named email_button or
		// background is never taken as the list. The scan stops once all three are found and
		// otherwise walks every control.
		while(di.hasNext()){
			ControlModel controlModel = di.next();
			if(controlModel.sName.equalsIgnoreCase("email_button")){
				emailButton = controlModel;
				buttonView = RalmezoActivityImpl.findViewInScreen(dynamicActivity, emailButton);
			}else if(controlModel.sName.equalsIgnoreCase("background")){
				backgroundImage	= controlModel;
				backgroundView = RalmezoActivityImpl.findViewInScreen(dynamicActivity, backgroundImage);
			}else if(controlModel.getType() == ConfigManager.getInstance().getControlId("LIST")){
				listControl = controlModel;
				listView = RalmezoActivityImpl.findViewInScreen(dynamicActivity, listControl);
			}
			if(emailButton != null && listControl != null && backgroundImage !=null){
				break;
			}
		}
		
		//If subscription is not available dont display buttons.
		if(!MDHUtility.isSubscriptionAvailableLocally(action.sContentDbName)){
			// In this case the list row count is not looked at, and the method still returns true.
			buttonView.setVisibility(View.INVISIBLE);
			backgroundView.setVisibility(View.INVISIBLE);
			return true;
		}
		
		// If no LIST control was found, or its view is not a LIST, the button keeps its current
		// visibility.
		if(listView instanceof LIST){
			LIST listControlView = (LIST) listView;
			int rowCount = listControlView.getCount();
			if(rowCount <= 0){
				buttonView.setVisibility(View.INVISIBLE);
			}else{
				// The body is rebuilt before the button is shown, so the stored text matches the
				// database at this resume.
				generateEmailBody(action.sContentDbName);
				buttonView.setVisibility(View.VISIBLE);
			}
			
		}

		return true;
	}

	private void generateEmailBody(String databaseName){

		// In SQLite, || with a NULL operand yields NULL, so each looked-up part that a drug may
		// lack is read through ifnull as an empty string.
		String sQuery = "select ( ifnull((select name from drugs a where a.drugid = b.drugid),'')||' '|| ifnull((select displayname from strengths a where b.dosestrengthid = a.strengthid ),'')) as body,  ifnull(doseamount,'') ||' '||ifnull((select doseunitname from doseunit a where a.doseunitid = (select doseunitid from drugrefdoseform a where a.drugrefid = b.drugid and a.DOSEFORMID = b.doseformid)),'')||' '|| ifnull(dosefrequencynumber,'') ||' '|| ifnull((select displayname from periodunits a where a.periodunitid = b.dosefrequencyunit),'') as howtotake, notes from patientdrugdata b"
				+ " where b.action != 0"
				+ " order by body";

		// Rows with action 0 are left out and the rest are sorted by body. For example, a drug "X"
		// with strength "10 mg", dose 1, unit "tablet", frequency 2 and period "day" gives body "X
		// 10 mg" and howtotake "1 tablet 2 day".
		Cursor dbQueryCursor = TableDao.createCursor(databaseName, sQuery, null);
		StringBuffer buffer = new StringBuffer();
		
		String[] profileQueryResult = TableDao.getValuesFromDb("select firstname||' '||lastname as patientname from profile", databaseName);
		String patientName = "";
		// An empty result or a null first value leaves the name empty; in SQLite a NULL first or
		// last name makes the whole concatenation NULL.
		if(profileQueryResult != null && profileQueryResult.length > 0 && profileQueryResult[0] != null){
			patientName = profileQueryResult[0];
		}
		
		buffer.append("<html><head></head><body><b>Patient Name: "+patientName+"</b><br><br><b><u>My Med List at MedSimple</u></b>");
		
		try {
			// The do-while reads the current row before moving, and any exception ends the loop
			// silently while the HTML built so far is still stored.
			do{

				buffer.append("<p>");
				
				String medname = dbQueryCursor.getString(dbQueryCursor.getColumnIndex("body"));
				String howToTake = dbQueryCursor.getString(dbQueryCursor.getColumnIndex("howtotake"));

				buffer.append("<b>"+medname+"</b><br>");
				buffer.append(howToTake+"<br>");
				
				buffer.append("</p>");
			}while(dbQueryCursor.moveToNext());

		} catch (Exception e) 
		{
		}
		finally
		{
			dbQueryCursor.close();
		}

		buffer.append("</body></html>");
		
		ContentValues cv = new ContentValues(1);
		cv.put("value", buffer.toString());
		cv.put("key","medlist_email_body");
		// Each run writes the whole body again under the same medlist_email_body key.
		TableDao.replace1Row(databaseName, "_properties", cv);
		
	}
}
