/*
 * Opens a new screen backed by a system database and a content database named in the action's
 * target, then runs the follow-on actions. execute parses and resolves the one or two names at
 * once, then starts MyTask, which copies the databases in the background behind a progress dialog.
 * When the copy finishes, MyTask starts the screen's intent, writes GLOBAL parameters into the
 * content database and triggers the cascade. execute returns true before any of this happens.
 */
package com.ralmezo.avm.actions;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Constants;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ScreenModel;
import com.ralmezo.avm.models.dao.TableDao;
import com.ralmezo.avm.models.dao.db.DbConnectionManager;

import java.util.Vector;

public class NEXT_SCREEN_DECK implements ActionInterface {
	String[] sTargets;
	String token_id;
	/**
	 * These hold the names returned by the copies in doInBackground; onPostExecute treats a null
	 * in either one as a failure.
	 */
	public String sSystemDbName;
	public String sContentDbName ;
	View view;
	View parentView;
	ActionModel action;
	Context context;
	Bundle targetParameterValueList;


	public Object execute(Context context, View view, View parentView, ActionModel action, Bundle targetParameterValueList) 
	{
		this.context = context;
		this.parentView = parentView;
		this.view = view;
		this.action = action;
		this.targetParameterValueList = targetParameterValueList;
		if (this.action.sTarget == null || this.action.sTarget.length() == 0)
		return false;
		String[] target = this.action.sTarget.split(",");
		if (target == null || target[0] == null) return false;
		// "sys, content" yields two trimmed names, while a single name "sys" is used for both
		// databases.
		if(target.length == 2) {
			this.sTargets = target;
			this.sTargets[0] = this.sTargets[0].trim();
			this.sTargets[1] = this.sTargets[1].trim();
		} else if(target.length == 1) {
			this.sTargets = new String[2];
			target[0] = target[0].trim();
			this.sTargets[0] = target[0];
			this.sTargets[1] = target[0];
		}
		// first target is the system db, second the content db
		String sSysDbName = Utilities.replaceParameterisedStrings(this.sTargets[0], this.targetParameterValueList, this.action.sContentDbName, 
						(Utilities.isUrl(this.sTargets[0]) ? 49 : 2));
		// The raw names are compared before index 0 is overwritten; when they match ignoring case,
		// the content name reuses the resolved system name instead of being resolved a second
		// time.
		if (this.sTargets[0].equalsIgnoreCase(this.sTargets[1])) {
			this.sTargets[1] = sSysDbName;
		} else {
			this.sTargets[1] = Utilities.replaceParameterisedStrings(this.sTargets[1], this.targetParameterValueList, this.action.sContentDbName,
					(Utilities.isUrl(this.sTargets[1]) ? 49 : 2));
		}
		this.sTargets[0] = sSysDbName;
		ProgressDialog progress = new ProgressDialog(context);
		progress.setMessage("Connecting...");
		MyTask myTask=new MyTask(progress);
		myTask.execute();
		return true;
	}

	public Object executeCascadingActions(boolean bExecuteResults,
			Bundle targetParameterValueList) {
		Object oRetValue = bExecuteResults;
		if (bExecuteResults) {
			// Result processing
			Object obj = Action.executeCascadingActions(this.context, this.view, this.parentView, this.action, 
					targetParameterValueList, false);
			oRetValue = obj instanceof Boolean ? (Boolean)obj : false;
		}
		return oRetValue;
	}    

	public class MyTask extends AsyncTask <Void, Void, Integer> {
		private ProgressDialog progress;

		public  MyTask(ProgressDialog progress){
			this.progress=progress;

		}

		@Override
		public void onPreExecute() {
			if(progress!=null)
				progress.show();
		}

		@Override
		public synchronized Integer doInBackground(Void ... args) {		
			sSystemDbName = DbConnectionManager.getInstance().copyDb(sTargets[0], true, Constants.isDebugMode);
			// Equal names are copied once, and both fields then point at the same copy.
			if (!sTargets[0].equalsIgnoreCase(sTargets[1])) {
				sContentDbName =DbConnectionManager.getInstance().copyDb(sTargets[1], true, Constants.isDebugMode);
			} else {
				sContentDbName = sSystemDbName;
			}
			return 1;
		}

		@Override
		public void onPostExecute(Integer result) {
			if(progress!=null)
				progress.dismiss();			
			// On a failed copy neither the screen nor the follow-on actions run.
			if (sSystemDbName == null || sContentDbName == null)
				//TODO: Need to handle error screen.
				return;
			Intent intent = ScreenModel.getIntent(sSystemDbName, sContentDbName, null, targetParameterValueList);
			if (intent != null) {
				context.startActivity(intent);
			}
			Vector<String> vTargetParameterList = action.vTargetParameters;
			if(vTargetParameterList != null) {
				for (String sGlobalParameter : vTargetParameterList) {
					// Any parameter whose name contains GLOBAL is stored as a key/value row in the
					// content database's _properties table. The key drops the first
					// GLOBAL_PARAMETER_PREFIX_LENGTH+1 characters, and the value is looked up
					// under the full parameter name.
					if(sGlobalParameter.indexOf("GLOBAL") > -1) {
						String sParameter = sGlobalParameter.substring(Constants.GLOBAL_PARAMETER_PREFIX_LENGTH+1);
						ContentValues cv = new ContentValues();
						cv.put("key", sParameter);
						cv.put("value", targetParameterValueList.getString(sGlobalParameter));
						if(TableDao.replace1Row(sContentDbName, "_properties", cv) < 0) {
							
						}
					}
				}
			}
			executeCascadingActions(true, targetParameterValueList);
		}
	}
}
