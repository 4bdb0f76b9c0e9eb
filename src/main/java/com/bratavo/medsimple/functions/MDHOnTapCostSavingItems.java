/*
 * Decides whether a tap on a cost-saving item may proceed. An empty target screen, the
 * "generic_savings_program" screen, or a true local payment-type check allow it at once by
 * returning true; with no network it returns false. Otherwise MyTask shows a progress bar, checks
 * the subscription in the background, and back on the main thread either runs this action's
 * cascading actions or shows the "costsavings_lite_dialog" upgrade message. In that case execute
 * has already returned false, so continuing is left to postSubscriptionCheck.
 */
package com.bratavo.medsimple.functions;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.dynamicapp.RalmezoActivityImpl;
import com.ralmezo.avm.dynamicapp.DynamicActivity;
import com.ralmezo.avm.models.ActionModel;
import com.bratavo.medsimple.helper.MDHUtility;

public class MDHOnTapCostSavingItems implements CustomFunctionInterface {
    Context context;
    View parentView, view;
    ActionModel action;

    @Override
    public Object execute(Context context, View view, View parentView, ActionModel action, Bundle targetParameterValueList) {
        this.context = context;
        this.action = action;
        this.parentView = parentView;
        this.view = view;
        if (action.sTarget == null) {
            return false;
        }

        RalmezoActivity aActivity = Utilities.getActivity(context, view, parentView);
        if (aActivity == null || !(aActivity instanceof DynamicActivity)) {
            System.out.println("Unable to find parent activity for CALL_URL. Please check the control on which this action is attached to.");
            return false;
        }

        // Reads the "screenname" key; the bundle is used here without a null check.
        String gotoScreen = targetParameterValueList.getString("screenname");
        if ((gotoScreen == null) || (gotoScreen.equalsIgnoreCase(""))
                || (gotoScreen.equals("generic_savings_program")))
            return true;

        // When the local payment-type check is true the tap proceeds without any network or
        // subscription lookup.
        if (MDHUtility.getPaymentTypeLocally(action.sContentDbName))
            return true;

        if (!MDHUtility.isNetworkAvailable(context))
            return false;


        // The result arrives later; returning false here stops the caller's own continuation until
        // postSubscriptionCheck decides.
        MyTask myTask = new MyTask(targetParameterValueList, aActivity, action);
        myTask.execute();

        return false;
    }

    /**
     * Called from onPostExecute on the main thread; subscribers get the cascading actions of the
     * original action, others get the upgrade dialog, and non-Boolean results become false.
     */
    Boolean postSubscriptionCheck(boolean isSubscribed, Bundle targetParameterValueList) {
        Object retObj;
        if (isSubscribed) {
            retObj = Action.executeCascadingActions(this.context, this.view, this.parentView, action, targetParameterValueList, false);
        } else {
            ActionModel showDialogAction = new ActionModel(action.sSystemDbName, action.sContentDbName);
            showDialogAction.sTarget = "costsavings_lite_dialog";
            showDialogAction.setActionName("SHOW_DIALOG");
            // Written into the caller's bundle, so the dialog reads its text from the "message"
            // key.
            targetParameterValueList.putString("message", "Oops! This feature is only available with a premium MedSimple account. Upgrade today for just $1.99/month or $14.99/year, and get additional savings and coupons! Generic Savings is currently available to you. (Note: if you have already upgraded, make sure you have network connection or email info@company.example)");
            retObj = Action.callAction(context, this.view, this.parentView, showDialogAction, targetParameterValueList);
        }
        if (retObj instanceof Boolean)
            return (Boolean) retObj;
        return false;
    }

    /**
     * A new task is created per tap, since each instance is executed once.
     */
    public class MyTask extends AsyncTask<Void, Void, Integer> {
        private RalmezoActivity dynamicActivity;
        private ActionModel action;
        private Bundle targetParameterValueList;
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask runs these in that order.
         */
        private boolean isSubscribed = false;

        public MyTask(Bundle targetParameterValueList, RalmezoActivity aActivity, ActionModel action) {
            this.targetParameterValueList = targetParameterValueList;
            this.dynamicActivity = aActivity;
            this.action = action;
        }

        @Override
        public void onPreExecute() {
            // Paired with the progressBar call with 0 in onPostExecute.
            RalmezoActivityImpl.progressBar(dynamicActivity, 1, null);
        }

        @Override
        public Integer doInBackground(Void... arg0) {
            // Runs off the main thread so the subscription lookup does not block the screen; the
            // returned 1 is not used.
            if (MDHUtility.isSubscriptionAvailable(action.sContentDbName))
                isSubscribed = true;
            return 1;
        }

        @Override
        public void onPostExecute(Integer result) {
            postSubscriptionCheck(isSubscribed, targetParameterValueList);
            // Hidden only after postSubscriptionCheck returns, so the bar stays up while the
            // cascading actions or dialog call run.
            RalmezoActivityImpl.progressBar(dynamicActivity, 0, null);
        }
    }
}
