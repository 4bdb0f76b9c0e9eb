package com.ralmezo.avm.dynamicapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Cache;
import com.ralmezo.avm.ConfigManager;
import com.ralmezo.avm.HttpUtils;
import com.ralmezo.avm.ImageManager;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.ALERT;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.actions.ActionInterface;
import com.ralmezo.avm.controls.ControlInterface;
import com.ralmezo.avm.dataconnector.JSONProcessor;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;
import com.ralmezo.avm.models.dao.TableDao;
import com.loopj.android.http.RalmezoJsonHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ralmezo Impl
 * Contains implementation functions for RalmezoActivity
 */
public class RalmezoActivityImpl {
	/**
	 * Deparameterize data sources
	 * @param screenModel ScreenModel object
	 * @param controls controls in the screen
	 * @param targetParameterValueList list of parameter to be replaced
	 * @param contentDbName contentDb
	 */
	public static void deparameterizeDataSources( ScreenModel screenModel, Vector<ControlModel> controls, Bundle targetParameterValueList, String contentDbName){
		// With null controls nothing is deparameterized, not even the screen's own sources.
		if( controls != null ) {
			if( screenModel.sRemoteDataSource != null ) {
				screenModel.sDeparameterizedRemoteDataSource = Utilities.replaceParameterisedStrings(screenModel.sRemoteDataSource, targetParameterValueList, contentDbName, 49);
			}
			if( screenModel.sLocalDataSource != null ) {
				screenModel.sDeparameterizedLocalDataSource = Utilities.replaceParameterisedStrings(screenModel.sLocalDataSource, targetParameterValueList, contentDbName, 1);
			}
			for( ControlModel controlModel : controls ) {
				if( controlModel.sRemoteDataSource != null ) {
					controlModel.sDeparameterizedRemoteDataSource = Utilities.replaceParameterisedStrings(controlModel.sRemoteDataSource, targetParameterValueList, contentDbName, 49);
				}
				if( controlModel.sLocalDataSource != null ) {
					controlModel.sDeparameterizedLocalDataSource = Utilities.replaceParameterisedStrings(controlModel.sLocalDataSource, targetParameterValueList, contentDbName, 1);
				}
			}
		}
	}

