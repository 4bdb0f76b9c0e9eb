/*
 * A WebView control driven by a ControlModel. initialize sets up overlay scroll bars, enables
 * JavaScript when the "javascript" extended property parses as true, installs an in-view
 * WebViewClient, wires click actions when the model has actions, and applies the background.
 * setValue then chooses what to show: it ignores calls made while the view is measuring and skips
 * strings whose hash matches the last one shown. Strings starting with IMAGE go to ImageManager,
 * URLs go to loadUrl, and any other text is rendered as HTML. A null value clears the page and
 * forgets the stored hash, and getValue always returns null.
 */
package com.ralmezo.avm.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralmezo.avm.AppearanceManager;
import com.ralmezo.avm.ImageManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import java.util.Vector;

/**
 * Control: WEBVIEW
 * Description: Holds webViews
 */
@SuppressLint("SetJavaScriptEnabled")
public class WEBVIEW extends WebView implements ControlInterface {
	static public String JAVASCRIPT = "javascript";
	/**
	 * True only while super.onMeasure runs; setValue returns at once while it is set.
	 */
	boolean bOnMeasure = false;

	
	/** The control model. */
	ControlModel controlModel;
	
	/** The existing hash code. */
	int iExistingHashCode;
	
	
	/**
	 * Instantiates a new WEBVIEW.
	 *
	 * @param context the context
	 * @param controlObject the control object
	 */
	public WEBVIEW(Context context, ControlModel controlObject) {
		super(context);
		this.controlModel = controlObject;
	}
	
	/**
	 * Initialize.
	 *
	 * @param parentView the parent view
	 * @param vChildControls the vector of Control Models
	 * @param screenModel the screen model
	 * @return the object
	 */
	public Object initialize(final View parentView, final Vector<ControlModel> vChildControls, ScreenModel screenModel) {
		if (controlModel == null) {
			// With no model, setup stops here and the caller receives Boolean false instead of
			// true.
			return false;
		}
		
		setClickable(true);
		
		setVerticalScrollBarEnabled(true);
		setHorizontalScrollBarEnabled(true);
		setVerticalScrollbarOverlay(true);
		setHorizontalScrollbarOverlay(true);
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		boolean bJavaScript = Utilities.parseBoolean(controlModel.mExtendedProperties.get(JAVASCRIPT));
		
		if(bJavaScript)		{
			getSettings().setJavaScriptEnabled(true);
		}
		
		setWebViewClient(new Callback());
				
		if (controlModel.bActionYN) {
			setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ActionModel[] actions = controlModel.getActions();
					if (actions == null) {
						return;
					}
					for (int iLoop = 0; iLoop < actions.length; iLoop++) {
						// Only actions whose iPrecedingActionId is 0 are started directly by a
						// click.
						if (actions[iLoop].iPrecedingActionId == 0) {
							Action action = new Action();
							action.execute(getContext(), v, parentView, actions[iLoop]);
						}
					}
				}
			});
		}
		AppearanceManager.getInstance().updateBackgroundAppearance(this, controlModel, null);
		return true;
	}
	
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	//Prevent the setting of value while this control is being measured
		bOnMeasure = true;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		bOnMeasure = false;
	}
	
	/* (non-Javadoc)
	 * @see com.ralmezo.avm.controls.ControlInterface#onResume(android.os.Bundle)
	 */
	@Override
	public void onResume(Bundle targetParameterValueList) {
	}
	/* (non-Javadoc)
	 * @see com.ralmezo.avm.controls.ControlInterface#getControlId()
	 */
	@Override
	public  int getControlId()
	{
		return controlModel.id;
	}
	/* (non-Javadoc)
	 * @see com.ralmezo.avm.controls.ControlInterface#getControlModel()
	 */
	@Override
	public ControlModel getControlModel() {
		return controlModel;
	}

	/* (non-Javadoc)
	 * @see com.ralmezo.avm.controls.ControlInterface#getValue()
	 */
	@Override
	public String getValue() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ralmezo.avm.controls.ControlInterface#setValue(java.lang.Object)
	 */
	@Override
	public void setValue(Object object) {
		if(bOnMeasure == true) {
			return;
		}
		if (object == null) {
			loadData(null, "text/html", null);
			// Resetting the hash lets the next string load even if it equals the one shown before
			// the clear.
			iExistingHashCode = 0;
			return;
		}
		String sText = (String)object;
		int iNewHashCode = sText.hashCode();
		// For example, passing the same URL twice loads it only once, because the second call
		// finds a matching hash.
		if (iNewHashCode == iExistingHashCode) {
			return;
		}
		iExistingHashCode = iNewHashCode;
		// This check runs before the URL test, so text starting with IMAGE is never loaded as a
		// page.
		if (sText.startsWith("IMAGE")) {
			ImageManager.getInstance().UpdateView(this, sText, true);
		}
		else if (Utilities.isUrl(sText)) {
			loadUrl(sText);
		}
		else {
			loadDataWithBaseURL(null, sText, "text/html", "UTF-8", "about:blank");
		}
	}
	
	private class Callback extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets this WebView load clicked links itself rather than handing them
			// to another app.
			return false;
		}
	}
}
