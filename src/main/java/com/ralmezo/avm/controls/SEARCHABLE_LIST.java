/*
 * Joins an EDIT box and a LIST into one search control: each change to the typed text rebuilds the
 * list's SQL query and gives the list a new cursor. initialize() generates the child layout and
 * finds the two children by control type. onResume() must run after initialize(), since it reads
 * listModel. On its first call it saves the list's query template, which contains a %SEARCH%
 * placeholder, because it then overwrites the list's copy with a filled-in query. Until onResume()
 * has saved that template, typing does not re-query.
 */
package com.ralmezo.avm.controls;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.ralmezo.avm.AppearanceManager;
import com.ralmezo.avm.ConfigManager;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.dynamicapp.DynamicLayout;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;
import com.ralmezo.avm.models.dao.TableDao;

import java.util.Vector;
import java.util.regex.Matcher;

public class SEARCHABLE_LIST extends DynamicLayout implements ControlInterface {
	/**
	 * Extended-property key that picks the match mode; only the value "includes" changes the
	 * pattern, and any other value, including "begins_with", gives a prefix match.
	 */
	public static String SEARCH_CRITERIA = "search_criteria";
	public static String BEGINS_WITH = "begins_with";
	public static String INCLUDES = "includes";

	ControlModel controlModel;
	ControlModel listModel;
	
	private EDIT edit;
	private LIST list;
	/**
	 * Query template with the %SEARCH% placeholder still in it, copied once from the list model in
	 * onResume().
	 */
	String sDeparameterizedLocalDataSource = null;
	
	public SEARCHABLE_LIST(Context context, ControlModel controlObject) {
		super(context);
		this.controlModel = controlObject;
	}

	@Override
	public Object initialize(View parentView, Vector<ControlModel> vChildControls, ScreenModel screenModel) {
		if (this.controlModel == null) {
			return false;
		}

		if (this.generateLayout(this.controlModel.id, screenModel, vChildControls) == false) {
			LogManager.logWTF("Unable to generate a layout for SEARCHABLE_LIST: " + this.controlModel.sName);
			return false;
		}

		// If there is more than one EDIT or LIST child, the last one found is kept.
		for (final ControlModel childControlModel : vChildControls) {
			int iControlType = childControlModel.getType();
			if (iControlType == ConfigManager.getInstance().getControlId("EDIT")) {
				this.edit = (EDIT) this.findViewById(childControlModel.id);
			} else if (iControlType == ConfigManager.getInstance().getControlId("LIST")) {
				this.list = (LIST) this.findViewById(childControlModel.id);
				this.listModel = childControlModel;
			}
		}

		if (this.edit == null | this.list == null | this.listModel == null) {
			LogManager.logError("The control SEARCHABLE LIST: " + this.controlModel.sName + " needs to have an edit box and a list box.");
			return false;
		}

		edit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (edit == null || listModel == null) {
					return;
				}
				//Note: escape single quotes as they mess up the SQL
				String sSearchText = edit.getText().toString();
				if (sSearchText != null && sSearchText.length() != 0) {
					// Single quotes are doubled so that the text can sit inside a quoted SQL
					// literal.
					sSearchText = sSearchText.replaceAll("'", "''");
				} else {
					sSearchText = "";
				}

        		String sCurrentDataSource = null;
		    	if (sDeparameterizedLocalDataSource != null) {
		    		String sSearchCriteria = null;
		    		if (controlModel != null) {
			    		if (controlModel.mExtendedProperties != null) {
			    			sSearchCriteria = controlModel.mExtendedProperties.get(SEARCH_CRITERIA);
			    		}
		    		}
		    		// The pattern always ends in % and gains a leading % in "includes" mode, e.g.
		    		// typing O'B gives O''B% by default and %O''B% with "includes".
		    		if (sSearchCriteria != null && sSearchCriteria.equalsIgnoreCase(INCLUDES) == true) {
		    			sSearchText = "%" + sSearchText;
		    		}
		    		// quoteReplacement is needed because replaceAll would otherwise treat any $ or
		    		// \ in the typed text as a group reference or escape.
		    		sCurrentDataSource = sDeparameterizedLocalDataSource.replaceAll("%SEARCH%", Matcher.quoteReplacement(sSearchText + "%"));
		    	}
		    	if (sCurrentDataSource != null) {
		    		// The query runs against the control's content database, and the list receives
		    		// the new cursor on every keystroke.
		    		Cursor cursor = TableDao.createCursor(controlModel.sContentDbName, sCurrentDataSource, null);
		    		list.setCursor(cursor);
		    	}
			}
		});
	    
		AppearanceManager.getInstance().updateBackgroundAppearance(this, controlModel, null);
		return true;
	}

	@Override
	public void onResume(Bundle bundle) {
		if (sDeparameterizedLocalDataSource == null) {
			// The template is saved only on the first call; on later calls listModel holds an
			// already filled-in query, which no longer has the placeholder.
			sDeparameterizedLocalDataSource = listModel.sDeparameterizedLocalDataSource;
		}
		String sSearchText = "";
		if (edit != null) {
			sSearchText = edit.getText().toString();
		}
		//Note: escape single quotes as they mess up the SQL
		if (sSearchText != null) {
			sSearchText = sSearchText.replaceAll("'", "''");
		}
		String sSearchCriteria = null;
		if (controlModel != null) {
    		if (controlModel.mExtendedProperties != null) {
    			sSearchCriteria = controlModel.mExtendedProperties.get(SEARCH_CRITERIA);
    		}
		}
		if (sSearchCriteria != null && sSearchCriteria.equalsIgnoreCase(INCLUDES) == true) {
			sSearchText = "%" + sSearchText;
		}

		// Writes the query for the current text into the list model using the same rules as
		// typing, so the list shows the right rows when the screen resumes.
		listModel.sDeparameterizedLocalDataSource = sDeparameterizedLocalDataSource.replaceAll("%SEARCH%", Matcher.quoteReplacement(sSearchText + "%"));
	}

	@Override
	public int getControlId() {
		return this.controlModel.id;
	}

	@Override
	public ControlModel getControlModel() {
		return controlModel;
	}

	@Override
	public String getValue() {
		return null;
	}

	@Override
	public void setValue(Object value) {
	}
}
