/*
 * Wraps one static AsyncHttpClient shared by every request, so headers and timeouts set for one
 * call stay in effect for the next. initialize must run first: it attaches the persistent cookie
 * store, copies all cookies into a Cookie header and keeps the CSRF cookie. post then picks
 * timeouts by path, adds the CSRF token and a frontend marker, and sends the request to
 * ReferenceHolder.BASE_URL plus the relative path.
 */
package com.zenrorio.zenrorio;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.cookie.Cookie;

import java.util.List;

public class ZenrorioRestClient {
    private static final String TAG= "ZenrorioRestClient";
    private final static int CONNECTION_TIMEOUT = 1000;
    /**
     * Timeouts are in milliseconds: 75,000 is 75 seconds, 300,000 is 5 minutes and 600,000 is 10
     * minutes.
     */
    private final static int NORMAL_REQUEST_TIMEOUT = 75000;
    private final static int IMAGE_VIDEO_UPLOAD_REQUEST_TIMEOUT = 300000;
    public final static int VIDEO_UPLOAD_REQUEST_TIMEOUT = 600000;

    public static AsyncHttpClient client = new AsyncHttpClient();
    public static Cookie csrfCookie;

    private ZenrorioRestClient()
    {}

    /**
     * Same string as the boundary written literally in the video upload Content-Type header.
     */
    static String boundary = "*****";

    public static void initialize() {
        client.setTimeout(IMAGE_VIDEO_UPLOAD_REQUEST_TIMEOUT);
        client.setMaxRetriesAndTimeout(1, IMAGE_VIDEO_UPLOAD_REQUEST_TIMEOUT);
        PersistentCookieStore cookieStore = ReferenceHolder.getCookieStore();
        client.setCookieStore(cookieStore);
        List<Cookie> cookies=cookieStore.getCookies();
        String cookieHeader="";
        for(int i=0;i<cookies.size();i++)
        {
            // Builds name=value pairs, each ended by a semicolon; for example, cookies a=1 and b=2
            // give "a=1;b=2;".
            cookieHeader+=cookies.get(i).getName()+"="+cookies.get(i).getValue()+";";
            if(cookies.get(i).getName().contains("csrftoken")) {
                // The last cookie whose name contains csrftoken wins; if none matches, csrfCookie
                // keeps its earlier value.
                csrfCookie = cookies.get(i);
            }
        }

        // Removing the header first keeps repeated initialize calls from sending two Cookie
        // headers.
        client.removeHeader("Cookie");
        client.addHeader("Cookie", cookieHeader);
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        Log.d("log_rest_client", "ZenrorioRestClient.onStart() called with url = " + url);
        // The multipart type is set for a video upload alone, not left for the requests after it.
        client.removeHeader("Content-Type");

        if(url.equals("ajaximage/upload/autosocial/apps/socialposter/static/ajaximages/0/0/0")) {
            client.setTimeout(IMAGE_VIDEO_UPLOAD_REQUEST_TIMEOUT);
            client.setMaxRetriesAndTimeout(1, IMAGE_VIDEO_UPLOAD_REQUEST_TIMEOUT);
        }
        else if(url.equals("upload_image/")) {
            client.setTimeout(IMAGE_VIDEO_UPLOAD_REQUEST_TIMEOUT);
            client.setMaxRetriesAndTimeout(1, IMAGE_VIDEO_UPLOAD_REQUEST_TIMEOUT);
        }
        else if(url.equals("upload_video/"))
        {
            client.setTimeout(VIDEO_UPLOAD_REQUEST_TIMEOUT);
            client.setMaxRetriesAndTimeout(1, VIDEO_UPLOAD_REQUEST_TIMEOUT);
            client.addHeader("Content-Type", "multipart/form-data; boundary=*****"); //to ensure that the request made is read as a multipart form at the server.
        }
        else {
            client.setTimeout(NORMAL_REQUEST_TIMEOUT);
            client.setMaxRetriesAndTimeout(1, NORMAL_REQUEST_TIMEOUT);
        }

        // Every post sends csrfmiddlewaretoken when a CSRF cookie was found, and always sends
        // frontend.
        if(params==null)
        {
            params = new RequestParams();
        }
        if(csrfCookie!=null) {
            params.put("csrfmiddlewaretoken",csrfCookie.getValue());
        }
        params.put("frontend","android_v30");
        Log.e("PARAMS_", getAbsoluteUrl(url));
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void postTestOnlyFunction(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(url, params, responseHandler);
    }

    public static void postClean(String url, RequestParams params, AsyncHttpResponseHandler responseHandler)
    {
        // Unlike post, this sets no timeout and no CSRF token, so it uses whatever timeout the
        // last post left on the shared client; params must not be null.
        params.put("frontend","android");
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        return ReferenceHolder.BASE_URL + relativeUrl;
    }
}
