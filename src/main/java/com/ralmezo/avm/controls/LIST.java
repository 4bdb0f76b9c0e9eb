/*
 * Shows a scrolling list of rows fed from a Cursor, a JSON array string or a list of string maps,
 * each served by its own adapter. initialize stores the child control models and screen model that
 * the adapters receive, sets the cache colour hint and background, and wires row taps to the
 * model's actions, so it must run before setValue. setValue picks the adapter type from
 * iDataSourceType. Each set method builds the adapter on first use or swaps its data, then shows
 * or hides the controls named in on_empty_show. bOnMeasure drops values arriving while the list is
 * measured, and onDestroy closes an open cursor.
 */
package com.ralmezo.avm.controls;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralmezo.avm.AppearanceManager;
import com.ralmezo.avm.ImageManager;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.dataconnector.ListArrayAdaptor;
import com.ralmezo.avm.dataconnector.ListCursorAdaptor;
import com.ralmezo.avm.dataconnector.ListJsonAdaptor;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.dynamicapp.RalmezoActivityImpl;
import com.ralmezo.avm.dynamicapp.DynamicActivity;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

public class LIST extends ListView implements ControlInterface {

	ControlModel controlModel;

	public Vector<ControlModel> vControls;
	public boolean bOnMeasure = false;

	ScreenModel screenModel;

	public LIST(Context context, ControlModel controlObject) {
		super(context);
		controlModel = controlObject;
	}

