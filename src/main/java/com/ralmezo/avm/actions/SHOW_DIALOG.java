package com.ralmezo.avm.actions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.dynamicapp.RalmezoDialog;
import com.ralmezo.avm.models.ActionModel;

/**
 * The ShowDialogAction Action.
 */
public class SHOW_DIALOG implements ActionInterface {

    Context context;
    View view;
    View parentView;
    ActionModel action;
    /**
     * Creates the dialog named by the action target with the targetParameterValueList and shows it.
     *
     * @return false if the dialog could not be created, otherwise the result of the cascading actions
     */
    @Override
    public Object execute(final Context context, final View viewParam, final View parentView,
            final ActionModel action, final Bundle targetParameterValueList) {

        // A null context returns false without storing the fields or cascading.
        if (null == context) {
            return false;
        }

        this.context = context;
        this.action = action;
        this.parentView = parentView;
        this.view = viewParam;

        final RalmezoDialog ad = new RalmezoDialog(context);

        // The action target names the dialog. If creation fails, false is returned before anything
        // is shown and the cascade is skipped.
        boolean bResult = ad.createLayout(action.sSystemDbName, action.sContentDbName, action.sTarget, targetParameterValueList);

        if (!bResult) {
            return false;
        }
        // show it
        ad.show();
        // onResume is called by hand right after show().
        ad.onResume();

        // show() does not block, so the cascade runs while the dialog is still open.
        return executeCascadingActions(true, targetParameterValueList);
    }


    /**
     * call the cascading actions
     *
     * @return Boolean
     */
    @Override
    public Object executeCascadingActions(boolean bExecuteResults,  Bundle targetParameterValueList) {
        Boolean result = bExecuteResults;
        if (bExecuteResults) {
            final Object bResult = Action.executeCascadingActions(context, view, parentView, action, targetParameterValueList, false);
            result = (bResult instanceof Boolean) ? (Boolean) bResult : false;
        }
        return result;
    }

}
