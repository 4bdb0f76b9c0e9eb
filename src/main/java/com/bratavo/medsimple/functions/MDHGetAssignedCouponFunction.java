/*
 * Routes to one of two coupon screens for a drug. It looks up the COUPON row for the bundle's id
 * and drugid, then rewrites the action into a NEXT_SCREEN call. That call opens the coupon
 * agreement screen when no coupon has been assigned yet and the coupon screen otherwise.
 */
package com.bratavo.medsimple.functions;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.dao.TableDao;

import java.util.HashMap;

/**
 * Checks whether a coupon has been assigned and opens either the coupon screen or the coupon agreement screen.
 *
 */
public class MDHGetAssignedCouponFunction implements CustomFunctionInterface{

	ActionModel 			action;
	Context 				context;
	View 					parentView;
	View 					view;

	@Override
	public Object execute(Context context, View view, View parentView, ActionModel action, Bundle targetParameterValueList) {
		Object returnValue = null;
		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;

		if(this.action.sTarget == null) {
			return false;
		}

		/**
		 * 
		 * Find parent activity for this view. 
		 */
		RalmezoActivity activity = Utilities.getActivity(context, view, parentView);
		if(activity == null) {
			/**
			 * This action cannot be associated with this control.
			 */
			returnValue = false;
			System.out.println("Unable to find parent activity. Please check the control on which this action is attached to.");
		} else if(targetParameterValueList == null) {
			returnValue = false;
		} else {
			final String couponId = targetParameterValueList.getString("id"); 
			String drugId = targetParameterValueList.getString("drugid"); 
			String assignedCoupon = null;
			// Both values are quote-escaped, and a missing one becomes a bare SQL null; since =
			// null is never true in SQL, no coupon row is found for it.
			String queryStr = "couponid = " + (couponId == null ? "null" : DatabaseUtils.sqlEscapeString(couponId)) + " and " + "drugrefid = " + (drugId == null ? "null" : DatabaseUtils.sqlEscapeString(drugId));
			HashMap<String, String> couponData = TableDao.get1Row(action.sContentDbName, "COUPON", queryStr);
			if(couponData != null){
				assignedCoupon = couponData.get("assignedcoupon");
			}
			// An empty value or the text null counts as unassigned, the same as no matching row.
			if(assignedCoupon == null || assignedCoupon.equals("") || assignedCoupon.equalsIgnoreCase("null")){ // No coupon assigned yet. Show agreement screen.
				// sTarget and the action name are changed on the passed ActionModel object itself,
				// so the change stays with that model after this call.
				action.sTarget = "mdhcoupon_agreement";
			}else{  // Coupon already assigned. Show coupon screen.
				action.sTarget = "mdhcoupon";
			}
			action.setActionName("NEXT_SCREEN");
			Action.callAction(context, view, parentView, action, targetParameterValueList);

			// False is returned after the screen change has already been requested through
			// callAction.
			returnValue  = false;
		}

		return returnValue;
	}
}
