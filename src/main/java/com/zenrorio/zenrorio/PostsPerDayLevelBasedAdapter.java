/*
 * Feeds a spinner a list of strings and draws the closed view and each dropdown row the same way.
 * Every call inflates a fresh row, sets its label from the list at that position and hides the
 * status text. The count comes from the same list that the superclass is given.
 */
package com.zenrorio.zenrorio;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PostsPerDayLevelBasedAdapter extends ArrayAdapter<String>
{
    private Context context;
    private ArrayList<String> objects;
    private int userLevel;
    private int max_ppd;

    public PostsPerDayLevelBasedAdapter(Context context, int textViewResourceId,
                                        List<String> objects, int userLevel, int max_ppd)
    {
        super(context, textViewResourceId, objects);
        this.context = context;
        // The cast needs the caller's list to be an ArrayList. The superclass holds the same list.
        this.objects = (ArrayList<String>)objects;
        this.userLevel = userLevel;
        this.max_ppd = max_ppd;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return getCustomView(position, convertView, parent);
    }

    private View getCustomView(int position, View convertView, ViewGroup parent) {
        Log.d("new_log_seq","PostsPerDayLevelBasedAdapter.getAccountSettings() called");

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused, so each call inflates a new row.
        View row = inflater.inflate(R.layout.ppd_spinner_layout, parent,
                false);
        TextView label = (TextView) row.findViewById(R.id.tv);
        TextView status_tv = (TextView)row.findViewById(R.id.status_tv);

        label.setText(objects.get(position));

        // The status line is hidden on every row, so only the label shows.
        status_tv.setVisibility(View.GONE);

        return row;
    }

    @Override
    public int getCount() {
        return objects.size();
    }
}
