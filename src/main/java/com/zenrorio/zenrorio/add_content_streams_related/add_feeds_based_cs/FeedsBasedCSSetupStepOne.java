package com.zenrorio.zenrorio.add_content_streams_related.add_feeds_based_cs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrorio.zenrorio.ZenrorioResponseHandler;
import com.zenrorio.zenrorio.ZenrorioRestClient;
import com.zenrorio.zenrorio.FragmentPricing;
import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.zenrorio.zenrorio.add_content_streams_related.AddedContentStreamAutoSelectionObject;
import com.zenrorio.zenrorio.add_content_streams_related.user_setup_related.CountryEmailTimeZoneFragment;
import com.zenrorio.zenrorio.helper_objects.FeedsBasedContentStreamObject;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * First step of adding an RSS feed stream. It checks the URL locally, posts it to the server, and
 * picks the next screen from the response flags.
 */
public class FeedsBasedCSSetupStepOne extends Fragment
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Enables onCreateOptionsMenu, which is where the Done button is added.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        //clearing the options menu so that there is no need to add others here
        menu.clear();

        //here, adding the done button
        final MenuItem doneButton = menu.add(Menu.NONE, 1, Menu.NONE, "option 1");
        doneButton.setTitle("Done");
        doneButton.setActionView(R.layout.done_button_for_options_menu);
        doneButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // getView() returns null until onCreateView has run, so this relies on the view already
        // existing when the menu is built.
        final EditText et = (EditText) getView().findViewById(R.id.et);
        // The listener goes on the action view because clicks on a custom action view are not
        // delivered to onOptionsItemSelected.
        doneButton.getActionView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                //first checking if a feed url was entered
                if (et.getText().toString().isEmpty())
                {
                    ReferenceHolder.showToast("Please enter a feed url");
                }
                else
                {
                    //now searching through all the existing feeds to check if it the same feed
                    //is trying to be added or not
                    boolean sameFeedExists = false;
                    // Exact string comparison against every stored feed url, so a URL differing
                    // only by case or a trailing slash counts as a new feed.
                    Iterator i = ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.entrySet().iterator();
                    while (i.hasNext())
                    {
                        Map.Entry entry = (Map.Entry) i.next();
                        FeedsBasedContentStreamObject object = (FeedsBasedContentStreamObject) entry.getValue();

                        if (object.url.equals(et.getText().toString()))
                        {
                            sameFeedExists = true;
                            break;
                        }
                    }

                    //checking if feed exists or not
                    if (sameFeedExists == true)
                    {
                        ReferenceHolder.showToast("This feed is already added, please try another feed");
                    }
                    else
                    {
                        //make the api call to server
                        int accountId = ReferenceHolder.mainActivity.getCurrentAccountID();
                        String feed = et.getText().toString();

                        requestServerToCreateFeedsBasedContentStream(accountId, feed);
                    }

                }//else of - if (et.getText().toString().isEmpty())
            }//public void onClick(View view)
        });

    }//public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.add_feeds_based_cs_step_1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        //initializing the edit text
        final EditText et = (EditText) getView().findViewById(R.id.et);

    }//public void onViewCreated(View view, Bundle savedInstanceState)

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Posts account and feed_url to add_user_feed. Missing response keys default to false or an
     * empty string.
     */
    private void requestServerToCreateFeedsBasedContentStream(int accountID, final String singleFeed)
    {
        Log.d("new_log_seq", "FeedsBasedCSSetupStepOne.requestServerToCreateFeedsBasedContentStream() called");
        final RequestParams params = new RequestParams();
        params.put("account", accountID);
        params.put("feed_url", singleFeed);

        ZenrorioRestClient.post("add_user_feed", params, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH)
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);

                Log.d("new_log_seq", "FeedsBasedCSSetupStepOne.requestServerToCreateFeedsBasedContentStream() onSuccess() response = " + response.toString());

                //checking if upgrade is required or not
                try
                {
                    // When an upgrade is required, only the dialog is shown and nothing else in
                    // the response is read.
                    boolean upgradeRequired = response.optBoolean("upgrade_required", false);
                    if (upgradeRequired == true)
                    {
                        String text = response.optString("text", "");
                        String hintText = response.optString("hint_text", "");
                        showUpgradeDialogue(text, hintText);
                        return;
                    }

                }
                catch (Exception e)
                {
                    //do nothing
                }

                //actually checking the returned feed added value
                boolean feedAdded = response.optBoolean("feed_added", false);

                //probing the first stream flag
                boolean firstStream = response.optBoolean("first_stream", false);

                // Probing for the do we need to ask for email or not
                boolean ask_email = response.optBoolean("ask_email", false);

                //Storing the details from the response in reference holder
                ReferenceHolder.country =  response.optString("country","");
                // These are stored before feed_added is checked, so they are overwritten even when
                // the feed was not added.
                ReferenceHolder.email =  response.optString("email","");
                ReferenceHolder.time_zone =  response.optString("time_zone","");

                // If feed_added is false or absent, nothing further happens and the user gets no
                // message here.
                if(feedAdded)
                {
                    //checking to send to  ask email screen or continue with regular flow
                    if(ask_email)
                    {
                        // Returns early, skipping the refresh signal, creation processing and
                        // auto-selection that the regular flow performs.
                        ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                        CountryEmailTimeZoneFragment countryEmailTimeZoneFragment = new CountryEmailTimeZoneFragment();
                        ReferenceHolder.mainActivity.showFragment(countryEmailTimeZoneFragment, true);
                        return;
                    }

                    //and then making the settings fragment fetch the settings again
                    //setting the signal that the main settings for this fragment needs to be refreshed
                    synchronized (FeedsBasedCSSetupStepTwoMainFragmentSignal.getInstance())
                    {
                        // Set before the new screen is shown so that step two fetches its settings
                        // again.
                        FeedsBasedCSSetupStepTwoMainFragmentSignal.getInstance().setRefreshMainSettingsFragment(true);
                    }

                    //processing the creation response
                    ReferenceHolder.processFeedsBasedContentStreamCreationResponse(response);

                    //and setting the auto selection values
                    synchronized (AddedContentStreamAutoSelectionObject.getInstance())
                    {
                        // Keep this after the creation response is processed. The id is taken from
                        // whatever content stream is current at this moment.
                        AddedContentStreamAutoSelectionObject.getInstance().setaNewContentStreamIsAddedAndNeedsAutoSelection(true);
                        AddedContentStreamAutoSelectionObject.getInstance().setContentStreamID(ReferenceHolder.mainActivity.getCurrentContentStreamID());
                    }

                    //moving to step two
                    ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                    FeedsBasedCSSetupStepTwo feedsBasedCSSetupStepTwo = new FeedsBasedCSSetupStepTwo();
                    ReferenceHolder.mainActivity.showFragment(feedsBasedCSSetupStepTwo, true);

                }//if(feedAdded)

            }//public void onSuccess(int statusCode, Header[] headers, JSONObject response)

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable t)
            {
                // Failures are left entirely to the base handler; this screen stays open.
                super.onFailure(statusCode, headers, response, t);
            }

        });

    }

    /**
     * Built on the main activity rather than the fragment. "Upgrade now" opens pricing as a
     * back-stack entry, and "Maybe later" only cancels.
     */
    private void showUpgradeDialogue(String text, String hintText)
    {
        View upgradePopUpView = (View) LayoutInflater.from(ReferenceHolder.mainActivity)
                .inflate(R.layout.upgrade_required_dialogue_layout, null, false);
        final AlertDialog.Builder upgradeRequiredDialogue = new AlertDialog.Builder(ReferenceHolder.mainActivity);
        upgradeRequiredDialogue.setView(upgradePopUpView);
        upgradeRequiredDialogue.setTitle("Upgrade Required");

        //setting the values
        TextView tv;

        tv = (TextView) upgradePopUpView.findViewById(R.id.upperTV);
        tv.setText(text);

        tv = (TextView) upgradePopUpView.findViewById(R.id.lowerTV);
        tv.setText(hintText);

        //setting buttons
        upgradeRequiredDialogue.setPositiveButton("Upgrade now", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                //changing the title and redirecting user to pricing screen
                ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();

                FragmentPricing mPricingFragment = new FragmentPricing();
                ReferenceHolder.mainActivity.showFragment(mPricingFragment, true);

                dialog.dismiss();
            }
        });

        upgradeRequiredDialogue.setNegativeButton("Maybe later", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });

        AlertDialog upgradeRequiredAlertDialogue = upgradeRequiredDialogue.create();
        upgradeRequiredAlertDialogue.show();
    }

}//public class FeedsBasedCSSetupStepOne extends Fragment
