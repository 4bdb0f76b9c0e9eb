/*
 * Runs one configured action. It gathers input values for an ActionModel from the source control,
 * its group, other controls on the screen, the originating screen's parameters, the "_properties"
 * table for GLOBAL entries, literal CONSTANT entries and single-value database queries. It renames
 * those values to the model's target parameter names and substitutes them into the target text. It
 * then creates the class named by the model by reflection and hands it the bundle through
 * ActionInterface.execute. Static helpers look up controls, read and validate control values, run
 * a screen's actions of one type, and chain a model's next actions.
 */
package com.ralmezo.avm.actions;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Constants;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.controls.ControlInterface;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.dynamicapp.RalmezoActivityImpl;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;
import com.ralmezo.avm.models.dao.TableDao;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Vector;

public class Action {
	/**
	 * The boolean flag is ignored; this overload behaves exactly like the four-argument execute.
	 */
	public Object execute(Context context, View sourceView,View interfaceRootView, ActionModel am, boolean bConvertStringParametersToArrays){
		return this.execute(context, sourceView, interfaceRootView, am);
	}
	/**
	 * am.sTarget holds the substituted text while the action runs and gets its template back
	 * afterwards, so a later run of the same model substitutes its own values.
	 */
	public Object execute(Context context, View sourceView,View interfaceRootView, ActionModel am) {
		Bundle inputParameterValueList = getData(context, sourceView,interfaceRootView,am);
		// isUrl is tested before isQuery, so a target accepted by both gets type 49; a target
		// accepted by neither keeps 2.
		int iTargetType = 2;
		if(Utilities.isUrl(am.sTarget)){
			iTargetType = 49;
		}else if(Utilities.isQuery(am.sTarget)){
			iTargetType = 1;
		}
		String sTemplate = am.sTarget;
		am.sTarget = Utilities.replaceParameterisedStrings(am.sTarget,inputParameterValueList, am.sContentDbName,iTargetType);
		// The bundle handed on is keyed by target parameter names, not by input parameter names.
		Object result = callAction(context,sourceView,interfaceRootView,am,inputParameterValueList);
		am.sTarget = sTemplate;
		return result;
	}
	
