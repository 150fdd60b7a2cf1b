/*
 * Lets the user pick a time zone for the current account and saves the account's settings to the
 * server. The spinner labels are the values of TimeZoneMapHolder.timezoneMap, looked up by the
 * account's stored time zone key. On Done, the selected label is mapped back through
 * reverseTimezoneMap and written into the account, which is saved locally; the main settings
 * fragment is flagged for refresh, and pushAccountSettings posts the full settings form. On
 * success the response is merged and the fragment pops itself off the back stack. Every map read
 * holds the lock on the holder instance.
 */
package com.zenrorio.zenrorio.account_queues_related.settings_related;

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
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrorio.zenrorio.ZenrorioResponseHandler;
import com.zenrorio.zenrorio.ZenrorioRestClient;
import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.zenrorio.zenrorio.helper_objects.PostingAccount;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AccountSettingsTimeZoneSelectionFragment extends Fragment {
    /**
     * Inflates a new simple_spinner_item for each position, collapsed or dropped down, and shows
     * the label from the list it was given; convertView is not reused.
     */
    private class TimeZoneSpinnerAdapter extends ArrayAdapter<String> {
        private Context context;
        private ArrayList<String> objects;

        public TimeZoneSpinnerAdapter(Context context, int textViewResourceId,
                                      List<String> objects) {
            super(context, textViewResourceId, objects);
            this.objects = (ArrayList<String>) objects;
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // View shown in the collapsed spinner.
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View row = inflater.inflate(R.layout.simple_spinner_item, parent, false);
            TextView tv = (TextView) row.findViewById(R.id.tv);
            tv.setText(objects.get(position));

            return row;
        }

        @Override
        public View getDropDownView(final int position, View convertView, ViewGroup parent) {
            // Here we get the view for when the spinner is clicked.
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View row = inflater.inflate(R.layout.simple_spinner_item, parent, false);
            TextView tv = (TextView) row.findViewById(R.id.tv);
            tv.setText(objects.get(position));

            return row;
        }

        @Override
        public int getCount(){
            return objects.size();
        }
    }

    public AccountSettingsTimeZoneSelectionFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();

        MenuItem menuItem = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "option 1");
        menuItem.setActionView(R.layout.done_button_for_options_menu);
        menuItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);

        menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The spinner is looked up at click time from the fragment's current view.
                Spinner timezone_spinner = (Spinner) getView().findViewById(R.id.timezone_spinner);
                String timezone_str = (String) timezone_spinner.getSelectedItem();

                // The label is translated back to the stored key under the holder's lock. A label
                // with no reverse entry yields null from Map.get, and that null is written to the
                // account.
                synchronized (TimeZoneMapHolder.getInstance()){
                    timezone_str = TimeZoneMapHolder.getInstance().reverseTimezoneMap.get(timezone_str);
                }

                PostingAccount curr_account = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());

                if (curr_account != null) {
                    // The account changes before the request, so the new time zone stays in memory
                    // whatever the server answers.
                    curr_account.time_zone = timezone_str;
                }

                // Saved locally before the request, and pushAccountSettings then reads time_zone
                // from this same account object.
                ReferenceHolder.mainActivity.savePostingAccountsForMainActivity();

                synchronized (AccountSettingsMainFragmentSignal.getInstance()){
                    AccountSettingsMainFragmentSignal.getInstance().setRefreshMainSettingsFragment(true);
                }
                pushAccountSettings();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_dialog_timezone,parent,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        TextView tv = (TextView)getView().findViewById(R.id.tv);
        Spinner timezone_spinner = (Spinner) getView().findViewById(R.id.timezone_spinner);

        ArrayList<String> timezones_list = new ArrayList<String>();
        synchronized (TimeZoneMapHolder.getInstance()){
            // The labels are copied under the lock, and their spinner order follows the map's
            // iteration order.
            for (Map.Entry<String, String> entry : TimeZoneMapHolder.getInstance().timezoneMap.entrySet())
            {
                timezones_list.add(entry.getValue());
            }
        }

        timezone_spinner.setAdapter(new TimeZoneSpinnerAdapter(getActivity(), 0, timezones_list));

        PostingAccount curr_account = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());

        if (curr_account != null) {
            String tz_val = "";
            synchronized (TimeZoneMapHolder.getInstance()){
                // The account's stored key is turned into its label. A key that is missing gives
                // null, which the contains check below rejects.
                tz_val = TimeZoneMapHolder.getInstance().timezoneMap.get(curr_account.time_zone);
            }

            // This guards against indexOf returning -1; with no match the spinner keeps its
            // default first entry.
            if (timezones_list.contains(tz_val)) {
                timezone_spinner.setSelection(timezones_list.indexOf(tz_val));
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Sends the whole settings form. posts_per_day and time_zone come from the account, and its
     * booleans become 1 or 0; for example, shorten_url true and ea_auto_post false send
     * shorten_url=1 and ea_auto_post=0.
     */
    private void pushAccountSettings(){
        PostingAccount curr_account = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());
        if(curr_account != null) {
            RequestParams rq = new RequestParams();
            rq.put("account", curr_account.id);
            rq.put("stream_type", "accounts");
            rq.put("stream_id", 0);
            rq.put("stream_name", "");
            rq.put("posts_per_day", curr_account.posts_per_day);
            rq.put("time_zone", curr_account.time_zone);

            if (curr_account.shorten_url) {
                rq.put("shorten_url", 1);
            } else {
                rq.put("shorten_url", 0);
            }
            if (curr_account.ea_auto_post) {
                rq.put("ea_auto_post", 1);
            } else {
                rq.put("ea_auto_post", 0);
            }
            // From here on every field is a fixed constant, not read from the account.
            rq.put("keywords", "");
            rq.put("negative_keywords", "");
            rq.put("country", "us");
            rq.put("company_feed", 0);
            rq.put("post_accounts", "");
            rq.put("no_post_accounts", "");
            rq.put("shuffle", 0);
            rq.put("publish_interval", 1);
            rq.put("stop_never", 1);
            rq.put("stop_posting_date", "");
            rq.put("start_posting_date", "");
            rq.put("auto_post", 0);
            rq.put("quick_schedule_accounts", "");
            rq.put("remove_global_stories", 0);

            ZenrorioRestClient.post("save_settings", rq, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    // The response is merged into the in-memory accounts; the local save already
                    // happened in the Done handler.
                    ReferenceHolder.augmentPostingAccountFromJSON(response);

                    // When this is the only back stack entry, the pop returns to the root screen,
                    // so the drawer icon replaces the back button before it.
                    if (ReferenceHolder.mainActivity.getSupportFragmentManager().getBackStackEntryCount() == 1) {
                        ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();
                    }

                    ReferenceHolder.mainActivity.getSupportFragmentManager().popBackStackImmediate();

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    super.onFailure(statusCode, headers, res, t);

                }
            });
        }
    }
}
