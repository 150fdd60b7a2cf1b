/*
 * Shows the queued posts of the account that MainActivity has selected, or a message panel when
 * there are no posts or the account is not enabled. Each onResume picks one of three loading modes
 * from flags in the IgnoreRefreshQueuedPosts and EditWindowDataSet singletons, which the screens
 * opened from here set before the user returns. The modes are a full server fetch, a reload of the
 * cached JSON from ReferenceHolder.db, or a patch of the one post the edit window changed. A
 * server fetch writes the whole response to the database under the current account ID and reads it
 * back, so the network path and the cache path feed the same JSON into the posts list. The message
 * panel's single button acts on signalForTheMessageDisplayController, which each display helper
 * sets together with the text it shows.
 */
package com.zenrorio.zenrorio.account_queues_related.display_related;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrorio.zenrorio.ZenrorioResponseHandler;
import com.zenrorio.zenrorio.ZenrorioRestClient;
import com.zenrorio.zenrorio.FragmentPricing;
import com.zenrorio.zenrorio.FragmentWebView;
import com.zenrorio.zenrorio.IgnoreRefreshQueuedPosts;
import com.zenrorio.zenrorio.MainActivity;
import com.zenrorio.zenrorio.Post;
import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.zenrorio.zenrorio.account_queues_related.settings_related.AccountSettingsFragment;
import com.zenrorio.zenrorio.account_queues_related.settings_related.AccountSettingsMainFragmentSignal;
import com.zenrorio.zenrorio.helper_objects.PostingAccount;
import com.zenrorio.zenrorio.instagram_previous_posts_queue.PreviousInstaPostsFragment;
import com.zenrorio.zenrorio.instagram_schedule_this_post.InstagramScheduleThisPostFragment;
import com.zenrorio.zenrorio.notification_related.InstagramPostWaitingNotificationObject;
import com.zenrorio.zenrorio.schedule_edit_create_post_related.EditWindowDataSet;
import com.zenrorio.zenrorio.schedule_edit_create_post_related.FragmentEditWindow;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no account reference of its own; each method looks up the current account through
 * ReferenceHolder.mainActivity when it runs, so a change of selected account is picked up on the
 * next call.
 */
public class QueuedPostFragment extends Fragment {


    /**
     * Chosen again in every onResume before it is read, so the value the constructor sets is
     * always overwritten.
     */
    private DisplayStateOfThisFragment displayStateOfThisFragment;

    /**
     * The three ways onResume can fill the list: reload the cached JSON with no request, reload it
     * and swap in the one post the edit window changed, or ask the server for the full queue.
     */
    private enum DisplayStateOfThisFragment {

        RestorePostsTakeNoAction,

        RefreshSinglePost,

        RequestPostsFromNetwork,

    }


    // Holds posts for displaying data
    ArrayList<Post> posts = new ArrayList<>();

    /**
     * Records which message the panel shows so the shared action button knows what to do; only
     * AccountIsDisabled and AccountTokenHasExpired have a case in the click switch, so for any
     * other value a tap does nothing.
     */
    private SignalForTheMessageDisplayController signalForTheMessageDisplayController;

    private enum SignalForTheMessageDisplayController {
        RunOutOfPosts,
        AccountIsDisabled,
        AccountTokenHasExpired,
        AccountIsRemoved,
        NoMessage,
    }


    /**
     * Starts in network mode with no message, the same state onResume falls back to when none of
     * the shared flags is set.
     */
    public QueuedPostFragment() {
        // Required empty public constructor
        displayStateOfThisFragment = DisplayStateOfThisFragment.RequestPostsFromNetwork;
        signalForTheMessageDisplayController = SignalForTheMessageDisplayController.NoMessage;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the fragment's onCreateOptionsMenu is not invoked, so neither toolbar
        // icon would appear.
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Drops items left by whichever screen built the menu before, so only this fragment's
        // icons show; the menu is rebuilt each time requestForQueuedPosts calls
        // supportInvalidateOptionsMenu.
        menu.clear();

        PostingAccount account;
        boolean instagramFlag = false;
        // The history icon is added only when the current account exists, its provider is
        // "instagram" and its cached status is "enabled"; since a fetch stores the new status and
        // then invalidates the menu, the icon appears or disappears after each fetch.
        if(ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID())!=null) {
            account = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());

