package com.bratavo.medsimple.functions;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.dynamicapp.RalmezoActivityImpl;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.dao.TableDao;
import com.bratavo.medsimple.helper.MDHUtility;

import java.util.HashMap;

/**
 * Routes to the refill screens. Premium accounts go there directly. Free accounts first need a
 * network connection and a subscription check run in the background.
 */
public class MDHAddEditRefillFunction implements CustomFunctionInterface {
	Context context;
	ActionModel action;
	View parentView;
	android.view.View view;
	
	public MDHAddEditRefillFunction() {
		//empty constructor
	}
	
	@Override
	public Object execute(Context ctx, View v, View pView, final ActionModel a, Bundle flv) {
		context = ctx;
		action = a;
		parentView = pView;
		view = v;
		
		if(action.sTarget == null) return false;
		
		RalmezoActivity dynamicActivity = Utilities.getActivity(context,v,pView);
		if(null == dynamicActivity) {
			System.out.println("Unable to find parent activity. Please check the control on which this action is attached to.") ;
			return false;
		
		}
		// The bundle is required because addEditFlowDecider and postSubscriptionCheck both read
		// it, and the dialog path writes to it.
		if(flv == null ) return false;
		
		
		// The payment type is read from the local content database, so premium users need no
		// network.
		Boolean isPremium = MDHUtility.getPaymentTypeLocally(action.sContentDbName);
		
		//FREE ACCOUNT FLOWS
		if (!isPremium) {
			//Net Connection Checker
			if(!MDHUtility.isNetworkAvailable(context)) {
				// Free accounts with no network get false and see no screen change.
				return false;
				//no point doing anything
			}
			else {
				//check asynchronously whether a subscription is present
				MyTask task = new MyTask(flv,dynamicActivity,action);
				task.execute();
				// Returns false straight away. Any screen change happens later, from
				// onPostExecute.
				return false;
			}
		} else {
			//PREMIUM ACCOUNT REDIRECT TO ADD/EDIT REFILL FLOW
			addEditFlowDecider(flv);
			return true;
		}
	}
		
	//ADD - EDIT FLOW FUNCTION STARTS HERE
	private void addEditFlowDecider(Bundle flv) {
		// Without a drugid, no screen is opened.
		String drugid = flv.getString("drugid");
		if (drugid != null) {
			// The drugid is escaped before it goes into the where clause. If a PRESCRIPTION row
			// exists, a refill reminder is already set.
			HashMap<String, String> queryResult = TableDao.get1Row(action.sContentDbName, "PRESCRIPTION", "drugid="+DatabaseUtils.sqlEscapeString(drugid));
			if (queryResult != null && queryResult.get("drugid") != null) {
				//means refill reminder is set
				//goto view details of existing reminder.
				ActionModel a1 = new ActionModel(action.sSystemDbName,action.sContentDbName);
				a1.sTarget = "refill_details";
				a1.setActionName("NEXT_SCREEN");
				Action.callAction(context, view, parentView, a1, flv);
			} else {
				//go to refill reminder set screen
				ActionModel a1 = new ActionModel(action.sSystemDbName,action.sContentDbName);
				a1.sTarget = "edit_refillreminder";
				a1.setActionName("NEXT_SCREEN");
				Action.callAction(context, view, parentView, a1, flv);
			}
		}
	}
	//ADD - EDIT FLOW FUNCTION ENDS HERE
	
	//SUBSCRIPTION CHECK FUNCTION STARTS HERE
	Boolean postSubscriptionCheck(boolean isSubscribed, Bundle flv) { //Bundle should have drugid in it
		// Called from onPostExecute on the main thread. The cascade runs only for subscribers,
		// after the refill screen call.
		Object retVal = null;
		
		if(isSubscribed) {
			addEditFlowDecider(flv);
			//execute cascading actions for this action if subscription is present
			retVal = Action.executeCascadingActions(context, view, parentView, action, flv,false);
		} else {
			ActionModel a1 = new ActionModel(action.sSystemDbName,action.sContentDbName);
			a1.sTarget = "refill_lite_dialog";
			a1.setActionName("SHOW_DIALOG");
			// This overwrites any "message" already in the shared bundle, and the dialog reads it
			// from there.
			flv.putString("message", "Oops! This feature is only available with a premium MedSimple account. Upgrade today for just $1.99/month or $14.99/year. (Note: if you have already upgraded, make sure you have network connection or email info@vendor.example)");
			retVal = Action.callAction(context, view, parentView, a1, flv);
		}
		// Any result that is not a Boolean, including null, becomes false.
		return retVal instanceof Boolean?(Boolean)retVal:false;
	}
	//SUBSCRIPTION CHECK FUNCTION ENDS HERE
	
	

	//THIS IS THE SUBSCRIPTION CHECKER FUNCTION
	public class MyTask extends AsyncTask<Void, Void, Integer> {


		/**
		 * This field hides the outer action but is set to the same model passed to execute.
		 */
		private ActionModel action = null;
		private RalmezoActivity dynamicActivity;
		private boolean isSubscribed = false;
		private Bundle flv = null;

		public MyTask(Bundle flv,RalmezoActivity dynamicactivity, ActionModel a) {
			this.flv = flv;
			dynamicActivity = dynamicactivity;
			action = a;
		}

		/**
		 * The progress bar is shown before the check and hidden in onPostExecute after the
		 * follow-up screen call.
		 */
		@Override
		public void onPreExecute() {
			RalmezoActivityImpl.progressBar(dynamicActivity,1,null);//turn on progress bar
		}

		/**
		 * Runs off the main thread and only sets the flag. onPostExecute reads the flag, and the
		 * returned 1 is not used.
		 */
		@Override
		public Integer doInBackground(Void... unused) { 
			/**LOGIC FOR CHECKING IS SUBSCRIPTION IS AVAILABLE HERE**/
			if (MDHUtility.isSubscriptionAvailable(action.sContentDbName)) {
				isSubscribed = true;
			}
			return 1;
		}

		@Override
		public void onPostExecute(Integer unused) {
			postSubscriptionCheck(isSubscribed,flv);
			RalmezoActivityImpl.progressBar(dynamicActivity,0,null);//turn off progress bar
		}
	}

}
