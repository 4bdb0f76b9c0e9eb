/*
 * Looks up the stored image URIs for one drug and PAP record, finds the first WEBVIEW control on
 * the current dynamic screen, and fills it either with a "no image" text or with one downloading
 * IMAGE control per URI. Downloads are posted with the password and device token read from the
 * USERDETAILS row. The local path of the first image is then handed to every next action under the
 * "file" key. execute stores the context, views and action in fields that showImages reads, so
 * showImages only works after execute has set them. Every path through execute returns false.
 */
package com.bratavo.medsimple.functions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.ConfigManager;
import com.ralmezo.avm.ImageManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.controls.IMAGE;
import com.ralmezo.avm.controls.WEBVIEW;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.dynamicapp.RalmezoActivityImpl;
import com.ralmezo.avm.dynamicapp.DynamicActivity;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.dao.TableDao;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

public class MDHOnResumeViewApplication implements CustomFunctionInterface {

    /**
     * Overwritten on each execute call; showImages reads context and action from here rather than
     * from parameters.
     */
    Context context;
    View parentView, view;
    ActionModel action;

    @Override
    public Object execute(Context context, View view, View parentView, ActionModel action, Bundle targetParameterValueList) {
        this.context = context;
        this.action = action;
        this.parentView = parentView;
        this.view = view;
        // With no target the action does nothing and no next actions run.
        if (action.sTarget == null) {
            return false;
        }

        DynamicActivity dynamicActivity = null;
        // A DynamicActivity is required because its control list and screenModel are used below;
        // any other activity type ends the action.
        RalmezoActivity aActivity = Utilities.getActivity(context, view, parentView);
        if (aActivity != null && aActivity instanceof DynamicActivity) {
            dynamicActivity = (DynamicActivity) aActivity;
        } else {
            System.out.println("Unable to find parent activity. Please check the control on which this action is attached to.");
            return false;
        }
        if (targetParameterValueList == null)
            return false;

        // Input Drugref id and papid

        final String sQuery = "select imageuri from PAP where drugrefid =  <drugid> and papid = <id>";

        // The <drugid> and <id> placeholders in the query are filled from targetParameterValueList
        // before the query runs against the content database.
        final String sDeparameterizedQuery = Utilities.replaceParameterisedStrings(sQuery, targetParameterValueList, action.sContentDbName, 1);
        // Each entry is one imageuri value; null or empty means the drug has no images.
        final String[] uriEntries = TableDao.getValuesFromDb(sDeparameterizedQuery, action.sContentDbName);

        Vector<ControlModel> vControls = dynamicActivity.vControlsInScreenAndTitle;
        ControlModel webViewControl = null;
        // Only the first WEBVIEW control found on the screen or title is used; any later ones are
        // ignored.
        for (ControlModel controlModel : vControls) {
            if (controlModel.getType() == ConfigManager.getInstance().getControlId("WEBVIEW")) {
                webViewControl = controlModel;
                break;
            }
        }

        if (webViewControl == null)
            return false;

        // Maps the control model to the live view on screen; if it is not shown, nothing is
        // displayed and next actions are skipped.
        WEBVIEW webView = (WEBVIEW) RalmezoActivityImpl.findViewInScreen(dynamicActivity, webViewControl);
        if (webView == null)
            return false;

        // Stays null when there are no URIs or no stored credentials, so next actions then receive
        // "file" as null.
        String fileURI = null;
        if ((uriEntries == null) || (uriEntries.length == 0))
        {
            showNotAvailableLabel(webView);
        }
        else {
            fileURI = showImages(dynamicActivity, webView, uriEntries);
        }

        // Next actions run in all cases that reach here, including when no image was found, each
        // with its own transformed bundle plus the "file" entry.
        ActionModel[] nextActions = action.getNextActions();
        if (nextActions != null) {
            for (int i = 0; i < nextActions.length; i++) {
                Bundle newTargetParameterValueList = nextActions[i].transformTargetParameterList(targetParameterValueList);
                newTargetParameterValueList.putString("file", fileURI);
                Action.callAction(this.context, this.view, this.parentView, nextActions[i], newTargetParameterValueList);
            }
        }
        return false;
    }

    /**
     * Adds a 15 by 15 IMAGE control at (20, 20) on screen 42 for every URI and asks ImageManager
     * to fetch it from the base URL's getimage endpoint, saving it under the URI's last path
     * segment; returns the expected local path of the first image, or null when credentials are
     * missing.
     */
    private String showImages(DynamicActivity dynamicActivity, WEBVIEW webView, String[] uriEntries) {
        HashMap<String, String> post = new HashMap<String, String>();

        HashMap<String, String> userDetailsParams = TableDao.get1Row(action.sContentDbName, "USERDETAILS", null);
        String password = userDetailsParams.get("password");
        String devicetoken = userDetailsParams.get("devicetoken");

        // Both password and device token must be present; otherwise no image control is added and
        // null is returned.
        if ((password != null) && (devicetoken != null))
        {
            post.put("password", password);
            post.put("deviceToken", devicetoken);

            for (String imagepath : uriEntries) {
                ControlModel cImgDownTemplate = new ControlModel();
                int x = 20;
                int y = 20;
                int width = 15;
                int height = 15;
                cImgDownTemplate.fX = x;
                cImgDownTemplate.fY = y;
                cImgDownTemplate.setType("IMAGE");
                cImgDownTemplate.iScreenId = 42;
                cImgDownTemplate.fWidth = width;
                cImgDownTemplate.fHeight = height;
                imagepath = getImageUri(imagepath);
                // The same post map is reused for every URI; only its imageURI entry changes per
                // pass.
                post.put("imageURI", imagepath);

                IMAGE imgDownloader = new IMAGE(context, cImgDownTemplate);

                imgDownloader.initialize(webView, null, dynamicActivity.screenModel);
                webView.addView(imgDownloader);

                // An empty bundle is passed, so only the GLOBAL base_url placeholder is resolved.
                String imageURL = Utilities.replaceParameterisedStrings("<GLOBAL:base_url>getimage/format/json", new Bundle(), action.sContentDbName, 49);
                ImageManager.getInstance().UpdateView(imgDownloader, imageURL, false, 2, post, formatFileName(imagepath));
            }
            // For a first entry of images/12345/1.png this returns the files directory, a
            // separator, then 1.png.
            String basepath = "" + Utilities.getFilesDir() + File.separatorChar;
            return basepath + formatFileName(uriEntries[0]);
        }
        return null;
    }

    /**
     * Keeps only the text after the last '/', giving 1.png for the example below; with no '/',
     * lastIndexOf is -1 and the whole string is returned.
     */
    private String formatFileName(String imagepath) {
        // images/12345/1.png
        int pos = imagepath.lastIndexOf('/');
        return imagepath.substring(pos + 1);
    }

    /**
     * Returns the path unchanged, so the URI from the database is sent as it is.
     */
    private String getImageUri (String imagepath)
    {
        return imagepath;
    }

    private void showNotAvailableLabel (WEBVIEW webView)
    {
        // Shown in place of images when the query returned nothing.
        webView.setValue("No Image Data Available");
    }

}
