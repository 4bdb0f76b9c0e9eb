/*
 * Radio button control that initializes only inside a RADIOGROUP. initialize rejects any other
 * parent, clears the selected state and applies appearance. It then sets the label and storage
 * value from the model's extended properties. The click listener checks only the first event code
 * of each action: 1 runs on every click, 25 runs only when the button is checked after the click,
 * and 26 runs only when it is not. getValue reports the checked state as text, and setValue
 * ignores its argument.
 */
package com.ralmezo.avm.controls;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.RadioButton;

import com.ralmezo.avm.AppearanceManager;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.AppearanceModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import java.util.Vector;

public class RADIOBUTTON extends RadioButton implements ControlInterface
{
    protected ControlModel controlModel;
    protected boolean bOnMeasure = false;
    /**
     * Value this button stands for. setLabel assigns it and falls back to the display value when
     * the model has no storage_value entry.
     */
    protected String sStorageValue;
    protected String sImageSource;

    public RADIOBUTTON(Context context, ControlModel controlObject)
        {
            super(context);
            this.controlModel = controlObject;
        }

    public Object initialize(final View parentView, Vector<ControlModel> vChildControls, ScreenModel screenModel)
        {
            if (controlModel == null)
                return false;

            // A parent that is not a RADIOGROUP, including null, fails initialization before any
            // appearance or label is applied.
            if (parentView instanceof RADIOGROUP == false)
                return false;

            // setSelected changes the view's selected state, not its checked state.
            this.setSelected(false);

            AppearanceManager.getInstance().updateBackgroundAppearance(this, controlModel, null);
            AppearanceManager.getInstance().updateTextAppearance(this, controlModel, 0);

            // Runs after the appearance calls. setLabel looks the appearance up again to decide on
            // underlining.
            setLabel();
            if (controlModel != null && controlModel.bActionYN)
                {
                    this.setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View v)
                                {
                                    ActionModel[] actions = controlModel.getActions();

                                    if (actions != null)
                                        {
                                            for (int i = 0; i < actions.length; i++)
                                                {
                                                    // Unlike PUSHBUTTON, the preceding-action id is not
                                                    // checked here. For a click that leaves the button
                                                    // checked, actions coded 1 and 25 run and those
                                                    // coded 26 are skipped.
                                                    if (actions[i].iEventList[0] == 1
                                                            || (((RadioButton) v).isChecked() && actions[i].iEventList[0] == 25)
                                                            || (((RadioButton) v).isChecked() == false && actions[i].iEventList[0] == 26))
                                                        {
                                                            Action a = new Action();
                                                            a.execute(getContext(), v, parentView,
                                                                    actions[i]);
                                                        }
                                                }
                                        }
                                }
                        });
                }
            return true;
        }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            bOnMeasure = true;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            bOnMeasure = false;
        }

    public void onResume(Bundle targetParameterValueList)
        {
        }

    public int getControlId()
        {
            return this.getId();
        }

    public ControlModel getControlModel()
        {
            return this.controlModel;
        }

    @Override
    public String getValue()
        {
            // Returns the checked state, for example "true" once checked, not the display or
            // storage value.
            return Boolean.toString(this.isChecked());
        }

    @Override
    public void setValue(Object object)
        {

        }

    /**
     * Shows display_value as the label. If the appearance has underline set, an UnderlineSpan
     * covers the whole label.
     */
    protected void setLabel()
        {
            if (controlModel != null)
                {
                    String sDisplayValue = controlModel.mExtendedProperties.get("display_value");

                    AppearanceModel appearanceModel = AppearanceManager.getInstance().getAppearance(
                            controlModel.sSystemDbName, controlModel.iAppearanceId);
                    if (appearanceModel != null && appearanceModel.bFontStyleUnderline)
                        {
                            SpannableString content = new SpannableString(sDisplayValue);
                            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                            super.setText(content);
                        }
                    else
                        {
                            super.setText(sDisplayValue);
                        }

                    // A model with display_value "Yes" and no storage_value entry stores "Yes".
                    sStorageValue = controlModel.mExtendedProperties.get("storage_value");
                    if (null == sStorageValue)
                        {
                            sStorageValue = sDisplayValue;
                        }
                }
        }
}
