/*
 * Keeps one tweet id that survives restarts by writing it to a private SharedPreferences file and
 * reading it back on every get. The static field only mirrors the last value read or set, because
 * getTweet_id always overwrites it from storage. Both helpers need ReferenceHolder.appContext to
 * be set first.
 */
package com.zenrorio.zenrorio;

import android.content.Context;
import android.content.SharedPreferences;

public class ScrollStateHolderForRecommendedPosts {

    private static ScrollStateHolderForRecommendedPosts scrollStateHolderForRecommendedPosts = null;
    private static String tweet_id;

    private ScrollStateHolderForRecommendedPosts()
    {

    }

    synchronized public static ScrollStateHolderForRecommendedPosts getInstance()
    {

        if(scrollStateHolderForRecommendedPosts == null) scrollStateHolderForRecommendedPosts = new ScrollStateHolderForRecommendedPosts();
        return scrollStateHolderForRecommendedPosts;
    }

    public static String getTweet_id() {

        tweet_id = getStringFromSP("tweet_id");
        return tweet_id;
    }

    public static void setTweet_id(String tweet_id) {
        ScrollStateHolderForRecommendedPosts.tweet_id = tweet_id;
        saveStringInSP("tweet_id", tweet_id);
    }

    public static String getStringFromSP(String key)
    {
        SharedPreferences sharedpreferences = ReferenceHolder.appContext.getSharedPreferences(" ScrollStateHolderForRecommendedPosts ", Context.MODE_PRIVATE);
        // Returns null when the key has never been saved.
        return sharedpreferences.getString(key, null);

    }

    public static void saveStringInSP(String key, String value)
    {
        SharedPreferences sharedpreferences = ReferenceHolder.appContext.getSharedPreferences(" ScrollStateHolderForRecommendedPosts ", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously, so a read made right after this call sees the new value.
        editor.commit();


    }


}