	@Override
	public Object initialize(final View parentView, Vector<ControlModel> vChildControls, final ScreenModel scrModel) {
		
		if (controlModel == null) {
			return false;
		}
		vControls = vChildControls;
		screenModel = scrModel;
		setCacheColorHint(controlModel);
		// Setup OnClickListener
		if (this instanceof LIST) {
			// A row tap starts only actions that have no preceding action and whose first event
			// entry is 1; each gets the list and the tapped row view.
			setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> listView, View listItemView, int position, long id) {

					ActionModel[] actions = controlModel.getActions();
					if (actions != null) {
						for (int i = 0; i < actions.length; i++) {
							if(actions[i].iPrecedingActionId == 0) {
								if(actions[i].iEventList[0] == 1) {
									Action action = new Action();
									action.execute(getContext(), listView, listItemView, actions[i]);
								}
							}
						}
					}
				}
			});
		}

		AppearanceManager.getInstance().updateBackgroundAppearance(this, controlModel, null );
		
        // When the model names a background image, ImageManager loads it after the background
        // appearance is applied.
        if(controlModel.sBackgroundImage != null) {
        	ImageManager.getInstance().UpdateView(this, controlModel.sBackgroundImage, true);
        }

		return true;
	}

	@Override
	public void onResume(Bundle targetParameterValueList) {
		
	}

	@Override
	public void onMeasure(int iWidthMeasureSpec, int iHeightMeasureSpec) {
		bOnMeasure = true;
		
		super.onMeasure(iWidthMeasureSpec, iHeightMeasureSpec);
		
		bOnMeasure = false;
	}

	protected void onDestroy() {
		// Only a ListCursorAdaptor with an open cursor is closed; JSON and array adapters are left
		// alone.
		ListAdapter adaptor = this.getAdapter();
		if (adaptor == null) {
			return;
		}

		if (adaptor instanceof ListCursorAdaptor) {
			ListCursorAdaptor cursorAdaptor = (ListCursorAdaptor) adaptor;
			Cursor c = cursorAdaptor.getCursor();
			if (c == null || c.isClosed()) {
				return;
			} else {
				c.close();
			}
		}
	}

	@Override
	public int getControlId() {
		return controlModel.id;
	}

	@Override
	public ControlModel  getControlModel() {
		return controlModel;
	}

	public void setControlAppearance() {

	}

	@Override
	public Object getValue() {
		return null;
	}

	@Override
	public void setValue(Object oValue) {
		
		if(bOnMeasure) {
			return;
		}

		try {
			// Type 48 parses the value as a JSON array string, and null gives a null array. Type
			// 53 expects an ArrayList of HashMap<String, String>, and any other type casts the
			// value to Cursor.
			if (controlModel.iDataSourceType == 48) {
				JSONArray ary = null;
				if (oValue != null) {
					ary = new JSONArray((String) oValue);
				}
				setJson(ary);
			} else if (controlModel.iDataSourceType == 53) {
				setArrayList(oValue);
			} else {
				setCursor((Cursor) oValue);				
			}	
		} catch(JSONException e) { 
			// A string that is not a valid JSON array is logged, and the list keeps its current
			// data.
			LogManager.logError("The control: " + controlModel.sName + " expects data type as JSONArray");
		} catch (ClassCastException ce)  {
			// Wrong value types end up here and are logged, as does an existing adapter of a
			// different class from the one the data source type needs.
			LogManager.logError("The control: " + controlModel.sName + " expects data type as " +
					controlModel.iDataType);
		}
	}

	public boolean setCursor(Cursor cursor) {
		// The first call creates the adapter even for a null cursor; later calls swap the cursor
		// and refresh the rows.
		ListCursorAdaptor adaptor = (ListCursorAdaptor) this.getAdapter();
		if (adaptor == null) {
			adaptor = new ListCursorAdaptor(getContext(), this, cursor, controlModel, vControls, screenModel);
			this.setAdapter(adaptor);
		} else {
			adaptor.changeCursor(cursor);
			adaptor.notifyDataSetChanged();
		}
		
		return showEmptyListControls(cursor == null || cursor.getCount() == 0);
	}
	
	public boolean setArrayList(Object oValue) {
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, String>> aValues = (ArrayList<HashMap<String, String>>) oValue;
		
		// Null or empty input returns false at once and leaves the adapter, its rows and the
		// on_empty_show controls untouched.
		if(aValues == null || aValues.size() == 0) {
			return false;
		}
		
		ListArrayAdaptor adaptor = (ListArrayAdaptor) this.getAdapter();
		if (adaptor == null) {
			adaptor = new ListArrayAdaptor(getContext(), this, aValues, controlModel, vControls, screenModel);
			this.setAdapter(adaptor);
		} else {
			adaptor.changeDataset(aValues);
			adaptor.notifyDataSetChanged();
		}
		
		// The list is known to be non-empty here, so this always passes false and hides the
		// on_empty_show controls.
		return showEmptyListControls(aValues == null || aValues.size() == 0);
	}
	
	public boolean setJson(Object oValue) {
		JSONArray ary = (JSONArray) oValue;
		
		// On first use the adapter is built directly. On later calls the data swap happens on the
		// calling thread, while notifyDataSetChanged is posted to the UI thread only when the host
		// activity is a DynamicActivity.
		ListJsonAdaptor adaptor = (ListJsonAdaptor) this.getAdapter();
		if (adaptor == null) {
			adaptor = new ListJsonAdaptor(getContext(), this, ary, controlModel, vControls, screenModel);
			this.setAdapter(adaptor);
		} else {
			adaptor.changeDataset(ary);
			final ListJsonAdaptor finalAdaptor = adaptor; 
			RalmezoActivity ralmezoActivity = Utilities.getActivity(getContext(), this, null);
			if(ralmezoActivity != null && ralmezoActivity instanceof DynamicActivity) {
				DynamicActivity dynamicActivity = (DynamicActivity) ralmezoActivity; 
				// Notify the adaptor on the UI thread
				dynamicActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finalAdaptor.notifyDataSetChanged();
					}});
			}
		}
		
		// A null or empty array makes the on_empty_show controls VISIBLE; otherwise they become
		// INVISIBLE.
		return showEmptyListControls(ary == null || ary.length() == 0);
	}
	
	private boolean showEmptyListControls(boolean bVisibility) {
		
		// Returns true on every path. Without on_empty_show it changes nothing; otherwise it scans
		// all controls of the activity and sets each one named in the comma-separated list.
		String sEmptyListControl = controlModel.mExtendedProperties.get("on_empty_show");
		if(sEmptyListControl == null || sEmptyListControl.length() == 0) {
			return true;
		}

		String[] sEmptyListControls = Utilities.splitCommaSeparatedString(sEmptyListControl);
		RalmezoActivity ralmezoActivity = Utilities.getActivity(getContext(), this, null);
		Vector<ControlModel> vAllControls = ralmezoActivity.getAllControls();
		for (ControlModel controlModelForEmptyList : vAllControls) {
			if(Utilities.contains(sEmptyListControls, controlModelForEmptyList.sName)) {
				View v = RalmezoActivityImpl.findViewInScreen(ralmezoActivity, controlModelForEmptyList);
				if (v != null) {
					v.setVisibility(bVisibility ? View.VISIBLE : View.INVISIBLE);
				}
			}
		}
		
		return true;
    }
    	
    /*
     * Helper method
     * sets cache color hint
     */
    protected void setCacheColorHint(ControlModel controlModel) {
    	// Stays transparent when the property is missing or cannot be parsed.
    	int iCacheColorHint = Color.TRANSPARENT;
    	try {
    		String sCacheColorHint = controlModel.mExtendedProperties.get("cache_color_hint");
	    	if(sCacheColorHint != null) {
	    		// Color.parseColor throws IllegalArgumentException for text it does not recognise,
	    		// which is caught below.
	    		iCacheColorHint = Color.parseColor(sCacheColorHint);		    		
	    	} 
	    	} catch(IllegalArgumentException e) {
	    		LogManager.logError("Unable to parse cache_color_hint");
	    	} finally {
	    		// Runs in finally, so a hint is applied after a parse failure too, using the
	    		// transparent default.
	    		setCacheColorHint(iCacheColorHint);
	    	}

    }
}
