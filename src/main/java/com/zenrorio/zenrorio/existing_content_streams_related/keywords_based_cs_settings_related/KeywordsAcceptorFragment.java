/*
 * Lets the user build the keyword set of the current keywords-based content stream and save it.
 * When the view is created, the stored comma-separated keywords are split into removable blocks in
 * a RowLayout. Typing shows the typed text at once and, from three characters on, starts a
 * background lookup whose words are listed under it. Tapping a row adds a block at the front of
 * the row. The Done action joins the blocks' text into the model taken from the main activity's
 * dictionary, raises the refresh signal, saves the dictionary locally and posts every stream
 * setting to save_settings, leaving the screen on success. onResume can replace all blocks with
 * keywords waiting in KeywordsBasedCSSetupTOObject.
 */
package com.zenrorio.zenrorio.existing_content_streams_related.keywords_based_cs_settings_related;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrorio.zenrorio.ZenrorioResponseHandler;
import com.zenrorio.zenrorio.ZenrorioRestClient;
import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.zenrorio.zenrorio.RowLayout;
import com.zenrorio.zenrorio.ViewIdGenerator;
import com.zenrorio.zenrorio.FragmentHelp;
import com.zenrorio.zenrorio.add_content_streams_related.add_keywords_based_cs.KeywordsBasedCSSetupStepOnePrecuratedSelector;
import com.zenrorio.zenrorio.add_content_streams_related.add_keywords_based_cs.KeywordsBasedCSSetupTOObject;
import com.zenrorio.zenrorio.helper_objects.KeywordsBasedContentStreamObject;
import com.zenrorio.zenrorio.helper_objects.quick_schedule_account;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeywordsAcceptorFragment extends Fragment {

    /**
     * Starts as a task that has never run, so the first cancel in afterTextChanged always has an
     * object; each lookup replaces it with a new instance.
     */
    private KeywordsSuggestionsTask keywordsSuggestionsTask = new KeywordsSuggestionsTask();

    private KeywordsSuggestionsAdapter keywordsSuggestionsAdapter;
    /**
     * Backs the suggestions list. It is shared with the adapter and changed in place, with
     * notifyDataSetChanged after each change; when it is not empty, index 0 is the text currently
     * typed.
     */
    private ArrayList<String> dataSetForSuggestionsList = new ArrayList<>();
    private ArrayList<String> dataSetForSelectedKeywords = new ArrayList<>();

    // a hashmap is taken to keep track of the ids of the buttons of each
    // reuseable text block/layout and the ids associated with their respective
    // parent layouts
    private HashMap<Integer, Integer> mapOfButtonAndLayoutIds = new HashMap<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the Done action does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first leaves the Done item as the only menu entry while this fragment is shown.
        menu.clear();
        MenuItem mi = menu.add(Menu.NONE, 1, Menu.NONE, "option 1");
        // Taps on a custom action view reach the listener set on that view below, not
        // onOptionsItemSelected.
        mi.setActionView(R.layout.done_button_for_options_menu);
        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        mi.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the blocks in display order, newest first.
                ArrayList<String> list_of_selected_keywords = getListOfSelectedKeywords();
                if(list_of_selected_keywords.size() > 0)
                {
                    StringBuilder sb = new StringBuilder("");
                    // Joins without a trailing comma, e.g. ["cat","dog"] gives "cat,dog", the same
                    // format onViewCreated splits when the screen opens.
                    for(int k=0;k<list_of_selected_keywords.size();k++)
                    {
                        sb.append(list_of_selected_keywords.get(k));

                        if(k<list_of_selected_keywords.size()-1)
                        {
                            sb.append(",");
                        }
                    }

                    // If no model exists for the current stream id, nothing is stored here, but
                    // the dictionary is still saved and pushContentStreamSettings then skips the
                    // request.
                    KeywordsBasedContentStreamObject model = ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());

                    if(model != null)
                    {
                        model.keywords = sb.toString();
                    }

                    // Hides the soft keyboard before the screen is left.
                    InputMethodManager inputManager =
                            (InputMethodManager)
                                    getActivity().
                                            getSystemService(Context.INPUT_METHOD_SERVICE);


                    inputManager
                            .hideSoftInputFromWindow(
                                    getView().getWindowToken(),
                                    0);

                    // The flag is set while holding the shared signal object's monitor, the same
                    // lock other code takes on that object.
                    synchronized (KeywordsBasedCSSettingsMainFragmentSignal.getInstance())
                    {
                        KeywordsBasedCSSettingsMainFragmentSignal.getInstance().setRefreshMainSettingsFragment(true);
                    }

                    // Saved locally before the network call, so the new keywords stay in the
                    // stored dictionary even if the post fails.
                    ReferenceHolder.mainActivity.saveKeywordsBasedContentStreamObjectDictionaryForMainActivity();
                    pushContentStreamSettings();
                }
                else
                {
                    // With no blocks, nothing is saved and the screen stays open.
                    ReferenceHolder.showToast("Please select some keywords");
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.keywords_view_modern, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // getView() is already set by the time onViewCreated runs, so these lookups find the
        // inflated layout.
        final EditText textAcceptorTV = (EditText) getView().findViewById(R.id.textAcceptorTV);
        final ListView suggestionsListView = (ListView) getView().findViewById(R.id.suggestionsLV);
        final RowLayout rowLayout = (RowLayout) getView().findViewById(R.id.rowLayout);
        TextView addCuratedKeywordsTextView = (TextView) getView().findViewById(R.id.addCuratedKeywords);
        TextView tipsForSettingUpKeywords = (TextView) getView().findViewById(R.id.keywordTips);

        addCuratedKeywordsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show the up arrow
                ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                // Keywords picked there come back only through KeywordsBasedCSSetupTOObject, which
                // onResume checks when this fragment is shown again.
                KeywordsBasedCSSetupStepOnePrecuratedSelector keywordsBasedCSSetupStepOnePrecuratedSelector =
                        new KeywordsBasedCSSetupStepOnePrecuratedSelector();
                ReferenceHolder.mainActivity.showFragment(
                        keywordsBasedCSSetupStepOnePrecuratedSelector, true);
            }
        });

        tipsForSettingUpKeywords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show the up arrow
                ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                FragmentHelp keywordsBasedCSSetupKeywordsTips =
                        new FragmentHelp();
                ReferenceHolder.mainActivity.showFragment(keywordsBasedCSSetupKeywordsTips,true);
            }
        });

        // The suggestions list is empty at this point; rows appear once text is typed.
        keywordsSuggestionsAdapter = new KeywordsSuggestionsAdapter(getContext(),0,
                dataSetForSuggestionsList);
        suggestionsListView.setAdapter(keywordsSuggestionsAdapter);
        keywordsSuggestionsAdapter.notifyDataSetChanged();
        textAcceptorTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {

                // Shows the typed text as the only row at once, so the exact word can be added
                // before any lookup returns.
                if(!s.toString().isEmpty())
                {
                    dataSetForSuggestionsList.clear();
                    dataSetForSuggestionsList.add(s.toString());
                    keywordsSuggestionsAdapter.notifyDataSetChanged();

                    // Lookups start at three characters: "ca" shows only "ca", while "cat" starts
                    // a request. The older task is cancelled with interrupt first; a cancelled
                    // AsyncTask gets onCancelled instead of onPostExecute, so its stale words
                    // never reach the list.
                    if(s.toString().length()>2)
                    {
                        if(keywordsSuggestionsTask != null)
                        {
                            keywordsSuggestionsTask.cancel(true);
                        }

                        // An AsyncTask instance can be executed only once, so each lookup needs a
                        // new one.
                        keywordsSuggestionsTask = new KeywordsSuggestionsTask();
                        keywordsSuggestionsTask.execute(s.toString());
                    }
                    else if(keywordsSuggestionsTask != null)
                    {
                        // A lookup for longer, older text must not fill the list now.
                        keywordsSuggestionsTask.cancel(true);
                    }
                }
                else
                {
                    // An empty field cancels any pending lookup and empties the list, so late
                    // results cannot refill it.
                    if(keywordsSuggestionsTask != null) keywordsSuggestionsTask.cancel(true);
                    dataSetForSuggestionsList.clear();
                    keywordsSuggestionsAdapter.notifyDataSetChanged();
                }
            }
        });


        suggestionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.d("new_log_seq","Tap");

                // The position is checked because the list can change between the row being drawn
                // and the tap.
                if(position >=0 && position < dataSetForSuggestionsList.size())
                {
                    RowLayout rowLayout =
                            (RowLayout) getView().findViewById(R.id.rowLayout);
                    // The new keyword is placed first in the row.
                    incorporateNewViewInTheOldLayout(rowLayout, dataSetForSuggestionsList.get(position));

                    // Clearing the field also fires afterTextChanged with empty text, which
                    // cancels any pending lookup.
                    textAcceptorTV.setText("");
                    dataSetForSuggestionsList.clear();
                    keywordsSuggestionsAdapter.notifyDataSetChanged();
                }
            }
        });


        // Restores the saved keywords as blocks.
        if(ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(
                ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null) {

            // first get the keywords saved for the keywords based content stream
            // then break them by comma and populate them in the layout

            KeywordsBasedContentStreamObject keywordsBasedContentStreamObject = ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(
                    ReferenceHolder.mainActivity.getCurrentContentStreamID());

            // The literal strings "null" and "None" are treated like a missing value, so they are
            // never shown as keywords.
            if(keywordsBasedContentStreamObject.keywords != null &&
                    !keywordsBasedContentStreamObject.keywords.equals("null")
                    && !keywordsBasedContentStreamObject.keywords.equals("None")) {

                String keywordsString = keywordsBasedContentStreamObject.keywords;
                // Empty pieces are skipped, e.g. "a,,b" gives two blocks. Each piece goes to the
                // front, so "a,b,c" displays as c, b, a, and Done would then save "c,b,a".
                String[] keywordsSplit = keywordsString.split(",");
                if(keywordsSplit.length>0) {
                    for(int k=0;k<keywordsSplit.length;k++)
                    {
                        if(!keywordsSplit[k].isEmpty()) {
                            incorporateNewViewInTheOldLayout(rowLayout, keywordsSplit[k]);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ArrayList<String> selectedSuggestions = new ArrayList<>();
        boolean populateTheLayoutWithSuggestions = false;
        // The flag is read and reset under the object's lock, so one hand-over of keywords is
        // applied once.
        synchronized (KeywordsBasedCSSetupTOObject.getInstance())
        {
            if(KeywordsBasedCSSetupTOObject.getInstance().isLoadSelectedSubcategories())
            {
                // The keywords are copied while the lock is held; the views are changed after it
                // is released.
                selectedSuggestions.addAll(KeywordsBasedCSSetupTOObject.getInstance().getKeywords());
                populateTheLayoutWithSuggestions = true;
                KeywordsBasedCSSetupTOObject.getInstance().setLoadSelectedSubcategories(false);
            }
        }

        if(populateTheLayoutWithSuggestions)
        {
            RowLayout rowLayout = (RowLayout) getView().findViewById(R.id.rowLayout);
            // The handed-over keywords replace every block, including those restored in
            // onViewCreated. The map is cleared because the removed buttons' ids no longer exist.
            rowLayout.removeAllViews();
            mapOfButtonAndLayoutIds.clear();

            for(String s : selectedSuggestions)
            {
                // Each keyword goes to the front, so the last one in the list ends up first.
                incorporateNewViewInTheOldLayout(rowLayout, s);
            }
        }
    }

    /**
     * Android recreates fragments through a public no-argument constructor.
     */
    public KeywordsAcceptorFragment() {

    }

    /**
     * Snapshots the current children in order and passes them on. The row then holds the new block
     * followed by the old ones, e.g. [b, a] plus c gives [c, b, a].
     */
    public void incorporateNewViewInTheOldLayout(RowLayout rowLayout,String suggestionString)
    {
        // first remove all the views from the rowlayout passed in the argument
        // and then add the newly generated view
        // and then add the old views

        ArrayList<View> tempViewsList = new ArrayList<>();

        int numberOfChildViews = rowLayout.getChildCount();
        for(int i=0;i<numberOfChildViews;i++)
        {
            tempViewsList.add(rowLayout.getChildAt(i));
        }

        arrangeTheViewsInReverse(rowLayout,tempViewsList, suggestionString);

        Log.d("new_log_seq","incorporateThisView() numberOfChildViews = " + rowLayout.getChildCount());
    }

    /**
     * Builds one block: the text, a remove button and fresh ids for both, then rebuilds the row
     * with that block first.
     */
    public void arrangeTheViewsInReverse(final RowLayout rowLayout,
                                         ArrayList<View> tempViewsList,
                                         String suggestionString)
    {
        // add the views on top of the older views taking care that the
        // newly added view would be added on top of all the views

        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout reuseableBlock =
                (RelativeLayout) layoutInflater.inflate(R.layout.reuseable_block, null);

        // Every block inflates the same layout ids, so each block and its button get a generated
        // id; otherwise findViewById on the row could return the wrong block.
        final int idForTheLayout = ViewIdGenerator.generateViewId();
        reuseableBlock.setId(idForTheLayout);

        final TextView keywordTextView = (TextView) reuseableBlock.findViewById(R.id.tvKeyword);
        final View buttonOfReuseableBlock = (View) reuseableBlock.findViewById(R.id.ivRemove);
        keywordTextView.setText(suggestionString);

        int idForTheButton = ViewIdGenerator.generateViewId();
        buttonOfReuseableBlock.setId(idForTheButton);

        // Links the button to its block so a tap removes only its own block.
        mapOfButtonAndLayoutIds.put(idForTheButton,idForTheLayout);
        buttonOfReuseableBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // figure out the id of the button which has been tapped on
                int idOfTheButtonWhichWasTappedOn = buttonOfReuseableBlock.getId();
                // The id is read from the button itself and looked up in the shared map.
                Integer idOfTheViewLayout = mapOfButtonAndLayoutIds.get(
                        idOfTheButtonWhichWasTappedOn);

                // now using this id remove the corresponding
                // view with the id from the rowLayout
                if(mapOfButtonAndLayoutIds.get(idForTheButton) != null) {
                    // The map entry is removed only when the block is actually found in the row.
                    View viewWithThisId = rowLayout.findViewById(idOfTheViewLayout);
                    if(viewWithThisId != null)
                    {
                        mapOfButtonAndLayoutIds.remove(idOfTheButtonWhichWasTappedOn);
                        rowLayout.removeView(viewWithThisId);
                    }
                }
            }
        });

        // All children are detached before being re-added, because Android refuses to add a view
        // that still has a parent. Adding the new block first puts it at index 0.
        rowLayout.removeAllViews();

        rowLayout.addView(reuseableBlock);

        for(int i=0;i<tempViewsList.size();i++)
        {
            rowLayout.addView(tempViewsList.get(i));
        }
    }

    /**
     * Fetches word suggestions for the text passed to execute and merges them with whatever the
     * field holds when the result arrives.
     */
    private class KeywordsSuggestionsTask extends AsyncTask<String, Void, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(String... args) {
            long startTime = System.currentTimeMillis();
            Log.d("suggestions_task_timer","start time = " + startTime);
            // as part of this web service call, return a list of keywords
            HttpURLConnection urlConnection = null;
            try {
                // The query is the prediction URL from resources followed by the URL-encoded text,
                // e.g. "new york" becomes "new+york".
                URL url = new URL(ReferenceHolder.appContext.getString(R.string.keyword_prediction_url) +
                        URLEncoder.encode(args[0],"UTF-8"));

                urlConnection = (HttpURLConnection) url.openConnection();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                StringBuilder sb = new StringBuilder("");

                String line = "";

                // Lines are joined without newlines, which is harmless for JSON.
                while((line = reader.readLine()) != null)
                {
                    sb.append(line);
                }

                // Expects a top-level array of objects, each with a "word" string. Any other
                // shape, like any network error, throws and ends in the catch.
                JSONArray jsonArray = new JSONArray(sb.toString());

                ArrayList<String> myList = new ArrayList<String>();
                for(int i=0;i<jsonArray.length();i++)
                {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String word = jsonObject.getString("word");

                    myList.add(word);

                }

                urlConnection.disconnect();
                return myList;
            }
            catch (Exception e)
            {
                Log.d("new_log_seq","KeywordsAcceptorFragment.task exception e = " + e.toString());
                e.printStackTrace();
            }
            finally
            {
                // Closing the connection also closes the streams read from it.
                if(urlConnection != null) urlConnection.disconnect();
            }

            // Any failure yields an empty list, so onPostExecute still shows the typed text alone.
            return new ArrayList<String>();
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            super.onPostExecute(result);
            long stopTime = System.currentTimeMillis();
            Log.d("suggestions_task_timer","stop time = " + stopTime);
            EditText tempEditTextForCheckingTheNamesOfAccounts = null;

            try
            {
                // getView() returns null once the fragment's views are destroyed; the resulting
                // exception ends the method before the list is touched.
                tempEditTextForCheckingTheNamesOfAccounts =
                        (EditText) getView().findViewById(R.id.textAcceptorTV);
            }
            catch (Exception x)
            {
                // this exception is thrown when the getView returns null which
                // is quite possibly the case when the fragment has been switched
                // to other fragment and the fragment's views have been destroyed
                return;
            }


            // Rebuilds the list from the field's current text, which can differ from the text that
            // was looked up. The typed text goes first, without a duplicate: "cat" with result
            // ["cats","cat"] gives ["cat","cats"].
            dataSetForSuggestionsList.clear();
            String s = tempEditTextForCheckingTheNamesOfAccounts.getText().toString();
            if(!s.isEmpty()) {
                // The match uses String.equals, so it is case-sensitive: "Cat" typed and "cat"
                // returned both stay in the list.
                if (result.contains(s)) {
                    result.remove(s);
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(s);
                    list.addAll(result);

                    dataSetForSuggestionsList.addAll(list);
                } else {
                    dataSetForSuggestionsList.add(s);
                    dataSetForSuggestionsList.addAll(result);
                }
            }
            else
            {
                dataSetForSuggestionsList.clear();
            }

            keywordsSuggestionsAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }
    }



    /**
     * Takes each child of the row as a block and reads its tvKeyword text, in display order.
     */
    public ArrayList<String> getListOfSelectedKeywords()
    {
        RowLayout rowLayout = (RowLayout) getView().findViewById(R.id.rowLayout);
        ArrayList<String> list = new ArrayList<>();


        for(int childIndex = 0;childIndex<rowLayout.getChildCount();childIndex++)
        {
            RelativeLayout childLayout = (RelativeLayout) rowLayout.getChildAt(childIndex);
            TextView childTextView = (TextView) childLayout.findViewById(R.id.tvKeyword);
            list.add(childTextView.getText().toString());

        }
        return list;
    }

    /**
     * Posts every setting of the current stream to save_settings, mixing model fields with fixed
     * values. With no model for the current id, no request is sent.
     */
    private void pushContentStreamSettings()
    {

        KeywordsBasedContentStreamObject model = ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());

        if(model != null) {


            RequestParams params = new RequestParams();
            params.put("account", ReferenceHolder.mainActivity.getCurrentAccountID());
            params.put("stream_type", model.stream_type);
            params.put("stream_id", model.id);
            params.put("stream_name", model.name);
            // The values from here on, apart from the keywords, negative keywords and country
            // fields, are fixed and not read from the model.
            params.put("posts_per_day", 3);
            params.put("time_zone", "US/Pacific");
            params.put("shorten_url", 0);
            params.put("ea_auto_post", 0);
            params.put("keywords", model.keywords);
            params.put("negative_keywords", model.negative_keywords);
            params.put("country", model.country);
            params.put("company_feed", 0);
            params.put("post_accounts", "");
            params.put("no_post_accounts", "");
            params.put("shuffle", 0);
            params.put("publish_interval", 3);
            params.put("stop_never", 1);
            params.put("stop_posting_date", "");
            params.put("start_posting_date", "");
            params.put("auto_post", 0);


            ArrayList<quick_schedule_account> list_of_autopost_accounts = new ArrayList<>();

            // Only accounts with auto_post set are sent. Their ids are joined by commas, e.g. 4
            // and 9 give "4,9", and none give "".
            for(int p = 0;p<model.quick_schedule_accounts.size();p++)
            {
                if(model.quick_schedule_accounts.get(p).auto_post)
                {
                    list_of_autopost_accounts.add(model.quick_schedule_accounts.get(p));
                }
            }

            StringBuilder quickScheduleAccountsString = new StringBuilder("");
            for(int a=0;a<list_of_autopost_accounts.size();a++)
            {
                quickScheduleAccountsString.append(list_of_autopost_accounts.get(a).id);

                if(a<list_of_autopost_accounts.size()-1)
                {
                    quickScheduleAccountsString.append(",");
                }
            }


            params.put("quick_schedule_accounts",quickScheduleAccountsString.toString());


            // The boolean is sent as 1 or 0.
            if(model.remove_global_stories)
            {
                params.put("remove_global_stories", 1);
            }
            else
            {
                params.put("remove_global_stories", 0);
            }

            ZenrorioRestClient.post("save_settings", params, new ZenrorioResponseHandler(getActivity(),ReferenceHolder.PARTIAL_REFRESH)
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // The server's answer is handed to ReferenceHolder before any navigation.
                    ReferenceHolder.processPushKeywordsBasedContentStreamSettingsResponse(response);


                    // With one back-stack entry, the pop below leads back to the root screen, so
                    // the drawer icon is restored first.
                    if(ReferenceHolder.mainActivity.getSupportFragmentManager().getBackStackEntryCount() == 1)
                    {
                        ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();
                    }

                    // The screen is left only after a successful save.
                    ReferenceHolder.mainActivity.getSupportFragmentManager().
                            popBackStackImmediate();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // On failure the screen stays open; the locally saved dictionary already holds
                    // the new keywords.
                    super.onFailure(statusCode, headers, responseString, throwable);


                }
            });
        }

    }
}
