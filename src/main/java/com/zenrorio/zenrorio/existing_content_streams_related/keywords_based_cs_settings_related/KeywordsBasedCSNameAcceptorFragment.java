/*
 * Edits the name of the current keywords-based content stream. onViewCreated fills the text field
 * with the model's name when a model exists. The Done action writes non-empty text back to that
 * model, raises the refresh signal, saves the dictionary locally and posts every stream setting to
 * save_settings. On success it refreshes the navigation drawer and pops the back stack; on failure
 * the screen stays open.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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

import org.json.JSONObject;

public class KeywordsBasedCSNameAcceptorFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the Done action does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first leaves the Done item as the only menu entry while this fragment is shown.
        menu.clear();
        MenuItem mi = menu.add(Menu.NONE, 1, Menu.NONE, "option 1");
        mi.setActionView(R.layout.done_button_for_options_menu);
        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Taps land on the custom action view, so its own listener handles Done instead of
        // onOptionsItemSelected.
        mi.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TextView tv = (TextView) getView().findViewById(R.id.tv);
                EditText et = (EditText) getView().findViewById(R.id.et);

                // There is no trim, so a name of only spaces passes this check.
                if(!et.getText().toString().isEmpty())
                {
                    KeywordsBasedContentStreamObject model =
                            ReferenceHolder.mainActivity.
                                    keywordsBasedContentStreamObjectDictionary.
                                    get(ReferenceHolder.mainActivity.getCurrentContentStreamID());

                    // Setting the name on the shared model first means the local save and the push
                    // below both carry it.
                    model.name = et.getText().toString();

                    InputMethodManager inputManager =
                            (InputMethodManager)
                                    getActivity().
                                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard before the screen is left.
                    inputManager
                            .hideSoftInputFromWindow(
                                    getView().getWindowToken(),
                                    0);

                    // The flag is set while holding the shared signal object's monitor.
                    synchronized (KeywordsBasedCSSettingsMainFragmentSignal.getInstance())
                    {
                        KeywordsBasedCSSettingsMainFragmentSignal.getInstance().setRefreshMainSettingsFragment(true);
                    }

                    // Saved locally before the network call, so the new name stays stored even if
                    // the post fails.
                    ReferenceHolder.mainActivity.saveKeywordsBasedContentStreamObjectDictionaryForMainActivity();

                    pushContentStreamSettings();
                }
                else
                {
                    // With blank text, nothing is saved and the screen stays open.
                    ReferenceHolder.showToast("Text is blank");
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cs_name_acceptor_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tv = (TextView) getView().findViewById(R.id.tv);
        EditText et = (EditText) getView().findViewById(R.id.et);

        KeywordsBasedContentStreamObject model =
                ReferenceHolder.mainActivity.
                        keywordsBasedContentStreamObjectDictionary.
                        get(ReferenceHolder.mainActivity.getCurrentContentStreamID());

        // With no model for the current stream, the field starts empty.
        if(model != null) {

            et.setText(model.name);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Android recreates fragments through a public no-argument constructor.
     */
    public KeywordsBasedCSNameAcceptorFragment()
    {

    }

    /**
     * Sends the same parameter set as the keywords screen, with stream_name taken from the name
     * just stored. With no model, no request is sent.
     */
    private void pushContentStreamSettings()
    {

        KeywordsBasedContentStreamObject model = ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());

        if(model != null) {


            RequestParams params = new RequestParams();
            params.put("account", ReferenceHolder.mainActivity.getCurrentAccountID());
            params.put("stream_type", model.stream_type);
            params.put("stream_id", model.id);
            params.put("stream_name", model.name);
            // Posts per day, time zone, interval and the other values from here on, apart from the
            // keywords, negative keywords and country fields, are fixed rather than read from the
            // model.
            params.put("posts_per_day", 3);
            params.put("time_zone", "US/Pacific");
            params.put("shorten_url", 0);
            params.put("ea_auto_post", 0);
            params.put("keywords", model.keywords);
            params.put("negative_keywords", model.negative_keywords);
            params.put("country", model.country);
            params.put("company_feed", 0);
            params.put("post_accounts", "");
            params.put("no_post_accounts", "");
            params.put("shuffle", 0);
            params.put("publish_interval", 3);
            params.put("stop_never", 1);
            params.put("stop_posting_date", "");
            params.put("start_posting_date", "");
            params.put("auto_post", 0);


            ArrayList<quick_schedule_account> list_of_autopost_accounts = new ArrayList<>();

            // Only accounts with auto_post set are sent. Their ids are joined by commas, e.g. 4
            // and 9 give "4,9", and none give "".
            for(int p = 0;p<model.quick_schedule_accounts.size();p++)
            {
                if(model.quick_schedule_accounts.get(p).auto_post)
                {
                    list_of_autopost_accounts.add(model.quick_schedule_accounts.get(p));
                }
            }

            StringBuilder quickScheduleAccountsString = new StringBuilder("");
            for(int a=0;a<list_of_autopost_accounts.size();a++)
            {
                quickScheduleAccountsString.append(list_of_autopost_accounts.get(a).id);

                if(a<list_of_autopost_accounts.size()-1)
                {
                    quickScheduleAccountsString.append(",");
                }
            }


            params.put("quick_schedule_accounts",quickScheduleAccountsString.toString());


            // The boolean is sent as 1 or 0.
            if(model.remove_global_stories)
            {
                params.put("remove_global_stories", 1);
            }
            else
            {
                params.put("remove_global_stories", 0);
            }

            ZenrorioRestClient.post("save_settings", params, new ZenrorioResponseHandler(getActivity(),ReferenceHolder.PARTIAL_REFRESH)
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    ReferenceHolder.processPushKeywordsBasedContentStreamSettingsResponse(response);


                    // Refreshes the navigation drawer after the response is processed and before
                    // the screen is left.
                    ReferenceHolder.mainActivity.updateNavigationDrawer();

                    // With one back-stack entry, the pop below leads back to the root screen, so
                    // the drawer icon is restored first.
                    if(ReferenceHolder.mainActivity.getSupportFragmentManager().getBackStackEntryCount() == 1)
                    {
                        ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();
                    }

                    // The screen is left only after a successful save.
                    ReferenceHolder.mainActivity.getSupportFragmentManager().
                            popBackStackImmediate();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // On failure the screen stays open with the name already saved locally.
                    super.onFailure(statusCode, headers, responseString, throwable);


                }
            });
        }

    }
}
