/*
 * Keeps one process-wide boolean mirrored in the OpenedInstagramAppToShareAPost preferences file,
 * so its value survives a process restart; the reset in InstagramNotificationActionListener sets
 * it back to false.
 */
package com.zenrorio.zenrorio.shared_resources;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrorio.zenrorio.ReferenceHolder;

public class OpenedInstagramAppToShareAPost {
    private OpenedInstagramAppToShareAPost() {

    }

    private static OpenedInstagramAppToShareAPost openedInstagramAppToShareAPost = null;

    /**
     * Always rereads the stored value, defaulting to false when none was saved, and refreshes the
     * static copy with it.
     */
    public boolean getFlag() {
        //get flag from device memory

        flag = getBooleanFromSP("flag");
        return flag;
    }

    public void setFlag(boolean flag) {
        // The static field is updated first, then the value is committed synchronously under the
        // key "flag".
        OpenedInstagramAppToShareAPost.flag = flag;
        //save flag in device memory
        saveBooleanInSP("flag",flag);

    }

    /**
     * Static, so it is shared regardless of instance; it only caches the stored value.
     */
    private static boolean flag;


    //to obtain single instance
    public static synchronized OpenedInstagramAppToShareAPost getInstance(){
        // The method is synchronized, so concurrent first calls still create just one instance.
        if (openedInstagramAppToShareAPost == null){
            openedInstagramAppToShareAPost = new OpenedInstagramAppToShareAPost();
        }
        return openedInstagramAppToShareAPost;
    }





    //BOOLEAN methods here
    public static boolean getBooleanFromSP(String KEY){
        final SharedPreferences SP = ReferenceHolder.appContext.getSharedPreferences("OpenedInstagramAppToShareAPost",Context.MODE_PRIVATE);
        return SP.getBoolean(KEY,false);
    }
    public static void saveBooleanInSP(String KEY,boolean value){
        final SharedPreferences SP = ReferenceHolder.appContext.getSharedPreferences("OpenedInstagramAppToShareAPost",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = SP.edit();

        editor.putBoolean(KEY,value);
        editor.commit();
    }

}
