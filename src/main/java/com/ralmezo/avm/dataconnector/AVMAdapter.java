package com.ralmezo.avm.dataconnector;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.R;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.controls.CONTROL_GROUP;
import com.ralmezo.avm.controls.ControlInterface;
import com.ralmezo.avm.controls.LIST;
import com.ralmezo.avm.controls.SINGLE_CHOICE_PICKER;
import com.ralmezo.avm.dynamicapp.RalmezoActivityImpl;
import com.ralmezo.avm.dynamicapp.DynamicLayout;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

/**
 * The Class AVMAdapter is the implementation of an Adapter for AVM LIST control.
 * The Class provides support for Sectioned and Non-Sectioned LIST Controls.
 * All the bindings to the data for the LIST/GRID controls are done in this class
 */
public class AVMAdapter {
	
	/** The Constant SECTION_HEADER. */
	static final String SECTION_HEADER = "section_header";
	
	/** The Constant TYPE_HEADER. */
	static final int TYPE_HEADER = 0;
	
	/** The Constant TYPE_NORMAL. */
	static final int TYPE_NORMAL = 1;
	
	/** The Constant TYPE_COUNT. */
	static final int TYPE_COUNT = 2;
	
	/** The Constant LIST_ITEM_ID_OFFSET. */
	//Setting a ID offset for the list items
	static final int LIST_ITEM_ID_OFFSET = 23457;
	
	/** The context. */
	Context context;
	
	/** The list model. */
	ControlModel listModel;
	
	/** The list view. */
	android.widget.ListView listView;
	
	/** The screen model. */
	ScreenModel screenModel;
	
	/** The v list controls. */
	Vector<ControlModel> vListControls;
	
	/** The sections indexer. */
	LinkedHashMap<Integer, String[]> sectionsIndexer;

	/** The header model. */
	ControlModel headerModel = null;
	
	/** The v header controls. */
	Vector<ControlModel> vHeaderControls = null;
	
	/** The header field names. */
	String[] headerFieldNames = null;
	
	/** The avm list data source. */
	AVMAdapterInterface avmListDataSource = null;
	
	/**
	 * Instantiates a new aVM adapter.
	 *
	 * @param ctx the context
	 * @param lView the LIST/GRID view
	 * @param lModel the LIST/GRID Model
	 * @param vectorControls all the controls present in the vector
	 * @param scrModel the screen model
	 * @param avmListDataSource the avm list data source
	 */
	public AVMAdapter(Context ctx, View lView, ControlModel lModel, Vector<ControlModel> vectorControls, 
			ScreenModel scrModel, AVMAdapterInterface avmListDataSource) {
		// The caller's vector is stored as is, not copied, so the header removal below also
		// changes the caller's vector.
		this.vListControls = vectorControls;
		this.context = ctx;
		this.listModel = lModel;
		this.listView = (android.widget.ListView) lView;
		this.screenModel = scrModel;
		this.avmListDataSource = avmListDataSource;
		this.sectionsIndexer = new LinkedHashMap<Integer, String []>();

		// Sections exist only when the "section_header" extended property names a control;
		// otherwise headerModel stays null and the list is flat.
		String sSectionHeaderName = listModel.mExtendedProperties.get(SECTION_HEADER);
		if (sSectionHeaderName == null || sSectionHeaderName.length() <= 0) {
			return;
		}
		
		//Find the index of the section header
		ControlModel cm = null;
		// If nothing matches, cm is left on the last element, so the name is checked again below.
		for (Iterator<ControlModel> iterator = vListControls.iterator(); iterator.hasNext(); ) {
			cm = iterator.next();
			if(cm.sName.equals(sSectionHeaderName)) {
				break;
			}
		}
		
		if (cm == null || !cm.sName.equals(sSectionHeaderName)) {
			return;
		}
		
		headerModel = cm;
		// The header control is taken out of the row controls so that it is not built into normal
		// rows.
		vListControls.remove(cm);
		vHeaderControls = new Vector<ControlModel>();
		RalmezoActivityImpl.getChildControls(vListControls, cm.id, vHeaderControls);
	}
	
