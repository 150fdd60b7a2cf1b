/*
 * Lets the user name a feeds-based content stream, open two screens that pick auto-post and
 * one-click-schedule accounts, and save with a Done action. All three screens work on the same
 * FeedsBasedContentStreamObject, looked up in the main activity's dictionary by the current
 * content stream ID, so flags toggled on the selection screens are what pushContentStreamSettings
 * later sends. On resume, a one-shot flag in FeedsBasedCSSetupStepTwoMainFragmentSignal decides
 * whether settings are fetched again from get_settings and the name field refilled. Saving posts
 * the name, both account lists and a set of constant settings to save_settings; on success it
 * reloads the accounts and the navigation drawer.
 */
package com.zenrorio.zenrorio.add_content_streams_related.add_feeds_based_cs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrorio.zenrorio.ZenrorioResponseHandler;
import com.zenrorio.zenrorio.ZenrorioRestClient;
import com.zenrorio.zenrorio.MainActivity;
import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.zenrorio.zenrorio.existing_content_streams_related.feeds_based_cs_settings_related.FeedsBasedCSSettingsFragment;
import com.zenrorio.zenrorio.helper_objects.FeedsBasedContentStreamObject;
import com.zenrorio.zenrorio.helper_objects.PostingAccount;
import com.zenrorio.zenrorio.helper_objects.quick_schedule_account;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

