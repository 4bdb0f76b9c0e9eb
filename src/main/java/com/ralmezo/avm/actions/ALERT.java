/*
 * Runs as an action that shows a modal alert, then runs the action's cascading actions. execute
 * picks the title and message from the parameter bundle, falling back to the action target and a
 * default title. showAlert unwraps the context to an Activity and builds the dialog on its UI
 * thread, so it may be called from any thread. The fields are set in execute for
 * executeCascadingActions to use afterwards.
 */
package com.ralmezo.avm.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Constants;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.models.ActionModel;

/**
 * Shows a modal alert with an Ok button. The title is the bundle's "title" (Constants.TITLE_STR)
 * and the message its "message", else its "Errorl23o90", else the action target.
 */
public class ALERT implements ActionInterface {

	/**
	 * Set by execute and read by executeCascadingActions, so execute must run first on an
	 * instance.
	 */
	Context context;
	View view;
	View parentView;
	ActionModel action;

	@Override
	public Object execute(Context context, View view, View parentView, ActionModel action, Bundle targetParameterValueList) {
		this.context = context;
		this.view = view;
		this.parentView = parentView;
		this.action = action;

		String sTitle = null;
		String sMessage = null;
		if (targetParameterValueList != null) {
			sTitle = targetParameterValueList.getString(Constants.TITLE_STR);
			sMessage = targetParameterValueList.getString("message");
			// Used only when "message" is absent; the target is the last fallback for the message.
			if (sMessage == null) {
				sMessage = targetParameterValueList.getString("Errorl23o90");
			}
		}
		if (sMessage == null && action != null) {
			sMessage = action.sTarget;
		}
		if (sTitle == null) {
			sTitle = "Alert...";
		}
		showAlert(context, sTitle, sMessage);

		// The cascade runs as soon as the dialog is queued, without waiting for Ok.
		return executeCascadingActions(true, targetParameterValueList);
	}

	@Override
	public Object executeCascadingActions(boolean bExecuteResults, Bundle targetParameterValueList) {
		boolean bReturn = bExecuteResults;

		// With no action there is nothing to cascade, so the flag is returned unchanged.
		if (bExecuteResults && action != null) {
			Object result = Action.executeCascadingActions(context, view, parentView, action, targetParameterValueList, false);
			// Anything that is not a Boolean counts as false.
			bReturn = (result instanceof Boolean ? ((Boolean) result) : false);
		}

		return Boolean.valueOf(bReturn);
	}

	/**
	 * Shows sMessage under sTitle with an Ok button, on the UI thread of the activity (or of the
	 * activity a wrapper such as a dialog screen's context holds). Any other context cannot show a
	 * dialog, so the message is only logged.
	 */
	public static void showAlert(Context context, final String sTitle, final String sMessage) {
		if (sTitle == null && sMessage == null) {
			return;
		}
		// Unwraps ContextWrapper layers until an Activity or a wrapper without a base context is
		// reached, for example a ContextThemeWrapper around the screen.
		while (!(context instanceof Activity) && context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() != null) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		if (!(context instanceof Activity)) {
			LogManager.logError("Unable to show the alert without an activity: " + sTitle + ": " + sMessage);
			return;
		}
		final Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Checked on the UI thread because the screen may begin closing between the post
				// and this run.
				if (activity.isFinishing()) {
					LogManager.logWarn("The alert was not shown, the screen is closing: " + sTitle + ": " + sMessage);
					return;
				}
				// A null listener lets Ok simply dismiss the dialog; setCancelable(false) leaves
				// that button as the only way to close it.
				new AlertDialog.Builder(activity)
						.setTitle(sTitle)
						.setMessage(sMessage)
						.setCancelable(false)
						.setPositiveButton("Ok", null)
						.show();
			}
		});
	}
}