	/**
	 * Calculate section headers.
	 */
	public void calculateSectionHeaders() {
		String[] lastValue = null;
		// An empty data source clears the previous section map and leaves no headers.
		if (!avmListDataSource.hasData() || avmListDataSource.getCount() == 0 ) {
			sectionsIndexer.clear();
			return;
		}
		
		if (listModel == null || sectionsIndexer == null || vHeaderControls == null) { 
			return;
		}
		sectionsIndexer.clear();
		
		// Do this only once in the beginning
		if(headerFieldNames == null) {
			// Two passes: count, then fill. Only direct children of the header that have a field
			// name are kept. The array is cached, so later changes to vHeaderControls are not
			// picked up.
			int iCount = 0;
			for(final ControlModel cm: vHeaderControls) {
				if(cm.iParentId != headerModel.id)
					continue;
				if(cm.sFieldName != null)
					iCount++;
			}
			headerFieldNames = new String[iCount];
			iCount = 0;
			for(final ControlModel cm: vHeaderControls) {
				if(cm.iParentId != headerModel.id)
					continue;
				if(cm.sFieldName != null)
					headerFieldNames[iCount++] = cm.sFieldName;
			}

			// The array stays cached even when empty. On later calls this block is skipped, the
			// empty arrays all compare equal, and a single header is placed at position 0.
			if (headerFieldNames == null || headerFieldNames.length == 0) {
				return;
			}
			
			avmListDataSource.getColumnCount();
		}

		int iPosition = 0;
		int iIndex = 0;
		// Moving to -1 makes the first moveToNext land on row 0.
		avmListDataSource.moveToPosition(-1);
		
		while(avmListDataSource.moveToNext()) {
			String[] values = new String[headerFieldNames.length];

			for(int i = 0; i < headerFieldNames.length; i++) {
				if(headerFieldNames[i] != null) {
					// 45 is the data type requested for header values
					values[i] = (String)avmListDataSource.getValue(headerFieldNames[i], 45);
				} else {
					values[i] = null;
				}
			}
			
			if(!isEqual(values, lastValue)) {
				// The key is the list position: the data row plus the headers already inserted.
				// Example: rows A,A,B,B,B,C give keys 0, 3 and 7, which makes 9 list items.
				sectionsIndexer.put(iPosition + iIndex, values);
				iIndex++;
				lastValue = values;
			}
			iPosition++;
		}
	}

	/**
	 * Checks if is equal.
	 * @param newer the newer
	 * @param older the older
	 * @return true, if is equal
	 */
	private static boolean isEqual(String[] newer, String[] older) {
		// Two null arrays are equal and a null array never equals a non-null one. Elements compare
		// by equals, and null matches only null.
		if (newer == older) {
			return true;
		}
		if (newer != null && older == null || older != null && newer == null) {
			return false;
		}
		if(newer.length != older.length) {
			return false;
		}
		boolean bEqual = true;
		int iCount = older.length;
		for(int iLoop = 0; iLoop < iCount; iLoop++) {
			if(newer[iLoop] != null && older[iLoop] == null || older[iLoop] != null && newer[iLoop] == null) {
				bEqual = false;
				break;
			}
			if(older[iLoop] == null && newer[iLoop] == null) {
				continue;
			}
			if (!(older[iLoop].equals(newer[iLoop]))) {
				bEqual = false;
				break;
			}
		}
		return bEqual;
	}

	/**
	 * Gets the group custom format.
	 *
	 * @param obj the object
	 * @return the group custom format
	 */
	public String getGroupCustomFormat(Object obj) {
		return null;
	}

