/*
 * Keeps a second, separate on/off flag in the preferences file "IgnoreRefreshQueuedPosts", so it
 * is independent of the other refresh flags. It works through a single lazily created instance.
 * isBlockTheRefresh reloads the "flag" key on each call and setBlockTheRefresh writes it straight
 * back. Both need ReferenceHolder.appContext set first.
 */
package com.zenrorio.zenrorio;

import android.content.Context;
import android.content.SharedPreferences;

public class IgnoreRefreshQueuedPosts {

    private static IgnoreRefreshQueuedPosts ignoreRefreshQueuedPosts;

    private static boolean blockTheRefresh ;

    private IgnoreRefreshQueuedPosts() {

    }

    public synchronized static IgnoreRefreshQueuedPosts getInstance(){
        if(ignoreRefreshQueuedPosts == null){
            ignoreRefreshQueuedPosts = new IgnoreRefreshQueuedPosts();
            return ignoreRefreshQueuedPosts;
        }

        return ignoreRefreshQueuedPosts;
    }

    public boolean isBlockTheRefresh() {
        // Storage is the source of the returned value. The result is false until
        // setBlockTheRefresh(true) has been stored.
        blockTheRefresh = getBooleanFromSP("flag");
        return blockTheRefresh;
    }

    public void setBlockTheRefresh(boolean blockTheRefresh) {
        this.blockTheRefresh = blockTheRefresh;
        saveBooleanInSP("flag",blockTheRefresh);
    }

    public boolean getBooleanFromSP(String key){
        SharedPreferences settings = ReferenceHolder.appContext.getSharedPreferences("IgnoreRefreshQueuedPosts", Context.MODE_PRIVATE);
        return settings.getBoolean(key,false);
    }

    /**
     * Unlike the read path, callers may also use this helper directly with keys other than "flag",
     * in the same preferences file.
     */
    public void saveBooleanInSP(String key,boolean value){
        SharedPreferences settings = ReferenceHolder.appContext.getSharedPreferences("IgnoreRefreshQueuedPosts", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putBoolean(key,value);
        // A synchronous commit makes the value visible to the very next read.
        prefsEditor.commit();
    }
}
