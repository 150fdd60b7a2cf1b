/*
 * Shows and edits the settings of the current keywords-based content stream as a list of
 * label/value rows. onViewCreated binds a KeywordsBasedCSSettingsListAdapter to the fragment's own
 * listDataSet. onResume fetches settings from the server only when
 * KeywordsBasedCSSettingsMainFragmentSignal says a refresh is due, and it consumes that flag. The
 * response is merged into MainActivity's content stream dictionary and saved, then
 * transferValuesToTheDataArrays copies it into listDataSet and notifies the adapter. Tapping a row
 * opens an editor fragment chosen by the row label or asks to remove the stream, and the Done
 * action in the toolbar pops the back stack.
 */
package com.zenrorio.zenrorio.existing_content_streams_related.keywords_based_cs_settings_related;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrorio.zenrorio.ZenrorioResponseHandler;
import com.zenrorio.zenrorio.ZenrorioRestClient;
import com.zenrorio.zenrorio.IgnoreRefreshRecommendedPosts;
import com.zenrorio.zenrorio.MainActivity;
import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.zenrorio.zenrorio.helper_objects.KeywordsBasedContentStreamObject;
import com.zenrorio.zenrorio.helper_objects.PostingAccount;
import com.zenrorio.zenrorio.helper_objects.quick_schedule_account;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

public class KeywordsBasedCSSettingsFragment extends Fragment {

    /**
     * The adapter keeps this same list object, so rows are changed in place here and then shown
     * through notifyDataSetChanged. Assigning a new list to this field would leave the adapter
     * showing the old one. Because it is an instance field, its rows survive the view being
     * destroyed and rebuilt while the fragment sits on the back stack.
     */
    private ArrayList<FieldNameFieldValueBean> listDataSet = new ArrayList<FieldNameFieldValueBean>();

    public KeywordsBasedCSSettingsFragment() {
    }


    /**
     * One settings row. fieldName is both the label shown and the key that onItemClick and the
     * adapter compare against, so a label must match exactly in all three places. fieldValue holds
     * the value as text.
     */
    class FieldNameFieldValueBean{
        public String fieldName = "";
        public String fieldValue = "";

