/*
 * Button control whose value is either display text or an image source. initialize makes the
 * button focusable and takes initial focus when the screen names it. It wires a click listener
 * that starts the actions returned by getActions(1) whose preceding-action id is 0, then applies
 * background and text appearance. setValue sends strings that start with "IMAGE" to ImageManager
 * and remembers them in sImageSource. Other strings are formatted with Utilities.format and shown,
 * underlined when the appearance asks for it. getValue combines the current text, the model and
 * sImageSource through Utilities.getDefaultText.
 */
package com.ralmezo.avm.controls;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;

import com.ralmezo.avm.AppearanceManager;
import com.ralmezo.avm.ImageManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.AppearanceModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import java.util.Vector;

public class PUSHBUTTON extends Button implements ControlInterface
    {
        /**
         * Package-visible so subclasses such as NUMBER_PICKER can read it. getControlId and
         * getValue dereference it.
         */
        ControlModel controlModel;
        /**
         * True only while onMeasure runs; setValue returns at once while it is set.
         */
        boolean bOnMeasure = false;
        /**
         * Image source last passed to ImageManager, or null when none is loaded. setValue uses it
         * to skip repeat loads, and getValue passes it on.
         */
        String sImageSource;

        /**
         * Unlike the two-argument constructor, this one makes the button unfocusable and applies
         * text appearance at construction time.
         */
        public PUSHBUTTON(Context context, View parentView, ControlModel controlObject)
            {
                super(context);
                this.controlModel = controlObject;
                setFocusable(false);
                AppearanceManager.getInstance().updateTextAppearance(this, controlObject, 0);
            }

        public PUSHBUTTON(Context context, ControlModel controlObject)
            {
                super(context);
                this.controlModel = controlObject;
            }

        public Object initialize(final View parentView, Vector<ControlModel> vChildControls, final ScreenModel screenModel)
            {
                if (controlModel == null)
                    return false;

                // A successfully initialized button is always focusable, even one built
                // unfocusable by the three-argument constructor.
                setFocusable(true);
                // Takes initial focus only when the screen's sInitialFocus exactly equals this
                // control's name.
                if (screenModel.sInitialFocus != null)
                    if (screenModel.sInitialFocus.equals(controlModel.sName))
                        requestFocus();

                if (controlModel.bActionYN)
                    {
                        setOnClickListener(new View.OnClickListener()
                            {
                                public void onClick(View v)
                                    {
                                        // Passes 1 to getActions, unlike the no-argument call used
                                        // by PROGRESSBAR, PROGRESSBAR_WEBVIEW and RADIOBUTTON.
                                        ActionModel[] actions = controlModel.getActions(1);

                                        if (actions != null)
                                            {
                                                for (int i = 0; i < actions.length; i++)
                                                    {
                                                        if (actions[i].iPrecedingActionId == 0)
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
                // Appearance is applied after the listener. Text appearance runs again here even
                // if the three-argument constructor already applied it.
                AppearanceManager.getInstance().updateBackgroundAppearance(this, controlModel, null);
                AppearanceManager.getInstance().updateTextAppearance(this, controlModel, 0);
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
                // Reports the model id, while PROGRESSBAR, PROGRESSBAR_WEBVIEW and RADIOBUTTON
                // report the view id.
                return controlModel.id;
            }

        public ControlModel getControlModel()
            {
                return this.controlModel;
            }

        public String getValue()
            {
                return Utilities.getDefaultText(this.getText(), controlModel, sImageSource);
            }

        public void setValue(Object object)
            {
                // Ignore values set while measuring.
                if (bOnMeasure)
                    return;

                // The text is read before any change so the comparison below can skip a redundant
                // setText.
                CharSequence sExistingText = this.getText();
                if (object == null)
                    {
                        // Null clears the text and any loaded image. It also resets sImageSource
                        // so a later image value reloads.
                        if (sExistingText != null) super.setText(null);

                        if (sImageSource != null)
                            {
                                ImageManager.getInstance().UpdateView(this, null, true);
                                sImageSource = null;
                            }
                    }
                else
                    {
                        String sText = (String) object;
                        // The check is case-sensitive: "IMAGE_a" is treated as an image source and
                        // the current text is left as it is, while "image_a" is formatted as text.
                        if (sText.startsWith("IMAGE"))
                            {
                                // A repeated image source is ignored; only a new one calls
                                // ImageManager.
                                if (sImageSource == null || sImageSource.equals(sText) == false)
                                    {
                                        ImageManager.getInstance().UpdateView(this, sText, true);
                                        sImageSource = sText;
                                    }
                            }
                        else
                            {
                                // Formatting happens before the comparison, so the formatted form
                                // is compared with what is shown. An unchanged value leaves the
                                // text untouched.
                                sText = Utilities.format(controlModel, sText);
                                if (sExistingText == null || sExistingText.equals(sText) == false)
                                    {
                                        // Looks up the appearance by the model's system database
                                        // name and appearance id. A missing appearance gives
                                        // plain, non-underlined text.
                                        AppearanceModel appearanceModel = AppearanceManager
                                                .getInstance().getAppearance(
                                                        controlModel.sSystemDbName,
                                                        controlModel.iAppearanceId);
                                        if (appearanceModel != null
                                                && appearanceModel.bFontStyleUnderline)
                                            {
                                                // The underline spans the whole string, from index 0
                                                // to its length.
                                                SpannableString content = new SpannableString(sText);
                                                content.setSpan(new UnderlineSpan(), 0,
                                                        content.length(), 0);
                                                super.setText(content);
                                            }
                                        else
                                            {
                                                super.setText(sText);
                                            }
                                    }
                            }
                    }
            }
    }
