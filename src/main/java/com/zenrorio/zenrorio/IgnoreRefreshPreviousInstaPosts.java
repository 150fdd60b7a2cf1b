/*
 * Persists one on/off flag in a private SharedPreferences file of its own, reached through a
 * single lazily created instance. getInstance hands out that instance. setBlockTheRefresh stores
 * the value under the key "flag", and isBlockTheRefresh reads it back, so the value survives a
 * restart. Both paths need ReferenceHolder.appContext to be set before the first call.
 */
package com.zenrorio.zenrorio;

import android.content.Context;
import android.content.SharedPreferences;

public class IgnoreRefreshPreviousInstaPosts {
    private static IgnoreRefreshPreviousInstaPosts ignoreRefreshPreviousInstaPosts;

    private static boolean blockTheRefresh;

    private IgnoreRefreshPreviousInstaPosts() {

    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public synchronized static IgnoreRefreshPreviousInstaPosts getInstance(){
        if(ignoreRefreshPreviousInstaPosts == null){
            ignoreRefreshPreviousInstaPosts = new IgnoreRefreshPreviousInstaPosts();
            return ignoreRefreshPreviousInstaPosts;
        }

        return ignoreRefreshPreviousInstaPosts;
    }

    public boolean isBlockTheRefresh() {
        // The value is reread from storage on every call, so the preferences file decides the
        // result rather than the field. A flag that was never saved reads as false.
        blockTheRefresh = getBooleanFromSP("flag");
        return blockTheRefresh;
    }

    public void setBlockTheRefresh(boolean blockTheRefresh) {
        this.blockTheRefresh = blockTheRefresh;
        saveBooleanInSP("flag",blockTheRefresh);
    }


    private boolean getBooleanFromSP(String key){
        SharedPreferences settings = ReferenceHolder.appContext.getSharedPreferences("IgnoreRefreshPreviousInstaPosts", Context.MODE_PRIVATE);
        return settings.getBoolean(key,false);
    }

    private void saveBooleanInSP(String key,boolean value){
        SharedPreferences settings = ReferenceHolder.appContext.getSharedPreferences("IgnoreRefreshPreviousInstaPosts", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putBoolean(key,value);
        // commit writes synchronously, so a later isBlockTheRefresh already sees the new value.
        prefsEditor.commit();
    }
}
