/*
 * Shows rows of a Cursor as a grid of cells through an ImageCursorAdaptor, sized from the control
 * model's extended properties. initialize stores the child control models and screen model, sets
 * spacing and columns in setAttributes, and wires cell taps to the model's actions. It must run
 * before setValue, because the adapter built in setCursor takes vControls and screenModel. Data
 * arrives through setValue as a Cursor or null, which creates the adapter or swaps its cursor and
 * toggles the controls named in on_empty_show. onMeasure raises bOnMeasure so setValue calls made
 * during measurement are dropped, and onDestroy closes any open cursor.
 */
package com.ralmezo.avm.controls;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.dataconnector.ImageCursorAdaptor;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.dynamicapp.RalmezoActivityImpl;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import java.util.Vector;

public class GRID extends GridView implements ControlInterface {

	ControlModel controlModel;
	public Vector<ControlModel> vControls;
	ScreenModel screenModel;
	/**
	 * True only while super.onMeasure runs; setValue checks it and does nothing in that window.
	 */
	public boolean bOnMeasure = false;
	
	/**
	 * Pixel width of each column, set in setAttributes either from column_width or derived from
	 * num_columns; it stays 0 when neither applies.
	 */
	public int iColumnWidth = 0; 

	public GRID(Context context, ControlModel controlObject) {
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

		// setAttributes returns false when spacing or column properties conflict, and initialize
		// then returns false before the click listener is attached.
		if (!setAttributes()) {
			return false;
		}

		setSmoothScrollbarEnabled(true);
		
		// Setup OnClickListener
		setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> gridView, View cellView, int position, long id) {

				// Only actions with no preceding action are started on a cell tap; each gets the
				// grid and the tapped cell view.
				ActionModel[] actions = controlModel.getActions(1);
				if (actions != null) {
					for (int i = 0; i < actions.length; i++) {
						if(actions[i].iPrecedingActionId == 0) {
							Action action = new Action();
							action.execute(getContext(), gridView, cellView, actions[i]);
						}
					}
				}
			}
		});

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
		// Closes the adapter's cursor only if the adapter is an ImageCursorAdaptor and the cursor
		// is open; any other adapter, or none, is left alone.
		ListAdapter adaptor = this.getAdapter();
		if (adaptor == null) {
			return;
		}

		if (adaptor instanceof ImageCursorAdaptor) {
			ImageCursorAdaptor cursorAdaptor = (ImageCursorAdaptor) adaptor;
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
	public ControlModel getControlModel() {
		return controlModel;
	}

	public void setControlAppearance() {

	}

	@Override
	public String getValue() {
		return null;
	}

	@Override
	public void setValue(Object oValue) {
		
		// Values sent while the grid is measuring are discarded, not queued.
		if(bOnMeasure) {
			return;
		}
		
		// Null detaches the cursor only when the current adapter is an ImageCursorAdaptor; a value
		// that is neither null nor a Cursor is ignored.
		if(oValue == null) {
			ListAdapter adapter = this.getAdapter();
			if (adapter instanceof ImageCursorAdaptor) {
				setCursor(null);
			}
		} else if (oValue instanceof Cursor) {
			setCursor((Cursor) oValue);
		}
	}

	public boolean setCursor(Cursor cursor) {
		// Expects any existing adapter to be an ImageCursorAdaptor, otherwise the cast throws
		// ClassCastException. The first call builds the adapter, even for a null cursor; later
		// calls swap the cursor and refresh the grid.
		ImageCursorAdaptor adapter = (ImageCursorAdaptor) this.getAdapter();
		if (adapter == null) {
			adapter = new ImageCursorAdaptor(getContext(), this, cursor, controlModel, vControls, screenModel);
			this.setAdapter(adapter);
		} else {
			adapter.changeCursor(cursor);
			adapter.notifyDataSetChanged();
		}

		// Passes true when there are no rows, so the on_empty_show controls appear for a null or
		// empty cursor and are hidden otherwise.
		return showEmptyListControls(cursor == null || cursor.getCount() == 0);
	}

	private boolean showEmptyListControls(boolean bVisibility) {
		
		// With no on_empty_show property nothing changes; the method returns true on every path.
		String sEmptyListControl = controlModel.mExtendedProperties.get("on_empty_show");
		if(sEmptyListControl == null || sEmptyListControl.length() == 0) {
			return true;
		}

		String[] sEmptyListControls = Utilities.splitCommaSeparatedString(sEmptyListControl);
		RalmezoActivity ralmezoActivity = Utilities.getActivity(getContext(), this, null);
		Vector<ControlModel> vAllControls = ralmezoActivity.getAllControls();
		for (ControlModel controlModelForEmptyList : vAllControls) {
			// Each control on the screen whose name is in the comma-separated list is found and
			// set VISIBLE or INVISIBLE; INVISIBLE keeps its layout space.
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
	 * sets the attributes
	 */
	private Boolean setAttributes() {
		
		// Returns false when both spacings are "same" or when both column_width and num_columns
		// are set. A spacing of "same" is held as -1 and then copied from the other axis. Vertical
		// dimensions are resolved against screen height and horizontal ones against screen width.
		int iVerticalSpacing = 0;
		int iHorizontalSpacing = 0;
		int iNumColumns = 0;
		
		String sValue = null;

		sValue = controlModel.mExtendedProperties.get("vertical_spacing");
		if (sValue != null && sValue.length() > 0) {
			if (sValue.equalsIgnoreCase("same")) {
				iVerticalSpacing = -1;
 			} else {
 				iVerticalSpacing = (int) Utilities.getDimension(sValue, screenModel.fHeight);
 			}
		}

		sValue = controlModel.mExtendedProperties.get("horizontal_spacing");
		if (sValue != null && sValue.length() > 0) {
			if (sValue.equalsIgnoreCase("same")) {
				iHorizontalSpacing = -1;
 			} else {
 				iHorizontalSpacing = (int) Utilities.getDimension(sValue, screenModel.fWidth);
 			}
		}
		
		if(iVerticalSpacing == -1 && iHorizontalSpacing == -1) {
			LogManager.logError("Cannot specify both horizontal_spacing and vertical_spacing as \"same\" "
	 				+ "for Grid: " + controlModel.sName);
			return false;
		} else if(iVerticalSpacing == -1) {
			iVerticalSpacing = iHorizontalSpacing;
		} else if(iHorizontalSpacing == -1) {
			iHorizontalSpacing = iVerticalSpacing;
		} 	
	 
		sValue = controlModel.mExtendedProperties.get("column_width");
		if (sValue != null && sValue.length() > 0) {
			iColumnWidth = (int) Utilities.getDimension(sValue, screenModel.fWidth);
		}
		
		sValue = controlModel.mExtendedProperties.get("num_columns");
		if (sValue != null && sValue.length() > 0) {
			// A non-numeric num_columns makes parseInt throw NumberFormatException, which is not
			// caught here.
			iNumColumns = Integer.parseInt(sValue.trim());
		}
		
		// When num_columns is given, the width is derived from it. Otherwise the column count
		// comes from getNumColumns, called with column width minus horizontal spacing and with
		// minus screen width minus one, and truncated to int. That path also runs when neither
		// property is set.
		if(iColumnWidth != 0 && iNumColumns != 0) {
			LogManager.logError("Cannot specify both column_width and num_columns at the same time"
					+ " for Grid: " + controlModel.sName);
			return false;
		} else if(iNumColumns > 0) {
			
			// Calculate the column width using the number of columns
			if(controlModel.iDimensionType == 1) {
				// Splits the control's share of the screen width among the columns after removing
				// the gaps. Example: screen 480, control fWidth 100, 3 columns and spacing 10 give
				// (480 - 20) / 3 = 153. For any other dimension type the width stays 0.
				iColumnWidth = (int) (((screenModel.fWidth * (controlModel.fWidth / 100.0)) - 
						((iNumColumns - 1) * iHorizontalSpacing)) / iNumColumns);
			}
			
		} else {
			//Calculate the number of columns using the column width
			iNumColumns = (int) getNumColumns(1, iColumnWidth - 
					iHorizontalSpacing, (double) 0 - screenModel.fWidth - 1);
		}
		
   		// Spacings of 0 or less leave the GridView defaults in place; column width and count are
   		// applied even when 0.
   		if (iVerticalSpacing > 0) {
   			setVerticalSpacing(iVerticalSpacing);
		}
		
		if (iHorizontalSpacing > 0) {
			setHorizontalSpacing(iHorizontalSpacing);
		}
		
		setColumnWidth(iColumnWidth);
		
		setNumColumns(iNumColumns);
		
		return true;

	}
	
	/**
	 * Returns the positive root of a x² + b x + c = 0, or 0 when none is found; the
	 * zero-discriminant case instead returns -b / 2 whatever its sign. The value called
	 * discriminant is already a square root, so it is NaN when b² - 4ac is negative. Example: a =
	 * 1, b = 100 and c = -300 (screen width 299) give sqrt(10000 + 1200) ≈ 105.83 and root1 =
	 * (-100 + 105.83) / 2 ≈ 2.92, so setAttributes sets 2 columns.
	 */
	public static double getNumColumns(double a , double b , double c) {
		double ans = 0;
		
		double root1;
		double root2;
        
        // a = 1
        // b = column width minus horizontal spacing
        // c = -screenWidth - 1
		
		double discriminant = Math.sqrt(b * b - 4 * a * c); // calculates the discriminant
        
        System.out.println("Discriminant = " + discriminant);
        
        if (Double.isNaN(discriminant)) {
        	ans = 0;
        } else if (discriminant > 0) {
            root1 = (b * -1 + discriminant) / (2 * a);
            
            root2 = ((b * -1) - discriminant) / (2 * a);
            
            // Prefers root1; when c is negative, b² - 4ac exceeds b², so root1 is positive.
            if(root1 > 0) {
            	ans = root1;
            } else if(root2 > 0) {
            	ans = root2;
            }
        }
        
        if (discriminant == 0){
            // Means both roots are equal
        	root1 = (b * -1 + discriminant) / (2 * a);
            
            ans = root1;
        }
        
        if (discriminant < 0){
            // There are no roots - there are complex numbers
        	ans = 0;
        }
		
        return ans;
	}
}
