package com.ralmezo.avm.dynamicapp;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import com.ralmezo.avm.Cache;
import com.ralmezo.avm.ImageManager;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.models.ScreenModel;
import com.ralmezo.avm.models.dao.ScreenDao;

import java.util.Vector;

/**
 * Class that automatically creates a tabview.
 *
 */
public class DynamicDefaultTab extends TabActivity
{
	/**
	 * @see android.app.ActivityGroup#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Window window = getWindow();

		//From the closest ancestor of a view, I determine if it is an activity or tabgroup activity and proceed accordingly.
		if (window.getContainer() == null)
		{
			window.requestFeature(Window.FEATURE_NO_TITLE);
		}

		// requestFeature above must run before getTabHost, which installs the tab content view.
		TabHost tabHost = getTabHost();
		if (Cache.context==null && Cache.initiate(this.getApplicationContext(), true) == false)
		{
			return;
		}

		String sSystemDbName;
		// Each key falls back to bootstrap on its own, unlike DynamicActivity, which falls back
		// only when there are no extras.
		if (getIntent().hasExtra("system_dbname"))
		{
			sSystemDbName = getIntent().getExtras().getString("system_dbname");

		}
		else
		{
			sSystemDbName = Cache.bootstrap.getValue("system_dbname");
		}
		
		String sContentDbName;
		if (getIntent().hasExtra("content_dbname"))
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
		String sStartingScreenName = null;
		if (getIntent().hasExtra("avm_screen_name"))
		{
			sStartingScreenName = getIntent().getExtras().getString("avm_screen_name");
		}

		//get any passed in parameter
		Bundle targetParameterValueList = getIntent().getExtras();

		//now, we extract this from the database based on the group name.
		ScreenModel mScreen = ScreenDao.getScreenByName(sSystemDbName, sContentDbName, sStartingScreenName);
		if (mScreen == null)
		{
			LogManager.logError("Unable to create TABS with starting screen as: " + sStartingScreenName);
		}
		else
		{
			Vector<ScreenModel> tabs = ScreenDao.getScreenGroup(sSystemDbName, sContentDbName, mScreen.sTabGroupName);
			if (tabs == null || tabs.size() == 0)
			{
				LogManager.logError("Error creating TABS. Cannot find screens with TABS= " + mScreen.sTabGroupName + " from the database: " + sSystemDbName);
				return;
			}

			LogManager.logVerbose("Creating tabs: " + mScreen.sTabGroupName + ". SystemDbName=" + sSystemDbName + " sContentDbName = " + sContentDbName);
			// Two or more screens become tabs. A single screen is launched as a plain activity on
			// top of this one.
			if (tabs.size() > 1)
			{
				for (ScreenModel screen : tabs)
				{
					//if this activity is actually overridden by a derived class, then proceed accordingly
					Class<?> tabClass = ScreenModel.getClass(screen, true);
					Intent intent = ScreenModel.getIntent(screen, targetParameterValueList, tabClass);
					Drawable drawable = ImageManager.getInstance().getDrawable(null, screen.sIcon, true, 0);
					TabHost.TabSpec tSpec = tabHost.newTabSpec(screen.sMenuName).setIndicator(screen.sMenuName, drawable).setContent(intent);
					tabHost.addTab(tSpec);
				}
				//We only set the tab height to start with
				if (Cache.iTabHeight == 0)
				{
					// The height is measured once from the first tab indicator. DynamicActivity
					// subtracts it from the body height.
					Cache.iTabHeight = tabHost.getTabWidget().getChildAt(0).getLayoutParams().height;
				}
				// iMenuOrder is used directly as the zero-based tab index, so it must match the
				// starting screen's position in the group.
				tabHost.setCurrentTab(mScreen.iMenuOrder);
			}
			else if (tabs.size() == 1)
			{
				//in this case we just treat this as a normal activity.
				ScreenModel screen = tabs.get(0);
				//if this activity is actually overridden by a derived class, then proceed accordingly
				Class<?> tabClass = ScreenModel.getClass(screen, true);

				Intent intent = ScreenModel.getIntent(screen, targetParameterValueList, tabClass);
				startActivity(intent);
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
		if (Cache.cookieSyncManager != null)
		{
			// Cookies are written out when the tab host is destroyed.
			Cache.cookieSyncManager.sync();
		}
	}
}
