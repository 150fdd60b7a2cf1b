/*
 * Lets the user turn URL shortening on or off for the current account. onResume sets the switch
 * from the account's shorten_url and labels it "Yes" or "No", and a listener keeps that label
 * matched to later toggles. The Done action view copies the switch state into the account, flags
 * the main settings fragment for refresh, and calls pushAccountSettings. That method posts the
 * full settings form to save_settings; on success it merges the response into the accounts and
 * pops the fragment off the back stack.
 */
package com.zenrorio.zenrorio.account_queues_related.settings_related;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.zenrorio.zenrorio.ZenrorioResponseHandler;
import com.zenrorio.zenrorio.ZenrorioRestClient;
import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.zenrorio.zenrorio.helper_objects.PostingAccount;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class AccountSettingsURLShorthenEnableDisableFragment extends Fragment {
    public AccountSettingsURLShorthenEnableDisableFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This flag makes the fragment receive onCreateOptionsMenu, where the Done button is
        // added.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing removes items that the activity or earlier fragments contributed, leaving only
        // Done.
        menu.clear();

        // The switch is captured when the menu is built, so the fragment's view must already exist
        // at that point.
        final Switch link_shortner_switch = (Switch) getView().findViewById(R.id.link_shortner_switch);

        MenuItem menuItem = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "option 1");
        menuItem.setActionView(R.layout.done_button_for_options_menu);
        menuItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);

        menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The account is looked up at click time; if there is none, Done does nothing and
                // sends no request.
                PostingAccount curr_account = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());

                if(curr_account != null){
                    // The account is updated before posting because pushAccountSettings reads
                    // shorten_url from it, not from the switch.
                    if(link_shortner_switch.isChecked()){
                        curr_account.shorten_url = true;
                    }else{
                        curr_account.shorten_url = false;
                    }

                    // The flag is set under the singleton's lock before the request, so the main
                    // settings fragment is told to refresh whatever the result.
                    synchronized (AccountSettingsMainFragmentSignal.getInstance()){
                        AccountSettingsMainFragmentSignal.getInstance().setRefreshMainSettingsFragment(true);
                    }
                    pushAccountSettings();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.account_settings_url_shorther_switch,parent,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        TextView tv = (TextView)getView().findViewById(R.id.tv);
        Switch link_shortner_switch = (Switch) getView().findViewById(R.id.link_shortner_switch);
    }

    @Override
    public void onResume(){
        super.onResume();

        // Setting state here instead of in onViewCreated means each resume shows the account's
        // current value.
        final Switch link_shortner_switch = (Switch) getView().findViewById(R.id.link_shortner_switch);

        PostingAccount curr_account = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());

        if(curr_account != null){
            // The text is set directly because the listener is attached only afterwards, so these
            // setChecked calls do not trigger it.
            if(curr_account.shorten_url){
                link_shortner_switch.setChecked(true);
                link_shortner_switch.setText("Yes");
            }else{
                link_shortner_switch.setChecked(false);
                link_shortner_switch.setText("No");
            }
        }

        // Attached after the initial state is set, so it relabels only on later toggles; a true
        // value shows "Yes" and false shows "No".
        link_shortner_switch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    compoundButton.setText("Yes");
                }else {
                    compoundButton.setText("No");
                }
            }
        });
    }

    /**
     * Sends the complete settings form. shorten_url becomes 1 or 0 from the value set by Done,
     * posts_per_day and time_zone come from the account, and the rest are fixed constants.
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

                    // The response is merged into the in-memory accounts; this handler does not
                    // call savePostingAccountsForMainActivity.
                    ReferenceHolder.augmentPostingAccountFromJSON(response);

                    // With a single back stack entry the pop reaches the root screen, so the
                    // drawer icon is restored first; the immediate pop then removes this fragment
                    // before the callback ends.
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
