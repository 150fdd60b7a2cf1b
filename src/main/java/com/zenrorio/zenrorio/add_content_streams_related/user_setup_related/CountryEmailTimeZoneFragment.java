/*
 * Lets the user choose a country and a time zone from spinners and enter an email, then saves all
 * three on the server for the current posting account. Each onResume fills both spinner lists from
 * string resources. It turns the stored country and time-zone codes into display names through the
 * map holders and preselects them. The Done action in the options menu maps the chosen display
 * names back to codes with the reverse maps and posts them. If the server reports the settings as
 * saved, the main activity reloads the accounts.
 */
package com.zenrorio.zenrorio.add_content_streams_related.user_setup_related;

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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrorio.zenrorio.ZenrorioResponseHandler;
import com.zenrorio.zenrorio.ZenrorioRestClient;
import com.zenrorio.zenrorio.MainActivity;
import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.zenrorio.zenrorio.account_queues_related.settings_related.TimeZoneMapHolder;
import com.zenrorio.zenrorio.existing_content_streams_related.keywords_based_cs_settings_related.CountryMapHolder;
import com.zenrorio.zenrorio.helper_objects.PostingAccount;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class CountryEmailTimeZoneFragment extends Fragment {

    /**
     * These lists are shared with the inner adapters, which read these fields directly rather than
     * the adapter's own copy. They are cleared and refilled in place on each onResume, so the
     * object held by an adapter stays the same one.
     */
    private ArrayList<String> dataSetForTimeZoneSpinner = new ArrayList<>();
    private ArrayList<String> dataSetForCountrySpinner = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework never invokes onCreateOptionsMenu, and the Done button
        // would not appear.
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing removes any items added by the activity or other fragments, so only the Done
        // action is shown while this screen is up.
        menu.clear();

        MenuItem menuItem = menu.add(Menu.NONE, 1, Menu.NONE, "option 1");
        // Because a custom action view replaces the item, taps go to the listener set on that view
        // below, not to onOptionsItemSelected.
        menuItem.setActionView(R.layout.done_button_for_options_menu);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // getView() is dereferenced here, so this code relies on the fragment's view already
        // existing when the menu is created.
        LinearLayout llCountry = (LinearLayout) getView().findViewById(R.id.llCountry);
        TextView tv1 = (TextView) llCountry.findViewById(R.id.tv1);
        final Spinner countrySpinner = (Spinner) llCountry.findViewById(R.id.countrySpinner);

        LinearLayout llTimeZone = (LinearLayout) getView().findViewById(R.id.llTimeZone);
        TextView tv2 = (TextView) llTimeZone.findViewById(R.id.tv2);
        final Spinner timezoneSpinner = (Spinner) llTimeZone.findViewById(R.id.timezoneSpinner);

        LinearLayout llEmail = (LinearLayout) getView().findViewById(R.id.llEmail);
        TextView tv3 = (TextView) llEmail.findViewById(R.id.tv3);
        final EditText et3 = (EditText) llEmail.findViewById(R.id.et3);

        menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String timezone_id = "";
                // Locks the shared holder while reading it. The reverse map goes from display name
                // to id; a name with no entry gives null, and that null is what gets sent.
                synchronized (TimeZoneMapHolder.getInstance()) {
                    timezone_id = TimeZoneMapHolder.getInstance().reverseTimezoneMap.get((String) timezoneSpinner.getSelectedItem());
                }

                String country_code = "";
                synchronized (CountryMapHolder.getInstance()) {
                    // Same lookup for the country: the display name shown in the spinner is mapped
                    // back to the country code the server expects.
                    country_code = CountryMapHolder.getInstance().reverseCountryMap.get((String) countrySpinner.getSelectedItem());
                }

                // Only an empty field is rejected; there is no format check. The return comes
                // before any request is made.
                if (et3.getText().toString().isEmpty()) {
                    ReferenceHolder.showToast("Please enter a valid email");
                    return;
                }
                // The account id for the request comes from the currently selected posting
                // account. If there is none, nothing is sent and no message is shown.
                PostingAccount post_acc = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());
                if (post_acc != null)
                    requestServerToSaveEmailCountryTimezone(post_acc.id, timezone_id, country_code, et3.getText().toString());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.country_email_timezone_fragment, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout llCountry = (LinearLayout) getView().findViewById(R.id.llCountry);
        TextView tv1 = (TextView) llCountry.findViewById(R.id.tv1);
        final Spinner countrySpinner = (Spinner) llCountry.findViewById(R.id.countrySpinner);

        LinearLayout llTimeZone = (LinearLayout) getView().findViewById(R.id.llTimeZone);
        TextView tv2 = (TextView) llTimeZone.findViewById(R.id.tv2);
        final Spinner timezoneSpinner = (Spinner) llTimeZone.findViewById(R.id.timezoneSpinner);

        LinearLayout llEmail = (LinearLayout) getView().findViewById(R.id.llEmail);
        TextView tv3 = (TextView) llEmail.findViewById(R.id.tv3);
        final EditText et3 = (EditText) llEmail.findViewById(R.id.et3);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen resets both selections and the email
        // to the stored values and drops unsaved edits.
        LinearLayout llCountry = (LinearLayout) getView().findViewById(R.id.llCountry);
        TextView tv1 = (TextView) llCountry.findViewById(R.id.tv1);
        final Spinner countrySpinner = (Spinner) llCountry.findViewById(R.id.countrySpinner);

        LinearLayout llTimeZone = (LinearLayout) getView().findViewById(R.id.llTimeZone);
        TextView tv2 = (TextView) llTimeZone.findViewById(R.id.tv2);
        final Spinner timezoneSpinner = (Spinner) llTimeZone.findViewById(R.id.timezoneSpinner);

        LinearLayout llEmail = (LinearLayout) getView().findViewById(R.id.llEmail);
        TextView tv3 = (TextView) llEmail.findViewById(R.id.tv3);
        final EditText et3 = (EditText) llEmail.findViewById(R.id.et3);

        // Prepare the dataSet for country list
        dataSetForCountrySpinner.clear();
        // A fresh copy of the resource array is added into the existing field list rather than
        // assigned to it, so the list the adapters read keeps its identity.
        ArrayList<String> temp_list = new ArrayList<>(Arrays.asList(getActivity().getResources().getStringArray(R.array.countries_list)));
        dataSetForCountrySpinner.addAll(temp_list);


        // Prepare the dataSet for the time Zone spinner
        dataSetForTimeZoneSpinner.clear();
        temp_list = new ArrayList<>(Arrays.asList(getActivity().getResources().getStringArray(R.array.time_zones)));
        dataSetForTimeZoneSpinner.addAll(temp_list);

        // Find the current country and timezone from ReferenceHolder class
        String current_country = "";
        synchronized (CountryMapHolder.getInstance()) {
            // Maps the stored country code to its display name. If the code has no entry the
            // result is null, no item equals it, and the search below keeps index 0.
            current_country = CountryMapHolder.getInstance().countryMap.get(ReferenceHolder.country);
        }

        String current_timezone = "";
        synchronized (TimeZoneMapHolder.getInstance()) {
            current_timezone = TimeZoneMapHolder.getInstance().timezoneMap.get(ReferenceHolder.time_zone);
        }


        // Find the index of current timezone and country in respective data sets.
        // Find the index of the selected country
        int index_of_selected_country = 0;
        // Linear search where the first equal entry wins. For example, if the stored name is the
        // third item, the index becomes 2; with no match it stays 0, which selects the first item.
        for (int i = 0; i < dataSetForCountrySpinner.size(); i++) {
            if (dataSetForCountrySpinner.get(i).equals(current_country)) {
                index_of_selected_country = i;
                break;
            }
        }

        //Find the index of the selected time zone
        int index_of_selected_timezone = 0;
        for (int i = 0; i < dataSetForTimeZoneSpinner.size(); i++) {
            if (dataSetForTimeZoneSpinner.get(i).equals(current_timezone)) {
                index_of_selected_timezone = i;
                break;
            }
        }


        // Set the adapters (with the selections) to the views
        countrySpinner.setAdapter(new CountrySpinnerAdapter(getActivity(), 0, dataSetForCountrySpinner));
        // The selection is set after the adapter because the index refers to the adapter's items.
        countrySpinner.setSelection(index_of_selected_country);

        // Resource id 0 is passed because getView and getDropDownView inflate their own layout and
        // never use it.
        timezoneSpinner.setAdapter(new TimeZoneSpinnerAdapter(getActivity(), 0, dataSetForTimeZoneSpinner));
        timezoneSpinner.setSelection(index_of_selected_timezone);

        // Prefills the field with the stored email so that saving without an edit sends the
        // current value back.
        et3.setText(ReferenceHolder.email);
    }


    private void requestServerToSaveEmailCountryTimezone(int account_id, String timezone_id, String country_code, String email) {
        RequestParams params = new RequestParams();
        // The four parameters are posted together, so every save sends the email, country and time
        // zone even if only one of them changed.
        params.put("account", account_id);
        params.put("timezone", timezone_id);
        params.put("email", email);
        params.put("country", country_code);

        ZenrorioRestClient.post("save_email_country_timezone", params, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                super.onSuccess(statusCode, headers, json);
                // optBoolean treats a missing key or a non-boolean value as false, so an
                // unexpected response leads to no reload.
                boolean settings_saved = json.optBoolean("settings_saved", false);
                boolean is_email_duplicate=json.optBoolean("duplicate_email", false);
                /*
                If the settings_saved is true then requests the updated accounts from the server.
                If the settings is not changed then nothing extra is done.
                 */

                if (settings_saved) {
                    // Update the current use case of this activity to a fresh app restart
                    ReferenceHolder.mainActivity.setCurrentUseCaseOfThisActivity(MainActivity.CurrentUseCaseOfThisActivity.ThisIsAFreshAppRestart);

                    // Clean up the refs of the accounts variables from main activity so that new data get saved in those variables.
                    ReferenceHolder.mainActivity.cleanUpIfNeededBeforeRequestForAccountsFromNetwork();

                    // Send request to server
                    ReferenceHolder.mainActivity.getAccountsFromNetworkAndReloadNavDrawer(ReferenceHolder.TOP_REFRESH);
                }
                // This check runs independently of settings_saved, so a response with both flags
                // true reloads the accounts and also shows this message.
                if(is_email_duplicate){
                    ReferenceHolder.showToast("This email is already registered with us. Please try a different email");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failure handling is left to ZenrorioResponseHandler; this screen adds nothing of
                // its own.
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }


    /**
     * Draws the time-zone names. Both the closed and the drop-down views inflate a new row per
     * call and read the outer list, so they always match the count below.
     */
    private class TimeZoneSpinnerAdapter extends ArrayAdapter<String> {

        public TimeZoneSpinnerAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.simple_spinner_item, parent, false);
            TextView textview = (TextView) v.findViewById(R.id.tv);
            // The position comes from the spinner and stays below getCount, which reads the same
            // list.
            textview.setText(dataSetForTimeZoneSpinner.get(position));
            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.simple_spinner_item, parent, false);
            TextView textview = (TextView) v.findViewById(R.id.tv);
            textview.setText(dataSetForTimeZoneSpinner.get(position));
            return v;
        }

        @Override
        public int getCount() {
            return dataSetForTimeZoneSpinner.size();
        }
    }

    /**
     * Same approach as the time-zone adapter, but it reads the country list, so the text and the
     * count both come from dataSetForCountrySpinner.
     */
    private class CountrySpinnerAdapter extends ArrayAdapter<String> {

        public CountrySpinnerAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.simple_spinner_item, parent, false);
            TextView textview = (TextView) v.findViewById(R.id.tv);
            textview.setText(dataSetForCountrySpinner.get(position));
            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.simple_spinner_item, parent, false);
            TextView textview = (TextView) v.findViewById(R.id.tv);
            textview.setText(dataSetForCountrySpinner.get(position));
            return v;
        }

        @Override
        public int getCount() {
            // The count is taken from the outer field rather than the superclass, keeping it tied
            // to the list that getView reads.
            return dataSetForCountrySpinner.size();
        }
    }
}
