package com.loopj.android.http;

import android.os.Bundle;
import android.os.Message;

import com.ralmezo.avm.dataconnector.JSONProcessor;

import org.json.JSONObject;

/**
 * Handler for processing JSON-based responses from the server
 */
public class RalmezoJsonHttpResponseHandler extends JsonHttpResponseHandler {
    /**
     * The database, table and bundle are handed to JSONProcessor when a successful response is
     * saved.
     */
    private Bundle results;
    private String sDbName;
    private String sTableName;
    public RalmezoJsonHttpResponseHandler(String sDbName, String sTableName, Bundle results){
        this.sDbName = sDbName;
        this.sTableName = sTableName;
        this.results = results;
    }
    /**
     * Builds the message the callbacks receive. On success, the body is parsed and saved before
     * any callback sees it.
     */
    @Override
    protected Message obtainMessage(int responseMessage, Object response) {
        Message msg = new Message();
        msg.what = responseMessage;

        switch(responseMessage) {
            // loopj 1.4.3 parses the body itself and sends {status code, parsed body}; a body
            // that is not JSON has already been sent as FAILURE with the exception and the text.
            case SUCCESS_JSON_MESSAGE:
                {
                    Object jsonResponse = ((Object[])response)[1];
                    if(jsonResponse instanceof JSONObject) {
                    	// Only a JSONObject body is saved. A failed save turns the message into
                    	// FAILURE, carrying a null throwable and a text in place of the response.
                    	if(!JSONProcessor.saveJSONObjectIntoDb((JSONObject)jsonResponse,sDbName,sTableName,results,0)) {
                    		msg.what = FAILURE_MESSAGE;
                            msg.obj = new Object[]{null,"Unable to save JSON object into database returned from url: "};                    		
                    	}
                    	else msg.obj = response;
                    }
                    else msg.obj = response; // a JSONArray or a bare value goes to the callbacks as it is
                }
                break;
            // Message types not listed here are sent with obj left null.
            case FAILURE_MESSAGE:
            case START_MESSAGE:
            case FINISH_MESSAGE:
                msg.obj = response;
                break;
        }

        return msg;
    }
}
