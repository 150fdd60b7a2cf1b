/*
 * Shows keyword suggestions as a list with one text row per string. The adapter keeps the caller's
 * list object itself, so both getCount and getView read whatever that list holds at the moment.
 */
package com.zenrorio.zenrorio.add_content_streams_related.add_keywords_based_cs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenrorio.zenrorio.R;

import java.util.ArrayList;
import java.util.List;

public class KeywordsSuggestionsAdapter extends ArrayAdapter<String> {

    /**
     * Replaced in the constructor by the caller's list. The empty list created here is only used
     * until then.
     */
    private ArrayList<String> dataSet = new ArrayList<>();
    private Context context;


    public KeywordsSuggestionsAdapter(Context context, int resource, List<String> list) {
        super(context, resource, list);
        // The cast requires the caller to pass an ArrayList; any other List type throws
        // ClassCastException. Since the same object is kept, items the caller adds later show
        // after the list is refreshed.
        dataSet = (ArrayList<String>) list;
        this.context = context;
    }

    @Override
    public View getView(final  int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so rows are never
        // reused.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.keywords_suggestions_list_item, parent, false);
        TextView textview = (TextView) v.findViewById(R.id.tv);
        // Out-of-range positions return a row with the layout's default text instead of throwing.
        if (position >= 0 && position < dataSet.size()) {
            textview.setText(dataSet.get(position));
        }
        return v;
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }
}
