/*
 * Shows the server's plans page in a WebView that carries the session cookies from the shared
 * cookie store. Each onResume hides the floating button, sets the toolbar title, empties the
 * WebView cookie jar, copies the stored cookies in, configures the WebView and loads BASE_URL +
 * "pricing". A navigation to exactly BASE_URL is caught and handed to
 * ReferenceHolder.restartTheAppAfterPayment() instead of being loaded. The back key steps back
 * through the WebView history while it can, and otherwise passes through to the activity.
 */
package com.zenrorio.zenrorio;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cz.msebera.android.httpclient.cookie.Cookie;

import java.util.List;

public class FragmentPricing extends Fragment{

    //fields
    private WebView webView;
    private View viewOfThisFragment;


    //methods
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater){
        super.onCreateOptionsMenu(menu, menuInflater);
        // Runs after super, so every item the activity added is removed and this screen shows an
        // empty menu.
        menu.clear();
    }

    public void onCreate(Bundle saveInstanceState){
        super.onCreate(saveInstanceState);
        // Without this flag onCreateOptionsMenu above is never called for this fragment.
        setHasOptionsMenu(true);

    } // end of onCreate()



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept in a field because onResume looks up the WebView inside it.
        viewOfThisFragment = inflater.inflate(R.layout.pricing_fragment, container, false);

        return viewOfThisFragment;
    } // end of onCreateView()



    @Override
    public void onResume() {
        super.onResume();

        ReferenceHolder.mainActivity.FAB.hide();
        ReferenceHolder.mainActivity.setToolbarTitle("Plans");

        // onResume runs on every return to this fragment, so the WebView is reconfigured and the
        // page reloaded each time.
        webView = (WebView) viewOfThisFragment.findViewById(R.id.webView);

        CookieManager cookieManager = CookieManager.getInstance();
        // Drops every cookie the WebView holds for any site, so afterwards it has only what the
        // store copies in for BASE_URL.
        cookieManager.removeAllCookie();
        syncCookieStoreToWebView(cookieManager);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Appends " as_android" to the current agent string rather than replacing it, so the
        // default text stays as the prefix.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " as_android");

        webView.setWebViewClient(new WebViewClient()
        {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.d("new_log_seq", "FragmentPricing.webView.setWebViewClient() now loading url = " + url);

                // Exact string match: BASE_URL + "pricing" or BASE_URL with a query does not
                // match; returning true stops the WebView from loading it.
                if (url.equals(ReferenceHolder.BASE_URL)) {

                    ReferenceHolder.restartTheAppAfterPayment();
                    return true;
                }
                // False lets the WebView load any other URL itself.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The full-screen loader is shown here and hidden on finish or error, so a failed
                // load doesn't leave it up.
                ReferenceHolder.showProgressDialog(ReferenceHolder.FULL_SCREEN_REFRESH);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ReferenceHolder.hideProgressDialog(ReferenceHolder.FULL_SCREEN_REFRESH);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                ReferenceHolder.hideProgressDialog(ReferenceHolder.FULL_SCREEN_REFRESH);
            }
        });

        webView.loadUrl(ReferenceHolder.BASE_URL + "pricing");

        // The root view must be focusable and focused to receive key events, or the back-key
        // listener below never fires.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {

                Log.d("new_log_seq", "FragmentPricing.webView.onKey() called");

                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    Log.d("new_log_seq", "FragmentPricing.webView.onKey() back button called");

                    if (webView.canGoBack()) {
                        Log.d("new_log_seq", "FragmentPricing.webView.canGoBack() = true");
                        webView.goBack();
                        return true;
                    }

                    Log.d("new_log_seq", "FragmentPricing.webView.canGoBack() = false");
                }
                // Returning false for a back press with no history, and for any other key, leaves
                // it to the activity.
                return false;
            }
        });

    } // end of onResume()


    @Override
    public void onPause() {
        super.onPause();

    }



    /**
     * Writes each stored cookie to BASE_URL as "name=value;", so name "sid" with value "42"
     * becomes "sid=42;", and a null value becomes the text "null". Domain, path and expiry are not
     * carried over. An empty store does nothing and never creates the CookieSyncManager.
     */
    public void syncCookieStoreToWebView(CookieManager cookieManager) {

        // Now, we are going to sync them to the WebView.
        List<Cookie> cookies = ReferenceHolder.getCookieStore().getCookies();
        if (!cookies.isEmpty()) {
            CookieSyncManager.createInstance(getActivity());

            for (int index = 0; index < cookies.size(); index++) {
                String cookieString = cookies.get(index).getName() + "=" + cookies.get(index).getValue() + ";";
                cookieManager.setCookie(ReferenceHolder.BASE_URL, cookieString);
                CookieSyncManager.getInstance().sync();
            }
        }

    } // end of syncCookieStoreToWebView



} // end of class
