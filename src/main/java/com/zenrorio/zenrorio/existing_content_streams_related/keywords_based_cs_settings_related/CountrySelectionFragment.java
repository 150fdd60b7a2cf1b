/*
 * Lets the user pick a country for the current keyword-based content stream and saves it both
 * locally and to the server. On view creation the spinner is filled with country names from the
 * shared country map holder, and the stream's stored country code is preselected. The done action
 * in the options menu maps the chosen name back to a code through the reverse map and writes it
 * onto the stream object. It then sets the main settings refresh signal, saves the stream
 * dictionary and posts the full settings to the "save_settings" endpoint, and a successful post
 * pops this fragment off the back stack.
 */
package com.zenrorio.zenrorio.existing_content_streams_related.keywords_based_cs_settings_related;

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
import com.zenrorio.zenrorio.helper_objects.KeywordsBasedContentStreamObject;
import com.zenrorio.zenrorio.helper_objects.quick_schedule_account;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CountrySelectionFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked for this fragment, so the done
        // button would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Removes items added by the activity or other fragments, so the done action view is the
        // only item shown; its clicks go to the listener set on the view itself.
        menu.clear();
        MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, "option 1");
        item.setActionView(R.layout.done_button_for_options_menu);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Spinner country_spinner = (Spinner) getView().findViewById(R.id.country_spinner);
                String country_name = (String) country_spinner.getSelectedItem();
                // A name missing from the reverse map leaves the code empty, so the stream is then
                // saved and sent with country "".
                String country_code = "";
                synchronized (CountryMapHolder.getInstance()) {
                    // Name to code, read while holding the holder's monitor: if the reverse map
                    // holds "France" -> "FR", choosing "France" stores "FR".
                    country_code = CountryMapHolder.getInstance().reverseCountryMap.get(country_name) != null ? CountryMapHolder.getInstance().reverseCountryMap.get(country_name) : "";
                }

                // The stream is looked up by the activity's current stream ID. If it is missing,
                // no country is stored, yet the refresh flag, local save and push below still run,
                // and the push itself does nothing.
                KeywordsBasedContentStreamObject contentStreamObject = ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());
                if(contentStreamObject != null) {
                    contentStreamObject.country  = country_code;
                }

                synchronized (KeywordsBasedCSSettingsMainFragmentSignal.getInstance()) {
                    KeywordsBasedCSSettingsMainFragmentSignal.getInstance().setRefreshMainSettingsFragment(true);
                }
                // The local save comes before the network call, so the new country persists even
                // if the post later fails.
                ReferenceHolder.mainActivity.saveKeywordsBasedContentStreamObjectDictionaryForMainActivity();
                pushContentStreamSettings();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.country_selector_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView tv = (TextView) getView().findViewById(R.id.tv);
        final Spinner country_spinner = (Spinner) getView().findViewById(R.id.country_spinner);
        ArrayList<String> countryNames = new ArrayList<String>();
        // Names are added in the map's iteration order, which becomes both the spinner order and
        // the index used by setSelection below.
        synchronized (CountryMapHolder.getInstance()) {
            for(Map.Entry<String, String> entry : CountryMapHolder.getInstance().countryMap.entrySet()) {
                String country_name = entry.getValue();
                countryNames.add(country_name);
            }
        }
        // Resource 0 is passed because the adapter inflates its own rows and never uses the base
        // class's resource.
        country_spinner.setAdapter(new CountrySpinnerAdapter(getActivity(), 0, countryNames));
        KeywordsBasedContentStreamObject contentStreamObject = ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());
        if(contentStreamObject != null) {
            String country_name = "";
            synchronized (CountryMapHolder.getInstance()) {
                // Code to name, the reverse of the done action. An unknown or empty code yields
                // "", which is not in the list, so no selection is made and the spinner keeps its
                // default position.
                country_name = (CountryMapHolder.getInstance().countryMap.get(contentStreamObject.country) != null) ? CountryMapHolder.getInstance().countryMap.get(contentStreamObject.country) : "";
            }
            if(countryNames.contains(country_name)) {
                country_spinner.setSelection(countryNames.indexOf(country_name));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the full settings form for the current stream and posts it. Only keywords,
     * negative_keywords, country, the quick schedule account IDs and remove_global_stories come
     * from the stream object; the other fields are constants sent on every save. Nothing is sent
     * when the stream is absent.
     */
    private void pushContentStreamSettings() {
        KeywordsBasedContentStreamObject contentStreamObject = ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());

        if(contentStreamObject != null) {
            RequestParams params = new RequestParams();
            params.put("account", ReferenceHolder.mainActivity.getCurrentAccountID());
            params.put("stream_type", contentStreamObject.stream_type);
            params.put("stream_id", contentStreamObject.id);
            params.put("stream_name", contentStreamObject.name);
            params.put("posts_per_day", 3);
            params.put("time_zone", "US/Pacific");
            params.put("shorten_url", 0);
            params.put("ea_auto_post", 0);
            params.put("keywords", contentStreamObject.keywords);
            params.put("negative_keywords", contentStreamObject.negative_keywords);
            params.put("country", contentStreamObject.country);
            params.put("company_feed", 0);
            params.put("post_accounts", "");
            params.put("no_post_accounts", "");
            params.put("shuffle", 0);
            params.put("publish_interval", 3);
            params.put("stop_never", 1);
            params.put("stop_posting_date", "");
            params.put("start_posting_date", "");
            params.put("auto_post", 0);
            // Only accounts whose auto_post flag is set are included.
            ArrayList<quick_schedule_account> quick_schedule_accounts = new ArrayList<quick_schedule_account>();
            for(int i = 0; i < contentStreamObject.quick_schedule_accounts.size(); i++) {
                if(contentStreamObject.quick_schedule_accounts.get(i).auto_post)
                    quick_schedule_accounts.add(contentStreamObject.quick_schedule_accounts.get(i));
            }
            StringBuilder quick_schedule_accounts_string = new StringBuilder("");
            // Joins the IDs with commas and no trailing comma: IDs 4 and 9 give "4,9", a single ID
            // gives "4", and no accounts give "".
            for (int i = 0; i < quick_schedule_accounts.size(); i++ ) {
                quick_schedule_accounts_string.append(quick_schedule_accounts.get(i).id);
                if(i < quick_schedule_accounts.size() - 1) {
                    quick_schedule_accounts_string.append(",");
                }
            }
            params.put("quick_schedule_accounts", quick_schedule_accounts_string.toString());
            // The boolean is sent as 1 or 0.
            if(contentStreamObject.remove_global_stories)
                params.put("remove_global_stories", 1);
            else
                params.put("remove_global_stories", 0);

            ZenrorioRestClient.post("save_settings", params, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    ReferenceHolder.processPushKeywordsBasedContentStreamSettingsResponse(response);
                    // Exactly one entry means the pop below returns to the root screen, so the
                    // back button is swapped for the drawer icon first.
                    if(ReferenceHolder.mainActivity.getSupportFragmentManager().getBackStackEntryCount() == 1) {
                        ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();
                    }
                    // Pops synchronously, so this screen closes only after the server has accepted
                    // the settings.
                    ReferenceHolder.mainActivity.getSupportFragmentManager().popBackStackImmediate();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // On failure only the base handler runs: this screen stays open and the
                    // locally saved change remains.
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });
        }
    }

    /**
     * Renders each country name in a simple_spinner_item row, for both the closed spinner and its
     * dropdown list.
     */
    private class CountrySpinnerAdapter extends ArrayAdapter<String> {

        private ArrayList<String> objects;
        private Context context;

        public CountrySpinnerAdapter(Context context,
                                int resource, List<String> objects) {
            super(context, resource, objects);
            // The cast requires the caller to pass an ArrayList; any other List type throws
            // ClassCastException.
            this.objects = (ArrayList<String>) objects;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)  {
            // A new row is inflated on each call, and its TextView with id tv shows the name at
            // this position.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.simple_spinner_item,
                    parent, false);

            TextView tv = (TextView) view.findViewById(R.id.tv);

            tv.setText(objects.get(position));

            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            View view = LayoutInflater.from(getContext()).inflate(R.layout.simple_spinner_item,
                    parent, false);

            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(objects.get(position));

            return view;
        }

        @Override
        public int getCount() {
            // The count comes from the same list that getView reads, so every requested position
            // is in range.
            return this.objects.size();
        }
    }
}
