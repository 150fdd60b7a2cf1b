/*
 * Drives account queues and account management end to end through Robolectric against the
 * inherited `server`. `queue` builds the common start: a signed-in Twitter account, one stream,
 * and two queued posts created on the server, with the account's queue opened from the drawer.
 * Tests then edit and delete posts, enable disabled or expired accounts, change each account
 * setting, remove accounts, and add accounts for every provider. They also feed account JSON to
 * `ReferenceHolder` directly and follow an Instagram post from its push notification to the share
 * intent and a later re-share. Waits on the current fragment and `ReferenceHolder.loaderVisible`
 * separate each step from its assertions.
 */
package com.zenrorio.zenrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.zenrorio.zenrorio.account_queues_related.display_related.QueuedPostFragment;
import com.zenrorio.zenrorio.account_queues_related.settings_related.AccountSettingsFragment;
import com.zenrorio.zenrorio.account_queues_related.settings_related.AccountSettingsPostsPerDayFragment;
import com.zenrorio.zenrorio.account_queues_related.settings_related.AccountSettingsStatusSelectorFragment;
import com.zenrorio.zenrorio.account_queues_related.settings_related.AccountSettingsTimeZoneSelectionFragment;
import com.zenrorio.zenrorio.account_queues_related.settings_related.AccountSettingsURLShorthenEnableDisableFragment;
import com.zenrorio.zenrorio.add_accounts_related.FragmentAddAccountOptionsDisplay;
import com.google.firebase.messaging.RemoteMessage;
import com.zenrorio.zenrorio.fcm.MyFirebaseMessagingService;
import com.zenrorio.zenrorio.instagram_previous_posts_queue.InstagramSharePreparationFragment;
import com.zenrorio.zenrorio.instagram_previous_posts_queue.PreviousInstaPostsFragment;
import com.zenrorio.zenrorio.instagram_schedule_this_post.InstagramScheduleThisPostFragment;
import com.zenrorio.zenrorio.schedule_edit_create_post_related.FragmentEditWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

public class QueuesTest extends AppTest {

    /**
     * Counts queued posts, returning 0 until the list has an adapter so polling conditions never
     * dereference null.
     */
    private static int count(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.rvQueuedPosts);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * A link long enough for the app to shorten in the title; the test checks that the whole link
     * still sits behind that display.
     */
    private static final String LINK = "https://news.example/stories/how-the-queue-keeps-long-links";

    /** Signs in with a stream and two queued posts on the account, and opens its queue from the drawer. */
    private static MainActivity queue(String uid) throws Exception {
        signIn(R.id.twitter_login, uid);
        serverCall("create-keywod-content-stream", "account=0&keywords=marketing");
        MainActivity main = restart();
        // Queued posts are created against the account that the restarted activity treats as
        // current.
        int account = main.getCurrentAccountID();
        // An empty `date_time` gives the first post a plain timestamp. The second post's "on
        // Saturday at 10:00 PM" shows up as a day name in the queue.
        serverCall("createpost/", "accounts=" + account + "&text=First+queued+post&date_time=&now_selected=0");
        // The link is URL-encoded so its `:` and `/` survive the form body intact.
        serverCall("createpost/", "accounts=" + account + "&text=Second+queued+post+" + java.net.URLEncoder.encode(LINK, "UTF-8")
                + "&date_time=on+Saturday+at+10:00+PM&now_selected=0");
        // The account's drawer row is titled by its uid, and clicking it opens that account's
        // queue.
        clickDrawerRow(main, uid);
        // Returns only once both posts are bound and the loader is hidden.
        waitFor("queue", () -> currentFragment(main) instanceof QueuedPostFragment && !ReferenceHolder.loaderVisible && count(main) == 2);
        return main;
    }

