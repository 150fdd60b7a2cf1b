/*
 * Shows the current posting account's settings as label-and-value rows, and sends taps either to
 * one editor screen per setting or to a removal confirmation. Rows are built only in
 * transferValuesToDataArray, which runs after a get_settings reply has been merged into the shared
 * account data. onResume asks for that reply only when the shared
 * AccountSettingsMainFragmentSignal flag is set, and it clears the flag in the same locked step.
 * Editor screens set the flag again after saving, so coming back here reloads from the server. The
 * toolbar's done button lifts the queued-posts refresh block and leaves by popping the back stack.
 */
package com.zenrorio.zenrorio.account_queues_related.settings_related;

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
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenrorio.zenrorio.ZenrorioResponseHandler;
import com.zenrorio.zenrorio.ZenrorioRestClient;
import com.zenrorio.zenrorio.IgnoreRefreshQueuedPosts;
import com.zenrorio.zenrorio.MainActivity;
import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.zenrorio.zenrorio.helper_objects.PostingAccount;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

public class AccountSettingsFragment extends Fragment {

    private static final String TAG = "AccountSettingsFragment";


    /**
     * Row data shared by reference with the adapter set up in onViewCreated. It stays empty until
     * the first successful get_settings reply. Because it lives on the fragment, it keeps its rows
     * when the view is rebuilt from the back stack.
     */
    private ArrayList<FieldNameFieldValueBean> listDataSet = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that onCreateOptionsMenu is called and the done button appears.
        setHasOptionsMenu(true);

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Removes items left by other screens, so the toolbar shows only this screen's done
        // button.
        menu.clear();

