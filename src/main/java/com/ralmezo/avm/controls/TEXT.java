/*
 * Shows a read-only label that can also display an image and run click actions. initialize applies
 * the appearance and, when the model has actions, wires a click listener. setValue sends strings
 * starting with IMAGE to the image manager. Any other string goes through Utilities.format into
 * the TextView, underlined when the appearance asks for it. onMeasure raises bOnMeasure around
 * measurement, so setValue calls made during it are dropped.
 */
package com.ralmezo.avm.controls;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.ralmezo.avm.AppearanceManager;
import com.ralmezo.avm.ImageManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.AppearanceModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import java.util.Vector;

public class TEXT extends TextView implements ControlInterface {
  /**
   * True only while onMeasure runs; setValue returns early while it is set.
   */
  boolean bOnMeasure = false;
  /**
   * The IMAGE string last passed to ImageManager; it is kept so the same image is not loaded twice
   * and so a null value can clear it.
   */
  String sImageSource;
  ControlModel controlModel;

  public TEXT(Context context, ControlModel controlObject) {
    super(context);
    controlModel = controlObject;
  }

  @Override
  public Object initialize(final View parentView, Vector<ControlModel> vChildControls, ScreenModel screenModel) {

    if (controlModel == null) {
      return false;
    }

    // The label is not focusable, so focus navigation skips it; MAX_VALUE removes any width cap.
    setFocusable(false);
    setMaxWidth(Integer.MAX_VALUE);
    AppearanceManager.getInstance().updateBackgroundAppearance(this, controlModel, null);
    AppearanceManager.getInstance().updateTextAppearance(this, controlModel, 0);

    /*
     * On click should execute any actions.
     */
    if (controlModel.bActionYN) {
      setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(final View v) {
          // Execute any actions on click.
          ActionModel[] actions = controlModel.getActions(1);

          if (actions != null) {
            // Only actions with iPrecedingActionId 0 start here, so an action that follows another
            // in a sequence is not run directly by the click.
            for (int i = 0; i < actions.length; i++) {
              /*
               * Execute the action if this is the first action in a sequential set of actions
               */
              if (actions[i].iPrecedingActionId == 0) {
                Action a = new Action();
                a.execute(getContext(), v, parentView, actions[i]);
              }
            }
          }
        }
      });
    }
    return true;
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    bOnMeasure = true;
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The flag is cleared as soon as super returns, so only calls made during measurement are
    // ignored.
    bOnMeasure = false;
  }

  /**
   * Narrows the glyphs horizontally when the measured text is wider than the padded view width.
   * For example, 180 px available and 240 px of text gives a scale of 0.75. Text that fits leaves
   * the scale unchanged, and nothing happens before layout has given the view a width.
   */
  void refitText() {
    String text = (String) getText();
    int targetWidth = getWidth();
    if (targetWidth > 0) {
      int availableWidth = targetWidth - getPaddingLeft() - getPaddingRight();
      TextPaint tp = getPaint();
      Rect rect = new Rect();
      tp.getTextBounds(text, 0, text.length(), rect);
      float size = rect.width();
      if (size > availableWidth) {
        setTextScaleX(availableWidth / size);
      }
    }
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
    // The shown text, the model and the current image source are all handed to
    // Utilities.getDefaultText, which decides the reported value.
    return Utilities.getDefaultText(getText(), controlModel, sImageSource);
  }

  @Override
  public void setValue(Object object) {
    if (bOnMeasure == true) {
      return;
    }

    CharSequence sExistingText = getText();

    /*
     * Convert the object to String.
     */
    String sText = null;

    /*
     * If null, clear the text and the image.
     */
    if (object == null) {
      // A null value clears both the text and any image, so setting null is how an image is
      // removed.
      if(sExistingText != null){
        super.setText(null);        
      }
      if (sImageSource != null) {
        ImageManager.getInstance().UpdateView(this, null, true);
        sImageSource = null;
      }
      return;
    } else if (object instanceof String) {
      sText = (String) object;
    } else {
      // Values that are neither null nor a String are ignored and leave the view unchanged.
      return;
    }

    if (sText != null && sText.startsWith("IMAGE")) {
      // An unchanged image string is not reloaded; a new one replaces the image and is remembered.
      if (sImageSource == null || !sImageSource.equals(sText)) {
        ImageManager.getInstance().UpdateView(this, sText, true);
        sImageSource = sText;
      }
      return;
    }

    /*
     * Parse the input string for text format specifiers.
     */
    sText = Utilities.format(controlModel, sText);

    /*
     * If the new text and the existing text are the same, do nothing.
     */
    if (sText == null || (sExistingText != null && sExistingText.equals(sText))) {
      // Skipping identical text avoids resetting the view; a null result from Utilities.format
      // also leaves the old text in place.
      return;
    }

    /*
     * Check to see if the text in the appearance is set to underline.
     */
    AppearanceModel appearanceModel = AppearanceManager.getInstance().getAppearance(controlModel.sSystemDbName,
        controlModel.iAppearanceId);
    
    // The appearance is looked up on every text change, so an underline setting covers each new
    // string from its first to its last character.
    if (appearanceModel != null && appearanceModel.bFontStyleUnderline == true) {
      SpannableString content = new SpannableString(sText);
      content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
      super.setText(content);
    } else {
      super.setText(sText);
    }

  }

  @Override
  public void onResume(Bundle targetParameterValueList) {
    // Nothing to do.
  }
}
