/*
 * Entry activity. It fills the shared ReferenceHolder, starts registering the device's Firebase
 * instance token with the server, and resets process-wide flag singletons and the saved
 * edit-window preferences. It then forwards an authenticated user to MainActivity and sets up the
 * login fragment. initializeReferenceHolder runs first because the preference clearing reads
 * ReferenceHolder.appContext. The token path runs asynchronously: initNoti's completion listener
 * hands the token to sendRegistrationToServer, which posts it together with the device's current
 * UTC offset.
 */
package com.zenrorio.zenrorio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.zenrorio.zenrorio.shared_resources.OpenedInstagramAppToShareAPost;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.TimeZone;

import org.json.JSONObject;

public class GatewayActivity2 extends AppCompatActivity
{
    private Toolbar toolbar;
    /**
     * Static so other classes can reach the login fragment; each onCreate replaces it with a new
     * instance.
     */
    public static FragmentLoginScreen fragmentLoginScreen;
    private static final String TAG = "GatewayActivity2";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("new_log_seq", "GatewayActivity2.onCreate() called");
        initializeReferenceHolder();
        initNoti();

        // Each flag lives in a singleton that outlives this activity, so a new launch resets it to
        // false while holding that singleton's monitor.
        synchronized (OpenedGalleryAppForImageUpload.getInstance())
        {
            OpenedGalleryAppForImageUpload.setFlag(false);
        }
        synchronized (OpenedCameraAppForImageUpload.getInstance())
        {
            OpenedCameraAppForImageUpload.setFlag(false);
        }
        synchronized (OpenedBrowserAppToViewPost.getInstance())
        {
            OpenedBrowserAppToViewPost.setFlag(false);
        }
        synchronized (OpenedInstagramAppToShareAPost.getInstance())
        {
            OpenedInstagramAppToShareAPost.getInstance().setFlag(false);
        }
        synchronized (IgnoreRefreshRecommendedPosts.getInstance())
        {
            IgnoreRefreshRecommendedPosts.getInstance().setBlockTheRefresh(false);
        }
        synchronized (IgnoreRefreshQueuedPosts.getInstance())
        {
            IgnoreRefreshQueuedPosts.getInstance().setBlockTheRefresh(false);
        }
        synchronized (IgnoreRefreshPreviousInstaPosts.getInstance())
        {
            IgnoreRefreshPreviousInstaPosts.getInstance().setBlockTheRefresh(false);
        }

        // Clear the data of the last editting
        // commit() writes synchronously, so the cleared data is gone before MainActivity can
        // start.
        SharedPreferences sharedPreferences = ReferenceHolder.appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();

        // goToMainActivity starts MainActivity and calls finish(), but onCreate carries on, so the
        // layout and login fragment are still set up. showSplashScreen becomes true only on this
        // path, after initializeReferenceHolder set it to false.
        if(ReferenceHolder.isUserAuthenticated())
        {
            goToMainActivity();
            ReferenceHolder.showSplashScreen = true;
        }

        setContentView(R.layout.activity_gateway2);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        hideToolbar();

        fragmentLoginScreen = new FragmentLoginScreen();
        showFragment(fragmentLoginScreen, "");
    }

    /**
     * Stores the application context, the base URL from resources and a fresh image loader in
     * static fields that other classes read.
     */
    public void initializeReferenceHolder()
    {
        ReferenceHolder.appContext = this.getApplicationContext();
        ReferenceHolder.BASE_URL = this.getString(R.string.base_url);
        ReferenceHolder.showSplashScreen = false;
        ReferenceHolder.buildImageLoader();
    }

    public void goToMainActivity()
    {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes activities above an existing MainActivity in the task instead of
        // stacking another one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        finish();
    }

    public void showFragment(Fragment fragment, String tag)
    {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        // Every fragment shown is pushed on the back stack, which the home button pops.
        transaction.addToBackStack(null);
        transaction.commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch(id)
        {
            case android.R.id.home:
                // Home pops the last fragment and hides the toolbar again; the event still goes on
                // to the superclass.
                getSupportFragmentManager().popBackStack();
                hideToolbar();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // The superclass pops the back stack when it has entries, and finish() then closes the
        // activity anyway, so one back press leaves it even with the login fragment stacked.
        super.onBackPressed();
        finish();
    }

    public void hideToolbar()
    {
        toolbar.setVisibility(View.GONE);
        // Hides both the toolbar view and the support action bar; showToolbar restores only the
        // view's visibility.
        getSupportActionBar().hide();
    }

    public void showToolbar()
    {
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Asks Firebase for the instance id asynchronously. On failure the error is logged and no
     * registration is sent; nothing retries here.
     */
    private void initNoti(){
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("TAG", "getInstanceId failed", task.getException());
                            return;
                        }
                        String token = task.getResult().getToken();
                        Log.e("heretoken","heretoken");

                        sendRegistrationToServer(token);

                    }
                });
    }

    private void sendRegistrationToServer(String regId)
    {
        Log.d(TAG, "sendRegistrationToServer() called");
        // Offset from UTC in milliseconds at this moment, with daylight saving included, sent as a
        // string: UTC+05:30 gives "19800000".
        String timeZoneOffset = String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()));
        RequestParams params = new RequestParams();
        params.put("reg_id", regId);
        params.put("timezone_offset", timeZoneOffset);
        ZenrorioRestClient.post("save_regid/", params, new ZenrorioResponseHandler(ReferenceHolder.mainActivity, ReferenceHolder.NO_REFRESH){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d(TAG, "sendRegistrationToServer().onSuccess() called with response = " + response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Log.d(TAG, "sendRegistrationToServer().onFailure() called with response = " + response);
            }
        });
    }
}
