/*
 * Lets the user edit the negative keywords of the current keywords-based content stream and saves
 * them when Done is tapped. onViewCreated prefills the text field from the stream object found by
 * the main activity's current content stream ID. The Done action writes the field back to that
 * object, hides the keyboard, flags the main settings fragment for refresh, saves the dictionary
 * locally and posts the full stream settings to "save_settings". A successful reply goes to the
 * shared response processor and this fragment is popped off the back stack, while a failure leaves
 * it open.
 */
package com.zenrorio.zenrorio.existing_content_streams_related.keywords_based_cs_settings_related;

import android.app.Activity;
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

import java.util.ArrayList;

import org.json.JSONObject;

public class NegativeKeywordsAcceptorFragment extends Fragment {

    /**
     * Runs only because onCreate calls setHasOptionsMenu(true). The menu is cleared so the Done
     * action view is the only item, and its listener sits on that view since taps on a custom
     * action view do not reach onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        menu.clear();

        MenuItem menuItem = menu.add(Menu.NONE, 1, Menu.NONE, "option 1");

        menuItem.setActionView(R.layout.done_button_for_options_menu);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                EditText editText = (EditText)getView().findViewById(R.id.et);


                // The check is on the raw text, so a field of only spaces passes and is saved; an
                // empty field never overwrites the stored value and only shows a toast.
                if (!editText.getText().toString().isEmpty())
                {
                    KeywordsBasedContentStreamObject kwbcso = ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());

                    if (kwbcso != null)
                    {


                        // Changed in memory first, so the local save and the request below both
                        // carry the new value.
                        kwbcso.negative_keywords = editText.getText().toString();


                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                                Activity.INPUT_METHOD_SERVICE);
                        // Uses the fragment view's window token, so getView must not be null here,
                        // which holds while the fragment's view is shown.
                        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);



                        // Raised before the request, so the main settings fragment reloads on
                        // return even if the upload fails.
                        synchronized (KeywordsBasedCSSettingsMainFragmentSignal.getInstance())
                        {
                            KeywordsBasedCSSettingsMainFragmentSignal.getInstance().setRefreshMainSettingsFragment(true);
                        }


                        // The local save happens before the upload, so the edit survives a failed
                        // request.
                        ReferenceHolder.mainActivity.saveKeywordsBasedContentStreamObjectDictionaryForMainActivity();



                        //Code for posting request to the API to modify a content stream


                        pushContentStreamSettings();


                    }
                }
                else
                {
                    ReferenceHolder.showToast("Field is blank");
                }

            }
        });

    }


    @Override
    public void onCreate( Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View this_fragment_view = inflater.inflate(R.layout.negative_keywords_acceptor_fragment, container, false);


        return this_fragment_view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        TextView tv = (TextView)getView().findViewById(R.id.tv);
        EditText editText = (EditText)getView().findViewById(R.id.et);


        // With no stream object for the current ID, the field is left as inflated.
        KeywordsBasedContentStreamObject kwbcso = ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());


        if (kwbcso != null)
        {

            // An empty stored value leaves the field as inflated rather than setting empty text.
            if (!kwbcso.negative_keywords.isEmpty())
            {
                editText.setText(kwbcso.negative_keywords);
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Builds the same form as the one-click accounts screen: stream-specific values from the
     * stream object plus fixed literals, posted to "save_settings". Nothing is sent if the stream
     * object is missing.
     */
    private void pushContentStreamSettings()
    {
        KeywordsBasedContentStreamObject kwbcso = ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID());


        if (kwbcso != null)
        {
            RequestParams requestParams = new RequestParams();
            requestParams.put("account", ReferenceHolder.mainActivity.getCurrentAccountID());
            requestParams.put("stream_type", kwbcso.stream_type);
            requestParams.put("stream_id", kwbcso.id);
            requestParams.put("stream_name", kwbcso.name);
            requestParams.put("posts_per_day", 3);



            requestParams.put("time_zone", "US/Pacific");


            requestParams.put("shorten_url", 0);
            requestParams.put("ea_auto_post", 0);


            requestParams.put("keywords", kwbcso.keywords);
            requestParams.put("negative_keywords", kwbcso.negative_keywords);


            requestParams.put("country", kwbcso.country);
            requestParams.put("company_feed", 0);


            requestParams.put("post_accounts", "");

            requestParams.put("no_post_accounts", "");


            requestParams.put("shuffle", 0);
            requestParams.put("publish_interval", 3);
            requestParams.put("stop_never", 1);
            requestParams.put("stop_posting_date", "");
            requestParams.put("start_posting_date", "");


            requestParams.put("auto_post", 0);


            ArrayList<quick_schedule_account> selectedQuickScheduleAccounts = new ArrayList<>();

            // Every account of the stream is checked whatever its provider or type; only auto_post
            // decides whether it is sent.
            for (int i = 0; i < kwbcso.quick_schedule_accounts.size(); i ++)
            {
                if (kwbcso.quick_schedule_accounts.get(i).auto_post)
                {
                    selectedQuickScheduleAccounts.add(kwbcso.quick_schedule_accounts.get(i));
                }
            }

            // IDs 3 and 8 give "3,8", and no selected account gives an empty string.
            StringBuilder quickScheduleAccountsStringBuilder = new StringBuilder("");

            for (int i = 0; i < selectedQuickScheduleAccounts.size(); i++)
            {
                quickScheduleAccountsStringBuilder.append(selectedQuickScheduleAccounts.get(i).id);


                if (i < (selectedQuickScheduleAccounts.size() - 1))
                {
                    //If it is not the last element

                    quickScheduleAccountsStringBuilder.append(",");

                }
            }

            requestParams.put("quick_schedule_accounts", quickScheduleAccountsStringBuilder.toString());


            // Sent as 1 or 0.
            if (kwbcso.remove_global_stories)
            {
                requestParams.put("remove_global_stories", 1);
            }
            else
            {
                requestParams.put("remove_global_stories", 0);
            }



            ZenrorioRestClient.post("save_settings", requestParams, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH)
            {
                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);


                    // The reply is processed before the screen closes.
                    ReferenceHolder.processPushKeywordsBasedContentStreamSettingsResponse(response);


                    //When this is the last fragment on the back stack, restore the navigation drawer icon
                    if (ReferenceHolder.mainActivity.getSupportFragmentManager().getBackStackEntryCount() == 1)
                    {
                        // The count is read before the pop below lowers it by one; when this
                        // fragment is the only entry, the drawer icon comes back for the root
                        // screen.
                        ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();
                    }


                    ReferenceHolder.mainActivity.getSupportFragmentManager().popBackStackImmediate();
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                    // Only the base handler runs; the fragment stays open and the new negative
                    // keywords remain in memory and in the local save.
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });

        }

    }
}