        // The item is drawn by the done button layout and always sits in the toolbar, so its title
        // text is not what the user sees. Taps are handled by the listener set on that view below.
        MenuItem item1 = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "option 1");
        item1.setActionView(R.layout.done_button_for_options_menu);
        item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item1.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Lifts the block on refreshing queued posts while holding the shared instance's
                // lock.
                synchronized (IgnoreRefreshQueuedPosts.getInstance()) {
                    IgnoreRefreshQueuedPosts.getInstance().setBlockTheRefresh(false);
                }

                // The count is read before popping. With one entry, the pop returns to the root
                // screen, so the back arrow is swapped for the drawer icon first.
                if (ReferenceHolder.mainActivity.getSupportFragmentManager().getBackStackEntryCount() == 1) {
                    ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();
                }

                ReferenceHolder.mainActivity.getSupportFragmentManager().popBackStackImmediate();

            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.account_settings_fragment, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView settingsLV = (ListView) getView().findViewById(R.id.settingsLV);

        settingsLV.setAdapter(new AccountSettingsListAdapter(getActivity(), 0, listDataSet));

        settingsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Dispatches on the row label, so these strings must match the labels written in
                // transferValuesToDataArray exactly. Each editor is pushed with the back button
                // shown; the removal row opens a confirmation instead.
                if (listDataSet.get(position).fieldName.equals("Posts Per Day")) {
                    ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                    AccountSettingsPostsPerDayFragment accountSettingsPostsPerDayFragment = new AccountSettingsPostsPerDayFragment();

                    ReferenceHolder.mainActivity.showFragment(accountSettingsPostsPerDayFragment, true);
                } else if (listDataSet.get(position).fieldName.equals("Time Zone")) {
                    ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                    AccountSettingsTimeZoneSelectionFragment accountSettingsTimeZoneSelectionFragment = new AccountSettingsTimeZoneSelectionFragment();

                    ReferenceHolder.mainActivity.showFragment(accountSettingsTimeZoneSelectionFragment, true);
                } else if (listDataSet.get(position).fieldName.equals("Use URL shortener")) {
                    ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                    AccountSettingsURLShorthenEnableDisableFragment accountSettingsURLShorthenEnableDisableFragment = new AccountSettingsURLShorthenEnableDisableFragment();

                    ReferenceHolder.mainActivity.showFragment(accountSettingsURLShorthenEnableDisableFragment, true);
                } else if (listDataSet.get(position).fieldName.equals("Status")) {
                    ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                    AccountSettingsStatusSelectorFragment accountSettingsStatusSelectorFragment = new AccountSettingsStatusSelectorFragment();

                    ReferenceHolder.mainActivity.showFragment(accountSettingsStatusSelectorFragment, true);
                } else if (listDataSet.get(position).fieldName.equals("Remove social profile")) {

                    showRemoveSocialProfileConfirmationDialogue();
                }


            }
        });


    }


    @Override
    public void onResume() {
        super.onResume();


        // Title and hidden FAB are reset on every resume, including when returning from an editor
        // screen.
        ReferenceHolder.mainActivity.setToolbarTitle("Settings");

        ReferenceHolder.mainActivity.FAB.setVisibility(View.GONE);


        // Reads and clears the shared flag inside one lock, so each raised flag triggers a single
        // reload. The flag starts true, so the first visit always loads.
        boolean refreshMainSettingsFragment = false;
        synchronized (AccountSettingsMainFragmentSignal.getInstance()) {
            if (AccountSettingsMainFragmentSignal.getInstance().isRefreshMainSettingsFragment()) {
                AccountSettingsMainFragmentSignal.getInstance().setRefreshMainSettingsFragment(false);
                refreshMainSettingsFragment = true;
            }
        }

        if (refreshMainSettingsFragment) {
            // refresh from API endpoint
            PostingAccount tempPostingAccount = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());
            // With no account under the current ID, nothing is requested and the rows keep their
            // previous content.
            if (tempPostingAccount != null) {
                getAccountSettings(tempPostingAccount.id, "accounts", 0);
            }
        }


    }


    /**
     * Asks the server for one account stream's settings. On success the reply is merged into the
     * shared accounts, those are saved, and the rows are rebuilt. This screen always passes stream
     * type "accounts" with stream id 0, and failure is left to the base handler.
     */
    private void getAccountSettings(int account, String stream_type, int stream_id) {
        RequestParams post_params = new RequestParams();

        post_params.put("account", account);
        post_params.put("stream_type", stream_type);
        post_params.put("stream_id", stream_id);

        ZenrorioRestClient.post("get_settings", post_params, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // Merge and save come before the rebuild, so the rows are read from the updated
                // account.
                ReferenceHolder.augmentPostingAccountFromJSON(response);
                ReferenceHolder.mainActivity.savePostingAccountsForMainActivity();
                transferValuesToDataArray();


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                super.onFailure(statusCode, headers, s, throwable);
            }
        });
    }

    /**
     * Rebuilds the rows from the current account in fixed order: posts per day, time zone, a
     * Yes/No shortener row, status, and a removal row when allowed. Returns without touching the
     * rows if no account is current.
     */
    private void transferValuesToDataArray() {

        // The chain hides the removal row only when the user is an eauser but not an ea admin. The
        // other three combinations all show it.
        boolean showRemoveProfileButton = true;
        if (ReferenceHolder.mainActivity.is_eauser() && ReferenceHolder.mainActivity.isEa_admin()) {
            showRemoveProfileButton = true;
        } else if (ReferenceHolder.mainActivity.is_eauser() && !ReferenceHolder.mainActivity.isEa_admin()) {
            showRemoveProfileButton = false;
        } else if (!ReferenceHolder.mainActivity.is_eauser() && ReferenceHolder.mainActivity.isEa_admin()) {
            showRemoveProfileButton = true;
        } else if (!ReferenceHolder.mainActivity.is_eauser() && !ReferenceHolder.mainActivity.isEa_admin()) {
            showRemoveProfileButton = true;
        }

        PostingAccount tempPostingAccount = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());
        if (tempPostingAccount == null) {
            return;
        }

        // Cleared only after the account is found, so a missing account leaves the old rows in
        // place.
        listDataSet.clear();

        // Concatenation turns the number into text, e.g. 5 becomes "5".
        listDataSet.add(new FieldNameFieldValueBean("Posts Per Day", "" + tempPostingAccount.posts_per_day));

        String timeZoneText = "";
        String timeZoneValue = tempPostingAccount.time_zone;
        // The stored zone value is a key into the shared map of display names. A key with no entry
        // gives empty value text.
        synchronized (TimeZoneMapHolder.getInstance()) {
            if (TimeZoneMapHolder.getInstance().timezoneMap.get(timeZoneValue) != null) {
                timeZoneText = TimeZoneMapHolder.getInstance().timezoneMap.get(timeZoneValue);
            } else {
                timeZoneText = "";
            }
        }

        listDataSet.add(new FieldNameFieldValueBean("Time Zone", timeZoneText));

        // The boolean is shown as "Yes" or "No".
        if (tempPostingAccount.shorten_url) {
            listDataSet.add(new FieldNameFieldValueBean("Use URL shortener", "Yes"));
        } else {
            listDataSet.add(new FieldNameFieldValueBean("Use URL shortener", "No"));
        }


        // Stored as is; the adapter uppercases it for display.
        listDataSet.add(new FieldNameFieldValueBean("Status", tempPostingAccount.status));

        if (showRemoveProfileButton) {
            listDataSet.add(new FieldNameFieldValueBean("Remove social profile", ""));
        }


        // Redraws the list so it picks up the rebuilt rows; the adapter holds this same list
        // object.
        try {
            ((AccountSettingsListAdapter) ((ListView) getView().findViewById(R.id.settingsLV)).getAdapter()).notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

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


        ZenrorioRestClient.post("", post_params, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                ReferenceHolder.augmentPostingAccountFromJSON(response);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                super.onFailure(statusCode, headers, s, throwable);
            }
        });
    }


    /**
     * Removal runs only after Yes; No just closes the dialog.
     */
    private void showRemoveSocialProfileConfirmationDialogue() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle("Are you sure you want to remove this account? All data will be lost.");


        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();

                        removeSocialProfileRequest();

                    }
                });

        alertDialogBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Marks the current account "removed" locally and sends that status. On success it reloads the
     * account list as on a fresh app start, so the navigation drawer is rebuilt. Returns early if
     * no account is current.
     */
    private void removeSocialProfileRequest() {
        PostingAccount tempPostingAccount = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());
        if (tempPostingAccount == null) {
            return;
        }

        // Set before the request because the status sent below is read from this field.
        tempPostingAccount.status = "removed";


        RequestParams post_params = new RequestParams();
        post_params.put("account", tempPostingAccount.id);
        post_params.put("new_status", tempPostingAccount.status);


        ZenrorioRestClient.post("change_account_status/", post_params, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);


                Log.d("new_log_seq", "AccountSettingsFragment.removeSocialProfileRequest() onSuccess() called response = " + response.toString());

                // Marks the activity as freshly restarted before the cleanup and the account
                // reload that follow, which run in this order.
                ReferenceHolder.mainActivity.setCurrentUseCaseOfThisActivity(MainActivity.CurrentUseCaseOfThisActivity.ThisIsAFreshAppRestart);

                ReferenceHolder.mainActivity.cleanUpIfNeededBeforeRequestForAccountsFromNetwork();

                ReferenceHolder.mainActivity.getAccountsFromNetworkAndReloadNavDrawer(ReferenceHolder.TOP_REFRESH);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                super.onFailure(statusCode, headers, s, throwable);

                Log.d("new_log_seq", "AccountSettingsFragment.removeSocialProfileRequest() onFailure() called s = " + s);
            }
        });
    }


    /**
     * One list row: a label that also selects the tap action, and its display text.
     */
    class FieldNameFieldValueBean {
        public String fieldName = "";
        public String fieldValue = "";

        public FieldNameFieldValueBean(String fieldName, String fieldValue) {
            this.fieldName = fieldName;
            this.fieldValue = fieldValue;
        }
    }

}
