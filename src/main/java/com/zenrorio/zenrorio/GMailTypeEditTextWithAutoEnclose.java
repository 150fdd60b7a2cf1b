/*
 * Turns comma-separated text entry into removable keyword chips inside a RowLayout, and feeds
 * server suggestions into the entry's drop-down. One of the two setUp methods must run first. It
 * clears the RowLayout, creates the MultiAutoCompleteTextView, and initializes the id map and the
 * used-keyword list that the rest of the class shares. Typing a comma makes the text watcher pass
 * the text before it to incorporateNewViewInTheOldLayout, which inflates a chip, records the word,
 * and rebuilds the layout with the entry field first and the newest chip right after it. Each text
 * change also sends the current text to keyword_prediction/, and the reply's words, minus those
 * already used, become the new adapter.
 */
package com.zenrorio.zenrorio;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GMailTypeEditTextWithAutoEnclose
{
    private static final String TAG = "autoComplete";

    private Context                                 context;
    /**
     * Maps each chip's remove-button id to the id of its chip layout, so a click can find and
     * remove the right chip; an entry is added per chip and removed when that chip is removed.
     */
    private HashMap<Integer, Integer>               mapOfButtonAndLayoutIds;
    /**
     * Container given by the caller; the RowLayout with id autoFitLayout is looked up inside it at
     * setup.
     */
    private LinearLayout                            layoutOfThisActivity;
    /**
     * Replaced with a new adapter on every successful suggestion reply.
     */
    private ArrayAdapter<String>                    adapter;
    private MultiAutoCompleteTextView               inputAcceptorEditText;
    /**
     * Holds the entry field and all chips; its children are removed and re-added in full on every
     * insertion.
     */
    private RowLayout                               autoArrangeWedget;
    /**
     * Words already turned into chips, one entry per insertion, so a word added twice appears
     * twice. Suggestions matching any entry are dropped, and removing a chip removes one matching
     * entry.
     */
    private ArrayList<String>                       usedKeywordCache;

    /**
     * Only stores the references; nothing is built until a setUp method runs, and the getters and
     * incorporateNewViewInTheOldLayout rely on that having happened.
     */
    public GMailTypeEditTextWithAutoEnclose(Context context, LinearLayout linearLayoutHavingTheText)
    {
        this.context                = context;
        this.layoutOfThisActivity   = linearLayoutHavingTheText;
    }

    /**
     * Null until a setUp method has run; each setup replaces it with a new instance.
     */
    public MultiAutoCompleteTextView getInputAcceptorEditText() {
        return inputAcceptorEditText;
    }

    /**
     * Returns the chip texts in layout order, wherever the edit text stands: it is the one child
     * without a keyword text.
     */
    public ArrayList<String> getListOfRemainingViews()
    {
        ArrayList<String> keywords = new ArrayList<>();

        int size = autoArrangeWedget.getChildCount();
        for(int i = 0; i < size; i++) {
            View child = autoArrangeWedget.getChildAt(i);
            TextView tv = (TextView) child.findViewById(R.id.tvKeyword);

            if(tv != null) keywords.add(tv.getText().toString());
        }

        return keywords;
    }

    /**
     * Skips index 0, which holds the entry field after setup, and reads the chips in layout order.
     * Each new chip goes in at index 1, so this lists newest to oldest: words entered a, b, c give
     * [c, b, a].
     */
    public ArrayList<String> getListOfRemainingViewsInReverseOrder()
    {
        ArrayList<String> keywords = new ArrayList<>();

        for(int i = 1; i < autoArrangeWedget.getChildCount(); i++) {
            RelativeLayout child = (RelativeLayout) autoArrangeWedget.getChildAt(i);
            TextView tv = child.findViewById(R.id.tvKeyword);
            keywords.add(tv.getText().toString());
        }

        return keywords;
    }

    /**
     * Builds the entry field from scratch; chips already in the RowLayout are discarded, and the
     * used-keyword list and id map start empty.
     */
    public void setUpTheTextAcceptor()
    {
        mapOfButtonAndLayoutIds = new HashMap<>();
        usedKeywordCache = new ArrayList<>();

        autoArrangeWedget = (RowLayout) layoutOfThisActivity.findViewById(R.id.autoFitLayout);
        autoArrangeWedget.removeAllViews();

        inputAcceptorEditText = new MultiAutoCompleteTextView(layoutOfThisActivity.getContext());
        inputAcceptorEditText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inputAcceptorEditText.setHint("e.g. technology, mobile, google");
        inputAcceptorEditText.setVisibility(View.VISIBLE);
        // The drop-down may open once the current comma-separated token reaches 2 characters.
        inputAcceptorEditText.setThreshold(2);
        inputAcceptorEditText.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

        // 150 dp converted to pixels with the main activity's display metrics, e.g. 300 px at
        // density 2.0; ReferenceHolder.mainActivity must be non-null here.
        int valueInDip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, ReferenceHolder.mainActivity.getResources().getDisplayMetrics());
        inputAcceptorEditText.setDropDownHeight(valueInDip);

        inputAcceptorEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Covers a bare trailing comma and a comma followed by a space, which the
                // CommaTokenizer appends after a picked suggestion. "mobile," and "mobile, " both
                // give the chip "mobile"; a lone "," gives no chip but still clears the field.
                String strValue = inputAcceptorEditText.getText().toString();

                if(strValue != null) {
                    if (strValue.endsWith(","))
                    {
                        String remainingString = strValue.substring(0, strValue.length() - 1);
                        if (remainingString.length() > 0)
                            incorporateNewViewInTheOldLayout(autoArrangeWedget, remainingString);
                        // setText re-enters this watcher with empty text, which matches neither
                        // suffix. strValue keeps the old text, and no string ends in both ',' and
                        // ', ', so only one of the two blocks runs.
                        inputAcceptorEditText.setText("");
                        inputAcceptorEditText.requestFocus();
                    }

                    if (strValue.endsWith(", ")) {
                        String remainingString = strValue.substring(0, strValue.length() - 2);
                        if (remainingString.length() > 0)
                            incorporateNewViewInTheOldLayout(autoArrangeWedget, remainingString);
                        inputAcceptorEditText.setText("");
                        inputAcceptorEditText.requestFocus();
                    }

                    // Requests suggestions for whatever the field now holds, even when it was just
                    // cleared; the reply handler decides whether the drop-down shows.
                    NewDownloaderTask downloadTask = new NewDownloaderTask();
                    downloadTask.downloadFromUrlGetType("keyword_prediction/", inputAcceptorEditText.getText().toString());
                }
            }
        });
        autoArrangeWedget.addView(inputAcceptorEditText);
    }

    /**
     * Same setup as setUpTheTextAcceptor, except that a suggestion request is sent only for text
     * of at least 2 characters, and the given words become chips once the field is in place.
     */
    public void setUpTheTextAcceptorWithSomeInitialData(String[] preFill)
    {
        mapOfButtonAndLayoutIds = new HashMap<>();
        usedKeywordCache = new ArrayList<>();

        autoArrangeWedget = (RowLayout) layoutOfThisActivity.findViewById(R.id.autoFitLayout);
        autoArrangeWedget.removeAllViews();

        inputAcceptorEditText = new MultiAutoCompleteTextView(layoutOfThisActivity.getContext());
        inputAcceptorEditText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inputAcceptorEditText.setHint("e.g. technology, mobile, facebook");
        inputAcceptorEditText.setVisibility(View.VISIBLE);
        inputAcceptorEditText.setThreshold(2);
        inputAcceptorEditText.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

        int valueInDip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, ReferenceHolder.mainActivity.getResources().getDisplayMetrics());
        inputAcceptorEditText.setDropDownHeight(valueInDip);

        inputAcceptorEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String strValue = inputAcceptorEditText.getText().toString();

                if(strValue != null) {
                    if (strValue.endsWith(","))
                    {
                        String remainingString = strValue.substring(0, strValue.length() - 1);
                        if (remainingString.length() > 0)
                            incorporateNewViewInTheOldLayout(autoArrangeWedget, remainingString);
                        inputAcceptorEditText.setText("");
                        inputAcceptorEditText.requestFocus();
                    }

                    if (strValue.endsWith(", ")) {
                        String remainingString = strValue.substring(0, strValue.length() - 2);
                        if (remainingString.length() > 0)
                            incorporateNewViewInTheOldLayout(autoArrangeWedget, remainingString);
                        inputAcceptorEditText.setText("");
                        inputAcceptorEditText.requestFocus();
                    }

                    if (s.length() >= 2) {
                        NewDownloaderTask downloadTask = new NewDownloaderTask();
                        downloadTask.downloadFromUrlGetType("keyword_prediction/", inputAcceptorEditText.getText().toString());
                    }
                }
            }
        });
        autoArrangeWedget.addView(inputAcceptorEditText);

        // Each word is inserted at index 1, so chips end up in reverse array order: {a, b, c}
        // gives entry, c, b, a. Words are not checked for emptiness or duplicates, and each is
        // recorded in usedKeywordCache.
        for(int i = 0; i < preFill.length; i++) {
            String s = preFill[i];
            incorporateNewViewInTheOldLayout(autoArrangeWedget, s);
        }

    }

    /**
     * Snapshots the current children, then rebuilds the layout through arrangeTheViewsInReverse.
     * When the RowLayout has no children, nothing is added or recorded.
     */
    public void incorporateNewViewInTheOldLayout(RowLayout rw, String newValue)
    {
        ArrayList<View> viewsIncludingTheEditText = new ArrayList<>();

        int size = rw.getChildCount();
        for(int i = 0; i < size; i++)
            viewsIncludingTheEditText.add(rw.getChildAt(i));

        if(viewsIncludingTheEditText.size()!=0) {
            arrangeTheViewsInReverse(rw, viewsIncludingTheEditText, newValue);
            // Recorded after the chip exists, so later suggestion replies leave this word out.
            usedKeywordCache.add(newValue);
        }
    }

    /**
     * Variant that expects the entry field as the last child and places the new chip just before
     * it, so chips read oldest first. Its remove handler leaves usedKeywordCache unchanged, so a
     * removed word stays filtered out of suggestions.
     */
    public void arrangeTheViews(RowLayout rw, ArrayList<View> viewsIncludingTheEditText, String newValue)
    {
        // This edit text is always at the last index
        int index = viewsIncludingTheEditText.size() - 1;
        MultiAutoCompleteTextView editText = (MultiAutoCompleteTextView) viewsIncludingTheEditText.get(index);

        // Code to show the new view
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout buttonCollection = (LinearLayout)layoutInflater.inflate(R.layout.reuseable_block, null);
        // Fresh ids for the chip and its remove button let mapOfButtonAndLayoutIds tie the two
        // together.
        final int idForTheLayout = ViewIdGenerator.generateViewId();
        buttonCollection.setId(idForTheLayout);
        final TextView tv = (TextView) buttonCollection.findViewById(R.id.tvKeyword);

        final View buttonOfReuseableBlock  = buttonCollection.findViewById(R.id.ivRemove);// a button inside the block
        tv.setText(newValue);

        // Setting up the click listener of the button present inside the new reuseable block
        final int idForTheButton = ViewIdGenerator.generateViewId();
        buttonOfReuseableBlock.setId(idForTheButton);
        mapOfButtonAndLayoutIds.put(idForTheButton, idForTheLayout);
        buttonOfReuseableBlock.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The button's own id is the key. The lookup returns null once the chip has been
                // removed, and then the click does nothing.
                int idOfTheClikedButton = buttonOfReuseableBlock.getId();
                Integer idOfTheLayoutWithTheEnclosedData = mapOfButtonAndLayoutIds.get(idOfTheClikedButton);

                if(idOfTheLayoutWithTheEnclosedData!=null)
                {
                    // remove the keyword from the autocomplete
                    View ll = autoArrangeWedget.findViewById(idOfTheLayoutWithTheEnclosedData);
                    if(ll!=null)
                    {
                        mapOfButtonAndLayoutIds.remove(idOfTheClikedButton);    // remove the pair from the hashmap cache.
                        autoArrangeWedget.removeView(ll);                  // remove the wedget from the layout
                    }
                }
            }
        });

        // remove and re-add all the views
        rw.removeAllViews();
        // Every view but the last is re-added in its old order, then the new chip, then the entry
        // field: [a, b, E] plus c gives [a, b, c, E].
        for(int i = 0; i < viewsIncludingTheEditText.size()-1; i++)
            rw.addView(viewsIncludingTheEditText.get(i));
        rw.addView(buttonCollection);
        rw.addView(editText);
    }

    /**
     * Used for every insertion. The entry field stays first and the new chip goes directly after
     * it, so the chip row reads newest first.
     */
    public void arrangeTheViewsInReverse(RowLayout rw, ArrayList<View> viewsIncludingTheEditText, String newValue)
    {
        // This edit text is always at the first index
        int index = 0;
        MultiAutoCompleteTextView editText = (MultiAutoCompleteTextView) viewsIncludingTheEditText.get(index);

        // Code to show the new view
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final RelativeLayout buttonCollection = (RelativeLayout) layoutInflater.inflate(R.layout.reuseable_block, null);
        final int idForTheLayout = ViewIdGenerator.generateViewId();
        buttonCollection.setId(idForTheLayout);
        final TextView tv = (TextView) buttonCollection.findViewById(R.id.tvKeyword);

        final View buttonOfReuseableBlock  = buttonCollection.findViewById(R.id.ivRemove);// a button inside the block
        tv.setText(newValue);

        // Setting up the click listener of the button present inside the new reuseable block
        final int idForTheButton = ViewIdGenerator.generateViewId();
        buttonOfReuseableBlock.setId(idForTheButton);
        // The entry is removed again when this chip's button is clicked.
        mapOfButtonAndLayoutIds.put(idForTheButton, idForTheLayout);
        buttonOfReuseableBlock.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int idOfTheClikedButton = buttonOfReuseableBlock.getId();
                Integer idOfTheLayoutWithTheEnclosedData = mapOfButtonAndLayoutIds.get(idOfTheClikedButton);

                if(idOfTheLayoutWithTheEnclosedData!=null)
                {
                    // remove the keyword from the autocomplete
                    View ll = autoArrangeWedget.findViewById(idOfTheLayoutWithTheEnclosedData);
                    if(ll!=null)
                    {
                        // The text is read back from the chip view. One matching entry leaves
                        // usedKeywordCache, so the word can be suggested again unless it was added
                        // more than once.
                        TextView wedgetText = ll.findViewById(R.id.tvKeyword);
                        String text = wedgetText.getText().toString();
                        if(usedKeywordCache.contains(text)) {
                            usedKeywordCache.remove(text);
                        }
                        mapOfButtonAndLayoutIds.remove(idOfTheClikedButton);    // remove the pair from the hashmap cache.
                        autoArrangeWedget.removeView(ll);                  // remove the wedget from the layout
                    }
                }
            }
        });

        // remove and re-add all the views
        rw.removeAllViews();
        // [E, b, a] plus c gives [E, c, b, a]; the same entry-field instance is re-added, not a
        // new one.
        rw.addView(editText);
        rw.addView(buttonCollection);
        for(int i = 1; i < viewsIncludingTheEditText.size(); i++)
            rw.addView(viewsIncludingTheEditText.get(i));
    }

    /**
     * Sends the typed text as parameter q to a suggestion path and installs the filtered reply as
     * the adapter. The POST and GET methods handle replies identically; the text watchers call
     * only the GET one.
     */
    private class NewDownloaderTask {
        public void downloadFromUrlPostType(String url, String alphabet)
        {
            RequestParams params = new RequestParams();
            params.add("q", alphabet);
            ZenrorioRestClient.post(url, params, new ZenrorioResponseHandler(ReferenceHolder.mainActivity,ReferenceHolder.NO_REFRESH){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray array) {
                    super.onSuccess(statusCode, headers, array);

                    ArrayList<String> resultRawData = new ArrayList<>();
                    // An entry that is not an object or has no "word" is logged and skipped; the
                    // remaining entries are still used.
                    for(int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = array.getJSONObject(i);
                            String word = jsonObject.getString("word");
                            resultRawData.add(word);
                        }
                        catch (Exception e) {Log.e(TAG, ""+e.getMessage());}
                    }

                    ArrayList<String> filtered = filterInputThroughTheCache(resultRawData);
                    // The reply may arrive after more typing, so the field's current length
                    // decides the drop-down. With at least 2 characters, one or more words shows
                    // it and none hides it; shorter text leaves it as it is.
                    synchronized (AutoCompleteFlag.getInstance()) {
                        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, filtered);
                        inputAcceptorEditText.setAdapter(adapter);
                        if(inputAcceptorEditText.getText().toString().length()>=2) {
                            if(filtered.size() >= 1)
                                inputAcceptorEditText.showDropDown();
                            else
                                inputAcceptorEditText.dismissDropDown();
                        }
                    }
                }
            });
        }

        /**
         * GET counterpart of downloadFromUrlPostType, called from the text watchers with the path
         * keyword_prediction/.
         */
        public void downloadFromUrlGetType(String url, String alphabet)
        {
            RequestParams params = new RequestParams();
            params.add("q", alphabet);

            ZenrorioRestClient.get(url, params, new ZenrorioResponseHandler(ReferenceHolder.mainActivity,ReferenceHolder.NO_REFRESH){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray array) {
                    super.onSuccess(statusCode, headers, array);

                    ArrayList<String> resultRawData = new ArrayList<>();
                    for(int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = array.getJSONObject(i);
                            String word = jsonObject.getString("word");
                            resultRawData.add(word);
                        }
                        catch (Exception e) {Log.e(TAG, ""+e.getMessage());}
                    }

                    ArrayList<String> filtered = filterInputThroughTheCache(resultRawData);
                    // Adapter swap and drop-down update run while holding the AutoCompleteFlag
                    // singleton's monitor, as in the POST handler.
                    synchronized (AutoCompleteFlag.getInstance()) {
                        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, filtered);
                        inputAcceptorEditText.setAdapter(adapter);
                        if(inputAcceptorEditText.getText().toString().length()>=2) {
                            if(filtered.size() >= 1)
                                inputAcceptorEditText.showDropDown();
                            else
                                inputAcceptorEditText.dismissDropDown();
                        }
                    }
                }
            });
        }

        /**
         * Reads the whole stream as UTF-8 in chunks of up to 200 chars. flip exposes the chars
         * just read for appending, and clear readies the buffer for the next read. The stream is
         * not closed here.
         */
        public String readIt(InputStream stream) throws IOException, UnsupportedEncodingException
        {
            Reader reader = new InputStreamReader(stream, "UTF-8");
            CharBuffer rawData  = CharBuffer.allocate(200);
            StringBuilder rawDataString = new StringBuilder();
            while (reader.read(rawData) != -1) {
                rawData.flip();
                rawDataString.append(rawData);
                rawData.clear();
            }
            return rawDataString.toString();
        }

        /**
         * Parses a JSON array of objects with a "word" field and filters the words through
         * usedKeywordCache. Any JSON error, even in a single entry, is logged and yields null
         * rather than a partial list.
         */
        public ArrayList<String> parseAndGetSimilarWords(String jsonDataInFormOfString)
        {
            try {
                JSONArray jsonArray = new JSONArray(jsonDataInFormOfString);
                ArrayList<String> resultRawData = new ArrayList<String>();
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String word = jsonObject.getString("word");
                    resultRawData.add(word);
                }
                return filterInputThroughTheCache(resultRawData);
            } catch (JSONException e) {
                Log.e(TAG, ""+e.getMessage());
            }
            return null;
        }

        /**
         * Keeps the reply's order and duplicates, dropping each word that exactly and
         * case-sensitively matches a used keyword: reply [tech, mobile, tech] with used [tech]
         * gives [mobile].
         */
        public ArrayList<String> filterInputThroughTheCache(ArrayList<String> resultRawData)
        {
            ArrayList<String> filteredData = new ArrayList<>();
            for(int i = 0; i < resultRawData.size(); i++) {
                String word = resultRawData.get(i);
                if(!usedKeywordCache.contains(word))
                    filteredData.add(word);
            }

            return filteredData;
        }
    }
}
