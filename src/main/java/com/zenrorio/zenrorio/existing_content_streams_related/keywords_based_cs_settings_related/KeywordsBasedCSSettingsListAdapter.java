/*
 * Turns each settings row in the fragment's list into a freshly inflated view with a label, an
 * optional value and an optional disclosure arrow. The adapter keeps the very list passed in, so
 * every change the fragment makes shows up after notifyDataSetChanged. The country and true/false
 * rows are translated into readable text, and which parts of a row are visible depends on its
 * label.
 */
package com.zenrorio.zenrorio.existing_content_streams_related.keywords_based_cs_settings_related;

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

public class KeywordsBasedCSSettingsListAdapter extends ArrayAdapter<KeywordsBasedCSSettingsFragment.FieldNameFieldValueBean> {

    /**
     * This is the same list object the fragment owns. getCount reads its size, so the fragment's
     * additions and clears decide how many rows are drawn.
     */
    private ArrayList<KeywordsBasedCSSettingsFragment.FieldNameFieldValueBean> beans;
    private Context context;

    public KeywordsBasedCSSettingsListAdapter(Context context, int resource ,List<KeywordsBasedCSSettingsFragment.FieldNameFieldValueBean> objects) {
        super(context, resource, objects);

        // The cast requires an ArrayList, and any other List implementation throws
        // ClassCastException here. Keeping the reference instead of a copy is what lets the
        // fragment's in-place changes reach this adapter.
        beans = (ArrayList<KeywordsBasedCSSettingsFragment.FieldNameFieldValueBean>)objects;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A new row view is inflated on every call and convertView is never reused, so no
        // visibility or text left over from another row carries over.
        View customView = inflater.inflate(R.layout.keywords_based_cs_settings_list_element, parent, false);

        LinearLayout llFieldNameFieldValueHolder = (LinearLayout)customView.findViewById(R.id.llFieldNameFieldValueHolder);
        TextView fieldNameTV = (TextView)llFieldNameFieldValueHolder.findViewById(R.id.fieldNameTV);
        TextView fieldValueTV = (TextView)llFieldNameFieldValueHolder.findViewById(R.id.fieldValueTV);
        // The arrow is shown on every row except the removal row.
        ImageView ivDisclouser = (ImageView)customView.findViewById(R.id.ivDisclouser);



        // A null value is shown as empty text. The strings "null" and "Null" are replaced with ""
        // in the bean itself and on screen.
        if(beans.get(position).fieldName.equals("Keywords")){
            // The label picks the branch. A label that matches none of the branches returns the
            // row with the layout's default text and visibility.
            String keywordsValue = beans.get(position).fieldValue;
            if(keywordsValue == null){
                keywordsValue = "";
            }
            else{
                if(keywordsValue.equals("null") || keywordsValue.equals("Null")){
                    beans.get(position).fieldValue = "";
                    keywordsValue = "";
                }
            }
            fieldNameTV.setText(beans.get(position).fieldName);
            fieldValueTV.setText(keywordsValue);
            fieldNameTV.setVisibility(View.VISIBLE);
            fieldValueTV.setVisibility(View.VISIBLE);
            ivDisclouser.setVisibility(View.VISIBLE);
        }
        else if(beans.get(position).fieldName.equals("Negative Keywords")){
            String negativeKeywordsValue = beans.get(position).fieldValue;
            if(negativeKeywordsValue == null){
                negativeKeywordsValue = "";
            }
            else{
                if(negativeKeywordsValue.equals("null") || negativeKeywordsValue.equals("Null")){
                    beans.get(position).fieldValue = "";
                    negativeKeywordsValue = "";
                }
            }
            fieldNameTV.setText(beans.get(position).fieldName);
            fieldValueTV.setText(negativeKeywordsValue);
            fieldNameTV.setVisibility(View.VISIBLE);
            fieldValueTV.setVisibility(View.VISIBLE);
            ivDisclouser.setVisibility(View.VISIBLE);
        }
        else if(beans.get(position).fieldName.equals("Country")){
            String countryValue = beans.get(position).fieldValue;
            if(countryValue == null){
                countryValue = "";
            }
            else{
                if(countryValue.equals("null") || countryValue.equals("Null")){
                    beans.get(position).fieldValue = "";
                    countryValue = "";
                }
            }

            // The stored country value is looked up under the map holder's lock. A value with a
            // mapping is shown as its mapped text, and any other value, including "", is shown
            // unchanged.
            synchronized (CountryMapHolder.getInstance()){
                if(CountryMapHolder.getInstance().countryMap.get(countryValue) != null){
                    countryValue = CountryMapHolder.getInstance().countryMap.get(countryValue);
                }
            }

            fieldNameTV.setText(beans.get(position).fieldName);
            fieldValueTV.setText(countryValue);
            fieldNameTV.setVisibility(View.VISIBLE);
            fieldValueTV.setVisibility(View.VISIBLE);
            ivDisclouser.setVisibility(View.VISIBLE);
        }
        else if(beans.get(position).fieldName.equals("Don't show stories from outside my country")){
            String globalStoriesSettingValue = beans.get(position).fieldValue;
            if(globalStoriesSettingValue == null){
                globalStoriesSettingValue = "";
            }
            else{
                if(globalStoriesSettingValue.equals("null") || globalStoriesSettingValue.equals("Null")){
                    beans.get(position).fieldValue = "";
                    globalStoriesSettingValue = "";
                }
            }

            // This matches the "true" and "false" produced from the boolean in the fragment:
            // "true" shows Yes, "false" shows No, and "" stays empty.
            if(globalStoriesSettingValue.equals("true")){
                globalStoriesSettingValue = "Yes";
            }
            else if(globalStoriesSettingValue.equals("false")){
                globalStoriesSettingValue = "No";
            }
            fieldNameTV.setText(beans.get(position).fieldName);
            fieldValueTV.setText(globalStoriesSettingValue);
            fieldNameTV.setVisibility(View.VISIBLE);
            fieldValueTV.setVisibility(View.VISIBLE);
            ivDisclouser.setVisibility(View.VISIBLE);
        }
        else if(beans.get(position).fieldName.equals("1-click Schedule to these accounts")){
            // No null check is made here, because the value text is hidden for this row.
            String oneClickSchedulingAccounts = beans.get(position).fieldValue;
            fieldNameTV.setText(beans.get(position).fieldName);
            fieldValueTV.setText(oneClickSchedulingAccounts);
            fieldNameTV.setVisibility(View.VISIBLE);
            fieldValueTV.setVisibility(View.GONE);
            ivDisclouser.setVisibility(View.VISIBLE);
        }
        else if(beans.get(position).fieldName.equals("Name")){
            String keywordsBasedCSName = beans.get(position).fieldValue;
            if(keywordsBasedCSName == null){
                keywordsBasedCSName = "";
            }
            else{
                if(keywordsBasedCSName.equals("null") || keywordsBasedCSName.equals("Null")){
                    beans.get(position).fieldValue = "";
                    keywordsBasedCSName = "";
                }
            }
            fieldNameTV.setText(beans.get(position).fieldName);
            fieldValueTV.setText(keywordsBasedCSName);
            fieldNameTV.setVisibility(View.VISIBLE);
            fieldValueTV.setVisibility(View.VISIBLE);
            ivDisclouser.setVisibility(View.VISIBLE);
        }
        else if(beans.get(position).fieldName.equals("Remove this content stream")){
            // The removal row shows only its label, with both the value text and the arrow hidden.
            String fieldValue = beans.get(position).fieldValue;
            if(fieldValue == null){
                fieldValue = "";
            }
            else{
                if(fieldValue.equals("null") || fieldValue.equals("Null")){
                    beans.get(position).fieldValue = "";
                    fieldValue = "";
                }
            }
            fieldNameTV.setText(beans.get(position).fieldName);
            fieldValueTV.setText(fieldValue);
            fieldNameTV.setVisibility(View.VISIBLE);
            fieldValueTV.setVisibility(View.GONE);
            ivDisclouser.setVisibility(View.GONE);
        }

        return customView;
    }

    @Override
    public int getCount() {
        // The row count follows the shared list, so it changes whenever the fragment refills
        // listDataSet.
        return beans.size();
    }
}