        public FieldNameFieldValueBean(String fieldName, String fieldValue) {
            this.fieldName = fieldName;
            this.fieldValue = fieldValue;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call onCreateOptionsMenu is not invoked and the Done action never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items the activity or earlier fragments added, leaving only the Done action
        // below with id 1.
        menu.clear();

        MenuItem item1 = menu.add(Menu.NONE, 1, Menu.NONE, "option 1");
        item1.setActionView(R.layout.done_button_for_options_menu);
        item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        item1.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the block flag under the singleton's own lock before leaving this screen.
                synchronized (IgnoreRefreshRecommendedPosts.getInstance()){
                    IgnoreRefreshRecommendedPosts.getInstance().setBlockTheRefresh(false);
                }
                // A count of 1 means this pop empties the back stack, so the navigation drawer
                // icon is restored in place of the back button.
                if(ReferenceHolder.mainActivity.getSupportFragmentManager().getBackStackEntryCount() == 1){
                    ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();
                }
                // popBackStackImmediate performs the pop at once instead of scheduling it for
                // later.
                ReferenceHolder.mainActivity.getSupportFragmentManager().popBackStackImmediate();

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.keywords_based_cs_settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ListView listView = (ListView)getView().findViewById(R.id.settingsLV);
        // Resource id 0 is passed because the adapter inflates its own row layout. The list is
        // still empty the first time the screen is shown, and rows arrive after the fetch started
        // in onResume.
        KeywordsBasedCSSettingsListAdapter keywordsBasedCSSettingsListAdapter = new KeywordsBasedCSSettingsListAdapter(getActivity(), 0 , listDataSet);
        listView.setAdapter(keywordsBasedCSSettingsListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch is by row label, so each label here must equal the one added in
                // transferValuesToTheDataArrays. Every branch except removal swaps the drawer icon
                // for a back button before pushing an editor fragment onto the back stack.
                if(listDataSet.get(position).fieldName.equals("Keywords")){
                    ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                    KeywordsAcceptorFragment keywordsAcceptorFragment = new KeywordsAcceptorFragment();
                    ReferenceHolder.mainActivity.showFragment(keywordsAcceptorFragment, true);
                }
                else if(listDataSet.get(position).fieldName.equals("Negative Keywords")){
                    ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                    NegativeKeywordsAcceptorFragment negativeKeywordsAcceptorFragment = new NegativeKeywordsAcceptorFragment();
                    ReferenceHolder.mainActivity.showFragment(negativeKeywordsAcceptorFragment, true);
                }
                else if(listDataSet.get(position).fieldName.equals("Country")){
                    ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                    CountrySelectionFragment countrySelectionFragment = new CountrySelectionFragment();
                    ReferenceHolder.mainActivity.showFragment(countrySelectionFragment, true);
                }
                else if(listDataSet.get(position).fieldName.equals("Don't show stories from outside my country")){
                    ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                    GlobalStoriesEnableDisableFragment globalStoriesEnableDisableFragment = new GlobalStoriesEnableDisableFragment();
                    ReferenceHolder.mainActivity.showFragment(globalStoriesEnableDisableFragment, true);
                }
                else if(listDataSet.get(position).fieldName.equals("1-click Schedule to these accounts")){
                    ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                    KeywordsBasedOneClickToTheseAccountsFragment keywordsBasedOneClickToTheseAccountsFragment = new KeywordsBasedOneClickToTheseAccountsFragment();
                    ReferenceHolder.mainActivity.showFragment(keywordsBasedOneClickToTheseAccountsFragment, true);
                }
                else if(listDataSet.get(position).fieldName.equals("Name")){
                    ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                    KeywordsBasedCSNameAcceptorFragment keywordsBasedCSNameAcceptorFragment = new KeywordsBasedCSNameAcceptorFragment();
                    ReferenceHolder.mainActivity.showFragment(keywordsBasedCSNameAcceptorFragment, true);
                }
                else if(listDataSet.get(position).fieldName.equals("Remove this content stream")){
                    // Removal goes through a confirmation dialog instead of opening another
                    // fragment.
                    showRemoveContentStreamConfirmationDialogue();
                }


            }
        });

