package com.ralmezo.avm.dynamicapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ralmezo.avm.AppearanceManager;
import com.ralmezo.avm.Cache;
import com.ralmezo.avm.Constants;
import com.ralmezo.avm.HttpUtils;
import com.ralmezo.avm.ImageManager;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;
import com.ralmezo.avm.models.dao.ControlDao;
import com.ralmezo.avm.models.dao.ScreenDao;
import com.ralmezo.avm.models.dao.TableDao;
import com.loopj.android.http.AsyncHttpClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/*******************************************************************************
 * 
 * This class extends all the methods defined in the RalmezoActivity class and
 * implements the necessary patch to run them in the context of an activity.
 *
 *******************************************************************************/
public class DynamicActivity extends Activity implements RalmezoActivity
{

	Context										context							= this;
	LinearLayout								activityLayout					= null;
	DynamicLayout								bodyLayout						= null;
	DynamicLayout								titleLayout						= null;
	boolean										bLayoutAttempted				= false;
	boolean										isNetworkAvailable				= true;
	boolean										isDestroyed						= false;
	boolean										isTabbedActivity				= false;

	boolean										bBeingCreated					= false;
	public Vector<ControlModel>					vControls;
	public Vector<ControlModel>					vControlsInScreenAndTitle;

	boolean										bOrientationRequested			=false;
	String										sScreenName						= null;
	public ScreenModel							screenModel;
	@SuppressLint ("UseSparseArrays")
	HashMap<Integer, Cursor>					cursors							= new HashMap<Integer, Cursor>();
	public Bundle								targetParameterValueList;

	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		//We want to run this to make sure all the caches are created.
		if (Cache.context==null && Cache.initiate(this.getApplicationContext(), true) == false)
		{
			super.onCreate(savedInstanceState);
			return;
		}

		long lTime = 0;
		int iCurrentOrientation;

		Window window = getWindow();

		//From the closest ancestor of a view, I determine if it is an activity or tabgroup activity and proceed accordingly.
		if (window.getContainer() == null)
		{
			// A title feature can only be requested before content is set, so this runs before
			// super.onCreate. A window with a container sits in a tab host and is treated as
			// tabbed, and createLayout then reserves the tab strip height.
			window.requestFeature(Window.FEATURE_NO_TITLE);
		}
		else
		{
			this.isTabbedActivity = true;
		}
		super.onCreate(savedInstanceState);

		//If the screen name was not passed in as an argument, get this from the intent extras.
		if (sScreenName == null && getIntent() != null && getIntent().getExtras() != null)
		{
			sScreenName = getIntent().getExtras().getString("avm_screen_name");
		}

		String sSystemDbName;
		// The bootstrap value is used only when the intent carries no extras at all. Extras
		// without this key yield null and abort below.
		if (getIntent() != null && getIntent().getExtras() != null)
		{
			sSystemDbName = getIntent().getExtras().getString("system_dbname");

		}
		else
		{
			sSystemDbName = Cache.bootstrap.getValue("system_dbname");
		}
		
		
		String sContentDbName;
		if (getIntent() != null && getIntent().getExtras() != null)
		{
			sContentDbName = getIntent().getExtras().getString("content_dbname");

		}
		else
		{
			sContentDbName = Cache.bootstrap.getValue("content_dbname");
		}
		if(sSystemDbName ==null || sContentDbName==null)
		{
			LogManager.logError("Error in finding system database. Please check res/values/strings.xml for system_dbname and content_dbname. Make sure they are present in the assets folder. Aborting...");
			return;
		}
		//Get the screen details from the database. Without a screen name, the default screen model is used.
		if (sScreenName != null && sScreenName.length() != 0)
		{
			screenModel = ScreenDao.getScreenByName(sSystemDbName, sContentDbName, sScreenName);
		}
		else
		{
			screenModel = ScreenModel.getScreenModel(sSystemDbName, sContentDbName, null);
		}

		//if there is no corresponding screen in the database, exit and just return.
		if (screenModel == null)
		{
			LogManager.logError("Error in fetching data for screen: " + sScreenName + ". Aborting...");
			return;
		}

