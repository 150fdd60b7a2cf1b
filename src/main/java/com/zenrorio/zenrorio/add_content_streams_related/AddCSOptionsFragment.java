/*
 * Shows the Add Content Stream screen as a two-row list of stream types, each row with a subtitle,
 * and opens the first setup step for the type that is tapped. On every resume it sets the toolbar
 * title, highlights the AddContentStream drawer items, hides the floating button, rebuilds the two
 * parallel title and subtitle lists, and attaches a new adapter and click listener. The adapter
 * reads both lists by position. The click handler chooses its branch by the row's title text. If
 * the shared auto-setup flag is set, the screen taps row 0 by itself, which starts keyword setup
 * without user input.
 */
package com.zenrorio.zenrorio.add_content_streams_related;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrorio.zenrorio.MainActivity;
import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.zenrorio.zenrorio.add_content_streams_related.add_feeds_based_cs.FeedsBasedCSSetupStepOne;
import com.zenrorio.zenrorio.add_content_streams_related.add_keywords_based_cs.KeywordsBasedCSSetupStepOne;
import com.zenrorio.zenrorio.add_content_streams_related.auto_content_stream_setup_related.AutoSetupFirstContentStreamFlag;

import java.util.ArrayList;
import java.util.List;

public class AddCSOptionsFragment extends Fragment
{
    /**
     * Titles and subtitles are parallel lists, so entry i of each describes the same row; both
     * must be appended in the same order.
     */
    private ArrayList<String> dataSetForTitle = new ArrayList<String>();
    private ArrayList<String> dataSetForSubTitle = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called, and the menu items left by the
        // previous screen would stay visible.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        //clearing the options menu so that there is no need to add others here
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.add_cs_options_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        //regarding top title
        ReferenceHolder.mainActivity.setToolbarTitle("Add Content Stream");

        //changing side menu highlights
        for (int i = 0; i < ReferenceHolder.mainActivity.mNavItems.size(); i++)
        {
            MainActivity.NavItem upNavItem = ReferenceHolder.mainActivity.mNavItems.get(i);
            upNavItem.mSelected = false;
        }

        for (int i = 0; i < ReferenceHolder.mainActivity.mNavItems.size(); i++)
        {
            MainActivity.NavItem upNavItem = ReferenceHolder.mainActivity.mNavItems.get(i);

            if(upNavItem.mType == MainActivity.MenuItemType.AddContentStream)
            {
                upNavItem.mSelected = true;
                ReferenceHolder.mainActivity.navDrawerAdapter.notifyDataSetChanged();
            }
        }

        //hiding FAB
        ReferenceHolder.mainActivity.FAB.setVisibility(View.GONE);

        //updating the data set
        dataSetForTitle.clear();
        // Clearing first keeps each list at exactly two entries; otherwise every resume would
        // append duplicate rows.
        dataSetForSubTitle.clear();

        dataSetForTitle.add("Add Keywords-Based Stream");
        dataSetForSubTitle.add("Get content based on a keyword set, like \"content marketing, social media, mobile analytics\"");

        dataSetForTitle.add("Add RSS Feed");
        dataSetForSubTitle.add("Get content from your favorite blogs and websites through RSS feeds");

        //initializing list view
        ListView lv = (ListView) getView().findViewById(R.id.lv);
        // Resource id 0 is passed because getView inflates its own layout and never uses the
        // ArrayAdapter default.
        AddCSOptionsAdapter lvAdapter = new AddCSOptionsAdapter(getActivity(), 0, dataSetForTitle);
        lv.setAdapter(lvAdapter);

        //setting item click listener
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The branch is chosen by the row's title text, so these strings must match the
                // ones added above exactly; a title with no branch does nothing.
                String title = dataSetForTitle.get(i);

                if(title.equals("Add Keywords-Based Stream"))
                {
                    ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                    KeywordsBasedCSSetupStepOne keywordsBasedCSSetupStepOne = new KeywordsBasedCSSetupStepOne();
                    ReferenceHolder.mainActivity.showFragment(keywordsBasedCSSetupStepOne, true);
                }
                else if(title.equals("Add RSS Feed"))
                {
                    ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                    FeedsBasedCSSetupStepOne feedsBasedCSSetupStepOne = new FeedsBasedCSSetupStepOne();
                    ReferenceHolder.mainActivity.showFragment(feedsBasedCSSetupStepOne, true);
                }
            }
        });

        boolean autoSetupIsNeeded = false;
        // The singleton instance is locked while the flag is read.
        synchronized (AutoSetupFirstContentStreamFlag.getInstance())
        {
            autoSetupIsNeeded = AutoSetupFirstContentStreamFlag.getInstance().isAutoSetupIsNeeded();
        }

        if(autoSetupIsNeeded)
        {
            //clicking the first content stream option to auto set it up
            lv.performItemClick(lv.getAdapter().getView(0, null, null), 0, lv.getAdapter().getItemId(0));
        }
    }

    private class AddCSOptionsAdapter extends ArrayAdapter<String>
    {
        public AddCSOptionsAdapter(Context context, int resource, List<String> objects)
        {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Any recycled convertView is ignored, so each call inflates a new row.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.title_subtitle_list_element, parent, false);
            TextView tv = (TextView) convertView.findViewById(R.id.tv);
            TextView subtitleTV = (TextView) convertView.findViewById(R.id.subtitleTV);
            tv.setText(dataSetForTitle.get(position));
            subtitleTV.setText(dataSetForSubTitle.get(position));

            return convertView;
        }

        @Override
        public int getCount()
        {
            // The count comes from the title list only, so the subtitle list must hold at least as
            // many entries or getView throws on the subtitle lookup.
            return dataSetForTitle.size();
        }
    }

}//public class AddCSOptionsFragment extends Fragment
