/*
 * Lists the current account's past Instagram posts, either fetched from the server or restored
 * from a copy kept in the local database. Each onResume chooses the source. Normally it posts the
 * account ID to the past-instagram-posts endpoint, stores the JSON response in the database, and
 * rebuilds the list from that stored copy. When the adapter has set the block-refresh flag before
 * opening Instagram, the flag is consumed and the stored copy is read without a request. Either
 * way the parsed posts refill one shared list, and the screen switches between the RecyclerView
 * and the no-posts message.
 */
package com.zenrorio.zenrorio.instagram_previous_posts_queue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenrorio.zenrorio.ZenrorioResponseHandler;
import com.zenrorio.zenrorio.ZenrorioRestClient;
import com.zenrorio.zenrorio.IgnoreRefreshPreviousInstaPosts;
import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

public class PreviousInstaPostsFragment extends Fragment {

    private String SAVED_LAYOUT_MANAGER = "StateOfRecyclerViewOfPreviousInstaPostsFragment";

    /**
     * RestorePostsTakeNoAction reads the database without contacting the server;
     * RequestPostsFromNetwork fetches from the server.
     */
    private enum DisplayStateOfThisFragment {
        RestorePostsTakeNoAction,
        RequestPostsFromNetwork
    }

    /**
     * One list object for the fragment's whole life; it is cleared and refilled on each load and
     * handed by reference to every new adapter.
     */
    ArrayList<PreviousInstagramPostObject> posts = new ArrayList<>();

    private DisplayStateOfThisFragment displayStateOfThisFragment = DisplayStateOfThisFragment.RequestPostsFromNetwork;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu hides any items added by the activity or by earlier fragments while
        // this screen is shown.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returningView = inflater.inflate(R.layout.instagram_previous_posts_fragment,container,false);
        return returningView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rvInstaPreviousPosts = (RecyclerView)view.findViewById(R.id.rvInstaPreviousPosts);
        // Gives the list a vertical layout; a RecyclerView with no layout manager shows no items.
        rvInstaPreviousPosts.setLayoutManager(new LinearLayoutManager(getContext()));

    }

    @Override
    public void onResume() {
        super.onResume();

        ReferenceHolder.mainActivity.FAB.setVisibility(View.GONE);

        // Reset to the default on every resume, so only a resume that finds the flag set skips the
        // fetch.
        displayStateOfThisFragment = DisplayStateOfThisFragment.RequestPostsFromNetwork;
        synchronized (IgnoreRefreshPreviousInstaPosts.getInstance()) {
            boolean isBlockTheRefresh = IgnoreRefreshPreviousInstaPosts.getInstance().isBlockTheRefresh();
            if(isBlockTheRefresh) {
                displayStateOfThisFragment = DisplayStateOfThisFragment.RestorePostsTakeNoAction;
                // The flag is reset at once, so it affects a single resume. Example: a share tap
                // sets it to true; on coming back, this resume loads from the database and sets it
                // to false; the resume after that fetches again.
                IgnoreRefreshPreviousInstaPosts.getInstance().setBlockTheRefresh(false);
            }
        }

        if(displayStateOfThisFragment == DisplayStateOfThisFragment.RequestPostsFromNetwork) {
            makeRequestForInstagramPreviousPosts();
        } else if(displayStateOfThisFragment == DisplayStateOfThisFragment.RestorePostsTakeNoAction) {
            loadPreviousInstagramPostsFromDB();
        }
    }

    private void makeRequestForInstagramPreviousPosts() {
        RequestParams params = new RequestParams();
        params.put("account", ReferenceHolder.mainActivity.getCurrentAccountID());

        ZenrorioRestClient.post("past-instagram-posts", params, new ZenrorioResponseHandler(getActivity(), ReferenceHolder.PARTIAL_REFRESH) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if(response == null) {
                    return;
                }

                // Any exception from the database calls, the JSON parsing or the view updates is
                // caught and logged, and no other action is taken.
                try {
                    // The response is saved first and then read back, so the screen shows the same
                    // data that a later database restore would show.
                    ReferenceHolder.db.insertOrUpdateInstagramPreviousPosts(""+ReferenceHolder.mainActivity.getCurrentAccountID(), response.toString());
                    JSONObject constructedResponse = new JSONObject(ReferenceHolder.db.getPreviousInstagramPosts(""+ReferenceHolder.mainActivity.getCurrentAccountID()));
                    posts.clear();
                    ArrayList<PreviousInstagramPostObject> temporaryList = ReferenceHolder.buildPreviousInstagramPostsFromJSON(constructedResponse);
                    posts.addAll(temporaryList);
                    handlePostsAndMessageDisplay();
                } catch (Exception e) {
                    Log.d("new_log_seq", "PreviousInstaPostsFragment.makeRequestForInstagramPreviousPosts() exception = " + e.toString());
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // A failed request is handled only by ZenrorioResponseHandler; the list and
                // message views are not changed here.
                super.onFailure(statusCode, headers, responseBody, error);
            }
        });
    }

    public void loadPreviousInstagramPostsFromDB() {
        try {
            // Reads the copy stored for the current account by the last successful fetch.
            JSONObject constructedResponse = new JSONObject(ReferenceHolder.db.getPreviousInstagramPosts(""+ReferenceHolder.mainActivity.getCurrentAccountID()));
            Log.d("new_log_seq", "PreviousInstaPostsFragment.loadPreviousInstagramPostsFromDB() called constructedResponse = "+constructedResponse.toString());
            posts.clear();
            ArrayList<PreviousInstagramPostObject> temporaryList = ReferenceHolder.buildPreviousInstagramPostsFromJSON(constructedResponse);
            posts.addAll(temporaryList);

            handlePostsAndMessageDisplay();


        } catch (Exception e) {
            // Nothing usable is stored for this account, so the posts are asked for again.
            Log.d("new_log_seq", "PreviousInstaPostsFragment.loadPreviousInstagramPostsFromDB() exception = " + e.toString());
            makeRequestForInstagramPreviousPosts();
        }
    }

    private void handlePostsAndMessageDisplay() {
        // Example: three parsed posts show the RecyclerView with a new adapter; zero posts hide it
        // and show messageDisplayLL.
        if(posts.size() > 0) {
            showPostsAndHideMessageDisplay();
        } else if(posts.size() == 0) { // showing only when its zero and not <=0 (less than or equal to zero) for handling erroneous cases
            showNoPostsAvailableMessage();
        }
    }

    private void showPostsAndHideMessageDisplay() {
        // Uses getView(), so this must run while the fragment's view exists.
        RecyclerView rvInstaPreviousPosts = (RecyclerView)getView().findViewById(R.id.rvInstaPreviousPosts);
        LinearLayout messageDisplayLL = (LinearLayout)getView().findViewById(R.id.messageDisplayLL);
        rvInstaPreviousPosts.setVisibility(View.VISIBLE);

        messageDisplayLL.setVisibility(View.GONE);

        // A new adapter is built on each load instead of notifying the old one; it wraps the same
        // posts list.
        PreviousInstaPostAdapter adapter = new PreviousInstaPostAdapter(posts);
        rvInstaPreviousPosts.setAdapter(adapter);
    }

    private void showNoPostsAvailableMessage() {
        RecyclerView rvInstaPreviousPosts = (RecyclerView)getView().findViewById(R.id.rvInstaPreviousPosts);
        LinearLayout messageDisplayLL = (LinearLayout)getView().findViewById(R.id.messageDisplayLL);
        rvInstaPreviousPosts.setVisibility(View.GONE);

        messageDisplayLL.setVisibility(View.VISIBLE);
    }

}
