// Stand-in for Play services App Invites (play-services-appinvite): reads and copies the
// invitation referral carried by an intent (the Play Store's "referrer" extra).
package com.google.android.gms.appinvite;

import android.content.Intent;

public class AppInviteReferral {
    private static final String EXTRA_REFERRER = "referrer";
    private static final String EXTRA_FROM_PLAY_STORE = "com.google.android.gms.appinvite.OPENED_FROM_PLAY_STORE";

    public static boolean hasReferral(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_REFERRER);
    }

    public static String getInvitationId(Intent intent) {
        return intent == null ? null : intent.getStringExtra(EXTRA_REFERRER);
    }

    public static boolean isOpenedFromPlayStore(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_FROM_PLAY_STORE, false);
    }

    public static Intent addPlayStoreReferrerToIntent(Intent referrerIntent, Intent target) {
        if (referrerIntent != null && referrerIntent.hasExtra(EXTRA_REFERRER)) {
            target.putExtra(EXTRA_REFERRER, referrerIntent.getStringExtra(EXTRA_REFERRER));
            target.putExtra(EXTRA_FROM_PLAY_STORE, true);
        }
        return target;
    }
}
