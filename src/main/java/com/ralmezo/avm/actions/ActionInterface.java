/*
 * Contract for classes that Action creates by reflection: execute runs the action on the gathered
 * parameters; executeCascadingActions reports a result for chaining.
 */
package com.ralmezo.avm.actions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.models.ActionModel;

public interface ActionInterface {
	public Object execute(Context context, View sourceView,View interfaceRootView, ActionModel action, Bundle targetParameterValueList);
    public Object executeCascadingActions(boolean previousActionResult,Bundle parameterList);
}
