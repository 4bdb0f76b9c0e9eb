/*
 * Custom action that hides the screen's "empty_message" control once the screen's list control has
 * at least one row. It checks that the action has a target and resolves the hosting
 * DynamicActivity from the context and views. It then scans the screen's controls for the message
 * and the list, and reads the row count from the list's LIST view.
 */
package com.bratavo.medsimple.functions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.ConfigManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.controls.LIST;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.dynamicapp.RalmezoActivityImpl;
import com.ralmezo.avm.dynamicapp.DynamicActivity;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ControlModel;

import java.util.Vector;

public class MDHHandleEmptyListMessage  implements CustomFunctionInterface {
	ActionModel action;
	Context context;
	View parentView;
	View view;

	@Override
	public Object execute(Context ctx, View targetView, View parentViewParam, ActionModel actionModel,  Bundle targetParameterValueList) {
		
		context = ctx;
		action= actionModel;
		parentView= parentViewParam;
		view=targetView;

		// A null target aborts before any lookup and returns false.
		if (action.sTarget == null) {
			return false;	
		}
		RalmezoActivity ralmezoActivity = Utilities.getActivity(context,targetView,parentViewParam);	
		// Only a DynamicActivity exposes vControlsInScreenAndTitle, which the scan below needs, so
		// any other activity type fails here.
		if (ralmezoActivity == null || !(ralmezoActivity instanceof DynamicActivity)) {
			System.out.println("Unable to find parent activity. Please check the control on which this action is attached to.");
			return false;
		}
			
		DynamicActivity dynamicActivity = (DynamicActivity)ralmezoActivity;
		Vector< ControlModel > controlsInScreen = dynamicActivity.vControlsInScreenAndTitle;
		int controlCount = controlsInScreen.size();
		ControlModel emptyMessageControl = null, ListControl = null;
		View emptymessageView = null, listView = null;
		for (int i=0; i<controlCount; i++) {
			ControlModel control = controlsInScreen.get(i);
			// The name match ignores case, and because of the else-if a control named
			// empty_message is never taken as the list.
			if ( control.sName.equalsIgnoreCase("empty_message") ) {
				emptyMessageControl = control;
				emptymessageView =  RalmezoActivityImpl.findViewInScreen(dynamicActivity,  control);
			}  else if ( control.getType() == ConfigManager.getInstance().getControlId("LIST") ) {
				ListControl = control;
				listView =  RalmezoActivityImpl.findViewInScreen(dynamicActivity,  control);
			}
			// The loop stops as soon as both are found; until then, a later LIST control replaces
			// an earlier one.
			if ( emptyMessageControl != null && ListControl != null)
				break;
				
			
		}
		int numberOfListRows = 0;
		// A missing list view, or one that is not a LIST, leaves the count at 0.
		if (listView != null && listView instanceof LIST) {
			LIST alist = (LIST)listView;
			numberOfListRows = alist.getCount();
		}
		
		// This only hides the message: with zero rows its visibility is left as it was, and
		// INVISIBLE keeps its layout space.
		if (numberOfListRows > 0) {
			emptymessageView.setVisibility(View.INVISIBLE);
		}
		
		return true;
	}
}