	/**
	 * Is local data available?
	 * @param activity RalmezoActivity object
	 * @param controlToUpdate controlModel object to be updated
	 * @param bRecursive recursive - if its true then update children controls of a group too
	 * @return successfully got values in cursor or not
	 */
	public static boolean isLocalDataAvailable(
			RalmezoActivity activity,
			ControlModel controlToUpdate, boolean bRecursive) {
		ScreenModel screenModel = activity.getScreenModel();
		HashMap<Integer, Cursor> cursors = activity.getCursors();
		Vector<ControlModel> controls = activity.getAllControls();
		boolean bBeingCreated = activity.getActivityCreateStatus();

		String sQuery = null;
		Cursor cursor = null;
		int iControlToUpdateId = -1;
		Vector<ControlModel> controlsToModify=null;

		// && binds tighter than ||, so during creation the query always runs. On resume it runs
		// only when the flag applies: the screen's bOnResumeUpdate for a screen-level call, or the
		// control's own bOnResumeUpdate for a control-level call.
		if( cursors == null || !(bBeingCreated || (controlToUpdate != null || screenModel.bOnResumeUpdate) && 
				(controlToUpdate == null || controlToUpdate.bOnResumeUpdate)) ){
			return false;
		}

		String sDbName = null;

		if( controlToUpdate != null ) {
			sDbName = controlToUpdate.sContentDbName;
		}
		else{
			sDbName = screenModel.sContentDbName;
		}
		if( controlToUpdate == null )
			sQuery = screenModel.sDeparameterizedLocalDataSource;
		else {
			iControlToUpdateId = controlToUpdate.id;
			sQuery = controlToUpdate.sDeparameterizedLocalDataSource;
		}

		/* Querying parents data*/
		if( sQuery != null && Utilities.isQuery(sQuery) ){
			cursor = TableDao.createCursor(sDbName, sQuery, null);
			// An empty cursor is closed, except for a control whose iCursorMgmt is 1, which keeps
			// its cursor even with no rows. A null cursor stores nothing.
			if( cursor == null ){
				;
			}
			else if( controlToUpdate == null && cursor.getCount() == 0 ){
				cursor.close();
			}
			else if( controlToUpdate != null && controlToUpdate.metaData.iCursorMgmt != 1 && 
					cursor.getCount() == 0 ){
				cursor.close();
			}
			else{
				// Cursors are keyed by control id, and the screen-level cursor uses -1. update()
				// looks them up with the same keys.
				cursors.put(iControlToUpdateId, cursor);
			}
		}

		/* Querying children data*/
		if (controlToUpdate == null) {
			controlsToModify = controls;
		} else {
			if (controlToUpdate.isGroup()) {
				controlsToModify = new Vector<ControlModel>();
				getChildControls(controls, controlToUpdate.id, controlsToModify);
			}
		}
		if( controlsToModify != null ) {
			for (ControlModel childControlModel : controlsToModify) {
				if( childControlModel.isGroup() && bRecursive && controlToUpdate != null ) {
					RalmezoActivityImpl.isLocalDataAvailable(activity, childControlModel, bRecursive);
					// The controls after the nested group are queried too.
					continue;
				}
				sQuery = childControlModel.sDeparameterizedLocalDataSource;
				if( sQuery != null && Utilities.isQuery(sQuery) ){
					// Child queries run against the parent's database name (or the screen's), not
					// the child's own sContentDbName.
					cursor = TableDao.createCursor(sDbName, sQuery, null);
					if( cursor == null ){
						;
					}
					else if( childControlModel != null && childControlModel.metaData.iCursorMgmt != 1 && 
							cursor.getCount() == 0 ){
						cursor.close();
					}
					else {
						cursors.put(childControlModel.id, cursor);
					}
				}
			}
		}

		// The result covers every cursor in the map, including ones stored before this call. So
		// true means some cursor has rows, not necessarily the one just queried.
		for( Cursor c : cursors.values() ) {
			if( c.getCount() > 0 ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Is Remote Data Present
	 * if true then atleast there is remote data in the screen else false
	 * if remote ds is beginning with IMAGE then it is not considered as remote ds
	 * @param screenModel screen whose remote data source is checked
	 * @param controls controls whose remote data sources are checked
	 * @return true if a remote data source is present
	 */
	public static boolean isRemoteDataPresent(ScreenModel screenModel, Vector<ControlModel> controls) {
		boolean bRemoteDataSourcePresent = false;
		// The screen's own source counts even when it starts with "IMAGE"; only control sources
		// are filtered.
		if( screenModel.sDeparameterizedRemoteDataSource != null ) {
			bRemoteDataSourcePresent = true;
		}
		if( !bRemoteDataSourcePresent ) {
			for (ControlModel controlModel : controls) {
				bRemoteDataSourcePresent = controlModel.sDeparameterizedRemoteDataSource != null && 
						!controlModel.sDeparameterizedRemoteDataSource.startsWith("IMAGE");
				if( bRemoteDataSourcePresent ) {
					break;
				}
			}
		}
		return bRemoteDataSourcePresent;
	}

	/**
	 * Update the controls based on the remote datasource. 
	 * @param bRecursive
	 * @param actionInterface
	 * @param bNetworkAvailable whether the network was available so far; an alert is shown when it is lost
	 * @return true is network connection present and update is triggered else false
	 */
	public static boolean updateRemoteData(RalmezoActivity activity, 
			ControlModel controlToUpdate, boolean bRecursive, ActionInterface actionInterface, boolean bNetworkAvailable, boolean bBeingCreated) {
		/* Checking for Internet status */
		boolean bRet;
		// The alert shows only when the network goes from available to lost, so repeated calls
		// while offline stay silent. The caller must keep the returned flag for this to work.
		bRet = isNetworkAvailable(activity.getContext());
		if( !bRet ) {
			if(bNetworkAvailable) {
				bNetworkAvailable = false;
				ALERT.showAlert(activity.getContext(), "Alert...", "This application requires network connection. Please check your internet connection.");
			}
		}
		else {
			if( !bNetworkAvailable ) {
				bNetworkAvailable = true;
			}
			/*
			 * Remote data sources are parameterized in Config and Service.
			 * Updating values from Target Parameters
			 */
			Bundle results = new Bundle();
			StringBuffer sErrorMsg = new StringBuffer();
			fetchRemoteData( activity, controlToUpdate, bRecursive, results, sErrorMsg, actionInterface, bBeingCreated );
		}
		return bNetworkAvailable;
	}

	/**
	 * Fetch Remote data
	 * @param activity RalmezoActivity activity
	 * @param controlToUpdate control to be updated - can be null
	 * @param bRecursive recursive-indicates whether to update its children too
	 * @param results Bundle object to save the result values in a Bundle
	 * @param sErrorMsg to have the error message
	 * @param actionInterface ActionInterface object
	 * @param bBeingCreated did the activity start from create stage or resume step
	 */
	public static void fetchRemoteData( RalmezoActivity activity, ControlModel controlToUpdate, boolean bRecursive, Bundle results, StringBuffer sErrorMsg, ActionInterface actionInterface, boolean bBeingCreated ) {
		ScreenModel screenModel = activity.getScreenModel();

		// Only the deparameterized source is tested, so deparameterizeDataSources must have run
		// first.
		if( controlToUpdate == null ){
			if( screenModel.sDeparameterizedRemoteDataSource != null )
				getRemoteData( activity, screenModel.sRemoteDataSource, screenModel.sDeparameterizedRemoteDataSource, screenModel.iRemoteRequestType, results, sErrorMsg, null, bRecursive, true, actionInterface );
		}
		else {
			if( controlToUpdate.sDeparameterizedRemoteDataSource != null )
				getRemoteData( activity, controlToUpdate.sRemoteDataSource, controlToUpdate.sDeparameterizedRemoteDataSource, controlToUpdate.iRemoteRequestType, results, sErrorMsg, controlToUpdate, bRecursive, true, actionInterface );
		}


		if( bRecursive ) {
			Vector<ControlModel> childControls = null;
			if (controlToUpdate == null) {
				childControls = activity.getAllControls();
			} else if (controlToUpdate.isGroup()) {
				childControls = new Vector<ControlModel>();
				getChildControls(activity.getAllControls(), controlToUpdate.id, childControls);
			}

			if( childControls != null ) {
				// Children whose source starts with "IMAGE" are not fetched.
				for( ControlModel childControlModel : childControls ) {
					if( childControlModel.sDeparameterizedRemoteDataSource != null && 
							!childControlModel.sDeparameterizedRemoteDataSource.startsWith("IMAGE") ) {
						RalmezoActivityImpl.fetchRemoteData(activity, childControlModel, bRecursive, results, sErrorMsg, actionInterface, bBeingCreated);
					}
				}
			}
		}
	}

	/**
	 * Get the remote data from the url based on the requestType
	 * @param activity RalmezoActivity activity
	 * @param sRemoteDataSource original remote data source without parameter replacement
	 * @param sDeparameterizedRemoteDataSource originl remote data source with parameter replacement
	 * @param iRequestType request type
	 * @param results results to be saved in this bundle
	 * @param sErrorMsg error msg
	 * @param controlToUpdate controlToUpdate - can be null
	 * @param bRecursive recursive to be propagted if its child
	 * @param bUpdateScreen true if we need to update the screen
	 * @param actionInterface to pass ActionInterface object
	 */
	public static void getRemoteData( final RalmezoActivity activity, final String sRemoteDataSource, final String sDeparameterizedRemoteDataSource, int iRequestType, final Bundle results, final StringBuffer sErrorMsg, final ControlModel controlToUpdate, final boolean bRecursive, final boolean bUpdateScreen, final ActionInterface actionInterface ) {
		final ScreenModel screenModel = activity.getScreenModel();
		// Read once here; the handlers below use this value even if the status changes before they
		// run.
		final boolean bBeingCreated = activity.getActivityCreateStatus();
		/* Handle the case where the remote data is not to be processed */
		if( controlToUpdate != null && !controlToUpdate.metaData.bProcessRemoteDS ) {
			// With bProcessRemoteDS off, no request is made and the control is refreshed from
			// local data alone.
			isLocalDataAvailable(activity, controlToUpdate, bRecursive);
			update(activity, controlToUpdate, results);
		}
		else {
			AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
			client.setCookieStore(Cache.cookieStore);
			// A request type other than 1 to 4 sends nothing, and no callback fires.
			switch( iRequestType ) {
			case 1: // GET
				client.get(activity.getContext(), sDeparameterizedRemoteDataSource, new RalmezoJsonHttpResponseHandler(controlToUpdate != null ? controlToUpdate.sContentDbName : screenModel.sContentDbName, null, results){
					@Override
					public void onStart() {
						// called before request is started
						progressBar(activity, 1, results);
					}

					@Override
					public void onSuccess(JSONObject response) {
						// called when response HTTP status is "200 OK"
						// An earlier response of the same creation may have cleared the create
						// status in its onFinish; this one still updates as during creation.
						if( bBeingCreated ) {
							activity.setActivityCreateStatus(true);
						}
						if(bUpdateScreen){
							isLocalDataAvailable(activity, controlToUpdate, bRecursive);
							update(activity, controlToUpdate, results);
						}
						// Actions are matched on the raw sRemoteDataSource, before parameter
						// replacement, so parameter values never affect which actions fire.
						ActionModel[] rep = screenModel.getActions(15);
						for( int i = 0; rep != null && i < rep.length; i++ ) {
							if( rep[i] != null && rep[i].sTarget != null && rep[i].sTarget.equals(sRemoteDataSource)) {
								Action.callAction(activity.getContext(), null, null, rep[i], results);
							}
						}
						// The response values are merged into the activity's target parameters
						// before cascading, so following actions can see them.
						if(actionInterface != null) {
							Bundle tplv = activity.getTargetParameterValueList();
							Utilities.merge(tplv, results);
							actionInterface.executeCascadingActions(true, tplv);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// sErrorMsg is shared by every request started from one fetchRemoteData
						// tree. Each failure appends to it, so the alert shows all messages
						// collected so far.
						sErrorMsg.append(error != null ? error.getMessage() : ": Unable to save JSON object into database returned from url: " + sDeparameterizedRemoteDataSource );
						ALERT.showAlert(activity.getContext(), "Alert...", sErrorMsg.toString());
					}

					@Override
					public void onFinish() {
						// called when response completed both success
						// and failure
						progressBar(activity, 0, results);
						// bBeingCreated was captured when the request was issued. Clearing the
						// create status here makes later refreshes follow the bOnResumeUpdate
						// rules.
						if( bBeingCreated ) {
							activity.setActivityCreateStatus(false);
						}
					}
				});
				break;

			case 2: // POST
				// POST and PUT send the target parameters as the body; GET and DELETE carry only
				// what is in the URL.
				RequestParams params = new RequestParams(Utilities.BundleToHashMap(activity.getTargetParameterValueList()));
				client.post(activity.getContext(), sDeparameterizedRemoteDataSource, params, new RalmezoJsonHttpResponseHandler(controlToUpdate != null ? controlToUpdate.sContentDbName : screenModel.sContentDbName, null, results){
					@Override
					public void onStart() {
						// called before request is started
						progressBar(activity, 1, results);
					}

					@Override
					public void onSuccess(JSONObject response) {
						// called when response HTTP status is "200 OK"
						// An earlier response of the same creation may have cleared the create
						// status in its onFinish; this one still updates as during creation.
						if( bBeingCreated ) {
							activity.setActivityCreateStatus(true);
						}
						if(bUpdateScreen){
							RalmezoActivityImpl.isLocalDataAvailable(activity, controlToUpdate, bRecursive);
							RalmezoActivityImpl.update(activity, controlToUpdate, results);
						}
						ActionModel[] rep = screenModel.getActions(15);
						for( int i = 0; rep != null && i < rep.length; i++ ) {
							if( rep[i] != null && rep[i].sTarget != null && rep[i].sTarget.equals(sRemoteDataSource)) {
								Action.callAction(activity.getContext(), null, null, rep[i], results);
							}
						}
						if(actionInterface != null) {
							Bundle tplv = activity.getTargetParameterValueList();
							Utilities.merge(tplv, results);
							actionInterface.executeCascadingActions(true, tplv);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						sErrorMsg.append(error != null ? error.getMessage() : ": Unable to save JSON object into database returned from url: " + sDeparameterizedRemoteDataSource );
						ALERT.showAlert(activity.getContext(), "Alert...", sErrorMsg.toString());
					}

					@Override
					public void onFinish() {
						// called when response completed both success
						// and failure
						progressBar(activity, 0, results);
						if( bBeingCreated ) {
							activity.setActivityCreateStatus(false);
						}
					}
				});
				break;

			case 3: // PUT
				params = new RequestParams(Utilities.BundleToHashMap(activity.getTargetParameterValueList()));
				client.put(activity.getContext(), sDeparameterizedRemoteDataSource, params, new RalmezoJsonHttpResponseHandler(controlToUpdate != null ? controlToUpdate.sContentDbName : screenModel.sContentDbName, null, results){
					@Override
					public void onStart() {
						// called before request is started
						progressBar(activity, 1, results);
					}

					@Override
					public void onSuccess(JSONObject response) {
						// called when response HTTP status is "200 OK"
						// An earlier response of the same creation may have cleared the create
						// status in its onFinish; this one still updates as during creation.
						if( bBeingCreated ) {
							activity.setActivityCreateStatus(true);
						}
						if(bUpdateScreen){
							RalmezoActivityImpl.isLocalDataAvailable(activity, controlToUpdate, bRecursive);
							RalmezoActivityImpl.update(activity, controlToUpdate, results);
						}
						ActionModel[] rep = screenModel.getActions(15);
						for( int i = 0; rep != null && i < rep.length; i++ ) {
							if( rep[i] != null && rep[i].sTarget != null && rep[i].sTarget.equals(sRemoteDataSource)) {
								Action.callAction(activity.getContext(), null, null, rep[i], results);
							}
						}
						if(actionInterface != null) {
							Bundle tplv = activity.getTargetParameterValueList();
							Utilities.merge(tplv, results);
							actionInterface.executeCascadingActions(true, tplv);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						sErrorMsg.append(error != null ? error.getMessage() : ": Unable to save JSON object into database returned from url: " + sDeparameterizedRemoteDataSource );
						ALERT.showAlert(activity.getContext(), "Alert...", sErrorMsg.toString());
					}

					@Override
					public void onFinish() {
						// called when response completed both success
						// and failure
						progressBar(activity, 0, results);
						if( bBeingCreated ) {
							activity.setActivityCreateStatus(false);
						}
					}
				});
				break;

			case 4: // DELETE
				client.delete(activity.getContext(), sDeparameterizedRemoteDataSource, null, new RalmezoJsonHttpResponseHandler(controlToUpdate != null ? controlToUpdate.sContentDbName : screenModel.sContentDbName, null, results){
					@Override
					public void onStart() {
						// called before request is started
						progressBar(activity, 1, results);
					}

					@Override
					public void onSuccess(JSONObject response) {
						// called when response HTTP status is "200 OK"
						// An earlier response of the same creation may have cleared the create
						// status in its onFinish; this one still updates as during creation.
						if( bBeingCreated ) {
							activity.setActivityCreateStatus(true);
						}
						if(bUpdateScreen){
							isLocalDataAvailable(activity, controlToUpdate, bRecursive);
							update(activity, controlToUpdate, results);
						}
						ActionModel[] rep = screenModel.getActions(15);
						for( int i = 0; rep != null && i < rep.length; i++ ) {
							if( rep[i] != null && rep[i].sTarget != null && rep[i].sTarget.equals(sRemoteDataSource)) {
								Action.callAction(activity.getContext(), null, null, rep[i], results);
							}
						}
						if(actionInterface != null) {
							Bundle tplv = activity.getTargetParameterValueList();
							Utilities.merge(tplv, results);
							actionInterface.executeCascadingActions(true, tplv);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						sErrorMsg.append(error != null ? error.getMessage() : ": Unable to save JSON object into database returned from url: " + sDeparameterizedRemoteDataSource );
						ALERT.showAlert(activity.getContext(), "Alert...", sErrorMsg.toString());
					}

					@Override
					public void onFinish() {
						// called when response completed both success
						// and failure
						progressBar(activity, 0, results);
						if( bBeingCreated ) {
							activity.setActivityCreateStatus(false);
						}
					}
				});
				break;
			}
		}
	}

	/**
	 * Get data from the remote datasource
	 * @param activity RalmezoActivity object
	 * @param sRemoteDataSource original remote data source without parameter replacement
	 * @param sDeparameterizedRemoteDataSource remote data source with parameter replacement
	 * @param results bundle that receives the result values
	 * @param sContentDbName content database into which the response is saved
	 * @return error message, or null
	 */
	public static String getData( RalmezoActivity activity, String sRemoteDataSource, String sDeparameterizedRemoteDataSource, int requestType, Bundle results, String sContentDbName, boolean bBeingCreated ) {
		String sRemoteDataType = null;
		String sMainService = null;
		String sErrorMsg = null;

		if( sDeparameterizedRemoteDataSource != null && sDeparameterizedRemoteDataSource.length() != 0 ) {
			sMainService = sDeparameterizedRemoteDataSource.trim();
			// These prefix checks are case-sensitive, while the comparisons below ignore case.
			if( sMainService.startsWith("IMAGE") ) {
				sRemoteDataType = "IMAGE";
			}
			else if( sMainService.startsWith("JSON") ) {
				sRemoteDataType = "JSON";
			}
			else if( sMainService.startsWith("XML") ) {
				sRemoteDataType = "XML";
			}
			else if( sMainService.startsWith("GPROTO") ) {
				sRemoteDataType = "GPROTO";
			}
			if( sRemoteDataType != null ) {
				// A leading type tag is stripped up to the first ':'. "XML:feed" gives type XML
				// and service "feed". Without a colon indexOf is -1, so "JSONfeed" gives "feed". A
				// source with no recognised tag is treated as JSON and kept whole.
				String s = sMainService.substring(sRemoteDataType.length());
				sMainService = s.substring(s.indexOf(':') + 1);
			}
			else {
				sRemoteDataType = "JSON";
			}

			sMainService = sMainService.trim();

			/*
			 * Replace Service name in the template
			 */
			String sParameterizedService = Utilities.replaceParameterisedStrings(sMainService, activity.getTargetParameterValueList(), sContentDbName, 49);

			// IMAGE, XML and GPROTO sources fetch nothing here and return null.
			if( sRemoteDataType.equalsIgnoreCase("IMAGE" ) )
				;
			else if( sRemoteDataType.equalsIgnoreCase("JSON" ) ) {
				progressBar(activity, 1, results);
				JSONObject jo = HttpUtils.getJSONResponse(sParameterizedService, requestType, activity.getTargetParameterValueList());
				try {
					// An error key in the response becomes the message, but a failed save below
					// replaces it.
					if( jo != null && jo.has("Errorl23o90") ) {
						sErrorMsg = jo.getString("Errorl23o90");
					}
				} catch (JSONException e) {
					LogManager.logError(e, "Unable to parse JSON response for url: " + sParameterizedService);
				}
				boolean bResult = JSONProcessor.saveJSONObjectIntoDb(jo, sContentDbName, null, results, 0);
				progressBar(activity, 0, results);

				if( !bResult ) {
					sErrorMsg = "Unable to save JSON object into database returned from url: " + sParameterizedService;
				}
				ActionModel[] rep = activity.getScreenModel().getActions(15);
				for( int i = 0; rep != null && i < rep.length; i++ ) {
					if( rep[i] != null && rep[i].sTarget != null && rep[i].sTarget.equals(sRemoteDataSource)) {
						Action.callAction(activity.getContext(), null, null, rep[i], results);
					}
				}
			}
			else if( sRemoteDataType.equalsIgnoreCase("XML" ) )
				;
		}
		return sErrorMsg;
	}

	public static boolean update(RalmezoActivity activity, ControlModel controlToUpdate, Bundle results )
	{
		boolean bResult = true;
		boolean bBeingCreated = activity.getActivityCreateStatus();

		// Same gate as isLocalDataAvailable. During creation everything is refreshed; on resume
		// only screens or controls whose bOnResumeUpdate is set are refreshed, and anything else
		// returns true untouched.
		if( !(bBeingCreated || (controlToUpdate != null || activity.getScreenModel().bOnResumeUpdate) && 
				(controlToUpdate == null || controlToUpdate.bOnResumeUpdate)) ){
			return bResult;
		}
		else{
			Vector<ControlModel> controlsToModify=null;
			bResult = true;
			Integer iControlToUpdateId = -1;
			if( controlToUpdate != null )
				iControlToUpdateId = controlToUpdate.id;
			// For a screen-level call this is the -1 entry; it may be null when no local query
			// produced a cursor.
			Cursor cursor = activity.getCursors().get(iControlToUpdateId);

			/* Update the incoming control too*/
			if( controlToUpdate != null ) {
				if( updateControl(activity, controlToUpdate, cursor, results, bBeingCreated) && bResult )
					bResult = true;
				else
					bResult = false;
			}

			/* Updating parents controls*/
			if (controlToUpdate == null) {
				controlsToModify = activity.getAllControls();
			} else {
				controlsToModify = new Vector<ControlModel>();
				getChildControls(activity.getAllControls(), controlToUpdate.id, controlsToModify);
			}

			/* Updating children controls*/
			if( controlsToModify != null ) {
				// controlsToModify holds every descendant, but only direct children are handled
				// here. Deeper levels are reached through the recursive update() on groups.
				for( ControlModel childControlModel : controlsToModify ) {
					/* Only direct children (and title controls when the whole screen is updated),
					   unless the parent's iChildControlDataMgmt is 1 */
					if( (childControlModel.iParentId == iControlToUpdateId ||
							(iControlToUpdateId == -1 && childControlModel.iParentId == -5)) &&
							!(controlToUpdate != null && 
							childControlModel.iParentId == iControlToUpdateId && 
							controlToUpdate.metaData.iChildControlDataMgmt == 1) ){
						if( childControlModel.isGroup() ) {
							if( update( activity, childControlModel, results ) && bResult )
								bResult = true;
							else
								bResult = false;
						}
						else {
							// A child with its own local source is refreshed through update(),
							// which reads its own cursor from the map. Other children read from
							// the parent's cursor.
							if( childControlModel.sDeparameterizedLocalDataSource != null ) {
								if( update( activity, childControlModel, results ) && bResult )
									bResult = true;
								else
									bResult = false;
							}
							else {
								if( updateControl( activity, childControlModel, cursor, results, bBeingCreated ) && bResult )
									bResult = true;
								else
									bResult = false;
							}
						}
					}
				}
			}
			// With iCursorMgmt 1 the cursor is only dropped from the map and left open. Otherwise
			// it is closed here and removed, so each local query's cursor lives for a single
			// update pass.
			if( cursor != null ) {
				if( controlToUpdate != null && controlToUpdate.metaData.iCursorMgmt == 1 ){
					activity.getCursors().remove(iControlToUpdateId);
				}
				else{
					if( !cursor.isClosed() ){
						cursor.close();
						activity.getCursors().remove(iControlToUpdateId);
					}
				}
			}
		}
		return bResult;
	}


	/**
	 * Update control value in the screen
	 * @param activity RalmezoActivity
	 * @param controlModel controlModel to be updated
	 * @param cursor cursor object to be queried for values - can be null
	 * @param results Bundle object having the values - can be null
	 * @param bBeingCreated whether being created or resumed.
	 * @return true if successfully updated.
	 */
	private static boolean updateControl( RalmezoActivity activity, ControlModel controlModel, Cursor cursor, Bundle results, boolean bBeingCreated ) {
		boolean bResult = true;
		View controlView = null;

		if( controlModel == null ) {
			bResult = false;
		}
		else if( (controlView = findViewInScreen(activity, controlModel))== null ) {
			bResult = false;
		}
		else if( !(bBeingCreated || controlModel.bOnResumeUpdate) ) {
			bResult = true;
		}
		else {
			// Sources are applied in order, so a later one wins: default value, then a local
			// IMAGE/url source, then a remote IMAGE/url source, then a target parameter, then a
			// cursor column, then the results bundle. For example, a field present both in the
			// cursor and in results shows the results value.
			Object value = controlModel.sDefaultValue;

			/* get local data*/
			if( controlModel.sDeparameterizedLocalDataSource != null && 
					( controlModel.sDeparameterizedLocalDataSource.startsWith("IMAGE") || 
							Utilities.isUrl(controlModel.sDeparameterizedLocalDataSource) ) ) {
				value = controlModel.sDeparameterizedLocalDataSource;
			}

			/* get remote data*/
			if( controlModel.sDeparameterizedRemoteDataSource != null && 
					( controlModel.sDeparameterizedRemoteDataSource.startsWith("IMAGE") || 
							Utilities.isUrl(controlModel.sDeparameterizedRemoteDataSource) ) ) {
				value = controlModel.sDeparameterizedRemoteDataSource;
			}

			String fieldName = controlModel.sFieldName;
			Bundle targetParamValueList = activity.getTargetParameterValueList();
			/* get target params*/
			if( fieldName != null && targetParamValueList != null && targetParamValueList.containsKey(fieldName) ) {
				value = targetParamValueList.get(controlModel.sFieldName);
			}

			/* get column value*/
			if( cursor != null ) {
				if( fieldName != null ) {
					int columnIndex = cursor.getColumnIndex(fieldName);
					if( columnIndex > -1 && cursor.getCount() > 0){
						value = Utilities.getCursorData(cursor, columnIndex, controlModel.iDataType);
					}
				}
			}

			/* get remote data*/
			if( results != null && results.get(fieldName) != null ) {
				value = results.get(fieldName);
			}

			// data type 52: the control takes the cursor itself
			if(controlModel.iDataType == 52 || controlModel.iDataSourceType == 52 ){
				((ControlInterface) controlView).setValue(cursor);
			}
			else{
				((ControlInterface) controlView).setValue(value);
			}
		}

		return bResult;
	}

	/**
	 * Find the view object in the screen
	 * @param activity activity object
	 * @param controlModel controlModel object whose view is being searched for
	 * @return View
	 */
	public static View findViewInScreen( RalmezoActivity activity, ControlModel controlModel ) {
		View controlView = null;
		if( activity != null && controlModel != null) {
			// Title controls (parent -5) are searched through the -5 groups; every other control
			// is searched through the top-level groups.
			if( controlModel.iParentId == -5 ){
				Vector<ControlModel> childControls = new Vector<ControlModel>();
				getChildControls(activity.getAllControls(), -5, childControls);
				controlView = findViewById(controlModel.id, activity.getRootLayout(), null, childControls);
			}
			else{
				Vector<ControlModel> childControls = new Vector<ControlModel>();
				getChildControls(activity.getAllControls(), -1, childControls);
				controlView = findViewById(controlModel.id, activity.getRootLayout(), null, childControls);
			}
		}
		return controlView;
	}

	private static View findViewById( int controlId, View parentView, ControlModel controlModel, Vector<ControlModel> controls ) {
		View controlView = null;

		if( parentView == null ) {
			;
		}
		else{
			// Direct lookup first. If that fails, each group of this level is searched within its
			// own view. A missing group view ends that branch through the null check above.
			View childView = parentView.findViewById(controlId);
			if( childView != null ){
				controlView = childView;
			}
			else{
				if( controls == null ){

				}
				else{
					View view;
					for( ControlModel pControlModel : controls )
					{
						if( !pControlModel.isGroup() ){
							continue;
						}
						view = parentView.findViewById(pControlModel.id);
						Vector<ControlModel> childControls = new Vector<ControlModel>();
						getChildControls(controls, pControlModel.id, childControls);
						childView = findViewById(controlId, view, pControlModel, childControls);
						if( childView != null ){
							controlView = childView;
							break;
						}
					}
				}
			}
		}

		return controlView;
	}

	/**
	 * Fetches the control object with the specified name
	 * @param activity RalmezoActivity object
	 * @param sName name of the control
	 * @return ControlModel object
	 */
	public static ControlModel findControlModelByName( RalmezoActivity activity, String sName ) {
		if( activity != null && sName != null ) {
			Vector<ControlModel> vControls = activity.getAllControls();
			// Returns the first control with that name; every control is expected to have a
			// non-null sName.
			for (ControlModel controlModel : vControls) {
				if( controlModel.sName.equals(sName)){
					return controlModel;
				}
			}
		}
		return null;
	}

	/**
	 * Show and hide progressbar
	 * @param activity RalmezoActivity
	 * @param iShow show 0/1
	 * @param remoteData get remote data from this bundle
	 */
	public static void progressBar(RalmezoActivity activity, int iShow, Bundle remoteData) {
		// When shown, the bar is also refreshed from the remote data bundle.
		ControlModel controlModel = getProgressBar(activity.getAllControls());
		if( controlModel != null ){
			View controlView = findViewInScreen(activity, controlModel);
			if( controlView != null ) {
				if( iShow == 1 ) {
					controlView.setVisibility(View.VISIBLE);
					update(activity, controlModel, remoteData);
				}
				else 
					controlView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Gets the child controls of a controlId
	 * @param vControls All Controls available in the screen
	 * @param controlId controlId of the parent whose children is being searched for
	 * @param vChildControls vector which will have the list of children
	 */
	public static void getChildControls(Vector<ControlModel> vControls,int controlId, Vector<ControlModel> vChildControls) {
		if (vControls != null && vChildControls != null) {
			// For controlId -1 only direct children are collected. For any other id, every
			// descendant is added depth-first, each group followed by its contents.
			for (ControlModel controlModel : vControls) {
				if (controlModel.iParentId == controlId) {
					vChildControls.add(controlModel);
					if (controlId != -1) {
						if (controlModel.isGroup()) {
							getChildControls(vControls, controlModel.id,
									vChildControls);
						}
					}
				}
			}
		}
	}

	/**
	 * Get the screen deck progress bar
	 * @param vControls list of controls
	 * @return control model of progress bar
	 */
	public static ControlModel getProgressBar(Vector<ControlModel> vControls) {

		if( vControls != null ) {
			ControlModel progressBarScreenDeck = null;
			ControlModel progressBarScreen = null;

			// A screen-level progress bar (iScreenId > 0) wins over a deck-level one. The first
			// screen-level match stops the search, while among deck-level ones the last found is
			// used.
			int controltype = ConfigManager.getInstance().getControlId("PROGRESSBAR");
			for (ControlModel controlModel : vControls) {
				if( controlModel.getType() == controltype ) {
					if( controlModel.iScreenId <= 0 ){
						progressBarScreenDeck = controlModel;
					}
					else{
						progressBarScreen = controlModel;
						break;
					}
				}
			}
			if( progressBarScreen != null ){
				return progressBarScreen;
			}
			else{
				return progressBarScreenDeck;
			}
		}
		else{
			return null;
		}
	}

	/**
	 * Sets background to the parent Layout
	 * @param parentLayout layout that receives the background
	 * @param sBackground background can be either color or image
	 */
	public static void setBackground( DynamicLayout parentLayout, String sBackground ) {
		if( sBackground != null ) {
			// A "#" value goes to Color.parseColor, which throws IllegalArgumentException for an
			// unknown format; anything else is handed to the image manager.
			if( sBackground.startsWith("#") )
				parentLayout.setBackgroundColor(Color.parseColor(sBackground));
			else
				ImageManager.getInstance().UpdateView(parentLayout, sBackground, true);
		}
	}

	/**
	 * Is network available?
	 * @param context context used to get the connectivity service
	 * @return true if there is an active network
	 */
	public static boolean isNetworkAvailable(Context context) {
		// True whenever an active network exists; its connected state is not checked.
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null;
	}

	public static int whichNetworkConnection( Context context ){
		int iNetConnection = 0;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		// Returns 0 for none, 1 for Wi-Fi, 2 for mobile. The first connected network in array
		// order decides.
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected()){
					iNetConnection = 1;
					break;
				}
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected()){
					iNetConnection = 2;
					break;
				}
		}
		return iNetConnection;
	}

	/**
	 * Recursively calls onResume for all the controls recursively
	 * @param parentId id of the parent control
	 * @param parentView view of the parent control
	 * @param screenControls all controls of the screen
	 * @param targetParameterValueList parameters passed to the controls
	 */
	public static void onResume(int parentId, View parentView, Vector<ControlModel> screenControls, Bundle targetParameterValueList){
		if( parentView == null )
			;
		else{
			// Children are found inside their parent's view. If a group's view is missing, its
			// whole subtree is skipped.
			for (ControlModel controlModel : screenControls) {
				if( controlModel.iParentId == parentId ) {
					View childView = parentView.findViewById(controlModel.id);
					if( childView != null )
						((ControlInterface) childView).onResume(targetParameterValueList);
					if( controlModel.isGroup() ) {
						onResume(controlModel.id, childView, screenControls, targetParameterValueList);
					}
				}
			}
		}
	}

	/**
	 * Show a alert box with the sTitle and sMessage
	 * @param context activity to be closed when the alert is dismissed
	 * @param sTitle title of the alert
	 * @param sMessage message of the alert
	 */
	public static void showAlertAndCloseScreen( final Context context, String sTitle, String sMessage ){
		// Nothing is shown when both title and message are null.
		if( sTitle != null || sMessage != null ) {
			// context must be an Activity, because it is cast and finished when Ok is pressed. The
			// dialog cannot be cancelled any other way.
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
			alt_bld.setTitle(sTitle);
			alt_bld.setMessage(sMessage);
			alt_bld.setCancelable(false);
			alt_bld.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Action for 'Ok' Button
					dialog.cancel();
					((Activity)context).finish();
				}
			});
			AlertDialog alert = alt_bld.create();
			// Icon for AlertDialog
			alert.setIcon(android.R.drawable.btn_star);
			alert.show();
		}	
	}

}
