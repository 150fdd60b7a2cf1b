/*
 * Lets the user collect keywords as removable blocks and send them to the server to create a
 * keyword-based content stream. Typing shows the typed text as the first suggestion, and from
 * three characters on starts a background lookup whose words fill the rest of the suggestion list.
 * Tapping a suggestion adds a block to the row layout and clears the field. At submit time the
 * keywords are read back from the blocks' text views. onResume replaces every block when the
 * precurated selector has flagged keywords in the shared KeywordsBasedCSSetupTOObject. The server
 * reply then opens an upgrade dialog, the country/email/time-zone screen or step two.
 */
package com.zenrorio.zenrorio.add_content_streams_related.add_keywords_based_cs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrorio.zenrorio.ZenrorioResponseHandler;
import com.zenrorio.zenrorio.ZenrorioRestClient;
import com.zenrorio.zenrorio.FragmentPricing;
import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.zenrorio.zenrorio.RowLayout;
import com.zenrorio.zenrorio.ViewIdGenerator;
import com.zenrorio.zenrorio.add_content_streams_related.AddedContentStreamAutoSelectionObject;
import com.zenrorio.zenrorio.add_content_streams_related.auto_content_stream_setup_related.AutoSetupFirstContentStreamFlag;
import com.zenrorio.zenrorio.add_content_streams_related.user_setup_related.CountryEmailTimeZoneFragment;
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

public class KeywordsBasedCSSetupStepOne extends Fragment {

    /**
     * Starts as an unexecuted task so the first cancel in afterTextChanged has an object to call.
     * An AsyncTask can run only once, so each lookup replaces it with a fresh task.
     */
    private KeywordsSuggestionsTask keywordsSuggestionsTask = new KeywordsSuggestionsTask();
    /**
     * Built in onViewCreated over dataSetForSuggestionsList itself, so clearing or refilling that
     * list and then calling notifyDataSetChanged redraws the suggestions.
     */
    private KeywordsSuggestionsAdapter keywordsSuggestionsAdapter;
    /**
     * Suggestion rows in display order; index 0 is normally the text currently typed.
     */
    private ArrayList<String> dataSetForSuggestionsList = new ArrayList<String>();
    private ArrayList<String> dataSetForSelectedKeywords = new ArrayList<String>();

