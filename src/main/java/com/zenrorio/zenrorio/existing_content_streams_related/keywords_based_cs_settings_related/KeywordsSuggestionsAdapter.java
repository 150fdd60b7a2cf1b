/*
 * Array adapter that shows keyword suggestion strings, one text row each, reading directly from
 * the list it was given.
 */
package com.zenrorio.zenrorio.existing_content_streams_related.keywords_based_cs_settings_related;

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

    private ArrayList<String> dataSet = new ArrayList<>();
    private Context context;

    public KeywordsSuggestionsAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);

        // Callers must pass an ArrayList or this cast throws ClassCastException; the list is kept
        // by reference, so later changes show after notifyDataSetChanged.
        this.dataSet = (ArrayList<String>)objects;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View v = inflater.inflate(R.layout.keywords_suggestions_list_item, parent, false);

        TextView tv = (TextView)v.findViewById(R.id.tv);


        // Positions outside the list leave the row's text empty instead of throwing.
        if (position >= 0 && position < dataSet.size())
        {
            tv.setText(dataSet.get(position));
        }


        return v;
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }
}
