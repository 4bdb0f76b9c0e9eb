/*
 * Opens the system contact-insert screen prefilled from a Bundle of named parameters, then runs
 * the action's cascading actions. execute stores its arguments in fields, maps each recognised key
 * to the matching Insert extra and type, and starts the intent. It then passes the stored fields
 * on through executeCascadingActions, so execute must run on an instance before that method is
 * called.
 */
package com.ralmezo.avm.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;

import com.ralmezo.avm.models.ActionModel;

public class ADD_TO_CONTACT implements ActionInterface {

    /**
     * These hold the values from the last execute call, so executeCascadingActions, which receives
     * only the flag and bundle, can hand them to Action.executeCascadingActions. They stay null
     * until execute runs.
     */
    Context context;
    ActionModel action;
    View parentView;
    View view;

    public Object execute (Context context, View view,
                           View parentView, ActionModel action,
                           Bundle targetParameterValueList) {

        // These assignments must come before the final return, because executeCascadingActions
        // reads the fields rather than the parameters.
        this.context = context;
        this.action = action;
        this.parentView = parentView;
        this.view = view;

        // Creates a new Intent to insert a contact
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        // Sets the MIME type to match the Contacts Provider
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);


        // Every key is optional, and an absent key leaves that form field blank. A key whose value
        // is not a String gives a null extra, since Bundle.getString returns null in that case.
        if(targetParameterValueList.containsKey("company")) {
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, targetParameterValueList.getString("company"));
        }

        // All three email keys write the same EMAIL and EMAIL_TYPE extras, so only one email
        // survives. For example, with work_email and personal_email both present, the intent
        // carries personal_email typed TYPE_HOME.
        if(targetParameterValueList.containsKey("work_email")) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, targetParameterValueList.getString("work_email"));
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        }

        if(targetParameterValueList.containsKey("personal_email")) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, targetParameterValueList.getString("personal_email"));
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
        }

        if(targetParameterValueList.containsKey("other_email")) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, targetParameterValueList.getString("other_email"));
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
        }

        if(targetParameterValueList.containsKey("job_title")) {
            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, targetParameterValueList.getString("job_title"));
        }

        // display_name is the only key that fills the NAME extra.
        if(targetParameterValueList.containsKey("display_name")) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, targetParameterValueList.getString("display_name"));
        }

        if(targetParameterValueList.containsKey("notes")) {
            intent.putExtra(ContactsContract.Intents.Insert.NOTES, targetParameterValueList.getString("notes"));
        }

        // Work phone
        if(targetParameterValueList.containsKey("work_phone")) {
            // All phone and fax keys share one PHONE/PHONE_TYPE pair, in the order checked here,
            // so the last present key wins. For example, work_phone plus home_fax yields home_fax
            // typed TYPE_FAX_HOME.
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, targetParameterValueList.getString("work_phone"));
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        }

        // Mobile Phone
        if(targetParameterValueList.containsKey("mobile_phone")) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, targetParameterValueList.getString("mobile_phone"));
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        }

        // Home Phone
        if(targetParameterValueList.containsKey("home_phone")) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, targetParameterValueList.getString("home_phone"));
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
        }

        // Car Phone
        if(targetParameterValueList.containsKey("car_phone")) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, targetParameterValueList.getString("car_phone"));
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CAR);
        }

        // Work Fax
        if(targetParameterValueList.containsKey("work_fax")) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, targetParameterValueList.getString("work_fax"));
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
        }

        // Home Fax
        if(targetParameterValueList.containsKey("home_fax")) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, targetParameterValueList.getString("home_fax"));
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME);
        }

        // Work Mobile Phone
        if(targetParameterValueList.containsKey("work_mobile_phone")) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, targetParameterValueList.getString("work_mobile_phone"));
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE);
        }

        // Home Address
        if(targetParameterValueList.containsKey("home_address")) {
            // Addresses follow the same overwrite rule on POSTAL/POSTAL_TYPE. If home_address and
            // other_address are both given, the editor receives other_address with TYPE_OTHER.
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, targetParameterValueList.getString("home_address"));
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
        }

        // Work Address
        if(targetParameterValueList.containsKey("work_address")) {
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, targetParameterValueList.getString("work_address"));
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
        }

        // Other Address
        if(targetParameterValueList.containsKey("other_address")) {
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, targetParameterValueList.getString("other_address"));
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
        }

        // Send with the intent.
        context.startActivity(intent);

        // The insert screen is started without waiting for a result, so cascading actions run
        // straight away, not after the user saves the contact. The value returned is whatever
        // executeCascadingActions yields.
        return executeCascadingActions(true, targetParameterValueList);
    }

    /**
     * With the flag false nothing cascades and Boolean false is returned. Otherwise the stored
     * context, views and action go to Action.executeCascadingActions, and any result that is not a
     * Boolean is reported as false.
     */
    public Object executeCascadingActions(boolean bExecuteResults, Bundle targetParameterValueList) {
        if(bExecuteResults == false) return bExecuteResults;
        Object r = Action.executeCascadingActions(context, view, parentView, action, targetParameterValueList, false);
        if(r instanceof  Boolean) return (Boolean)r;
        return false;
    }
}
