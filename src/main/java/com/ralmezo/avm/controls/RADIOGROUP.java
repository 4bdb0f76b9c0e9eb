/*
 * Builds and drives a radio-button group whose buttons are created from child control models
 * rather than declared in a layout. initialize() passes the group's appearance settings down to
 * each child model and splits the group's box evenly among the children along the chosen
 * orientation. It then builds each button by reflection and initializes it with this group as its
 * parent. getValue() and setValue() map between the checked button and that button's sStorageValue
 * string. The bOnMeasure flag, set only inside onMeasure(), makes setValue() a no-op during
 * measuring.
 */
package com.ralmezo.avm.controls;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.dynamicapp.DynamicLayout;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

public class RADIOGROUP extends RadioGroup implements ControlInterface {
	protected ControlModel controlModel;
	/**
	 * True only while super.onMeasure() is running, so that setValue() can tell it is being called
	 * from inside measuring.
	 */
	boolean bOnMeasure = false;
	
	public RADIOGROUP(Context context, ControlModel controlObject) {
		super(context);
		this.controlModel = controlObject;
	}

	@Override
	public Object initialize(View parentView, Vector<ControlModel> vChildControls, ScreenModel screenModel) {
		// With no class given, each child is built as a RADIOBUTTON through the four-argument
		// initialize().
		return initialize (parentView, vChildControls, screenModel, RADIOBUTTON.class);
	}

	@Override
	public void onResume(Bundle bundle) {
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The flag is raised before super.onMeasure() and lowered right after, so only calls made
		// during measuring are skipped.
		bOnMeasure = true;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		bOnMeasure = false;
	}
	
	@Override
	public int getControlId() {
		return this.controlModel.id;
	}

	@Override
	public ControlModel getControlModel() {
		return controlModel;
	}
	
	public void setControlAppearance() {
	}

	@Override
	public String getValue() {
		// Looks through the direct children for the one whose view id equals the checked id; if
		// nothing is checked, or the match is not a RADIOBUTTON, the result stays null.
		String sStorageValue = null;
		int checkedId = this.getCheckedRadioButtonId ();
		int iCount = this.getChildCount();
		for (int i = 0; i < iCount; i++) {
			View view = getChildAt (i);
			if (view.getId() == checkedId && view instanceof RADIOBUTTON) {
				RADIOBUTTON btn = (RADIOBUTTON) view;
				sStorageValue = btn.sStorageValue;
				break;
			}
		}
		return sStorageValue;
	}

	@Override
	public void setValue(Object value) {
		//Note: the value is not applied while the view is being measured
		if (bOnMeasure) {
			return;
		}
		
		int iCount = this.getChildCount();
		// A null value unchecks every child, leaving the group with no selection.
		if (value == null) {
			for (int i = 0; i < iCount; i++) {
				((RADIOBUTTON) getChildAt (i)).setChecked (false);
			}
		} else if (value instanceof String) {
			String sText = (String) value;
			// Checks the first child whose sStorageValue equals the text and stops there; if no
			// child matches, the current selection is left as it is.
			for (int i = 0; i < iCount; i++) {
				View view = getChildAt (i);
				if (view instanceof RADIOBUTTON == false) {
					LogManager.logWTF("RadioGroup: " + controlModel.sName + " can have only RadioButtons as its children");
					break;
				}
				RADIOBUTTON radioButtonView = (RADIOBUTTON) getChildAt (i);
				if (radioButtonView.sStorageValue.equals (sText)) {
					radioButtonView.setChecked (true);
					break;
				}
			}
		}
	}

	/**
	 * Copies the parent's appearance id and its focused, pressed, checked, enabled and disabled
	 * appearance names into the child model, but only where the child has none of its own (id 0 or
	 * a missing key), so values set on the child win.
	 */
	protected void setAppearances(ControlModel parentControlModel, ControlModel childControlModel) {
		if (parentControlModel.iAppearanceId != 0) {
			if (childControlModel.iAppearanceId == 0) {
				childControlModel.iAppearanceId = parentControlModel.iAppearanceId;
			}
		}
		
		String appearance = parentControlModel.mExtendedProperties.get("on_focused_appearance_name");
		if (appearance != null) {
			String value = childControlModel.mExtendedProperties.get("on_focused_appearance_name");
			if (value == null) {
				childControlModel.mExtendedProperties.put("on_focused_appearance_name", appearance);
			}				
		}
		appearance = parentControlModel.mExtendedProperties.get("on_pressed_appearance_name");
		if (appearance != null) {
			String value = childControlModel.mExtendedProperties.get("on_pressed_appearance_name");
			if (value == null) {
				childControlModel.mExtendedProperties.put("on_pressed_appearance_name", appearance);
			}				
		}
		appearance = parentControlModel.mExtendedProperties.get("on_checked_appearance_name");
		if (appearance != null) {
			String value = childControlModel.mExtendedProperties.get("on_checked_appearance_name");
			if (value == null) {
				childControlModel.mExtendedProperties.put("on_checked_appearance_name", appearance);
			}				
		}
		appearance = parentControlModel.mExtendedProperties.get("on_enabled_appearance_name");
		if (appearance != null) {
			String value = childControlModel.mExtendedProperties.get("on_enabled_appearance_name");
			if (value == null) {
				childControlModel.mExtendedProperties.put("on_enabled_appearance_name", appearance);
			}				
		}
		appearance = parentControlModel.mExtendedProperties.get("on_disabled_appearance_name");
		if (appearance != null) {
			String value = childControlModel.mExtendedProperties.get("on_disabled_appearance_name");
			if (value == null) {
				childControlModel.mExtendedProperties.put("on_disabled_appearance_name", appearance);
			}				
		}
	}

