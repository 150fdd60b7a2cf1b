/*
 * Configures the Facebook SDK on process start, setting the app id before sdkInitialize runs.
 */
package com.zenrorio.zenrorio;

import android.support.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;

public class MyApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
        FacebookSdk.sdkInitialize(this);
    }

}
