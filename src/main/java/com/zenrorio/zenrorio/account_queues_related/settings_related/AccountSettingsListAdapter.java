/*
 * Renders the settings rows held by AccountSettingsFragment, inflating a new row view on each
 * call. It fills the label, value and disclosure arrow according to the row's label. The list
 * passed in must be an ArrayList and is kept by reference, so rows the fragment adds or clears
 * appear once it calls notifyDataSetChanged, and getCount reads the live size. Each known label
 * runs the same value cleanup before display.
 */
package com.zenrorio.zenrorio.account_queues_related.settings_related;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrorio.zenrorio.R;

import java.util.ArrayList;
import java.util.List;

public class AccountSettingsListAdapter extends ArrayAdapter<AccountSettingsFragment.FieldNameFieldValueBean> {

    /**
     * The same list object as the fragment's rows. The constructor's cast throws
     * ClassCastException for any other List type.
     */
    private ArrayList<AccountSettingsFragment.FieldNameFieldValueBean> beans;
    private Context context;

    public AccountSettingsListAdapter(Context context, int resource, List<AccountSettingsFragment.FieldNameFieldValueBean> objects) {
        super(context, resource, objects);

        this.context = context;
        beans = (ArrayList) objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view1 = LayoutInflater.from(getContext()).inflate(R.layout.account_settings_list_element, parent, false);

        LinearLayout llFieldNameFieldValueHolder = (LinearLayout) view1.findViewById(R.id.llFieldNameFieldValueHolder);
        TextView fieldNameTV = (TextView) llFieldNameFieldValueHolder.findViewById(R.id.fieldNameTV);
        TextView fieldValueTV = (TextView) llFieldNameFieldValueHolder.findViewById(R.id.fieldValueTV);

        ImageView ivDisclouser = (ImageView) view1.findViewById(R.id.ivDisclouser);

        // Each branch matches one label written by the fragment. A label that matches none leaves
        // the row as inflated, with nothing filled in.
        if (beans.get(position).fieldName.equals("Posts Per Day")) {

            String fieldValue = "";
            // A null value shows as empty text. A stored value of "null" or "Null" is blanked in
            // the bean itself and shows as empty text too.
            if (beans.get(position).fieldValue != null) {
                fieldValue = beans.get(position).fieldValue;
                if (fieldValue.equals("null") || fieldValue.equals("Null")) {
                    beans.get(position).fieldValue = "";
                    fieldValue = "";
                }
            }

            fieldNameTV.setText(beans.get(position).fieldName);
            fieldValueTV.setText(fieldValue);

            fieldNameTV.setVisibility(View.VISIBLE);
            fieldValueTV.setVisibility(View.VISIBLE);

            ivDisclouser.setVisibility(View.VISIBLE);

        } else if (beans.get(position).fieldName.equals("Time Zone")) {

            String fieldValue = "";
            if (beans.get(position).fieldValue != null) {
                fieldValue = beans.get(position).fieldValue;
                if (fieldValue.equals("null") || fieldValue.equals("Null")) {
                    beans.get(position).fieldValue = "";
                    fieldValue = "";
                }
            }

            fieldNameTV.setText(beans.get(position).fieldName);
            fieldValueTV.setText(fieldValue);

            fieldNameTV.setVisibility(View.VISIBLE);
            fieldValueTV.setVisibility(View.VISIBLE);

            ivDisclouser.setVisibility(View.VISIBLE);

        } else if (beans.get(position).fieldName.equals("Use URL shortener")) {

            String fieldValue = "";
            if (beans.get(position).fieldValue != null) {
                fieldValue = beans.get(position).fieldValue;
                if (fieldValue.equals("null") || fieldValue.equals("Null")) {
                    beans.get(position).fieldValue = "";
                    fieldValue = "";
                }
            }

            fieldNameTV.setText(beans.get(position).fieldName);
            fieldValueTV.setText(fieldValue);

            fieldNameTV.setVisibility(View.VISIBLE);
            fieldValueTV.setVisibility(View.VISIBLE);

            ivDisclouser.setVisibility(View.VISIBLE);

        } else if (beans.get(position).fieldName.equals("Status")) {

            String fieldValue = "";
            if (beans.get(position).fieldValue != null) {
                fieldValue = beans.get(position).fieldValue;
                if (fieldValue.equals("null") || fieldValue.equals("Null")) {
                    beans.get(position).fieldValue = "";
                    fieldValue = "";
                }
            }

            fieldNameTV.setText(beans.get(position).fieldName);
            // Status is uppercased for display only, e.g. "active" shows as "ACTIVE"; the stored
            // value keeps its case.
            fieldValueTV.setText(fieldValue.toUpperCase());

            fieldNameTV.setVisibility(View.VISIBLE);
            fieldValueTV.setVisibility(View.VISIBLE);

            ivDisclouser.setVisibility(View.VISIBLE);

        } else if (beans.get(position).fieldName.equals("Remove social profile")) {

            String fieldValue = "";
            if (beans.get(position).fieldValue != null) {
                fieldValue = beans.get(position).fieldValue;
                if (fieldValue.equals("null") || fieldValue.equals("Null")) {
                    beans.get(position).fieldValue = "";
                    fieldValue = "";
                }
            }

            fieldNameTV.setText(beans.get(position).fieldName);
            fieldValueTV.setText(fieldValue);

            fieldNameTV.setVisibility(View.VISIBLE);
            // The removal row shows only its label. The value and disclosure arrow are hidden
            // because tapping it opens a dialog rather than another screen.
            fieldValueTV.setVisibility(View.GONE);

            ivDisclouser.setVisibility(View.GONE);

        }

        return view1;
    }

    @Override
    public int getCount() {
        return beans.size();
    }
}
