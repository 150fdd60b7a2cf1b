/*
 * Draws the settings rows that FeedsBasedCSSettingsFragment puts in its shared list, and uses each
 * row's fieldName to decide whether the value text and the disclosure arrow show. The adapter
 * keeps the same list object that the fragment rebuilds, so getCount and getView follow it after
 * notifyDataSetChanged. A value of "null" or "Null" is treated as empty and written back that way
 * into the row object.
 */
package com.zenrorio.zenrorio.existing_content_streams_related.feeds_based_cs_settings_related;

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

public class FeedsBasedCSSettingsListAdapter extends ArrayAdapter<FeedsBasedCSSettingsFragment.FieldNameFieldValueBean>
{
	private Context context;
	private ArrayList<FeedsBasedCSSettingsFragment.FieldNameFieldValueBean> beans;
	
	public FeedsBasedCSSettingsListAdapter(Context context, int textViewResourceId,
			List<FeedsBasedCSSettingsFragment.FieldNameFieldValueBean> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		// The cast requires the caller to pass an ArrayList; any other List type throws
		// ClassCastException here. The fragment passes its listDataSet, so both work on one list.
		this.beans = (ArrayList<FeedsBasedCSSettingsFragment.FieldNameFieldValueBean>) objects;
	}
	
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
       View rowView;
       
       // A new row is inflated on every call because convertView is not reused.
       rowView = LayoutInflater.from(getContext()).inflate(R.layout.feeds_based_cs_settings_list_element, parent, false);
       
       LinearLayout llFieldNameFieldValueHolder = (LinearLayout) rowView.findViewById(R.id.llFieldNameFieldValueHolder);
       TextView fieldNameTV = (TextView) llFieldNameFieldValueHolder.findViewById(R.id.fieldNameTV);
       TextView fieldValueTV = (TextView) llFieldNameFieldValueHolder.findViewById(R.id.fieldValueTV);
       ImageView disclouserIV = (ImageView) rowView.findViewById(R.id.ivDisclouser);
       
       // Layout per row: Name shows its label, value and arrow; the two account rows hide the
       // value but keep the arrow; Remove hides both. A row with any other name keeps whatever the
       // layout file sets.
       if(beans.get(position).fieldName.equals("Name"))
       {
    	   String fieldValue = "";
    	   
		   	if(beans.get(position).fieldValue != null)
		   	{
		   		fieldValue = beans.get(position).fieldValue;
		   		
		   		// A value of "null" or "Null" is cleared both for display and in the row object,
		   		// so later calls see an empty string; a real null shows as empty and leaves the
		   		// object unchanged.
		   		if(fieldValue.equals("null") || fieldValue.equals("Null"))
		   		{
		   			 beans.get(position).fieldValue = "";
		   			 fieldValue = "";
		   		}
		   		
		   	}
		   	
		   	fieldNameTV.setText(beans.get(position).fieldName);
            fieldValueTV.setText(fieldValue);
            
            fieldNameTV.setVisibility(View.VISIBLE);
            fieldValueTV.setVisibility(View.VISIBLE);
            disclouserIV.setVisibility(View.VISIBLE);
       		}
       else if(beans.get(position).fieldName.equals("Auto post on these accounts"))
       {
    	   String fieldValue = "";
    	   
		   	if(beans.get(position).fieldValue != null)
		   	{
		   		fieldValue = beans.get(position).fieldValue;
		   		
		   		if(fieldValue.equals("null") || fieldValue.equals("Null"))
		   		{
		   			 beans.get(position).fieldValue = "";
		   			 fieldValue = "";
		   		}
		   		
		   	}
		   	fieldNameTV.setText(beans.get(position).fieldName);
            fieldValueTV.setText(fieldValue);
            
            fieldNameTV.setVisibility(View.VISIBLE);
            fieldValueTV.setVisibility(View.GONE);
            
            disclouserIV.setVisibility(View.VISIBLE);
       		}
       else if(beans.get(position).fieldName.equals("1-click Schedule to these accounts"))
       {
    	   String fieldValue = "";
    	   
		   	if(beans.get(position).fieldValue != null)
		   	{
		   		fieldValue = beans.get(position).fieldValue;
		   		
		   		if(fieldValue.equals("null") || fieldValue.equals("Null"))
		   		{
		   			 beans.get(position).fieldValue = "";
		   			 fieldValue = "";
		   		}
		   		
		   	}
		   	fieldNameTV.setText(beans.get(position).fieldName);
            fieldValueTV.setText(fieldValue);
            
            fieldNameTV.setVisibility(View.VISIBLE);
            fieldValueTV.setVisibility(View.GONE);
            
            disclouserIV.setVisibility(View.VISIBLE);
       		}
       else if(beans.get(position).fieldName.equals("Remove this RSS feed"))
      	{
    	   String fieldValue = "";
    	   
		   	if(beans.get(position).fieldValue != null)
		   	{
		   		fieldValue = beans.get(position).fieldValue;
		   		
		   		if(fieldValue.equals("null") || fieldValue.equals("Null"))
		   		{
		   			 beans.get(position).fieldValue = "";
		   			 fieldValue = "";
		   		}
		   		
		   	}
		   	fieldNameTV.setText(beans.get(position).fieldName);
            fieldValueTV.setText(fieldValue);
            
            fieldNameTV.setVisibility(View.VISIBLE);
            fieldValueTV.setVisibility(View.GONE);
            
            disclouserIV.setVisibility(View.GONE);
       		}
       
       return rowView;
	}


	@Override
	public int getCount() {
		
		// Sized from the shared list, so the count follows the fragment's clear and re-add.
		return beans.size();
	}
}
