/*
 * Lets the user pick which accounts the current feeds-based content stream auto-posts to, then
 * saves the stream's settings on the server. The list shown is the stream object's own
 * auto_posting_accounts list from the main activity's dictionary, so checkbox changes edit that
 * object in place. The Done action raises the shared refresh signal, saves the dictionary and
 * posts the settings to "save_settings", splitting the accounts into posted and not-posted ID
 * lists; on success it pops this fragment. Nothing is fetched from the server here, so the screen
 * shows whatever the dictionary already holds.
 */
package com.zenrorio.zenrorio.existing_content_streams_related.feeds_based_cs_settings_related;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrorio.zenrorio.ZenrorioResponseHandler;
import com.zenrorio.zenrorio.ZenrorioRestClient;
import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.zenrorio.zenrorio.helper_objects.FeedsBasedContentStreamObject;
import com.zenrorio.zenrorio.helper_objects.auto_posting_account;
import com.zenrorio.zenrorio.helper_objects.quick_schedule_account;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeedsBasedCSAutoPostStoriesToTheseAccountsFragment extends Fragment {

    /**
     * Starts as an empty placeholder, and onViewCreated replaces it with the stream object's list
     * when one exists.
     */
    ArrayList<auto_posting_account> dataSet = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is never called and the Done action does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        MenuItem menuItem = menu.add(Menu.NONE, 1, Menu.NONE, "option 1");
        menuItem.setActionView(R.layout.done_button_for_options_menu);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Takes the signal singleton's lock while raising its refresh flag, so code that
                // locks the same instance reads a settled value.
                synchronized (FeedsBasedCSSettingsMainFragmentSignal.getInstance()) {

                    FeedsBasedCSSettingsMainFragmentSignal.getInstance().setRefreshMainSettingsFragment(true);

                }

                // This save and the flag above both happen before the request, so they stand even
                // if the server rejects it.
                ReferenceHolder.mainActivity.saveFeedsBasedContentStreamSettingsDictionaryForMainActivity();

                pushContentStreamSettings();
            }
        });
    }



    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.one_click_to_these_accounts_fragment, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView lv = (ListView) getView().findViewById(R.id.lv);

        // Resource 0 is never inflated, because getView builds its own row.
        AutoPostAccountsAdapter adapter = new AutoPostAccountsAdapter(getActivity(), 0, dataSet);

        lv.setAdapter(adapter);

        // If the current stream has no entry, dataSet stays empty and the list shows nothing.
        FeedsBasedContentStreamObject feedsBasedContentStreamObject = ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());

        if (feedsBasedContentStreamObject != null) {

            // the adapter reads the field directly, so swapping the list is enough
            dataSet = feedsBasedContentStreamObject.auto_posting_accounts;


            // Toggles now land on the objects held in the dictionary, which is where
            // pushContentStreamSettings reads them back.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void pushContentStreamSettings() {

        // Looked up again rather than read from dataSet. It is the same list when the view found
        // the stream, and with no entry nothing is sent.
        FeedsBasedContentStreamObject feedsBasedContentStreamObject = ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());
        if (feedsBasedContentStreamObject != null) {

            RequestParams requestParams = new RequestParams();

            // Apart from the account, stream type, ID and name, the values in this request are
            // constants and are not read from the stream object.
            requestParams.put("account", ReferenceHolder.mainActivity.getCurrentAccountID());
            requestParams.put("stream_type", feedsBasedContentStreamObject.stream_type);
            requestParams.put("stream_id", feedsBasedContentStreamObject.id);
            requestParams.put("stream_name", feedsBasedContentStreamObject.name);
            requestParams.put("posts_per_day", 3);
            requestParams.put("time_zone", "US/Pacific");
            requestParams.put("shorten_url", 0);
            requestParams.put("ea_auto_post", 0);
            requestParams.put("keywords", "");
            requestParams.put("negative_keywords", "");
            requestParams.put("country", "us");
            requestParams.put("company_feed", 0);
            ArrayList<Integer> autoPostAccountIDS = new ArrayList<>();

            ArrayList<Integer> noPostAccountIDS = new ArrayList<>();

            // Each account goes into exactly one of the two lists, according to its auto_post
            // flag.
            for (int i = 0; i < feedsBasedContentStreamObject.auto_posting_accounts.size(); i++) {

                if (feedsBasedContentStreamObject.auto_posting_accounts.get(i).auto_post) {

                    autoPostAccountIDS.add(feedsBasedContentStreamObject.auto_posting_accounts.get(i).id);

                } else {

                    noPostAccountIDS.add(feedsBasedContentStreamObject.auto_posting_accounts.get(i).id);
                }

            }

            StringBuilder selectedStringForAutoPostAccounts = new StringBuilder("");

            StringBuilder selectedStringForNoPostAccounts = new StringBuilder("");

            // Commas go only between IDs. Accounts 5 (on), 7 (off) and 8 (on) give post_accounts
            // "5,8" and no_post_accounts "7", and an empty list gives an empty string.
            for (int i = 0; i < autoPostAccountIDS.size(); i++) {

                selectedStringForAutoPostAccounts.append(autoPostAccountIDS.get(i));

                if (i < autoPostAccountIDS.size() - 1) {
                    selectedStringForAutoPostAccounts.append(",");
                }
            }
            for (int i = 0; i < noPostAccountIDS.size(); i++) {
                selectedStringForNoPostAccounts.append(noPostAccountIDS.get(i));

                if (i < noPostAccountIDS.size() - 1) {
                    selectedStringForNoPostAccounts.append(",");
                }
            }


            requestParams.put("post_accounts", selectedStringForAutoPostAccounts.toString());
            requestParams.put("no_post_accounts", selectedStringForNoPostAccounts.toString());
            requestParams.put("shuffle", 0);
            requestParams.put("publish_interval", 3);
            requestParams.put("stop_never", 1);
            requestParams.put("stop_posting_date", "");
            requestParams.put("start_posting_date", "");
            // auto_post is 1 when at least one account is checked. It is 1 in the example above
            // and 0 with none checked.
            if (autoPostAccountIDS.size() > 0) {

                requestParams.put("auto_post", 1);

            } else {

                requestParams.put("auto_post", 0);

            }

            // Quick-schedule accounts cannot be edited on this screen; the ones already flagged in
            // the stream object are resent as stored.
            ArrayList<quick_schedule_account> quickScheduleAccounts = new ArrayList<>();

            for (int i = 0; i < feedsBasedContentStreamObject.quick_schedule_accounts.size(); i++) {

                if (feedsBasedContentStreamObject.quick_schedule_accounts.get(i).auto_post) {
                    quickScheduleAccounts.add(feedsBasedContentStreamObject.quick_schedule_accounts.get(i));
                }
            }

            StringBuilder quickScheduleAccountsSelectedIDS = new StringBuilder("");

            for (int i = 0; i < quickScheduleAccounts.size(); i++) {

                quickScheduleAccountsSelectedIDS.append(quickScheduleAccounts.get(i).id);

                if (i < quickScheduleAccounts.size() - 1) {
                    quickScheduleAccountsSelectedIDS.append(",");
                }

            }

            requestParams.put("quick_schedule_accounts", quickScheduleAccountsSelectedIDS.toString());

            requestParams.put("remove_global_stories", 0);

            // Each override calls the shared handler's method before its own code.
            ZenrorioRestClient.post("save_settings", requestParams, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH) {


                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    ReferenceHolder.processPushFeedsBasedContentStreamSettingsResponse(response);


                    // When this is the only back-stack entry, the pop empties the stack, so the
                    // back arrow is swapped for the drawer icon first.
                    if (ReferenceHolder.mainActivity.getSupportFragmentManager().getBackStackEntryCount() == 1) {

                        ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();
                    }

                    ReferenceHolder.mainActivity.getSupportFragmentManager().popBackStackImmediate();

                }

                // On failure the fragment stays open, and the flag and the saved dictionary from
                // the click remain.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseBody, throwable);

                }
            });

        }
    }


    private class AutoPostAccountsAdapter extends ArrayAdapter<auto_posting_account> {


        public AutoPostAccountsAdapter(Context context, int resource, List<auto_posting_account> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call, so each row's listener is bound to its own
            // position.
            View singleAccountRowV = LayoutInflater.from(getContext()).inflate(R.layout.account_selector_element, parent, false);


            ImageView providerIV = (ImageView) singleAccountRowV.findViewById(R.id.providerIV);

            ImageView accountIV = (ImageView) singleAccountRowV.findViewById(R.id.accountIV);

            TextView nameTV = (TextView) singleAccountRowV.findViewById(R.id.nameTV);
            CheckBox isSelectedCB = (CheckBox) singleAccountRowV.findViewById(R.id.checkBox);

            // Only twitter, facebook and linkedin set an icon; other providers keep the layout's
            // image.
            if (dataSet.get(position).provider.equals("twitter")) {

                providerIV.setImageResource(R.drawable.twitter_transparent);

            } else if (dataSet.get(position).provider.equals("facebook")) {

                providerIV.setImageResource(R.drawable.facebook_transparent);
            } else if (dataSet.get(position).provider.equals("linkedin")) {

                providerIV.setImageResource(R.drawable.linkedin_transparent);
            }


            ReferenceHolder.imageLoader.displayImage(dataSet.get(position).img_url, accountIV);

            nameTV.setText(dataSet.get(position).name);

            // Set before the listener is attached, so filling in the row does not write back into
            // dataSet.
            isSelectedCB.setChecked(dataSet.get(position).auto_post);

            isSelectedCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    if (b) {

                        // Writes into the stream object's own entry, since dataSet is that
                        // object's list.
                        dataSet.get(position).auto_post = true;
                    } else {

                        dataSet.get(position).auto_post = false;
                    }
                }
            });


            return singleAccountRowV;
        }


        @Override
        public int getCount() {
            // Reads the field, so the count follows the list that onViewCreated swaps in rather
            // than the placeholder given to the constructor.
            return dataSet.size();
        }
    }


}
