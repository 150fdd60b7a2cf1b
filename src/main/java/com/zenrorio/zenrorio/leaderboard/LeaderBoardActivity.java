/*
 * Shows the leaderboard screen: it finds its views once, fetches the leaderboard from the server
 * each time it resumes, and fills the list from the reply. The request posts the current account
 * id to the leaderboard endpoint. The success callback parses the JSON with Gson into a
 * LeaderBoardBean and hides the point and reach header columns when the reply asks. It then builds
 * a fresh LeaderAdapter with the same flags, so the rows match the header. Both back controls
 * close the screen.
 */
package com.zenrorio.zenrorio.leaderboard;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrorio.zenrorio.ZenrorioResponseHandler;
import com.zenrorio.zenrorio.ZenrorioRestClient;
import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class LeaderBoardActivity extends AppCompatActivity {

    ImageView imgBack;
    TextView textBack;

    RecyclerView rvLeaderBoard;
    LeaderAdapter leaderAdapter;

    /**
     * The activity hides these header column groups itself, while the adapter hides the matching
     * columns in each row.
     */
    LinearLayout layPoint, layReach;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_board);

        //======================================================================
        rvLeaderBoard = (RecyclerView) findViewById(R.id.rv_leader_board);
        layPoint = (LinearLayout) findViewById(R.id.lay_point);
        layReach = (LinearLayout) findViewById(R.id.lay_reach);
        imgBack = (ImageView) findViewById(R.id.img_back);
        textBack = (TextView) findViewById(R.id.text_back);

        //======================================================================
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        textBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    //========================================================================
    @Override
    public void onResume() {

        super.onResume();

        // The data is requested on every resume, so returning to this screen reloads it and
        // replaces the adapter.
        getLeaderBoardData();
    }
    //========================================================================


    //========================================================================
    private void getLeaderBoardData() {
        Log.d("LeaderBoard", "getLeaderBoardData() called");

        RequestParams params = new RequestParams();
        params.put("account", ReferenceHolder.mainActivity.getCurrentAccountID());

        ZenrorioRestClient.post("leaderboard", params, new ZenrorioResponseHandler(this, ReferenceHolder.PARTIAL_REFRESH) {

            @Override
            public void onSuccess(int responseCode, Header[] headers, JSONObject response) {
                super.onSuccess(responseCode, headers, response);

                Log.d("LeaderBoard", "getLeaderBoardData() onSuccess() called with response = " + response.toString());

                try {
                    JsonParser parser = new JsonParser();
                    // The org.json reply is turned back into a string and reparsed so that Gson
                    // can map it onto the bean.
                    JsonElement mJsonElement = parser.parse(response.toString());
                    LeaderBoardBean leaderBoardBean = new Gson().fromJson(mJsonElement, LeaderBoardBean.class);

                    // The Boolean flags are unboxed here, so if the reply lacks hide_points or
                    // hide_reach, the resulting NullPointerException lands in the catch below and
                    // no list is set.
                    if (leaderBoardBean.getHide_points()) {
                        layPoint.setVisibility(View.INVISIBLE);
                    }
                    if (leaderBoardBean.getHide_reach()) {
                        layReach.setVisibility(View.INVISIBLE);
                    }

                    // Each successful reply sets a new layout manager and adapter, replacing the
                    // previous ones rather than updating them.
                    rvLeaderBoard.setLayoutManager(new LinearLayoutManager(LeaderBoardActivity.this));
                    // This tells RecyclerView that its own size does not depend on how many rows
                    // the adapter holds.
                    rvLeaderBoard.setHasFixedSize(true);
                    leaderAdapter = new LeaderAdapter(LeaderBoardActivity.this,
                            leaderBoardBean.getLeaderboard(), leaderBoardBean.getHide_points(), leaderBoardBean.getHide_reach());
                    rvLeaderBoard.setAdapter(leaderAdapter);

                } catch (Exception e) {
                    // Any parsing or binding error is only logged, leaving the screen as it was
                    // before the reply.
                    Log.d("new_log_seq", "LeaderBoardActivity leaderboard response exception = " + e.toString());
                }

            }

            @Override
            public void onFailure(int responseCode, Header[] headers, String s, Throwable throwable) {
                // The base handler's failure handling runs first; this method only adds a log
                // line, so the list keeps whatever it showed before.
                super.onFailure(responseCode, headers, s, throwable);

                Log.d("LeaderBoard", "getLeaderBoardData() onFailure() called with response s = " + s);
            }
        });
    }
}
