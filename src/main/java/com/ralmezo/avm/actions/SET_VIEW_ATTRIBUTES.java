/*
 * Applies the parameter bundle to each control named in the comma-separated action target on the
 * hosting activity's screen. execute resolves each name to a ControlModel and its view, then walks
 * every bundle key. Location keys, appearance keys and data-source keys form three groups; each
 * group is handled once per control, started by whichever of its keys comes first, and its handler
 * reads all of that group's keys together. Every other key goes to setAttributes, which changes
 * the view or the model one key at a time. Once the activity is found, cascading actions run even
 * if no control matched.
 */
package com.ralmezo.avm.actions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmezo.avm.AppearanceManager;
import com.ralmezo.avm.Constants;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.controls.ControlInterface;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.dynamicapp.RalmezoActivityImpl;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import java.util.Set;
import java.util.Vector;

/**
 * The Set View Attributes Action.
 */
public class SET_VIEW_ATTRIBUTES implements ActionInterface {

    /**
     * Set by execute after its early checks. The set* helpers read the bundle from
     * targetParameterValueList rather than from a parameter, so they depend on execute having
     * stored it.
     */
    Context context;
    View view;
    View parentView;
    ActionModel action;
    Bundle targetParameterValueList;
    /**
     * The target of the action is a comma separated list of control names. Each entry of the targetParameterValueList
     * sets an attribute of these controls.
     * 
     * 1. Set Location (x, y, width, height) 2. Set Appearance (appearance_id, word_wrap, ellipsized)
     * 3. Set Data Sources 4. Set Visibility 5. Set Permission 6. Set Data Type 7. Set Format 8. Set Field Name
     * 9. Set Size 10. Set On Resume Update 11. Set Default Value 12. Set Value 13. Any other extended property.
     * 
     * @return the result of the cascading actions on success and false otherwise
     */
    @Override
    public Object execute(final Context context, final View view, final View parentView, final ActionModel action,
            final Bundle targetParameterValueList) {
        if (parentView == null || action.sTarget == null || targetParameterValueList == null || targetParameterValueList.size() == 0)
            return false;
        String sTargetList = action.sTarget;
        // split does not trim, so a target of "a, b" gives the names "a" and " b".
        String[] controlNames = sTargetList.split(",");
        if (controlNames == null || controlNames.length == 0) {
            return false;
        }

        // Find the activity hosting the views
        final RalmezoActivity ralmezoActivity = Utilities.getActivity(context, view, parentView);
        // Without an activity there are no control models or screen model to work on, so nothing
        // changes and no cascade runs.
        if (ralmezoActivity == null) {
            return false;
        }

        this.context = context;
        this.action = action;
        this.parentView = parentView;
        this.view = view;
        this.targetParameterValueList = targetParameterValueList;

        // Its width and height are the reference for percentage-based locations in setLocation.
        final ScreenModel screenModel = ralmezoActivity.getScreenModel();

        final Set<String> keySet = targetParameterValueList.keySet();

        int i = 0;
        while (controlNames != null && i < controlNames.length) {
            // Unknown names, and controls with an id of 0 or less, are skipped silently; the loop
            // moves on to the next name.
            final ControlModel cm = Action.getControlFromName(ralmezoActivity.getAllControls(), controlNames[i]);
            int id = 0;
            if (cm != null) {
                id = cm.id;
            }
            if (id > 0) {
                // The view is found under parentView by the control's id; if it is not in that
                // tree, the control is skipped.
                final View cv = Action.getViewForControl(parentView, id);

                if (cv != null) {
                    // Reset for each control, so each group is applied once to every control
                    // rather than once per action.
                    boolean bLocationIsProcessed = false;
                    boolean bAppearanceIsProcessed = false;
                    boolean bDataSourceIsProcessed = false;
                    for (String key : keySet) {
                        if (key == null || key.length() == 0) {
                            continue;
                        }

                        // For example, with the keys x, y and width, the first of them seen calls
                        // setLocation, which reads all four coordinates; the later ones are
                        // ignored, and the absent height reads as 0.
                        if (key.equals("x") || key.equals("y") || key.equals("width") || key.equals("height")) {
                            if (!bLocationIsProcessed) {
                                setLocation(cm, cv, screenModel, key);
                                bLocationIsProcessed = true;
                            }
                        } else if (key.equals("appearance_id") || key.equals("word_wrap") || key.equals("ellipsized")) {
                            if (!bAppearanceIsProcessed) {
                                setAppearance(cm, cv, screenModel, key);
                                bAppearanceIsProcessed = true;
                            }
                        } else if (key.equals("remote_data_source") || key.equals("remote_request_type") || key.equals("local_data_source")) {
                            if (!bDataSourceIsProcessed) {
                                setDataSources(cm, cv, screenModel, key);
                                bDataSourceIsProcessed = true;
                            }
                        } else
                            setAttributes(cm, cv, screenModel, key);
                    }
                }
            }
            i += 1;
        }
        // Reached whether or not any control matched; false only comes from the early checks or
        // from the cascade itself.
        return executeCascadingActions(true, targetParameterValueList); // if true, execute the following action list
    }

