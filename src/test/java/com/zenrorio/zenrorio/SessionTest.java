/*
 * Covers sign-in, session and app-level plumbing end to end through Robolectric with the inherited
 * `server`. It checks the login screen and push registration, sign-in with each provider, and how
 * the launcher behaves with a stored session. It also covers the drawer, server protocol version
 * checks, the retry banner when the server is down, the user database, and logout. Push tokens,
 * pushed notifications and their actions, resume flags after leaving for the camera or browser,
 * and broadcast receivers are covered as well. Tests that change shared `server` fields such as
 * `protocolVersion`, `criticalUpdate` or `failing` reset them in `finally`, so the next test
 * starts from the defaults 2, 2.0 and false.
 */
package com.zenrorio.zenrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.zenrorio.zenrorio.add_content_streams_related.add_keywords_based_cs.KeywordsBasedCSSetupStepOne;
import com.zenrorio.zenrorio.existing_content_streams_related.display_related.ContentStreamPostsFragment;
import com.zenrorio.zenrorio.fcm.MyFirebaseMessagingService;
import com.zenrorio.zenrorio.helper_objects.PostingAccount;
import com.zenrorio.zenrorio.notification_related.InstagramPostWaitingNotificationObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class SessionTest extends AppTest {

    /**
     * Gets the Firebase instance token asynchronously. The one-element array is a mutable holder
     * the listener can write to, and the wait lasts until it is filled. `getResult()` throws if
     * the task failed.
     */
    private static String token() throws Exception {
        String[] token = new String[1];
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(t -> token[0] = t.getResult().getToken());
        waitFor("token", () -> token[0] != null);
        return token[0];
    }

    @Test
    public void launcherRegistersForPushAndShowsTheLoginScreenWithItsThreeSignInButtons() throws Exception {
        // With no stored session, the launcher shows the login fragment.
        AppCompatActivity activity = launch();
        waitFor("login screen", () -> currentFragment(activity) instanceof FragmentLoginScreen);
        for (int id : new int[]{R.id.facebook_login, R.id.twitter_login, R.id.linkedin_login}) {
            View button = activity.findViewById(id);
            assertTrue(button.isShown());
            assertTrue(button.hasOnClickListeners());
        }
        String token = token();
        // Passing null for provider and uid asks the server for a token saved without a session,
        // the way a fresh launcher registers it.
        waitFor("save_regid/", () -> token.equals(server.pushToken(null, null)));
    }

    @Test
    public void signInWithEachProviderOpensTheDashboardWithThatAccount() throws Exception {
        int[] buttons = {R.id.facebook_login, R.id.twitter_login, R.id.linkedin_login};
        String[] providers = {"facebook", "twitter", "linkedin"};
        for (int i = 0; i < buttons.length; i++) {
            String uid = newIdentity(providers[i]);
            // Each round signs in a new identity with one provider, and that provider's account
            // must appear under the same name.
            MainActivity main = signIn(buttons[i], uid);
            assertTrue(ReferenceHolder.isUserAuthenticated());
            boolean found = false;
            for (PostingAccount a : main.postingAccounts.values()) {
                found |= a.name.equals(uid) && a.provider.equals(providers[i]);
            }
            assertTrue("no " + providers[i] + " account", found);
        }
        // A cookie value with "=" in it, as padded base64 tokens have, is kept whole.
        android.webkit.CookieManager.getInstance().setCookie(ReferenceHolder.BASE_URL, "pad=YWI=");
        // Copies the WebView's cookies into the app's own cookie store.
        new FragmentWebView().syncWebViewToCookieStore();
        // The value followed directly by ";" shows that nothing after its "=" was cut off.
        assertTrue(sessionCookies(), sessionCookies().contains("pad=YWI=;"));
        assertTrue(ReferenceHolder.isUserAuthenticated());
    }

    @Test
    public void storedSessionTakesTheLauncherStraightToTheDashboardAndRegistersThePushToken() throws Exception {
        String uid = newIdentity("twitter");
        signIn(R.id.twitter_login, uid);
        String token = token();
        // This time the token is saved under the signed-in Twitter identity, so it was sent with
        // the session.
        waitFor("save_regid/ with the session", () -> token.equals(server.pushToken("twitter", uid)));
        AppCompatActivity gateway = launch();
        // With a stored session, the launcher finishes at once and starts MainActivity.
        assertTrue(gateway.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(gateway).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dashboardFillsTheDrawerAndShowsTheCurrentStreamOrStartsTheFirstStreamSetup() throws Exception {
        String uid = newIdentity("facebook");
        MainActivity first = signIn(R.id.facebook_login, uid);
        // No stream yet: the first-stream setup starts by itself.
        waitFor("first-stream setup", () -> currentFragment(first) instanceof KeywordsBasedCSSetupStepOne);

        // Creates a stream on the server, so the next MainActivity opens it instead of the setup.
        serverCall("create-keywod-content-stream", "account=0&keywords=marketing");
        MainActivity main = (MainActivity) start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        waitFor("stream screen", () -> currentFragment(main) instanceof ContentStreamPostsFragment);
        // The action bar title is the stream's keywords.
        assertEquals("marketing", main.getSupportActionBar().getTitle().toString());
        main.setTitle("Queue");
        // Trimmed, because the title set this way may carry padding.
        assertEquals("Queue", main.getTitle().toString().trim());
        clickDrawerRow(main, uid);
        waitFor("the account's queue", () -> currentFragment(main) instanceof com.zenrorio.zenrorio.account_queues_related.display_related.QueuedPostFragment);
    }

    @Test
    public void newerServerProtocolAsksForTheUpdateAndOpensTheStore() throws Exception {
        // A protocol newer than the app's, together with a matching critical update, leads to the
        // "please update" dialog.
        server.protocolVersion = 3;
        // A whole number, as a server may well send it.
        server.criticalUpdate = 3;
        try {
            MainActivity main = signIn(R.id.twitter_login, newIdentity("twitter"));
            waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(((TextView) dialog.findViewById(R.id.hintTextTextView)).getText().toString().startsWith("Please update your app"));
            ((android.support.v7.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent store = shadowOf(main).getNextStartedActivity();
            // Skips other started intents until the ACTION_VIEW one; if none is found, `store`
            // ends up null and the assertion below fails.
            while (store != null && !Intent.ACTION_VIEW.equals(store.getAction())) {
                store = shadowOf(main).getNextStartedActivity();
            }
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The store link ends with the app's package id.
            assertTrue(store.getDataString().endsWith("id=com.zenrorio.zenrorio"));
            // The update stop also leaves the user signed out.
            assertFalse(ReferenceHolder.isUserAuthenticated());

            // With the critical update below the server's protocol, the app says instead that a
            // compatible version is being made.
            server.criticalUpdate = 2.0;
            signIn(R.id.twitter_login, newIdentity("twitter"));
            // Compares to the first dialog, so only a newly shown dialog counts.
            waitFor("not-ready dialog", () -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
            assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.hintTextTextView)).getText().toString().contains("compatible version is in the works"));
        } finally {
            server.protocolVersion = 2;
            server.criticalUpdate = 2.0;
        }
    }

    @Test
    public void olderServerProtocolMigratesTheAccountAndLogsOut() throws Exception {
        // A protocol older than the app's leads to the migrate dialog.
        server.protocolVersion = 1;
        try {
            MainActivity main = signIn(R.id.linkedin_login, newIdentity("linkedin"));
            waitFor("migrate dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.btnPositive).performClick();
            waitFor("migrated", () -> ((TextView) dialog.findViewById(R.id.tv)).getText().toString().equals("Migration success.."));
            // Advances three seconds so the delayed logout after the success text can run.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            // Either a new activity was started or MainActivity is finishing, which is the way
            // back to the login screen.
            waitFor("back at the login screen", () -> shadowOf(main).getNextStartedActivity() != null || main.isFinishing());
            assertFalse(ReferenceHolder.isUserAuthenticated());
        } finally {
            server.protocolVersion = 2;
        }
    }

    @Test
    public void serverDownShowsTheRetryBannerAndTheRetryLoadsOnceItIsBack() throws Exception {
        AppCompatActivity gateway = launch();
        waitFor("login screen", () -> currentFragment(gateway) instanceof FragmentLoginScreen);
        gateway.findViewById(R.id.twitter_login).performClick();
        waitFor("sign-in page", () -> currentFragment(gateway) instanceof FragmentWebView);
        // The browser sign-in completes while the server is still up; only the dashboard load that
        // follows meets the stopped server.
        browserSignIn(((FragmentWebView) currentFragment(gateway)).webView, newIdentity("twitter"));
        server.stop();
        MainActivity main;
        try {
            // The started MainActivity finds the server down and shows the warning banner.
            main = (MainActivity) startNext(gateway);
            LinearLayout banner = main.findViewById(R.id.llTopWarning);
            waitFor("banner", banner::isShown);
            assertEquals("No internet connection\nTap to try again", ((TextView) banner.findViewWithTag("text")).getText().toString());
        } finally {
            // Restarts the server even if the banner check fails, so later steps and tests can
            // reach it.
            server.listen();
        }
        // The banner's view tagged "button" triggers the retry.
        main.findViewById(R.id.llTopWarning).findViewWithTag("button").performClick();
        // Advances 600 ms so the delayed retry request can run.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The new identity has no streams, so a successful reload lands on the first-stream setup.
        waitFor("dashboard after retry", () -> currentFragment(main) instanceof KeywordsBasedCSSetupStepOne);
        assertFalse(main.findViewById(R.id.llTopWarning).isShown());
    }

    @Test
    public void userTablesKeepTheUserAndAreClearedWithThePosts() throws Exception {
        DataBaseHandler db = DataBaseHandler.getHelper(RuntimeEnvironment.getApplication());
        // Stores a user with id 1, name "ada" and a token; `getUserId` returns the name.
        db.addUser(1, "ada", "token-1");
        assertEquals("ada", db.getUserId());
        // With no sources added, the list is empty, not null.
        assertEquals(new java.util.ArrayList<String>(), db.getContentSources());
        db.insertOrUpdatePosts("7", "{}");
        // Deleting the user also clears the posts cached under "7", and both reads then return "".
        db.deleteUser();
        assertEquals("", db.getUserId());
        assertEquals("", db.getPosts("7"));
    }

    @Test
    public void logoutFromTheDrawerReturnsToTheLoginScreen() throws Exception {
        MainActivity main = signIn(R.id.facebook_login, newIdentity("facebook"));
        // The Logout row ends the session at once, before the login activity even starts.
        clickDrawerRow(main, "Logout");
        assertFalse(ReferenceHolder.isUserAuthenticated());
        AppCompatActivity gateway = startNext(main);
        waitFor("login screen", () -> currentFragment(gateway) instanceof FragmentLoginScreen);
    }

    @Test
    public void newPushTokenIsSentToTheServer() throws Exception {
        String uid = newIdentity("linkedin");
        signIn(R.id.linkedin_login, uid);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A new token is sent under the current LinkedIn session.
        service.onNewToken("refreshed-token");
        waitFor("save_regid/", () -> "refreshed-token".equals(server.pushToken("linkedin", uid)));
        // A token the server never received is not marked as sent.
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(service);
        server.failing = true;
        try {
            service.onNewToken("unsent-token");
            waitFor("the failed save_regid/", () -> !prefs.getBoolean("SENT_TOKEN_TO_SERVER", true));
        } finally {
            server.failing = false;
        }
    }

    @Test
    public void pushedMessagesShowTheirNotificationsWhoseActionsReachTheActionListener() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Map<String, String> data = new HashMap<>();
        data.put("for", "instagram");
        data.put("the_message", "Your Instagram post is ready");
        data.put("post_id", "5001");
        // An Instagram-type message builds a notification with two actions, "Go ahead" and
        // "Dismiss", in that order.
        service.onMessageReceived(new RemoteMessage("server", data, null));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(MyFirebaseMessagingService.NOTIFICATION_ID);
        assertNotNull(n);
        assertEquals("Go ahead", n.actions[0].title.toString());
        assertEquals("Dismiss", n.actions[1].title.toString());

        // Dismiss leaves the waiting flag cleared.
        n.actions[1].actionIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(InstagramPostWaitingNotificationObject.awaitingScheduleFlag);

        // Go ahead sets the flag, records post 5001, starts the app with the notification extra,
        // and cancels the notification.
        n.actions[0].actionIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(InstagramPostWaitingNotificationObject.awaitingScheduleFlag);
        assertEquals("5001", InstagramPostWaitingNotificationObject.post_id_field);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("SignalFromInstagramNotificationActionListener", false));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // Any other message: a plain notification whose tap opens the app.
        data.clear();
        data.put("the_message", "Your queue is running low");
        service.onMessageReceived(new RemoteMessage("server", data, null));
        // Reuses the same notification id, so it replaces the one before.
        Notification plain = shadowOf(nm).getNotification(MyFirebaseMessagingService.NOTIFICATION_ID);
        assertEquals("Your queue is running low", shadowOf(plain).getContentText().toString());
        plain.contentIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Opening the app from a plain notification clears the waiting-post flag set by Go ahead.
        assertFalse(InstagramPostWaitingNotificationObject.awaitingScheduleFlag);
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void returningFromTheCameraKeepsTheCurrentScreen() throws Exception {
        signIn(R.id.twitter_login, newIdentity("twitter"));
        serverCall("create-keywod-content-stream", "account=0&keywords=startup");
        MainActivity main = (MainActivity) start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        waitFor("stream screen", () -> currentFragment(main) instanceof ContentStreamPostsFragment && !ReferenceHolder.loaderVisible);
        Object screen = currentFragment(main);
        // Marks the activity as returning from the camera; on resume the current screen must be
        // kept and the flag reset.
        OpenedCameraAppForImageUpload.setFlag(true);
        // Pauses and resumes the last started activity, like returning from another app.
        lastStarted.pause().resume();
        waitFor("settled", () -> !ReferenceHolder.loaderVisible);
        // Checks object identity, so a screen rebuilt as a new instance fails.
        assertTrue(screen == currentFragment(main));
        assertFalse(OpenedCameraAppForImageUpload.getFlag());

        // The story URL opens inside the app's web fragment; the browser flag stays clear, and
        // resuming must keep that page.
        tap(item(main, R.id.rvContentStreamPosts, 0).findViewById(R.id.tvUrl));
        waitFor("story's page", () -> currentFragment(main) instanceof FragmentShowClickedLinksInWebView);
        Object page = currentFragment(main);
        lastStarted.pause().resume();
        waitFor("settled", () -> !ReferenceHolder.loaderVisible);
        assertTrue(page == currentFragment(main));
        assertFalse(OpenedBrowserAppToViewPost.getFlag());
    }

    @Test
    public void referrerAndAppUpdatedBroadcastsReachTheirReceivers() throws Exception {
        MainActivity main = signIn(R.id.facebook_login, newIdentity("facebook"));
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "invite-42")
                .setPackage(main.getPackageName());
        RuntimeEnvironment.getApplication().sendBroadcast(referrer);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The referrer receiver answers with an invitation toast.
        assertEquals("You have an invitation", ShadowToast.getTextOfLatestToast());

        // A package-replaced broadcast is checked only through the log line its receiver writes.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(main.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged |= item.msg.contains("AppUpdatedBroadcastListener.onReceive() called");
        }
        assertTrue(logged);
    }
}
