package com.ralmezo.avm.dynamicapp;

import android.os.AsyncTask;
import android.os.Bundle;

import com.ralmezo.avm.Cache;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.models.ActionModel;

/**
 * This is an activity class which performs a long running tasks by calling actions.
 */
public class LongRunningTaskActivity extends DynamicActivity {

    /** The handler for long running tasks. */
    private LongRunningIO mLongRunningIO = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Cache.context == null && !Cache.initiate(getApplicationContext(), true)) {
            return;
        }

        if (!bBeingCreated) {
            return;
        }

        boolean bNetworkConnectionRequired = Utilities.parseBoolean(screenModel.mExtendedProperties
                .get("requires_network_connection"));
        if (bNetworkConnectionRequired && !RalmezoActivityImpl.isNetworkAvailable(this)) {
            RalmezoActivityImpl.showAlertAndCloseScreen(this, "Alert...",
                    "This application requires network connection. Please check your internet connection.");
        } else {
            // A task kept across a configuration change is reattached rather than started again,
            // so the actions run only once.
            mLongRunningIO = (LongRunningIO) getLastNonConfigurationInstance();

            if (mLongRunningIO != null) {
                // Even after finish(), the kept task is still attached.
                if (mLongRunningIO.isDone()) {
                    finish();
                }

                mLongRunningIO.attach(this);
            } else {
                mLongRunningIO = new LongRunningIO();
                mLongRunningIO.attach(this);
                mLongRunningIO.execute();
            }
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Detaching drops the reference to the old activity. A result that arrives while detached
        // neither runs error actions nor finishes anything.
        if (mLongRunningIO != null) {
            mLongRunningIO.detach();
        }
        return mLongRunningIO;
    }

    /**
     * This is an long running task async task class which 
     * execute the long running task in a background thread.
     */
    static class LongRunningIO extends AsyncTask<Void, Integer, Integer> {
        /** Dynamic activity instance. */
        private DynamicActivity mActivity = null;
        
        /** Flag to check if the task is performed. */
        private boolean mDone = false;

        /**
         * Checks if the long running task is complete.
         * @return true or false 
         */
        boolean isDone() {
            return mDone;
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            // With no attached activity or screen model when the work starts, no actions run and
            // mDone stays false. The activity is read once, as a rotation may detach it meanwhile.
            DynamicActivity activity = mActivity;
            if ((activity == null) || (activity.screenModel == null)) {
                return 0;
            }

            // These screen actions run on the worker thread. mDone is set only after they return.
            // They get the screen's own bundle, so an error they put in it reaches onPostExecute.
            ActionModel[] aActions = activity.screenModel.getActions(21);
            for (int i = 0; aActions != null && i < aActions.length; i++) {
                Action.callAction(activity, null, null, aActions[i], activity.targetParameterValueList);
            }
            mDone = true;
            return 1;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The error actions run on the main thread, and only when the parameter list contains
            // this key. The activity is then finished either way.
            if ((mActivity != null) && (mActivity.targetParameterValueList != null)
                    && (mActivity.targetParameterValueList.containsKey("Errorl23o90"))) {
                Action.callScreenActions(mActivity, 22, null, null);
            }

            if (mActivity != null) {
                mActivity.finish();
            }
        }

        /**
         * Assigns an instance of DynamicActivity to this activity.
         * @param activity long runnning task activity.
         */
        void attach(DynamicActivity activity) {
            mActivity = activity;
        }

        /**
         * Detach activity on screen change.
         */
        void detach() {
            mActivity = null;
        }
    }
}
