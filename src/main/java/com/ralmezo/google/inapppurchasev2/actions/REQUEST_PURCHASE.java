/*
 * Starts a purchase from a scripted action through the billing service of the InAppBillingActivity
 * that hosts the view. The bundle's "action" key chooses one of two paths: open the app's store
 * page to manage a subscription, or request the item named by "product_id", as a one-time item or
 * a subscription according to "managed_type". If the request cannot be sent, the code shows an
 * alert and finishes the hosting activity. Chained actions then run with the same bundle.
 */
package com.ralmezo.google.inapppurchasev2.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Cache;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.ALERT;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.actions.ActionInterface;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.google.inapppurchasev2.InAppBillingActivity;
import com.ralmezo.google.inapppurchasev2.R;

public class REQUEST_PURCHASE implements ActionInterface {
	ActionModel action;
	Context context;
	View parentView;
	android.view.View view;
	Bundle targetParameterValueList;
	@Override
	public Object execute(Context ctx, View v, View pView, final ActionModel a, Bundle flv) {
		if(flv != null && flv.size() != 0) {
			context = ctx;
			action = a;
			parentView = pView;
			view = v;
			targetParameterValueList = flv;
			// The host is found from the context and both views. If it is not an
			// InAppBillingActivity, the method returns false, with no purchase and no chained
			// actions.
			final RalmezoActivity activity = Utilities.getActivity(ctx, v, pView);
			if(!(activity instanceof InAppBillingActivity)) {
				return false;
			}
			else {
				InAppBillingActivity billingParentActivity = (InAppBillingActivity)activity;
				
				{
					final String sAction = flv.getString("action");
					// The match is trimmed and ignores case, so " Edit_Subscription " also opens
					// the store page. This path needs no product id.
					if(sAction != null && sAction.trim().equalsIgnoreCase("edit_subscription")) {
						String packageName = billingParentActivity.getPackageName();
	
				        // Creates a new Intent to edit a subscription for your application with the given package name. Here,
				        // "package name" is the package of your application (for example, "com.example.vending").
						Intent intent = new Intent(Intent.ACTION_VIEW,
											       Uri.parse("market://details?id=" + packageName));
				
					    // Use an Activity context to start the Activity for the Intent.
						billingParentActivity.startActivity(intent);
					}
					else {
						InAppBillingActivity.Managed eManagedType = InAppBillingActivity.Managed.value(flv.getString("managed_type"));
						String sProductId = flv.getString("product_id");
						String sPayload = flv.getString("developer_payload");
						
						// A missing product id returns false before any request is made and before
						// any chained action runs.
						if(null == sProductId) return false;
						
						LogManager.logDebug("buying sku: " + sProductId);
						// Every managed type other than SUBSCRIPTION is requested with the item
						// type "inapp".
						if(eManagedType != InAppBillingActivity.Managed.SUBSCRIPTION) {
							if(!billingParentActivity.mBillingService.requestPurchase(sProductId, "inapp", sPayload)) {
								ALERT.showAlert(billingParentActivity, Cache.context.getResources().getString(R.string.billing_not_supported_title), 
										Cache.context.getResources().getString(R.string.billing_not_supported_message));
								billingParentActivity.finish();
							}
						}
						else {
							// A subscription is requested only when the activity's static flag
							// says subscriptions are supported. Otherwise the not-supported alert
							// is shown and the activity finishes, with no request sent.
							if(InAppBillingActivity.bSubscriptionsSupported) {
								if(!billingParentActivity.mBillingService.requestPurchase(sProductId, "subs", sPayload)) {
									ALERT.showAlert(billingParentActivity, Cache.context.getResources().getString(R.string.subscriptions_not_supported_title), 
											Cache.context.getResources().getString(R.string.subscriptions_not_supported_message));
									billingParentActivity.finish();
								}
							} else {
								ALERT.showAlert(billingParentActivity, Cache.context.getResources().getString(R.string.subscriptions_not_supported_title), 
										Cache.context.getResources().getString(R.string.subscriptions_not_supported_message));
								billingParentActivity.finish();
							}
						}
					}
				}
			}
			
			// Reached after every branch, even after an alert and finish, so the chained actions
			// still run with the bundle.
			return executeCascadingActions(true,flv);
		}
		return false;
	}
	
	@Override
	public Object executeCascadingActions(boolean bExecuteResults, Bundle flv) {
		if(!bExecuteResults) return bExecuteResults;
		Object evReturn =  Action.executeCascadingActions(context,view,parentView,action,flv,false);
		
		return evReturn instanceof Boolean?(Boolean)evReturn:false;
	}
}
