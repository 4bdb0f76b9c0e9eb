/*
 * Holds one configured action: which screen deck, screen and control it belongs to, the events
 * that start it, its target, and how parameter names map from one action's inputs to the next's.
 * setEventList turns comma-separated event names into integer codes, and getEventString turns a
 * single code back into its name. setActionName and the full constructor look up the action's
 * metadata in ConfigManager, and getClassName reads the class name from that metadata.
 * transformTargetParameterList builds a Bundle of values keyed by target names, and getActions and
 * getNextActions load ActionModel arrays from ActionDao using the two database names.
 */
package com.ralmezo.avm.models;

import android.os.Bundle;

import com.ralmezo.avm.ConfigManager;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.models.dao.ActionDao;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class ActionModel 
{
	//Screen deck ID this action belongs to
	public int iScreenDeckId; 

	//Screen ID this action belongs to
	public int iScreenId;
	
	//Control ID this action belongs to
	public int iControlId;
	
	/**
	 * Key of this action; getNextActions passes it to ActionDao to find the actions that follow
	 * it.
	 */
	public int iId;

	//ID to identify the last preceding action 
	public int iPrecedingActionId;

	//List of events on which to kick off action
	public int[] iEventList;

	//target of this action.
	public String sTarget;

	//input parameters. These are passed from action to action.
	public Vector<String> vInputParameters;

	//Parameter names of target. These are the parameters the next action will get.
	public Vector<String> vTargetParameters;

	public String sMisc1, sMisc2;

	//Mark as deleted
	public boolean bMarkDeleted;
	
	/**
	 * Both names are forwarded unchanged to every ActionDao call made from this class.
	 */
	public String sSystemDbName, sContentDbName;
	
	private String sActionName;
	/**
	 * Filled by setActionName or the full constructor; stays null when ConfigManager has no entry,
	 * and getClassName then returns null.
	 */
	public ConfigManager.ActionMetaData metaData;
	public HashMap<String, String> mExtendedProperties;
	
	/**
	 * Only this constructor creates mExtendedProperties; the public constructors leave it null.
	 */
	protected ActionModel()
	{
		mExtendedProperties = new HashMap<String, String>();
	}
	
	/**
	 * Leaves sActionName and metaData unset, so setActionName must be called before getClassName
	 * can return anything but null.
	 */
	public ActionModel(String sSystemDbName, String sContentDbName)
	{
		this.sSystemDbName = sSystemDbName;
		this.sContentDbName = sContentDbName;
	}
	
	/**
	 * The parameter vectors are stored as given, not copied, and transformTargetParameterList
	 * later replaces these fields.
	 */
	public ActionModel(String sSysDbName, String sConDbName, String actionName, String target, Vector<String> vInputParamList, Vector<String> vTargetParamList)
	{
		sSystemDbName = sSysDbName;
		sContentDbName = sConDbName;
		sActionName = actionName;
		metaData = ConfigManager.getInstance().getActionMetaData(actionName);
		sTarget = target;
		vInputParameters = vInputParamList; 
		vTargetParameters = vTargetParamList;
	}
	
	public String getActionName()
	{
		return sActionName;
	}
	
	/**
	 * Setting the name also refreshes metaData, so the two never disagree after this call.
	 */
	public void setActionName(String actionName)
	{
		sActionName = actionName;
		metaData = ConfigManager.getInstance().getActionMetaData(actionName);
	}
	
	/**
	 * Call setActionName first, because unrecognized events are logged with the action name. A
	 * null string sets iEventList to null. For example, "TAP,FLICK" gives {1, 3}.
	 */
	public void setEventList(String eventList)
	{
		iEventList = null;
		if(eventList != null)
		{
			// Tokens are not trimmed, so "TAP, FLICK" leaves the second slot at 0 because " FLICK"
			// matches no name.
			String[] sEventList = eventList.split(",");
			iEventList = new int[sEventList.length];
			for(int i = 0; i < sEventList.length; i++)
			{
				// Names match case-insensitively. An unknown name is logged and its slot keeps the
				// default 0, which getEventString maps to null.
				if(sEventList[i].equalsIgnoreCase("TAP"))
					iEventList[i] = 1;
				else if(sEventList[i].equalsIgnoreCase("DOUBLE_TAP"))
					iEventList[i] = 2;
				else if(sEventList[i].equalsIgnoreCase("FLICK"))
					iEventList[i] = 3;
				else if(sEventList[i].equalsIgnoreCase("TWO_FLICK"))
					iEventList[i] = 4;
				else if(sEventList[i].equalsIgnoreCase("THREE_FLICK"))
					iEventList[i] = 5;
				else if(sEventList[i].equalsIgnoreCase("ON_CREATE_SCREEN"))
					iEventList[i] = 8;
				else if(sEventList[i].equalsIgnoreCase("ON_START_SCREEN"))
					iEventList[i] = 9;
				else if(sEventList[i].equalsIgnoreCase("ON_RESUME_SCREEN"))
					iEventList[i] = 11;
				else if(sEventList[i].equalsIgnoreCase("ON_PAUSE_SCREEN"))
					iEventList[i] = 13;
				else if(sEventList[i].equalsIgnoreCase("ON_DESTROY_SCREEN"))
					iEventList[i] = 14;
				else if(sEventList[i].equalsIgnoreCase("ON_POST_CALL_URL"))
					iEventList[i] = 15;
				else if(sEventList[i].equalsIgnoreCase("BEFORE_ON_CREATE_SCREEN"))
					iEventList[i] = 7;
				else if(sEventList[i].equalsIgnoreCase("BEFORE_ON_RESUME_SCREEN"))
					iEventList[i] = 10;
				else if(sEventList[i].equalsIgnoreCase("ON_CREATE_LIST_ITEM"))
					iEventList[i] = 16;
				else if(sEventList[i].equalsIgnoreCase("ON_CLOSE_SCREEN"))
					iEventList[i] = 17;
				else if(sEventList[i].equalsIgnoreCase("ON_APPLICATION_FOREGROUND"))
					iEventList[i] = 18;
				else if(sEventList[i].equalsIgnoreCase("ON_APPLICATION_BACKGROUND"))
					iEventList[i] = 19;
				else if(sEventList[i].equalsIgnoreCase("BEFORE_ON_DESTROY_SCREEN"))
					iEventList[i] = 20;
				else if(sEventList[i].equalsIgnoreCase("ON_DO_IN_BACKGROUND"))
					iEventList[i] = 21;
				else if(sEventList[i].equalsIgnoreCase("ON_PICK_CONTACT"))
					iEventList[i] = 23;
				else if(sEventList[i].equalsIgnoreCase("ON_POST_RESUME_SCREEN"))
					iEventList[i] = 12;
				else if(sEventList[i].equalsIgnoreCase("ON_EMPTY_LIST"))
					iEventList[i] = 24;
				else if(sEventList[i].equalsIgnoreCase("ON_CHECKED"))
					iEventList[i] = 25;
				else if(sEventList[i].equalsIgnoreCase("ON_UNCHECKED"))
					iEventList[i] = 26;
				else if(sEventList[i].equalsIgnoreCase("ON_PRODUCT_PURCHASE_STATE_CHANGE"))
					iEventList[i] = 27;
				else if (sEventList[i].equalsIgnoreCase("ON_FIRST_TIME_APP_LAUNCHED"))
					iEventList[i] = 29;
				else if (sEventList[i].equalsIgnoreCase("ON_APP_LAUNCHED"))
					iEventList[i] = 6;
				else if (sEventList[i].equalsIgnoreCase("ON_DO_IN_BACKGROUND_ERROR"))
					iEventList[i] = 22;
				else if (sEventList[i].equalsIgnoreCase("ON_PLAY_ALARM"))
					iEventList[i] = 28;
				else if (sEventList[i].equalsIgnoreCase("ON_PUSH_NOTIFICATION"))
					iEventList[i] = 30;
				else if (sEventList[i].equalsIgnoreCase("ON_RETRIEVE_PUSH_NOTIFICATION_CONTENT_NUMBER"))
					iEventList[i] = 31;
				else
					LogManager.logError("Error reading action: " + sActionName + ". Unrecognized event: " + sEventList[i]);
			}
		}
	}
	
	/**
	 * The reverse of the mapping in setEventList; any code without a case, such as 0, returns
	 * null.
	 */
	public static String getEventString(int iEventType)
	{
		String sEvent = null; 
		
		switch(iEventType)
		{
		case 7:
			sEvent = "BEFORE_ON_CREATE_SCREEN"; 
			break;
		case 8:
			sEvent = "ON_CREATE_SCREEN"; 
			break;
		case 9:
			sEvent = "ON_START_SCREEN"; 
			break;
		case 10:
			sEvent = "BEFORE_ON_RESUME_SCREEN"; 
			break;
		case 11:
			sEvent = "ON_RESUME_SCREEN"; 
			break;
		case 12:
			sEvent = "ON_POST_RESUME_SCREEN"; 
			break;
		case 13:
			sEvent = "ON_PAUSE_SCREEN"; 
			break;
		case 14:
			sEvent = "ON_DESTROY_SCREEN"; 
			break;
		case 15:
			sEvent = "ON_POST_CALL_URL"; 
			break;
		case 23:
			sEvent = "ON_PICK_CONTACT"; 
			break;
		case 16:
			sEvent = "ON_CREATE_LIST_ITEM"; 
			break;
		case 17:
			sEvent = "ON_CLOSE_SCREEN"; 
			break;
		case 19:
			sEvent = "ON_APPLICATION_BACKGROUND"; 
			break;
		case 18:
			sEvent = "ON_APPLICATION_FOREGROUND"; 
			break;
		case 24:
			sEvent = "ON_EMPTY_LIST"; 
			break;
		case 25:
			sEvent = "ON_CHECKED"; 
			break;
		case 26:
			sEvent = "ON_UNCHECKED"; 
			break;
		case 27:
			sEvent = "ON_PRODUCT_PURCHASE_STATE_CHANGE"; 
			break;
		case 29:
			sEvent = "ON_FIRST_TIME_APP_LAUNCHED";
			break;
		case 20:
			sEvent = "BEFORE_ON_DESTROY_SCREEN";
			break;
		case 21:
			sEvent = "ON_DO_IN_BACKGROUND";
			break;
		case 3:
			sEvent = "FLICK";
			break;
		case 4:
			sEvent = "TWO_FLICK";
			break;
		case 5:
			sEvent = "THREE_FLICK";
			break;
		case 1:
			sEvent = "TAP";
			break;
		case 2:
			sEvent = "DOUBLE_TAP";
			break;
		case 6:
			sEvent = "ON_APP_LAUNCHED";
			break;
		case 22:
			sEvent = "ON_DO_IN_BACKGROUND_ERROR";
			break;
		case 28:
			sEvent = "ON_PLAY_ALARM";
			break;
		case 30:
			sEvent = "ON_PUSH_NOTIFICATION";
			break;
		case 31:
			sEvent = "ON_RETRIEVE_PUSH_NOTIFICATION_CONTENT_NUMBER";
			break;
		}	 
		
		return sEvent;
	}
	
	/**
	 * Both database names and iId go to ActionDao, which builds the returned models.
	 */
	public ActionModel[] getNextActions()
	{
		return ActionDao.getNextActions(sSystemDbName, sContentDbName, iId);
	}

	/**
	 * Copies values from the previous action's bundle into a new bundle, renaming each input
	 * parameter to the target parameter at the same index. vTargetParameters must be at least as
	 * long as vInputParameters. Parameters that are resolved are removed from both vectors, so a
	 * later call only tries the rest. For example, inputs [a, b], targets [x, y] and a bundle
	 * holding only a=5 return {x=5} and leave inputs [b] and targets [y].
	 */
	public Bundle transformTargetParameterList(Bundle existingTargetParameterValueList)
	{
		Bundle targetParameterValueList = new Bundle();

		// In any of these cases the result is an empty Bundle and both parameter vectors are left
		// as they were.
		if ((null == existingTargetParameterValueList) || (null == vTargetParameters) || (null == vInputParameters) || (vInputParameters.size() == 0))
		{
			// There is no parameter list. 
		}
		else
		{
			int i = 0;
			String sInputParameter = null;
			String sTargetParameter = null;
			Vector<String> vUnresolvedInputParameters = new Vector<String>();
			Vector<String> vUnresolvedTargetParameters = new Vector<String>();

			/*******************************/
			/* First find the input values */
			/*******************************/
			Object value;
			for(Iterator<String> it = vInputParameters.iterator(); it.hasNext(); ) 
			{
				sInputParameter = it.next();

				if (existingTargetParameterValueList.containsKey(sInputParameter))
				{
					value = existingTargetParameterValueList.get(sInputParameter);

					// The type for each value comes from the int stored under the input name in
					// the optional "data_types" sub-bundle, with 45 as the fallback.
					sTargetParameter = vTargetParameters.get(i);
					// 45 is the data type used when no type is given for the parameter
					Utilities.putData(targetParameterValueList, 
							null == existingTargetParameterValueList.getBundle("data_types") ? 45 : existingTargetParameterValueList.getBundle("data_types").getInt(sInputParameter, 45), 
							sTargetParameter, value);
				}
				else
				{
					// Unresolved names are kept in pairs so that input and target indices stay
					// aligned for the next call.
					vUnresolvedInputParameters.add(sInputParameter);
					vUnresolvedTargetParameters.add(vTargetParameters.get(i));
				}

				i++;
			}

			// Replacing the fields changes the model itself, which is what makes repeated calls
			// resolve parameters step by step.
			vInputParameters = vUnresolvedInputParameters;
			vTargetParameters = vUnresolvedTargetParameters;
		}
		return targetParameterValueList;
	}

	public String getClassName()
	{
		String sClassName = null;
		
		//Look up the class from the class configuration
		if (metaData != null)
		{
			sClassName = metaData.sClass;
		}
		
		return sClassName;
	}
	
	/**
	 * A static lookup of every action registered for one event code, such as 8 for
	 * ON_CREATE_SCREEN.
	 */
	public static ActionModel[] getActions(String systemDbName, String contentDbName, int iEventType) 
	{
		return ActionDao.getActions(systemDbName, contentDbName, iEventType);
	}
}
