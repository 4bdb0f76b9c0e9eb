/*
 * Builds a mail intent from the parameter bundle and launches it through a chooser so the user can
 * pick a mail app, then runs the follow-on actions. The "to" entry is required; "cc", "bcc",
 * "subject", "body" and every entry whose key starts with "file" are optional. The presence of
 * attachments chooses between a single and a multiple send intent, and an HTML body switches the
 * MIME type.
 */
package com.ralmezo.avm.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.models.ActionModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

public class INVOKE_EMAIL  implements ActionInterface {
	View view;
	View parentView;
	ActionModel action;
	Context context;

	@Override
	public Object execute(Context context, View view, View parentView,
                          ActionModel action, Bundle targetParameterValueList) {
		if (targetParameterValueList == null || targetParameterValueList.size() == 0) return false;
		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;
		String mailToAddress = targetParameterValueList.getString("to");
		if (mailToAddress == null) {
			LogManager.logError("INVOKE_MAIL action needs a value for \"to\"");
			return false;
		}
		
		ArrayList<Uri> uris = new ArrayList<Uri>();
		Set<String> keys = targetParameterValueList.keySet();
		// Every key beginning with "file", such as file1 and file2, is read as a path; paths that
		// don't exist are logged and left out, and the mail is still sent without them.
		for (String key : keys) {
		    if (key.startsWith("file")) {
		    	File fileIn = new File(targetParameterValueList.getString(key));
		    	if(!fileIn.exists()) {
					LogManager.logError("Cannnot read file " + targetParameterValueList.getString(key) + ". Please check the path and file name.");
		    			continue;
		    	}
		        Uri fileUri = Uri.fromFile(fileIn);
		        uris.add(fileUri);
		    }
		}

        // ACTION_SEND_MULTIPLE is needed to carry a list of stream URIs; with no readable
        // attachment the plain ACTION_SEND is used.
        Intent intent = new Intent(uris.size() > 0 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (mailToAddress != null) {
        	// Recipient lists are comma-separated, so a value naming two recipients becomes a
        	// two-element array; the parts are not trimmed.
        	String[] to= mailToAddress.split(",");
    		intent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
        }
        
        String cc = targetParameterValueList.getString("cc");
        if (cc != null) {
        	String[] ccs= cc.split(",");
    		intent.putExtra(android.content.Intent.EXTRA_CC, ccs);
        }
        
        String bcc = targetParameterValueList.getString("bcc");
        if (bcc != null) {
        	String[] bccs= bcc.split(",");
    		intent.putExtra(android.content.Intent.EXTRA_BCC, bccs);
        }
        
        String mailSubject = targetParameterValueList.getString("subject");
        if (mailSubject != null) {
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    mailSubject);
        }
        String mailBodyText = targetParameterValueList.getString("body");
        if (mailBodyText != null) {
        	String sLowerCaseMailBodyText = mailBodyText.toLowerCase();
        	// The body counts as HTML only when it contains both <html> and </html> in any letter
        	// case; then the type set above is replaced by text/html and the text is passed as
        	// parsed markup.
        	if (sLowerCaseMailBodyText.contains("<html>") &&
            sLowerCaseMailBodyText.contains("</html>")) {
        		intent.setType("text/html");
            intent.putExtra(
            		android.content.Intent.EXTRA_TEXT, 
            		Html.fromHtml(mailBodyText));
        	} else {
        		intent.putExtra(
        				android.content.Intent.EXTRA_TEXT, 
        				mailBodyText);
        	}
        }
        if (uris.size() > 0) intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        context.startActivity(Intent.createChooser(intent, "Send mail..."));
        return executeCascadingActions(true, targetParameterValueList);
	}

	
	@Override
	public Object executeCascadingActions(boolean bExecuteResults,
                                          Bundle targetParameterValueList) {
		Object oRetValue = bExecuteResults;
		if (bExecuteResults) {
			// Result processing
			Object obj = Action.executeCascadingActions(this.context, this.view, this.parentView, this.action, 
					targetParameterValueList, false);
			oRetValue = obj instanceof Boolean ? (Boolean)obj : false;
		}
		return oRetValue;
	}


}