public class FeedsBasedCSSetupStepTwo extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the Done action appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing removes items added earlier by the activity or other fragments, so this
        // screen's Done action is the only item.
        menu.clear();

        MenuItem item = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "option 1");

        // With a custom action view, clicks go to the listener set on that view below, not to
        // onOptionsItemSelected.
        item.setActionView(R.layout.done_button_for_options_menu);

        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Relies on the fragment's view already existing; getView() returns null before
        // onCreateView has returned.
        LinearLayout nameLayout = (LinearLayout) getView().findViewById(R.id.ll3);
        TextView nameLabel = (TextView) nameLayout.findViewById(R.id.nameLabelTV);
        final EditText nameEditText = (EditText) nameLayout.findViewById(R.id.nameValueET);

        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name blocks saving and shows a toast; any non-empty text, even only
                // spaces, is accepted.
                if (!nameEditText.getText().toString().isEmpty()) {
                    FeedsBasedContentStreamObject feedsBasedContentStreamObject = ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());
                    if (feedsBasedContentStreamObject != null) {
                        // The name is written into the shared stream object first because
                        // pushContentStreamSettings reads it from there, not from the field.
                        feedsBasedContentStreamObject.name = nameEditText.getText().toString();
                    }

                    // If the current stream is not in the dictionary, this sends nothing and the
                    // tap has no visible effect.
                    pushContentStreamSettings();
                } else {
                    ReferenceHolder.showToast("Please enter a name for the content stream");
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_feeds_based_cs_step_2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final LinearLayout autoPostToTheseAccountsLayout = (LinearLayout) getView().findViewById(R.id.ll1);
        TextView autoPostToTheseAccountsLabel = (TextView) autoPostToTheseAccountsLayout.findViewById(R.id.autoPustToTheseAccountsTV);

        final LinearLayout oneClickScheduleToTheseAccountsLayout = (LinearLayout) getView().findViewById(R.id.ll2);
        TextView oneClickScheduleToTheseAccountsLabel = (TextView) oneClickScheduleToTheseAccountsLayout.findViewById(R.id.oneClickScheduleToTheseAccontsTV);

        final LinearLayout nameLayout = (LinearLayout) getView().findViewById(R.id.ll3);
        TextView nameLabel = (TextView) nameLayout.findViewById(R.id.nameLabelTV);
        final EditText nameEditText = (EditText) nameLayout.findViewById(R.id.nameValueET);

        // Both rows open a selection screen on the back stack and swap the drawer icon for a back
        // button; the selection screen's Done pops back to this one.
        autoPostToTheseAccountsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();

                FeedsBasedCSSetupStepTwoAutoPostSelection feedsBasedCSSetupStepTwoAutoPostSelection = new FeedsBasedCSSetupStepTwoAutoPostSelection();
                ReferenceHolder.mainActivity.showFragment(feedsBasedCSSetupStepTwoAutoPostSelection, true);
            }
        });

        oneClickScheduleToTheseAccountsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();

                FeedsBasedCSSetupStepTwoOneClickScheduleSelection feedsBasedCSSetupStepTwoOneClickScheduleSelection = new FeedsBasedCSSetupStepTwoOneClickScheduleSelection();
                ReferenceHolder.mainActivity.showFragment(feedsBasedCSSetupStepTwoOneClickScheduleSelection, true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean refreshMainSettingsFragment = false;

        // The flag is read and cleared under the singleton's lock, so one raised signal is
        // consumed by a single resume; the network call runs after the lock is released.
        synchronized (FeedsBasedCSSetupStepTwoMainFragmentSignal.getInstance()) {
            if (FeedsBasedCSSetupStepTwoMainFragmentSignal.getInstance().isRefreshMainSettingsFragment()) {
                refreshMainSettingsFragment = true;

                FeedsBasedCSSetupStepTwoMainFragmentSignal.getInstance().setRefreshMainSettingsFragment(false);
            }
        }

        if (refreshMainSettingsFragment) {
            // Nothing is fetched unless both the current account and the current stream are found.
            PostingAccount account = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());
            FeedsBasedContentStreamObject feedsBasedContentStreamObject = ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());

            if ((account != null) && (feedsBasedContentStreamObject != null)) {
                getContentStreamSettings(account.id, feedsBasedContentStreamObject.stream_type, feedsBasedContentStreamObject.id);
            }
        }
    }

    /**
     * Posts account ID, stream type and stream ID to get_settings; on success it merges the
     * returned JSON into the stored stream object, persists the dictionary, then refills the name
     * field through setupDisplay.
     */
    private void getContentStreamSettings(int accountID, String streamType, int streamID) {
        Log.d("new_log_seq", FeedsBasedCSSettingsFragment.class + ".getContentStreamSettings() called");

        RequestParams params = new RequestParams();
        params.put("account", accountID);
        params.put("stream_type", streamType);
        params.put("stream_id", streamID);

        ZenrorioRestClient.post("get_settings", params, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                ReferenceHolder.augmentFeedsBasedContentStreamFromJSON(response);

                ReferenceHolder.mainActivity.saveFeedsBasedContentStreamSettingsDictionaryForMainActivity();

                // The response can arrive after the view is gone; any exception from setupDisplay,
                // such as from getView() being null, is swallowed, and the merged and saved
                // settings are kept.
                try {
                    setupDisplay();
                } catch (Exception ignored) {

                }
            }

            // Failure only runs the base handler; the stored stream object and the name field stay
            // as they were.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Shows the stored stream name in an empty field; a name the user has typed and not yet saved
     * stays. Nothing changes if the current stream is not in the dictionary.
     */
    private void setupDisplay() {
        LinearLayout nameLayout = (LinearLayout) getView().findViewById(R.id.ll3);
        TextView nameLabel = (TextView) nameLayout.findViewById(R.id.nameLabelTV);
        EditText nameEditText = (EditText) nameLayout.findViewById(R.id.nameValueET);

        FeedsBasedContentStreamObject feedsBasedContentStreamObject = ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());
        if (feedsBasedContentStreamObject != null && nameEditText.getText().toString().isEmpty()) {
            nameEditText.setText(feedsBasedContentStreamObject.name);
        }
    }

    /**
     * Sends the current stream's settings to save_settings. Only the name and the two account
     * selections come from the stream object; every other field is a constant sent with each save.
     */
    private void pushContentStreamSettings() {
        final FeedsBasedContentStreamObject feedsBasedContentStreamObject = ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());

        // With no stream object for the current ID, no request is made.
        if (feedsBasedContentStreamObject != null) {
            RequestParams params = new RequestParams();

            params.put("account", ReferenceHolder.mainActivity.getCurrentAccountID());
            params.put("stream_type", feedsBasedContentStreamObject.stream_type);
            params.put("stream_id", feedsBasedContentStreamObject.id);

            params.put("stream_name", feedsBasedContentStreamObject.name);
            params.put("posts_per_day", 3);
            params.put("time_zone", "US/Pacific");
            params.put("shorten_url", 0);
            params.put("ea_auto_post", 0);

            params.put("keywords", "");
            params.put("negative_keywords", "");

            params.put("country", "us");
            params.put("company_feed", 0);

            ArrayList<Integer> post_accounts = new ArrayList<Integer>();
            ArrayList<Integer> no_post_accounts = new ArrayList<Integer>();

            // Each auto-posting account lands in exactly one of two lists by its auto_post flag;
            // for example IDs 4 and 7 checked and 9 unchecked give post_accounts 4,7 and
            // no_post_accounts 9.
            for (int i = 0; i < feedsBasedContentStreamObject.auto_posting_accounts.size(); i++) {
                if (feedsBasedContentStreamObject.auto_posting_accounts.get(i).auto_post) {
                    post_accounts.add(feedsBasedContentStreamObject.auto_posting_accounts.get(i).id);
                } else {
                    no_post_accounts.add(feedsBasedContentStreamObject.auto_posting_accounts.get(i).id);
                }
            }

            StringBuilder post_accounts_string_builder = new StringBuilder("");
            StringBuilder no_post_accounts_string_builder = new StringBuilder("");

            // Comma-joined without a trailing comma, since the separator is skipped after the last
            // index; an empty list yields an empty string.
            for (int i = 0; i < post_accounts.size(); i++) {
                post_accounts_string_builder.append(post_accounts.get(i));

                if (i < post_accounts.size() - 1) {
                    post_accounts_string_builder.append(",");
                }
            }

            for (int i = 0; i < no_post_accounts.size(); i++) {
                no_post_accounts_string_builder.append(no_post_accounts.get(i));

                if (i < no_post_accounts.size() - 1) {
                    no_post_accounts_string_builder.append(",");
                }
            }

            params.put("post_accounts", post_accounts_string_builder.toString());
            params.put("no_post_accounts", no_post_accounts_string_builder.toString());

            params.put("shuffle", 0);
            params.put("publish_interval", 3);
            params.put("stop_never", 1);
            params.put("stop_posting_date", "");
            params.put("start_posting_date", "");

            // auto_post is 1 when at least one account is checked; unchecking every account sends
            // 0 together with an empty post_accounts.
            if (post_accounts.size() > 0) {
                params.put("auto_post", 1);
            } else {
                params.put("auto_post", 0);
            }

            ArrayList<quick_schedule_account> selectedQuickScheduleAccounts = new ArrayList<quick_schedule_account>();

            // Only quick-schedule accounts with auto_post set are sent; unchecked ones are left
            // out rather than listed separately.
            for (int i = 0; i < feedsBasedContentStreamObject.quick_schedule_accounts.size(); i++) {
                if (feedsBasedContentStreamObject.quick_schedule_accounts.get(i).auto_post) {
                    selectedQuickScheduleAccounts.add(feedsBasedContentStreamObject.quick_schedule_accounts.get(i));
                }
            }

            StringBuilder selectedQuickScheduleAccountsStringBuilder = new StringBuilder("");

            for (int i = 0; i < selectedQuickScheduleAccounts.size(); i++) {
                selectedQuickScheduleAccountsStringBuilder.append(selectedQuickScheduleAccounts.get(i).id);
                if (i < selectedQuickScheduleAccounts.size() - 1) {
                    selectedQuickScheduleAccountsStringBuilder.append(",");
                }
            }

            params.put("quick_schedule_accounts", selectedQuickScheduleAccountsStringBuilder.toString());
            params.put("remove_global_stories", 0);

            ZenrorioRestClient.post("save_settings", params, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    ReferenceHolder.processPushFeedsBasedContentStreamSettingsResponse(response);

                    // After a successful save the activity is switched to its fresh-restart use
                    // case and cleaned up before the accounts are requested again, and the drawer
                    // is rebuilt with a top refresh.
                    ReferenceHolder.mainActivity.setCurrentUseCaseOfThisActivity(MainActivity.CurrentUseCaseOfThisActivity.ThisIsAFreshAppRestart);
                    ReferenceHolder.mainActivity.cleanUpIfNeededBeforeRequestForAccountsFromNetwork();

                    ReferenceHolder.mainActivity.getAccountsFromNetworkAndReloadNavDrawer(ReferenceHolder.TOP_REFRESH);
                }

                // Failure only calls the base handler; the edits stay in the local stream object,
                // so tapping Done again resends them.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });
        }
    }
}