		//The class stored for the screen may be a derived class. Proceed only if this activity is that class.
		String sClassName = screenModel.getClassName();
		// The class name must match exactly. An activity whose class differs from the stored one
		// returns without building any layout.
		if (!getClass().getName().equals(sClassName))
		{
			return;
		}

		// This guard keeps orientation from being requested twice on one instance. onDestroy
		// clears it.
		if (!bOrientationRequested)
		{
			bOrientationRequested = true;
			iCurrentOrientation = getResources().getConfiguration().orientation;
			//set orientation. If the allowed layout differs from the current orientation, stop here and wait for the activity to be recreated.
			if(screenModel.iAllowedLayouts != 0)
			{
				setRequestedOrientation(screenModel.iAllowedLayouts==Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				// iAllowedLayouts uses the Configuration orientation values: 2 locks landscape and
				// any other non-zero value locks portrait. 0 leaves the choice to
				// bAllowReorientation.
				if(screenModel.iAllowedLayouts!=iCurrentOrientation)
				{
					// The requested orientation differs from the current one. Stop here and let
					// the configuration change recreate the activity; the new instance passes this
					// check and builds the screen.
					return;
				}
			}
			else{
				if (screenModel.bAllowReorientation)
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
				else
				{
					// If reorientation is not allowed, the screen is locked to whatever
					// orientation it opened in.
					setRequestedOrientation(iCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		}

		// This stays true until the first data load in onResume finishes.
		bBeingCreated = true;
		isDestroyed = false;
		
		String sRequiresNetworkConnection = screenModel.mExtendedProperties.get("requires_network_connection");
		boolean bNetworkConnectionRequired =  Utilities.parseBoolean(sRequiresNetworkConnection);
		if (bNetworkConnectionRequired)
		{
			boolean bNetworkAvailable = RalmezoActivityImpl.isNetworkAvailable(this);
			if(!bNetworkAvailable)
			{
				RalmezoActivityImpl.showAlertAndCloseScreen(this, "Alert...", "This application requires network connection. Please check your internet connection.");
				return;
			}
		}

		if (Constants.isDebugMode)
		{
			lTime = System.currentTimeMillis();
		}

		//get any passed in parameter
		targetParameterValueList = getIntent().getExtras();
		// An empty bundle lets later code read parameters without null checks.
		if(targetParameterValueList == null)
		{
			targetParameterValueList = new Bundle();
		}

		LogManager.logVerbose("Creating screen: " + sScreenName);

		//Similarly get all control related to the screen. These will be used during the layout process.
		vControls = ControlDao.getAllControlsinScreen(sSystemDbName, sContentDbName, screenModel.sName);

		//add controls for main screen
		vControlsInScreenAndTitle = new Vector<ControlModel> ();
		// Parent id -1 selects body controls and -5 selects title controls. The combined list is
		// used only to decide whether a layout is built.
		RalmezoActivityImpl.getChildControls(vControls, -1, vControlsInScreenAndTitle);

		//add controls for title bar
		RalmezoActivityImpl.getChildControls(vControls, -5, vControlsInScreenAndTitle);
		// Action 7 runs after the controls are loaded but before any layout exists.
		Action.callScreenActions(this, 7, null, null);

		if (vControlsInScreenAndTitle == null || vControlsInScreenAndTitle.size() == 0)
		{
			// With no body or title controls, no layout is built and action 8 never runs.
			return;
		}
		else
		{
			// A failed layout is only logged; action 8 still runs.
			if (!createLayout())
			{
				LogManager.logWTF("Unable to create layout for screen: " + sScreenName);
			}

			if (Constants.isDebugMode)
			{
				lTime = System.currentTimeMillis() - lTime;
				LogManager.logDebug("Screen " + screenModel.sName + " got created in " + lTime + "ms. ");
			}
			Action.callScreenActions(this, 8, null, null);

		}
		return;
	}

	/**
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		Action.callScreenActions(this, 9, null, null);
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume()
	{
		long lTime = 0;
		boolean bNeedUpdate = false;

		// Resume-from-background actions run once per return to the foreground, and the flag is
		// then cleared. LongRunningTaskActivity leaves the flag set for the next screen.
		if (screenModel != null && Cache.isApplicationInBackground && !(this instanceof LongRunningTaskActivity))
		{
			ActionModel[] resumeActions = ActionModel.getActions(screenModel.sSystemDbName,screenModel.sContentDbName, 18);
			for (int iCtr = 0; resumeActions != null && iCtr < resumeActions.length; iCtr++)
			{
				Action.callAction(this, null, null, resumeActions[iCtr], targetParameterValueList);
			}
			Cache.isApplicationInBackground=false;
		}
		Action.callScreenActions(this, 10, null, null);
		//call superclass
		super.onResume();

		if (Cache.cookieSyncManager != null)
		{
			Cache.cookieSyncManager.startSync();
		}
		// Each resumed screen finishes itself and decrements the counter. With a value of 2, this
		// screen and the next one resumed both close, unwinding the back stack.
		if (Cache.iNumScreensToClose > 0) 
		{
			Cache.iNumScreensToClose--;
			this.finish();
		}
		else if (Cache.sScreenToClose != null && this.screenModel != null && this.screenModel.sName != null && this.screenModel.sName.equalsIgnoreCase(Cache.sScreenToClose))
		{
			Cache.sScreenToClose = null;
			this.finish();
		}
		else
		{
			// A null body means onCreate stopped before building the layout, so there is nothing
			// to bind data to.
			if (bodyLayout != null)
			{
				if (Constants.isDebugMode)
				{
					lTime = System.currentTimeMillis();
				}
				RalmezoActivityImpl.deparameterizeDataSources(screenModel, vControls, targetParameterValueList ,screenModel.sContentDbName);
				LogManager.logVerbose("Resuming screen: " + sScreenName + ". \r\n With Local Data Source is : " + screenModel.sDeparameterizedLocalDataSource + ". \r\n And Remote Data Source is : " + screenModel.sDeparameterizedRemoteDataSource);

				// The title is resumed before the body, with the same parameters.
				RalmezoActivityImpl.onResume(-5, titleLayout, vControls, targetParameterValueList);
				RalmezoActivityImpl.onResume(-1, bodyLayout, vControls, targetParameterValueList);

				//This means that update screen attribute has kicked in.
				if (bBeingCreated || screenModel.bOnResumeUpdate)
				{
					boolean bIsRemoteDataPresent = RalmezoActivityImpl.isRemoteDataPresent(screenModel, vControls);
					if (!bIsRemoteDataPresent)
					{

						//it is quite possible that the cursors contain the values from the destroyed activity, we clear this list now.
						if(cursors.size() > 0)
						{
							LogManager.logVerbose("Cursors should be present at the start of the Activity.onResume");
							cursors.clear();
						}

						//just update the local instance of the database
						RalmezoActivityImpl.isLocalDataAvailable(this, null, true);
						bNeedUpdate = RalmezoActivityImpl.update(this, null, null);
						// When no update is needed, this returns early. Action 11 and the initial
						// focus are skipped, and bBeingCreated is cleared.
						if (!bNeedUpdate)
						{
							bBeingCreated = false;
							return;
						}
					}

					if (Constants.isDebugMode)
					{
						lTime = System.currentTimeMillis() - lTime;
						LogManager.logDebug("Local data update: " + lTime + "ms");
					}

					// On the remote path, bBeingCreated is left as it is and handed to
					// updateRemoteData rather than cleared here.
					if (bIsRemoteDataPresent)
					{
						isNetworkAvailable = RalmezoActivityImpl.updateRemoteData(this, null, true, null, isNetworkAvailable, bBeingCreated);
					}
					else
					{
						bBeingCreated = false;
					}

				}
				Action.callScreenActions(this, 11, null, activityLayout!=null ? activityLayout:bodyLayout);

				if (screenModel.sInitialFocus != null)
				{
					View vInitialFocus = RalmezoActivityImpl.findViewInScreen(this, RalmezoActivityImpl.findControlModelByName(this, screenModel.sInitialFocus));
					if (vInitialFocus != null)
					{
						vInitialFocus.setFocusableInTouchMode(true);
						vInitialFocus.requestFocus();
					}
				}
			}
		}
	}

	@Override
	protected void onPostResume()
	{
		super.onPostResume();
		//add afterresume actions
		if (screenModel != null)
		{
			Action.callScreenActions(this, 12, null, activityLayout!=null ? activityLayout:bodyLayout);
		}
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		Cache.isApplicationInBackground  = Utilities.isApplicationSentToBackground(this);
		if (Cache.cookieSyncManager != null)
		{
			Cache.cookieSyncManager.stopSync();
		}
		if (screenModel != null)
		{
			if (this.isFinishing())
			{
				// A finishing screen gets action 20 instead of 13.
				Action.callScreenActions(this, 20, null, activityLayout!=null ? activityLayout:bodyLayout);
			}
			else
			{
				Action.callScreenActions(this, 13, null, activityLayout!=null ? activityLayout:bodyLayout);
			}
		}
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		isDestroyed=true;

		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		if (client != null)
		{
			// Pending HTTP requests tied to this activity are cancelled, and running ones are
			// interrupted.
			client.cancelRequests(this, true);
		}
		if (screenModel != null)
		{
			bOrientationRequested=false; 
			bLayoutAttempted = false;
			activityLayout = null;
			bodyLayout = null;
			titleLayout = null;
			LogManager.logVerbose("Destroying screen: " + screenModel.sName);
			// Both layouts were cleared above, so this action receives a null view.
			Action.callScreenActions(this, 14, null, activityLayout!=null ? activityLayout:bodyLayout);
		}
	}

	/**
	 * @see android.app.Activity#onActivityResult(int, int, Intent)
	 */
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data)
	{
		super.onActivityResult(reqCode, resultCode, data);
		switch (reqCode)
		{
			case (23):
				{
					if (resultCode == Activity.RESULT_OK)
					{
						int iStatus = Utilities.getContactInfo(this, data, targetParameterValueList);
						// Action 23 runs only when contact extraction returns -1.
						if (iStatus == -1)
						{
							Action.callScreenActions(this, 23, null, activityLayout!=null ? activityLayout:bodyLayout);
						}
					}
					break;
				}
		}
	}

	/**
	 * @see com.ralmezo.avm.dynamicapp.RalmezoActivity#getAllControls()
	 */
	@Override
	public Vector<ControlModel> getAllControls()
	{
		return vControls;
	}

	/**
	 * @see com.ralmezo.avm.dynamicapp.RalmezoActivity#getScreenModel()
	 */
	@Override
	public ScreenModel getScreenModel()
	{
		return screenModel;
	}

	/**
	 * @see com.ralmezo.avm.dynamicapp.RalmezoActivity#getTargetParameterValueList()
	 */
	@Override
	public Bundle getTargetParameterValueList()
	{
		return targetParameterValueList;
	}

	/**
	 * @see com.ralmezo.avm.dynamicapp.RalmezoActivity#getActivityCreateStatus()
	 */
	@Override
	public boolean getActivityCreateStatus()
	{
		return bBeingCreated;
	}

	/**
	 * @see com.ralmezo.avm.dynamicapp.RalmezoActivity#getNetworkAvailableFlag()
	 */
	@Override
	public boolean getNetworkAvailableFlag()
	{
		return isNetworkAvailable;
	}

	/**
	 * This method creates the layout of the controls on the screen.
	 * @return true if the layout was created successfully. false otherwise.
	 */
	public synchronized boolean createLayout()
	{
		//if the layout has already been attempted, do not create it again
		if (bLayoutAttempted)
		{
			return true;
		}
		else
		{
			bLayoutAttempted = true;
		}
		activityLayout = new LinearLayout(context);
		LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		activityLayout.setLayoutParams(cParams);

		//Get screen width and height
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		size.x = display.getWidth();
		size.y = display.getHeight();

		//if the dimensions are specified in terms of pixels, then just use those.
		//if they specified in terms of percent, then get the absolute number on the basis of the screen size.

		screenModel.fWidth = screenModel.iDimensionType == 2 ? screenModel.fWidth : (screenModel.fWidth * size.x / 100.0F); 
		screenModel.fHeight = screenModel.iDimensionType == 2 ? screenModel.fHeight : (screenModel.fHeight * size.y / 100.0F);

		Rect rScreenRect = new Rect(0, 0, (int) screenModel.fWidth, (int) screenModel.fHeight);
		AppearanceManager.getInstance().setInitialWindowSize(screenModel.iAllowedLayouts, display.getWidth(), display.getHeight());

		//collect the controls that belong to the title bar and add them to the screen.
		Vector<ControlModel> vControlsInTitle = new Vector<ControlModel>();
		RalmezoActivityImpl.getChildControls(vControls, -5, vControlsInTitle);

		if (vControlsInTitle.size() > 0)
		{
			titleLayout = new DynamicLayout(context);
			// A title failure returns false with bLayoutAttempted already set.
			if (!titleLayout.generateLayout(-5, this.screenModel, vControls))
			{
				return false;
			}

			cParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			titleLayout.setLayoutParams(cParams);
			String sBackground = null;

			if (screenModel.sTitleBackground != null)
			{
				sBackground = screenModel.sTitleBackground;
			}
			else
			{
				// When the screen defines no title background, the value comes from the first row
				// of _screen_deck.
				sBackground = TableDao.getColumnValue(screenModel.sSystemDbName, "_screen_deck", "title_background", 1);
			}
			RalmezoActivityImpl.setBackground(titleLayout, sBackground);
			if (sBackground != null)
			{
				// A value starting with "#" is a color; anything else is an image name. Without
				// any value the title falls back to blue.
				if (sBackground.startsWith("#"))
				{
					titleLayout.setBackgroundColor(Color.parseColor(sBackground));
				}
				else
				{
					ImageManager.getInstance().UpdateView(titleLayout, sBackground, true);
				}
			}
			else
			{
				titleLayout.setBackgroundColor(Color.parseColor("#0000FF"));
			}
			activityLayout.addView(titleLayout);
		}

		bodyLayout = new DynamicLayout(context);
		if (this.isTabbedActivity)
		{
			// Inside a tab host, the body gives up the height of the tab strip measured by
			// DynamicDefaultTab. For example, 1920 minus a tab height of 96 leaves 1824.
			rScreenRect.bottom -= Cache.iTabHeight;
			screenModel.fHeight = rScreenRect.bottom;
		}
		
		if (!bodyLayout.generateLayout(-1, this.screenModel, vControls))
		{
			return false;
		}

		//check for background etc for the screen just created
		String sBackground = null;
		if (screenModel.sBackground != null)
		{
			sBackground = screenModel.sBackground;
		}
		else
		{
			sBackground = TableDao.getColumnValue(screenModel.sSystemDbName, "_screen_deck", "background", 1);
		}
		RalmezoActivityImpl.setBackground(bodyLayout, sBackground);
		activityLayout.setOrientation(LinearLayout.VERTICAL);

		if (bodyLayout != null)
		{
			HorizontalScrollView hsv = null;
			// iScrolling 1 is horizontal, 2 is vertical, and 3 is both, with the vertical view
			// wrapping the horizontal one. Any other value adds no scrolling.
			if (screenModel.iScrolling == 1 || screenModel.iScrolling == 3)
			{
				hsv = new HorizontalScrollView(this);
				hsv.addView(bodyLayout);
			}
			ScrollView vsv = null;
			if (screenModel.iScrolling == 2 || screenModel.iScrolling == 3)
			{
				vsv = new ScrollView(this);
				if (hsv != null)
				{
					vsv.addView(hsv);
				}
				else
				{
					vsv.addView(bodyLayout);
				}
			}
			if (vsv != null)
			{
				activityLayout.addView(vsv);
			}
			else if (hsv != null)
			{
				activityLayout.addView(hsv);
			}
			else
			{
				activityLayout.addView(bodyLayout);
			}

		}

		setContentView(activityLayout);

		if (screenModel.sInitialFocus != null)
		{
			View vInitialFocus = RalmezoActivityImpl.findViewInScreen(this, RalmezoActivityImpl.findControlModelByName(this, screenModel.sInitialFocus));
			if (vInitialFocus != null)
			{
				vInitialFocus.setFocusableInTouchMode(true);
				vInitialFocus.requestFocus();
			}
		}
		return true;
	}

	/**
	 * @see com.ralmezo.avm.dynamicapp.RalmezoActivity#getContext()
	 */
	@Override
	public Context getContext()
	{
		return this;
	}

	/**
	 * @see com.ralmezo.avm.dynamicapp.RalmezoActivity#getCursors()
	 */
	@Override
	public HashMap<Integer, Cursor> getCursors()
	{
		return cursors;
	}

	/**
	 * @see com.ralmezo.avm.dynamicapp.RalmezoActivity#getRootLayout()
	 */
	@Override
	public View getRootLayout()
	{
		return activityLayout;
	}

	/**
	 * @see com.ralmezo.avm.dynamicapp.RalmezoActivity#setActivityCreateStatus(boolean)
	 */
	@Override
	public void setActivityCreateStatus(boolean bCreated)
	{
		this.bBeingCreated = bCreated;
	}

	/**
	 * Sets the remote data source for the screen or for a control with the given name.
	 * @param sControlName is the screen or control name.
	 * @param sDataSource is the data source.
	 * @return true if the data source was set. False otherwise.
	 */
	public boolean setDataSource(String sControlName, String sDataSource)
	{
		if (sControlName == null)
		{
			return false;
		}

		// The screen name is checked before control names. Matching is case-sensitive, and on
		// duplicate names the first control wins.
		if (screenModel.sName.equals(sControlName))
		{
			screenModel.sRemoteDataSource = sDataSource;
			return true;
		}

		for (ControlModel controlModel : vControls)
		{
			if (controlModel != null && controlModel.sName != null && controlModel.sName.equals(sControlName))
			{
				controlModel.sRemoteDataSource = sDataSource;
				return true;
			}
		}
		return false;
	}

	public boolean setRemoteDataSource(int iControlId, String sDataSource)
	{
		//This is the case of the screen set data source
		if (iControlId == -1)
		{
			this.screenModel.sRemoteDataSource = sDataSource;
			return true;
		}

		for (ControlModel controlModel : vControls)
		{
			if (controlModel != null && controlModel.id == iControlId)
			{
				controlModel.sRemoteDataSource = sDataSource;
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets the local data source for the screen or for a control with the given name.
	 * @param sControlName is the screen or control name.
	 * @param sDataSource is the data source.
	 * @return true if the data source was set. False otherwise.
	 */
	@Override
	public boolean setLocalDataSource(String sControlName, String sDataSource)
	{
		if (sControlName == null)
		{
			return false;
		}

		if (screenModel.sName.equals(sControlName))
		{
			screenModel.sLocalDataSource = sDataSource;
			return true;
		}

		for (ControlModel controlModel : vControls)
		{
			if (controlModel != null && controlModel.sName != null && controlModel.sName.equals(sControlName))
			{
				controlModel.sLocalDataSource = sDataSource;
				return true;
			}
		}
		return false;
	}

	public boolean setLocalDataSource(int iControlId, String sDataSource)
	{
		//This is the case of the screen set data source
		if (iControlId == -1)
		{
			this.screenModel.sLocalDataSource = sDataSource;
			return true;
		}

		for (ControlModel controlModel : vControls)
		{
			if (controlModel != null && controlModel.id == iControlId)
			{
				controlModel.sLocalDataSource = sDataSource;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isDestroyed()
	{
		return isDestroyed;
	}

	@Override
	public Activity getMyParent()
	{
		return this.getParent();
	}
}
