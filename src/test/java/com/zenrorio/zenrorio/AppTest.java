package com.zenrorio.zenrorio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.webkit.CookieManager;
import android.view.View;
import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.ZenrorioServer;

/** Starts the replacement server and does the host's and the browser's part for the tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static ZenrorioServer server;
    /** The controller of the activity started last, to pause and resume it as Android would. */
    protected static org.robolectric.android.controller.ActivityController<? extends Activity> lastStarted;
    private static final AtomicInteger identities = new AtomicInteger();

    @BeforeClass
    public static void startServer() throws Exception {
        server = ZenrorioServer.startOnce(new File("."));
    }

    /**
     * Each test is a fresh start of the app's process, as on a device: Robolectric keeps the app's
     * classes, and so their static state, from one test to the next.
     */
    @org.junit.Before
    public void freshProcess() throws Exception {
        // Permissions a device grants at install time.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE);
        ReferenceHolder.mCookieStore = null;
        ReferenceHolder.loaderVisible = false;
        ReferenceHolder.mainActivity = null;
        ReferenceHolder.db = null;
        java.lang.reflect.Field helper = DataBaseHandler.class.getDeclaredField("db_helper");
        helper.setAccessible(true);
        helper.set(null, null);
        ZenrorioRestClient.client = new com.loopj.android.http.AsyncHttpClient();
        ZenrorioRestClient.csrfCookie = null;
        com.zenrorio.zenrorio.notification_related.InstagramPostWaitingNotificationObject.awaitingScheduleFlag = false;
    }

    /** Lets no request of this test answer into the next one. */
    @org.junit.After
    public void endProcess() throws Exception {
        ZenrorioRestClient.client.cancelAllRequests(true);
        long until = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A social identity no other test has used. */
    protected static String newIdentity(String prefix) {
        return prefix + "-" + identities.incrementAndGet();
    }

    /** Runs the main looper, where loopj delivers its answers, as time passes, until the condition holds. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    /** Starts the activity the manifest names as MAIN/LAUNCHER, as Android would. */
    protected static AppCompatActivity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        assertTrue("no launcher activity in the manifest", found.size() == 1);
        main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        return start(main);
    }

    /** Starts the activity an intent names. */
    @SuppressWarnings("unchecked")
    protected static AppCompatActivity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        lastStarted = Robolectric.buildActivity(type, intent).setup();
        return (AppCompatActivity) lastStarted.get();
    }

    /** Starts what the activity asked Android to start next. */
    protected static AppCompatActivity startNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing was started", next != null);
        return start(next);
    }

    protected static Fragment currentFragment(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * The browser's part of a sign-in in FragmentWebView: loads the page the WebView was pointed
     * at, signs in as the identity, keeps the cookies in CookieManager and hands the final URL to
     * the fragment's WebViewClient.
     */
    protected static void browserSignIn(WebView webView, String uid) throws Exception {
        String page = shadowOf(webView).getLastLoadedUrl();
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(fetch(page, null).body);
        assertTrue("no sign-in form at " + page, action.find());
        Matcher param = Pattern.compile("name=\"param\" value=\"([^\"]*)\"").matcher(fetch(page, null).body);
        param.find();
        Fetched done = fetch(action.group(1) + "?param=" + param.group(1) + "&uid=" + uid,
                CookieManager.getInstance().getCookie(ReferenceHolder.BASE_URL));
        for (String cookie : done.cookies) {
            CookieManager.getInstance().setCookie(ReferenceHolder.BASE_URL, cookie);
        }
        assertTrue("no redirect after sign-in", done.location != null);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, done.location);
    }

    /** Signs in from the launcher with the login button of that provider; gives back MainActivity once the dashboard is loaded. */
    protected static MainActivity signIn(int loginButton, String uid) throws Exception {
        AppCompatActivity gateway = launch();
        waitFor("login screen", () -> currentFragment(gateway) instanceof FragmentLoginScreen);
        gateway.findViewById(loginButton).performClick();
        waitFor("sign-in page", () -> currentFragment(gateway) instanceof FragmentWebView);
        browserSignIn(((FragmentWebView) currentFragment(gateway)).webView, uid);
        MainActivity main = (MainActivity) startNext(gateway);
        waitFor("dashboard", () -> !ReferenceHolder.loaderVisible && (currentFragment(main) != null
                || org.robolectric.shadows.ShadowDialog.getLatestDialog() != null));
        return main;
    }

    /** Taps the drawer row with that title, as a user does after opening the drawer. */
    protected static void clickDrawerRow(MainActivity main, String title) throws Exception {
        android.support.v7.widget.RecyclerView list = main.findViewById(R.id.navDrawerRecyclerView);
        main.Drawer.openDrawer(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            android.support.v7.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            android.widget.TextView text = holder == null ? null : holder.itemView.findViewById(R.id.rowText);
            if (text != null && text.getText().toString().equals(title)) {
                holder.itemView.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        StringBuilder rows = new StringBuilder();
        for (MainActivity.NavItem item : main.mNavItems) {
            rows.append(item.mTitle).append(" | ");
        }
        throw new AssertionError("no drawer row " + title + " in " + rows);
    }

    /** Starts the app again (MainActivity, as the launcher does with a stored session) and waits for its screen. */
    protected static MainActivity restart() throws Exception {
        MainActivity main = (MainActivity) start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        settle(main);
        return main;
    }

    /** Waits until no loader shows and a screen is up. */
    protected static void settle(MainActivity main) throws Exception {
        waitFor("screen", () -> !ReferenceHolder.loaderVisible && currentFragment(main) != null);
    }

    /** The item view at a position of a RecyclerView, scrolled into view. */
    protected static View item(MainActivity main, int recyclerId, int position) throws Exception {
        android.support.v7.widget.RecyclerView list = main.findViewById(recyclerId);
        waitFor("item " + position, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row view at a position of a ListView, laid out as on screen. */
    protected static View row(android.widget.ListView list, int position) throws Exception {
        waitFor("row " + position, () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(Math.max(list.getWidth(), 600), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(list.getHeight(), 2000), View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps a row of a ListView. */
    protected static void tapRow(android.widget.ListView list, int position) throws Exception {
        View row = row(list, position);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses the toolbar action with that title, as a tap on it does. */
    protected static void menuAction(MainActivity main, String title) throws Exception {
        // The toolbar shows the current screen's actions once the menu is built again for it.
        main.supportInvalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) main.findViewById(R.id.tool_bar)).getMenu();
        try {
            waitFor("toolbar action " + title, () -> {
                for (int i = 0; i < menu.size(); i++) {
                    if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) return true;
                }
                return false;
            });
        } catch (AssertionError e) {
            // reported below
        }
        for (int i = 0; i < menu.size(); i++) {
            android.view.MenuItem item = menu.getItem(i);
            if (title.equals(String.valueOf(item.getTitle()))) {
                if (item.getActionView() != null) {
                    item.getActionView().performClick();
                } else {
                    menu.performIdentifierAction(item.getItemId(), 0);
                }
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) items.append(menu.getItem(i).getTitle()).append('|');
        throw new AssertionError("no toolbar action " + title + " in " + items + " on " + currentFragment(main));
    }

    /** Chooses the toolbar action with that item id (for actions shown only as an icon). */
    protected static void menuAction(MainActivity main, int itemId) throws Exception {
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) main.findViewById(R.id.tool_bar)).getMenu();
        waitFor("toolbar action " + itemId, () -> menu.findItem(itemId) != null);
        assertTrue("no toolbar action " + itemId, menu.performIdentifierAction(itemId, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the dialog on screen. */
    protected static void pressDialogButton(int which) throws Exception {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("no dialog", dialog != null && dialog.isShowing());
        android.widget.Button button = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(which) : ((android.app.AlertDialog) dialog).getButton(which);
        tap(button);
    }

    /** The device's part: an app that answers the intent, and the media permissions granted. */
    protected static void deviceApp(Intent intent, String packageName) {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Taps a view and lets the app run what the tap started. */
    protected static void tap(View view) throws Exception {
        assertTrue("not shown: " + view, view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View parent, int id) {
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }

    /** The session the app keeps, as a Cookie header. */
    protected static String sessionCookies() {
        StringBuilder cookies = new StringBuilder();
        for (cz.msebera.android.httpclient.cookie.Cookie c : ReferenceHolder.getCookieStore().getCookies()) {
            cookies.append(c.getName().trim()).append('=').append(c.getValue()).append(';');
        }
        return cookies.toString();
    }

    /** Calls the server as the signed-in app does, with the session it keeps; for arranging a test's state. */
    protected static String serverCall(String path, String form) throws Exception {
        String cookies = sessionCookies();
        HttpURLConnection c = (HttpURLConnection) new URL(ReferenceHolder.BASE_URL + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", cookies);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    protected static class Fetched {
        String body = "", location;
        List<String> cookies = new java.util.ArrayList<>();
    }

    protected static Fetched fetch(String url, String cookies) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        if (cookies != null) {
            c.setRequestProperty("Cookie", cookies);
        }
        Fetched f = new Fetched();
        f.location = c.getHeaderField("Location");
        for (java.util.Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(h.getKey())) {
                f.cookies.addAll(h.getValue());
            }
        }
        f.body = new String(c.getInputStream().readAllBytes(), "UTF-8");
        return f;
    }
}
