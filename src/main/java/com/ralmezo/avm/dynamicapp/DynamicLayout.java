package com.ralmezo.avm.dynamicapp;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.controls.ControlInterface;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

/**
 * This is an Relative layout class to host all the controls which are rendered.
 * 
 */
public class DynamicLayout extends RelativeLayout {

    /**
     * The Constructor for dynamic layout with the context of a parent view
     * 
     * @param context
     *            - the parent view context
     */
    public DynamicLayout(Context context) {
        super(context);
    }

    /**
     * The onscreen layout which is render from the models stored in local
     * database.
     * 
     * @param iParentId
     *            The id of the control whose children are to be rendered.
     * @param screenModel
     *            The screen model which has the screen attributes and
     *            information.
     * @param vControls
     *            The control vector which has the list of all the controls for
     *            a particular UI.
     * @return - True or False depending on whether the screen rendering is
     *         successful or not.
     */
    public boolean generateLayout(int iParentId, ScreenModel screenModel, Vector<ControlModel> vControls) {
        boolean bResult = true;

        Context context = getContext();
        if ((context == null) || (vControls == null)) {
            return false;
        }

        int iCurrentOrientation = context.getResources().getConfiguration().orientation;

        // Only controls whose iParentId equals the given id are built here. A group receives its
        // own children through initialize, and the views are added in the order of vControls.
        for (ControlModel controlModel : vControls) {
            View controlView = null;

            if (controlModel.iParentId != iParentId) {
                continue;
            }

            try {
                String className = controlModel.getClassName();
                if ((className == null) || (className.length() == 0)) {
                    bResult = false;
                    LogManager.logWTF("Cannot create control as its type is missing: " + controlModel.sName);
                    continue;
                }

                // A non-group control still gets an empty vector, never null.
                Vector<ControlModel> vChildControls = new Vector<ControlModel>();
                if (controlModel.isGroup()) {
                    // create vector of child controls
                    RalmezoActivityImpl.getChildControls(vControls, controlModel.id, vChildControls);
                }

                // Implementation classes must declare a (Context, ControlModel) constructor
                // themselves, because getDeclaredConstructor does not look at superclass
                // constructors.
                Class<?>[] argumentsClass = { Context.class, ControlModel.class };

                // we create control using reflection. get the class
                Class<?> cls = Class.forName(className);
                if (cls == null) {
                    bResult = false;
                    LogManager.logWTF("Cannot create control. Unable to find implementation class for type: "
                            + controlModel.getTypeByName() + " and class name: " + className);
                    continue;
                }

                // we get the constructor of this class...
                Constructor<?> constructor = cls.getDeclaredConstructor(argumentsClass);

                if (constructor == null) {
                    LogManager.logWTF("Cannot create control. The constructor in the implemetation class is missing. Class Name:"
                            + className);
                    bResult = false;
                    continue;
                }
                // The class must extend View and implement ControlInterface. A ClassCastException
                // is not caught by the handlers below and leaves generateLayout.
                controlView = (View) constructor.newInstance(new Object[] { context, controlModel });

                // ...call the initialization methods of each control
                Object ret = ((ControlInterface) controlView).initialize(this, vChildControls, screenModel);
                // bResult takes the value of the last initialize that returned a Boolean, so a
                // later true replaces an earlier false.
                if (ret instanceof Boolean) {
                    bResult = (Boolean) ret;
                }
            } catch (ClassNotFoundException cnfe) {
                LogManager.logWTF(cnfe, "Unable to create control. Implementation class not found for control: "
                        + controlModel.sName);
                bResult = false;
            } catch (NoSuchMethodException nsme) {
                LogManager.logWTF(nsme, "Unable to create control. Constructor missing from the implementation class: "
                        + controlModel.sName);
                bResult = false;
            } catch (IllegalArgumentException iae) {
                // These remaining handlers log without clearing bResult.
                LogManager.logWTF(iae, "Unable to create control. Arguments missing from the implementation class: "
                        + controlModel.sName);
                iae.printStackTrace();
            } catch (InstantiationException ie) {
                LogManager.logWTF(ie, "Unable to create control. Cannot create instance of the control: "
                        + controlModel.sName);
            } catch (IllegalAccessException iae) {
                LogManager.logWTF(iae, "Unable to create control. Cannot access the constructor: " + controlModel.sName);
            } catch (InvocationTargetException ite) {
                LogManager.logWTF(ite, "Unable to create control. Cannot instantiate the control: "
                        + controlModel.sName);
            }

            // Only a constructed view is positioned and added. The model id becomes the view id.
            if (controlView != null) {
                try {
                    controlView.setId(controlModel.id);

                    // A view is made clickable only when both the action flag and isClickable
                    // hold; otherwise it keeps its default.
                    if (controlModel.bActionYN) {
                        if (controlModel.isClickable()) {
                            controlView.setClickable(true);
                        }
                    }

                    if (controlModel.bIsVisible == false) {
                        controlView.setVisibility(View.GONE);
                    }

                    // setControlPosition also adds the view to this layout. A failure here is
                    // printed and does not affect bResult.
                    setControlPosition(this, controlModel, screenModel, controlView, iCurrentOrientation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bResult;
    }

    /**
     * The size of the controls are set according to fill parent or match parent
     * Dimension type i.e. percentage or static and by applying the margin as
     * set in the designer.
     * 
     * @param parentLayout
     *            The parent layout
     * @param controlModel
     *            The controlModel for the control whose attributes has to be
     *            set.
     * @param screenModel
     *            The screen model of the screen.
     * @param controlView
     *            The control view as of now.
     * @param iCurrentOrientation
     *            The orientation of the screen
     */
    public static void setControlPosition(ViewGroup parentLayout, ControlModel controlModel,
            ScreenModel screenModel, View controlView, int iCurrentOrientation) {

        // x and y become the left and top margins; width and height become the layout size.
        float x = controlModel.fX;
        float y = controlModel.fY;
        float width = controlModel.fWidth;
        float height = controlModel.fHeight;

        // A negative y is shifted by 100, so -10 becomes 90. With dimension type 1 that is 90
        // percent of the screen height.
        if (y < 0) {
            y = y + 100;
        }

        if (controlModel.iDimensionType == 1) {
            if (screenModel.iAllowedLayouts == Configuration.ORIENTATION_LANDSCAPE) {
                if (screenModel.fHeight < screenModel.fWidth) {
                    float fScreenHeight = screenModel.fHeight;
                } else {
                    float fScreenWidth = screenModel.fWidth;
                }
            } else if (screenModel.fHeight > screenModel.fWidth) {
                float fScreenHeight = screenModel.fHeight;
            } else {
                float fScreenWidth = screenModel.fWidth;
            }

            // With dimension type 1, all four values are percentages of the screen model size. For
            // example, fWidth 480 and x 25 give a left margin of 120.
            x = (screenModel.fWidth * x) / 100;
            y = (screenModel.fHeight * y) / 100;
            width = (screenModel.fWidth * width) / 100;
            height = (screenModel.fHeight * height) / 100;
        }

        // The casts truncate, so 33.9 becomes 33. A size of -1 or -2 is read by LayoutParams as
        // MATCH_PARENT or WRAP_CONTENT.
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams((int) width, (int) height);
        lParams.leftMargin = (int) x;
        lParams.topMargin = (int) y;

        parentLayout.addView(controlView, lParams);
    }
}