    /**
     * Executes the cascading actions when bExecuteResults is true.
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

    /**
     * Handles a single key outside the three groups. Any key not listed here is stored in the
     * control's extended properties, so unknown attribute names are kept. Returns false only for
     * null arguments.
     */
    private boolean setAttributes(ControlModel cm, View cv, ScreenModel screenModel, String sKey) {
        boolean bReturn = false;
        if (sKey == null || cm == null || cv == null) {
            return bReturn;
        }
        bReturn = true;

        final String sValue = targetParameterValueList.getString(sKey);

        // parseBoolean is true only for "true" in any case; any other value, null included, gives
        // GONE, which also removes the view from layout.
        if (sKey.equals("is_visible")) {
            int iVisible = View.VISIBLE;

            final boolean isVisible = Boolean.parseBoolean(sValue);
            if (!isVisible) {
                iVisible = View.GONE;
            }
            cv.setVisibility(iVisible);
        } else
            if (sKey.equals("permission")) {
                cm.setPermission(sValue);
            } else
                if (sKey.equals("data_type")) {
                    cm.setDataType(sValue);
                } else
                    if (sKey.equals("format_type")) {
                        cm.sFormat = sValue;
                    } else
                        if (sKey.equals("field_name")) {
                            cm.sFieldName = sValue;
                        } else
                            if (sKey.equals("size")) {
                                // size must be a decimal integer string; otherwise parseInt throws
                                // NumberFormatException out of execute.
                                cm.iSize = Integer.parseInt(sValue);
                            } else
                                if (sKey.equals(Constants.STORAGE_FORMAT)) {
                                    cm.mExtendedProperties.put(Constants.STORAGE_FORMAT, sValue);
                                } else
                                    if (sKey.equals("on_resume_update")) {
                                        cm.bOnResumeUpdate = Boolean.parseBoolean(sValue);
                                    } else
                                        if (sKey.equals("default_value")) {
                                            // Sets the model's default and also shows it as the
                                            // current value. Like value below, this needs the view
                                            // to implement ControlInterface, or the cast throws
                                            // ClassCastException.
                                            cm.sDefaultValue = sValue;
                                            ((ControlInterface) cv).setValue(sValue);
                                        } else
                                            if (sKey.equals("value")) {
                                                ((ControlInterface) cv).setValue(sValue);
                                            } else {
                                                cm.mExtendedProperties.put(sKey, sValue);
                                            }
        return bReturn;
    }

