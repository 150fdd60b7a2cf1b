package com.zenrorio.zenrorio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.loopj.android.http.PersistentCookieStore;

import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import java.util.List;

/**
 * Runs the web login, add-account and re-authenticate flows. "type" picks the flow and "path" is
 * appended to BASE_URL. Login casts the host to GatewayActivity2 and the other flows to
 * MainActivity.
 */
public class FragmentWebView extends Fragment {

    // fields
    String type, provider;
    WebView webView;

    // Methods
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    } // end of onAttach()

    // Methods
    @Override
    public void onResume() {
        super.onResume();

    } // end of onResume()

    // Fragment methods
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstance) {

        View viewOfThisFragment = inflater.inflate(R.layout.webview_fragment, container, false);

        // retrieve the bundle
        Bundle bundle = getArguments();
        // A missing path loads BASE_URL itself.
        String path = bundle.getString("path", "");
        type = bundle.getString("type", "");
        // determine account type
        if (path.contains("twitter")) {
            provider = "twitter";
        }
        else if (path.contains("facebook")) {
            provider = "facebook";
        }
        else if (path.contains("linkedin")) {
            provider = "linkedin";
        }
        else if (path.contains("instagram")) {
            provider = "instagram";
        }

        // Must run after type is read, since it branches on it, and before loadUrl, since it
        // assigns webView.
        buildWebView(viewOfThisFragment);
        webView.loadUrl(ReferenceHolder.BASE_URL + path);

        // Set the title to login or refresh account or add new account
        if (type.equals("login")) {
            // Set the title
            ((GatewayActivity2)getActivity()).showToolbar();
            ((GatewayActivity2)getActivity()).getSupportActionBar().setTitle("Login");
        }
        else if (type.equals("add_account")) {
            ((MainActivity)getActivity()).getSupportActionBar().setTitle("Add account");
        }
        else if (type.equals("refresh_account")) {
            ((MainActivity)getActivity()).getSupportActionBar().setTitle("Re-Authenticate account");
        }

        return viewOfThisFragment;

    } // end of onCreateView()

    @Override
    public void onCreate(Bundle saveInstanceState){
        super.onCreate(saveInstanceState);
        setHasOptionsMenu(true);
    } // end of onCreate()

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater){
        menu.clear();
    }

    public void buildWebView(final View rootView) {

        webView = (WebView) rootView.findViewById(R.id.webView2);
        CookieManager cookieManager = CookieManager.getInstance();
        // Every flow starts from an empty WebView cookie jar.
        cookieManager.removeAllCookie();

        // only an added account reuses the stored session cookies
        if (type.equals("add_account")) {
            syncCookieStoreToWebView(cookieManager);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " as_android");
        // Clearing both flags keeps the window focusable, so the page's form fields can bring up
        // the soft keyboard.
        this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        webView.setWebViewClient(new WebViewClient()
        {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Check if android_user_id is in the url. This tells us the user is logged in
                if (url.contains("android_user_id")) {

                    // Login and refresh copy the WebView cookies into the store before leaving;
                    // add_account keeps the stored session as is. A URL with the marker under any
                    // other type loads normally.
                    if (type.equals("login")) {

                        syncWebViewToCookieStore();

                        // Return the Main Activity
                        ((GatewayActivity2)getActivity()).goToMainActivity();

                        return true;
                    }
                    else if (type.equals("add_account")) {

                        // get back to main activity
                        getActivity().getSupportFragmentManager().popBackStack();

                        // hide the back button
                        ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();

                        // instantiate Accounts again
                        ReferenceHolder.mainActivity.setCurrentUseCaseOfThisActivity(MainActivity.CurrentUseCaseOfThisActivity.ThisIsAFreshAppRestart);

                        // Cleanup runs before the accounts are fetched again to rebuild the
                        // drawer.
                        ReferenceHolder.mainActivity.cleanUpIfNeededBeforeRequestForAccountsFromNetwork();
                        ReferenceHolder.mainActivity.getAccountsFromNetworkAndReloadNavDrawer(ReferenceHolder.TOP_REFRESH);

                        return true;
                    }
                    else if (type.equals("refresh_account")) {

                        syncWebViewToCookieStore();

                        // get back to main activity
                        getActivity().getSupportFragmentManager().popBackStack();

                        // hide the back button
                        ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();

                        // instantiate Accounts again
                        ReferenceHolder.mainActivity.setCurrentUseCaseOfThisActivity(MainActivity.CurrentUseCaseOfThisActivity.ThisIsAFreshAppRestart);
                        ReferenceHolder.mainActivity.cleanUpIfNeededBeforeRequestForAccountsFromNetwork();
                        ReferenceHolder.mainActivity.getAccountsFromNetworkAndReloadNavDrawer(ReferenceHolder.TOP_REFRESH);

                        return true;
                    }
                }

                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each load hides the WebView behind the progress view; onPageFinished swaps them
                // back.
                webView.setVisibility(View.GONE);
                rootView.findViewById(R.id.webViewProgress2).setVisibility(View.VISIBLE);

                ReferenceHolder.hideKeyboard(webView);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                webView.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.webViewProgress2).setVisibility(View.GONE);

                // Written constant-first, so a null provider just fails the test. The Twitter
                // login error page is backed out of.
                if ("twitter".equals(provider) && url.contains("login/error")) {
                    webView.goBack();
                }
            }

        });

    } // end of buildWebView()


    /**
     * Replaces the whole store with the WebView's cookies for BASE_URL. The text is split on ";"
     * and then on the first "=", so a value keeps its own "=" signs ("k=a=b" has the value "a=b");
     * a part with no "=", such as "flag", is stored with a null value. Names are not trimmed, so
     * "a=1; b=2" gives the names "a" and " b".
     */
    public void syncWebViewToCookieStore() {
        PersistentCookieStore cookieStore = ReferenceHolder.getCookieStore();
        cookieStore.clear();
        CookieManager cookieManager = CookieManager.getInstance();
        String cookiesPlainText = cookieManager.getCookie(ReferenceHolder.BASE_URL);

        String[] cookieParts = cookiesPlainText.split(";");
        Cookie cookie;

        for (int i=0; i<cookieParts.length; i++) {
            String[] aCookie = cookieParts[i].split("=", 2);

            if (aCookie.length == 2) {
                //store in cookie store
                cookie = new BasicClientCookie(aCookie[0], aCookie[1]);
            }
            else {
                cookie = new BasicClientCookie(aCookie[0], null);
            }

            ((BasicClientCookie) cookie).setDomain(ReferenceHolder.BASE_URL);
            cookieStore.addCookie(cookie);
        }

    } // end of syncWebViewToCookieStore


    /**
     * Same copy as in FragmentPricing: name and value only, all on BASE_URL, nothing done for an
     * empty store.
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

    /**
     * Each cookie name for the url is overwritten twice: once with an empty value and a past
     * expiry so the manager drops it, then once with the value ''. A single sync follows the loop.
     */
    public void clearCookies(String url){
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();

        String cookie = cookieManager.getCookie(url);
        String[] cookieParts = cookie.split(";");
        String[] keyValue;
        for(int i=0;i< cookieParts.length;i++){
            keyValue = cookieParts[i].split("=");
            cookieManager.setCookie(url,keyValue[0].trim() + "=; Expires=Mon, 17 Oct 2011 10:47:11 UTC;");
            cookieManager.setCookie(url, keyValue[0].trim() + "=''");
        }
        CookieSyncManager.getInstance().sync();
    } // end of clearCookies


} // end of class
