/*
 * All state is reached through ReferenceHolder.mainActivity: the stream is looked up in its
 * keywords-based dictionary by the current content stream id. The view wires taps to the two
 * sub-screens. Each resume shows the cached name at once, then asks the server for the stream's
 * settings, merges the reply into the dictionary, saves it and shows the name again. The toolbar's
 * Done action is the only way forward from this screen.
 */
package com.zenrorio.zenrorio.add_content_streams_related.add_keywords_based_cs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenrorio.zenrorio.MainActivity;
import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.zenrorio.zenrorio.ZenrorioResponseHandler;
import com.zenrorio.zenrorio.ZenrorioRestClient;
import com.zenrorio.zenrorio.existing_content_streams_related.keywords_based_cs_settings_related.KeywordsBasedCSNameAcceptorFragment;
import com.zenrorio.zenrorio.existing_content_streams_related.keywords_based_cs_settings_related.KeywordsBasedOneClickToTheseAccountsFragment;
import com.zenrorio.zenrorio.helper_objects.KeywordsBasedContentStreamObject;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Step two of keywords-based content stream setup, after its feeds counterpart: the new stream (the
 * current one) gets its name and 1-click accounts on the existing sub-screens, which save them
 * themselves; Done reloads the dashboard, where the new stream is selected.
 */
public class KeywordsBasedCSSetupStepTwo extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is never called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops actions left by the activity or earlier screens, so Done is the
        // only toolbar action here.
        menu.clear();

        MenuItem item = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "option 1");
        item.setActionView(R.layout.done_button_for_options_menu);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // A custom action view takes its own clicks, which do not reach onOptionsItemSelected, so
        // the listener sits on the view itself.
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReferenceHolder.mainActivity.setCurrentUseCaseOfThisActivity(MainActivity.CurrentUseCaseOfThisActivity.ThisIsAFreshAppRestart);
                ReferenceHolder.mainActivity.cleanUpIfNeededBeforeRequestForAccountsFromNetwork();
                ReferenceHolder.mainActivity.getAccountsFromNetworkAndReloadNavDrawer(ReferenceHolder.TOP_REFRESH);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The feeds-based step-2 layout is reused; its auto-post row is hidden in onViewCreated.
        return inflater.inflate(R.layout.add_feeds_based_cs_step_2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A keywords-based stream has no auto-post accounts.
        getView().findViewById(R.id.ll1).setVisibility(View.GONE);

        // The drawer icon is swapped for a back button before the sub-screen is shown, for both
        // rows that open one.
        getView().findViewById(R.id.ll2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                ReferenceHolder.mainActivity.showFragment(new KeywordsBasedOneClickToTheseAccountsFragment(), true);
            }
        });

        EditText nameEditText = (EditText) getView().findViewById(R.id.ll3).findViewById(R.id.nameValueET);
        // Not focusable, so a tap opens no keyboard here; the name is edited only on the name
        // acceptor screen.
        nameEditText.setFocusable(false);
        nameEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                ReferenceHolder.mainActivity.showFragment(new KeywordsBasedCSNameAcceptorFragment(), true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden on every resume, including each return from a sub-screen.
        ReferenceHolder.mainActivity.FAB.setVisibility(View.GONE);

        // The stream's accounts come with its settings; the sub-screens read them from the dictionary.
        KeywordsBasedContentStreamObject stream = ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());
        // Null when the dictionary has no stream for the current id; then nothing is shown and no
        // request is sent.
        if (stream != null) {
            // The cached name shows at once; the server's reply may replace it below.
            showName(stream);
            RequestParams params = new RequestParams();
            params.put("account", ReferenceHolder.mainActivity.getCurrentAccountID());
            params.put("stream_type", stream.stream_type);
            params.put("stream_id", stream.id);
            // The server finds the stream by account, stream type and stream id together.
            ZenrorioRestClient.post("get_settings", params, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    ReferenceHolder.augmentKeywordsBasedContentStreamFromJSON(response);
                    // Saved after the merge, so the stored dictionary holds the settings just
                    // received.
                    ReferenceHolder.mainActivity.saveKeywordsBasedContentStreamObjectDictionaryForMainActivity();
                    // Looked up again instead of reusing stream, so the name shown is whatever the
                    // dictionary holds after the merge.
                    KeywordsBasedContentStreamObject updated = ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());
                    // The reply can arrive after the user has left and the view is gone; showName
                    // would then fail on a null view.
                    if (updated != null && getView() != null) {
                        showName(updated);
                    }
                }
            });
        }
    }

    /**
     * Requires a view; it also sets the row's label, which the shared layout does not make
     * specific to this screen.
     */
    private void showName(KeywordsBasedContentStreamObject stream) {
        LinearLayout nameLayout = (LinearLayout) getView().findViewById(R.id.ll3);
        ((EditText) nameLayout.findViewById(R.id.nameValueET)).setText(stream.name);
        ((TextView) nameLayout.findViewById(R.id.nameLabelTV)).setText("Name");
    }
}