    /**
     * Reads all three data-source keys, whichever key started the call. An absent or empty value
     * leaves the model's existing setting as it is. The data sources of this one control are then
     * resolved against the current bundle.
     */
    private boolean setDataSources(ControlModel cm, View cv, ScreenModel screenModel, String sKey) {
        boolean bReturn = false;
        if (sKey == null || cm == null || cv == null) {
            return bReturn;
        }

        bReturn = true;
        if (sKey.equals("remote_data_source") || sKey.equals("local_data_source") || sKey.equals("remote_request_type")) {
            String sValue = targetParameterValueList.getString("remote_data_source");

            // Set the remote data source
            if (sValue != null && sValue.length() > 0) {
                cm.sRemoteDataSource = sValue;
            }

            // Set the local data source
            sValue = targetParameterValueList.getString("local_data_source");

            if (sValue != null && sValue.length() > 0) {
                cm.sLocalDataSource = sValue;
            }

            // Set the request type
            sValue = targetParameterValueList.getString("remote_request_type");

            if (sValue != null && sValue.length() > 0) {
                cm.setRemoteRequestType(sValue);
            }

            // Resolve the parameters of the data sources
            Vector<ControlModel> vControls = new Vector<ControlModel>();
            // The resolver takes a list, so the control is wrapped in a one-element vector and
            // only it is resolved again.
            vControls.add(cm);

            // Runs even if none of the three values was set, so the existing data sources are
            // still resolved again with the current bundle.
            RalmezoActivityImpl.deparameterizeDataSources(screenModel, vControls, targetParameterValueList, action.sContentDbName);
        }
        return bReturn;
    }

    /**
     * Reads the three appearance keys together and overwrites the model: an absent appearance_id
     * reads as 0 and absent flags as false. The view is redrawn only for a positive appearance id.
     */
    private boolean setAppearance(ControlModel cmParam, View cv, ScreenModel screenModel, String sKey) {
        boolean bReturn = false;
        if (sKey == null || cmParam == null || cv == null) {
            return bReturn;
        }

        bReturn = true;
        if (sKey.equals("appearance_id") || sKey.equals("word_wrap") || sKey.equals("ellipsized")) {
            cmParam.iAppearanceId = targetParameterValueList.getInt("appearance_id");
            cmParam.bWordWrap = targetParameterValueList.getBoolean("word_wrap");
            cmParam.bEllipsized = targetParameterValueList.getBoolean("ellipsized");

            // With an id of 0 the model is updated but the view keeps its current look.
            if (cmParam.iAppearanceId > 0) {
                // Update the screen with the appearance
                if (cv instanceof ControlInterface) {
                    // Background for ControlInterface views and text for TextView; a view that is
                    // both gets both updates.
                    AppearanceManager.getInstance().updateBackgroundAppearance(cv, cmParam, null);
                }

                if (cv instanceof TextView) {
                    AppearanceManager.getInstance().updateTextAppearance((TextView) cv, cmParam, 0);
                }
            }
        }
        return bReturn;
    }

    /**
     * Overwrites all four coordinates in the model from the bundle; keys that are absent, or not
     * stored as floats, read as 0.
     */
    private boolean setLocation(ControlModel cmParam, View cv, ScreenModel screenModel, String sKey) {
        boolean bReturn = true;
        if (sKey == null || cmParam == null || cv == null)
            return false;

        if (sKey.equals("x") || sKey.equals("y") || sKey.equals("width") || sKey.equals("height")) {
            cmParam.fX = targetParameterValueList.getFloat("x");
            cmParam.fY = targetParameterValueList.getFloat("y");
            cmParam.fWidth = targetParameterValueList.getFloat("width");
            cmParam.fHeight = targetParameterValueList.getFloat("height");

            float fX = cmParam.fX;
            float fY = cmParam.fY;
            float fWidth = cmParam.fWidth;
            float fHeight = cmParam.fHeight;

            // dimensions given as a percentage of the screen
            if (cmParam.iDimensionType == 1) {
                // Example: a screen width of 720 and x of 10 give 72; a screen height of 1280 and
                // height of 25 give 320.
                fX = ((screenModel.fWidth * fX) / 100);
                fY = ((screenModel.fHeight * fY) / 100);
                fWidth = ((screenModel.fWidth * fWidth) / 100);
                fHeight = ((screenModel.fHeight * fHeight) / 100);
            }

            // The int casts truncate, so 72.9 becomes 72. New RelativeLayout params replace the
            // view's old ones, so any layout rules those carried are dropped.
            final RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams((int) fWidth, (int) fHeight);

            // Margins place the view relative to its parent's top-left corner.
            lParams.leftMargin = (int) fX;
            lParams.topMargin = (int) fY;
            cv.setLayoutParams(lParams);
        }
        return bReturn;
    }
}
