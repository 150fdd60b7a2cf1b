/*
 * Response handler for the async HTTP client that ties each request to a progress dialog chosen by
 * refreshType. The dialog is shown on start and hidden on success or failure. On success, the
 * first server message, if there is one, is shown as a toast. On failure, a no-connection notice
 * is raised for the same refreshType.
 */
package com.zenrorio.zenrorio;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZenrorioResponseHandler extends JsonHttpResponseHandler {

    private static Context context;
    private static final String TAG= "ZenrorioResponseHandler";
    private final boolean DEBUG_LOGS =false;
    public int refreshType;

    public ZenrorioResponseHandler(Context context, int refreshType)
    {
        this.context=context;
        this.refreshType = refreshType;
    }

    @Override
    public void onStart()
    {
        ReferenceHolder.showProgressDialog(refreshType);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        ReferenceHolder.hideProgressDialog(refreshType);
        displayMessages(response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        ReferenceHolder.hideProgressDialog(refreshType);
        ReferenceHolder.noInternetConnection(refreshType);
    }

    /**
     * Acts the same as the other failure overload, whether the error body was parsed as JSON or
     * arrived as a plain string.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        ReferenceHolder.hideProgressDialog(refreshType);
        ReferenceHolder.noInternetConnection(refreshType);
    }

    @Override
    public void onCancel() {
        super.onCancel();
    }


    public void displayMessages(JSONObject response)
    {
        //extract message from 'messages' field if exists
        JSONArray messageArray= response.optJSONArray("messages");
        String message="";
        if(messageArray!= null)
        {
            try {
                if(messageArray.length()>0) {
                    // Only the first entry's text is used. A missing text key or a non-object
                    // entry throws; the exception is caught and leaves the message empty, so no
                    // toast is shown.
                    message=message+messageArray.getJSONObject(0).getString("text").toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //if extracted a message, display a toast
        if(message.length()>0 && !message.startsWith("WooHoo! Post queued and you just earned"))
        {
            // Messages that start with the post-queued reward text are skipped and never shown as
            // a toast.
            ReferenceHolder.showToast(message);
        }
    }

    @Override
    public void onFinish()
    {}

    @Override
    public void onRetry(int retryNo)
    {}
}