	/**
	 * Builds values in three passes: plain parameters first, then queries, so a query can
	 * reference values found in the first pass, and finally a positional copy under target names.
	 * A null model, or a source view that does not implement ControlInterface, yields an empty
	 * bundle.
	 */
	private Bundle getData(Context context, View sourceView,View interfaceRootView, ActionModel am){
		Bundle targetParameterValueList = new Bundle();
		if(am == null){
			LogManager.logError("Unable to execute action. The action model is a MUST to process an action");
			return targetParameterValueList;
		}
		
		ControlModel controlModelRecevingAction= null;
		if(sourceView != null){
			try{
			controlModelRecevingAction = ((ControlInterface)sourceView).getControlModel();
			}
			catch(ClassCastException cce){
				LogManager.logWTF(cce, "Unable to execute action: " + am.getActionName() + ". Make sure that the view passed in one of the approved controls by Ralmezo Framework. The view must be implement ControlInterface.");
				return targetParameterValueList;
			}
		}
		// The activity may be null; group controls, screen controls and the originating screen's
		// values are then all skipped.
		RalmezoActivity ralmezoActivity = Utilities.getActivity(context,sourceView,interfaceRootView);
		String sContentDbName = am.sContentDbName ;
		Bundle inputParameterValueList = new Bundle();
		// Both vectors are filled lazily on first need and reused for the remaining parameters in
		// the loop.
		Vector<ControlModel> vGroupControls = null; 
		Vector<ControlModel> vControlsInScreen = null;
		
		Bundle orignatorScreenTargetParameterValueList = null;
        if (ralmezoActivity != null) {
            orignatorScreenTargetParameterValueList = ralmezoActivity
                    .getTargetParameterValueList();
        }
        Vector<String> vInputParameterList = am.vInputParameters;
		if(vInputParameterList != null){
			for(String sInputParameter: vInputParameterList){
				if(sInputParameter.startsWith("GLOBAL")){
			    	int iIndex = sInputParameter.indexOf("GLOBAL");
			    	if(iIndex > -1){
			    		// The prefix length plus one separator character is stripped, and the rest
			    		// is looked up as a key in the "_properties" table, quoted with
			    		// sqlEscapeString.
			    		sInputParameter = sInputParameter.substring(Constants.GLOBAL_PARAMETER_PREFIX_LENGTH+1);
			    		HashMap<String,String> returnRow = TableDao.get1Row(sContentDbName,"_properties", "key = "+DatabaseUtils.sqlEscapeString(sInputParameter));
						String sValue = returnRow.get("value");
						if(sValue != null){
							Utilities.putData(inputParameterValueList, 45,"GLOBAL:"+sInputParameter,sValue);
							continue;
						}
						else{
							LogManager.logDebug("While executing action: " + am.getActionName()+", unable to find Global Property: " + sInputParameter);
						}
			    	}
			    	// A global with no stored value gets no entry, so the copy step later reads
			    	// null for it.
			    	continue;
				}
				else if(sInputParameter.startsWith("CONSTANT")){
					String sValue = sInputParameter.substring(Constants.CONSTANT_PREFIX_LENGTH+1);
		            // Text after the CONSTANT prefix is stored as a type 55 array when
		            // parseStringArray accepts it; otherwise it is stored as plain type 45 text.
		            // Either way it is keyed by the full original entry.
		            String[] sValues = Utilities.parseStringArray(sValue);
					if(sValues != null){
						Utilities.putData(inputParameterValueList, 55,sInputParameter,sValues);
					}
					else{
						if(sValue != null){
							Utilities.putData(inputParameterValueList, 45,sInputParameter,sValue);
						}
					}
					continue;
				}
				else if( !Utilities.isQuery(sInputParameter)){
					// This match is case-sensitive, while getControl compares field names ignoring
					// case.
					if(controlModelRecevingAction != null && controlModelRecevingAction.sFieldName != null
						&& controlModelRecevingAction.sFieldName.equals(sInputParameter)){
							Object field_value = getValueFromView(sourceView);
							field_value = validateFormat(controlModelRecevingAction,field_value);
							Utilities.putData(inputParameterValueList, controlModelRecevingAction.iDataType, sInputParameter,field_value);
							continue;
					}
					
						// Group children are loaded only when the source control is a group.
						if (vGroupControls == null
								&& ralmezoActivity != null && controlModelRecevingAction != null && controlModelRecevingAction.isGroup()) {
							vGroupControls = new Vector<ControlModel>();
							RalmezoActivityImpl.getChildControls(
	                        		ralmezoActivity.getAllControls(),
									controlModelRecevingAction.id, vGroupControls);
	                    }
						if (vGroupControls != null && interfaceRootView != null ) {
							ControlModel cm = getControl(vGroupControls, sInputParameter);
							// Once a group control with a positive id matches, the loop moves on
							// even if its view is not found, so the screen-wide lookup is not
							// tried for that name.
							if(cm != null  && cm.id > 0){
								View v = getViewForControl(interfaceRootView, cm.id);
								if(v != null){
									Object field_value = getValueFromView(v);
									field_value = validateFormat(cm,field_value);
									Utilities.putData(inputParameterValueList, cm.iDataType, sInputParameter,field_value);
								}
								continue;
							}
						}
							
	                    if (vControlsInScreen == null && ralmezoActivity != null) {
	                    	vControlsInScreen = ralmezoActivity.getAllControls();
	                    }

	                    if (vControlsInScreen != null) {
	                        ControlModel cm = getControl( vControlsInScreen, sInputParameter);
	                        // Without a root view, the screen lookup is skipped entirely,
	                        // including the findViewInScreen fallback.
	                        if(cm != null && cm.id > 0 && interfaceRootView != null){
							  View v = interfaceRootView.findViewById(cm.id); 
								// A control missing under the given root is searched for again
								// across the activity's screen.
								if(v == null){
									v = RalmezoActivityImpl.findViewInScreen(ralmezoActivity, cm);
								}
								if(v != null){
									Object field_value = getValueFromView(v);
									field_value = validateFormat(cm,field_value);
									Utilities.putData(inputParameterValueList, cm.iDataType, sInputParameter,field_value);
									continue;
								}
							}
	                    }

	                    // This is the last resort. The type comes from the "data_types" bundle
	                    // being built here, and 45 is used when that bundle is absent or holds 0,
	                    // which is what getInt returns for a missing key.
	                    if(orignatorScreenTargetParameterValueList != null && orignatorScreenTargetParameterValueList.containsKey(sInputParameter)) {
	                        Object object = orignatorScreenTargetParameterValueList.get(sInputParameter);
	                        Bundle dataTypes = inputParameterValueList.getBundle("data_types");
	                        
	                        Integer iDataTypes = 45;
	                        if(dataTypes != null){
	                        	iDataTypes = dataTypes.getInt(sInputParameter);
	                        }
	                        if(iDataTypes == 0){
	                        	iDataTypes = 45;
	                        }
	                    	Utilities.putData(inputParameterValueList, iDataTypes, sInputParameter,object);
	                    }
				}
			}
		}
		
		if(vInputParameterList != null){
			for(String sInputQuery: vInputParameterList){
				if(Utilities.isQuery(sInputQuery)){
					//Deparameterize each query and get the data from db
					String sDeparameterizedQuery = Utilities.replaceParameterisedStrings(sInputQuery,inputParameterValueList, sContentDbName,1);
					if(!_getInputParametersFromDb(sInputQuery,sDeparameterizedQuery, sContentDbName,inputParameterValueList)){
					}
				}
			}
		}
		//Copy the input parameter values into another bundle under the target parameter names
		Vector<String> vTargetParameterList = am.vTargetParameters;
		int i=0;
		if(vInputParameterList != null){
			for(String sInputParameter: vInputParameterList){
				Object value = inputParameterValueList.get(sInputParameter);
				// Mapping is by position, so vTargetParameters must be non-null and at least as
				// long as vInputParameters. Example: inputs [name, CONSTANT:x] with targets [p1,
				// p2] send the name value to p1 and the constant to p2.
				String sTargetParameter = vTargetParameterList.get(i);
				int iDataType = 45;
				Bundle dataTypes = inputParameterValueList.getBundle("data_types");
				if(dataTypes != null){
                	// When a "data_types" bundle exists but has no entry for this name, getInt
                	// gives 0, so 0 rather than 45 is passed as the type.
                	iDataType = dataTypes.getInt(sInputParameter);	
				}
				Utilities.putData(targetParameterValueList,iDataType,sTargetParameter,value);
				i=i+1;
			}
		}
		return targetParameterValueList;
	}
	
