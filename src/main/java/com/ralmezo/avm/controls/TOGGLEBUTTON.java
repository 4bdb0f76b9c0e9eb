/*
 * Wraps a ToggleButton as a control whose value is its checked state, given as the strings true
 * and false. initialize sets the on and off labels from the text_on and text_off extended
 * properties, takes initial focus when the screen names it, and wires click actions that depend on
 * the state after the click. setValue accepts a Boolean, a String read by Utilities.parseBoolean,
 * or null meaning the model default. It is ignored while onMeasure runs.
 */
package com.ralmezo.avm.controls;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.ralmezo.avm.AppearanceManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import java.util.Vector;

public class TOGGLEBUTTON extends ToggleButton implements ControlInterface {

  /**
   * Keys looked up in the control's extended properties for the checked and unchecked labels.
   */
  public static String TEXT_ON = "text_on";
  public static String TEXT_OFF = "text_off";

  boolean bOnMeasure = false;
  String sImageSource;
  ControlModel controlModel;

  public TOGGLEBUTTON(Context context, ControlModel controlObject) {
    super(context);
    controlModel = controlObject;
  }

  @Override
  public Object initialize(final View parentView, Vector<ControlModel> vChildControls, ScreenModel screenModel) {

    if (controlModel == null) {
      return false;
    }

    setFocusable(true);

    /*
     * Set the text on/off labels if they exist
     */
    String sTextOn = null;
    String sTextOff = null;

    if (controlModel.mExtendedProperties != null) {
      sTextOn = controlModel.mExtendedProperties.get(TEXT_ON);
      sTextOff = controlModel.mExtendedProperties.get(TEXT_OFF);
    }

    // Only text_on decides: when it is present, text_off is used as found, even if it is missing;
    // when text_on is absent, both labels fall back to On and Off.
    if (sTextOn != null) {
      setTextOn(sTextOn);
      setTextOff(sTextOff);
    } else {
      setTextOn("On");
      setTextOff("Off");
    }

    // Focus is requested only when the screen names this control as its initial focus.
    if (screenModel.sInitialFocus != null && screenModel.sInitialFocus.equals(controlModel.sName)) {
      requestFocus();
    }

    /*
     * On click should execute any actions.
     */
    if (controlModel.bActionYN) {
      setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(final View v) {
          // Execute any actions on click.
          ActionModel[] actions = controlModel.getActions();

          if (actions != null) {
            // ToggleButton flips its state before the click listener runs, so isChecked here is
            // the new state. Event 25 runs after turning on, 26 after turning off, and 1 on every
            // click.
            for (int i = 0; i < actions.length; i++) {
              /*
               * Execute click actions, and select or deselect actions according to the new state
               */
              if (actions[i].iEventList[0] == 1
                  || (((ToggleButton) v).isChecked() && actions[i].iEventList[0] == 25)
                  || (!((ToggleButton) v).isChecked() && actions[i].iEventList[0] == 26)) {
                Action a = new Action();
                a.execute(getContext(), v, parentView, actions[i]);
              }
            }
          }
        }
      });
    }

    AppearanceManager.getInstance().updateBackgroundAppearance(this, controlModel, null);
    AppearanceManager.getInstance().updateTextAppearance(this, controlModel, 0);
    return true;
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    bOnMeasure = true;
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    bOnMeasure = false;
  }

  @Override
  public void onResume(Bundle targetParameterValueList) {
    // Nothing to do.
  }

  @Override
  public int getControlId() {
    return controlModel.id;
  }

  @Override
  public ControlModel getControlModel() {
    return controlModel;
  }

  @Override
  public String getValue() {
    // Always one of the strings "true" or "false", never null.
    return Boolean.toString(isChecked());
  }

  @Override
  public void setValue(Object object) {
    // Calls made during measurement, or with no model, leave the state untouched.
    if (bOnMeasure == true || controlModel == null) {
      return;
    }

    /*
     * Convert the object to boolean.
     */
    boolean bChecked = false;

    /*
     * If null, use the default value.
     */
    if (object == null && controlModel.sDefaultValue != null) {
      bChecked = Utilities.parseBoolean(controlModel.sDefaultValue);
    } else if (object instanceof Boolean) {
      bChecked = (Boolean) object;
    } else if (object instanceof String) {
      bChecked = Utilities.parseBoolean((String) object);
    }

    // Reaching here with no branch taken unchecks the button, for example null with no default or
    // a value of another type.
    setChecked(bChecked);
  }
}
