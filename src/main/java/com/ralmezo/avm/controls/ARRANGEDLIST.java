/*
 * A list control whose rows come from a database cursor through a ListCursorAdaptor, with item
 * clicks running the control's actions. initialize stores the child control models and the screen
 * model, and setCursor hands them to the adapter when it creates it, so initialize should run
 * before the first cursor arrives. onDestroy closes the cursor the adapter still holds.
 */
package com.ralmezo.avm.controls;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralmezo.avm.AppearanceManager;
import com.ralmezo.avm.ImageManager;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.dataconnector.ListCursorAdaptor;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import java.util.Vector;

public class ARRANGEDLIST extends ListView implements ControlInterface {

	ControlModel controlModel;
	ScreenModel screenModel;
	public Vector<ControlModel> vControls;
	boolean bOnMeasure = false;
	
	public ARRANGEDLIST(Context context, ControlModel controlObject) {
		super(context);
		controlModel = controlObject;
	}

	@Override
	public Object	initialize(View parentView, Vector<ControlModel> vChildControls, ScreenModel scrModel)
	{
		if(controlModel == null)
			return false;
		
		vControls = vChildControls;
		
		screenModel = scrModel;

		// A transparent cache hint keeps the list from painting a solid color over its background
		// while scrolling.
		setCacheColorHint(Color.TRANSPARENT);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> listView, View listItemView, int position, long id) {
				ActionModel[] actions = controlModel.getActions();
				if(actions != null)
				{
					for(int iAction = 0; iAction < actions.length; iAction++)
					{
						// A click starts only the actions that have no preceding action (id 0).
						// The list is passed as the view and the clicked row as the parent view.
						if(actions[iAction].iPrecedingActionId == 0)
						{
							Action action = new Action();
							action.execute(getContext(), listView, listItemView, actions[iAction]);
						}
					}
				}
			}
		});

		AppearanceManager.getInstance().updateBackgroundAppearance(this, controlModel, null);
		if(controlModel.sBackgroundImage != null)
			ImageManager.getInstance().UpdateView(this, controlModel.sBackgroundImage, true);
		return true;
	}
	
	protected void onDestroy() {
		ListCursorAdaptor dla = (ListCursorAdaptor)getAdapter();
		if(dla != null)
		{
			Cursor dbCursor = dla.getCursor();
			if((dbCursor != null)&&(!dbCursor.isClosed()))
				dbCursor.close();
		}
	}

	@Override
	public void onResume(Bundle parameters) {
	}

	@Override
	public int getControlId() {
		// The id comes from the model, not from the Android view id.
		return controlModel.id;
	}
	
	@Override
	public ControlModel getControlModel() {
		return controlModel;
	}

	public void setControlAppearance() {
	}



	@Override
	public String getValue() {
		return null;
	}

	@Override
	public void setValue(Object object) {
		if(bOnMeasure)
			return;
		if(object != null)
		{
			if(object instanceof String)
			{
				String sText = (String)object;
				// Strings starting with IMAGE are image references. The tag keeps the last one
				// applied, so setting the same value again does not reload it. Other strings are
				// ignored.
				if(sText.startsWith("IMAGE"))
				{
					String sAttachedImage = (String)this.getTag();
					if((sAttachedImage == null)||(!sAttachedImage.equals(sText)))
					{
						ImageManager.getInstance().UpdateView(this, sText, true);
						this.setTag(new String(sText));
					}
				}
			}
			else if(object instanceof Cursor)
			{
				setCursor((Cursor)object);
			}
		}
	}

	public boolean setCursor (Cursor dbCursor)
	{
		ListCursorAdaptor dla = (ListCursorAdaptor)getAdapter();
		// The first cursor creates and attaches the adapter. Later cursors replace the one in the
		// existing adapter and refresh the list.
		if(dla == null)
		{
			dla = new ListCursorAdaptor(getContext(), this, dbCursor, controlModel, vControls, screenModel);
			setAdapter(dla);
		}
		else
		{
			dla.changeCursor(dbCursor);
			dla.notifyDataSetChanged();
		}
		return true;
	}
}
