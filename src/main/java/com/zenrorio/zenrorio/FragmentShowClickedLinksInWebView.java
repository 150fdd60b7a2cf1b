package com.zenrorio.zenrorio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of a story or a queued post, given as the "url" argument, inside the app.
 */
public class FragmentShowClickedLinksInWebView extends Fragment {
    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // Links inside the page open here too, not in another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString("url"));
        return webView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The app leaves while the page shows: the return keeps this screen. Going back removes it.
        if (!isRemoving()) {
            synchronized (OpenedBrowserAppToViewPost.getInstance()) {
                OpenedBrowserAppToViewPost.setFlag(true);
            }
        }
    }
}
