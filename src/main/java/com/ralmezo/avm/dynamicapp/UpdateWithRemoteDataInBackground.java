package com.ralmezo.avm.dynamicapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.actions.ALERT;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ControlModel;

/**
 * This an async task class which updates the controls in the activity in background
 * when the data from server is received for any data Source bound.
 */
public class UpdateWithRemoteDataInBackground extends AsyncTask<Void, Void, Integer> {

    /** The Data source of a control. */
    private String sDataSource;
    
    /** The data source with replaced parameter values. */
    private String sDeparameterizedDataSource;
    
    /** The type of data source. */
    private int iRequestType;
    
    /** The array of actions set. */
    private ActionModel[] postActions;
    
    /** The control which has to be updated. */
    private ControlModel controlToUpdate;
    
    /** The parent view of the control. */
    private View parentView;
    
    /** The view which has to be updated. */
    private View view;
    
    /** The flag which will tell whether recursive tags are to be read or not. */
    private boolean bRecursive = false;
    
    /** The target parameter value list. */
    private Bundle targetParameterValueList;
    
    /** The dynamic activity instance. */
    private DynamicActivity dynamicActivity;
    
    /** The bundle that holds the data received. */
    private Bundle mRemoteData;
    
    /** The string which contains the error message. */
    private String sErrorMsg;

    /**
     * Instantiates a new update with remote data in background.
     *
     * @param dActivity the Dynamic activity
     */
    public UpdateWithRemoteDataInBackground(DynamicActivity dActivity) {
        // The remote data bundle is created once per task and shared by getData, update and both
        // progressBar calls.
        dynamicActivity = dActivity;
        mRemoteData = new Bundle();
    }
    
    @Override
    public void onPreExecute() {
        // progressBar is called with 1 here and with 0 at the end of onPostExecute.
        RalmezoActivityImpl.progressBar(dynamicActivity, 1, mRemoteData);
    }
    
    @Override
    public Integer doInBackground(Void... nothing) {
        if (dynamicActivity == null) {
            return 0;
        }
        
        // getData fills mRemoteData on the worker thread. A null return means success; any other
        // string is the error text shown to the user.
        sErrorMsg = RalmezoActivityImpl.getData(dynamicActivity, 
                sDataSource, 
                sDeparameterizedDataSource, 
                iRequestType, 
                mRemoteData, 
                dynamicActivity.getScreenModel().sContentDbName,
                dynamicActivity.getActivityCreateStatus()); 
        // onPostExecute decides by sErrorMsg, not by this value.
        return ((sErrorMsg == null) ? 1 : 0);
    }

    @Override
    public void onPostExecute(Integer ok) {
        // The spinner is hidden after both the success and the error branch.
        if (sErrorMsg == null) {
            // Local data is checked before the controls are updated. Post actions run only on
            // success and only after the update, in array order.
            RalmezoActivityImpl.isLocalDataAvailable(dynamicActivity, controlToUpdate, bRecursive);
            RalmezoActivityImpl.update(dynamicActivity, controlToUpdate, mRemoteData);
            if (postActions != null) {
                for (int i = 0; i < postActions.length; i++) {
                    Action.callAction(dynamicActivity, view, parentView, postActions[i], targetParameterValueList);
                }
            }
        } else {
            // The alert is skipped once the activity has been destroyed.
            if(!dynamicActivity.isDestroyed) {
                ALERT.showAlert(dynamicActivity, "Alert...", sErrorMsg);
            }
        }

        // hide the spinner 
        RalmezoActivityImpl.progressBar(dynamicActivity, 0, mRemoteData);
    }

    /**
     * sets the request.
     *
     * @param ds
     *            the request data soruce
     * @param dds
     *            the request de-parameterized data source
     * @param requestType
     *            the request type
     */
    public void setRequest(String ds, String dds, int requestType) {
        // All setters must be called before execute(), because doInBackground and onPostExecute
        // read these fields. ds is the raw data source and dds the one with parameter values
        // substituted.
        sDataSource = ds;
        sDeparameterizedDataSource = dds;
        iRequestType = requestType;
    }

    /**
     * sets the control to update.
     *
     * @param ctrlToUpdate
     *            the control
     */
    public void setControlToUpdate(ControlModel ctrlToUpdate) {
        controlToUpdate = ctrlToUpdate;
    }

    /**
     * sets the flag to whether parse the data as per recursive tag or not. If
     * it is true, it will search for recursive tag while updating data.
     *
     * @param bRecur
     *            the flag to whether parse data as recursive or not
     */
    public void setIsRecursive(boolean bRecur) {
        bRecursive = bRecur;
    }

    /**
     * sets the target parameter value list.
     *
     * @param tplv
     *            the target parameter value list
     */
    public void setTargetParameterValueList(Bundle tplv) {
        targetParameterValueList = tplv;
    }

    /**
     * sets the actions that needs to be executed once the data is fetched from server.
     *
     * @param actions
     *            the post execute actions
     */
    public void setPostExecuteActions(ActionModel[] actions) {
        postActions = actions;
    }

    /**
     * sets the parent view of the control.
     *
     * @param pView
     *            the parent view
     */
    public void setParentView(View pView) {
        parentView = pView;
    }

    /**
     * sets the view of the control that needs to be updated with the data.
     *
     * @param v
     *            the view
     */
    public void setView(View v) {
        view = v;
    }
}
