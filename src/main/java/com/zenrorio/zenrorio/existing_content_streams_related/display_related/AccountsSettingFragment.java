/*
 * Shows the user's accounts with a checkbox each and sends the checked ones back to the server as
 * quick-schedule accounts. Every resume posts to "get-ea-settings", rebuilds dataSet from the
 * "quick_schedule_accounts" array in the response and redraws the list. Checkbox changes write
 * straight into the dataSet entries. The Done action saves the main activity's EA stream
 * dictionary, then posts the checked IDs to "save-ea-settings" and pops this fragment off the back
 * stack on success. dataSet is the one list shared by the fetch callback, the adapter and the
 * push.
 */
package com.zenrorio.zenrorio.existing_content_streams_related.display_related;

import com.zenrorio.zenrorio.helper_objects.quick_schedule_account;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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
import com.zenrorio.zenrorio.helper_objects.EABasedContentStreamObject;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountsSettingFragment extends Fragment {

    /**
     * Shared by reference with the adapter: the fetch callback clears and refills it, the
     * checkboxes flip auto_post on its entries, and the push reads those flags back.
     */
    private ArrayList<quick_schedule_account> dataSet = new ArrayList<>();

    /**
     * Kept so the fetch callback can redraw the list; it is set in onViewCreated, which the
     * fragment lifecycle runs before onResume starts the fetch.
     */
    OneClickAccountsAdapter oneClickAccountsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is never called for this fragment and the Done action
        // does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops items that other menus added, so the bar holds only the Done action.
        menu.clear();
        // Item id 1 and its title are not read anywhere here; the action view set below is what
        // shows on the bar.
        MenuItem menuItem = menu.add(Menu.NONE, 1, Menu.NONE, "option 1");
        menuItem.setActionView(R.layout.done_button_for_options_menu);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The listener sits on the action view itself, since taps on a custom action view are
        // handled by that view rather than delivered as an item selection.
        menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Called before the push, so the local save happens whether or not the server
                // accepts the request.
                ReferenceHolder.mainActivity.saveEABasedContentStreamObjectDictionaryForMainActivity();

                pushContentStreamSettings();

            }
        });
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.one_click_to_these_accounts_fragment, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hides the main activity's floating action button each time the view is built.
        ReferenceHolder.mainActivity.FAB.hide();

        ListView lv = (ListView) getView().findViewById(R.id.lv);

        // Resource 0 is never inflated, because getView is overridden and builds its own row.
        oneClickAccountsAdapter = new OneClickAccountsAdapter(getContext(), 0, dataSet);

        lv.setAdapter(oneClickAccountsAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Refetches on every resume, so checkbox changes that were not pushed are replaced by the
        // server's values once the response arrives.
        getContentStreamSettings();

    }

    private void pushContentStreamSettings() {

        // The stream object only gates the request: if the current stream ID has no entry, nothing
        // is sent. None of its fields go into the request.
        EABasedContentStreamObject eaBasedContentStreamObject = ReferenceHolder.mainActivity.eaBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());

        if (eaBasedContentStreamObject != null) {

            RequestParams requestParams = new RequestParams();

            // These four keys are always sent with empty values alongside the account list.
            requestParams.put("twitter_handle", "");
            requestParams.put("fb_page", "");
            requestParams.put("blog_feed", "");
            requestParams.put("remove_blog_feed", "");


            // Collects the entries whose checkbox is on, in dataSet order.
            ArrayList<quick_schedule_account> autoPostAccounts = new ArrayList<>();

            for (int i = 0; i < dataSet.size(); i++) {

                if (dataSet.get(i).isAuto_post()) {

                    autoPostAccounts.add(dataSet.get(i));
                }
            }


            StringBuilder selectedString = new StringBuilder();


            // Commas go only between IDs. Checked IDs 4, 9 and 12 give "4,9,12", one ID gives "4",
            // and none gives an empty string.
            for (int i = 0; i < autoPostAccounts.size(); i++) {

                selectedString.append(autoPostAccounts.get(i).getId());

                if (i < autoPostAccounts.size() - 1) {

                    selectedString.append(",");
                }

            }

            requestParams.put("quick_schedule_accounts", selectedString.toString());


            // Each override below calls the shared handler's method before its own code.
            ZenrorioRestClient.post("save-ea-settings", requestParams, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH) {


                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    ReferenceHolder.processFeedsBasedContentStreamCreationResponse(response);


                    // Checked before popping: when this fragment is the only back-stack entry, the
                    // pop empties the stack, so the back arrow is swapped for the drawer icon.
                    if (ReferenceHolder.mainActivity.getSupportFragmentManager().getBackStackEntryCount() == 1) {

                        ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();
                    }

                    // Pops at once, so the previous screen is restored before the callback
                    // returns.
                    ReferenceHolder.mainActivity.getSupportFragmentManager().popBackStackImmediate();

                }

                // On failure the fragment stays open and dataSet keeps the user's choices.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseBody, throwable);

                }
            });

        }
    }

    private void getContentStreamSettings() {

        RequestParams requestParams = new RequestParams();

        ZenrorioRestClient.post("get-ea-settings", requestParams, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {

                    // A missing "stream" object or array, or a missing key in any account, throws
                    // and lands in the catch below.
                    JSONObject streamObject = response.getJSONObject("stream");
                    JSONArray eaAcountsArray = streamObject.getJSONArray("quick_schedule_accounts");

                    // the list is reloaded on every resume, so drop the previous entries
                    dataSet.clear();

                    for (int i=0; i < eaAcountsArray.length(); i++){

                        JSONObject accountObject = eaAcountsArray.getJSONObject(i);

                        quick_schedule_account accountSettings = new quick_schedule_account();

                        accountSettings.setStatus(accountObject.getString("status"));
                        accountSettings.setAccount_type(accountObject.getString("account_type"));
                        accountSettings.setName(accountObject.getString("name"));
                        accountSettings.setProvider(accountObject.getString("provider"));
                        accountSettings.setPost_themes(accountObject.getString("post_themes"));
                        accountSettings.setImg_url(accountObject.getString("img_url"));
                        accountSettings.setAuto_post(accountObject.getBoolean("auto_post"));
                        accountSettings.setPage_id(accountObject.getString("page_id"));
                        // This id is what the push later joins into the saved list.
                        accountSettings.setId(accountObject.getInt("id"));
                        accountSettings.setQueued_posts_count(accountObject.getInt("queued_posts_count"));

                        // facebook and instagram accounts are listed only when they are not individual profiles
                        if (accountSettings.getProvider().equals("facebook") || accountSettings.getProvider().equals("instagram")){

                            // The type test ignores case, so "Individual" is also dropped. The
                            // provider test is exact, so a provider of "Facebook" skips this
                            // branch and is always kept.
                            if (!accountSettings.getAccount_type().equalsIgnoreCase("individual")){

                                dataSet.add(accountSettings);
                            }


                        } else  {

                            dataSet.add(accountSettings);
                        }


                    }
                    // One redraw after the whole array is read.
                    oneClickAccountsAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    // The list shows the entries read before the bad one.
                    Log.e("new_log_seq", "AccountsSettingFragment.getContentStreamSettings() " + e.getMessage());
                    oneClickAccountsAdapter.notifyDataSetChanged();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                super.onFailure(statusCode, headers, responseBody, throwable);
            }
        });
    }


    private class OneClickAccountsAdapter extends ArrayAdapter<quick_schedule_account> {


        public OneClickAccountsAdapter(Context context, int resource, List<quick_schedule_account> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call and convertView is not reused, so each row
            // gets its own listener bound to its own position.
            View singleAccountRowV = LayoutInflater.from(getContext()).inflate(R.layout.account_selector_element, parent, false);


            ImageView providerIV = (ImageView) singleAccountRowV.findViewById(R.id.providerIV);

            ImageView accountIV = (ImageView) singleAccountRowV.findViewById(R.id.accountIV);

            TextView nameTV = (TextView) singleAccountRowV.findViewById(R.id.nameTV);
            CheckBox isSelectedCB = (CheckBox) singleAccountRowV.findViewById(R.id.checkBox);

            // Only twitter, facebook and linkedin set an icon. Any other provider, such as
            // instagram accounts kept by the fetch, keeps whatever image the layout gives.
            if (dataSet.get(position).getProvider().equals("twitter")) {

                providerIV.setImageResource(R.drawable.twitter_transparent);

            } else if (dataSet.get(position).getProvider().equals("facebook")) {

                providerIV.setImageResource(R.drawable.facebook_transparent);
            } else if (dataSet.get(position).getProvider().equals("linkedin")) {

                providerIV.setImageResource(R.drawable.linkedin_transparent);
            }


            ReferenceHolder.imageLoader.displayImage(dataSet.get(position).getImg_url(), accountIV);

            nameTV.setText(dataSet.get(position).getName());

            // Set before the listener is attached, so filling in the row does not write back into
            // dataSet.
            isSelectedCB.setChecked(dataSet.get(position).isAuto_post());

            // position is captured at bind time, and the flag written here is what
            // pushContentStreamSettings reads when Done is tapped.
            isSelectedCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    if (b) {

                        dataSet.get(position).setAuto_post(true);
                    } else {

                        dataSet.get(position).setAuto_post(false);
                    }
                }
            });


            return singleAccountRowV;
        }


        @Override
        public int getCount() {
            // Reads the shared dataSet field, the same list the fetch refills.
            return dataSet.size();
        }
    }


}