            if(account.provider.equals("instagram")&&account.status.equals("enabled")){
                instagramFlag = true;
            }
        }

        if(instagramFlag){
            // Item ID 2 with an empty title, so it is shown as an icon only.
            MenuItem item2 = menu.add(Menu.NONE, 2, Menu.NONE, "option 2");
            item2.setTitle("");
            item2.setIcon(R.drawable.ic_action_time_new);
            item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            item2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    {
                        // Setting the block flag before leaving makes the next onResume here
                        // reload from the database instead of requesting the queue again when the
                        // user comes back.
                        synchronized (IgnoreRefreshQueuedPosts.getInstance()) {
                            IgnoreRefreshQueuedPosts.getInstance().setBlockTheRefresh(true);
                        }

                        // Hide the navigation drawer icon
                        ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();

                        // Open the previous Instagram posts fragment
                        PreviousInstaPostsFragment fragment = new PreviousInstaPostsFragment();
                        ReferenceHolder.mainActivity.showFragment(fragment, true);
                    }
                    return true;
                }
            });
        }

        // The settings icon is added for every account, whatever its provider or status, and after
        // the history icon.
        MenuItem item1 = menu.add(Menu.NONE, 1, Menu.NONE, "option 1");
        item1.setTitle("");
        item1.setIcon(R.drawable.ic_action_settings);
        item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        item1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Same reason as for the history icon: returning from settings reloads the cached
                // queue rather than refetching it.
                synchronized (IgnoreRefreshQueuedPosts.getInstance()){
                    IgnoreRefreshQueuedPosts.getInstance().setBlockTheRefresh(true);
                }

                // The settings refresh flag is raised before the fragment is shown, so it is
                // already in place when that screen starts.
                synchronized (AccountSettingsMainFragmentSignal.getInstance()){
                    AccountSettingsMainFragmentSignal.getInstance().setRefreshMainSettingsFragment(true);
                }


                // Hide the navigation drawer icon
                ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();

                // Open the account settings fragment
                AccountSettingsFragment fragment = new AccountSettingsFragment();
                ReferenceHolder.mainActivity.showFragment(fragment, true);
                return true;
            }
        });

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_queued_posts, container, false);
        return v;
    }


    /**
     * Only the layout manager and the action button's listener are set here; the adapter is
     * attached later, when posts arrive, by showPostsAndHideMessageDisplay.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize the RecyclerView
        RecyclerView rvQueuedPosts = (RecyclerView) view.findViewById(R.id.rvQueuedPosts);

        // Set a LayoutManager on this RecyclerView
        rvQueuedPosts.setLayoutManager(new LinearLayoutManager(getContext()));

        // The layout
        LinearLayout llMessageDisplayArea = (LinearLayout) getView().findViewById(R.id.llMessageDisplayArea);

        TextView tvMessageDisplay =  (TextView) llMessageDisplayArea.findViewById(R.id.tvMessageDisplay);

        Button btnAction =  (Button) llMessageDisplayArea.findViewById(R.id.btnAction);

        // Set a listener for the Action button
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The signal is read at tap time, so the button follows whichever message was
                // shown last rather than the one present when the listener was created.
                switch (signalForTheMessageDisplayController) {

                    case AccountIsDisabled:

                        if(ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID())!=null) {
                            // Asks the server to set the status to "enabled"; on success
                            // pushAccountStatus requests the queue again, and that fetch replaces
                            // this message with the posts.
                            pushAccountStatus("enabled");
                        }

                        break;



                    case AccountTokenHasExpired:

                        PostingAccount expiredAccount;

                        if(ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID())!=null) {
                            expiredAccount = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());

                            // Stays empty for a provider outside the four checked below, and the
                            // web view is then opened with an empty path.
                            String path = "";

                            if (expiredAccount.provider.equals("facebook")) {
                                path = "login/facebook/";
                            } else if (expiredAccount.provider.equals("twitter")) {
                                path = "login/twitter/";
                            } else if (expiredAccount.provider.equals("linkedin")) {
                                path = "login/linkedin-oauth2/";
                            } else if (expiredAccount.provider.equals("instagram")) {
                                path = "login/instagram/";
                            }

                            // Hide the navigation drawer icon
                            ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();

                            // Open the web view to re-authenticate the account
                            FragmentWebView f = new FragmentWebView();

                            Bundle args = new Bundle();
                            // The provider's login path and the "refresh_account" type are passed
                            // to the web view under the keys "path" and "type".
                            args.putString("path", path);
                            args.putString("type", "refresh_account");

                            f.setArguments(args);

                            // The floating button is hidden while the web view is up; onResume
                            // makes it visible again when this fragment is back in front.
                            ReferenceHolder.mainActivity.FAB.setVisibility(View.GONE);
                            ReferenceHolder.mainActivity.showFragment(f, true);
                        }

                        break;

                }
            }
        });

    }


    /**
     * Runs each time the fragment returns to the front, so the drawer highlight, the FAB wiring
     * and the choice of how to load posts are all redone.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Clear all highlights of nav drawer items
        for (int i=0; i<ReferenceHolder.mainActivity.mNavItems.size(); i++) {
            ReferenceHolder.mainActivity.mNavItems.get(i).mSelected = false;
        }

        // Highlight the correct nav drawer item according to account selection
        for (int i=0; i<ReferenceHolder.mainActivity.mNavItems.size(); i++) {
            MainActivity.NavItem item = ReferenceHolder.mainActivity.mNavItems.get(i);
            // An item matches when its mId equals the current account ID; each match notifies the
            // drawer adapter and sets the toolbar title, so if no item matches the title keeps its
            // previous text.
            if (ReferenceHolder.mainActivity.getCurrentAccountID() == item.mId){
                item.mSelected = true;
                //Notify nav drawer
                ReferenceHolder.mainActivity.navDrawerAdapter.notifyDataSetChanged();
                ReferenceHolder.mainActivity.setToolbarTitle(item.mTitle);
            }
        }

        ReferenceHolder.mainActivity.FAB.setVisibility(View.VISIBLE);

        // Remove any previous click listener set for the FAB
        ReferenceHolder.mainActivity.FAB.setOnClickListener(null);
        // Set the click listener for the FAB
        ReferenceHolder.mainActivity.FAB.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Resets the shared edit data under its lock: no post, CreatePost mode, this
                // fragment as the opener, and init called last, after mode and origin are set.
                synchronized (EditWindowDataSet.getInstance()){
                    EditWindowDataSet.getInstance().setPost(null);
                    EditWindowDataSet.getInstance().setContentStreamPostObject(null);
                    EditWindowDataSet.getInstance().setCurrentWindowMode(FragmentEditWindow.EditWindowMode.CreatePost);
                    EditWindowDataSet.getInstance().setThisWindowIsOpenedFrom(FragmentEditWindow.ThisWindowIsOpenedFrom.QueuedPostFragment);
                    EditWindowDataSet.getInstance().init();
                }

                // Hide the navigation drawer icon
                ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();

                // Open the edit window fragment in CreatePost mode
                FragmentEditWindow fragment = new FragmentEditWindow();
                ReferenceHolder.mainActivity.showFragment(fragment, true);
            }
        });


        // Default mode; the checks below may override it and a later match wins. Example: block
        // flag set and a non-looped edit done gives RestorePostsTakeNoAction first, then
        // RefreshSinglePost, so only the single post is refreshed.
        this.displayStateOfThisFragment = DisplayStateOfThisFragment.RequestPostsFromNetwork;

        // Each flag is cleared as soon as it is acted on, so it affects only this one resume.
        synchronized (IgnoreRefreshQueuedPosts.getInstance()) {
            if (IgnoreRefreshQueuedPosts.getInstance().isBlockTheRefresh()) {
                displayStateOfThisFragment = DisplayStateOfThisFragment.RestorePostsTakeNoAction;
                IgnoreRefreshQueuedPosts.getInstance().setBlockTheRefresh(false);
            }
        }

        // When the edit window's user-cancelled flag is set, the cached list is shown unchanged
        // with no request.
        synchronized (EditWindowDataSet.getInstance()){
            if (EditWindowDataSet.getInstance().isUserCancelledAction()){
                displayStateOfThisFragment = DisplayStateOfThisFragment.RestorePostsTakeNoAction;
                EditWindowDataSet.getInstance().setUserCancelledAction(false);
            }
        }

        // An edit to a post looped on this account forces a full server fetch, overriding any
        // earlier choice, and both edit flags are reset.
        synchronized (EditWindowDataSet.getInstance()){
            if (EditWindowDataSet.getInstance().isSomeEditIsDone() && EditWindowDataSet.getInstance().isThisPostIsLoopedOnThisAccount()){
                displayStateOfThisFragment = DisplayStateOfThisFragment.RequestPostsFromNetwork;
                EditWindowDataSet.getInstance().setSomeEditIsDone(false);
                EditWindowDataSet.getInstance().setThisPostIsLoopedOnThisAccount(false);
            }
        }

        // An edit to a post that is not looped patches only that post; the block above resets
        // someEditIsDone when it matches, so the two edit blocks never both apply on one resume.
        synchronized (EditWindowDataSet.getInstance()){
            if (EditWindowDataSet.getInstance().isSomeEditIsDone() && !EditWindowDataSet.getInstance().isThisPostIsLoopedOnThisAccount()){
                displayStateOfThisFragment = DisplayStateOfThisFragment.RefreshSinglePost;
                EditWindowDataSet.getInstance().setSomeEditIsDone(false);
                EditWindowDataSet.getInstance().setThisPostIsLoopedOnThisAccount(false);
            }
        }

        if(this.displayStateOfThisFragment == DisplayStateOfThisFragment.RequestPostsFromNetwork) {
            // With no entry for the current account in postingAccounts no request is made and the
            // view keeps whatever it showed before.
            if(ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID())!=null) {

                // The server is asked with the account's own id field, while the database and the
                // postingAccounts map are keyed by getCurrentAccountID().
                int id_1 = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID()).id;
                requestForQueuedPosts(id_1);
            }
        }
        else if(this.displayStateOfThisFragment == DisplayStateOfThisFragment.RestorePostsTakeNoAction) {
            loadPostsFromDB();
        }
        else if(this.displayStateOfThisFragment == DisplayStateOfThisFragment.RefreshSinglePost) {
            refreshSinglePostAndUpdateTheSameInDB();
        }
    }


    /**
     * Posts the account id to "queued_posts"; the "account_status" in the reply decides between
     * storing and showing the posts and showing a status message.
     */
    private void requestForQueuedPosts(int id) {
        /**
         * id is the posting account id
         */

        RequestParams params = new RequestParams();
        params.put("account", id);
        ZenrorioRestClient.post("queued_posts", params, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // A null body returns before any state changes, so the cached status and the
                // current display stay as they were.
                if (response == null) {
                    return;
                }

                try {
                    // Fetch the account status
                    String status = response.optString("account_status", "");

                    PostingAccount postingAccount;
                    if(ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID())!=null) {
                        postingAccount = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());
                        postingAccount.status = status;

                        // Persist the updated posting accounts
                        ReferenceHolder.mainActivity.savePostingAccountsForMainActivity();
                    }

                    // Rebuilds the toolbar so the history icon follows the status just stored.
                    getActivity().supportInvalidateOptionsMenu();


                    if (status.equals("enabled")) {
                        // The raw response is stored and read back, so what is shown comes from
                        // the same stored JSON that loadPostsFromDB and refreshThisPostInDB use
                        // later.
                        ReferenceHolder.db.insertOrUpdateScheduledPosts("" + ReferenceHolder.mainActivity.getCurrentAccountID(), response.toString());
                        String scheduledPostsString = ReferenceHolder.db.getScheduledPosts("" + ReferenceHolder.mainActivity.getCurrentAccountID());
                        JSONObject scheduledPosts = new JSONObject(scheduledPostsString);

                        /**
                         * Launch the preparation of the badge holder account if possible
                         */
                        ReferenceHolder.prepareBadgeHolderAccountsIfPossibleFromTheResponse(scheduledPosts);

                        /**
                         * Now display all the posts
                         */
                        posts.clear();
                        // The list is cleared first, so repeated fetches replace its contents
                        // instead of appending to them.
                        posts.addAll(ReferenceHolder.buildPostsFromJSON(scheduledPosts));
                        ReferenceHolder.buildPostingAccountFromJSON(scheduledPosts);

                        handelPostAndMessageDisplay();
                        // Called on both branches after the display is updated, so a pending
                        // schedule request opens whether or not the account is enabled.
                        checkIfInstagramPostNotificationCriteriaIsSatisfiedAndTakeNecessaryAction();
                    } else {
                        handelAccountStatusDisplay(status);
                        checkIfInstagramPostNotificationCriteriaIsSatisfiedAndTakeNecessaryAction();
                    }

                } catch (Exception e) {
                    // Ignore malformed responses
                }
            }

            // Only the base handler's failure handling runs; the list, the cached status and the
            // message panel are left as they were.
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
            }
        });
    }


    /**
     * Rebuilds the display from the account's saved status and the stored JSON without any
     * request; any exception, for example from parsing the stored string, is caught and leaves the
     * view as it was.
     */
    private void loadPostsFromDB() {

        try{
            PostingAccount postingAccount;
            if(ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID())!=null) {
                postingAccount = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());

                // This is the status saved by the last fetch, so a disabled or expired account
                // shows its message here without contacting the server.
                String accountStatus = postingAccount.status; //From posting account

                // If the status is enabled then fetch posts else do not
                if (accountStatus.equals("enabled")){

                    String scheduledPostsString = ReferenceHolder.db.getScheduledPosts("" + ReferenceHolder.mainActivity.getCurrentAccountID());
                    JSONObject scheduledPosts = new JSONObject(scheduledPostsString);

                    // Display all the posts
                    posts.clear();
                    posts.addAll(ReferenceHolder.buildPostsFromJSON(scheduledPosts));
                    ReferenceHolder.buildPostingAccountFromJSON(scheduledPosts);

                    handelPostAndMessageDisplay();
                }
                else{
                    handelAccountStatusDisplay(accountStatus);
                }

            }

        }
        catch (Exception e){

        }

    }


    /**
     * An empty list swaps the message panel in for the list; the else-if always holds when the
     * first test fails, since a size is never negative.
     */
    private void handelPostAndMessageDisplay(){
        if(posts.size()>0){
            showPostsAndHideMessageDisplay();
        }
        else if(posts.size()==0){
            showNoPostsAvailableMessage();
        }
    }


    /**
     * Only "disabled", "expired" and "removed" are handled; for any other value the view and the
     * signal stay unchanged.
     */
    private void handelAccountStatusDisplay(String accountStatus){

        if (accountStatus.equals("disabled")){
            // Handle the case of disabled account
            RecyclerView rvPosts = (RecyclerView) getView().findViewById(R.id.rvQueuedPosts);
            final LinearLayout llMessageDisplayArea = (LinearLayout) getView().findViewById(R.id.llMessageDisplayArea);

            rvPosts.setVisibility(View.GONE);
            llMessageDisplayArea.setVisibility(View.VISIBLE);

            TextView tvMessageDisplay =  (TextView) llMessageDisplayArea.findViewById(R.id.tvMessageDisplay);
            Button btnAction =  (Button) llMessageDisplayArea.findViewById(R.id.btnAction);
            ImageView ohNoImageView =  (ImageView) llMessageDisplayArea.findViewById(R.id.ohNoImageView);

            tvMessageDisplay.setText("This account is disabled. Please enable it to use it.");
            btnAction.setText("Enable account");
            btnAction.setVisibility(View.VISIBLE);
            ohNoImageView.setVisibility(View.GONE);

            // This signal is what lets a tap on the button call pushAccountStatus("enabled").
            this.signalForTheMessageDisplayController = SignalForTheMessageDisplayController.AccountIsDisabled;

        }
        else if (accountStatus.equals("expired")){
            // Handle the case of expired account
            RecyclerView rvPosts = (RecyclerView) getView().findViewById(R.id.rvQueuedPosts);
            final LinearLayout llMessageDisplayArea = (LinearLayout) getView().findViewById(R.id.llMessageDisplayArea);

            rvPosts.setVisibility(View.GONE);
            llMessageDisplayArea.setVisibility(View.VISIBLE);

            TextView tvMessageDisplay =  (TextView) llMessageDisplayArea.findViewById(R.id.tvMessageDisplay);
            Button btnAction =  (Button) llMessageDisplayArea.findViewById(R.id.btnAction);
            ImageView ohNoImageView =  (ImageView) llMessageDisplayArea.findViewById(R.id.ohNoImageView);

            tvMessageDisplay.setText("This social account’s access token is expired. Please " +
                    "re-authenticate to continue using it.");
            btnAction.setText("Re-authenticate now");
            btnAction.setVisibility(View.VISIBLE);
            ohNoImageView.setVisibility(View.GONE);

            // With this signal a tap on the button opens the provider's login web view.
            this.signalForTheMessageDisplayController = SignalForTheMessageDisplayController.AccountTokenHasExpired;

        }
        else if (accountStatus.equals("removed")) {
            // Handle the case of removed account
            RecyclerView rvPosts = (RecyclerView) getView().findViewById(R.id.rvQueuedPosts);
            final LinearLayout llMessageDisplayArea = (LinearLayout) getView().findViewById(R.id.llMessageDisplayArea);

            rvPosts.setVisibility(View.GONE);
            llMessageDisplayArea.setVisibility(View.VISIBLE);

            TextView tvMessageDisplay =  (TextView) llMessageDisplayArea.findViewById(R.id.tvMessageDisplay);
            Button btnAction =  (Button) llMessageDisplayArea.findViewById(R.id.btnAction);
            ImageView ohNoImageView =  (ImageView) llMessageDisplayArea.findViewById(R.id.ohNoImageView);

            tvMessageDisplay.setText("This account has been removed");
            btnAction.setText("");
            // There is no action for a removed account, so the button is hidden and the signal has
            // no case in the click switch.
            btnAction.setVisibility(View.GONE);
            ohNoImageView.setVisibility(View.GONE);

            this.signalForTheMessageDisplayController = SignalForTheMessageDisplayController.AccountIsRemoved;

        }
    }


    /**
     * Creates a new QueuedPostAdapter over the shared posts list on every call;
     * refreshSinglePostAndUpdateTheSameInDB depends on the adapter set here to notify a single
     * item.
     */
    private void showPostsAndHideMessageDisplay() {
        RecyclerView rvPosts = (RecyclerView) getView().findViewById(R.id.rvQueuedPosts);
        final LinearLayout llMessageDisplayArea = (LinearLayout) getView().findViewById(R.id.llMessageDisplayArea);

        rvPosts.setVisibility(View.VISIBLE);
        llMessageDisplayArea.setVisibility(View.GONE);

        // Set the adapter
        final QueuedPostAdapter queuedPostAdapter = new QueuedPostAdapter(posts);
        rvPosts.setAdapter(queuedPostAdapter);
    }


    /**
     * The button text is set but the button is hidden, and RunOutOfPosts has no case in the click
     * switch, so this panel offers no action.
     */
    private void showNoPostsAvailableMessage() {
        RecyclerView rvPosts = (RecyclerView) getView().findViewById(R.id.rvQueuedPosts);
        final LinearLayout llMessageDisplayArea = (LinearLayout) getView().findViewById(R.id.llMessageDisplayArea);

        rvPosts.setVisibility(View.GONE);
        llMessageDisplayArea.setVisibility(View.VISIBLE);

        TextView tvMessageDisplay =  (TextView) llMessageDisplayArea.findViewById(R.id.tvMessageDisplay);
        Button btnAction =  (Button) llMessageDisplayArea.findViewById(R.id.btnAction);
        ImageView ohNoImageView =  (ImageView) llMessageDisplayArea.findViewById(R.id.ohNoImageView);

        tvMessageDisplay.setText("Oops, looks like you're out of posts!");
        btnAction.setText("Schedule some posts");
        btnAction.setVisibility(View.GONE);
        ohNoImageView.setVisibility(View.VISIBLE);

        this.signalForTheMessageDisplayController = SignalForTheMessageDisplayController.RunOutOfPosts;

    }


    /**
     * Sends the new status for the current account to "change_account_status/"; the account is
     * captured now, so the follow-up queue request uses this account's id even if the selection
     * changes before the reply arrives.
     */
    private void pushAccountStatus(String new_status) {
        final PostingAccount tempPostingAccount;
        if(ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID())!=null) {
            tempPostingAccount = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());
        }
        else{
            return;
        }

        RequestParams params = new RequestParams();
        params.put("account", tempPostingAccount.id);
        params.put("new_status", new_status);
        ZenrorioRestClient.post("change_account_status/", params, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH) {
            @Override
            public void onSuccess(int httpStatusCode, Header[] headers, JSONObject response) {
                super.onSuccess(httpStatusCode, headers, response);

                try {

                    // An "upgrade_required" reply shows the upgrade dialog and returns, so the
                    // account is neither updated nor refetched; if reading the flag throws, the
                    // error is ignored and the second block still runs.
                    if (response.optBoolean("upgrade_required", false)){

                        String text = response.optString("text", "");
                        String hintText = response.optString("hint_text", "");

                        showUpgradeDialogue(text, hintText);
                        return;
                    }
                }
                catch (Exception e){

                }


                try {

                    // The reply goes to ReferenceHolder.augmentPostingAccountFromJSON and the
                    // accounts are saved before the queue is requested again, so the refetch sees
                    // the stored account; if either step throws, the refetch is skipped.
                    ReferenceHolder.augmentPostingAccountFromJSON(response);

                    // Persist the updated posting accounts
                    ReferenceHolder.mainActivity.savePostingAccountsForMainActivity();

                    requestForQueuedPosts(tempPostingAccount.id);

                } catch (Exception e) {

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
            }
        });

    }


    /**
     * Runs after a single-post edit: the cached list is rebuilt first so the adapter is set, then
     * the edited post from EditWindowDataSet replaces the entry at its adapter index in both the
     * stored JSON and the on-screen list. Example: index 3 with 5 posts updates objects[3], calls
     * posts.set(3, post) and notifyItemChanged(3); index -1 changes nothing.
     */
    private void refreshSinglePostAndUpdateTheSameInDB(){
        loadPostsFromDB();

        int index;

        Post post;

        // Index and post are read under one lock so both come from the same edit.
        synchronized (EditWindowDataSet.getInstance()){
            index = EditWindowDataSet.getInstance().getIndexOfPostInRespectiveAdapter();
            post = EditWindowDataSet.getInstance().getPost();
        }

        // The database is patched before the bounds check on posts, because refreshThisPostInDB
        // checks the index against the stored array itself.
        refreshThisPostInDB(index, post);

        if(index>=0&&index<posts.size()) {

            posts.set(index, post);
            RecyclerView rvQueuedPosts = (RecyclerView) getView().findViewById(R.id.rvQueuedPosts);
            QueuedPostAdapter queuedPostAdapter = (QueuedPostAdapter) rvQueuedPosts.getAdapter();
            queuedPostAdapter.notifyItemChanged(index);
        }
    }


    /**
     * Reads the stored JSON, overwrites five fields of data.objects[index] with the edited post's
     * values, and saves the whole document under the current account ID. Example: an objects array
     * of length 4 with index 4 writes nothing; a missing "data" or "objects" key throws, is
     * caught, and also writes nothing.
     */
    private void refreshThisPostInDB(int index, Post post){
        try{

            String scheduledPostsString = ReferenceHolder.db.getScheduledPosts("" + ReferenceHolder.mainActivity.getCurrentAccountID());
            JSONObject scheduledPosts = new JSONObject(scheduledPostsString);

            JSONObject dataJSONObject = scheduledPosts.getJSONObject("data");
            JSONArray postJSONObjectArray = dataJSONObject.getJSONArray("objects");

            if(index>=0&&index<postJSONObjectArray.length()) {
                JSONObject postJSONObject = postJSONObjectArray.getJSONObject(index);

                // post.title is written to "text" and post.timestr to "published"; the other three
                // fields keep the same key names as the post fields.
                postJSONObject.put("text", post.title);
                postJSONObject.put("is_custom", post.is_custom);
                postJSONObject.put("url", post.url);
                postJSONObject.put("image_url", post.image_url);
                postJSONObject.put("published", post.timestr);

                // These puts store the same object and array instances that scheduledPosts already
                // holds, so the edits above are already part of scheduledPosts before it is
                // serialised and saved.
                postJSONObjectArray.put(index, postJSONObject);

                dataJSONObject.put("objects", postJSONObjectArray);

                scheduledPosts.put("data", dataJSONObject);

                ReferenceHolder.db.insertOrUpdateScheduledPosts(""+ ReferenceHolder.mainActivity.getCurrentAccountID(), scheduledPosts.toString());
            }

        }
        catch (Exception e){

        }

    }


    /**
     * Builds the dialog on MainActivity rather than on the fragment, with the server's text above
     * and its hint below; "Upgrade now" opens the pricing fragment and then dismisses the dialog.
     */
    private void showUpgradeDialogue(String upperText, String lowerText){
        final android.view.LayoutInflater li = android.view.LayoutInflater.from(ReferenceHolder.mainActivity);
        final View dialogueView = li.inflate(R.layout.upgrade_required_dialogue_layout, null, false);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                ReferenceHolder.mainActivity);

        // Set the custom dialogue view on the builder
        alertDialogBuilder.setView(dialogueView);

        alertDialogBuilder.setTitle("Upgrade Required");

        // Set the upper text
        TextView upperTV = (TextView) dialogueView.findViewById(R.id.upperTV);
        upperTV.setText(upperText);

        // Set the lower text
        TextView lowerTV = (TextView) dialogueView.findViewById(R.id.lowerTV);
        lowerTV.setText(lowerText);

        // Set dialog buttons
        alertDialogBuilder
                .setPositiveButton("Upgrade now",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Show Upgrade Fragment

                        // Hide the navigation drawer icon
                        ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();

                        // Open the pricing fragment
                        FragmentPricing f = new FragmentPricing();
                        ReferenceHolder.mainActivity.showFragment(f, true);

                        dialog.dismiss();

                    }
                })
                .setNegativeButton("Maybe later",
                        new DialogInterface.OnClickListener() {
                            // "Maybe later" only cancels the dialog; the account status stays as
                            // it was.
                            public void onClick(
                                    DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }


    /**
     * Acts once per pending request: the static flag is cleared before anything else, so a later
     * fetch does not open the schedule screen again.
     */
    private void checkIfInstagramPostNotificationCriteriaIsSatisfiedAndTakeNecessaryAction(){

        if (InstagramPostWaitingNotificationObject.awaitingScheduleFlag){

            InstagramPostWaitingNotificationObject.awaitingScheduleFlag = false;

            // Every value in the "InstagramScheduleThisPostFragment" preferences file is removed
            // before that screen opens, so it starts with none of the values left from an earlier
            // run; commit writes them synchronously.
            SharedPreferences prefs = getActivity().getSharedPreferences("InstagramScheduleThisPostFragment", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();

            // The fragment is opened 200 ms later through a Handler on the thread running this
            // method, rather than directly inside the response callback.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Hide the navigation drawer icon
                    ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();

                    // Open the InstagramScheduleThisPostFragment
                    InstagramScheduleThisPostFragment f = new InstagramScheduleThisPostFragment();
                    ReferenceHolder.mainActivity.showFragment(f, true);
                }
            }, 200);


        }

    }

}
