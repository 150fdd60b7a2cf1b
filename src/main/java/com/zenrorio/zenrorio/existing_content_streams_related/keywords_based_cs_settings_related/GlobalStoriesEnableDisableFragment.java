/*
 * Shows a Yes/No switch controlling whether global stories are removed from the current
 * keyword-based content stream, and saves the choice. onViewCreated sets the switch from the
 * stream's remove_global_stories flag and keeps its label in step with the toggle. The done action
 * writes the switch state onto the stream, sets the main settings refresh signal, saves the stream
 * dictionary locally and posts the full settings to "save_settings". A successful post pops the
 * fragment off the back stack.
 */
package com.zenrorio.zenrorio.existing_content_streams_related.keywords_based_cs_settings_related;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.zenrorio.zenrorio.ZenrorioResponseHandler;
import com.zenrorio.zenrorio.ZenrorioRestClient;
import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.zenrorio.zenrorio.helper_objects.KeywordsBasedContentStreamObject;
import com.zenrorio.zenrorio.helper_objects.quick_schedule_account;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

public class GlobalStoriesEnableDisableFragment extends Fragment {

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Leaves a single always-visible done action view as the only item; its clicks are handled
        // by the listener set on that view.
        menu.clear();
        MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, "option 1");
        item.setActionView(R.layout.done_button_for_options_menu);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Switch selectorSwitch = (Switch) getView().findViewById(R.id.selectorSwitch);
                boolean isChecked = selectorSwitch.isChecked();

                KeywordsBasedContentStreamObject contentStreamObject = ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());

                // When the current stream is missing, the tap does nothing: no flag is set,
                // nothing is saved and no request is sent.
                if(contentStreamObject != null) {
                    contentStreamObject.remove_global_stories = isChecked;
                    synchronized (KeywordsBasedCSSettingsMainFragmentSignal.getInstance()) {
                        KeywordsBasedCSSettingsMainFragmentSignal.getInstance().setRefreshMainSettingsFragment(true);
                    }
                    // Saved locally before the post, so the new flag persists even if the request
                    // fails.
                    ReferenceHolder.mainActivity.saveKeywordsBasedContentStreamObjectDictionaryForMainActivity();
                    pushContentStreamSettings();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called, which is what shows the done button.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.global_stories_enable_disable_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView tv = (TextView) getView().findViewById(R.id.tv);
        final Switch selectorSwitch = (Switch) getView().findViewById(R.id.selectorSwitch);

        KeywordsBasedContentStreamObject contentStreamObject = ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());
        if(contentStreamObject != null) {
            // The initial state is set before the listener is attached, so the label is set here
            // explicitly. If the stream is missing, the switch keeps its state and text from the
            // layout.
            if(contentStreamObject.remove_global_stories)  {
                selectorSwitch.setChecked(true);
                selectorSwitch.setText("Yes");
            }
            else {
                selectorSwitch.setChecked(false);
                selectorSwitch.setText("No");
            }
        }

        // Keeps the label matching the switch as the user toggles it: checked shows "Yes" and
        // unchecked shows "No".
        selectorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectorSwitch.setText("Yes");
                } else {
                    selectorSwitch.setText("No");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sends the same request as the country screen: the stream's keywords, negative keywords,
     * country, auto-posting quick schedule accounts and remove_global_stories flag, plus fixed
     * constants for every other field.
     */
    private void pushContentStreamSettings() {
        KeywordsBasedContentStreamObject contentStreamObject =
                ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());

        if(contentStreamObject != null) {
            RequestParams params = new RequestParams();
            params.put("account", ReferenceHolder.mainActivity.getCurrentAccountID());
            params.put("stream_type", contentStreamObject.stream_type);
            params.put("stream_id", contentStreamObject.id);
            params.put("stream_name", contentStreamObject.name);
            params.put("posts_per_day", 3);
            params.put("time_zone", "US/Pacific");
            params.put("shorten_url", 0);
            params.put("ea_auto_post", 0);
            params.put("keywords", contentStreamObject.keywords);
            params.put("negative_keywords", contentStreamObject.negative_keywords);
            params.put("country", contentStreamObject.country);
            params.put("company_feed", 0);
            params.put("post_accounts", "");
            params.put("no_post_accounts", "");
            params.put("shuffle", 0);
            params.put("publish_interval", 3);
            params.put("stop_never", 1);
            params.put("stop_posting_date", "");
            params.put("start_posting_date", "");
            params.put("auto_post", 0);
            // Keeps only the accounts whose auto_post flag is true.
            ArrayList<quick_schedule_account> quick_schedule_accounts = new ArrayList<quick_schedule_account>();
            for(int i = 0; i < contentStreamObject.quick_schedule_accounts.size(); i++) {
                if(contentStreamObject.quick_schedule_accounts.get(i).auto_post)
                    quick_schedule_accounts.add(contentStreamObject.quick_schedule_accounts.get(i));
            }
            StringBuilder quick_schedule_accounts_string = new StringBuilder("");
            // Comma-joins the kept IDs: IDs 12 and 30 give "12,30", and no accounts give an empty
            // string.
            for (int i = 0; i < quick_schedule_accounts.size(); i++ ) {
                quick_schedule_accounts_string.append(quick_schedule_accounts.get(i).id);
                if(i < quick_schedule_accounts.size() - 1) {
                    quick_schedule_accounts_string.append(",");
                }
            }
            params.put("quick_schedule_accounts", quick_schedule_accounts_string.toString());
            // The flag just copied from the switch is sent as 1 when checked and 0 otherwise.
            if(contentStreamObject.remove_global_stories)
                params.put("remove_global_stories", 1);
            else
                params.put("remove_global_stories", 0);

            ZenrorioRestClient.post("save_settings", params, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    ReferenceHolder.processPushKeywordsBasedContentStreamSettingsResponse(response);
                    // When this fragment is the only back stack entry, the pop returns to the
                    // root, so the drawer icon is restored first.
                    if(ReferenceHolder.mainActivity.getSupportFragmentManager().getBackStackEntryCount() == 1) {
                        ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();
                    }
                    ReferenceHolder.mainActivity.getSupportFragmentManager().popBackStackImmediate();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A failure leaves the screen open with the local change already saved; only
                    // the base handler reacts.
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });
        }
    }
}
