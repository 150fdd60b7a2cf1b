/*
 * Hands a saved image to the Instagram app and then removes itself, using a step counter kept in
 * SharedPreferences rather than in the fragment. Each onResume advances the stored counter. On the
 * first resume it waits 2.5 seconds and then sends an ACTION_SEND aimed at the Instagram package,
 * using the mediaPath argument. On the next resume, reached when the user comes back from
 * Instagram, it clears the counter and pops this fragment off the back stack. The counter must be
 * zero when the fragment is first shown, and the adapter ensures this by clearing the same
 * preferences file before opening it.
 */
package com.zenrorio.zenrorio.instagram_previous_posts_queue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;

import java.io.File;

public class InstagramSharePreparationFragment extends Fragment {

    /**
     * Copy of the persisted "counter" value: 1 means the share is pending and 2 means the user has
     * returned. The preferences value is the one that decides, because a recreated fragment starts
     * this field at 0.
     */
    private int currentWindowStepCounter = 0;
    private String type = "";
    private String mediaPath = "";
    /**
     * Kept in a field so onDestroyView can cancel the delayed launch.
     */
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returningView = inflater.inflate(R.layout.instagram_share_preparation_fragment,container,false);
        return returningView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

        updateCurrentWindowStepCounter();

        // Step 1: the arguments are read inside the delayed task. Both "type" and "mediaPath" must
        // be non-empty; otherwise nothing is launched and the screen just waits.
        if(currentWindowStepCounter == 1) {
            final Bundle bundle = this.getArguments();

            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(bundle != null) {
                        type = bundle.getString("type", "");
                        mediaPath = bundle.getString("mediaPath", "");
                        if(!type.isEmpty() && !mediaPath.isEmpty()) {
                            createInstagramIntentDirectTrial(type, mediaPath);
                        }
                    }
                }
            }, 2500L);

        } else if(currentWindowStepCounter == 2) {
            // Step 2: clearing the file resets the counter to 0, so a later share starts again at
            // step 1.
            SharedPreferences settings = ReferenceHolder.appContext.getSharedPreferences("InstagramSharePreparationFragment", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.clear();
            editor.commit();

            // When this fragment is the only back stack entry, popping returns to the root screen,
            // so the drawer icon replaces the back button that was shown before this fragment
            // opened.
            if(ReferenceHolder.mainActivity.getSupportFragmentManager().getBackStackEntryCount() == 1) {
                ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();
            }
            ReferenceHolder.mainActivity.getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A launch still waiting when the screen goes, by back or by the step-2 pop, is not made.
        if(handler != null) handler.removeCallbacksAndMessages(null);
    }

    private void createInstagramIntentDirectTrial(String type, String mediaPath) {
        Uri uri = Uri.fromFile(new File(mediaPath));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setType("image/*");
        share.setPackage("com.instagram.android");
        ReferenceHolder.mainActivity.startActivity(share);
    }

    public int getCurrentWindowStepCounter() {
        SharedPreferences settings = ReferenceHolder.appContext.getSharedPreferences("InstagramSharePreparationFragment", Context.MODE_PRIVATE);
        // A missing key reads as 0, which is the state right after the preferences were cleared.
        currentWindowStepCounter = settings.getInt("counter", 0);
        return currentWindowStepCounter;
    }

    public void setCurrentWindowStepCounter(int newCounter) {
        currentWindowStepCounter = newCounter;
        SharedPreferences settings = ReferenceHolder.appContext.getSharedPreferences("InstagramSharePreparationFragment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("counter", newCounter);
        // commit writes synchronously, so the next onResume sees the new step.
        editor.commit();
    }

    /**
     * Advances 0 to 1 and 1 to 2; any other value, such as 2, is stored back unchanged and runs
     * the step-2 branch again. Example: a cleared file gives 0, so the first resume stores 1 and
     * schedules the share, and the return from Instagram stores 2 and pops.
     */
    private void updateCurrentWindowStepCounter() {
        currentWindowStepCounter = getCurrentWindowStepCounter();
        if(currentWindowStepCounter == 0) {
            currentWindowStepCounter = 1;
        } else if(currentWindowStepCounter == 1) {
            currentWindowStepCounter = 2;
        }
        setCurrentWindowStepCounter(currentWindowStepCounter);
    }

}
