/*
 * Handles the actions of a waiting-post notification: each broadcast first cancels the
 * notification by the id it carries, then branches on the intent action. The yes action copies the
 * message, post id and "for" extras into static fields of InstagramPostWaitingNotificationObject
 * and raises its awaiting flag, then opens MainActivity. Dismiss only lowers the flag, and a body
 * tap lowers it and opens MainActivity. A separate reset method empties the shared timers, resets
 * the cross-app flags, wipes the edit-window preferences and deletes stored posts, and it rebuilds
 * the timer structure only after clearing it.
 */
package com.zenrorio.zenrorio.shared_resources;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zenrorio.zenrorio.AccountsRefreshTimerStructure;
import com.zenrorio.zenrorio.IgnoreRefreshPreviousInstaPosts;
import com.zenrorio.zenrorio.IgnoreRefreshQueuedPosts;
import com.zenrorio.zenrorio.IgnoreRefreshRecommendedPosts;
import com.zenrorio.zenrorio.MainActivity;
import com.zenrorio.zenrorio.OpenedBrowserAppToViewPost;
import com.zenrorio.zenrorio.OpenedCameraAppForImageUpload;
import com.zenrorio.zenrorio.OpenedGalleryAppForImageUpload;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.zenrorio.zenrorio.notification_related.InstagramPostWaitingNotificationObject;

public class InstagramNotificationActionListener extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {

        // A missing NOTIFICATION_ID extra falls back to 0, so the cancel then targets notification
        // 0.
        int notification_id = intent.getIntExtra("NOTIFICATION_ID",0);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notification_id);

        // An action that matches none of the three constants does nothing beyond the cancel above.
        String action = intent.getAction();
        // NEW_TASK is needed because a receiver's context is not an activity; with CLEAR_TASK it
        // replaces any existing task, so MainActivity starts as the only activity in it.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
        if(ReferenceHolder.YES_ACTION.equals(action)){
            // The flag and the three fields are set before MainActivity is started; any extra that
            // is absent leaves its field null.
            InstagramPostWaitingNotificationObject.awaitingScheduleFlag = true;

            InstagramPostWaitingNotificationObject.the_message_field = intent.getStringExtra("the_message");

            InstagramPostWaitingNotificationObject.post_id_field = intent.getStringExtra("post_id");

            InstagramPostWaitingNotificationObject.for_field = intent.getStringExtra("for");


            Intent mainIntent = new Intent(context.getApplicationContext(), MainActivity.class);
            mainIntent.addFlags(flags);
            // Both launching branches put this same extra, so the two cases differ only in the
            // awaiting flag and the copied fields.
            mainIntent.putExtra("SignalFromInstagramNotificationActionListener", true);
            context.startActivity(mainIntent);

        }

        else if (ReferenceHolder.DISMISS_ACTION.equals(action)){
            // Dismiss starts no activity; the notification was already cancelled above.
            InstagramPostWaitingNotificationObject.awaitingScheduleFlag = false;

        }

        else if(ReferenceHolder.NOTIFICATION_BODY_TAP_ACTION.equals(action)){
            InstagramPostWaitingNotificationObject.awaitingScheduleFlag = false;

            Intent mainIntent = new Intent(context.getApplicationContext(), MainActivity.class);
            mainIntent.addFlags(flags);
            mainIntent.putExtra("SignalFromInstagramNotificationActionListener", true);
            context.startActivity(mainIntent);
        }




    }


    /**
     * Resets app-wide state to starting values, changing each shared singleton while holding that
     * instance's monitor, so code that synchronizes on the same instance never sees a half-done
     * change.
     */
    public void cleanUpNeededWhenAppIsBeingLaunchedFromNotification(){

    //remove all timers from the timerHashMap in AccountsRefreshTimerStructure
        synchronized (AccountsRefreshTimerStructure.getInstance()){
            AccountsRefreshTimerStructure.getInstance().clearTimerHashMap();
        }

        //set the OpenedGalleryAppForImageUpload flag to false
        synchronized (OpenedGalleryAppForImageUpload.getInstance()){

            OpenedGalleryAppForImageUpload.setFlag(false);
        }
        //set the OpenedCameraAppForImageUpload flag to false
        synchronized (OpenedCameraAppForImageUpload.getInstance()){
          OpenedCameraAppForImageUpload.setFlag(false);
        }
        //set the OpenedBrowserAppToViewPost flag to false
        synchronized (OpenedBrowserAppToViewPost.getInstance()){
            OpenedBrowserAppToViewPost.setFlag(false);

            }
        //set the OpenedInstagramAppToShareAPost.getInstance() flag to false
        synchronized (OpenedInstagramAppToShareAPost.getInstance()){
            OpenedInstagramAppToShareAPost.getInstance().setFlag(false);

        }
        //set IgnoreRefreshRecommendedPosts.getInstance() flag to false
        synchronized (IgnoreRefreshRecommendedPosts.getInstance()){
            IgnoreRefreshRecommendedPosts.getInstance().setBlockTheRefresh(false);
        }
        //set IgnoreRefreshQueuedPosts.getInstance() flag to false
        synchronized (IgnoreRefreshQueuedPosts.getInstance()){
            IgnoreRefreshQueuedPosts.getInstance().setBlockTheRefresh(false);
        }
        //set IgnoreRefreshPreviousInstaPosts.getInstance() flag to false
        synchronized (IgnoreRefreshPreviousInstaPosts.getInstance()){
            IgnoreRefreshPreviousInstaPosts.getInstance().setBlockTheRefresh(false);
        }
        // Only the EditWindowDataSet file is cleared here, and commit writes it synchronously
        // before the timers are rebuilt.
        final SharedPreferences SP = ReferenceHolder.appContext.getSharedPreferences("EditWindowDataSet",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = SP.edit();
        editor.clear().commit();
        //initTimerStructure in AccountsRefreshTimerStructure
        synchronized (AccountsRefreshTimerStructure.getInstance()){
            // Runs after the timer map was emptied at the start of this method, so it works on an
            // empty map.
            AccountsRefreshTimerStructure.getInstance().initTimerStructure();
        }

        //delete the stored posts from the database
        ReferenceHolder.db.deletePosts();
        ReferenceHolder.db.deleteScheduledPosts();
        ReferenceHolder.db.deletePreviousInstagramPosts();




    }


}
