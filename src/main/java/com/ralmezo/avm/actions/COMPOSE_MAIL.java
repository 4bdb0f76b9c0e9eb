/*
 * Opens a mail composer through an ACTION_SEND intent typed text/html, filled from the to, subject
 * and content parameters. The cascading actions run once the intent has been started.
 */
package com.ralmezo.avm.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.ralmezo.avm.models.ActionModel;

/**
 * This action composes a mail.
 * to, subject and content are supplied as parameters.
 * This action launches a compose mail window with the data and the user can
 * send it from there.
 * 
 */

public class COMPOSE_MAIL implements ActionInterface {

	Context context;
	ActionModel action;
	
	View view;
	View parentView;
	
	@Override
	public Object execute(Context context, View view, View parentView, ActionModel action, Bundle targetParameterValueList) {

		// Fields are stored before the empty check, so an empty or null bundle returns false with
		// the fields already set.
		boolean bReturn = false;

		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;
		
		if ((targetParameterValueList == null) ||
				(targetParameterValueList.size() == 0)) {
			
			return Boolean.valueOf(bReturn);
		}

		final Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("text/html");
		// Each extra is added only when its key is present. A missing key leaves that field blank
		// in the composer.
		if(targetParameterValueList.containsKey("to")) {
			// EXTRA_EMAIL expects an array, so the single address is wrapped in a one-element
			// array.
			email.putExtra(Intent.EXTRA_EMAIL, new String[] { targetParameterValueList.getString("to") });	
		}
		if(targetParameterValueList.containsKey("subject")) {
			email.putExtra(Intent.EXTRA_SUBJECT, targetParameterValueList.getString("subject"));
		}
		if(targetParameterValueList.containsKey("content")) {
			// Html.fromHtml turns the content markup into styled text, so <b>hi</b> arrives bold
			// rather than as literal tags.
			email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(targetParameterValueList.getString("content")));
		}
		
		context.startActivity(email);
		
		// Success is assumed once startActivity returns, so the chain always gets true here.
		return executeCascadingActions(true, targetParameterValueList);
	}

	@Override
	public Object executeCascadingActions(boolean bExecuteResults, Bundle targetParameterValueList) {
		boolean bReturn = bExecuteResults;

		if(bExecuteResults == true) {
			Object result = com.ralmezo.avm.actions.Action.executeCascadingActions(context, view, parentView, action, targetParameterValueList, false);
			bReturn = (result instanceof Boolean ? ((Boolean) result) : false);
		}
		
		return Boolean.valueOf(bReturn);
	}

}