	/**
	 * Gets the view.
	 * 
	 * {@inheritDoc}
	 *
	 * @param position the position
	 * @param convertView the convert view
	 * @param parent the parent
	 * @return the view
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		//Mark the data that is to be shown in this item.
		int viewType = getItemViewType(position);
		
		DynamicLayout headerLayout = null;
		DynamicLayout layoutControl = null;
        
		if (convertView == null) {
			layoutControl = new CONTROL_GROUP(context, listModel);
			((CONTROL_GROUP)layoutControl).initialize(listView, vListControls, screenModel);
			// The id is built from the position at creation time, and a recycled view keeps that
			// id.
			layoutControl.setId(listModel.id + position + LIST_ITEM_ID_OFFSET );
			// Focusable children cannot take focus away from the row itself.
			layoutControl.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			if (headerModel != null && vHeaderControls != null && vHeaderControls.size() > 0) {
				headerLayout = new CONTROL_GROUP(context, headerModel);
				((CONTROL_GROUP)headerLayout).initialize(listView, vHeaderControls, screenModel);
				headerLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			}
			// Both layouts carry both tags, so a recycled view of either type can recover the
			// normal and header pair.
			layoutControl.setTag(R.integer.listitems, layoutControl);
			if(headerLayout != null) {
				layoutControl.setTag(R.integer.listheader, headerLayout);
				headerLayout.setTag(R.integer.listitems, layoutControl);
				headerLayout.setTag(R.integer.listheader, headerLayout);
			}
		} else {
			layoutControl = (DynamicLayout) convertView.getTag(R.integer.listitems);
			if (headerModel != null) {
				headerLayout = (DynamicLayout) convertView.getTag(R.integer.listheader);
			}
		}
		
		
		final DynamicLayout layout;
		if(viewType == TYPE_NORMAL) {
			layout = layoutControl;
		} else {
			layout = headerLayout;
		}
        
		//Prevent the setting of value while this control is being measured
		if (listView instanceof LIST && ((LIST) listView).bOnMeasure) {
			return layout;
		}
		if(viewType == TYPE_NORMAL) {
			// Converts the list position to a data row by subtracting the headers before it. With
			// keys 0, 3 and 7, position 4 maps to row 2.
			int mapPos = getSectionForPosition(position);
			if (!avmListDataSource.hasData() || !avmListDataSource.moveToPosition(mapPos)) {
				return layout;
			}
			
			View selectedArrow = null;
			String sSelectionFieldValue = null;
			boolean bSelected = false;
			for (final ControlModel controlModel: vListControls) {
				if(controlModel.iParentId != listModel.id)
					continue;
				
				Object columnVal = null;
				if(controlModel != null) {
					if(controlModel.sFieldName != null) {
						columnVal = avmListDataSource.getValue(controlModel.sFieldName, controlModel.iDataType);
					}
				}
				
				// When the column has no value, the fallback order is remote source, then local
				// source, then default.
				if(columnVal == null) {
					if(controlModel.sDeparameterizedRemoteDataSource != null) {
						columnVal = controlModel.sDeparameterizedRemoteDataSource;
					} else if(controlModel.sDeparameterizedLocalDataSource != null) {
						columnVal = controlModel.sDeparameterizedLocalDataSource;
					} else {
						columnVal = controlModel.sDefaultValue;
					}
				}
				
				if(columnVal == null) {
					LogManager.logError("While updating List: " + listModel.sName + ", cannot find value for field_name: " + controlModel.sFieldName);
				}
	
				View controlView = layoutControl.findViewById(controlModel.id);
				if (controlView != null ) {
					// In a SINGLE_CHOICE_PICKER, the checkable control shows its configured value
					// rather than the column value, and it serves as the selection marker.
					if (parent instanceof SINGLE_CHOICE_PICKER && controlModel.id == ((SINGLE_CHOICE_PICKER)parent).iCheckableControlId) {
						selectedArrow = controlView;
						if(controlModel.sDeparameterizedRemoteDataSource != null) {
							((ControlInterface) controlView).setValue(controlModel.sDeparameterizedRemoteDataSource);
						} else if(controlModel.sDeparameterizedLocalDataSource != null) {
							((ControlInterface) controlView).setValue(controlModel.sDeparameterizedLocalDataSource);
						} else {
							((ControlInterface) controlView).setValue(controlModel.sDefaultValue);
						}
					} else {
						((ControlInterface) controlView).setValue(columnVal);
					}
				}
				if (parent instanceof SINGLE_CHOICE_PICKER) {
					try {
						if (controlModel.id == ((SINGLE_CHOICE_PICKER)parent).iSelectionFieldControlId) {
							sSelectionFieldValue = (String)columnVal;
						}
						if (controlModel.id == ((SINGLE_CHOICE_PICKER)parent).iCheckableControlId) {
							if(columnVal != null && ((String)columnVal).length() > 0) {
								// "1" marks the row selected and any other integer unselected; null,
								// an empty string or any other text leaves bSelected false.
								if(Integer.parseInt((String)columnVal) == 1) {
									bSelected = true;
								}
								else {
									bSelected = false;
								}
							}		
						}
					}
					catch(ClassCastException | NumberFormatException e) {
						LogManager.logWTF("Unable to set values for SINGLE_CHOICE_PICKER: " + listModel.sName + ". The Selection Control should have the value type as String only, and the checkable control an integer");
					}
				}
			}
	
			if (parent instanceof SINGLE_CHOICE_PICKER && selectedArrow != null) {
				if (bSelected == true) {
					// Only the first selected row seen sets sSelectedValue; later selected rows do
					// not overwrite it.
					if(((SINGLE_CHOICE_PICKER)listView).sSelectedValue == null)
					((SINGLE_CHOICE_PICKER)listView).sSelectedValue = sSelectionFieldValue;
				}
				boolean bVisible = false;
				// The marker is visible only when this row's selection-field value equals the
				// picker's selected value.
				if (((SINGLE_CHOICE_PICKER)listView).sSelectedValue != null && sSelectionFieldValue != null) {
					if(((SINGLE_CHOICE_PICKER)listView).sSelectedValue.equals(sSelectionFieldValue)) {
						bVisible = true;
					}
				}
	
				selectedArrow.setVisibility(bVisible ? View.VISIBLE: View.INVISIBLE);
			}
	
			// Type-16 actions run on every bind of a normal row, recycled views included, unlike
			// the GRID adapter.
			ActionModel[] actions = listModel.getActions(16);
			if (actions == null) {
				return layout;
			}
	
			for (int iLoop = 0; iLoop < actions.length; iLoop++) {
				if (actions[iLoop].iPrecedingActionId == 0) {
					Action action = new Action();
					action.execute(context, listView, layout, actions[iLoop]);
				}
			}
		} else {
			int iParentId = headerModel.id;
			// A header position is a sectionsIndexer key, so sectionValues holds the values captured
			// for that section.
			String[] sectionValues = sectionsIndexer.get(position);
			for (final ControlModel controlModel: vHeaderControls) {
				if(controlModel.iParentId != iParentId)
					continue;
				String columnVal = null;
				if(controlModel != null) {
					final String sFieldName = controlModel.sFieldName;
					if(sFieldName != null) {
					// Identify the index corresponding to the sFieldName
						int iIndex = 0;
						for(iIndex = 0; iIndex < headerFieldNames.length; iIndex++) {
							if(sFieldName.equals(headerFieldNames[iIndex])) {
								break;
							}
						}
						// A field missing from headerFieldNames ends with iIndex equal to the
						// array length, so columnVal stays null and the fallbacks apply.
						if(iIndex > -1 && iIndex < sectionValues.length) {
							columnVal = sectionValues[iIndex]; 
						}
					}
					if(columnVal == null) {
						if(controlModel.sDeparameterizedRemoteDataSource != null) {
							columnVal = controlModel.sDeparameterizedRemoteDataSource;
						} else if(controlModel.sDeparameterizedLocalDataSource != null) {
							columnVal = controlModel.sDeparameterizedLocalDataSource;
						} else {
							columnVal = controlModel.sDefaultValue;
						}
					}
	
					View controlView = layout.findViewById(controlModel.id);
					if (controlView != null ) {
						((ControlInterface) controlView).setValue(columnVal);
					}				
				}
			}
		}
		return layout;
	}

	/**
	 *	this is where the function comes to know about the number of viewType in the list.
	 * {@inheritDoc} 
	 * @return the number of viewType
	 */
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	

