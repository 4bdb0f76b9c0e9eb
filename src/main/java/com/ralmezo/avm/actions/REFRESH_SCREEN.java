package com.ralmezo.avm.actions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.models.ActionModel;

/**
 * The Refresh screen Action.
 */
public class REFRESH_SCREEN implements ActionInterface {

    Context context;
    View view;
    View parentView;
    ActionModel action;

    /**
     * Refreshes the drawable state of the parent view.
     *
     * @return the result of the cascading actions
     */
    @Override
    public Object execute(final Context context, final View view, final View parentView, final ActionModel action,
            final Bundle targetParameterValueList) {
        // These fields are stored because executeCascadingActions reads them instead of taking
        // them as arguments, so they must be set before it is called.
        this.context = context;
        this.action = action;
        this.parentView = parentView;
        this.view = view;

        // parentView must not be null. A null parent view throws here, before any cascading action
        // runs.
        parentView.refreshDrawableState();
        return executeCascadingActions(true, targetParameterValueList); // this is always true for this action even if the refresh failed
    }

    /**
     * @return Boolean
     */
    @Override
    public Object executeCascadingActions(boolean bExecuteResults,  Bundle targetParameterValueList) {
        Boolean result = bExecuteResults;

        if (bExecuteResults) {
            final Object bResult = Action.executeCascadingActions(context, view, parentView, action, targetParameterValueList, false);
            // A cascade result that is not a Boolean, including null, is reported as false.
            result = (bResult instanceof Boolean) ? (Boolean) bResult : false;
        }
        return result;
    }
}
