package com.zenrorio.zenrorio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receiver for app update broadcasts; it only logs that it was called.
 */
public class AppUpdatedBroadcastListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs on the main thread, so any work added here must finish quickly.
        Log.d("temp_logs", "AppUpdatedBroadcastListener.onReceive() called");
    }
}
