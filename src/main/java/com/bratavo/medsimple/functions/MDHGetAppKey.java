/*
 * Stores a fixed public key string in the target parameter bundle under app_key and always returns
 * true.
 */
package com.bratavo.medsimple.functions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.models.ActionModel;

/**
 * 
 * Puts the app's public key into the target parameters as app_key.
 */

public class MDHGetAppKey implements CustomFunctionInterface {
	/**
	 * Needs no activity or target; nothing is checked before the value is stored.
	 */
	@Override
	public Object execute(Context context, View view, View parentView, ActionModel action, Bundle targetParameterValueList) {
		String publicKeyString = "YOUR_APP_PUBLIC_KEY";
		Utilities.putData(targetParameterValueList, 45, "app_key", publicKeyString);

		return true;
	}
}
