/*
 * Runs a GIF search inside a WebView. Any edit leaving two or more characters in the EditText
 * sends a "gifsearch" GET through ZenrorioRestClient. A successful response's "temp" array is
 * wrapped as {"arrayPointer": array}, stored in a field under dataLock, and a bundled HTML page is
 * reloaded. When the page finishes loading, the WebViewClient passes that stored object to the
 * page's JavaScript init function as a quoted string. onResume wires all of this up and sends a
 * "trending" request each time the fragment resumes.
 */
package com.zenrorio.zenrorio.schedule_edit_create_post_related;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.zenrorio.zenrorio.ZenrorioResponseHandler;
import com.zenrorio.zenrorio.ZenrorioRestClient;
import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.zenrorio.zenrorio.WebAppInterface;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentGIFSelector extends Fragment{

    View viewOfThisFragment;
    WebViewClient webViewClient;
    WebView webView;
    EditText searchView;
    private final String TAG = "FragmentGIFSelector";

    public FragmentGIFSelector(){

    }

    /**
     * One handler instance serves every request, including the trending one; out-of-date responses
     * are filtered out in onSuccess.
     */
    ZenrorioResponseHandler zenrorioResponseHandler = new ZenrorioResponseHandler(getActivity(), ReferenceHolder.TOP_REFRESH) {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);

            Log.d("gif_logs", "FragmentGIFSelector.makeRequestForGIFs().onSuccess() response = " + response.toString());
            // A response is kept only if its "query" matches the current text, or if the text is
            // shorter than two characters. Example: with "cats" in the box, a late reply for "cat"
            // is dropped; with an empty box, the trending reply is shown.
            if (response.optString("query", "").equals(searchView.getText().toString()) || searchView.getText().toString().length() < 2) {
                // A missing or non-array "temp" leaves the current results untouched.
                JSONArray array = response.optJSONArray("temp");
                if (array != null) {
                    JSONObject pointerObject = new JSONObject();
                    try {
                        pointerObject.put("arrayPointer", array);
                        // Taken under the same lock that onPageFinished holds while reading the
                        // field.
                        synchronized (dataLock){
                            object = pointerObject;
                        }
                        // Reloading the page fires onPageFinished again, and that is what hands
                        // the new data to the page.
                        webView.loadUrl("file:///android_asset/gif_list_v1.html");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
            super.onFailure(statusCode, headers, s, throwable);
            // Failures are only logged, so the WebView keeps showing the previous results.
            Log.d("gif_logs", "FragmentGIFSelector.makeRequestForGIFs().onFailure() s = " + s);
        }
    };

    /**
     * An empty private class whose single instance serves only as a monitor for the object field.
     */
    private class DataLock{

    }
    private final DataLock dataLock = new DataLock();
    /**
     * The latest wrapped result, null until the first accepted response; the page is loaded only
     * after this has been set.
     */
    JSONObject object;
    private TextWatcher searchTextWatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // Only inflates and looks up views; onResume depends on searchView and webView being set
        // here.
        viewOfThisFragment = inflater.inflate(R.layout.gif_selector_fragment, container, false);
        searchView = (EditText)viewOfThisFragment.findViewById(R.id.searchView);
        webView = (WebView)viewOfThisFragment.findViewById(R.id.webView);
        return viewOfThisFragment;
    }

    @Override
    public void onResume(){

        super.onResume();

        // to add the javascript support to the view,
        // it is going to be used for rendering the html
        webView.getSettings().setJavaScriptEnabled(true);

        // exposes WebAppInterface to the page's javascript as "Android"
        webView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");

         // Each resume builds a new client, which replaces the one set on an earlier resume.
         webViewClient = new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url){

                synchronized (dataLock) {
                    // The JSON is sent as one JavaScript string literal, so init receives the JSON
                    // text rather than an object literal.
                    webView.loadUrl("javascript:init(" + toScriptString(object.toString()) + ")");
                }
            }
        };

        // now give the custom webViewClient to the webview to use
        webView.setWebViewClient(webViewClient);

        // to add the functionality to the searchView, we're to add a
        // textChangeListener to the editText used as the searchView. The one added on an earlier
        // resume goes first, so each keystroke makes one request.
        searchView.removeTextChangedListener(searchTextWatcher);
        searchView.addTextChangedListener(searchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                Log.d("new_log_seq", "search text = " + s.toString());
                // One-character or empty edits send nothing, and the earlier results stay on
                // screen.
                if(s.length() > 1) {
                    makeRequestForGIFs(s.toString());
                }
            }
        });

        // add the onTouchListener to the webview
        // it is supposed to make the keyboard hide when some action is
        // taken on the webview
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any touch on the WebView hides the soft keyboard; returning false lets the
                // WebView still handle the touch for taps and scrolling.
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return false;
            }
        });

        // Sent on every resume whatever the box holds; its reply is accepted only while the text
        // is shorter than two characters or equals "trending".
        makeRequestForGIFs("trending");
    }

    private static String toScriptString(String value){

        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    private void makeRequestForGIFs(String searchTerm){

        String q = searchTerm;

        RequestParams params = new RequestParams();
        // Sends the search term as q, along with a fixed browser=chrome parameter.
        params.put("q", q);
        params.put("browser", "chrome");

        ZenrorioRestClient.get("gifsearch", params, zenrorioResponseHandler);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Required so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){

        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item already added to the menu, so none show while this fragment is
        // visible.
        menu.clear();
    }
}