	/**
	 * The number of items in the full list is equal to the number of headers and the number of rows of data.
	 * {@inheritDoc} 
	 * @return the number of items in the list adapter.
	 */
	public int getCount() {
		// Every data row plus one row per section header.
		return avmListDataSource.getCount() + sectionsIndexer.size();
	}

	/**
	 * All header positions are disabled, only data is enabled.
	 * {@inheritDoc} 
	 * @return true or false based on whether the position is enabled
	 */
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_HEADER;
	}

	/**
	 * given the index of the section, returns the position in the list that corresponds to the header for that section.
	 *
	 * @param section the section
	 * @return the position in the list, corresponding to the section header
	 */
	public int getPositionForSection(int section) {
		// A non-header position is returned unchanged and a header key returns key + 1, so
		// getItemViewType treats only keys as headers.
		if(!sectionsIndexer.containsKey(section)) {
			return section;
		}
		return section + 1;
	}

	/**
	 * given the view position, returns the index of the section to which this view corresponds.
	 *
	 * @param position the position
	 * @return the 	 int value
	 */
	public int getSectionForPosition(int position) {
		// Keys were inserted in ascending order, and LinkedHashMap keeps that order, which this
		// count relies on.
		Set<Integer> positions = sectionsIndexer.keySet();
		int iCount = 0;
		for (Iterator<Integer> iterator = positions.iterator(); iterator.hasNext();) {
			int iIndex = iterator.next();
			if(position <= iIndex) {
				return position - iCount;
			}
			iCount++;
		}
		return position - iCount;
	}

	/**
	 * Returns the list position for a particular item, only if the specified position is an item, not a header.
	 * {@inheritDoc} 
	 * @return the item
	 */
	public Object getItem(int position) {
		Object o;
		if(getItemViewType(position) == TYPE_NORMAL) {
			int mapPos = getSectionForPosition(position);
			o = avmListDataSource.getItem(mapPos);
		} else {
			o = avmListDataSource.getItem(position);
		}
		return o;
	}

	/**
	 * {@inheritDoc} 
	 *
	 * @param position the position
	 * @return the item view type
	 */
	public int getItemViewType(int position) {
		return position == getPositionForSection(position) ? TYPE_NORMAL : TYPE_HEADER;
	}

	/**
	 * Recalculates the section headers when the list has a section header.
	 */
	public void changeDataset() {
		// vHeaderControls is set together with headerModel, so it is non-null once the first check
		// passes.
		if(headerModel == null || vHeaderControls.size() <= 0) {
			return;
		}
		// Cache the headers directly
		calculateSectionHeaders();
	}

	public void bindView(View view, Context context, Cursor cursor) {
	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}
}
