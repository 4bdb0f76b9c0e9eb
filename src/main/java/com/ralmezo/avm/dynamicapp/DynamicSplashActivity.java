package com.ralmezo.avm.dynamicapp;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;

import com.ralmezo.avm.Cache;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.R;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ScreenModel;
import com.ralmezo.avm.models.dao.ScreenDao;

/**
 * This activity class is responsible to load Ralmezo splash screen.
 */
public class DynamicSplashActivity extends DynamicActivity {

    /** Flag to indicate the status of splash screen. */
    boolean _active = true;

    /** Splash screen timer. */
    int _splashTime = 0;

    /** Thread to load splash screen. */
    private Thread mSplashThread = new Thread() {
        // The thread waits up to _splashTime milliseconds in 100 ms steps. The finally block
        // moves on to the next screen, even after an interrupt, unless the user has left the
        // splash screen.
        @Override
        public void run() {
            try {
                synchronized (this) {
                    // Wait given period of time or exit on touch
                    int waited = 0;
                    // A touch that clears _active ends the wait within one 100 ms step. For
                    // example, a splash_time of 3000 means at most 30 waits.
                    while (_active && (waited < _splashTime)) {
                        // wait, unlike sleep, lets go of the lock, so a touch is not held up.
                        wait(100);

                        if (_active) {
                            waited += 100;
                        }
                    }
                }
            } catch (InterruptedException e) {
                LogManager.logWTF(e, "Internal error oon Splash activity.");
            } finally {
                if (!isFinishing()) {
                    finishActivity(null, null);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String sSystemDbName;
        String sContentDbName;

        // Cache is initiated only when no context is cached yet. If that fails, nothing more is
        // done than the platform's own onCreate.
        if (Cache.context == null && !Cache.initiate(getApplicationContext(), true)) {
            super.onCreate(savedInstanceState);
            return;
        }

        // Database names passed in the intent take precedence over the bootstrap values.
        if (getIntent().hasExtra("system_dbname")) {
            // This is where we come from action
            sSystemDbName = getIntent().getExtras().getString("system_dbname");
        } else {
            sSystemDbName = Cache.bootstrap.getValue("system_dbname");
        }

        if (getIntent().hasExtra("content_dbname")) {
            sContentDbName = getIntent().getExtras().getString("content_dbname");
        } else {
            sContentDbName = Cache.bootstrap.getValue("content_dbname");
        }

        if ((sSystemDbName == null) || (sContentDbName == null)) {
            // super.onCreate is still called before finishing on this error path.
            super.onCreate(savedInstanceState);

            LogManager
                    .logError("Error in finding system database. Please check res/values/strings.xml for system_dbname and content_dbname."
                            + " Make sure they are present in the assets folder. Aborting...");

            finish();
            return;
        }

        screenModel = ScreenDao.getSplashScreenModel(sSystemDbName, sContentDbName);

        // Without a splash screen, the activity goes straight to the next screen using the names
        // found above.
        if (screenModel == null) {
            super.onCreate(savedInstanceState);
            finishActivity(sSystemDbName, sContentDbName);
            return;
        }

        // no need to handle layout initialization as it is handled by our dynamic activity
        if (screenModel != null) {
            sScreenName = screenModel.sName;
            String sSplashTime = screenModel.mExtendedProperties.get("splash_time");

            if (sSplashTime != null) {
                // A non-numeric splash_time throws NumberFormatException, and a negative one is
                // made positive. Zero or a missing value falls back to R.integer.splash_time.
                _splashTime = Math.abs(Integer.parseInt(sSplashTime));
            }

            if (_splashTime == 0) {
                Resources res = Cache.context.getResources();
                if (res != null) {
                    _splashTime = res.getInteger(R.integer.splash_time);
                }
            }

            LogManager.logVerbose("Creating SPASH: " + sScreenName + ". SystemDbName=" + screenModel.sSystemDbName
                    + " sContentDbName = " + screenModel.sContentDbName);
        }

        super.onCreate(savedInstanceState);

        boolean bNetworkConnectionRequired = Utilities.parseBoolean(screenModel.mExtendedProperties
                .get("requires_network_connection"));
        // Without a network connection the thread never starts, and the alert closes the screen
        // instead.
        if (bNetworkConnectionRequired && !RalmezoActivityImpl.isNetworkAvailable(this)) {
            RalmezoActivityImpl.showAlertAndCloseScreen(this, "Alert...",
                    "This application requires network connection. Please check your internet connection.");
        } else {
            mSplashThread.start();
        }
    }

    /**
     * Finish splash screen activity and call the actions set for this activity
     * and start the new activity.
     */
    private void finishActivity(String sSystemDbName, String sContentDbName) {
        // screenModel is null only on the no-splash path, and then the passed names are used for
        // the intent.
        if (screenModel != null) {
            ActionModel[] preActions = screenModel.getActions(17);

            // we call all pre-finish actions on the screen
            if (preActions != null) {
                for (int i = 0; i < preActions.length; i++) {
                    Action.callAction(this, null, null, preActions[i], targetParameterValueList);
                }
            }
        }

        Intent intent = ScreenModel.getIntent((screenModel != null) ? screenModel.sSystemDbName : sSystemDbName,
                (screenModel != null) ? screenModel.sContentDbName : sContentDbName, null, targetParameterValueList);

        // When no intent is produced, the activity just finishes.
        if (intent != null) {
            startActivity(intent);
        }

        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // Only ACTION_DOWN ends the wait. Every touch is consumed.
        if ((evt.getAction() == MotionEvent.ACTION_DOWN) && (mSplashThread != null)) {
            synchronized (mSplashThread) {
                _active = false;
            }
        }
        return true;
    }

}