	  /**
	   * Returns the first control whose field name equals the given name ignoring case. Controls
	   * without a field name are skipped, and null arguments or no match give null.
	   */
	  public static ControlModel getControl(Vector<ControlModel> vControls, String fieldNameToMatch){
		  if(fieldNameToMatch == null || vControls == null){
			  return null;
		  }
		  for(ControlModel cm : vControls){
			 String fldName = cm.sFieldName;
			 if(fldName == null){
				 continue;
			 }
			 if(fldName.equalsIgnoreCase(fieldNameToMatch)){
				 return cm;
			 }
		  }
		  return null;
	  }

	  /**
	   * Same search as getControl, but compares sName instead of sFieldName.
	   */
	  public static ControlModel getControlFromName(Vector<ControlModel> vControls, String sNameToMatch){
		  if(sNameToMatch == null || vControls == null){
			  return null;
		  }
		  for(ControlModel cm : vControls){
			 String sName = cm.sName;
			 if(sName == null){
				 continue;
			 }
			 if(sName.equalsIgnoreCase(sNameToMatch)){
				 return cm;
			 }
		  }
		  return null;
	  }

	  /**
	   * A view that does not implement ControlInterface is logged and yields null.
	   */
	  public static Object getValueFromView(View controlView){
		  Object value = null;
		  try{
		  ControlInterface c = (ControlInterface)controlView; 
		  value = c.getValue();
		  }
		  catch(ClassCastException e){
			  
			  LogManager.logWTF(e,"Control class must implement ControlInterface");
		  }
		  return value;
	   }
	  /**
	   * parentView must be non-null; the id is searched only inside its hierarchy.
	   */
	  public static View getViewForControl(View parentView, int control_id){
		  return parentView.findViewById(control_id);
	  }
	  
