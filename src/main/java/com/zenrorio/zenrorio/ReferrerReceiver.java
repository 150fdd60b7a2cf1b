/*
 * For each received broadcast, copies the Play Store referrer data from the incoming intent into a
 * new intent whose action is the app's invite filter string. It then rebroadcasts that intent only
 * inside the app through LocalBroadcastManager.
 */
package com.zenrorio.zenrorio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.appinvite.AppInviteReferral;

public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent newIntent = AppInviteReferral.addPlayStoreReferrerToIntent(
                intent,
                new Intent(context.getString(R.string.app_invite_local_broadcast_filter_string)));
        LocalBroadcastManager.getInstance(context).sendBroadcast(newIntent);
    }

}
