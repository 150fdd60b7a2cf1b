/*
 * Holds the names of the preferences files the app uses and can wipe every file named there.
 */
package com.zenrorio.zenrorio.shared_resources;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrorio.zenrorio.ReferenceHolder;

import java.util.ArrayList;

public class SharedPreferencesCurrentlyInUse {
    private static ArrayList<String> nameOfSharedPreferencesInUse = new ArrayList<>();



    public static synchronized ArrayList<String> getTheNamesOfSharedPreferencesInUse(){

        // Fills the list on the first call only; later calls return the same live list, so a name
        // a caller adds to it is also cleared later.
        if(nameOfSharedPreferencesInUse.size()==0){
            nameOfSharedPreferencesInUse.add("IgnoreRefreshQueuedPosts");

            nameOfSharedPreferencesInUse.add("IgnoreRefreshRecommendedPosts");

            nameOfSharedPreferencesInUse.add("OpenedGalleryAppForImageUpload");

            nameOfSharedPreferencesInUse.add("OpenedCameraAppForImageUpload");

            nameOfSharedPreferencesInUse.add("OpenedBrowserAppToViewPost");

            nameOfSharedPreferencesInUse.add("OpenedInstagramAppToShareAPost");

            nameOfSharedPreferencesInUse.add("EditWindowDataSet");

            nameOfSharedPreferencesInUse.add("MainActivitySharedPreference");

            nameOfSharedPreferencesInUse.add("AccountIDAndCSIDSave");
        }

        return nameOfSharedPreferencesInUse;
    }



    /**
     * Clears only the names now in the list, so before getTheNamesOfSharedPreferencesInUse has
     * filled it nothing is cleared. Each file is committed synchronously in turn, and unlike the
     * getter this method is not synchronized.
     */
    public static void clearAllSharedPreferences(){
        for (int i = 0; i < nameOfSharedPreferencesInUse.size() ; i++){
            final SharedPreferences SP = ReferenceHolder.appContext.getSharedPreferences(nameOfSharedPreferencesInUse.get(i),Context.MODE_PRIVATE);
            SharedPreferences.Editor SPEditor  = SP.edit();
            SPEditor.clear();
            SPEditor.commit();
        }
    }
}