	  /**
	   * Returns false when there is no activity or screen model, and true when the screen has no
	   * actions of this type. Each action runs with no source or root view, so no control values
	   * are read for it.
	   */
	  public static Object callScreenActions(RalmezoActivity activity, int iActionType, View sourceView, View interfaceRootView){
		  Boolean bReturn = true;
		  if(activity == null){
			  return false;
		  }
		 ScreenModel sm = activity.getScreenModel();
		 if(sm == null){
			 return false;
		 }
		 ActionModel[] aActions = activity.getScreenModel().getActions(iActionType);
		 if(aActions == null){
			 return bReturn;
		 }
		 for(int i=0; bReturn && i < aActions.length; i++){
			 Action a = new  Action();
			 Object bObject = a.execute(activity.getContext(),null,null,aActions[i]);
			 if(bObject instanceof Boolean){
			 }
		 }
		 return bReturn;
	   }
	  
	  /**
	   * The class named by the model must have a public no-argument constructor and implement
	   * ActionInterface. Reflection failures are logged and return false. Any other exception,
	   * including a class that is not an ActionInterface or a failure inside its execute, falls
	   * back to ALERT with the same arguments.
	   */
	  public static Object callAction(Context context, View sourceView, View interfaceRootView, ActionModel am, Bundle targetParameterValueList){
		  Object o = null;
		  try{
			  if(Constants.isVerboseMode){
					String sViewName = null;
					if(sourceView != null){
						// In verbose mode a source view that is not a ControlInterface throws
						// here, and the generic catch hands the action to ALERT.
						ControlInterface cf = (ControlInterface)sourceView;
						sViewName = cf.getControlModel().sName;
					}
					if(sViewName != null){
						LogManager.logVerbose("Calling action '" + am.getActionName() + "'. On View: '" + sViewName +"' with target: '" + am.sTarget +"'. Params: " + targetParameterValueList.toString());
					}
					else{
						LogManager.logVerbose("Calling action '" + am.getActionName() + "' with target: '" + am.sTarget +"'. Params: " + targetParameterValueList.toString());
					}
			  }
			  ActionInterface ai =  (ActionInterface)Class.forName(am.getClassName()).getDeclaredConstructor().newInstance();
			  o = ai.execute(context, sourceView, interfaceRootView, am, targetParameterValueList);
		  }
		  catch(IllegalAccessException iae){
			  LogManager.logWTF(iae,"Error executing an action: "+am.getActionName()+". ParameterList: "+targetParameterValueList.toString());
			  o = false;
		  }
		  catch(InvocationTargetException ite){
			  LogManager.logWTF(ite,"Error executing an action: "+am.getActionName()+". ParameterList: "+targetParameterValueList.toString());
			  o = false;
		  }
		  catch(InstantiationException ie){
			  LogManager.logWTF(ie,"Error executing an action: "+am.getActionName()+". ParameterList: "+targetParameterValueList.toString());
			  o = false;
		  }
		  catch(ClassNotFoundException cnfe){
			  LogManager.logWTF(cnfe,"Error executing an action: "+am.getActionName()+"Unable to find class: "+am.getClassName()+". ParameterList: "+targetParameterValueList.toString());
			  o = false;
		  }
		  catch(NoSuchMethodException nsme){
			  LogManager.logWTF(nsme,"Error executing an action: "+am.getActionName()+"Unable to find method execute in class: "+am.getClassName()+". ParameterList: "+targetParameterValueList.toString());
			  o = false;
		  }
		  catch(Exception e){
			  LogManager.logWTF(e,"Error executing an action: "+am.getActionName()+". Unable to find method execute in class: "+am.getClassName()+". ParameterList: "+(targetParameterValueList == null ? "" : targetParameterValueList.toString()));
			  ALERT a = new ALERT();
			  o = a.execute(context, sourceView, interfaceRootView, am, targetParameterValueList);
		  }
		  return o;
	  }

	  /**
	   * Only element 0 of the query result is kept, as type 45 under the query text. A null or
	   * empty result stores nothing, and the method returns true in every case.
	   */
	  private boolean _getInputParametersFromDb(String sQuery, String sDeparameterizedQuery, String sDbName, Bundle inputParameterValueList){
		  String[] sValues = TableDao.getValuesFromDb(sDeparameterizedQuery,sDbName);
			
			if(sValues == null){
				LogManager.logDebug("While creating target parameter value list, the query " + sQuery + " returned no data");
			}else if(sValues.length > 1){
				LogManager.logDebug("While creating target parameter value list, the query " + sQuery + " returned multiple rows. Only the first column of the first row will be used");
			}
			
			if(sValues != null && sValues.length > 0){
				Utilities.putData(inputParameterValueList, 45,sQuery,sValues[0]);
			}
			return true;
		}
	  
