/*
 * Stores a third independent refresh-blocking flag, kept in the preferences file
 * "IgnoreRefreshRecommendedPosts". Callers get the one shared instance from getInstance. They
 * toggle the flag with setBlockTheRefresh and query it with isBlockTheRefresh, which reloads the
 * "flag" key every time. ReferenceHolder.appContext must be set before either call.
 */
package com.zenrorio.zenrorio;

import android.content.Context;
import android.content.SharedPreferences;

public class IgnoreRefreshRecommendedPosts {

    private static IgnoreRefreshRecommendedPosts ignoreRefreshRecommendedPosts;

    private static boolean blockTheRefresh ;

    private IgnoreRefreshRecommendedPosts() {

    }

    public synchronized static IgnoreRefreshRecommendedPosts getInstance(){
        if(ignoreRefreshRecommendedPosts == null){
            ignoreRefreshRecommendedPosts = new IgnoreRefreshRecommendedPosts();
            return ignoreRefreshRecommendedPosts;
        }

        return ignoreRefreshRecommendedPosts;
    }

    public boolean isBlockTheRefresh() {
        // The field is overwritten with the stored value on each call. The result is false when
        // nothing has been saved yet.
        blockTheRefresh = getBooleanFromSP("flag");
        return blockTheRefresh;
    }

    public void setBlockTheRefresh(boolean blockTheRefresh) {
        this.blockTheRefresh = blockTheRefresh;
        saveBooleanInSP("flag",blockTheRefresh);
    }

    public boolean getBooleanFromSP(String key){
        SharedPreferences settings = ReferenceHolder.appContext.getSharedPreferences("IgnoreRefreshRecommendedPosts", Context.MODE_PRIVATE);
        return settings.getBoolean(key,false);
    }

    /**
     * This helper is public, so other keys can share this preferences file.
     */
    public void saveBooleanInSP(String key,boolean value){
        SharedPreferences settings = ReferenceHolder.appContext.getSharedPreferences("IgnoreRefreshRecommendedPosts", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putBoolean(key,value);
        // commit blocks until the write is done, so the next read returns the new value.
        prefsEditor.commit();
    }

}
