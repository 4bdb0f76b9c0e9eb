package com.ralmezo.avm.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ralmezo.avm.AppearanceManager;
import com.ralmezo.avm.Constants;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;
import com.ralmezo.avm.models.dao.TableDao;

import java.util.Arrays;
import java.util.Vector;

/**
 * Stores the chosen storage code while showing its display text. aCodes and aDisplayItems are
 * index-aligned, and iItemSelected indexes both; -1 means nothing is chosen.
 */
public class SINGLE_CHOICE_DIALOG extends PUSHBUTTON {
  private String[] aCodes = null;
  private String[] aDisplayItems = null;
  private String sTitle = null;
  private int iItemSelected = -1;
  /**
   * The row checked in the open dialog; it becomes iItemSelected only when OK is pressed.
   */
  private int iItemChecked = -1;

  /**
   * Tapping a row only records its index. Nothing is committed until OK is pressed, so Cancel
   * leaves the value unchanged.
   */
  private DialogInterface.OnClickListener choiceListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int item) {
      iItemChecked = item;
    }
  };

  private DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
    public void onClick(DialogInterface dialog, int which) {
      // The index is range-checked because it can still be -1 when OK is pressed without picking a
      // row.
      if (iItemChecked >= 0 && iItemChecked < aDisplayItems.length) {
        iItemSelected = iItemChecked;
        // The display text is passed back through setValue, which maps it to the matching entry
        // and shows that entry's display text.
        setValue(aDisplayItems[iItemSelected]);
      }
      dialog.dismiss();
    }
  };

  private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
    public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
    }
  };

  public SINGLE_CHOICE_DIALOG(Context context, ControlModel controlObject) {
    super(context, controlObject);
    controlModel = controlObject;
  }

  @Override
  public Object initialize(final View parentView, final Vector<ControlModel> vChildControls, ScreenModel screenModel) {
    if (controlModel == null) {
      return false;
    }

    final Context context = getContext();
    // The dialog builder needs the hosting RalmezoActivity, so any other context fails
    // initialization.
    final RalmezoActivity ralmezoActivity;

    if (context instanceof RalmezoActivity) {
      ralmezoActivity = (RalmezoActivity) context;
    } else {
      LogManager.logWTF(Constants.MISSING_ACTIVITY + " Control Name: " + controlModel.sName);
      return false;
    }

    // Set onClick functionality of the control.
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(final View v) {
        // The current code is read before the items are rebuilt, so the matching row is
        // preselected when the dialog opens.
        String sSelectedText = getValue();

        // Read the display values, storage values and values query
        String sDisplayValues = null;
        String sStorageValues = null;
        String sValuesQuery = null;

        if (controlModel.mExtendedProperties != null) {
          sDisplayValues = controlModel.mExtendedProperties.get(Constants.DISPLAY_VALUES);
          sStorageValues = controlModel.mExtendedProperties.get(Constants.STORAGE_VALUES);
          sValuesQuery = controlModel.mExtendedProperties.get(Constants.VALUES_QUERY);
        }

        if (getItems(sDisplayValues, sStorageValues, sValuesQuery, sSelectedText) > 0) {
          AlertDialog.Builder builder = new AlertDialog.Builder(context);
          builder.setTitle(sTitle);
          // An index of -1 opens the list with no row checked.
          iItemChecked = iItemSelected;
          builder.setSingleChoiceItems(aDisplayItems, iItemSelected, choiceListener)
              .setPositiveButton(android.R.string.ok, okListener)
              .setNegativeButton(android.R.string.cancel, cancelListener).create().show();
        } else {
          // No items to choose from: execute the click actions instead.
          ActionModel[] actions = controlModel.getActions(24);
          if (actions != null) {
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
      }
    });

    /*
     * Update the background appearance and the text appearance of the button.
     */
    AppearanceManager.getInstance().updateBackgroundAppearance(this, controlModel, null);
    AppearanceManager.getInstance().updateTextAppearance(this, controlModel, 0);

    return true;
  }

  /**
   * Returns the item count, or -1 when there is no display source or no display items. Items come
   * from a query first and otherwise from the display_values list.
   */
  private int getItems(String sDisplayValues, String sStorageValues, String sQuery, String sSelectedText) {
    /*
     * Display values will be a comma separated string of display items. They may be enclosed in quotes. If storage
     * values exist, they will also be a comma separated string of storage values.
     */
    int i;

    sTitle = controlModel.mExtendedProperties != null ? controlModel.mExtendedProperties.get(Constants.TITLE_STR)
        : null;

    if (sDisplayValues == null && sQuery == null) {
      return -1;
    }

    if (sQuery != null && Utilities.isQuery(sQuery)) {
      String[][] aaItems = TableDao.getRowsFromDbAsStrings(sQuery, controlModel.sContentDbName);

      // A two-column result uses column 0 as the display text and column 1 as the storage code. A
      // row is preselected when its code equals sSelectedText.
      if (aaItems != null && aaItems.length > 0 && aaItems[0].length >= 2) {
        aCodes = new String[aaItems.length];
        aDisplayItems = new String[aaItems.length];
        i = 0;

        for (String[] value : aaItems) {
          aDisplayItems[i] = value[0];
          aCodes[i] = value[1];
          if (aDisplayItems[i] == null || aCodes[i] == null) {
            LogManager.logError("The query: " + '\'' + sQuery
                + "' returned a null value." + " This control may not work: " + controlModel.sName);
          }

          if (sSelectedText != null && aCodes[i] != null && aCodes[i].equals(sSelectedText)) {
            iItemSelected = i;
          }

          i++;
        }

        return aDisplayItems.length;
      } else if (aaItems != null && aaItems.length > 0 && aaItems[0].length == 1) {
        aDisplayItems = new String[aaItems.length];
        aCodes = null;
        i = 0;

        for (String[] value : aaItems) {
          aDisplayItems[i++] = value[0];
        }
      }
    } else {
      // Get the display values
      String[] sTokens = Utilities.splitCommaSeparatedString(sDisplayValues);
      String sToken;

      if (sTokens.length == 0) {
        return sTokens.length;
      }

      for (i = 0; i < sTokens.length; i++) {
        sToken = sTokens[i].trim();
        // A leading quote is stripped, and the trailing quote only if present. For example, "Red",
        // Blue gives Red and Blue.
        if (sToken.charAt(0) == '"') {
          int iLength = sToken.length();
          if (sToken.charAt(iLength - 1) == '"') {
            sTokens[i] = sToken.substring(1, iLength - 1).trim();
          } else {
            sTokens[i] = sToken.substring(1).trim();
          }
        }

        if (aDisplayItems == null) {
          aDisplayItems = new String[sTokens.length];
        }

        aDisplayItems[i] = sTokens[i] != null ? sTokens[i].trim() : null;
      }
    }

    if (sStorageValues != null && sStorageValues.length() > 0) {
      // Get the storage values
      String[] sTokens = Utilities.splitCommaSeparatedString(sStorageValues);
      String sToken;

      for (i = 0; i < sTokens.length; i++) {
        sToken = sTokens[i].trim();
        if (sToken.charAt(0) == '"') {
          int iLength = sToken.length();
          if (sToken.charAt(iLength - 1) == '"') {
            sTokens[i] = sToken.substring(1, iLength - 1).trim();
          } else {
            sTokens[i] = sToken.substring(1).trim();
          }
        }

        if (aCodes == null) {
          aCodes = new String[sTokens.length];
        }
        aCodes[i] = sTokens[i].trim();
      }
    }

    /*
     * Check for valid state.
     */
    if (aDisplayItems == null || aDisplayItems.length == 0) {
      LogManager.logError("While creating SINGLE_CHOICE_DIALIG: " + controlModel.sName
          + ", the display values are missing.");
      return -1;
    }

    if (aCodes == null) {
      aCodes = new String[aDisplayItems.length];
    } else if (aCodes.length < aDisplayItems.length) {
      aCodes = Arrays.copyOf(aCodes, aDisplayItems.length);
    }

    /*
     * Retrieve the selected item.
     */
    i = 0;
    // Any item without a storage code uses its display text as the code, so getValue then returns
    // the display text. For example, display Small,Large with storage S,L and selected L gives
    // iItemSelected 1.
    for (String displayItem : aDisplayItems) {
      if (aCodes[i] == null) {
        aCodes[i] = aDisplayItems[i];
      }
      if (sSelectedText != null && displayItem != null && aCodes[i].equals(sSelectedText)) {
        iItemSelected = i;
      }
      i++;
    }

    return aDisplayItems.length;

  }

  /**
   * Returns the storage code, not the text shown on the button.
   */
  public String getValue() {
    /*
     * The control value is the actual value. The display value is what is displayed to the user.
     */
    if (aCodes != null && iItemSelected >= 0 && iItemSelected < aCodes.length) {
      return aCodes[iItemSelected];
    }

    /*
     * There was no selection made for the single choice dialog.
     */
    return null;
  }

  @Override
  public void setValue(Object object) {
    // Values set during onMeasure are ignored.
    if (bOnMeasure == true) {
      return;
    }

    /*
     * Convert the object to String. If not possible, ignore the set.
     */
    String sText;
    // A null value falls back to the default value. Non-String values leave the control unchanged.
    if (object == null) {
      sText = controlModel.sDefaultValue;
    } else if (object instanceof String) {
      sText = (String) object;
    } else {
      return;
    }

    /*
     * Parse this text.
     */
    if (sText == null || sText.length() <= 0 || sText.equals(controlModel.sDefaultValue)) {
      // Nothing to look up; the text is shown as it is and no row is chosen.
      iItemSelected = -1;
    } else {
      /*
       * There was some text. It can be a display value or a storage value.
       */
      if (aDisplayItems == null || aDisplayItems.length == 0 || iItemSelected == 0
          || aDisplayItems.length < iItemSelected) {
        // Read the display values, storage values and values query
        String sDisplayValues = null;
        String sStorageValues = null;
        String sValuesQuery = null;

        if (controlModel.mExtendedProperties != null) {
          sDisplayValues = controlModel.mExtendedProperties.get(Constants.DISPLAY_VALUES);
          sStorageValues = controlModel.mExtendedProperties.get(Constants.STORAGE_VALUES);
          sValuesQuery = controlModel.mExtendedProperties.get(Constants.VALUES_QUERY);
        }
        // The items are loaded with sText as the selection to find, so that iItemSelected points
        // at its code.
        if (getItems(sDisplayValues, sStorageValues, sValuesQuery, sText) <= 0) {
          return;
        }
      }

      /*
       * If we have a match with storage values, find the corresponding display value. In case of no match, check if we
       * have a match with one of the display values
       */
      int iCode = Arrays.asList(aCodes).indexOf(sText);
      if (iCode >= 0 && iCode < aDisplayItems.length) {
        iItemSelected = iCode;
        sText = aDisplayItems[iItemSelected];
      } else if (!Arrays.asList(aDisplayItems).contains(sText)) {
        // This string does not match either storage or display values.
        sText = null;
        iItemSelected = -1;
      } else if (iItemSelected < 0 || iItemSelected >= aDisplayItems.length
          || !sText.equals(aDisplayItems[iItemSelected])) {
        // A display text that the selected row already shows keeps that row, so a row chosen with
        // OK stands when another row shows the same text.
        iItemSelected = Arrays.asList(aDisplayItems).indexOf(sText);
      }
    }

    super.setText(sText);
  }
}
