package com.ralmezo.avm.actions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.models.ActionModel;

/**
 * Interface that has to be implemented by any class
 * that is used by the developer for custom actions.
 * 
 */
public interface CustomFunctionInterface {
	/**
     * Execute the action
     */
	public Object execute(Context context, View view, View parentView, ActionModel action, Bundle targetParameterValueList);

}