	  /**
	   * Null model or null value is returned unchanged. Types 11, 12, 13, 41 and 42 are
	   * reformatted by formatDate whatever the permission. All other checks apply only when
	   * iPermission is 2; otherwise, or for unlisted types, the value passes through as is.
	   */
	  public static Object validateFormat(ControlModel controlModel, Object sValue){
		  if(controlModel == null || sValue == null){
			  return sValue;
		  }
			int iDataType = controlModel.iDataType;
			
			if(iDataType == 11 || iDataType == 12
					|| iDataType == 13
					|| iDataType == 41
					|| iDataType == 42){
				String sStorageFormat = null;
				
				if(controlModel.mExtendedProperties != null){
					sStorageFormat = controlModel.mExtendedProperties.get(Constants.STORAGE_FORMAT);
				}
				if(sValue instanceof String){
					// Converts from the control's display format to the STORAGE_FORMAT extended
					// property, or back into sFormat itself when that property is missing.
					sValue = Utilities.formatDate((String)sValue, iDataType, controlModel.sFormat,sStorageFormat == null? controlModel.sFormat : sStorageFormat);
				}else{
					LogManager.logError("Error in validating data for control: " + controlModel.sName);
					sValue = null;
				}
			}else if(controlModel.iPermission == 2){
				if(iDataType == 1 
						|| iDataType == 9 
						|| iDataType == 26
						|| iDataType == 29){
					if(!(sValue instanceof String)){
						LogManager.logError("Error in validating data for control: " + controlModel.sName);
						sValue = null;
					}
				}else if(iDataType == 45 
							|| iDataType == 46 
							|| iDataType == 20 
							|| iDataType == 28
							|| iDataType == 32
							||  iDataType == 33){
						if(sValue instanceof String){
							String s = (String)sValue;
							// Example: "abcdef" with iSize 4 becomes "abcd".
							if(s.length() > controlModel.iSize){
								LogManager.logDebug("While processing an action, the text in control: " + controlModel.sName + " with field_name = " + controlModel.sFieldName + " exceeds its size. Truncating it...");
								s = s.substring(0,controlModel.iSize);
						    }
							sValue = s;
						}else{
						LogManager.logError("Error in validating data for control: " + controlModel.sName);
						sValue = null;
					}
				}
				else if(iDataType == 43
							|| iDataType == 23
							|| iDataType == 24
							|| iDataType == 25
							|| iDataType == 22
							|| iDataType == 30
							|| iDataType == 40
							|| iDataType == 2
							|| iDataType == 31
							|| iDataType == 38){
						if(sValue instanceof String){
							try{
								// The parse only checks the text; the value stays a String.
								// Example: "12a" becomes null, while "12" passes through as "12".
								Integer.parseInt((String)sValue);
							}
							catch(NumberFormatException e){
								LogManager.logDebug("While processing an action, the value in control: " + controlModel.sName + " with field_name = " + controlModel.sFieldName + "is not an integer. Please set the keyboard type right or add validation rules.");
								sValue = null;
							}
						}
						else if(!(sValue instanceof Integer)){
							LogManager.logError("Error in validating data for control: " + controlModel.sName);
							sValue = null;
						}
				}
			    else if(iDataType == 15
					|| iDataType == 14
					|| iDataType == 18){
						if(sValue instanceof String){
							try{
								Float.parseFloat((String)sValue);
							}
							catch(NumberFormatException e){
								LogManager.logDebug("While processing an action, the value in control: " + controlModel.sName + " with field_name = " + controlModel.sFieldName + "is not a float. Please set the keyboard type right or add validation rules.");
								sValue = null;
							}
						}
						else if(!(sValue instanceof Float)){
							LogManager.logError("Error in validating data for control: " + controlModel.sName);
							sValue = null;
						}
				}
				else if(iDataType == 16
						|| iDataType == 17
						|| iDataType == 37){
							if(sValue instanceof String){
								try{
									Double.parseDouble((String)sValue);
								}
								catch(NumberFormatException e){
									LogManager.logDebug("While processing an action, the value in control: " + controlModel.sName + " with field_name = " + controlModel.sFieldName + "is not a double. Please set the keyboard type right or add validation rules.");
									sValue = null;
								}
							}
							else if(!(sValue instanceof Double)){
								LogManager.logError("Error in validating data for control: " + controlModel.sName);
								sValue = null;
							}
					}
				else if(iDataType == 21){
					if(sValue instanceof String){
						String sText  = (String)sValue;
						if(sText.length() > 1){
							LogManager.logDebug("While processing an action, the value in control: " + controlModel.sName + " with field_name = " + controlModel.sFieldName + "is more than one character. Truncating it...");
							// Only the first character is kept, so "yes" becomes "y".
							sText = sText.substring(0,1);
						}
						sValue = sText;
					}
					else{
						LogManager.logError("Error in validating data for control: " + controlModel.sName);
						sValue = null;
					}
				}
				else if(iDataType == 27
						|| iDataType == 10
						|| iDataType == 39){
					if(sValue instanceof String){
						try{
							Float.parseFloat((String)sValue);
						}
						catch(NumberFormatException e){
							LogManager.logDebug("While processing an action, the value in control: " + controlModel.sName + " with field_name = " + controlModel.sFieldName + "is not a float. Please set the keyboard type right or add validation rules.");
							sValue = null;
						}
					}
					else if(!(sValue instanceof Float)){
						// Unlike the other branches, a non-Float value here is set to null without
						// logging.
						sValue = null;
					}
				}
				else if(iDataType == 55){
					if(!(sValue instanceof String[])){
						LogManager.logDebug("While processing an action, the value in control: " + controlModel.sName + " with field_name = " + controlModel.sFieldName + "is not an array of Strings.");
						sValue = null;
					}
				}
				else if(iDataType == 50){
					if(!(sValue instanceof byte[])){
						LogManager.logDebug("While processing an action, the value in control: " + controlModel.sName + " with field_name = " + controlModel.sFieldName + "is not an array of bytes.");
						sValue = null;
					}
				}
			}
			return sValue;
	  }
	  