        LinearLayout headerLinearLayout = (LinearLayout) getView().findViewById(R.id.llHeader);
        ImageView ivHeader = (ImageView)headerLinearLayout.findViewById(R.id.ivHeader);
        TextView tvHeader = (TextView)headerLinearLayout.findViewById(R.id.tvHeader);
        // The header shows the name of the stream whose id MainActivity holds as current. If the
        // dictionary has no entry for that id, the header text stays as laid out.
        KeywordsBasedContentStreamObject keywordsBasedContentStreamObject = ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());
        if(keywordsBasedContentStreamObject != null){
            tvHeader.setText(keywordsBasedContentStreamObject.name);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every return to the screen, including back navigation from the editor
        // fragments, so the title and the hidden floating button are reset each time.
        ReferenceHolder.mainActivity.setToolbarTitle("Settings");
        ReferenceHolder.mainActivity.FAB.setVisibility(View.GONE);

        boolean shouldRefresh = false;
        // The test and the clear happen under one lock, so a pending refresh is consumed only
        // once, and the network call is made after the lock is released. The flag starts true, so
        // the first resume fetches as long as the current stream is in the dictionary.
        synchronized (KeywordsBasedCSSettingsMainFragmentSignal.getInstance()){
            if(KeywordsBasedCSSettingsMainFragmentSignal.getInstance().isRefreshMainSettingsFragment()){
                KeywordsBasedCSSettingsMainFragmentSignal.getInstance().setRefreshMainSettingsFragment(false);
                shouldRefresh = true;
            }
        }
        if(shouldRefresh == true){
            KeywordsBasedContentStreamObject keywordsBasedContentStreamObject = ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());
            // With no dictionary entry for the current stream, the flag has still been cleared and
            // nothing is fetched, so the list keeps its previous rows.
            if(keywordsBasedContentStreamObject != null){
                getContentStreamSettings(ReferenceHolder.mainActivity.getCurrentAccountID(), keywordsBasedContentStreamObject.stream_type, keywordsBasedContentStreamObject.id);
            }
        }

    }

    /**
     * Asks the get_settings endpoint for one stream, identified by account, stream type and stream
     * id. On success the response is merged into MainActivity's dictionary entry, the dictionary
     * is saved and the rows are rebuilt. On failure only the base handler runs and the list is
     * left unchanged.
     */
    private void getContentStreamSettings(int account, String stream_type, int content_stream_id){
        RequestParams params = new RequestParams();
        params.put("account", account);
        params.put("stream_type", stream_type);
        params.put("stream_id", content_stream_id);


        ZenrorioRestClient.post("get_settings", params, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // The dictionary must be updated before transferValuesToTheDataArrays reads it to
                // build the rows.
                ReferenceHolder.augmentKeywordsBasedContentStreamFromJSON(response);
                ReferenceHolder.mainActivity.saveKeywordsBasedContentStreamObjectDictionaryForMainActivity();
                transferValuesToTheDataArrays();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Rebuilds listDataSet from the current stream's dictionary entry and then notifies the
     * adapter bound in onViewCreated. It is called from response handlers, so it can run after the
     * user has left the screen.
     */
    private void transferValuesToTheDataArrays(){
        if(ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID()) == null){
            return;
        }

        KeywordsBasedContentStreamObject keywordsBasedContentStreamObject =  ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());
        // A stream with id 0 named "everything" gets only the 1-click scheduling row, and any
        // other stream gets seven rows in on-screen order. For example, id 0 with name
        // "everything" yields 1 row, while id 0 with any other name yields 7.
        if(keywordsBasedContentStreamObject.id == 0 && keywordsBasedContentStreamObject.name.equals("everything")){
            listDataSet.clear();
            listDataSet.add(new FieldNameFieldValueBean("1-click Schedule to these accounts", ""));
        }
        else{
            listDataSet.clear();
            listDataSet.add(new FieldNameFieldValueBean("Keywords", keywordsBasedContentStreamObject.keywords));
            listDataSet.add(new FieldNameFieldValueBean("Negative Keywords", keywordsBasedContentStreamObject.negative_keywords));
            listDataSet.add(new FieldNameFieldValueBean("Country", keywordsBasedContentStreamObject.country));
            // Appending "" turns the boolean into "true" or "false", which the adapter shows as
            // Yes or No.
            listDataSet.add(new FieldNameFieldValueBean("Don't show stories from outside my country", keywordsBasedContentStreamObject.remove_global_stories + ""));
            // The 1-click row carries an empty value, and the adapter hides the value text for
            // this row.
            listDataSet.add(new FieldNameFieldValueBean("1-click Schedule to these accounts", ""));
            listDataSet.add(new FieldNameFieldValueBean("Name", keywordsBasedContentStreamObject.name));
            listDataSet.add(new FieldNameFieldValueBean("Remove this content stream", ""));
        }
        try {
            // listDataSet has already been rebuilt before this point, so a view created later
            // still picks up the new rows.
            ListView listView = (ListView) getView().findViewById(R.id.settingsLV);
            KeywordsBasedCSSettingsListAdapter keywordsBasedCSSettingsListAdapter = (KeywordsBasedCSSettingsListAdapter) listView.getAdapter();
            keywordsBasedCSSettingsListAdapter.notifyDataSetChanged();
        }
        catch (Exception e){
            // the view may already be gone when the response arrives
        }
    }


    private void pushContentStreamSettings(){
        PostingAccount postingAccount = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());
        KeywordsBasedContentStreamObject dictionaryContentStreamObject = ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());
        if(postingAccount == null || dictionaryContentStreamObject == null){
            return;
        }

        RequestParams params = new RequestParams();
        params.put("account", postingAccount.id);
        params.put("stream_type", dictionaryContentStreamObject.stream_type);
        params.put("stream_id", dictionaryContentStreamObject.id);
        params.put("stream_name", dictionaryContentStreamObject.name);
        params.put("posts_per_day", 3);
        params.put("time_zone", "US/Pacific");
        params.put("shorten_url", 0);
        params.put("ea_auto_post", 0);

        params.put("keywords", dictionaryContentStreamObject.keywords);
        params.put("negative_keywords", dictionaryContentStreamObject.negative_keywords);
        params.put("country", dictionaryContentStreamObject.country);
        params.put("company_feed", 0);

        params.put("post_accounts", "");
        params.put("no_post_accounts", "");

        params.put("shuffle", 0);
        params.put("publish_interval", 3);
        params.put("stop_never", 1);
        params.put("stop_posting_date", "");
        params.put("start_posting_date", "");
        params.put("auto_post", 0);

        // Only accounts flagged auto_post go into the quick_schedule_accounts parameter, sent as
        // their ids joined with commas and no trailing comma. For example, ids 4 and 9 with
        // auto_post set give "4,9", and no flagged accounts give "".
        ArrayList<quick_schedule_account> quickScheduleAccountsALForAutoPost = new ArrayList<>();
        for(int i = 0; i < dictionaryContentStreamObject.quick_schedule_accounts.size(); i++){
            if(dictionaryContentStreamObject.quick_schedule_accounts.get(i).auto_post){
                quickScheduleAccountsALForAutoPost.add(dictionaryContentStreamObject.quick_schedule_accounts.get(i));
            }
        }
        StringBuilder sb = new StringBuilder("");
        for(int i = 0; i < quickScheduleAccountsALForAutoPost.size(); i++){
            sb.append(quickScheduleAccountsALForAutoPost.get(i).id);
            if(i < quickScheduleAccountsALForAutoPost.size() - 1){
                sb.append(",");
            }
        }
        params.put("quick_schedule_accounts", sb.toString());

        // The boolean is sent as 1 or 0.
        if(dictionaryContentStreamObject.remove_global_stories == true){
            params.put("remove_global_stories", 1);
        }
        else{
            params.put("remove_global_stories", 0);
        }


        ZenrorioRestClient.post("", params, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                ReferenceHolder.processPushKeywordsBasedContentStreamSettingsResponse(response);
                transferValuesToTheDataArrays();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * A new dialog is built on each tap. Yes dismisses the dialog and then starts the removal
     * request, and No only dismisses it.
     */
    private void showRemoveContentStreamConfirmationDialogue(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Are you sure you want to delete this content stream?");
        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                removeThisContentStream();
            }
        });
        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * Sends remove_stream for the current stream, and does nothing if the current stream id has no
     * dictionary entry.
     */
    private void removeThisContentStream(){
        KeywordsBasedContentStreamObject selectedPostingAccount = ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());
        if(selectedPostingAccount == null){
            return;
        }

        RequestParams params = new RequestParams();
        params.put("stream_id", selectedPostingAccount.id);
        params.put("stream_type", selectedPostingAccount.stream_type);
        // The account id comes from MainActivity's current account, not from the stream entry.
        params.put("account", ReferenceHolder.mainActivity.getCurrentAccountID());

        ZenrorioRestClient.post("remove_stream", params, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // On success the activity is set to its fresh-restart use case, then cleaned up,
                // then the accounts and navigation drawer are requested again from the network
                // with the top refresh indicator, in that order.
                ReferenceHolder.mainActivity.setCurrentUseCaseOfThisActivity(MainActivity.CurrentUseCaseOfThisActivity.ThisIsAFreshAppRestart);
                ReferenceHolder.mainActivity.cleanUpIfNeededBeforeRequestForAccountsFromNetwork();
                ReferenceHolder.mainActivity.getAccountsFromNetworkAndReloadNavDrawer(ReferenceHolder.TOP_REFRESH);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

}
