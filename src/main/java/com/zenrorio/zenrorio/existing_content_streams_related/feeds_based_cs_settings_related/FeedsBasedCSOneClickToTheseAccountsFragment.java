/*
 * Shows the current stream's quick-schedule accounts as a checklist and sends the stream's full
 * settings to the server when Done is tapped. onViewCreated filters the stream's
 * quick_schedule_accounts into dataSet, which holds references to the same objects, so each
 * checkbox change sets auto_post directly on the stored stream's account. The Done action view
 * raises the settings-refresh flag, saves the dictionary locally and calls
 * pushContentStreamSettings. That method rebuilds the save_settings request from the stored object
 * and pops this fragment once the server answers with success.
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
import com.zenrorio.zenrorio.helper_objects.quick_schedule_account;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeedsBasedCSOneClickToTheseAccountsFragment extends Fragment {
    /**
     * Backs the adapter; because it shares account objects with the stored stream, checking a box
     * edits the stream itself, not a copy.
     */
    ArrayList<quick_schedule_account> dataSet = new ArrayList<quick_schedule_account>();

    /**
     * getView and getCount read the fragment's dataSet field directly; it is the same list handed
     * to the constructor in onViewCreated.
     */
    private class OneClickAccountsAdapter extends ArrayAdapter<quick_schedule_account> {

        public OneClickAccountsAdapter(Context context, int textViewResourceId, List<quick_schedule_account> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each row gets
            // a fresh checkbox with no earlier listener attached.
            View v = LayoutInflater.from(getContext()).inflate(R.layout.account_selector_element, parent, false);

            ImageView providerIV = (ImageView) v.findViewById(R.id.providerIV);
            ImageView accountIV = (ImageView) v.findViewById(R.id.accountIV);
            TextView nameTV = (TextView) v.findViewById(R.id.nameTV);
            CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox);

            // Providers other than twitter, facebook and linkedin leave the provider icon as the
            // layout defines it.
            if ( dataSet.get(position).provider.equals("twitter") ){
                providerIV.setImageResource(R.drawable.twitter_transparent);
            }else if ( dataSet.get(position).provider.equals("facebook") ){
                providerIV.setImageResource(R.drawable.facebook_transparent);
            }else if ( dataSet.get(position).provider.equals("linkedin") ){
                providerIV.setImageResource(R.drawable.linkedin_transparent);
            }

            // The account picture is loaded into accountIV by the image loader held in
            // ReferenceHolder.
            ReferenceHolder.imageLoader.displayImage(dataSet.get(position).img_url, accountIV);

            nameTV.setText(dataSet.get(position).name);

            // The box is set before its listener is attached, so showing the stored state does not
            // fire the listener.
            checkBox.setChecked(dataSet.get(position).auto_post);

            checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // position is final and captured, so each listener changes only the account of
                    // the row it was built for.
                    dataSet.get(position).auto_post = isChecked;
                }
            });

            return v;
        }

        @Override
        public int getCount() {
            return dataSet.size();
        }

    }

    public FeedsBasedCSOneClickToTheseAccountsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the Done button is added.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);

        // Removes other items so the Done action is the only entry shown.
        menu.clear();

        MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, "option 1");

        item.setActionView(R.layout.done_button_for_options_menu);

        // The action view only appears when the item sits in the action bar, which ALWAYS
        // guarantees.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.getActionView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // There is no input check here: every tap raises the refresh flag under the
                // singleton's lock, saves and pushes.
                synchronized (FeedsBasedCSSettingsMainFragmentSignal.getInstance()){
                    FeedsBasedCSSettingsMainFragmentSignal.getInstance().setRefreshMainSettingsFragment(true);
                }

                // The checkbox changes already live in the stream's account objects, so this save
                // stores them before the request is sent.
                ReferenceHolder.mainActivity.saveFeedsBasedContentStreamSettingsDictionaryForMainActivity();

                pushContentStreamSettings();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.one_click_to_these_accounts_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView lv = (ListView) getView().findViewById(R.id.lv);

        // The adapter is bound while dataSet is still empty; notifyDataSetChanged below makes the
        // list show the rows added afterwards.
        final OneClickAccountsAdapter adapter = new OneClickAccountsAdapter(getActivity(), 0, dataSet);

        lv.setAdapter(adapter);

        FeedsBasedContentStreamObject currentContentStreamObject = ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());

        if ( currentContentStreamObject != null ){

            for (int i = 0; i < currentContentStreamObject.quick_schedule_accounts.size(); i++){
                // individual facebook and instagram accounts are not listed in the one-click to these accounts

                if ( !currentContentStreamObject.quick_schedule_accounts.get(i).provider.equals("facebook") && !currentContentStreamObject.quick_schedule_accounts.get(i).provider.equals("instagram") ){
                    // Accounts of any provider other than facebook and instagram are always
                    // listed.
                    dataSet.add(currentContentStreamObject.quick_schedule_accounts.get(i));
                }else{
                    // only non-individual facebook / instagram accounts are listed
                    if ( !currentContentStreamObject.quick_schedule_accounts.get(i).account_type.equalsIgnoreCase("individual") ){
                        // Facebook and instagram accounts are listed only when account_type is not
                        // "individual", compared ignoring case.
                        dataSet.add(currentContentStreamObject.quick_schedule_accounts.get(i));
                    }
                }
            }

            // Only reached when a stream was found; with none the list stays empty.
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void pushContentStreamSettings(){

        // Reads the stored stream again, so the request carries the checkbox states written into
        // its account objects.
        FeedsBasedContentStreamObject currentContentStreamObject = ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());

        if ( currentContentStreamObject != null ){

            RequestParams requestParams = new RequestParams();

            int account_id = ReferenceHolder.mainActivity.getCurrentAccountID();

            requestParams.put("account", account_id);
            // Apart from account, stream type, id and name, the parameters sent here and below are
            // fixed values.
            requestParams.put("stream_type", currentContentStreamObject.stream_type);
            requestParams.put("stream_id", currentContentStreamObject.id);
            requestParams.put("stream_name", currentContentStreamObject.name);
            requestParams.put("posts_per_day", 3);
            requestParams.put("time_zone", "US/Pacific");
            requestParams.put("shorten_url", 0);
            requestParams.put("ea_auto_post", 0);
            requestParams.put("keywords", "");
            requestParams.put("negative_keywords", "");
            requestParams.put("country", "us");
            requestParams.put("company_feed", 0);

            ArrayList<Integer> autoPostAccountIds = new ArrayList<Integer>();
            ArrayList<Integer> noPostAccountIds = new ArrayList<Integer>();

            // Each auto-posting account goes to post_accounts or no_post_accounts according to its
            // auto_post flag.
            for (int i = 0; i < currentContentStreamObject.auto_posting_accounts.size(); i++){
                if (currentContentStreamObject.auto_posting_accounts.get(i).auto_post){
                    autoPostAccountIds.add(currentContentStreamObject.auto_posting_accounts.get(i).id);
                }else{
                    noPostAccountIds.add(currentContentStreamObject.auto_posting_accounts.get(i).id);
                }
            }

            StringBuilder sbForAutoPostAccountIds = new StringBuilder("");
            StringBuilder sbForNoPostAccountIds = new StringBuilder("");

            // Comma-joined with no trailing comma: ids 3 and 8 give "3,8"; an empty list gives an
            // empty string.
            for (int i=0; i<autoPostAccountIds.size(); i++){
                sbForAutoPostAccountIds.append(autoPostAccountIds.get(i));
                if ( i < autoPostAccountIds.size() -1 ){
                    // not the last item
                    sbForAutoPostAccountIds.append(",");
                }
            }

            for (int i=0; i<noPostAccountIds.size(); i++){
                sbForNoPostAccountIds.append(noPostAccountIds.get(i));
                if ( i < noPostAccountIds.size() -1 ){
                    // not the last item
                    sbForNoPostAccountIds.append(",");
                }
            }

            requestParams.put("post_accounts", sbForAutoPostAccountIds.toString());
            requestParams.put("no_post_accounts", sbForNoPostAccountIds.toString());
            requestParams.put("shuffle", 0);
            requestParams.put("publish_interval", 3);
            requestParams.put("stop_never", 1);
            requestParams.put("stop_posting_date", "");
            requestParams.put("start_posting_date", "");

            // auto_post is 1 as soon as one auto-posting account has its flag set, otherwise 0.
            if (autoPostAccountIds.size() > 0){
                requestParams.put("auto_post", 1);
            }else{
                requestParams.put("auto_post", 0);
            }

            // start making account for quick_schedule

            ArrayList<quick_schedule_account> autoPostQuickScheduleAccountIds = new ArrayList<quick_schedule_account>();

            // Every quick-schedule account with auto_post set is sent, including facebook or
            // instagram individual accounts hidden from the list, whose state this screen cannot
            // change.
            for (int i = 0; i < currentContentStreamObject.quick_schedule_accounts.size(); i++){
                if (currentContentStreamObject.quick_schedule_accounts.get(i).auto_post){
                    autoPostQuickScheduleAccountIds.add(currentContentStreamObject.quick_schedule_accounts.get(i));
                }
            }

            StringBuilder sbForQuickScheduleAutoPostAccountIds = new StringBuilder("");

            for (int i=0; i<autoPostQuickScheduleAccountIds.size(); i++){
                // With checked accounts 5 and 12 this gives "5,12"; with none checked an empty
                // string is sent.
                sbForQuickScheduleAutoPostAccountIds.append(autoPostQuickScheduleAccountIds.get(i).id);
                if ( i < autoPostQuickScheduleAccountIds.size() -1 ){
                    // not the last item
                    sbForQuickScheduleAutoPostAccountIds.append(",");
                }
            }

            requestParams.put("quick_schedule_accounts", sbForQuickScheduleAutoPostAccountIds.toString());

            // end making account for quick scheudle

            requestParams.put("remove_global_stories", 0);

            // Both callbacks run the shared handler's base method first.
            ZenrorioRestClient.post("save_settings", requestParams, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Unlike the rename screen, success here does not rebuild the navigation
                    // drawer; it processes the response, fixes the toolbar and pops.
                    ReferenceHolder.processPushFeedsBasedContentStreamSettingsResponse(response);

                    // change the state of navigtion drawer related ui if backstack's entry count is 1
                    if ( ReferenceHolder.mainActivity.getSupportFragmentManager().getBackStackEntryCount() == 1 ){
                        // With one entry left, the pop lands on the root screen, so the drawer
                        // icon replaces the back arrow beforehand.
                        ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();
                    }

                    // Closes this screen synchronously once the server accepts the settings.
                    ReferenceHolder.mainActivity.getSupportFragmentManager().popBackStackImmediate();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // On failure the screen stays open; the checkbox edits, local save and refresh
                    // flag remain in place.
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });

        }

    }

}