	/**
	 * Runs the model's next actions in order, each on the previous parameters transformed by that
	 * action's own mapping. Data freshly gathered for an action that has inputs is merged on top,
	 * replacing any equal keys.
	 */
	public static Object executeCascadingActions(Context context, View sourceView,View interfaceRootView, ActionModel am, Bundle targetParameterValueList, boolean bExecuteAll){
		Boolean bReturn = true;
		if(am == null) {
			return false;
		}
		ActionModel[] aActionModels= am.getNextActions();
		if(aActionModels == null || aActionModels.length == 0){
			return bReturn;
		}
		for(int i=0 ; bReturn && i < aActionModels.length; i++){
			Bundle newTargetParameterValueList = aActionModels[i].transformTargetParameterList(targetParameterValueList);
			if(aActionModels[i].vInputParameters != null && aActionModels[i].vInputParameters.size() > 0){
				//collect the input parameter values of the next action
				ActionModel nextAM = aActionModels[i];
				Action a = new Action();
				Bundle currentData = a.getData(context, sourceView, interfaceRootView, nextAM);

				if(currentData != null && currentData.size() > 0) {
					newTargetParameterValueList.putAll(currentData);
				}
			}
			
			int iTargetType = 2;
			if(Utilities.isUrl(aActionModels[i].sTarget)){
				iTargetType = 49;
			}else if(Utilities.isQuery(aActionModels[i].sTarget)){
				iTargetType = 1;
			}
			// The substituted text replaces sTarget on the model and stays there after the call.
			aActionModels[i].sTarget = Utilities.replaceParameterisedStrings(aActionModels[i].sTarget,newTargetParameterValueList, aActionModels[i].sContentDbName,iTargetType);
			
			Object object = callAction(context,sourceView,interfaceRootView,aActionModels[i],newTargetParameterValueList);
			// A Boolean false stops the chain unless bExecuteAll is set; non-Boolean results never
			// stop it. Example: results true, false, true with bExecuteAll false run only the
			// first two and return false.
			if(object instanceof Boolean && ! bExecuteAll){
				bReturn = ((Boolean)object).booleanValue();
			}
		}
		return bReturn;
	}

}
