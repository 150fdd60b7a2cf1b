/*
 * Shows the posts of the currently selected content stream in a RecyclerView, or a message panel
 * when the stream has no posts or is disabled. The stream's kind (keywords, feeds or EA) is found
 * by checking, in that order, which of the main activity's three dictionaries holds the current
 * stream id. onResume reads flags that the edit and settings screens leave in shared singletons
 * and then picks one of three paths: fetch from the network, reload the locally cached JSON, or
 * patch one edited post. Every network load writes its response to the DB under the stream id,
 * reads it back, refills the shared posts list and calls handelPostAndMessageDisplay. Scrolling to
 * the end fetches another page, which is appended to both the list and the cache, and
 * listenToScroll blocks repeat requests.
 */
package com.zenrorio.zenrorio.existing_content_streams_related.display_related;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrorio.zenrorio.ZenrorioResponseHandler;
import com.zenrorio.zenrorio.ZenrorioRestClient;
import com.zenrorio.zenrorio.FragmentPricing;
import com.zenrorio.zenrorio.IgnoreRefreshRecommendedPosts;
import com.zenrorio.zenrorio.MainActivity;
import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.zenrorio.zenrorio.SuggestPostActivity;
import com.zenrorio.zenrorio.existing_content_streams_related.feeds_based_cs_settings_related.FeedsBasedCSSettingsFragment;
import com.zenrorio.zenrorio.existing_content_streams_related.feeds_based_cs_settings_related.FeedsBasedCSSettingsMainFragmentSignal;
import com.zenrorio.zenrorio.existing_content_streams_related.keywords_based_cs_settings_related.KeywordsBasedCSSettingsFragment;
import com.zenrorio.zenrorio.existing_content_streams_related.keywords_based_cs_settings_related.KeywordsBasedCSSettingsMainFragmentSignal;
import com.zenrorio.zenrorio.helper_objects.EABasedContentStreamObject;
import com.zenrorio.zenrorio.helper_objects.FeedsBasedContentStreamObject;
import com.zenrorio.zenrorio.helper_objects.KeywordsBasedContentStreamObject;
import com.zenrorio.zenrorio.helper_objects.PostingAccount;
import com.zenrorio.zenrorio.leaderboard.LeaderBoardActivity;
import com.zenrorio.zenrorio.one_click_schedule_related.OneClickScheduleSetupTransferObject;
import com.zenrorio.zenrorio.schedule_edit_create_post_related.EditWindowDataSet;
import com.zenrorio.zenrorio.schedule_edit_create_post_related.FragmentEditWindow;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentStreamPostsFragment extends Fragment {


    /**
     * Records why the message panel is showing, and the action button's handler in onViewCreated
     * branches on it when clicked. Only showNoPostsAvailableMessage and
     * showThisContentStreamStatusIsDisabledMessage assign it. It starts as NoMessageToDisplay, and
     * none of the handler's branches matches that value, so a click before any message has been
     * shown has no effect.
     */
    private SignalForMessageDisplayController signalForMessageDisplayController = SignalForMessageDisplayController.NoMessageToDisplay;

    /**
     * Takes no arguments and stores nothing in a Bundle; everything the fragment shows comes from
     * the main activity, the DB cache and shared singletons read in onResume.
     */
    public static ContentStreamPostsFragment newInstance() {
        ContentStreamPostsFragment fragment = new ContentStreamPostsFragment();
        return  fragment ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the host never calls onCreateOptionsMenu for this fragment, and the
        // Suggest, Leaderboard and Settings items would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item already in the menu, including any the activity added, so the menu
        // ends up holding only the items built below.
        menu.clear();
        MenuItem menuItem;


        // The role flags come from a private preferences file. A missing key reads as false, so a
        // user with no saved flags sees only the Settings item.
        SharedPreferences settings = ReferenceHolder.appContext.getSharedPreferences("AccountIDAndCSIDSave", Context.MODE_PRIVATE);
        boolean is_eauser=settings.getBoolean("is_eauser",false);
        boolean is_eaadmin=settings.getBoolean("ea_admin",false);


        // Suggest is offered only to a user with is_eauser true and ea_admin false. It uses item
        // id 1 and starts SuggestPostActivity with request code 1234.
        if(is_eauser && !is_eaadmin){
            menuItem =menu.add(Menu.NONE, 1, Menu.NONE, "Suggest");
            menuItem.setIcon(R.drawable.ic_post_suggest);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent i=new Intent(getActivity(),SuggestPostActivity.class);
                    startActivityForResult(i,1234);
                    return true;
                }
            });
        }

        // Leaderboard needs either role flag, and the static MainActivity.hide_leaderboard can
        // still suppress it. It uses item id 3 and request code 5678.
        if((is_eauser || is_eaadmin) && !MainActivity.hide_leaderboard){
            MenuItem menuItem_for_leaderboard=menu.add(Menu.NONE,3,Menu.NONE,"Leaderboard");
            menuItem_for_leaderboard.setIcon(R.drawable.icon_trophy);
            menuItem_for_leaderboard.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem_for_leaderboard.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    Intent intent=new Intent(getActivity(), LeaderBoardActivity.class);
                    startActivityForResult(intent,5678);
                    return true;
                }
            });
        }

        // Settings is always added, with id 2. Its listener captures is_eauser and is_eaadmin as
        // they were when the menu was built and does not reread them on click. It returns true
        // even when the current stream id is in none of the three dictionaries and nothing is
        // opened.
        menuItem =menu.add(Menu.NONE, 2, Menu.NONE, "Settings");
        menuItem.setIcon(R.drawable.ic_action_settings);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The settings screen is chosen by the same keywords, feeds, EA lookup order used
                // throughout this class, and the first dictionary holding the current stream id
                // wins. A stream id present in more than one dictionary is therefore always
                // treated as keywords-based first.
                if(ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get
                        (ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null){
                    //show keywords fragment settings
                    KeywordsBasedCSSettingsFragment frag = null;
                    // With this flag set, the next onResume of this fragment reloads posts from
                    // the DB instead of refetching them, and clears the flag, so returning from
                    // the settings screen costs no network request.
                    synchronized(IgnoreRefreshRecommendedPosts.getInstance()) {
                        IgnoreRefreshRecommendedPosts.getInstance().setBlockTheRefresh(true);
                    }
                    // Raises the refresh flag on the keywords settings signal singleton before
                    // that screen is created. Like every shared singleton in this class, it is
                    // touched only while holding its own lock.
                    synchronized(KeywordsBasedCSSettingsMainFragmentSignal.getInstance()) {
                        KeywordsBasedCSSettingsMainFragmentSignal.getInstance().setRefreshMainSettingsFragment(true);
                    }
                    // Every navigation in this class swaps the drawer icon for a back button first
                    // and then calls showFragment with true as its second argument.
                    ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                    frag = new KeywordsBasedCSSettingsFragment();
                    ReferenceHolder.mainActivity.showFragment(frag, true);
                }else if(ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get
                        (ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null){
                    //show feeds fragment settings
                    FeedsBasedCSSettingsFragment frag = null;
                    // Same block flag as the keywords branch, so coming back from feeds settings
                    // also restores posts from the DB.
                    synchronized(IgnoreRefreshRecommendedPosts.getInstance()) {
                        IgnoreRefreshRecommendedPosts.getInstance().setBlockTheRefresh(true);
                    }
                    // Raises the feeds settings signal's refresh flag under its lock, matching the
                    // keywords branch.
                    synchronized(FeedsBasedCSSettingsMainFragmentSignal.getInstance()) {
                        FeedsBasedCSSettingsMainFragmentSignal.getInstance().setRefreshMainSettingsFragment(true);
                    }
                    ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                    frag = new FeedsBasedCSSettingsFragment();
                    ReferenceHolder.mainActivity.showFragment(frag, true);
                }else if(ReferenceHolder.mainActivity.eaBasedContentStreamObjectDictionary.get
                        (ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null){
                    //show ea fragment settings
                    if(is_eauser && is_eaadmin){
                        ReferenceHolder.showToast("This feature is available only in our browser version of Postwave.Please login at www.postwave.example on a desktop browser, to change the settings. Thank you");
                    }else{
                        AccountsSettingFragment frag = null;
                        // Blocks the next network refresh exactly as the other two branches do.
                        synchronized(IgnoreRefreshRecommendedPosts.getInstance()) {
                            IgnoreRefreshRecommendedPosts.getInstance().setBlockTheRefresh(true);
                        }
                        // Hands the first loaded post, or null while none is loaded, to the accounts
                        // settings screen through the shared transfer object, under its lock.
                        synchronized(OneClickScheduleSetupTransferObject.getInstance()) {
                            OneClickScheduleSetupTransferObject.getInstance().post = posts.isEmpty() ? null : posts.get(0);
                        }
                        // Opened only after the transfer object above holds the first post, or
                        // null, so the accounts screen can read it when it starts.
                        ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                        frag = new AccountsSettingFragment();
                        ReferenceHolder.mainActivity.showFragment(frag,true);
                    }
                }
                return true;
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_content_stream_posts, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Setup recycler view and related layout manager
        RecyclerView rvPosts = (RecyclerView) view.findViewById(R.id.rvContentStreamPosts);
        // Only the layout manager is set here. The adapter is created later by
        // showPostsAndHideMessageDisplay once posts exist, and setBottomListener casts this
        // manager back to LinearLayoutManager.
        rvPosts.setLayoutManager(new LinearLayoutManager(getContext()));

        //attach listeners, setup message display area
        LinearLayout llMessageDisplayArea = (LinearLayout) getView().findViewById(R.id.llMessageDisplayArea);
        TextView tvMessageDisplay = (TextView) llMessageDisplayArea.findViewById(R.id.tvMessageDisplay);
        // The button's listener is attached once per view. What a click does is decided at click
        // time from signalForMessageDisplayController, so the message methods only have to update
        // that field and the button's text and visibility.
        Button btnAction = (Button) llMessageDisplayArea.findViewById(R.id.btnAction);

        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both keywords and feeds disabled states call enableContentStreamRequest, which
                // itself works out which kind of stream is current. The EA admin state opens the
                // dialog that points the user to the website.
                if(signalForMessageDisplayController == SignalForMessageDisplayController.ThisKeywordsBasedContentStreamIsDisabled){
                    //Enable this keywords based content stream
                    enableContentStreamRequest();

                }else if(signalForMessageDisplayController == SignalForMessageDisplayController.ThisFeedsBasedContentStreamIsDisabled){
                    //Enable this feeds based content stream
                    enableContentStreamRequest();

                }else if(signalForMessageDisplayController == SignalForMessageDisplayController.ThisEABasedContentStreamIsDisabledForEAAdminUser){
                    // ask the admin to upgrade through the website
                    showVisitOurWebsiteToUpgradeDialogue();

                }else if(signalForMessageDisplayController == SignalForMessageDisplayController.ThisEABasedContentStreamIsDisabledForEANormalUser){

                }


            }
        });
    }

    @Override
    public void onResume() {
        // onResume runs in three steps: sync the navigation drawer and toolbar, rebind the shared
        // FAB, then choose how to obtain posts.
        super.onResume();

        //1.mark the nav drawer item of the current content stream as selected
        for(int i=0;i<ReferenceHolder.mainActivity.mNavItems.size();i++){
            // Every nav item is cleared first, and the second loop then marks the item whose mId
            // equals the current stream id. If no item matches, none is selected and the toolbar
            // title stays as it was.
            ReferenceHolder.mainActivity.mNavItems.get(i).mSelected = false;
        }
        for(int i=0;i<ReferenceHolder.mainActivity.mNavItems.size();i++){
            MainActivity.NavItem currentItem = ReferenceHolder.mainActivity.mNavItems.get(i);
            // If more than one item matched, each would be selected, and the title of the last
            // match would be the one left on the toolbar.
            if(ReferenceHolder.mainActivity.getCurrentContentStreamID() == currentItem.mId){
                currentItem.mSelected = true;
                ReferenceHolder.mainActivity.navDrawerAdapter.notifyDataSetChanged();
                ReferenceHolder.mainActivity.setToolbarTitle((currentItem.mTitle));
            }
        }

        //2.Show FAB
        ReferenceHolder.mainActivity.FAB.show();
        // The FAB belongs to the main activity and is shared with other screens, so each resume
        // binds it again to open the edit window for creating a new post from this stream.
        ReferenceHolder.mainActivity.FAB.setOnClickListener(null);
        ReferenceHolder.mainActivity.FAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the shared edit data set under its lock: no post, no stream post object,
                // CreatePost mode and ContentStreamFragment as the source, with init() called
                // last, after mode and source are set. The same data set later carries the cancel,
                // edit-done and index flags that onResume reads.
                synchronized(EditWindowDataSet.getInstance()){
                    EditWindowDataSet.getInstance().setPost(null);
                    EditWindowDataSet.getInstance().setContentStreamPostObject(null);
                    EditWindowDataSet.getInstance().setCurrentWindowMode(FragmentEditWindow.EditWindowMode.CreatePost);
                    EditWindowDataSet.getInstance().setThisWindowIsOpenedFrom(FragmentEditWindow.ThisWindowIsOpenedFrom.ContentStreamFragment);
                    EditWindowDataSet.getInstance().init();
                }

                ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                FragmentEditWindow frag = new FragmentEditWindow();
                ReferenceHolder.mainActivity.showFragment(frag, true);
            }
        });

        // Network fetch is the default, and the three checks below may override it; later checks
        // win. For example, if the settings block flag and the edit-done flag are both set,
        // RefreshSinglePost is chosen. Each flag found set is reset, so it affects only one
        // resume.
        displayStateOfThisFragment = DisplayStateOfThisFragment.RequestPostsFromNetwork; //take default action here
        synchronized(IgnoreRefreshRecommendedPosts.getInstance()) {
            // Set by the Settings menu paths just before this fragment is left.
            if(IgnoreRefreshRecommendedPosts.getInstance().isBlockTheRefresh()){
                displayStateOfThisFragment = DisplayStateOfThisFragment.RestorePostsTakeNoAction;
                IgnoreRefreshRecommendedPosts.getInstance().setBlockTheRefresh(false); //reset the switch
            }
        }
        // if user didnt do any change then we need to restore data from local DB ...and take no action..
        synchronized(EditWindowDataSet.getInstance()) {
            if(EditWindowDataSet.getInstance().isUserCancelledAction() == true){
                displayStateOfThisFragment = DisplayStateOfThisFragment.RestorePostsTakeNoAction;
                EditWindowDataSet.getInstance().setUserCancelledAction(false);
            }
        }
        // Checked after the cancel flag, so an edit that was saved still triggers a single-post
        // refresh even if the cancel flag was also set.
        synchronized(EditWindowDataSet.getInstance()) {
            if(EditWindowDataSet.getInstance().isSomeEditIsDone() == true){
                displayStateOfThisFragment = DisplayStateOfThisFragment.RefreshSinglePost ;
                EditWindowDataSet.getInstance().setSomeEditIsDone(false);
            }
        }
        // Only this network path updates currentContentStreamType. The two restore paths leave it
        // with its previous value.
        if(displayStateOfThisFragment == DisplayStateOfThisFragment.RequestPostsFromNetwork){
            //3.check which content stream is active and request for it posts
            if(ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get
                    (ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null){
                currentContentStreamType = ReferenceHolder.ContentStreamTypes.KeywordsBased;
                KeywordsBasedContentStreamObject stream = ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get
                        (ReferenceHolder.mainActivity.getCurrentContentStreamID());
                // Keywords and feeds streams send their stream_type twice, once as request_for and
                // once as stream_type, together with the stream id.
                requestForContentStreamPosts(ReferenceHolder.mainActivity.getCurrentAccountID(), stream.stream_type, stream.id, stream.stream_type);
            }else if(ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get
                    (ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null){
                currentContentStreamType = ReferenceHolder.ContentStreamTypes.FeedsBased;
                FeedsBasedContentStreamObject stream = ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get
                        (ReferenceHolder.mainActivity.getCurrentContentStreamID());
                requestForContentStreamPosts(ReferenceHolder.mainActivity.getCurrentAccountID(), stream.stream_type, stream.id, stream.stream_type);
            }else if(ReferenceHolder.mainActivity.eaBasedContentStreamObjectDictionary.get
                    (ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null){
                currentContentStreamType = ReferenceHolder.ContentStreamTypes.EABased;
                EABasedContentStreamObject stream = ReferenceHolder.mainActivity.eaBasedContentStreamObjectDictionary.get
                        (ReferenceHolder.mainActivity.getCurrentContentStreamID());
                // The EA request sends only the account id; its response is still cached under the
                // current stream id.
                requestForEAContentStreamPosts(ReferenceHolder.mainActivity.getCurrentAccountID());
            }
        }else if(displayStateOfThisFragment == DisplayStateOfThisFragment.RefreshSinglePost){
            // Reloads the whole list from the DB, then swaps in the one edited post taken from the
            // edit data set.
            refreshSinglePostAndUpdateTheSameInDB();
        }else if(displayStateOfThisFragment == DisplayStateOfThisFragment.RestorePostsTakeNoAction){
            // Shows whatever the DB holds for this stream, with no network call.
            loadPostsForContentStreamFromDB();
        }

	}


    @Override
    public void onPause() {
        super.onPause();

    }

    //-----------------------------------------------------------------------------
    //UTILITY METHODS
    //-----------------------------------------------------------------------------
    ArrayList<ContentStreamPostObject> posts = new ArrayList<>();
    /**
     * posts is the single list every adapter is built on. Each full load clears and refills it in
     * place instead of replacing it, so an adapter holding the list sees the new contents.
     * currentContentStreamType records the kind of stream last requested and defaults to
     * KeywordsBased.
     */
    ReferenceHolder.ContentStreamTypes currentContentStreamType = ReferenceHolder.ContentStreamTypes.KeywordsBased;
    /**
     * Updated only by the EA response and passed to every new adapter. For keywords and feeds
     * streams it keeps whatever the last EA load left, false until then.
     */
    boolean hide_one_click_schedule=false;
    private void requestForEAContentStreamPosts(int account_id){

        // Posts the account id to companyposts. On success the raw response is written to the DB
        // under the current stream id and read back, so the list is built from the stored copy,
        // just as loadPostsForContentStreamFromDB would build it.
        RequestParams params = new RequestParams();
        params.put("account",account_id);
        ZenrorioRestClient.post("companyposts", params, new ZenrorioResponseHandler( getActivity(), ReferenceHolder.PARTIAL_REFRESH) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseJson) {
                super.onSuccess(statusCode, headers, responseJson);
                try {
                    Log.v("companyposts","companyposts"+responseJson.toString());
                    // Store first, then parse the read-back. A later restore from the DB then
                    // shows exactly what this load showed.
                    ReferenceHolder.db.insertOrUpdatePosts(""+ReferenceHolder.mainActivity.getCurrentContentStreamID(), responseJson.toString());
                    String postsJsonString = ReferenceHolder.db.getPosts(""+ReferenceHolder.mainActivity.getCurrentContentStreamID());
                    JSONObject postsObject = new JSONObject(postsJsonString);

                    // The EA stream's status comes from the top-level status key of the stored
                    // copy, defaulting to enabled, and the dictionary is saved. This must happen
                    // before handelPostAndMessageDisplay, which reads the status to choose between
                    // posts and the disabled message.
                    if(ReferenceHolder.mainActivity.eaBasedContentStreamObjectDictionary.get
                            (ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null){
                        ReferenceHolder.mainActivity.eaBasedContentStreamObjectDictionary.get
                                (ReferenceHolder.mainActivity.getCurrentContentStreamID()).status=postsObject.optString("status","enabled");
                        ReferenceHolder.mainActivity.saveEABasedContentStreamObjectDictionaryForMainActivity();
                    }
                    // Read before posts are built, so the adapter created in
                    // handelPostAndMessageDisplay gets this response's value. A missing key gives
                    // false.
                    hide_one_click_schedule=postsObject.optBoolean("hide_one_click_schedule",false);
                    ReferenceHolder.prepareBadgeHolderAccountsIfPossibleFromTheResponse(postsObject);
                    posts.clear();
                    posts.addAll(ReferenceHolder.buildContentStreamPostsFromJSON(postsObject));
                    handelPostAndMessageDisplay();
                }catch (Exception e){
                    // Any failure in the block, from JSON parsing to the DB, is only logged.
                    // Whatever steps had already run stay done, and the display is not redrawn.
                    Log.d("new_log_seq", "ContentStreamPostsFragment.requestForEAContentStreamPosts() exception = " + e.toString());
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
            }
        });
    }

    private void requestForContentStreamPosts(int account_id_retrieved, String request_for, final int id, String stream_type){

        // Used by onResume and by a successful enable request, which reloads the stream so that
        // its new status is picked up.
        RequestParams params = new RequestParams();
        params.put("account",account_id_retrieved);
        params.put("request_for",request_for);
        params.put("stream_id",id);
        params.put("stream_type", stream_type);

        ZenrorioRestClient.post("content-stream-posts", params, new ZenrorioResponseHandler( getActivity(), ReferenceHolder.PARTIAL_REFRESH) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseJson) {
                super.onSuccess(statusCode, headers, responseJson);
                try {
                    // Same store-then-read-back pattern as the EA request, keyed by the current
                    // stream id.
                    ReferenceHolder.db.insertOrUpdatePosts(""+ReferenceHolder.mainActivity.getCurrentContentStreamID(), responseJson.toString());
                    String postsJsonString = ReferenceHolder.db.getPosts(""+ReferenceHolder.mainActivity.getCurrentContentStreamID());
                    JSONObject postsObject = new JSONObject(postsJsonString);

                    ReferenceHolder.prepareBadgeHolderAccountsIfPossibleFromTheResponse(postsObject);
                    posts.clear();
                    posts.addAll(ReferenceHolder.buildContentStreamPostsFromJSON(postsObject));
                    // Unlike the EA path, status comes from stream_status on the raw response
                    // rather than from the stored copy; a missing key means enabled. It is set
                    // after posts are rebuilt but before the display step that reads it.
                    if(ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get
                            (ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null){
                        ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get
                                (ReferenceHolder.mainActivity.getCurrentContentStreamID()).status
                                =responseJson.optString("stream_status","enabled");
                        ReferenceHolder.mainActivity.saveKeywordsBasedContentStreamObjectDictionaryForMainActivity();
                    }else if(ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get
                            (ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null){
                        ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get
                                (ReferenceHolder.mainActivity.getCurrentContentStreamID()).status
                                =responseJson.optString("stream_status","enabled");
                        ReferenceHolder.mainActivity.saveFeedsBasedContentStreamSettingsDictionaryForMainActivity();
                    }
                    // Runs just before the display step, which scans the main activity's posting
                    // accounts to decide the adapter's facebook flag.
                    ReferenceHolder.buildPostingAccountFromJSON(postsObject);
                    handelPostAndMessageDisplay();
                }catch (Exception e){
                    Log.d("new_log_seq", "ContentStreamPostsFragment.requestForContentStreamPosts() exception = " + e.toString());
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
            super.onFailure(statusCode, headers, res, t);
            }
    });
    }

    private void convenienceMethodForMoreContentStreamPosts(){
        // Picks the stream with the same lookup order as onResume and needs the current account to
        // be present in postingAccounts; otherwise no request goes out. The last post's tweet_id
        // is the paging cursor and the list size is the offset. For example, with 20 posts loaded,
        // last_post_id is the tweet_id of posts[19] and start_after_number is 20.
        if (ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get
                (ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null) {
            currentContentStreamType = ReferenceHolder.ContentStreamTypes.KeywordsBased;
            if (ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID()) != null) {
                PostingAccount account = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());
                KeywordsBasedContentStreamObject stream = ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get
                        (ReferenceHolder.mainActivity.getCurrentContentStreamID());
                requestForMoreContentStreamPosts(account.id, posts.get(posts.size() - 1).tweet_id, stream.stream_type, stream.id, "", posts.size());
            }
        }else if(ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get
                (ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null){
            currentContentStreamType = ReferenceHolder.ContentStreamTypes.FeedsBased;
            if (ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID()) != null) {
                PostingAccount account = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());
                FeedsBasedContentStreamObject stream = ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get
                        (ReferenceHolder.mainActivity.getCurrentContentStreamID());
                requestForMoreContentStreamPosts(account.id, posts.get(posts.size() - 1).tweet_id, stream.stream_type, stream.id, "", posts.size());
            }
        }else if(ReferenceHolder.mainActivity.eaBasedContentStreamObjectDictionary.get
                (ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null){
            currentContentStreamType = ReferenceHolder.ContentStreamTypes.EABased;
            if (ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID()) != null) {
                PostingAccount account = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());
                EABasedContentStreamObject stream = ReferenceHolder.mainActivity.eaBasedContentStreamObjectDictionary.get
                        (ReferenceHolder.mainActivity.getCurrentContentStreamID());
                requestForMoreContentStreamPosts(account.id, posts.get(posts.size() - 1).tweet_id, stream.stream_type, stream.id, "", posts.size());
            }
        }
    }
    private void requestForMoreContentStreamPosts(int account_id, int last_post_id, String string_type, int string_id, String empty_string, int posts_size){
        RequestParams params = new RequestParams();

        params.put("account", account_id);
        // The server receives both a cursor (last_post_id) and an offset (start_after_number) for
        // the same page.
        params.put("last_post_id", last_post_id);
        params.put("stream_type", string_type);
        params.put("stream_id", string_id);
        params.put("library_category", "");
        params.put("start_after_number", posts_size);

        ZenrorioRestClient.post("load_more_posts", params, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.BOTTOM_REFRESH) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseJson) {
                super.onSuccess(statusCode, headers, responseJson);
                try {

                    // Merges the new page into the cached JSON: the stored data.objects followed
                    // by the response's data.objects, written back under the same stream id. A
                    // later restore from the DB therefore shows every page loaded so far, in the
                    // same order as the list.
                    String postsJsonString = ReferenceHolder.db.getPosts(""+ReferenceHolder.mainActivity.getCurrentContentStreamID());
                    JSONObject storedPostsObject = new JSONObject(postsJsonString);
                    JSONArray storedPosts = storedPostsObject.getJSONObject("data").getJSONArray("objects");
                    JSONArray newPosts = responseJson.getJSONObject("data").getJSONArray("objects");
                    JSONArray mergedList = augmentTheJsonArrays(storedPosts, newPosts);
                    // optJSONObject returns the same data object that was read two lines up, so
                    // this put replaces its objects array inside storedPostsObject.
                    storedPostsObject.optJSONObject("data").put("objects", mergedList);

                    ReferenceHolder.db.insertOrUpdatePosts(""+ReferenceHolder.mainActivity.getCurrentContentStreamID(), storedPostsObject.toString());

                    // Only the new page is appended to posts, built from responseJson, which keeps
                    // the list in the same order as the merged cache.
                    int size = posts.size();
                    posts.addAll(ReferenceHolder.buildContentStreamPostsFromJSON(responseJson));

                    // stop asking for more once the server returns nothing new
                    if(posts.size()>size){
                        listenToScroll=true;
                    }else {
                        listenToScroll=false;
                    }

                    // The adapter already holds the posts list, so notifyDataSetChanged is enough
                    // to show the appended rows.
                    showMorePost();
                } catch (Exception e) {
                    Log.d("new_log_seq", "ContentStreamPostsFragment.requestForMoreContentStreamPosts() exception = " + e.toString());
                    // The next scroll to the end asks again.
                    listenToScroll=true;
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
            }


        });
    }
    private void showMorePost(){
        // Expects the ContentStreamPostAdapter set by showPostsAndHideMessageDisplay. The scroll
        // listener that leads here is installed only after that adapter has been set.
        RecyclerView rvPosts = (RecyclerView) getView().findViewById(R.id.rvContentStreamPosts);
        ((ContentStreamPostAdapter) rvPosts.getAdapter()).notifyDataSetChanged();
    }

    private void loadPostsForContentStreamFromDB(){
        // Rebuilds posts and posting accounts from the cached JSON without touching the network.
        // Stream status is not changed here, so the display uses the status saved by the last
        // network load.
        try{
            String postsJsonString = ReferenceHolder.db.getPosts(""+ReferenceHolder.mainActivity.getCurrentContentStreamID());
            JSONObject postsObject = new JSONObject(postsJsonString);
            posts.clear();
            posts.addAll(ReferenceHolder.buildContentStreamPostsFromJSON(postsObject));

            ReferenceHolder.buildPostingAccountFromJSON(postsObject);
            handelPostAndMessageDisplay();
        }catch (Exception e){
            Log.d("new_log_seq", "ContentStreamPostsFragment.loadPostsForContentStreamFromDB() exception = " + e.toString());
        }
    }

    private void showPostsAndHideMessageDisplay(){
        //5 get reference
        RecyclerView rvPosts = (RecyclerView) getView().findViewById(R.id.rvContentStreamPosts);
        // The list and the message panel share the screen, and each display method shows one and
        // hides the other.
        LinearLayout llMessageDisplayArea = (LinearLayout) getView().findViewById(R.id.llMessageDisplayArea);
        //6 show or hide
        rvPosts.setVisibility(View.VISIBLE);
        llMessageDisplayArea.setVisibility(View.GONE);

        //7 build adapter which shows posts and other metadata related to posts
        PostingAccount postingAccount = ReferenceHolder.mainActivity.postingAccounts.get
                (ReferenceHolder.mainActivity.getCurrentAccountID());
         boolean showFBSettingView = false;
        // showFBSettingView becomes true if any posting account has provider facebook, not only
        // the current account.
        for(Map.Entry<Integer,PostingAccount> entry : ReferenceHolder.mainActivity.postingAccounts.entrySet()) {
            if(entry.getValue().provider.equals("facebook")){
                showFBSettingView = true;
                new ContentStreamPostAdapter(getActivity(), posts, showFBSettingView, hide_one_click_schedule);
            }
        }

        //8 finally set adapter to recyclerview
        if(showFBSettingView){
            // Each call sets a fresh adapter over the same posts list, passing the facebook flag
            // and hide_one_click_schedule.
            rvPosts.setAdapter(new ContentStreamPostAdapter(getActivity(), posts, showFBSettingView, hide_one_click_schedule));
        }else{
            rvPosts.setAdapter(new ContentStreamPostAdapter(getActivity(), posts, showFBSettingView, hide_one_click_schedule)); //create non fb comfort posts object
        }

    }//end of method

    private void showNoPostsAvailableMessage(){

        //1 reference
        RecyclerView rvPosts = (RecyclerView) getView().findViewById(R.id.rvContentStreamPosts);
        // Reached only when the stream is enabled and posts is empty.
        LinearLayout llMessageDisplayArea = (LinearLayout) getView().findViewById(R.id.llMessageDisplayArea);
        //2 show or hide
        rvPosts.setVisibility(View.GONE);
        llMessageDisplayArea.setVisibility(View.VISIBLE);
        //3 reference
        TextView tvMessageDisplay = (TextView) llMessageDisplayArea.findViewById(R.id.tvMessageDisplay);
        Button btnAction = (Button) llMessageDisplayArea.findViewById(R.id.btnAction);

        // The message text depends on the stream kind. In every branch the button is hidden, so
        // the NoPosts signals set here are never acted on by a click. If the current id is in no
        // dictionary, the panel shows whatever text it last had.
        if(ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get
                (ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null){
            //1.Set message
            tvMessageDisplay.setText("No stories to show! Optimize your keywords to get content recommendations.");
            //2.Set action button text
            btnAction.setText("Optimize Keywords");
            btnAction.setVisibility(View.GONE);
            //3.set intent action
            signalForMessageDisplayController = SignalForMessageDisplayController.NoPostsForThisKeywordsBasedContentStream;
        }else if(ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get
                (ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null){
            //1.Set message
            tvMessageDisplay.setText("No stories to show! from the feed");
            //2.Set action button text
            btnAction.setText("Change settings");
            btnAction.setVisibility(View.GONE);
            //3.set intent action
            signalForMessageDisplayController = SignalForMessageDisplayController.NoPostsForThisFeedBasedContentStream;
        }else if(ReferenceHolder.mainActivity.eaBasedContentStreamObjectDictionary.get
                (ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null){
            //1.Set message
            tvMessageDisplay.setText("No stories to show!");
            //2.Set action button text
            btnAction.setText("");
            btnAction.setVisibility(View.GONE);
            //3.set intent action
            signalForMessageDisplayController = SignalForMessageDisplayController.NoPostsForThisEABasedContentStream;
        }

    }//end of method

    private void handelPostAndMessageDisplay(){

        //1.Decide between show post and show message..
        boolean isThisContentStreamEnabled = false;
        // A stream counts as enabled only when its status equals exactly "enabled". "disabled" or
        // any other value means not enabled, and a stream id that is in none of the dictionaries
        // is also treated as not enabled.
        if(ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get
                (ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null){
            KeywordsBasedContentStreamObject stream = ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get
                    (ReferenceHolder.mainActivity.getCurrentContentStreamID());
            isThisContentStreamEnabled = (stream.status.equals("enabled")) ? true : (stream.status.equals("disabled")) ? false : false;
        }else if(ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get
                (ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null){
            FeedsBasedContentStreamObject stream = ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get
                    (ReferenceHolder.mainActivity.getCurrentContentStreamID());
            isThisContentStreamEnabled = (stream.status.equals("enabled")) ? true : (stream.status.equals("disabled")) ? false : false;
        }else if(ReferenceHolder.mainActivity.eaBasedContentStreamObjectDictionary.get
                (ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null){
            EABasedContentStreamObject stream = ReferenceHolder.mainActivity.eaBasedContentStreamObjectDictionary.get
                    (ReferenceHolder.mainActivity.getCurrentContentStreamID());
            isThisContentStreamEnabled = (stream.status.equals("enabled")) ? true : (stream.status.equals("disabled")) ? false : false;
        }


        // An enabled stream shows either its posts or the no-posts message. Otherwise the disabled
        // message method is called, and it sets text only when the status is exactly "disabled".
        if(isThisContentStreamEnabled){ //is this content-stream enabled
            //Yes
            if(posts.size() > 0){
                //Yes
                //1. Show posts
                showPostsAndHideMessageDisplay();
                //2.Now listen to scroll..
                listenToScroll = true;
                // Installed each time posts are shown. setOnScrollListener replaces the previous
                // listener, so repeated loads do not stack listeners, and listenToScroll has just
                // been set true so the first scroll to the end can fetch a page.
                setBottomListener();

                //3.set quick schedule or media editing is enabled for this content stream...
                if(ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get
                        (ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null){
                    // The first post's quick_schedule is copied onto the stream object and the
                    // dictionary is saved. This runs on every load that shows posts, including
                    // restores from the DB.
                    ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get
                            (ReferenceHolder.mainActivity.getCurrentContentStreamID()).quick_schedule
                            = posts.get(0).quick_schedule;
                    ReferenceHolder.mainActivity.saveKeywordsBasedContentStreamObjectDictionaryForMainActivity();
                }else if(ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get
                        (ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null){
                    ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get
                            (ReferenceHolder.mainActivity.getCurrentContentStreamID()).quick_schedule
                            = posts.get(0).quick_schedule;
                    ReferenceHolder.mainActivity.saveFeedsBasedContentStreamSettingsDictionaryForMainActivity();
                }else if(ReferenceHolder.mainActivity.eaBasedContentStreamObjectDictionary.get
                        (ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null){
                    ReferenceHolder.mainActivity.eaBasedContentStreamObjectDictionary.get
                            (ReferenceHolder.mainActivity.getCurrentContentStreamID()).quick_schedule
                            = posts.get(0).quick_schedule;
                    ReferenceHolder.mainActivity.saveEABasedContentStreamObjectDictionaryForMainActivity();
                }



            }else if(posts.size() == 0){
                //No
                //1.Show message no posts
                showNoPostsAvailableMessage();
                // With no posts there is no cursor to page from, so scroll events stop fetching.
                listenToScroll = false;
            }

        }else{
            //No
            //Display "This content stream is disabled"
            showThisContentStreamStatusIsDisabledMessage();
        }

    }//end of method

    private void showThisContentStreamStatusIsDisabledMessage(){

        //1.references
        RecyclerView rvPosts = (RecyclerView) getView().findViewById(R.id.rvContentStreamPosts);
        LinearLayout llMessageDisplayArea = (LinearLayout) getView().findViewById(R.id.llMessageDisplayArea);
        //2.show and hide
        rvPosts.setVisibility(View.GONE);
        // Hides the list and shows the panel before the branch below sets text for the specific
        // kind of stream.
        llMessageDisplayArea.setVisibility(View.VISIBLE);
        //3.reference
        TextView tvMessageDisplay = (TextView) llMessageDisplayArea.findViewById(R.id.tvMessageDisplay);
        Button btnAction = (Button) llMessageDisplayArea.findViewById(R.id.btnAction);

        if(ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get
                (ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null){
            KeywordsBasedContentStreamObject stream = ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get
                    (ReferenceHolder.mainActivity.getCurrentContentStreamID());
            boolean isThisContentStreamDisabled = (stream.status.equals("disabled")) ? true : false;
            if(isThisContentStreamDisabled){
                //1.Set message
                tvMessageDisplay.setText("Please enable this content stream to use it");
                //2.set button text
                btnAction.setText("Enable content stream");
                btnAction.setVisibility(View.VISIBLE);
                //3.set intent action
                signalForMessageDisplayController = SignalForMessageDisplayController.ThisKeywordsBasedContentStreamIsDisabled;
            }
        }else if(ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get
                (ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null){
            FeedsBasedContentStreamObject stream = ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get
                    (ReferenceHolder.mainActivity.getCurrentContentStreamID());
            boolean isThisContentStreamDisabled = (stream.status.equals("disabled")) ? true : false;
            if(isThisContentStreamDisabled){
                //1.Set message
                tvMessageDisplay.setText("Please enable this RSS feed to use it");
                //2.set button text
                btnAction.setText("Enable RSS feed");
                btnAction.setVisibility(View.VISIBLE);
                //3.set intent action
                signalForMessageDisplayController = SignalForMessageDisplayController.ThisFeedsBasedContentStreamIsDisabled;
            }
        }else if(ReferenceHolder.mainActivity.eaBasedContentStreamObjectDictionary.get
                (ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null){

            EABasedContentStreamObject stream = ReferenceHolder.mainActivity.eaBasedContentStreamObjectDictionary.get
                    (ReferenceHolder.mainActivity.getCurrentContentStreamID());
            boolean isThisContentStreamDisabled = (stream.status.equals("disabled")) ? true : false;
            if(isThisContentStreamDisabled){
                //Here we need to decide that whether this person is normal eauser or eaadmin user...
                if(ReferenceHolder.mainActivity.is_eauser() && ReferenceHolder.mainActivity.isEa_admin()){
                    //1.Set message
                    tvMessageDisplay.setText("Your Postwave employee advocacy trial period is over!");
                    //2.Set it to your account
                    btnAction.setText("Upgrade to continue..");
                    btnAction.setVisibility(View.VISIBLE);
                    //3.set intent action of btn
                    signalForMessageDisplayController = SignalForMessageDisplayController.ThisEABasedContentStreamIsDisabledForEAAdminUser;
                }else if(ReferenceHolder.mainActivity.is_eauser() && !ReferenceHolder.mainActivity.isEa_admin()){
                    //1.Set message
                    tvMessageDisplay.setText("Your Postwave employee advocacy trial period is over!");
                    //2.No action here u can just shoow advice message. Ask your eaadmin to upgrade
                    btnAction.setVisibility(View.GONE);
                    //3.set intent action of btn
                    signalForMessageDisplayController = SignalForMessageDisplayController.ThisEABasedContentStreamIsDisabledForEANormalUser;
                }
            }
        }

    }
    // keeps the list from requesting more posts again while a request is pending
    boolean listenToScroll=true;
    private void setBottomListener(){

        //1 get reference
        RecyclerView rvPosts = (RecyclerView) getView().findViewById(R.id.rvContentStreamPosts);
        // The cast relies on the LinearLayoutManager set in onViewCreated.
        final LinearLayoutManager mLayoutManager = (LinearLayoutManager) rvPosts.getLayoutManager();
        //2 set listener to get the next posts
        rvPosts.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                // Fires when the last visible row reaches the end. For example, 10 children
                // visible from position 25 in a list of 35 gives 35 >= 35. The flag is cleared
                // right after the call, so further scroll events while the request is out do
                // nothing, and the response handler decides whether to set it again.
                if(visibleItemCount + firstVisibleItemPosition >= totalItemCount  && listenToScroll){
                    //fetch more data
                    convenienceMethodForMoreContentStreamPosts();
                    listenToScroll=false;
                }
            }
        });

    }

    /**
     * Returns a new array with all of first followed by all of second in their order, with no
     * deduplication. For example, 20 stored plus 10 new gives 30. Any element that is not a JSON
     * object throws JSONException.
     */
    private JSONArray augmentTheJsonArrays(JSONArray first, JSONArray second) throws JSONException {

        JSONArray array = new JSONArray();
        for (int i = 0; i < first.length(); i++) {
            array.put(first.getJSONObject(i));
        }
        for (int i = 0; i < second.length(); i++) {
            array.put(second.getJSONObject(i));
        }
        return array;
    }


    /**
     * The three ways onResume can obtain posts: reload from the DB, patch one edited post, or
     * fetch from the network.
     */
    private enum DisplayStateOfThisFragment{
        RestorePostsTakeNoAction,
        RefreshSinglePost,
        RequestPostsFromNetwork
    }
    /**
     * Reassigned at the start of every onResume and read only within that call.
     */
    private DisplayStateOfThisFragment displayStateOfThisFragment = DisplayStateOfThisFragment.RequestPostsFromNetwork;

    /**
     * if user just went to edit window , updated one post and came back
     * hence we shd take the applied effect on this one post we dont need to goto server or load data again..
     */
    private void refreshSinglePostAndUpdateTheSameInDB(){
        //1.reload from db
        //this is done to make sure 100% that no other post of this stream was changed
        loadPostsForContentStreamFromDB();
        //2.then get the index of that post and update it if required..
        int index_of_post = 0;
        // The index and the edited post are read together under the data set's lock, so both come
        // from the same edit.
        ContentStreamPostObject refreshedPost = null;
        synchronized(EditWindowDataSet.getInstance()){
            index_of_post = EditWindowDataSet.getInstance().getIndexOfPostInRespectiveAdapter();
            refreshedPost = EditWindowDataSet.getInstance().getContentStreamPostObject();
        }
        // The cache is patched first and checks the index against its own array. posts is patched
        // only when the index lies within the list; for example, index 3 with 10 posts replaces
        // item 3 and notifies only that row.
        refreshThisPostInDB(index_of_post, refreshedPost);
        if(index_of_post >= 0 && index_of_post < posts.size()){
            posts.set(index_of_post, refreshedPost);
            RecyclerView rvPosts = (RecyclerView) getView().findViewById(R.id.rvContentStreamPosts);
            rvPosts.getAdapter().notifyItemChanged(index_of_post);
        }
    }

    private void refreshThisPostInDB(int index, ContentStreamPostObject contentStreamPostObject){

        try{
            String postsJsonString = ReferenceHolder.db.getPosts(""+ReferenceHolder.mainActivity.getCurrentContentStreamID());
            JSONObject postsObject = new JSONObject(postsJsonString);

            JSONObject data = postsObject.getJSONObject("data");
            JSONArray objects = data.getJSONArray("objects");
            // JSONObject.put and JSONArray.put return the object they are called on, so the chain
            // edits the stored post in place and the outer puts only reattach the same objects.
            // Keys other than the seven written keep their stored values.
            if(index >= 0 && index < objects.length()){
                //found update this post to new one
                postsObject = postsObject.put("data",data.put("objects", objects.put(index,
                        objects.getJSONObject(index)
                                //text field
                                .put("text", contentStreamPostObject.text)
                                //is_custom field
                                .put("is_custom", contentStreamPostObject.is_custom)
                                //url field
                                .put("url", contentStreamPostObject.url)
                                //image_url field
                                .put("image_url", contentStreamPostObject.image_url)
                                //published field
                                .put("published", contentStreamPostObject.published)
                                //tweet_id field
                                .put("tweet_id", contentStreamPostObject.tweet_id)
                                //scheduled field
                                .put("scheduled", contentStreamPostObject.scheduled)
                )));
                // Written back only when the index was in range. An out-of-range index, or any
                // JSON or DB exception caught below, leaves the cache as it was.
                ReferenceHolder.db.insertOrUpdatePosts(""+ReferenceHolder.mainActivity.getCurrentContentStreamID(), postsObject.toString());
            }

        }catch (Exception e){
        }


    }

    private void enableContentStreamRequest(){
        if(ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get
                (ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null){
            final KeywordsBasedContentStreamObject stream = ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get
                    (ReferenceHolder.mainActivity.getCurrentContentStreamID());
            // Sends stream_type, stream_id and account to enable_content_stream. EA streams have
            // no branch here, so for them this method sends nothing.
            RequestParams requestParams = new RequestParams();
            requestParams.put("stream_type", stream.stream_type);
            requestParams.put("stream_id", stream.id);
            requestParams.put("account", ReferenceHolder.mainActivity.getCurrentAccountID());
            ZenrorioRestClient.post("enable_content_stream", requestParams, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject responseJson) {
                    super.onSuccess(statusCode, headers, responseJson);
                    try {
                        // If upgrade_required is true, the server's text and hint_text (empty when
                        // absent) go to the upgrade dialog. Otherwise the stream's posts are
                        // fetched again, and that response's stream_status decides whether the
                        // disabled message goes away.
                        boolean shouldUpgradePlan = responseJson.optBoolean("upgrade_required", false);
                        if(shouldUpgradePlan){
                            //Note: upgrade the plan and shoot a request again for this content stream to be enabled
                            String upperText = responseJson.optString("text", "");
                            String lowerText = responseJson.optString("hint_text", "");
                            showUpgradeDialogue(upperText, lowerText);
                        }else{
                            requestForContentStreamPosts(ReferenceHolder.mainActivity.getCurrentAccountID(), stream.stream_type, stream.id, stream.stream_type);
                        }
                    } catch (Exception e) {
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    super.onFailure(statusCode, headers, res, t);
                }
            });
        }else if(ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get
                (ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null){
            final FeedsBasedContentStreamObject stream = ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get
                    (ReferenceHolder.mainActivity.getCurrentContentStreamID());
            RequestParams requestParams = new RequestParams();
            requestParams.put("stream_type", stream.stream_type);
            requestParams.put("stream_id", stream.id);
            requestParams.put("account", ReferenceHolder.mainActivity.getCurrentAccountID());
            // Same flow as the keywords branch, using the feeds stream object.
            ZenrorioRestClient.post("enable_content_stream", requestParams, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject responseJson) {
                    super.onSuccess(statusCode, headers, responseJson);
                    try {
                        boolean shouldUpgradePlan = responseJson.optBoolean("upgrade_required", false);
                        if(shouldUpgradePlan){
                            //Note: upgrade the plan and shoot a request again for this content stream to be enabled
                            String upperText = responseJson.optString("text", "");
                            String lowerText = responseJson.optString("hint_text", "");
                            showUpgradeDialogue(upperText, lowerText);
                        }else{
                            requestForContentStreamPosts(ReferenceHolder.mainActivity.getCurrentAccountID(), stream.stream_type, stream.id, stream.stream_type);
                        }
                    } catch (Exception e) {
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    super.onFailure(statusCode, headers, res, t);
                }
            });
        }
    }

    private void showUpgradeDialogue(String upperText, String lowerText){
        // Dialogs here are built on ReferenceHolder.mainActivity rather than getActivity().
        LayoutInflater inflater = LayoutInflater.from(ReferenceHolder.mainActivity);
        View subView = inflater.inflate(R.layout.upgrade_required_dialogue_layout, null, false);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ReferenceHolder.mainActivity);
        alertDialogBuilder.setView(subView);
        alertDialogBuilder.setTitle("Upgrade Required");

        TextView upperTV = (TextView) subView.findViewById(R.id.upperTV);
        upperTV.setText(upperText);
        TextView lowerTV = (TextView) subView.findViewById(R.id.lowerTV);
        lowerTV.setText(lowerText);

        // Upgrade now opens FragmentPricing the same way other screens are opened here, then
        // dismisses the dialog. Maybe later only cancels it, and the stream stays disabled.
        alertDialogBuilder.setPositiveButton("Upgrade now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                FragmentPricing frag = new FragmentPricing();
                ReferenceHolder.mainActivity.showFragment(frag, true);
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton("Maybe later",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void showVisitOurWebsiteToUpgradeDialogue(){
        LayoutInflater inflater = LayoutInflater.from(ReferenceHolder.mainActivity);
        View subView = inflater.inflate(R.layout.upgrade_dialogue_for_ea_reniewal, null, false);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ReferenceHolder.mainActivity);
        alertDialogBuilder.setView(subView);
        TextView upperTV = (TextView) subView.findViewById(R.id.upperTV);
        upperTV.setText("Please visit our website to upgrade your account");
        TextView lowerTV = (TextView) subView.findViewById(R.id.lowerTV);
        lowerTV.setText("https://postwave.example/");


        // The custom layout supplies its own OK button and the builder sets none. The listener is
        // therefore attached after create(), capturing the dialog so the button can dismiss it.
        final AlertDialog alertdialog = alertDialogBuilder.create();
        alertdialog.show();
        Button okButton = (Button) subView.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertdialog.dismiss();
            }
        });



    }

    //Note: this represents reason and therefore should stick global level for content stream fragment
    private enum SignalForMessageDisplayController{
        /**
         * The button handler acts only on ThisKeywordsBasedContentStreamIsDisabled,
         * ThisFeedsBasedContentStreamIsDisabled and
         * ThisEABasedContentStreamIsDisabledForEAAdminUser; the other values produce no action.
         */
        NoPostsForThisFeedBasedContentStream,
        NoPostsForThisKeywordsBasedContentStream,
        NoPostsForThisEABasedContentStream,
        ThisKeywordsBasedContentStreamIsDisabled,
        ThisFeedsBasedContentStreamIsDisabled,
        ThisEABasedContentStreamIsDisabledForEAAdminUser,
        ThisEABasedContentStreamIsDisabledForEANormalUser,
        NoMessageToDisplay,
    }

}//end of class
