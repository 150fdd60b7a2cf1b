/*
 * Lets the user pick the current account's posts-per-day value from a spinner listing 1 up to the
 * account's maximum. The done button writes the choice into the shared account and saves the
 * accounts. It then raises AccountSettingsMainFragmentSignal so the settings list reloads when
 * shown again, and posts the full account settings to save_settings. The screen is popped off the
 * back stack only when that request succeeds; a failure leaves it open.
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

import org.json.JSONObject;

public class AccountSettingsPostsPerDayFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that onCreateOptionsMenu is called and the done button appears.
        setHasOptionsMenu(true);

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        menu.clear();

        MenuItem item1 = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "option 1");
        item1.setActionView(R.layout.done_button_for_options_menu);
        item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item1.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Spinner postsperday_spinner = (Spinner) getView().findViewById(R.id.postsperday_spinner);


                // The spinner holds Integers, so the cast matches. With an empty list there is no
                // selection and the value is null, which stores 0.
                Integer selectedPostsPerDay = (Integer) postsperday_spinner.getSelectedItem();

                PostingAccount tempPostingAccount = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());


                if (tempPostingAccount != null) {

                    if (selectedPostsPerDay != null) {
                        tempPostingAccount.posts_per_day = selectedPostsPerDay;
                    } else {
                        tempPostingAccount.posts_per_day = 0;
                    }

                }

                // Saving and raising the flag happen before the request. That way the settings
                // list reloads on return even though the pop waits for the reply.
                ReferenceHolder.mainActivity.savePostingAccountsForMainActivity();
                synchronized (AccountSettingsMainFragmentSignal.getInstance()) {
                    AccountSettingsMainFragmentSignal.getInstance().setRefreshMainSettingsFragment(true);
                }


                pushAccountSettings();

            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_dialog_ppd, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tv = (TextView) getView().findViewById(R.id.tv);

        Spinner postsperday_spinner = (Spinner) getView().findViewById(R.id.postsperday_spinner);

    }

    @Override
    public void onResume() {
        super.onResume();

        Spinner postsperday_spinner = (Spinner) getView().findViewById(R.id.postsperday_spinner);
        ArrayList<Integer> temp = new ArrayList<>();


        PostingAccount tempPostingAccount = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());

        if (tempPostingAccount != null) {
            // Offers 1 through max_ppd, e.g. a max_ppd of 5 gives [1, 2, 3, 4, 5]. A max of 0 or
            // less, or no current account, gives an empty list.
            for (int postsPerDay = 1; postsPerDay <= tempPostingAccount.max_ppd; postsPerDay++) {
                temp.add(postsPerDay);
            }
        }
        postsperday_spinner.setAdapter(new PostsPerDaySpinnerAdapter(getActivity(), 0, temp));

        // Preselects the stored value, e.g. a stored 3 sits at index 2. A value outside the list,
        // such as 0, sets no selection here.
        if (tempPostingAccount != null && temp.contains(tempPostingAccount.posts_per_day)) {
            postsperday_spinner.setSelection(temp.indexOf(tempPostingAccount.posts_per_day));
        }


    }

    /**
     * Sends the account-level settings stream (type "accounts", id 0). Posts per day, time zone
     * and the two flags come from the account, with booleans sent as 1 or 0; every other field
     * gets a fixed value.
     */
    private void pushAccountSettings() {


        PostingAccount tempPostingAccount = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());

        if (tempPostingAccount == null) {
            return;
        }

        RequestParams post_params = new RequestParams();

        post_params.put("account", tempPostingAccount.id);

        post_params.put("stream_type", "accounts");
        post_params.put("stream_id", 0);
        post_params.put("stream_name", "");

        post_params.put("posts_per_day", tempPostingAccount.posts_per_day);
        post_params.put("time_zone", tempPostingAccount.time_zone);
        if (tempPostingAccount.shorten_url) {
            post_params.put("shorten_url", 1);
        } else {
            post_params.put("shorten_url", 0);
        }
        if (tempPostingAccount.ea_auto_post) {
            post_params.put("ea_auto_post", 1);
        } else {
            post_params.put("ea_auto_post", 0);
        }

        post_params.put("keywords", "");
        post_params.put("negative_keywords", "");
        post_params.put("country", "us");
        post_params.put("company_feed", 0);
        post_params.put("post_accounts", "");
        post_params.put("no_post_accounts", "");
        post_params.put("shuffle", 0);
        post_params.put("publish_interval", 1);
        post_params.put("stop_never", 1);
        post_params.put("stop_posting_date", "");
        post_params.put("start_posting_date", "");
        post_params.put("auto_post", 0);
        post_params.put("quick_schedule_accounts", "");
        post_params.put("remove_global_stories", 0);


        ZenrorioRestClient.post("save_settings", post_params, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // Merges the reply into the shared accounts before leaving. The back-stack
                // handling then matches the settings list's done button, reading the count before
                // the pop.
                ReferenceHolder.augmentPostingAccountFromJSON(response);


                if (ReferenceHolder.mainActivity.getSupportFragmentManager().getBackStackEntryCount() == 1) {
                    ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();

                }


                ReferenceHolder.mainActivity.getSupportFragmentManager().popBackStackImmediate();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                super.onFailure(statusCode, headers, s, throwable);
            }


        });


    }

    /**
     * Renders each Integer as plain text in the same layout for both the closed spinner and its
     * drop-down.
     */
    private class PostsPerDaySpinnerAdapter extends ArrayAdapter<Integer> {

        private ArrayList<Integer> objects;
        private Context context;

        public PostsPerDaySpinnerAdapter(Context context, int resource, List<Integer> objects) {
            super(context, resource, objects);
            this.objects = (ArrayList) objects;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view1 = LayoutInflater.from(getContext()).inflate(R.layout.simple_spinner_item, parent, false);

            TextView tv = (TextView) view1.findViewById(R.id.tv);

            tv.setText("" + String.valueOf(objects.get(position)));

            return view1;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            View view1 = LayoutInflater.from(getContext()).inflate(R.layout.simple_spinner_item, parent, false);

            TextView tv = (TextView) view1.findViewById(R.id.tv);

            tv.setText("" + String.valueOf(objects.get(position)));

            return view1;
        }

        @Override
        public int getCount() {
            return objects.size();
        }
    }

}
