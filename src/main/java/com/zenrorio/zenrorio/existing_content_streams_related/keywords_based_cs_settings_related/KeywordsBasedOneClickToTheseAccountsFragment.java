/*
 * Shows the current keywords-based content stream's quick-schedule accounts as a checkable list
 * and saves the choices to the server when Done is tapped. onViewCreated copies the stream's
 * accounts into dataSet, leaving out Facebook or Instagram accounts whose type is "individual".
 * The adapter's checkboxes then write auto_post straight onto those same account objects. The Done
 * action flags the main settings fragment for refresh, saves the dictionary locally, and posts
 * every auto_post account of the stream to "save_settings", popping this fragment on success. The
 * stream is looked up each time by the main activity's current content stream ID, so that ID must
 * not change while this screen is open.
 */
package com.zenrorio.zenrorio.existing_content_streams_related.keywords_based_cs_settings_related;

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
import com.zenrorio.zenrorio.helper_objects.KeywordsBasedContentStreamObject;
import com.zenrorio.zenrorio.helper_objects.quick_schedule_account;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class KeywordsBasedOneClickToTheseAccountsFragment extends Fragment {

    /**
     * Holds references to the stream object's own account entries, not copies, so checkbox changes
     * made through the adapter are seen by pushContentStreamSettings when it rereads the stream's
     * account list.
     */
    private ArrayList<quick_schedule_account> dataSet;

    public KeywordsBasedOneClickToTheseAccountsFragment()
    {
        // The adapter is given this same list instance in onViewCreated, so it must exist before
        // the adapter is built and must never be reassigned.
        dataSet = new ArrayList<>();
    }


    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this flag the fragment manager never calls onCreateOptionsMenu, and the Done
        // button would not appear.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        // Clearing first drops items added by the activity or other fragments, so Done is the only
        // action shown.
        menu.clear();

        MenuItem menuItem = menu.add(Menu.NONE, 1, Menu.NONE, "option 1");

        // The item is drawn with a custom action view, so taps reach that view rather than
        // onOptionsItemSelected; that is why the listener is set on getActionView below.
        menuItem.setActionView(R.layout.done_button_for_options_menu);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The refresh flag is raised on the shared singleton under its own lock and before
                // the network call, so the main settings fragment reloads when shown again even if
                // the save request later fails.
                synchronized (KeywordsBasedCSSettingsMainFragmentSignal.getInstance())
                {
                    KeywordsBasedCSSettingsMainFragmentSignal.getInstance().setRefreshMainSettingsFragment(true);
                }

                // Persists the in-memory dictionary, which already holds the checkbox edits
                // because dataSet shares its account objects.
                ReferenceHolder.mainActivity.saveKeywordsBasedContentStreamObjectDictionaryForMainActivity();

                // Now push settings to the API


                pushContentStreamSettings();

            }
        });

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View one_click_to_these_accounts_fragment_view = inflater.inflate(
                R.layout.one_click_to_these_accounts_fragment, container, false);


        return one_click_to_these_accounts_fragment_view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView lv = (ListView)this.getView().findViewById(R.id.lv);
        OneClickAccountsAdapter oneClickAccountsAdapter = new OneClickAccountsAdapter(this.getContext(), 0, dataSet);

        lv.setAdapter(oneClickAccountsAdapter);


        // Returns null when no stream object is stored under the current ID, and the list then
        // stays empty.
        KeywordsBasedContentStreamObject kwbcso = ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());

        if (kwbcso != null)
        {

            for (int i = 0; i < kwbcso.quick_schedule_accounts.size(); i ++)
            {


                // Facebook and Instagram accounts are kept only when account_type is not
                // "individual", compared ignoring case, while every other provider is kept as is.
                // Provider names are compared case-sensitively, so "Facebook" falls into the else
                // branch. Example: [twitter, facebook/individual, facebook/page] yields [twitter,
                // facebook/page]. Hidden accounts keep their stored auto_post, and the push still
                // sends them if it is true.
                if (kwbcso.quick_schedule_accounts.get(i).provider.equals("facebook") || kwbcso.quick_schedule_accounts.get(i).provider.equals("instagram"))
                {
                    if (!(kwbcso.quick_schedule_accounts.get(i).account_type.equalsIgnoreCase("individual")))
                    {
                        dataSet.add(kwbcso.quick_schedule_accounts.get(i));
                    }
                }
                else {


                    dataSet.add(kwbcso.quick_schedule_accounts.get(i));
                }


            }

            // The adapter was attached while dataSet was empty, so it must be told the list has
            // changed.
            oneClickAccountsAdapter.notifyDataSetChanged();

        }


    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * The resource passed to super is not used for rows, because getView is overridden and
     * inflates its own layout.
     */
    private class OneClickAccountsAdapter extends ArrayAdapter<quick_schedule_account>{



        public OneClickAccountsAdapter(Context context, int resource, List<quick_schedule_account> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so each row gets
            // exactly one checkbox listener bound to its own position.
            LayoutInflater inflater = LayoutInflater.from(getContext());

            View v = inflater.inflate(R.layout.account_selector_element, parent, false);

            ImageView providerIV = (ImageView)v.findViewById(R.id.providerIV);
            ImageView accountIV = (ImageView)v.findViewById(R.id.accountIV);
            TextView nameTV = (TextView)v.findViewById(R.id.nameTV);
            CheckBox checkBox = (CheckBox)v.findViewById(R.id.checkBox);


            // Providers other than these three, Instagram included, leave providerIV as the layout
            // defines it.
            if (dataSet.get(position).provider.equals("twitter"))
                providerIV.setImageResource(R.drawable.twitter_transparent);
            else if (dataSet.get(position).provider.equals("facebook"))
                providerIV.setImageResource(R.drawable.facebook_transparent);
            else if (dataSet.get(position).provider.equals("linkedin"))
                providerIV.setImageResource(R.drawable.linkedin_transparent);


            ReferenceHolder.imageLoader.displayImage(dataSet.get(position).img_url, accountIV);
            nameTV.setText(dataSet.get(position).name);
            // The checked state is set before the listener is attached, so filling the row does
            // not fire onCheckedChanged.
            checkBox.setChecked(dataSet.get(position).auto_post);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked)
                    {
                        // Writes through to the shared account object; nothing reaches the server
                        // until Done is tapped.
                        dataSet.get(position).auto_post = true;
                    }
                    else
                    {
                        dataSet.get(position).auto_post = false;
                    }
                }
            });



            return v;
        }

        @Override
        public int getCount() {
            // Counts the same list that was passed to super, so both always agree.
            return dataSet.size();
        }
    }


    /**
     * Builds the full settings form for the current stream and posts it to "save_settings".
     * Stream-specific fields come from the stream object, and the rest are fixed literals sent as
     * written. Nothing is sent if the stream object is missing.
     */
    private void pushContentStreamSettings()
    {
        KeywordsBasedContentStreamObject kwbcso = ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());


        if (kwbcso != null)
        {
            RequestParams requestParams = new RequestParams();
            requestParams.put("account", ReferenceHolder.mainActivity.getCurrentAccountID());
            requestParams.put("stream_type", kwbcso.stream_type);
            requestParams.put("stream_id", kwbcso.id);
            requestParams.put("stream_name", kwbcso.name);
            requestParams.put("posts_per_day", 3);



            requestParams.put("time_zone", "US/Pacific");


            requestParams.put("shorten_url", 0);
            requestParams.put("ea_auto_post", 0);


            requestParams.put("keywords", kwbcso.keywords);
            requestParams.put("negative_keywords", kwbcso.negative_keywords);


            requestParams.put("country", kwbcso.country);
            requestParams.put("company_feed", 0);


            requestParams.put("post_accounts", "");

            requestParams.put("no_post_accounts", "");


            requestParams.put("shuffle", 0);
            requestParams.put("publish_interval", 3);
            requestParams.put("stop_never", 1);
            requestParams.put("stop_posting_date", "");
            requestParams.put("start_posting_date", "");


            requestParams.put("auto_post", 0);


            // Collects from the stream's full account list, not dataSet, so accounts hidden from
            // this screen are included if their auto_post is true.
            ArrayList<quick_schedule_account> selectedQuickScheduleAccounts = new ArrayList<>();

            for (int i = 0; i < kwbcso.quick_schedule_accounts.size(); i ++)
            {
                if (kwbcso.quick_schedule_accounts.get(i).auto_post)
                {
                    selectedQuickScheduleAccounts.add(kwbcso.quick_schedule_accounts.get(i));
                }
            }

            // Joins the selected IDs with commas and no trailing comma: IDs 5, 9 and 12 give
            // "5,9,12", one ID gives "5", and no selection gives an empty string.
            StringBuilder quickScheduleAccountsStringBuilder = new StringBuilder("");

            for (int i = 0; i < selectedQuickScheduleAccounts.size(); i++)
            {
                quickScheduleAccountsStringBuilder.append(selectedQuickScheduleAccounts.get(i).id);


                if (i < (selectedQuickScheduleAccounts.size() - 1))
                {
                    //If it is not the last element

                    quickScheduleAccountsStringBuilder.append(",");

                }
            }

            requestParams.put("quick_schedule_accounts", quickScheduleAccountsStringBuilder.toString());


            // The boolean is sent as 1 or 0.
            if (kwbcso.remove_global_stories)
            {
                requestParams.put("remove_global_stories", 1);
            }
            else
            {
                requestParams.put("remove_global_stories", 0);
            }



            ZenrorioRestClient.post("save_settings", requestParams, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH)
            {
                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);


                    // Hands the server's reply to the shared response processor before the screen
                    // is left.
                    ReferenceHolder.processPushKeywordsBasedContentStreamSettingsResponse(response);


                    //When this is the last fragment on the back stack, restore the navigation drawer icon
                    if (ReferenceHolder.mainActivity.getSupportFragmentManager().getBackStackEntryCount() == 1)
                    {
                        ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();
                    }


                    // The back-stack count is read before this pop, because popping lowers it;
                    // popBackStackImmediate removes this fragment at once and returns to the
                    // previous screen.
                    ReferenceHolder.mainActivity.getSupportFragmentManager().popBackStackImmediate();
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                    // Only the base handler runs, so the fragment stays open with the edits still
                    // saved locally and Done can be tapped again.
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });

        }

    }

}
