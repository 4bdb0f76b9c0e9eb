/*
 * Turns a list into a picker where tapping a row selects or deselects it and records the value of
 * one named control inside that row. initialize turns two child control names from the extended
 * properties into ids. The item click listener then uses those ids to read the tapped row's value
 * control and its check image. It decides from the image's visibility whether the tap selects or
 * deselects, stores the outcome in sSelectedValue, refreshes the adapter and fires the matching
 * actions. getValue reports that stored selection.
 */
package com.ralmezo.avm.controls;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.ralmezo.avm.AppearanceManager;
import com.ralmezo.avm.ConfigManager;
import com.ralmezo.avm.ImageManager;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.dataconnector.ListArrayAdaptor;
import com.ralmezo.avm.dataconnector.ListCursorAdaptor;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import java.util.Vector;

public class SINGLE_CHOICE_PICKER extends LIST {
  /**
   * Both ids stay 0 until initialize finds a child with the matching name; the lookup loop counts
   * any positive id as found.
   */
  public int iSelectionFieldControlId;
  public int iCheckableControlId;
  /**
   * Holds the value of the last selected row, or the marker string "no selection" after a
   * deselect; it is null until the first tap.
   */
  public String sSelectedValue;

  public SINGLE_CHOICE_PICKER(Context context, ControlModel controlObject) {
    super(context, controlObject);
  }

  @Override
  public Object initialize(View parentView, Vector<ControlModel> vChildControls, final ScreenModel scrModel) {
    if (controlModel == null) {
      return false;
    }

    vControls = vChildControls;
    screenModel = scrModel;

    setCacheColorHint(controlModel);

    /*
     * Find ID's of controls within a given list item control view
     */
    String sCheckableControlName = controlModel.mExtendedProperties.get("checkable_control");
    String sSelectionFieldControlName = controlModel.mExtendedProperties.get("selection_control");

    // Both names are required because the click handler cannot read a row's value or its checked
    // state without them.
    if (sCheckableControlName == null || sCheckableControlName.length() == 0 || sSelectionFieldControlName == null
        || sSelectionFieldControlName.length() == 0) {
      LogManager.logError("The SINGLE_CHOICE_PICKER: " + controlModel.sName
          + " cannot be created. It must have an attribute checkable and selection_field");
      return false;
    }

    /*
     * Find the controlModel IDs of the controls. The list item controls are looked up by these IDs.
     */
    for (ControlModel childControlModel : vControls) {
      if (childControlModel == null) {
        continue;
      }
      if (childControlModel.sName != null) {
        // The selection name is tested first, so a child whose name matches both properties only
        // fills iSelectionFieldControlId.
        if (childControlModel.sName.equals(sSelectionFieldControlName)) {
          iSelectionFieldControlId = childControlModel.id;
        } else if (childControlModel.sName.equals(sCheckableControlName)) {
          iCheckableControlId = childControlModel.id;
        }
      }

      // Scanning stops once both ids are known; if a name is never found its id stays 0 and no
      // child matches it in the click handler.
      if (iCheckableControlId > 0 && iSelectionFieldControlId > 0) {
        break;
      }
    }

    setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> listView, View listItemView, int position, long id) {
        String sSelectionFieldValue = null;
        boolean isBeingSelected = false;

        // Find the other controls in this view
        for (ControlModel childControlModel : vControls) {
          if (childControlModel == null) {
            continue;
          }

          if (childControlModel.id == iSelectionFieldControlId) {
            // The id is looked up inside the clicked row's view, not the whole list, so the value
            // comes from the tapped row.
            View selectionFieldControlView = listItemView.findViewById(childControlModel.id);
            if (selectionFieldControlView != null) {
              ControlInterface ci = (ControlInterface) selectionFieldControlView;
              sSelectionFieldValue = (String) ci.getValue();
            }
          }

          if (childControlModel.id == iCheckableControlId) {
            View checkableControlView = listItemView.findViewById(childControlModel.id);
            if (checkableControlView != null
                && childControlModel.getType() == ConfigManager.getInstance().getControlId("IMAGE")) {
              // An invisible check image means the row is currently unselected, so this tap
              // selects it, while a visible image means the tap deselects it. If the checkable
              // control is not an IMAGE, isBeingSelected stays false and every tap counts as a
              // deselect.
              if (checkableControlView.getVisibility() == View.INVISIBLE) {
                isBeingSelected = true;
              } else {
                isBeingSelected = false;
              }
            }
          }
        }

        // A deselect stores the marker rather than null; getValue maps it back to null.
        sSelectedValue = isBeingSelected ? sSelectionFieldValue : "no selection";

        /*
         * Refresh the list based on the selected item.
         */

        ListAdapter listAdapter = getAdapter();
        // Notifying the adapter rebuilds the visible rows after the selection has changed.
        if (listAdapter instanceof ListCursorAdaptor) {
          ((ListCursorAdaptor) listAdapter).notifyDataSetChanged();
        } else if (listAdapter instanceof ListArrayAdaptor) {
          ((ListArrayAdaptor) listAdapter).notifyDataSetChanged();
        }

        // Execute any actions on pressing the list item
        ActionModel[] actions = controlModel.getActions();
        if (actions != null) {
          // Only the first event of each action is checked: 1 always runs, 25 only when the tap
          // selects and 26 only when it deselects. No iPrecedingActionId filter is applied here.
          for (int i = 0; i < actions.length; i++) {
            /*
             * Execute click actions, and select or deselect actions according to the new state
             */
            if (actions[i].iEventList[0] == 1 || (isBeingSelected && actions[i].iEventList[0] == 25)
                || (!isBeingSelected && actions[i].iEventList[0] == 26)) {
              Action a = new Action();
              a.execute(getContext(), listView, listItemView, actions[i]);
            }
          }
        }
      }
    });

    // Set the background appearance of the list.
    AppearanceManager.getInstance().updateBackgroundAppearance(this, controlModel, null);

    if (controlModel.sBackgroundImage != null) {
      ImageManager.getInstance().UpdateView(this, controlModel.sBackgroundImage, true);
    }

    return true;
  }

  @Override
  public String getValue() {
    // The marker is compared ignoring case, so a row value such as "No Selection" also reads back
    // as null.
    return (sSelectedValue != null && !sSelectedValue.equalsIgnoreCase("no selection")) ? sSelectedValue
        : null;
  }
}
