/*
 * Shows the current stream's auto-posting accounts as a checklist and writes each checkbox change
 * straight into that account's auto_post flag. The list displayed is the stream object's own
 * auto_posting_accounts list, not a copy, so choices reach FeedsBasedCSSetupStepTwo's save without
 * any hand-off. Done only pops this screen off the back stack. If the current stream is missing
 * from the dictionary, the list stays empty.
 */
package com.zenrorio.zenrorio.add_content_streams_related.add_feeds_based_cs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.zenrorio.zenrorio.helper_objects.FeedsBasedContentStreamObject;
import com.zenrorio.zenrorio.helper_objects.auto_posting_account;

import java.util.ArrayList;
import java.util.List;

public class FeedsBasedCSSetupStepTwoAutoPostSelection extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the Done action created in onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();

        MenuItem item = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "option 1");

        item.setActionView(R.layout.done_button_for_options_menu);

        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When this is the only back stack entry, popping returns to the root screen, so
                // the drawer icon is restored in place of the back button.
                if (ReferenceHolder.mainActivity.getSupportFragmentManager().getBackStackEntryCount() == 1) {
                    ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();
                }

                ReferenceHolder.mainActivity.getSupportFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.one_click_to_these_accounts_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = (ListView) getView().findViewById(R.id.lv);

        // The adapter is built over the empty initial list, but getView and getCount read the
        // dataSet field, so reassigning the field below and notifying is enough to show the
        // stream's accounts.
        AutoPostAccountsAdapter adapter = new AutoPostAccountsAdapter(getActivity(), 0, dataSet);

        listView.setAdapter(adapter);

        FeedsBasedContentStreamObject feedsBasedContentStreamObject = ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());
        if (feedsBasedContentStreamObject != null) {
            dataSet = feedsBasedContentStreamObject.auto_posting_accounts;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Replaced in onViewCreated by the stream object's own list, so edits through the adapter
     * change that object directly.
     */
    ArrayList<auto_posting_account> dataSet = new ArrayList<auto_posting_account>();

    private class AutoPostAccountsAdapter extends ArrayAdapter<auto_posting_account> {
        public AutoPostAccountsAdapter(Context context, int resource, List<auto_posting_account> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is never reused.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.account_selector_element, parent, false);

            final ImageView providerIV = (ImageView) view.findViewById(R.id.providerIV);
            ImageView accountIV = (ImageView) view.findViewById(R.id.accountIV);
            TextView nameTV = (TextView) view.findViewById(R.id.nameTV);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);

            // A provider other than the three matched here leaves the provider icon untouched by
            // this code.
            if(dataSet.get(position).provider.equals("twitter")){
                providerIV.setImageResource(R.drawable.twitter_transparent);
            }else if(dataSet.get(position).provider.equals("facebook")){
                providerIV.setImageResource(R.drawable.facebook_transparent);
            }else if(dataSet.get(position).provider.equals("linkedin")){
                providerIV.setImageResource(R.drawable.linkedin_transparent);
            }

            ReferenceHolder.imageLoader.displayImage(dataSet.get(position).img_url, accountIV);
            nameTV.setText(dataSet.get(position).name);
            // The checked state is set before the listener is attached, so filling the row does
            // not fire the listener.
            checkBox.setChecked(dataSet.get(position).auto_post);

            // position is captured per row, so each checkbox changes only its own account's flag.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(b){
                        dataSet.get(position).auto_post = true;
                    }else{
                        dataSet.get(position).auto_post = false;
                    }
                }
            });


            return view;
        }

        /**
         * Overridden to follow the dataSet field rather than the list passed to the constructor.
         */
        @Override
        public int getCount() {
            return dataSet.size();
        }
    }
}
