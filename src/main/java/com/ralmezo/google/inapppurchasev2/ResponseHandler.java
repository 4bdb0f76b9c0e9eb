package com.ralmezo.google.inapppurchasev2;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralmezo.avm.Cache;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.dao.TableDao;

import java.util.Date;
import java.util.Vector;

/**
 * Application-wide handler for billing response codes.
 * 
 * A {@link PurchaseObserver} subscribes to observe these updates.
 */
public class ResponseHandler {

    /**
     * The currently registered {@link PurchaseObserver}, or null if none.
     */
    private static PurchaseObserver sPurchaseObserver;

    /**
     * Registers an observer that updates the UI.
     */
    public static synchronized void register(PurchaseObserver observer) {
        // This replaces any previously registered observer.
        sPurchaseObserver = observer;
    }

    /**
     * Unregister an observer that updates the UI.
     */
    public static synchronized void unregister(PurchaseObserver observer) {
        // The argument is not compared, so the slot is cleared whichever observer calls this.
        sPurchaseObserver = null;
    }

    /**
     * Handles the response to a check-billing-supported request.
     */
    public static void checkBillingSupportedResponse(boolean supported, String type) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onBillingSupported(supported, type);
        }
    }

    /**
     * Handles the response from a BillingService.requestPurchase(String,String)
     * call.
     * 
     * @param pendingIntent the pending intent that starts the buy page
     * @param intent the response intent
     */
    public static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
        if (sPurchaseObserver == null) {
            LogManager.logDebug("UI is not running...");
        } else {
            sPurchaseObserver.startBuyPageActivity(pendingIntent, intent);
        }
    }

    /**
     * Escapes single quotes so that a value can be placed inside a quoted SQL literal.
     */
    private static String escapeSql(String value) {
        // This doubles each quote, so O'Brien becomes O''Brien. Null stays null, and
        // StringBuffer.append then writes the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Handles the response from a BillingService.requestPurchase(String,String)
     * call.
     * 
     * @param context the context
     * @param purchaseState the purchaseState of the item
     * @param productId the product id of the item
     * @param orderId a string representing the order
     * @param purchaseTime the time the product was purchased, in milliseconds
     *            past the epoch
     * @param developerPayload the developer provided "payload" associated with
     *            the order
     * @param purchaseToken the token identifying the purchase
     */
    public static void purchaseResponse(final Context context, final Consts.PurchaseState purchaseState, final String productId,
                                        final String orderId, final long purchaseTime, final String developerPayload, final String purchaseToken) {
        
        // A null Cache.context means no UI has set up the application in this process. Without a
        // successful initiate, no database or action can be used.
        if (Cache.context == null) 
        {
            //If initialized is not true then application is not in proper state to do anything.
            boolean initialized = Cache.initiate(context.getApplicationContext(), false);
            if(initialized == false)
            {
                LogManager.logError("Error in initializing the application. Please contact technical support...");
                return;
            }
        }
        
        final String sContentDbName=Cache.bootstrap.getValue("content_dbname");
        final String sSystemDbName=Cache.bootstrap.getValue("system_dbname");
        
        // Without both database names, the purchase is neither stored nor forwarded to the
        // observer.
        if(sContentDbName == null || sSystemDbName == null) {
            return;
        }
        
        // The database writes and actions run on a new thread, so this method returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuffer sBuffer = new StringBuffer();
                // This builds a filter such as _id='o1' and purchase_state='S' and product_id='p'
                // and developer_payload='d' and purchase_time=1000.
                sBuffer.append("_id"); 
                sBuffer.append("=\'"); 
                sBuffer.append(escapeSql(orderId)); 
                sBuffer.append("\' and "); 
                sBuffer.append("purchase_state"); 
                sBuffer.append("=\'"); 
                sBuffer.append(purchaseState.toString()); 
                sBuffer.append("\' and "); 
                sBuffer.append("product_id");
                sBuffer.append("=\'"); 
                sBuffer.append(escapeSql(productId)); 
                sBuffer.append("\' and "); 
                sBuffer.append("developer_payload"); 
                sBuffer.append("=\'"); 
                sBuffer.append(escapeSql(developerPayload)); 
                sBuffer.append("\' and "); 
                sBuffer.append("purchase_time"); 
                sBuffer.append("="); 
                sBuffer.append(purchaseTime);
                int rowCount = TableDao.getRowCount(sContentDbName, "_inappbilling_purchase_history", sBuffer.toString());
                // Any non-negative count, zero included, leads to the row being written and the
                // actions being run.
                if(rowCount >=0) {
                    String[] columns = {"title", "description"}; 
                    Vector<String> title_description = TableDao.getColumnValues(sContentDbName, "_inappbilling_products", columns,"_id = \'" + escapeSql(productId) + "\'");
                    ContentValues cv = new ContentValues();
                    // Update the database.
                    cv.put("_id", orderId);
                    cv.put("purchase_state", purchaseState.toString());
                    cv.put("product_id", productId);
                    cv.put("purchase_time",purchaseTime);
                    cv.put("developer_payload", developerPayload);
                    if(title_description != null && title_description.size() > 1){
                        // The values come back in the order of columns, so index 0 is title and
                        // index 1 is description.
                        cv.put("title", title_description.get(0));
                        cv.put("description", title_description.get(1));
                    }
                    
                    TableDao.replace1Row(sContentDbName, "_inappbilling_purchase_history", cv);
                    ActionModel[] actions = ActionModel.getActions(sSystemDbName, sContentDbName, 27);
                    Bundle targetParameterValueList = new Bundle();
                    Utilities.putData(targetParameterValueList, 45, "purchase_state", purchaseState.toString());
                    Utilities.putData(targetParameterValueList, 45, "product_id", productId);
                    Utilities.putData(targetParameterValueList, 45, "order_id", orderId);
                    Utilities.putData(targetParameterValueList, 45, "purchase_time", Long.toString(purchaseTime));
                    Utilities.putData(targetParameterValueList, 45, "developer_payload", developerPayload);
                    Utilities.putData(targetParameterValueList, 45, "purchase_token", purchaseToken);
                    // Each configured action receives the same bundle holding the purchase fields
                    // as strings.
                    for(int i =0; actions != null && i < actions.length; ++i) {
                        Action.callAction(context, null, null, actions[i], targetParameterValueList);
                    }
                    LogManager.logDebug("Raising event ON_PRODUCT_PURCHASE_STATE_CHANGE for OrderId: " + orderId + ". ProductId: " + productId + " with purchase state: " + purchaseState.toString() + " at time: " + new Date(purchaseTime).toString());
                }
                
                // This takes the same lock as register and unregister, so the observer cannot
                // change between the null check and the post. The post runs after the write, so
                // the UI sees the stored row.
                synchronized (ResponseHandler.class) {
                    if (sPurchaseObserver != null) {
                        sPurchaseObserver.postPurchaseStateChange(purchaseState, orderId, productId,
                                purchaseTime, developerPayload, purchaseToken);
                    }
                }    
            }
        }).start();
       
    }

    /**
     * Notifies the {@link PurchaseObserver} of a response code.
     * 
     * @param context the context
     * @param request the request to be responded to
     * @param responseCode the response of the request - this is typically
     *            {@link Consts.ResponseCode#RESULT_OK} or
     *            {@link Consts.ResponseCode#RESULT_USER_CANCELED}
     */
    public static void responseCodeReceived(Context context, BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
        }
    }

    /**
     * Notifies the {@link PurchaseObserver} of a response code.
     * 
     * @param context the context
     * @param request the request to be responded to
     * @param responseCode the response of the request - this is typically
     *            {@link Consts.ResponseCode#RESULT_OK} or
     *            {@link Consts.ResponseCode#RESULT_USER_CANCELED}
     */
    public static void responseCodeReceived(Context context, BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode) {
        if (sPurchaseObserver != null) 
        {
            sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
            // This is logged only when an observer is registered.
            LogManager.logDebug("response code for Restore Transactions Request: " + request.toString() + " ResponseCode: " + responseCode.toString());
        }
    }
}
