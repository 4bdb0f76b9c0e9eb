/*
 * Adapts a list of string maps to ListJsonAdaptor by turning it into a JSONArray, at construction
 * and whenever the rows are replaced.
 */
package com.ralmezo.avm.dataconnector;

import android.content.Context;
import android.view.View;

import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

/**
 * The Adapter of a LIST or SINGLE_CHOICE_PICKER fed by a list of rows (data source type
 * ARRAYLIST). Each map is a row keyed by the field names of the row controls; the rows are served
 * as the JSON rows of ListJsonAdaptor.
 */
public class ListArrayAdaptor extends ListJsonAdaptor {

	/**
	 * The Constructor.
	 * @param ctx the context
	 * @param lView the LIST or SINGLE_CHOICE_PICKER
	 * @param aData the rows, may be null
	 * @param lModel the list model
	 * @param vectorControls the row controls (children of the list)
	 * @param scrModel the screen model
	 */
	public ListArrayAdaptor(Context ctx, View lView, ArrayList<HashMap<String, String>> aData, ControlModel lModel, Vector<ControlModel> vectorControls, ScreenModel scrModel) {
		// Each HashMap becomes one JSONObject, so its keys are the names getValue looks up; a null
		// list stays null, which the parent treats as no data.
		super(ctx, lView, aData == null ? null : new JSONArray(aData), lModel, vectorControls, scrModel);
	}

	/**
	 * Replaces the rows (an ArrayList of HashMaps) and recalculates the section headers. The
	 * caller then calls notifyDataSetChanged.
	 */
	@Override
	public void changeDataset(Object object) {
		// A Collection is wrapped; anything else, such as a JSONArray or null, passes through
		// unchanged to the parent.
		super.changeDataset(object instanceof Collection ? new JSONArray((Collection<?>) object) : object);
	}
}
