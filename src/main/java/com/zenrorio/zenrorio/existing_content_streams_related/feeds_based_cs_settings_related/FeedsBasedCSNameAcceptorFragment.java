/*
 * Lets the user rename the current feeds-based content stream and then sends that stream's full
 * settings to the server. onViewCreated fills the edit box from the stream object stored in the
 * main activity's dictionary under the current stream id. The Done action view writes the typed
 * text back into that object, hides the keyboard, raises the settings-refresh flag, saves the
 * dictionary locally and then calls pushContentStreamSettings. That method rebuilds the whole
 * save_settings request from the same stored object, and on success refreshes the drawer and pops
 * this fragment off the back stack.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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

import org.json.JSONObject;

/**
 * Holds no state of its own; every lookup of the stream goes through ReferenceHolder.mainActivity,
 * so that reference must be set while this fragment is shown.
 */
public class FeedsBasedCSNameAcceptorFragment extends Fragment {


    public FeedsBasedCSNameAcceptorFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for the fragment and the Done button
        // never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);

        // Clears items added by the activity or earlier fragments so only this fragment's Done
        // action shows.
        menu.clear();

        // The title is not displayed because a custom action view replaces it below; taps are
        // handled by the listener on that view, not through onOptionsItemSelected.
        MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, "option 1");

        item.setActionView(R.layout.done_button_for_options_menu);

        // ALWAYS keeps the item in the action bar instead of the overflow menu, where its action
        // view would not be shown.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.getActionView().setOnClickListener(new View.OnClickListener() {

            // These lookups run once, when the listener is created, so the fragment's view must
            // already exist when the menu is built.
            TextView tv = (TextView) getView().findViewById(R.id.tv);
            EditText et = (EditText) getView().findViewById(R.id.et);

            @Override
            public void onClick(View v) {

                // An empty field only shows a toast, and nothing is saved or sent; text made only
                // of spaces is not empty and is accepted as the name.
                if (!et.getText().toString().isEmpty()){

                    // The name must be in the stored stream object before the save and the push
                    // below, because both read it from there. With no stream for the current id there
                    // is nothing to name, and the push below sends nothing.
                    FeedsBasedContentStreamObject currentStream = ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());
                    if (currentStream != null) currentStream.name = et.getText().toString();

                    Context context = getActivity();
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before the fragment is popped after a successful push.
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                    // The refresh flag is set while holding the signal singleton's lock, and
                    // before the request, so it stays set even if the push fails.
                    synchronized (FeedsBasedCSSettingsMainFragmentSignal.getInstance()){
                        FeedsBasedCSSettingsMainFragmentSignal.getInstance().setRefreshMainSettingsFragment(true);
                    }

                    // Persists the new name locally before the network call, so it is kept whether
                    // or not the server accepts it.
                    ReferenceHolder.mainActivity.saveFeedsBasedContentStreamSettingsDictionaryForMainActivity();

                    pushContentStreamSettings();

                }else{
                    ReferenceHolder.showToast("Text is blank");
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cs_name_acceptor_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tv = (TextView) getView().findViewById(R.id.tv);
        EditText et = (EditText) getView().findViewById(R.id.et);

        FeedsBasedContentStreamObject currentContentStreamObject = ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());

        if ( currentContentStreamObject != null ){
            // With no stream for the current id, the field keeps whatever text the layout gives
            // it.
            et.setText(currentContentStreamObject.name);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the save_settings request from the stored stream object and posts it; does nothing
     * when no stream is stored for the current id.
     */
    private void pushContentStreamSettings(){

        FeedsBasedContentStreamObject currentContentStreamObject = ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());

        if ( currentContentStreamObject != null ){

            RequestParams requestParams = new RequestParams();

            int account_id = ReferenceHolder.mainActivity.getCurrentAccountID();

            // Only account, stream type, id and name come from live data; the other parameters
            // here and below, such as posts_per_day 3, time_zone US/Pacific and country us, are
            // fixed values.
            requestParams.put("account", account_id);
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

            // Every auto-posting account lands in exactly one of the two lists, chosen by its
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

            // Joins ids with commas and no trailing comma: ids 4, 7 and 9 give "4,7,9", one id
            // gives "4", and no ids give an empty string.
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

            // For example, accounts 4 (auto_post true) and 7 (false) give post_accounts "4",
            // no_post_accounts "7" and auto_post 1; with no checked account auto_post is 0.
            if (autoPostAccountIds.size() > 0){
                requestParams.put("auto_post", 1);
            }else{
                requestParams.put("auto_post", 0);
            }

            // start making account for quick_schedule

            ArrayList<quick_schedule_account> autoPostQuickScheduleAccountIds = new ArrayList<quick_schedule_account>();

            // Only quick-schedule accounts with auto_post set are sent; unchecked ones are left
            // out entirely, unlike the auto-posting accounts, which are sent on both sides.
            for (int i = 0; i < currentContentStreamObject.quick_schedule_accounts.size(); i++){
                if (currentContentStreamObject.quick_schedule_accounts.get(i).auto_post){
                    autoPostQuickScheduleAccountIds.add(currentContentStreamObject.quick_schedule_accounts.get(i));
                }
            }

            StringBuilder sbForQuickScheduleAutoPostAccountIds = new StringBuilder("");

            for (int i=0; i<autoPostQuickScheduleAccountIds.size(); i++){
                sbForQuickScheduleAutoPostAccountIds.append(autoPostQuickScheduleAccountIds.get(i).id);
                if ( i < autoPostQuickScheduleAccountIds.size() -1 ){
                    // not the last item
                    sbForQuickScheduleAutoPostAccountIds.append(",");
                }
            }

            requestParams.put("quick_schedule_accounts", sbForQuickScheduleAutoPostAccountIds.toString());

            // end making account for quick scheudle

            requestParams.put("remove_global_stories", 0);

            // Both callbacks call the shared handler's base method first, then add screen-specific
            // steps.
            ZenrorioRestClient.post("save_settings", requestParams, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // The response is processed before the drawer is rebuilt, so the drawer
                    // reflects whatever that processing stores.
                    ReferenceHolder.processPushFeedsBasedContentStreamSettingsResponse(response);

                    // update the ui of navigation drawer
                    ReferenceHolder.mainActivity.updateNavigationDrawer();

                    // change the state of navigtion drawer related ui if backstack's entry count is 1
                    if ( ReferenceHolder.mainActivity.getSupportFragmentManager().getBackStackEntryCount() == 1 ){
                        // With a single back-stack entry the pop returns to the root screen, so
                        // the back arrow is swapped for the drawer icon first.
                        ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();
                    }

                    // The immediate pop closes this screen synchronously, and only after the
                    // server accepts the settings.
                    ReferenceHolder.mainActivity.getSupportFragmentManager().popBackStackImmediate();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // On failure only the base handler runs; the screen stays open and the local
                    // save and refresh flag set earlier are not undone.
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });

        }

    }

}