    /**
     * Maps each block's remove-button view id to the id of the block layout that holds it. An
     * entry is dropped when its block is removed, and the whole map is cleared when onResume
     * rebuilds the blocks.
     */
    private HashMap<Integer, Integer> mapOfButtonAndLayoutIds = new HashMap<Integer,Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called, and the done action would not
        // appear.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added by other fragments so the done action is the only menu item.
        menu.clear();
        MenuItem smartContentOption = menu.add(Menu.NONE, 1, Menu.NONE, "option 1");
        smartContentOption.setActionView(R.layout.done_button_for_options_menu);
        smartContentOption.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        smartContentOption.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keywords come from the blocks in display order and are joined by commas with no
                // spaces, e.g. ["java","kotlin"] becomes "java,kotlin". With no blocks no request
                // is sent and only the toast is shown.
                ArrayList<String> keywords = getListOfSelectedKeywords();
                if(keywords.size() > 0){
                    StringBuilder stringBuilder = new StringBuilder("");
                    for(int i = 0 ; i < keywords.size() ; i++){
                        stringBuilder.append(keywords.get(i));
                        if(i < keywords.size()-1){
                            stringBuilder.append(",");
                        }
                    }
                    requestServerToCreateAKeywordsBasedContentStream(ReferenceHolder.mainActivity.getCurrentAccountID(), stringBuilder.toString());
                }else {
                    ReferenceHolder.showToast("Please select atlest one keyword");
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zenrorio.zenrorio.R.layout.add_keywords_based_cs_step_1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final EditText textAcceptorTV = (EditText) getView().findViewById(R.id.textAcceptorTV);
        ListView suggestionsLV = (ListView)getView().findViewById(R.id.suggestionsLV);
        final RowLayout keywordsHolderLayout = (RowLayout) getView().findViewById(R.id.rowLayout);

        TextView addCuratedKeywords = (TextView) getView().findViewById(R.id.addCuratedKeywords);
        addCuratedKeywords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                com.zenrorio.zenrorio.add_content_streams_related.add_keywords_based_cs.KeywordsBasedCSSetupStepOnePrecuratedSelector keywordsBasedCSSetupStepOnePrecuratedSelector =
                        new com.zenrorio.zenrorio.add_content_streams_related.add_keywords_based_cs.KeywordsBasedCSSetupStepOnePrecuratedSelector();
                ReferenceHolder.mainActivity.showFragment(keywordsBasedCSSetupStepOnePrecuratedSelector, true);
            }
        });

        TextView keywordTips = (TextView) getView().findViewById(R.id.keywordTips);
        keywordTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                com.zenrorio.zenrorio.FragmentHelp keywordsBasedCSSetupKeywordsTips =
                        new com.zenrorio.zenrorio.FragmentHelp();
                ReferenceHolder.mainActivity.showFragment(keywordsBasedCSSetupKeywordsTips, true);
            }
        });

        // The 0 is passed through to the adapter's constructor as given.
        keywordsSuggestionsAdapter = new KeywordsSuggestionsAdapter(getContext(), 0, dataSetForSuggestionsList);
        suggestionsLV.setAdapter(keywordsSuggestionsAdapter);
        keywordsSuggestionsAdapter.notifyDataSetChanged();

        textAcceptorTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // "ab" shows only "ab" at once; "abc" also cancels the running lookup and starts a
                // new one. A task cancelled with cancel(true) never reaches onPostExecute, so a
                // stale reply cannot overwrite the list.
                if (!s.toString().isEmpty()) {
                    dataSetForSuggestionsList.clear();
                    dataSetForSuggestionsList.add(s.toString());
                    keywordsSuggestionsAdapter.notifyDataSetChanged();
                    if (s.toString().length() > 2) {
                        if (keywordsSuggestionsTask != null) {
                            keywordsSuggestionsTask.cancel(true);
                        }
                        keywordsSuggestionsTask = new KeywordsSuggestionsTask();
                        keywordsSuggestionsTask.execute(s.toString());
                    } else if (keywordsSuggestionsTask != null) {
                        // A lookup for longer, older text must not fill the list now.
                        keywordsSuggestionsTask.cancel(true);
                    }
                } else {
                    // Clearing the field cancels any pending lookup and empties the suggestions.
                    if (keywordsSuggestionsTask != null) keywordsSuggestionsTask.cancel(true);
                    dataSetForSuggestionsList.clear();
                    keywordsSuggestionsAdapter.notifyDataSetChanged();
                }
            }
        });

        suggestionsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("new_log_seq", "Tap");
                // Only a position inside the current list is used. Clearing the field afterwards
                // fires afterTextChanged with empty text, which cancels the lookup and empties the
                // list again.
                if (position >= 0 && position < dataSetForSuggestionsList.size()) {
                    RowLayout keywordsHolderLayout = (RowLayout) getView().findViewById(R.id.rowLayout);
                    incorporateNewViewInTheOldLayout(keywordsHolderLayout, dataSetForSuggestionsList.get(position));
                    textAcceptorTV.setText("");
                    dataSetForSuggestionsList.clear();
                    keywordsSuggestionsAdapter.notifyDataSetChanged();
                }
            }
        });

        // Reads and resets the flag under its lock, so the red proposal header shows on only one
        // view creation; later views get the plain header and an empty hint.
        boolean showTheProposalMessage = false;
        synchronized (AutoSetupFirstContentStreamFlag.getInstance()) {
            showTheProposalMessage = AutoSetupFirstContentStreamFlag.getInstance().isAutoSetupIsNeeded();
            AutoSetupFirstContentStreamFlag.getInstance().setAutoSetupIsNeeded(false);
        }
        TextView tv = (TextView) getView().findViewById(R.id.tvHeader);
        if(showTheProposalMessage){
            tv.setText("Let's get your content recommendations set up");
            tv.setTextColor(Color.parseColor("#a94442"));
            textAcceptorTV.setHint("Add topics or keywords you are interested in");
        }else {
            tv.setText("Add topics or keywords you are interested in");
            tv.setTextColor(Color.parseColor("#333333"));
            textAcceptorTV.setHint("");
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Copies the keywords and resets the flag under the holder's lock, then builds the views
        // outside the lock.
        ArrayList<String> suggestedKeywords = new ArrayList<String>();
        boolean loadNewData = false;

        synchronized (KeywordsBasedCSSetupTOObject.getInstance()) {
            if (KeywordsBasedCSSetupTOObject.getInstance().isLoadSelectedSubcategories()) {
                loadNewData = true;
                suggestedKeywords.addAll(KeywordsBasedCSSetupTOObject.getInstance().getKeywords());
                KeywordsBasedCSSetupTOObject.getInstance().setLoadSelectedSubcategories(false);
            }
        }

        // Loaded keywords replace every existing block and id mapping instead of being added to
        // them. Each new block is placed first, so ["a","b","c"] is displayed as c, b, a.
        if (loadNewData) {
            RowLayout keywordsHolderLayout = (RowLayout) getView().findViewById(R.id.rowLayout);
            keywordsHolderLayout.removeAllViews();
            mapOfButtonAndLayoutIds.clear();

            for(int i = 0 ; i < suggestedKeywords.size() ;i++) {
                incorporateNewViewInTheOldLayout(keywordsHolderLayout, suggestedKeywords.get(i));
            }

        }
    }

    /**
     * Snapshots the current children first, because arrangeTheViewsInReverse calls removeAllViews
     * and getChildAt could no longer reach them. No check is made for a keyword that is already
     * shown, so duplicates are kept.
     */
    public void incorporateNewViewInTheOldLayout(RowLayout holderLayout, String keyword) {
        ArrayList<View> temporaryViews = new ArrayList<View>();
        int numberOfChildViews = holderLayout.getChildCount();
        for (int i = 0; i < numberOfChildViews; i++) {
            View currentView = holderLayout.getChildAt(i);
            temporaryViews.add(currentView);
        }
        arrangeTheViewsInReverse(holderLayout, temporaryViews, keyword);
        Log.d("new_log_seq", "incorporateThisView() numberOfChildViews = " + holderLayout.getChildCount());
    }

    // Puts the new keyword block first, followed by the previously added blocks.
    public void arrangeTheViewsInReverse(final RowLayout holderLayout, ArrayList<View> listOfviews, String keyword) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The block gets a generated id so the remove handler can find it later with findViewById
        // inside holderLayout.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.reuseable_block, null);

        final int idForTheLayout = ViewIdGenerator.generateViewId();
        layout.setId(idForTheLayout);

        TextView tv = (TextView) layout.findViewById(R.id.tvKeyword);
        final View buttonOfReuseableBlock = layout.findViewById(R.id.ivRemove);
        tv.setText(keyword);

        // The button's id is replaced so every block's button is distinct and can key the map. The
        // text view keeps R.id.tvKeyword, so getListOfSelectedKeywords can still find it.
        final int idForTheButton = ViewIdGenerator.generateViewId();
        buttonOfReuseableBlock.setId(idForTheButton);
        mapOfButtonAndLayoutIds.put(idForTheButton, idForTheLayout);

        buttonOfReuseableBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's current id is read at click time and used to look up its block.
                int buttonID = buttonOfReuseableBlock.getId();
                Integer layoutID = mapOfButtonAndLayoutIds.get(buttonID);
                // A second tap on a block already removed finds no mapping.
                if(layoutID == null){
                    return;
                }
                View layout = holderLayout.findViewById(layoutID);
                if(layout != null){
                    mapOfButtonAndLayoutIds.remove(Integer.valueOf(buttonID));
                    holderLayout.removeView(layout);
                }

            }
        });

        // Existing blocks [b, a] plus new keyword c give [c, b, a].
        holderLayout.removeAllViews();
        holderLayout.addView(layout);

        for (int i = 0; i < listOfviews.size(); i++) {
            holderLayout.addView(listOfviews.get(i));
        }
    }

    /**
     * Casts every child to RelativeLayout, so the row layout must hold only blocks made by
     * arrangeTheViewsInReverse.
     */
    public ArrayList<String> getListOfSelectedKeywords(){
        RowLayout keywordsHolderLayout = (RowLayout) getView().findViewById(R.id.rowLayout);

        ArrayList<String> listOfKeywords = new ArrayList<String>();
        for(int i = 0 ; i < keywordsHolderLayout.getChildCount() ; i++){
            RelativeLayout layout = (RelativeLayout) keywordsHolderLayout.getChildAt(i);
            TextView keywordTV = (TextView) layout.findViewById(R.id.tvKeyword);
            String keyword = keywordTV.getText().toString();
            listOfKeywords.add(keyword);
        }
        return listOfKeywords;
    }

    /**
     * Returns an empty list on any exception, so a failed lookup leaves only the typed text in the
     * suggestions.
     */
    private class KeywordsSuggestionsTask extends AsyncTask<String, Void, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(String... params) {

            long startTime = System.currentTimeMillis();
            Log.d("suggestions_task_timer", "start time = " + startTime);
            HttpURLConnection connection = null;
            try {
                // The query is the string resource followed by the UTF-8 URL-encoded text, e.g.
                // "new york" is appended as "new+york".
                URL obj = new URL(ReferenceHolder.appContext.getString(R.string.keyword_prediction_url) + URLEncoder.encode(params[0], "UTF-8"));

                connection = (HttpURLConnection) obj.openConnection();

                InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder builder = new StringBuilder("");
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line);
                }
                // The body must be a JSON array of objects, each with a "word" string. A missing
                // key or non-array body throws, which leads to the empty result.
                JSONArray jsonArray = new JSONArray(builder.toString());
                ArrayList<String> words = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String word = jsonObject.getString("word");
                    words.add(word);
                }
                connection.disconnect();
                return words;

            } catch (Exception e) {
                Log.d("new_log_seq", "KeywordsAcceptorFragment.task exception e = " + e.toString());
                e.printStackTrace();
            } finally {
                // Closing the connection also closes the streams read from it.
                if (connection != null) connection.disconnect();
            }
            return new ArrayList<String>();
        }

        @Override
        protected void onPostExecute(ArrayList<String> collectionOfPredictedWords) {
            super.onPostExecute(collectionOfPredictedWords);
            long stopTime = System.currentTimeMillis();
            Log.d("suggestions_task_timer", "stop time = " + stopTime);
            // If the fragment's view is gone, getView() is null and the call throws. The result is
            // then dropped and the list left untouched.
            EditText textAcceptorTV;
            try {
                textAcceptorTV = (EditText) getView().findViewById(R.id.textAcceptorTV);
            }catch(Exception e){
                return;
            }
            // The list is rebuilt from the field's current text, not from the query sent. Typed
            // text comes first; if a prediction equals it exactly, that prediction is moved to the
            // front rather than listed twice. Typed "java" with ["javascript","java"] gives
            // ["java","javascript"].
            dataSetForSuggestionsList.clear();
            String currentWordInTextAcceptor = textAcceptorTV.getText().toString();
            if (!currentWordInTextAcceptor.isEmpty()) {
                if (collectionOfPredictedWords.contains(currentWordInTextAcceptor)) {

                    collectionOfPredictedWords.remove(currentWordInTextAcceptor);
                    ArrayList<String> newCollectionOfPredictedWords = new ArrayList<String>();
                    newCollectionOfPredictedWords.add(currentWordInTextAcceptor);
                    newCollectionOfPredictedWords.addAll(collectionOfPredictedWords);
                    dataSetForSuggestionsList.addAll(newCollectionOfPredictedWords);

                } else {
                    dataSetForSuggestionsList.add(currentWordInTextAcceptor);
                    dataSetForSuggestionsList.addAll(collectionOfPredictedWords);
                }
            } else {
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
     * Sends the account id and the comma-joined keywords as request parameters.
     */
    private void requestServerToCreateAKeywordsBasedContentStream(int currentAccountID, String keywords){

        RequestParams params = new RequestParams();
        params.put("account" , currentAccountID);
        params.put("keywords" , keywords);

        ZenrorioRestClient.post("create-keywod-content-stream", params, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                boolean streamsAreListedUnderTheSameIDSinceUserOnFreePlan = false;
                try{
                    // When an upgrade is required the dialog shows text and hint_text, and the
                    // method returns before country, email or time zone are updated.
                    streamsAreListedUnderTheSameIDSinceUserOnFreePlan = response.optBoolean("upgrade_required",false);
                    if(streamsAreListedUnderTheSameIDSinceUserOnFreePlan){
                        String  alertMessage = response.optString("text", "");
                        String  alertMessageHintText= response.optString("hint_text", "");
                        showUpgradeDialogue(alertMessage , alertMessageHintText);
                        return;
                    }
                }catch(Exception e){
                }
                boolean streamCreationSuccessful = response.optBoolean("stream_created",false);
                response.optBoolean("first_stream",false);

                boolean askForEmail = response.optBoolean("ask_email",false);
                // Missing fields are stored as empty strings. These are set on every non-upgrade
                // reply, even when no stream was created.
                ReferenceHolder.country = response.optString("country","");
                ReferenceHolder.email = response.optString("email","");
                ReferenceHolder.time_zone = response.optString("time_zone","");

                // When stream_created is false or absent, no screen changes. With ask_email the
                // user goes to the country/email/time-zone screen. Otherwise the reply is
                // processed, the content stream id is read after that processing and flagged for
                // auto-selection, and step two is shown.
                if(streamCreationSuccessful){

                    if(askForEmail){
                        ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                        com.zenrorio.zenrorio.add_content_streams_related.user_setup_related.CountryEmailTimeZoneFragment countryEmailTimeZoneFragment =
                                new com.zenrorio.zenrorio.add_content_streams_related.user_setup_related.CountryEmailTimeZoneFragment();
                        ReferenceHolder.mainActivity.showFragment(countryEmailTimeZoneFragment, true);
                    }else{

                        ReferenceHolder.processKeywordsBasedContentStreamCreationResponse(response);

                        synchronized (AddedContentStreamAutoSelectionObject.getInstance()) {
                            AddedContentStreamAutoSelectionObject.getInstance().setaNewContentStreamIsAddedAndNeedsAutoSelection(true);
                            AddedContentStreamAutoSelectionObject.getInstance().setContentStreamID(ReferenceHolder.mainActivity.getCurrentContentStreamID());
                        }

                        ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                        com.zenrorio.zenrorio.add_content_streams_related.add_keywords_based_cs.KeywordsBasedCSSetupStepTwo keywordsBasedCSSetupStepTwo =
                                new com.zenrorio.zenrorio.add_content_streams_related.add_keywords_based_cs.KeywordsBasedCSSetupStepTwo();
                        ReferenceHolder.mainActivity.showFragment(keywordsBasedCSSetupStepTwo, true);
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });

    }

    /**
     * Built on the main activity. "Upgrade now" opens the pricing fragment and dismisses the
     * dialog; "Maybe later" cancels it.
     */
    private void showUpgradeDialogue(String alertMessage , String alertMessageHintText){
        LayoutInflater li = LayoutInflater.from(ReferenceHolder.mainActivity);
        final View view = li.inflate(R.layout.upgrade_required_dialogue_layout, null, false);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ReferenceHolder.mainActivity);

        alertDialogBuilder.setView(view);

        String title = "Upgrade Required";
        alertDialogBuilder.setTitle(title);

        TextView upperTV = (TextView)view.findViewById(R.id.upperTV);
        upperTV.setText(alertMessage);

        TextView lowerTV = (TextView)view.findViewById(R.id.lowerTV);
        lowerTV.setText(alertMessageHintText);

        alertDialogBuilder.setPositiveButton("Upgrade now",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                        FragmentPricing fragmentPricing = new FragmentPricing();
                        ReferenceHolder.mainActivity.showFragment(fragmentPricing, true);
                        dialog.dismiss();
                    }
                });

        alertDialogBuilder.setNegativeButton("Maybe later",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }

}
