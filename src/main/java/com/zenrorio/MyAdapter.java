/*
 * Binds a list of StateVO items to spinner rows that each show a title and a checkbox, and uses
 * one layout for both the closed view and the dropdown view. Checking or unchecking a row adds or
 * removes that row's title in a shared selection list. Every change rewrites the whole selection
 * as one comma-joined string in private SharedPreferences. Row views are reused through a
 * ViewHolder kept in the view tag, and row 0 never shows its checkbox.
 */
package com.zenrorio;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.StateVO;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends ArrayAdapter<StateVO> {
	private boolean isFromView = false;
	private Context mContext;
	private ArrayList<StateVO> listState;
	/**
	 * Titles that are currently checked, in the order the user checked them; this order sets the
	 * order of the saved string.
	 */
	final ArrayList<String> list = new ArrayList<String>();

	public MyAdapter(Context context, int resource, List<StateVO> objects) {
		super(context, resource, objects);
		this.mContext = context;
		// The cast requires the caller to pass an ArrayList; any other List makes the constructor
		// throw ClassCastException.
		this.listState = (ArrayList<StateVO>) objects;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	public View getCustomView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			LayoutInflater layoutInflator = LayoutInflater.from(mContext);
			convertView = layoutInflator.inflate(R.layout.spinner_item, null);
			holder = new ViewHolder();
			holder.mTextView = (TextView) convertView.findViewById(R.id.text);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			// The holder is stored in the tag so that a reused view skips the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mTextView.setText(listState.get(position).getTitle());

		//hide default selected
		if(position == 0) {
			holder.mCheckBox.setVisibility(View.INVISIBLE);
		} else {
			holder.mCheckBox.setVisibility(View.VISIBLE);
		}

		// A recycled row shows whether this item is in the saved selection. The old listener is
		// dropped first, so rebinding the state changes no selection.
		holder.mCheckBox.setOnCheckedChangeListener(null);
		holder.mCheckBox.setChecked(list.contains(listState.get(position).getTitle()));

		// The position is stored on the checkbox so the listener can find its item
		holder.mCheckBox.setTag(position);
		holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				int checkedPosition = (Integer) buttonView.getTag();
				if (isChecked) {
					list.add(listState.get(checkedPosition).getTitle());
				} else{
					list.remove(listState.get(checkedPosition).getTitle());
				}
				// Joins the selection with commas, so a selection of A then B is saved as "A,B".
				String string = "";
				for (int j = 0; j < list.size(); j++) {
					if (j == 0) {
						string = list.get(j);
					} else {
						string = string + "," + list.get(j);
					}
				}
				SharedPreferences pref = mContext.getSharedPreferences("MainActivitySharedPreference",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("selectedContentLib", string);
				// commit writes synchronously on the calling thread, so the value is stored before
				// the callback returns.
				editor.commit();
			}
		});

		return convertView;
	}
	private class ViewHolder {

		private TextView mTextView;
		private CheckBox mCheckBox;
	}
}
