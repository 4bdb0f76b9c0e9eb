/*
 * Hosts in-app billing for a dynamic screen by owning a BillingService and a PurchaseObserver
 * subclass that relays billing callbacks into this activity. The first onCreate of an instance
 * builds the handler, the observer and the service, registers the observer with ResponseHandler
 * and shows an alert when the service reports that "inapp" or "subs" billing is unsupported.
 * ResponseHandler keeps one static observer slot, so onStart registers the observer again and
 * onStop clears it. A preferences flag ensures that transactions are restored once:
 * restoreDatabase requests the restore, and a RESULT_OK restore response sets the flag. A purchase
 * state change runs a REFRESH_LOCAL action for the current screen.
 */
package com.ralmezo.google.inapppurchasev2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.ralmezo.avm.Cache;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.ALERT;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.dynamicapp.DynamicActivity;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ScreenModel;

public class InAppBillingActivity extends DynamicActivity {
    
    public BillingService mBillingService;
    public enum Managed { 
        MANAGED, UNMANAGED, SUBSCRIPTION; 
        /**
         * Maps a constant to an int code: MANAGED gives 0, UNMANAGED gives 1 and SUBSCRIPTION
         * gives 2; default shares the UNMANAGED branch, so any unmatched value also yields 1.
         */
        public static int valueOf(Managed managed) {
            switch(managed) {
            case MANAGED: return 0;
            default:
            case UNMANAGED: return 1;
            case SUBSCRIPTION: return 2;
            }
        }
        /**
         * Maps an int code to a constant: 0 gives MANAGED, 1 gives SUBSCRIPTION, and every other
         * value, negatives included, gives UNMANAGED.
         */
        public static Managed valueOf(int managed) {
            switch(managed) {
            case 0: return MANAGED;
            case 1: return SUBSCRIPTION;
            default: return UNMANAGED;
            }
        }
        /**
         * Matches constant names without regard to case, so "subscription" gives SUBSCRIPTION;
         * null, an empty string or any unknown text falls back to UNMANAGED.
         */
        public static Managed value(String managed) {
            if(managed == null || managed.equalsIgnoreCase(UNMANAGED.name()))
            {
                return UNMANAGED;
            }
            else if (managed.equalsIgnoreCase(MANAGED.name()))
            {
                return MANAGED;
            }
            else if (managed.equalsIgnoreCase(SUBSCRIPTION.name()))
            {
                return SUBSCRIPTION;
            }
            else 
            {
                return UNMANAGED;
            }
        }
    };
    /**
     * Static and shared by all instances; it is written only when a "subs" billing-supported
     * callback arrives.
     */
    public static boolean bSubscriptionsSupported = false;
    /**
     * Key in this activity's private preferences that marks a completed restore; restoreDatabase
     * reads it and a successful restore response sets it.
     */
    private static final String DB_INITIALIZED = "_inappbilling_products_initialized";
    private Handler mHandler;
    private InAppBillingPurchaseObserver mInAppBillingPurchaseObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check limits setup to the first onCreate on this instance. Registering here
        // replaces whatever observer ResponseHandler held before.
        if (mHandler == null) {
            mHandler = new Handler();
            mInAppBillingPurchaseObserver = new InAppBillingPurchaseObserver(mHandler);
            mBillingService = new BillingService();
            mBillingService.setContext(this);
            ResponseHandler.register(mInAppBillingPurchaseObserver);
            // A false return triggers an immediate alert; the observer can show the same alert
            // again when onBillingSupported reports false for "inapp".
            if(mBillingService.checkBillingSupported("inapp") == false){
                ALERT.showAlert(this, 
                    Cache.context.getResources().getString(R.string.billing_not_supported_title), 
                    Cache.context.getResources().getString(R.string.billing_not_supported_message));
            }
            if(mBillingService.checkBillingSupported("subs") == false) {
                ALERT.showAlert(this, 
                    Cache.context.getResources().getString(R.string.subscriptions_not_supported_title), 
                    Cache.context.getResources().getString(R.string.subscriptions_not_supported_message));
            }
        }
        
    }
    @Override
    public void onStart()
    {
        super.onStart();
        // Needed because onStop nulls ResponseHandler's single observer slot, whatever observer is
        // passed to unregister.
        ResponseHandler.register(mInAppBillingPurchaseObserver);
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        ResponseHandler.unregister(mInAppBillingPurchaseObserver);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the service's connection. Clearing the reference afterwards means nothing on
        // this instance can use the service after destruction.
        mBillingService.unbind();
        mBillingService = null;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The flag stays false until a RESULT_OK restore response commits it, so each call made before
     * that point sends another restore request and shows the toast again.
     */
    public void restoreDatabase() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
        if (!initialized) {
            mBillingService.restoreTransactions();
            Toast.makeText(this, R.string.restoring_transactions, Toast.LENGTH_LONG).show();
        }
    }
    
    private class InAppBillingPurchaseObserver extends PurchaseObserver {
        public InAppBillingPurchaseObserver(Handler handler) {
            super(InAppBillingActivity.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported, String type) {
            LogManager.logInfo("In App Billing supported: " + supported);
            // A null type is handled the same way as "inapp".
            if (type == null || type.equals("inapp")) {
                if (supported) {
                    ScreenModel screenModel = getScreenModel();
                    // Restores only when the screen's extended properties contain
                    // "restore_transactions_on_create" and its value parses as true; if the key is
                    // absent, nothing is restored.
                    if(screenModel.mExtendedProperties.containsKey("restore_transactions_on_create")==true){
                        boolean bCallRestoreDatabase = Utilities.parseBoolean(screenModel.mExtendedProperties.get("restore_transactions_on_create"));
                        if(bCallRestoreDatabase == true) {
                            restoreDatabase();    
                        }
                    }
                } else {
                    ALERT.showAlert(InAppBillingActivity.this, 
                        Cache.context.getResources().getString(R.string.billing_not_supported_title), 
                        Cache.context.getResources().getString(R.string.billing_not_supported_message));
                }
            } else if (type.equals("subs")) {
                // Records the result with no alert, even when subscriptions are unsupported.
                bSubscriptionsSupported = supported;
            } else {
                // Any type other than null, "inapp" or "subs" shows the
                // subscriptions-not-supported alert, whatever the supported value is.
                ALERT.showAlert(InAppBillingActivity.this, 
                        Cache.context.getResources().getString(R.string.subscriptions_not_supported_title), 
                        Cache.context.getResources().getString(R.string.subscriptions_not_supported_message));
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                String productId, long purchaseTime, String developerPayload, String purchaseToken) {
            LogManager.logDebug("onPurchaseStateChange() orderId: " + itemId + ". ProductId: " + productId + ". PurchaseState: " + purchaseState.toString() + ". PurchaseToken: " + purchaseToken);
            ScreenModel screenModel = getScreenModel();
            // Builds the action from the current screen's system and content database names, then
            // passes it to Action.callAction with a null second and third argument.
            ActionModel action = new ActionModel(screenModel.sSystemDbName, screenModel.sContentDbName);
            action.setActionName("REFRESH_LOCAL");
            Action.callAction(InAppBillingActivity.this, null, null, action, targetParameterValueList);    
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {
            LogManager.logDebug(request.mProductId + ": " + responseCode);
            // Every branch only logs; purchase results change no state in this activity.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                LogManager.logInfo("purchase was successfully sent to server");
                LogManager.logInfo(request.mProductId + ": sending purchase request");
            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                LogManager.logInfo("user canceled purchase");
                LogManager.logInfo(request.mProductId + ": dismissed purchase dialog");
            } else {
                LogManager.logInfo("purchase failed");
                LogManager.logInfo(request.mProductId + ": request purchase returned " + responseCode);
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                LogManager.logDebug("completed RestoreTransactions request");
                // Update the shared preferences so that we don't perform a RestoreTransactions again.
                SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(DB_INITIALIZED, true);
                // commit writes the flag synchronously, so a later restoreDatabase call in the
                // same process already reads true.
                edit.commit();
            } else {
                LogManager.logDebug("RestoreTransactions error: " + responseCode);
            }
        }
    }
}
