/*
 * Shows three image buttons for social sign-in. Each button opens FragmentWebView with a relative
 * login path and the type "login", shown through the host GatewayActivity2 under the tag
 * "webview". The host activity must be a GatewayActivity2, because both onCreateView and the click
 * handler cast to it.
 */
package com.zenrorio.zenrorio;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

/**
 * Login screen offering sign-in through social media platforms.
 */
public class FragmentLoginScreen extends Fragment
{
    ImageView tvFacebookLogin;
    ImageView tvTwitterLogin;
    ImageView tvLinkedinLogin;
    WebView webView;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView=inflater.inflate(R.layout.login_screen, container, false);

        tvFacebookLogin = (ImageView) rootView.findViewById(R.id.facebook_login);
        tvTwitterLogin = (ImageView) rootView.findViewById(R.id.twitter_login);
        tvLinkedinLogin = (ImageView) rootView.findViewById(R.id.linkedin_login);

        // Runs after the three views are found, because the listeners are set on those views.
        setLoginClickListeners();

        GatewayActivity2 activityRef = ((GatewayActivity2)getActivity());
        // Turns on the up arrow in the host's support action bar.
        activityRef.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts in to onCreateOptionsMenu. Here that method adds nothing and, unlike the help
        // screen, leaves existing menu items in place.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,
                                    MenuInflater inflater) {
    }

    private void setLoginClickListeners() {
        tvFacebookLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The paths are relative, and the three buttons differ only in the path each one
                // passes.
                goToWebViewFragment("login/facebook/");
            }
        });

        tvTwitterLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToWebViewFragment("login/twitter/");
            }
        });

        tvLinkedinLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToWebViewFragment("login/linkedin-oauth2/");
            }
        });
    }

    public  void goToWebViewFragment(String url)
    {
        FragmentWebView fragmentWebView= new FragmentWebView();
        Bundle bundle= new Bundle();
        // Values passed as arguments, unlike constructor values, are kept when the system
        // re-creates the fragment.
        bundle.putString("path", url);
        bundle.putString("type", "login"); //"login" marks the webview as loading a social media login page.
        fragmentWebView.setArguments(bundle);
        ((GatewayActivity2)getActivity()).showFragment(fragmentWebView, "webview");
    }
}
