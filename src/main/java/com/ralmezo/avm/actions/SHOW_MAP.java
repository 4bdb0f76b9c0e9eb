/*
 * Starts a map viewer for an address taken from the parameter bundle, then runs the actions
 * chained after this one. execute copies its context, views and action model into fields before it
 * starts the viewer. executeCascadingActions reads them from there, so the cascade only works
 * after execute has run.
 */
package com.ralmezo.avm.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.models.ActionModel;

public class SHOW_MAP implements ActionInterface {

	Context context;
	ActionModel action;
	View parentView;
	View view;

	@Override
	public Object execute(Context context, View view, View parentView, ActionModel action, Bundle parameters) {
		Object result = null;
		// A null or empty bundle returns null at once, before any field is set.
		if((parameters == null)||(parameters.size() == 0))
			return result;

		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;
		
		String sAddress = parameters.getString("address"); 
		Uri uri = null;
		if(sAddress != null)
		{
			String sLatitude = parameters.getString("latitude"); 
			String sLongitude = parameters.getString("longitude"); 
			// A missing coordinate becomes 0: latitude "40.4", no longitude and address "Plaza"
			// give "geo:40.4,0?q=Plaza".
			String sUri = "geo:";
			if(sLatitude != null)
				sUri = sUri + sLatitude;
			else
				sUri = sUri + "0";
			sUri = sUri + ",";
			if(sLongitude != null)
				sUri = sUri + sLongitude;
			else
				sUri = sUri + "0";
			
			sUri = sUri + "?q=" + sAddress;
			uri = Uri.parse(sUri);
		}
		
		// Without an address nothing is started and the cascading actions are skipped.
		if(uri == null)
			return false;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);
		context.startActivity(intent);
		result = executeCascadingActions(true, parameters);
		return result;
	}

	@Override
	public Object executeCascadingActions(boolean bExecuteResults, Bundle parameters) {
		Boolean result = false;
		if(!bExecuteResults)
			return bExecuteResults;
		Object cascadeResult = Action.executeCascadingActions(context, view, parentView, action, parameters, false);
		if(cascadeResult instanceof Boolean)
			result = (Boolean)cascadeResult;
		return result;
	}
}