    @Test
    public void queueShowsItsPostsWhichAreEditedAndDeleted() throws Exception {
        MainActivity main = queue(newIdentity("tw"));
        View first = item(main, R.id.rvQueuedPosts, 0);
        assertEquals("First queued post", text(first, R.id.tvPostTitle));
        // A plain schedule time shows as dd/mm/yyyy-style digits, a 24-hour-looking hh:mm and a
        // lowercase am or pm, for example "05/03/2024 10:00 pm".
        assertTrue(text(first, R.id.tvScheduleTime).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d [ap]m"));
        // The day keeps its name, and the shortened link still opens the whole link.
        View second = item(main, R.id.rvQueuedPosts, 1);
        assertTrue(text(second, R.id.tvScheduleTime), text(second, R.id.tvScheduleTime).startsWith("Saturday"));
        android.text.Spanned title = (android.text.Spanned) ((android.widget.TextView) second.findViewById(R.id.tvPostTitle)).getText();
        // The title's first URLSpan still points at the full LINK, even though the visible text
        // may be shortened.
        assertEquals(LINK, title.getSpans(0, title.length(), android.text.style.URLSpan.class)[0].getURL());

        tap(first.findViewById(R.id.ivEditPost));
        waitFor("edit window", () -> currentFragment(main) instanceof FragmentEditWindow && !ReferenceHolder.loaderVisible);
        ((EditText) currentFragment(main).getView().findViewById(R.id.editText)).setText("First post, edited");
        // Saving the edit returns to the queue, which is reloaded before the first row is read
        // again.
        tap(currentFragment(main).getView().findViewById(R.id.btScheduleButton));
        waitFor("queue again", () -> currentFragment(main) instanceof QueuedPostFragment && !ReferenceHolder.loaderVisible);
        assertEquals("First post, edited", text(item(main, R.id.rvQueuedPosts, 0), R.id.tvPostTitle));

        tap(item(main, R.id.rvQueuedPosts, 1).findViewById(R.id.ivDeletePost));
        // Confirms the delete dialog; only after that is the post removed.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("deleted", () -> count(main) == 1 && !ReferenceHolder.loaderVisible);
        // The server's queue confirms both the edit and the deletion, not just the list on screen.
        String queue = serverCall("queued_posts", "account=" + main.getCurrentAccountID());
        assertTrue(queue, queue.contains("First post, edited") && !queue.contains("Second queued post"));
    }

    @Test
    public void disabledAccountIsEnabledFromItsQueue() throws Exception {
        String uid = newIdentity("tw");
        MainActivity main = queue(uid);
        // The account is disabled on the server behind the app's back, and reopening the queue
        // below makes the app load the new status.
        serverCall("change_account_status/", "account=" + main.getCurrentAccountID() + "&new_status=disabled");
        clickDrawerRow(main, uid);
        View message = main.findViewById(R.id.llMessageDisplayArea);
        waitFor("disabled message", () -> message.isShown() && !ReferenceHolder.loaderVisible);
        assertTrue(text(message, R.id.tvMessageDisplay).startsWith("This account is disabled"));
        // The message's action button enables the account, after which the queue's two posts load
        // again.
        tap(message.findViewById(R.id.btnAction));
        waitFor("queue", () -> count(main) == 2 && !ReferenceHolder.loaderVisible);
        // The disabled message hides once the queue is shown.
        assertFalse(message.isShown());
    }

    @Test
    public void expiredAccountIsReauthenticatedThroughItsSignInPage() throws Exception {
        // The "expiry-owner" identity comes with a LinkedIn account named "expired-li" whose
        // authorization has expired.
        signIn(R.id.twitter_login, "expiry-owner");
        MainActivity main = restart();
        clickDrawerRow(main, "expired-li");
        waitFor("expired message", () -> currentFragment(main) instanceof QueuedPostFragment && !ReferenceHolder.loaderVisible
                && currentFragment(main).getView().findViewById(R.id.llMessageDisplayArea).isShown());
        View message = currentFragment(main).getView().findViewById(R.id.llMessageDisplayArea);
        assertEquals("Re-authenticate now", text(message, R.id.btnAction));
        tap(message.findViewById(R.id.btnAction));
        waitFor("sign-in page", () -> currentFragment(main) instanceof FragmentWebView);
        // Completes the provider sign-in inside the app's WebView for the same account name, which
        // renews the account.
        browserSignIn(((FragmentWebView) currentFragment(main)).webView, "expired-li");
        waitFor("reloaded", () -> !(currentFragment(main) instanceof FragmentWebView) && !ReferenceHolder.loaderVisible);
        // After renewal the app's account list marks the current account as enabled.
        assertEquals("enabled", main.postingAccounts.get(main.getCurrentAccountID()).status);
    }

    @Test
    public void accountSettingsAreChangedAndTheAccountRemoved() throws Exception {
        String uid = newIdentity("tw");
        MainActivity main = queue(uid);
        // The menu item at index 1 opens the account settings.
        menuAction(main, 1);
        waitFor("settings", () -> currentFragment(main) instanceof AccountSettingsFragment && !ReferenceHolder.loaderVisible);
        ListView rows = currentFragment(main).getView().findViewById(R.id.settingsLV);
        // Five rows load: posts per day, time zone, link shortening, status and remove, in that
        // order, as the later taps show.
        waitFor("rows", () -> rows.getAdapter().getCount() == 5);
        // A new account starts at 3 posts per day.
        assertEquals("3", text(row(rows, 0), R.id.fieldValueTV));

        tapRow(rows, 0);
        waitFor("posts per day", () -> currentFragment(main) instanceof AccountSettingsPostsPerDayFragment);
        ((Spinner) currentFragment(main).getView().findViewById(R.id.postsperday_spinner)).setSelection(4);
        menuAction(main, "option 1");
        // Re-finds the list through `rows(main)`, because returning to settings builds a new
        // fragment view and the `rows` local belongs to the old one.
        waitFor("settings", () -> currentFragment(main) instanceof AccountSettingsFragment && !ReferenceHolder.loaderVisible
                && "5".equals(text(row(rows(main), 0), R.id.fieldValueTV)));

        tapRow(rows(main), 1);
        waitFor("time zone", () -> currentFragment(main) instanceof AccountSettingsTimeZoneSelectionFragment);
        Spinner zones = currentFragment(main).getView().findViewById(R.id.timezone_spinner);
        // Keeps the last position whose label contains "Kolkata", and stays at 0 if none does.
        int kolkata = 0;
        for (int i = 0; i < zones.getCount(); i++) {
            kolkata = zones.getItemAtPosition(i).toString().contains("Kolkata") ? i : kolkata;
        }
        zones.setSelection(kolkata);
        menuAction(main, "option 1");
        waitFor("settings", () -> currentFragment(main) instanceof AccountSettingsFragment && !ReferenceHolder.loaderVisible
                && text(row(rows(main), 1), R.id.fieldValueTV).contains("Kolkata"));

        tapRow(rows(main), 2);
        waitFor("shortener", () -> currentFragment(main) instanceof AccountSettingsURLShorthenEnableDisableFragment);
        ((Switch) currentFragment(main).getView().findViewById(R.id.link_shortner_switch)).setChecked(true);
        menuAction(main, "option 1");
        waitFor("settings", () -> currentFragment(main) instanceof AccountSettingsFragment && !ReferenceHolder.loaderVisible
                && "Yes".equals(text(row(rows(main), 2), R.id.fieldValueTV)));

        tapRow(rows(main), 3);
        waitFor("status", () -> currentFragment(main) instanceof AccountSettingsStatusSelectorFragment);
        Spinner status = currentFragment(main).getView().findViewById(R.id.status_spinner);
        // Status labels are compared without case, and the matching position is selected.
        for (int i = 0; i < status.getCount(); i++) {
            if (status.getItemAtPosition(i).toString().equalsIgnoreCase("disabled")) status.setSelection(i);
        }
        menuAction(main, "option 1");
        waitFor("settings", () -> currentFragment(main) instanceof AccountSettingsFragment && !ReferenceHolder.loaderVisible
                && "disabled".equalsIgnoreCase(text(row(rows(main), 3), R.id.fieldValueTV)));
        // The server's stored settings confirm all four changes together, including the zone's
        // full name "Asia/Kolkata".
        String settings = serverCall("get_settings", "account=" + main.getCurrentAccountID() + "&stream_type=accounts&stream_id=0");
        assertTrue(settings, settings.contains("\"posts_per_day\":5") && settings.contains("Asia/Kolkata")
                && settings.contains("\"shorten\":true") && settings.contains("\"status\":\"disabled\""));

        // The fifth row removes the account after the dialog is confirmed.
        tapRow(rows(main), 4);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // This was the only account, so removing it leaves the app's account map empty.
        waitFor("reloaded", () -> !ReferenceHolder.loaderVisible && main.postingAccounts.isEmpty());
        for (MainActivity.NavItem item : main.mNavItems) {
            assertFalse(item.mTitle.equals(uid));
        }
    }

    @Test
    public void accountResponseUpdatesTheCurrentAccountAndARemovedOneLeavesTheOthersAsTheyAre() throws Exception {
        signIn(R.id.twitter_login, newIdentity("tw"));
        // Adds a second, Facebook account to the same session through the provider's completion
        // URL, using the session's cookies.
        fetch(server.baseUrl + "login/facebook/complete/?param=add_account&uid=" + newIdentity("fb"), sessionCookies());
        MainActivity main = restart();
        assertEquals(2, main.postingAccounts.size());
        // Makes the Twitter account current, so the updates below apply to the current account.
        int current = main.postingAccounts.values().stream().filter(a -> a.provider.equals("twitter")).findFirst().get().id;
        main.setCurrentAccountID(current);
        // The count may stand in the account alone.
        ReferenceHolder.buildPostingAccountFromJSON(new org.json.JSONObject().put("account",
                new org.json.JSONObject().put("id", current).put("status", "enabled").put("scheduled_count", 7)));
        // The count sent inside the account object alone updated the stored account.
        assertEquals(7, main.postingAccounts.get(current).scheduled_count);
        ReferenceHolder.buildPostingAccountFromJSON(new org.json.JSONObject().put("account",
                new org.json.JSONObject().put("id", current).put("status", "removed")));
        // A "removed" status drops the account from the map and moves the current account to the
        // one left, the Facebook account checked next.
        assertFalse(main.postingAccounts.containsKey(current));
        com.zenrorio.zenrorio.helper_objects.PostingAccount other = main.postingAccounts.get(main.getCurrentAccountID());
        assertEquals(main.getCurrentAccountID(), other.id);
        assertEquals("facebook", other.provider);
        // Facebook accounts get a 500 word limit.
        assertEquals(500, ReferenceHolder.getWordLimitForPresentAccount(other.provider));
        // A post the server sends without an image keeps its other fields.
        Post post = new Post(new org.json.JSONObject().put("tweet_id", 1).put("text", "t").put("url", "u").put("is_custom", 0).put("published", "Posting now"));
        // A missing image URL becomes "" and not null, while the other fields, such as the
        // published text, are still read.
        assertEquals("", post.image_url);
        assertEquals("Posting now", post.timestr);
    }

    /**
     * Looks the settings list up on whatever fragment is current, because each return to settings
     * creates a new view.
     */
    private static ListView rows(MainActivity main) {
        return currentFragment(main).getView().findViewById(R.id.settingsLV);
    }

    @Test
    public void socialAccountsOfEachProviderAreAddedFromTheDrawer() throws Exception {
        signIn(R.id.linkedin_login, newIdentity("li"));
        MainActivity main = restart();
        // The buttons and names are paired by index, and each round adds one account of that
        // provider.
        int[] buttons = {R.id.btnAddTwitterAccount, R.id.btnAddFaceBookAccount, R.id.btnAddLinkedInAccount, R.id.btnAddInstaAccount};
        String[] names = {newIdentity("tw"), newIdentity("fb"), newIdentity("li"), newIdentity("ig")};
        for (int i = 0; i < buttons.length; i++) {
            clickDrawerRow(main, "Add social account");
            waitFor("add account options", () -> currentFragment(main) instanceof FragmentAddAccountOptionsDisplay);
            tap(currentFragment(main).getView().findViewById(buttons[i]));
            // Instagram first shows a dialog that must be confirmed before its sign-in page opens.
            if (buttons[i] == R.id.btnAddInstaAccount) {
                pressDialogButton(DialogInterface.BUTTON_POSITIVE);
            }
            waitFor("sign-in page", () -> currentFragment(main) instanceof FragmentWebView);
            browserSignIn(((FragmentWebView) currentFragment(main)).webView, names[i]);
            // Copied into an effectively final local so the lambda below can use it.
            String name = names[i];
            waitFor("the new account", () -> !ReferenceHolder.loaderVisible && main.mNavItems.stream().anyMatch(n -> n.mTitle.equals(name)));
        }
        // The free plan enables 3 accounts; the ones after join disabled.
        assertEquals(5, main.postingAccounts.size());
        // The Instagram account, added fifth, is past the enabled limit.
        assertEquals("disabled", main.postingAccounts.values().stream().filter(a -> a.name.equals(names[3])).findFirst().get().status);
    }

    @Test
    public void waitingInstagramPostIsSharedFromGoAheadAndThenReSharedFromThePreviousPosts() throws Exception {
        signIn(R.id.twitter_login, newIdentity("tw"));
        String ig = newIdentity("ig");
        fetch(server.baseUrl + "login/instagram/complete/?param=add_account&uid=" + ig, sessionCookies());
        MainActivity before = restart();
        int igAccount = before.postingAccounts.values().stream().filter(a -> a.name.equals(ig)).findFirst().get().id;
        // Queues a post with an image on the Instagram account, so the share flow has something to
        // share.
        serverCall("createpost/", "accounts=" + igAccount + "&text=Photo+of+the+day&img_url=" + server.baseUrl + "media/story-green.png");
        String queue = serverCall("queued_posts", "account=" + igAccount);
        // Pulls the digits after `"tweet_id":` out of the queue JSON. `(?s)` lets `.` cross line
        // breaks, and the greedy leading `.*` takes the last match; the queue holds only this one
        // post.
        String postId = queue.replaceAll("(?s).*\"tweet_id\":(\\d+).*", "$1");
        // The device's part: Instagram is installed and external storage mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        android.content.pm.PackageInfo instagram = new android.content.pm.PackageInfo();
        instagram.packageName = "com.instagram.android";
        // With the Instagram package installed, the app can target its share intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);

        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Map<String, String> data = new HashMap<>();
        data.put("for", "instagram");
        data.put("the_message", "Your Instagram post is ready");
        data.put("post_id", postId);
        // A message for Instagram builds the waiting-post notification with its actions.
        service.onMessageReceived(new RemoteMessage("server", data, null));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Fires the first action, "Go ahead", and the idle below runs what it posts to the main
        // looper.
        shadowOf(nm).getNotification(MyFirebaseMessagingService.NOTIFICATION_ID).actions[0].actionIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Starts the activity that the action asked the application to start.
        MainActivity main = (MainActivity) start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitFor("the post to share", () -> currentFragment(main) instanceof InstagramScheduleThisPostFragment && !ReferenceHolder.loaderVisible
                && "Photo of the day".equals(text(currentFragment(main).getView(), R.id.postET)));
        // The notification's post selects the Instagram account as the current one.
        assertEquals(igAccount, main.getCurrentAccountID());
        // Reads the fragment's private image field by reflection; sharing is tried only once the
        // image has loaded.
        java.lang.reflect.Field img = InstagramScheduleThisPostFragment.class.getDeclaredField("imageToBeShared"); img.setAccessible(true);
        waitFor("image", () -> img.get(currentFragment(main)) != null);
        tap(currentFragment(main).getView().findViewById(R.id.btn));
        // The share goes to Instagram's package as ACTION_SEND, with the post text on the
        // clipboard.
        Intent toInstagram = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, toInstagram.getAction());
        assertEquals("com.instagram.android", toInstagram.getPackage());
        assertEquals("Photo of the day", ((android.content.ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        // Back from Instagram: the share window closes.
        lastStarted.pause().resume();
        waitFor("window closed", () -> !(currentFragment(main) instanceof InstagramScheduleThisPostFragment) && !ReferenceHolder.loaderVisible);
        // The same activity instance, named for the part after returning.
        MainActivity later = main;
        clickDrawerRow(later, ig);
        waitFor("Instagram queue", () -> currentFragment(later) instanceof QueuedPostFragment && !ReferenceHolder.loaderVisible);
        // The menu item at index 2 on an Instagram queue opens the previous posts.
        menuAction(later, 2);
        waitFor("previous posts", () -> currentFragment(later) instanceof PreviousInstaPostsFragment && !ReferenceHolder.loaderVisible);
        View previous = item(later, R.id.rvInstaPreviousPosts, 0);
        assertEquals("Photo of the day", text(previous, R.id.tvPostTitle));
        waitFor("image", () -> !ReferenceHolder.loaderVisible);
        tap(previous.findViewById(R.id.shareOnInstagramBtn));
        waitFor("preparation", () -> currentFragment(later) instanceof InstagramSharePreparationFragment);
        // Advances the main looper three seconds so the preparation screen's delayed launch of
        // Instagram can run.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        Intent again = shadowOf(later).getNextStartedActivity();
        assertEquals("com.instagram.android", again.getPackage());
    }
}