	public Object initialize(View parentView, Vector<ControlModel> vChildControls, ScreenModel screenModel, Class<?> className) {
		// Returns Boolean false rather than a view when there is no model, the same failure signal
		// used below.
		if (this.controlModel == null) {
			return false;
		}
		
    	RalmezoActivity ralmezoActivity = null;
		Context context = getContext();
		if (context instanceof RalmezoActivity) {
    		ralmezoActivity = (RalmezoActivity) context;
    	}
    	// When hosted in a RalmezoActivity, that activity's screen model replaces the one passed
    	// in, and it is this one that the children and setControlPosition receive.
    	if (ralmezoActivity != null) {
    		screenModel = ralmezoActivity.getScreenModel();
    	}
		
    	// Only "vertical", in any letter case, selects VERTICAL; a missing, empty or other value
    	// gives HORIZONTAL.
    	int iOrientation = HORIZONTAL;
		String sOrientation = controlModel.mExtendedProperties.get ("orientation");
		if (sOrientation != null && sOrientation.length () > 0) {
			if (sOrientation.equalsIgnoreCase("VERTICAL")) {
				iOrientation = VERTICAL;
				this.setOrientation(iOrientation);
			} else {
				this.setOrientation(HORIZONTAL);
			}
		} else {
			this.setOrientation(HORIZONTAL);
		}
		
		int i = 0;
		float fWidth;
		// The group's length along its orientation is split evenly among the children, e.g. a
		// horizontal group 300 wide with 3 children gives each child 300 / 3 = 100 wide and the
		// group's full height.
		if (iOrientation == HORIZONTAL) {
			fWidth = this.controlModel.fWidth / vChildControls.size ();
		} else {
			fWidth = this.controlModel.fWidth;
		}
		float fHeight;
		if (iOrientation == VERTICAL) {
			fHeight = this.controlModel.fHeight / vChildControls.size ();
		} else {
			fHeight = this.controlModel.fHeight;
		}

		// The child class must declare a (Context, ControlModel) constructor, the same shape as
		// this class's own.
		Class[] argumentsClass = new Class[]{Context.class, ControlModel.class};			
		for (ControlModel childControlModel : vChildControls) {
			//Set the appearance for all child buttons as the parent's
			setAppearances (this.controlModel, childControlModel);

			// Children are placed one after another from the group's origin, e.g. with fX = 10 and
			// a child width of 100 they get x = 10, 110 and 210, all at the group's y.
			if (iOrientation == VERTICAL) {
				childControlModel.fX = this.controlModel.fX;
			} else {				
				childControlModel.fX = this.controlModel.fX + i * fWidth;
			}

			if (iOrientation == VERTICAL) {
				childControlModel.fY = this.controlModel.fY + i * fHeight;
			} else {
				childControlModel.fY = this.controlModel.fY;
			}

			childControlModel.fWidth = fWidth;
			childControlModel.fHeight = fHeight;

			try {
				Constructor<?> constructor = className.getDeclaredConstructor(argumentsClass);
				if (constructor == null) {
					LogManager.logWTF("Cannot create control. The constructor in the implemetation class is missing. Class Name:" + className);
					return false;
				}
							
				// Each button is created with the group's context and initialized with this group
				// as parent and no children of its own.
				ControlInterface radioButtonView = (ControlInterface) constructor.newInstance(context, childControlModel);
				radioButtonView.initialize(this, null, screenModel);
				if (childControlModel.bIsVisible == false) {
					((View)radioButtonView).setVisibility ( View.GONE );					
				}
				// Only the first child is passed to setControlPosition, using the device's current
				// orientation from its resources.
				if (i == 0) {
					DynamicLayout.setControlPosition(this, childControlModel, screenModel, (View)radioButtonView, ((View)radioButtonView).getContext ().getResources ().getConfiguration ().orientation);
				}
			} catch (SecurityException e) {
				LogManager.logWTF(e, "Unable to create control. Implementation class not found for control: " + childControlModel.sName);
			} catch (NoSuchMethodException e) {
				LogManager.logWTF(e, "Unable to create control. Constructor missing from the implementation class: " + childControlModel.sName);
			} catch (IllegalArgumentException e) {
				LogManager.logWTF(e, "Unable to create control. Arguments missing from the implementation class: " + childControlModel.sName);
				e.printStackTrace();
			} catch (InstantiationException e) {
				LogManager.logWTF(e, "Unable to create control. Cannot create instance of the control: " + childControlModel.sName);
			} catch (IllegalAccessException e) {
				LogManager.logWTF(e, "Unable to create control. Cannot access the constructor: " + childControlModel.sName);
			} catch (InvocationTargetException e) {
				LogManager.logWTF(e, "Unable to create control. Cannot instantiate the control: " + childControlModel.sName);
			}							
		}
		// True is returned even when some children could not be built.
		return true;
	}
}
