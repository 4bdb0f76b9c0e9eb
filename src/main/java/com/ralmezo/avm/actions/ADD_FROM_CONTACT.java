/*
 * Launches the system contact picker: it finds the hosting RalmezoActivity from the context and
 * views, then starts a pick on the contacts URI for a result with request code 23, so the chosen
 * contact is delivered to that activity.
 */
package com.ralmezo.avm.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;

import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.models.ActionModel;

public class ADD_FROM_CONTACT implements ActionInterface {

    public Object execute (Context context, View sourceView,
                           View parentView, ActionModel action,
                           Bundle targetParameterValueList) {

        // With no source view nothing is launched and Boolean false is returned.
        if(sourceView == null) return false;

        RalmezoActivity activity = Utilities.getActivity(context, sourceView, parentView);
        if (activity == null) return false;

        Intent i = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        activity.startActivityForResult(i, 23);

        return true;
    }

    public Object executeCascadingActions(boolean bExecuteResults, Bundle targetParameterValueList) {
        // Nothing cascades here; true is returned whatever the flag.
        return true;
    }
}
