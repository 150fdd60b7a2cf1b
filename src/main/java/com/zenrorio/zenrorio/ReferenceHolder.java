/*
 * Holds the app-wide shared state and the helpers built on it: the application context, the main
 * activity, the REST client, the database handler, the cookie store and the image loader. Network
 * callbacks pass server JSON to the build, augment and process methods, which fill or patch the
 * account and content-stream maps owned by the main activity. The loader and warning helpers
 * switch layout views on and off by refresh type, and the retry path reloads accounts from the
 * network. Almost every method reads the static appContext or mainActivity fields, so those must
 * be assigned before any of these methods runs.
 */
package com.zenrorio.zenrorio;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrorio.zenrorio.existing_content_streams_related.display_related.ContentStreamPostObject;
import com.zenrorio.zenrorio.helper_objects.BadgeHolderAccountObject;
import com.zenrorio.zenrorio.helper_objects.EABasedContentStreamObject;
import com.zenrorio.zenrorio.helper_objects.FeedsBasedContentStreamObject;
import com.zenrorio.zenrorio.helper_objects.KeywordsBasedContentStreamObject;
import com.zenrorio.zenrorio.helper_objects.LobrariesCatogariesModel;
import com.zenrorio.zenrorio.helper_objects.PostingAccount;
import com.zenrorio.zenrorio.helper_objects.auto_posting_account;
import com.zenrorio.zenrorio.helper_objects.quick_schedule_account;
import com.zenrorio.zenrorio.instagram_previous_posts_queue.PreviousInstagramPostObject;
import com.zenrorio.zenrorio.notification_related.InstagramPostWaitingNotificationObject;
import com.zenrorio.zenrorio.schedule_edit_create_post_related.AccountFromPostInfo;
import com.loopj.android.http.PersistentCookieStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cz.msebera.android.httpclient.cookie.Cookie;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything is static and no instance is ever needed. The main activity's maps are changed only
 * inside the synchronized static methods below, so they take turns on the class lock while they
 * clear, fill or patch a map.
 */
public class ReferenceHolder {
    /**
     * NO_REFRESH, FULL_SCREEN_REFRESH (1), BOTTOM_REFRESH (2), TOP_REFRESH (3) and PARTIAL_REFRESH
     * (0) are the refresh types that the loader and warning methods branch on, and each one
     * chooses which view is shown or hidden.
     */
    public static final int NO_REFRESH = 4;
    /**
     * Created lazily by getCookieStore; read it through that method so it is never used while
     * still null.
     */
    public static PersistentCookieStore mCookieStore;
    public static final int WARNING_NO_ACCOUNT = 2;
    public static final int WARNING_UNKNOWN = 1;
    public static final String DISMISS_ACTION = "DISMISS_ACTION";
    public static final String YES_ACTION = "YES_ACTION";
    public static final String NOTIFICATION_BODY_TAP_ACTION = "NOTIFICATION_BODY_TAP_ACTION";
    public static final int FULL_SCREEN_REFRESH = 1;
    public static final int TOP_REFRESH = 3;
    public static final int BOTTOM_REFRESH = 2;
    public static final int PARTIAL_REFRESH = 0;
    /**
     * Character limits per provider. Only the Twitter constant is read by getWordLimitForTwitter;
     * the non-Twitter getter returns its own literal.
     */
    public static final int limitOnWordCountForTwitterAccount = 140;
    public static final int limitOnWordCountForFacebookAccount = 500;
    public static final int limitOnWordCountForLinkedInnAccount = 500;
    /**
     * Nothing in this class reads or writes it.
     */
    private static boolean activityVisible;
    static float android_critical_update = 2.0f;
    static int zenrorio_version = 2;
    /**
     * Reads and writes go through the synchronized accessors, so threads always see the latest
     * value.
     */
    private static int setupType = 0;
    private static int latest_available_android_app_version;
    /**
     * Needed by the toasts, the cookie store, the image loader and hideKeyboard; each of them
     * fails if this is still null.
     */
    public static Context appContext;
    /**
     * Set while one of the loaders is showing, so showProgressDialog does nothing until
     * hideProgressDialog clears it again.
     */
    public static boolean loaderVisible = false;
    /**
     * The one activity whose views, fragment manager and maps all the UI and JSON helpers here
     * work on.
     */
    public static MainActivity mainActivity;
    public static ZenrorioRestClient restClient;
    public static DataBaseHandler db;
    /**
     * Used only for PARTIAL_REFRESH; it must be created before showProgressDialog or
     * hideProgressDialog is called with that type.
     */
    public static ProgressDialog progressDialog;
    public static String BASE_URL;
    public static String time_zone = "";
    public static String email = "";
    public static boolean showSplashScreen = false;
    /**
     * Keeps the last count passed to updateTheScheduledPostCounter, so the badge can be redrawn
     * with it later.
     */
    public static int scheduledPostCountHolderForBackup = 0;
    /**
     * The action-bar badge for the scheduled-post count; it stays null until a view is attached,
     * and until then counter updates are skipped.
     */
    public static TextView tvToIndicateNumberOfSchedulledPosts;
    public static boolean firstTime = false;
    /**
     * Built once by buildImageLoader; while it is null that method still has to run.
     */
    public static ImageLoader imageLoader;
    public static String country = "";
    static int version_supported = 2;
    public static synchronized int getSetupType() {
        return setupType;
    }
    public static synchronized void setSetupType(int setupType) {
        ReferenceHolder.setupType = setupType;
    }

    public static synchronized int getLatest_available_android_app_version() {
        return latest_available_android_app_version;
    }

    public static synchronized void setLatest_available_android_app_version(int latest_available_android_app_version) {
        ReferenceHolder.latest_available_android_app_version = latest_available_android_app_version;
    }

    /**
     * The message goes through stripHtml first, so server text with markup shows as plain text and
     * not as raw tags.
     */
    public static void showToast(String message) {
        Toast.makeText(appContext, stripHtml(message), Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(String message) {
        Toast.makeText(appContext, stripHtml(message), Toast.LENGTH_LONG).show();
    }

    /**
     * Looks through the nav drawer items for an "account" entry whose id equals the parsed
     * accountID. A matching Twitter, Facebook or LinkedIn entry returns its own provider. Any
     * other provider on a match, or no match at all, falls through to "twitter". For example, a
     * matching item with provider "instagram" hits the break and returns "twitter". A non-numeric
     * accountID throws NumberFormatException from Integer.parseInt.
     */
    public static String getProviderForPresentAccount(String accountID) {
        int i = 0;
        for (; i < mainActivity.mNavItems.size(); i++) {
            MainActivity.NavItem currentItem = mainActivity.mNavItems.get(i);
            if (currentItem.mType.equals("account") && currentItem.mId == Integer.parseInt(accountID)) {
                //accounts
                if (currentItem.mProvider.equals("twitter")) {
                    return "twitter";
                } else if (currentItem.mProvider.equals("facebook")) {
                    return "facebook";
                } else if (currentItem.mProvider.equals("linkedin")) {
                    return "linkedin";
                }
                break;
            }
        }
        return "twitter";
    }

    public static void showProgressDialog(int refreshType) {
        // Only one loader may be up at a time. A second call while one is showing, whatever its
        // type, is ignored.
        if (loaderVisible == true)
            return;


        // Full screen hides the whole content frame behind the progress view. The bottom and top
        // types show a strip and leave the content visible.
        if (refreshType == FULL_SCREEN_REFRESH) {
            mainActivity.findViewById(R.id.content_frame).setVisibility(View.GONE);
            mainActivity.findViewById(R.id.progressbar_view).setVisibility(View.VISIBLE);
            loaderVisible = true;
        } else if (refreshType == BOTTOM_REFRESH) {
            mainActivity.findViewById(R.id.progress_bottom_view).setVisibility(View.VISIBLE);
            loaderVisible = true;
        } else if (refreshType == TOP_REFRESH) {
            mainActivity.findViewById(R.id.progress_top_view).setVisibility(View.VISIBLE);
            loaderVisible = true;
        } else if (refreshType == NO_REFRESH) {

        } else if (refreshType == PARTIAL_REFRESH) {
            // The dialog is shown only if it is not already up, and the flag is set only then.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
                loaderVisible = true;
            }
        }
    }

    /**
     * Mirrors showProgressDialog for the same refresh type. The flag is cleared without first
     * checking that this loader was the one showing, except for the dialog, whose flag is cleared
     * only when it really was dismissed.
     */
    public static void hideProgressDialog(int refreshType) {
        if (refreshType == FULL_SCREEN_REFRESH) {
            mainActivity.findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
            mainActivity.findViewById(R.id.progressbar_view).setVisibility(View.GONE);
            loaderVisible = false;
        } else if (refreshType == BOTTOM_REFRESH) {
            mainActivity.findViewById(R.id.progress_bottom_view).setVisibility(View.GONE);
            loaderVisible = false;
        } else if (refreshType == TOP_REFRESH) {
            mainActivity.findViewById(R.id.progress_top_view).setVisibility(View.GONE);
            loaderVisible = false;
        } else if (refreshType == NO_REFRESH) {

        } else if (refreshType == PARTIAL_REFRESH) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                loaderVisible = false;
            }
        }
    }

    public static void showNoInternetWarning(final int refreshType) {
        // Hides both warning layouts and any loader first, so a retry starts from a clean screen
        // and the loader flag is reset before the tap shows a loader again.
        hideWarning(refreshType);
        hideProgressDialog(refreshType);
        // A full-screen refresh uses the full-page warning; every other refresh type falls back to
        // the top warning strip.
        final LinearLayout warningLayout = getWarningLayout(refreshType);

        if (refreshType == FULL_SCREEN_REFRESH) {
            // The content frame is hidden for full-screen warnings, so the warning takes the place
            // of the content.
            mainActivity.findViewById(R.id.content_frame).setVisibility(View.GONE);
        }

        warningLayout.setVisibility(View.VISIBLE);
        Button tryAgain = ((Button) warningLayout.findViewWithTag("button"));
        ((TextView) warningLayout.findViewWithTag("text")).setText("No internet connection\nTap to try again");
        warningLayout.setClickable(true);
        // Tapping the warning hides it and shows the loader for the same refresh type. It then
        // waits 500 ms before restarting the account load.
        warningLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningLayout.setVisibility(View.GONE);
                ReferenceHolder.showProgressDialog(refreshType);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The retry clears the waiting-schedule flag, cancels every pending HTTP
                        // request and pops the back stack once for each entry counted beforehand.
                        // It then sets the fresh-restart use case and refetches accounts, so the
                        // screen is rebuilt from scratch.
                        InstagramPostWaitingNotificationObject.awaitingScheduleFlag = false;
                        ZenrorioRestClient.client.cancelAllRequests(true);
                        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                        // The count is read once, before the loop, because each popBackStack only
                        // queues a pop and the entries are still there while the loop runs.
                        int count = fragmentManager.getBackStackEntryCount();
                        for (int i = 0; i < count; ++i) {
                            fragmentManager.popBackStack();
                        }
                        mainActivity.setCurrentUseCaseOfThisActivity(MainActivity.CurrentUseCaseOfThisActivity.ThisIsAFreshAppRestart);
                        mainActivity.cleanUpIfNeededBeforeRequestForAccountsFromNetwork();
                        mainActivity.getAccountsFromNetworkAndReloadNavDrawer(refreshType);
                    }
                }, 500);
            }

        });

        // findViewWithTag on a view returns that view itself when its own tag matches, so this is
        // the same button. Its click is passed to the layout, so the button and the layout share
        // one retry path.
        tryAgain.findViewWithTag("button").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningLayout.performClick();
            }
        });
    }

    /**
     * After a 500 ms delay it runs the same fresh-restart sequence as the retry tap, always with
     * TOP_REFRESH, so the content stays visible under the top strip while the accounts reload.
     */
    public static void restartTheAppAfterPayment() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainActivity.setCurrentUseCaseOfThisActivity(MainActivity.CurrentUseCaseOfThisActivity.ThisIsAFreshAppRestart);
                mainActivity.cleanUpIfNeededBeforeRequestForAccountsFromNetwork();
                mainActivity.getAccountsFromNetworkAndReloadNavDrawer(TOP_REFRESH);
            }
        }, 500);
    }

    private static LinearLayout getWarningLayout(int refreshType) {
        if (refreshType == FULL_SCREEN_REFRESH) {
            return (LinearLayout) mainActivity.findViewById(R.id.llFullPageWarning);
        } else {
            return (LinearLayout) mainActivity.findViewById(R.id.llTopWarning);
        }
    }

    /**
     * Both warning layouts are hidden whatever refreshType is passed.
     */
    public static void hideWarning(int refreshType) {
        mainActivity.findViewById(R.id.llFullPageWarning).setVisibility(View.GONE);
        mainActivity.findViewById(R.id.llTopWarning).setVisibility(View.GONE);
    }

    /**
     * Clears any warning and shows the content frame again. It leaves the loader alone, so callers
     * hide the loader separately.
     */
    public static void showContent() {
        hideWarning(FULL_SCREEN_REFRESH);

        mainActivity.findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
    }

    public static PersistentCookieStore getCookieStore() {
        // Created on first use with appContext, then reused by every later caller.
        if (mCookieStore == null) {
            mCookieStore = new PersistentCookieStore(appContext);
        }
        return mCookieStore;
    }

    /**
     * Returns true as soon as one stored cookie passes isSessionCookieValid. An empty store, or a
     * store where no cookie passes, returns false.
     */
    public static boolean isUserAuthenticated() {
        PersistentCookieStore cs = getCookieStore();
        List<Cookie> cookies = cs.getCookies();
        if (cookies.isEmpty()) {
            return false;
        } else {
            for (int i = 0; i < cookies.size(); i++) {
                Cookie cookie = cookies.get(i);
                if (isSessionCookieValid(cookie))
                    return true;
            }
            return false;
        }
    }

    /**
     * All four checks must hold: the name contains "sessionid", the domain equals BASE_URL
     * exactly, the path is null, and the cookie has not expired as of now. A cookie that fails any
     * one of them does not count as a session.
     */
    private static boolean isSessionCookieValid(Cookie cookie) {
        return cookie.getName().contains("sessionid") &&
                cookie.getDomain().equals(ReferenceHolder.BASE_URL) &&
                cookie.getPath() == null &&
                !cookie.isExpired(new Date());
    }

    public static void noInternetConnection(int refreshType) {
        showNoInternetWarning(refreshType);
    }

    /**
     * Html.fromHtml drops tags and decodes entities, e.g. "<b>Saved</b> &amp; done" becomes "Saved
     * & done".
     */
    public static String stripHtml(String html) {
        return Html.fromHtml(html).toString();
    }

    public static void hideKeyboard(View editText) {
        InputMethodManager imm = (InputMethodManager) ReferenceHolder.appContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Returns false when no connection is found, after raising the no-internet warning for the
     * given refresh type, so callers can just stop their request on false.
     */
    public static boolean checkConnection(int refreshType) {

        ConnectionDetector cd = new ConnectionDetector(ReferenceHolder.mainActivity.getApplicationContext());
        Boolean isInternetPresent = cd.isConnectingToInternet();

        if (!isInternetPresent) {
            noInternetConnection(refreshType);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only the first call configures the singleton. Later calls return at once, because the loader
     * is initialised a single time.
     */
    public static void buildImageLoader() {
        if (imageLoader != null)
            return;

        imageLoader = ImageLoader.getInstance();
        // Images are cached in memory and on disk, and each target view is cleared before a new
        // load, so a recycled view does not briefly show its old image.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .build();


        // The memory cache gets 13 percent of the app's available memory. The disk cache holds at
        // most 200 files and 1024*1024*80 = 83,886,080 bytes (80 MiB).
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(ReferenceHolder.appContext)
                .memoryCacheSizePercentage(13)
                .diskCacheFileCount(200)
                .diskCacheSize(1024 * 1024 * 80)
                .defaultDisplayImageOptions(defaultOptions);
        imageLoader.init(builder.build());
    }

    /**
     * Parses the stored JSON array of scheduled posts for the account and builds a Post for each
     * element; the result is the number built. Any JSONException, for example from a malformed
     * stored string, is logged and the method returns 0.
     */
    public static int getNumberOfScheduledPostsFromDbForThisAccount(String accountID) {
        JSONArray posts = null;
        try {
            posts = new JSONArray(ReferenceHolder.db.getScheduledPosts(accountID));
            List<Post> final_posts = new ArrayList<>();
            for (int j = 0; j < posts.length(); ++j) {
                JSONObject json_post = posts.getJSONObject(j);
                Post post = new Post(json_post);
                final_posts.add(post);
            }
            return final_posts.size();
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static void updateTheScheduledPostCounter(int numberOfPostsScheduled) {
        if (tvToIndicateNumberOfSchedulledPosts == null)
            return;

        // The shared lock makes sure that two updates from different threads never interleave
        // their text, background and padding changes on the badge.
        synchronized (ScheduledPostActionBarTextUpdaterLock.getInstance()) {
            ReferenceHolder.scheduledPostCountHolderForBackup = numberOfPostsScheduled;
            tvToIndicateNumberOfSchedulledPosts.setVisibility(View.VISIBLE);

            // The colour shows the count: 0 is red, 1 to 4 is yellow and 5 or more is green. A
            // negative count makes the badge visible but leaves its text and colour unchanged.
            if (numberOfPostsScheduled == 0) {
                tvToIndicateNumberOfSchedulledPosts.setText("" + numberOfPostsScheduled);
                tvToIndicateNumberOfSchedulledPosts.setBackgroundResource(R.drawable.bg_round_cornered_square_red);
                // The padding is given in dp and turned into pixels with the screen density,
                // truncated by the int cast. At density 1.5, 5 dp is 7.5, which becomes 7 px.
                int padding = (int) (5 * appContext.getResources().getDisplayMetrics().density);
                tvToIndicateNumberOfSchedulledPosts.setPadding(padding, 0, padding, 0);
            } else if (numberOfPostsScheduled >= 1 && numberOfPostsScheduled <= 4) {
                tvToIndicateNumberOfSchedulledPosts.setText("" + numberOfPostsScheduled);
                tvToIndicateNumberOfSchedulledPosts.setBackgroundResource(R.drawable.bg_round_cornered_square_yellow);
                int padding = (int) (5 * appContext.getResources().getDisplayMetrics().density);
                tvToIndicateNumberOfSchedulledPosts.setPadding(padding, 0, padding, 0);
            } else if (numberOfPostsScheduled >= 5) {
                tvToIndicateNumberOfSchedulledPosts.setText("" + numberOfPostsScheduled);
                tvToIndicateNumberOfSchedulledPosts.setBackgroundResource(R.drawable.bg_round_cornered_square_green);
                // Counts from 10 up have two or more digits, so the side padding shrinks from 5 dp
                // to 2 dp to keep the badge narrow. At density 2.0 that is 10 px for a count of 9
                // and 4 px for a count of 10.
                if (numberOfPostsScheduled < 10) {
                    int padding = (int) (5 * appContext.getResources().getDisplayMetrics().density);
                    tvToIndicateNumberOfSchedulledPosts.setPadding(padding, 0, padding, 0);
                } else {
                    int padding = (int) (2 * appContext.getResources().getDisplayMetrics().density);
                    tvToIndicateNumberOfSchedulledPosts.setPadding(padding, 0, padding, 0);
                }
            }
        }
    }

    /**
     * Logs the width, the height and the width-to-height ratio. For example, 1080 by 720 gives
     * 1.5. The same Bitmap instance is returned.
     */
    public static Bitmap resizeTheBitMap(Bitmap originaBitmap) {
        Log.d("new_log_seq", "ReferenceHolder.resizeTheBitMap() originalWidthOfTheImage = " + (double) originaBitmap.getWidth());
        Log.d("new_log_seq", "ReferenceHolder.resizeTheBitMap() originalHeightOfTheImage = " + (double) originaBitmap.getHeight());
        double originalAspectRatioOfImage = (double) originaBitmap.getWidth() / (double) originaBitmap.getHeight();
        Log.d("new_log_seq", "ReferenceHolder.resizeTheBitMap() originalAspectRatioOfImage = " + originalAspectRatioOfImage);
        return originaBitmap;
    }

    public static String formatTheCurrentTimeForServer() {
        Date date = new Date();
        // The pattern gives a 12-hour time with an AM/PM marker, for example "02:05 PM". That
        // marker is then lowercased to "02:05 pm". The markers come from the default locale, so
        // the replacements only take effect where the locale prints "AM" and "PM".
        DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
        String result = formatter.format(date);
        result = result.replace("AM", "am");
        result = result.replace("PM", "pm");
        return result;
    }

    /**
     * Rebuilds the whole account map from data.accounts. Entries are skipped when they are the
     * "ea_admin" account named "Dashboard" or when their status is "removed".
     */
    public synchronized static void buildPostingAccountsFromJSON(JSONObject response) {
        Log.d("new_log_seq", ReferenceHolder.class + "buildPostingAccountsFromJSON() called");
        try {
            ArrayList<PostingAccount> accounts = new ArrayList<PostingAccount>();
            JSONObject respObject = response.getJSONObject("data");
            JSONArray jsonAccounts = respObject.getJSONArray("accounts");
            PostingAccount account;
            JSONObject accountObject;

            int i;
            // All entries are parsed into a local list before the map is touched. A missing
            // required field therefore throws before the clear, and the previous accounts and
            // current id stay as they were.
            for (i = 0; i < jsonAccounts.length(); i++) {
                accountObject = jsonAccounts.getJSONObject(i);
                String status = accountObject.optString("status", "");
                String name = accountObject.optString("name", "");

                if (status.equals("ea_admin") && name.equals("Dashboard"))
                    continue;

                account = new PostingAccount();
                account.id = accountObject.getInt("id");
                account.status = accountObject.getString("status");
                if (account.status.equals("removed"))
                    continue;

                account.img_url = accountObject.getString("img_url");
                account.name = accountObject.getString("name");
                account.provider = accountObject.getString("provider");
                account.account_type = accountObject.getString("account_type");
                // The position is the index in the server array, skipped entries included. If
                // index 0 is the Dashboard entry, the first kept account gets position 1.
                account.position = i;
                accounts.add(account);
            }

            // The map is emptied only after a full successful parse. Accounts are then put by id,
            // so a duplicate id keeps the later entry.
            mainActivity.postingAccounts.clear();

            for (PostingAccount postingAccount : accounts) {
                mainActivity.postingAccounts.put(postingAccount.id, postingAccount);
            }

            // The current account becomes last_account_id, or 0 when the response does not give
            // one.
            mainActivity.setCurrentAccountID(respObject.optInt("last_account_id", 0));

            Log.d("new_log_seq", ReferenceHolder.class + "buildPostingAccountsFromJSON() postingAccounts.size() = " + mainActivity.postingAccounts.size());
        } catch (Exception e) {
            Log.e("new_log_seq", ReferenceHolder.class + "buildPostingAccountsFromJSON() exception e = " + e.getMessage());
        }
    }

    /**
     * Updates the current account in place, reusing the existing object when the map has one.
     * Responses for any other account id are ignored. An exception is logged, leaving whatever
     * fields were already assigned.
     */
    public synchronized static void buildPostingAccountFromJSON(JSONObject response) {
        PostingAccount account = new PostingAccount();
        if (mainActivity.postingAccounts.get(mainActivity.getCurrentAccountID()) != null) {
            account = mainActivity.postingAccounts.get(mainActivity.getCurrentAccountID());
        }
        try {
            JSONObject respObject = response.getJSONObject("account");
            // A response for any account other than the current one returns before a field is
            // written, so late replies for an account the user has left cannot overwrite it.
            int current_account_id = respObject.getInt("id");
            if (current_account_id != mainActivity.getCurrentAccountID()) {
                return;
            }

            account.status = respObject.getString("status");
            int key;
            // When the server reports the account as removed, its entry is dropped. The current
            // account then moves to the first key in the map's iteration order, or to 0 when no
            // accounts remain.
            if (account.status.equals("removed")) {
                mainActivity.postingAccounts.remove(Integer.valueOf(account.id));
                if (mainActivity.postingAccounts.size() > 0) {
                    key = (Integer) mainActivity.postingAccounts.keySet().toArray()[0];
                    mainActivity.setCurrentAccountID(key);
                } else {
                    mainActivity.setCurrentAccountID(0);
                }
                // The removed account stays out of the map; the new current account keeps its entry.
                return;
            }
            account.id = current_account_id;
            // Each optional field falls back to 0, false or "" when absent. A partial response
            // therefore resets the missing fields on the reused object instead of keeping their
            // old values.
            account.posts_per_day = respObject.optInt("posts_per_day", 0);
            account.provider = respObject.optString("provider", "");
            account.name = respObject.optString("name", "");
            account.outside_country_stories = respObject.optBoolean("outside_country_stories", false);
            account.page_id = respObject.optString("page_id", "");
            account.account_type = respObject.optString("account_type", "");
            account.img_url = respObject.optString("img_url", "");
            account.level = respObject.optInt("level", 0);
            account.time_zone = respObject.optString("time_zone", "");
            account.user_id = respObject.optInt("user_id", 0);
            account.shorten_url = respObject.optBoolean("shorten", false);
            account.auto_approve = respObject.optBoolean("auto_approve", false);
            account.ea_auto_post = respObject.optBoolean("ea_auto_post", false);
            account.email = respObject.optString("email", "");
            // scheduled_count may arrive at the top level, inside the account, or in both places.
            // The nested value is read second and wins. For example, top 3 and nested 5 give 5.
            // When it is in neither place, the earlier count is kept.
            if (response.has("scheduled_count")) {
                account.scheduled_count = response.optInt("scheduled_count", 0);
            }
            if (respObject.has("scheduled_count")) {
                account.scheduled_count = respObject.optInt("scheduled_count", 0);
            }

            account.max_ppd = respObject.optInt("max_ppd", 0);

            // Putting the object back under the current id also adds it to the map when no entry
            // existed before the call.
            mainActivity.postingAccounts.put(mainActivity.getCurrentAccountID(), account);

        } catch (Exception e) {
            Log.e("new_log_seq", ReferenceHolder.class + "buildPostingAccountFromJSON() exception e = " + e.getMessage());
        }
    }

    /**
     * The map is cleared before parsing. A missing data or keyword_streams key makes getJSONArray
     * throw, which is logged and leaves the map empty, not stale.
     */
    public synchronized static void buildKeywordsBasedContentStreamsFromJSON(JSONObject response) {
        Log.d("new_log_seq", ReferenceHolder.class + "buildKeywordsBasedContentStreamsFromJSON() called");
        mainActivity.keywordsBasedContentStreamObjectDictionary.clear();
        try {
            if (response.getJSONObject("data").getJSONArray("keyword_streams") != null) {
                JSONArray respObjects = response.getJSONObject("data").getJSONArray("keyword_streams");
                for (int i = 0; i < respObjects.length(); i++) {
                    JSONObject respObject = respObjects.getJSONObject(i);
                    KeywordsBasedContentStreamObject keywordsBasedContentStreamObject = new KeywordsBasedContentStreamObject();
                    keywordsBasedContentStreamObject.name = respObject.optString("name", "");
                    // A stream without an id is stored under 0. When two streams share an id, the
                    // later one replaces the earlier one in the map.
                    keywordsBasedContentStreamObject.id = respObject.optInt("id", 0);
                    keywordsBasedContentStreamObject.keywords = respObject.optString("keywords", "");
                    keywordsBasedContentStreamObject.negative_keywords = respObject.optString("negative_keywords", "");
                    keywordsBasedContentStreamObject.country = respObject.optString("country", "");
                    keywordsBasedContentStreamObject.stream_type = "keywords";
                    keywordsBasedContentStreamObject.remove_global_stories = respObject.optBoolean("remove_global_stories", false);
                    keywordsBasedContentStreamObject.status = respObject.optString("status", "");
                    mainActivity.keywordsBasedContentStreamObjectDictionary.put(keywordsBasedContentStreamObject.id, keywordsBasedContentStreamObject);
                }
            }

            Log.d("new_log_seq", ReferenceHolder.class + "buildKeywordsBasedContentStreamsFromJSON() keywordsBasedCS.size() " + mainActivity.keywordsBasedContentStreamObjectDictionary.size());
        } catch (Exception e) {
            Log.e("new_log_seq", ReferenceHolder.class + "buildKeywordsBasedContentStreamsFromJSON() exception e = " + e.getCause());
        }
    }

    /**
     * Same clear-then-fill flow as the keyword streams, for library categories; only the name and
     * the id are read from each element.
     */
    public synchronized static void buildContentLibraryContentStreamsFromJSON(JSONObject response) {
        Log.d("new_log_seq", ReferenceHolder.class + "buildContentLibraryContentStreamsFromJSON() called");
        mainActivity.librariesCatogariesModelStreamObjectDictionary.clear();
        try {
            if (response.getJSONObject("data").getJSONArray("library_categories") != null) {
                JSONArray respObjects = response.getJSONObject("data").getJSONArray("library_categories");
                for (int i = 0; i < respObjects.length(); i++) {
                    JSONObject respObject = respObjects.getJSONObject(i);
                    LobrariesCatogariesModel libraryCategory = new LobrariesCatogariesModel();
                    libraryCategory.name = respObject.optString("name", "");
                    libraryCategory.id = respObject.optInt("id", 0);
                    mainActivity.librariesCatogariesModelStreamObjectDictionary.put(libraryCategory.id, libraryCategory);
                }
            }

            Log.d("new_log_seq", ReferenceHolder.class + "buildContentLibraryContentStreamsFromJSON() LobrariesCatogariesModel.size() " + mainActivity.librariesCatogariesModelStreamObjectDictionary.size());
        } catch (Exception e) {
            Log.e("new_log_seq", ReferenceHolder.class + "buildContentLibraryContentStreamsFromJSON() exception e = " + e.getCause());
        }
    }

    /**
     * Same clear-then-fill flow for feed streams. The stream type is set to "rss_feed" here and
     * not read from the server.
     */
    public synchronized static void buildRSSBasedContentStreamsFromJSON(JSONObject response) {
        Log.d("new_log_seq", ReferenceHolder.class + "buildRSSBasedContentStreamsFromJSON() called");
        mainActivity.feedsBasedContentStreamSettingsDictionary.clear();
        try {
            if (response.getJSONObject("data").getJSONArray("feed_streams") != null) {
                JSONArray respObjects = response.getJSONObject("data").getJSONArray("feed_streams");
                for (int i = 0; i < respObjects.length(); i++) {
                    JSONObject respObject = respObjects.getJSONObject(i);
                    FeedsBasedContentStreamObject feedsBasedContentStreamObject = new FeedsBasedContentStreamObject();
                    feedsBasedContentStreamObject.name = respObject.optString("name", "");
                    feedsBasedContentStreamObject.id = respObject.optInt("id", 0);
                    feedsBasedContentStreamObject.status = respObject.optString("status", "");
                    feedsBasedContentStreamObject.url = respObject.optString("url", "");
                    feedsBasedContentStreamObject.auto_post = respObject.optBoolean("auto_post", false);
                    feedsBasedContentStreamObject.company_post = respObject.optBoolean("company_post", false);
                    feedsBasedContentStreamObject.stream_type = "rss_feed";
                    feedsBasedContentStreamObject.stream_auto_post = respObject.optBoolean("stream_auto_post", false);
                    mainActivity.feedsBasedContentStreamSettingsDictionary.put(feedsBasedContentStreamObject.id, feedsBasedContentStreamObject);
                }
            }

            Log.d("new_log_seq", ReferenceHolder.class + "buildRSSBasedContentStreamsFromJSON() feedsBasedCS.size() " + mainActivity.feedsBasedContentStreamSettingsDictionary.size());
        } catch (Exception e) {
            Log.e("new_log_seq", ReferenceHolder.class + "buildRSSBasedContentStreamsFromJSON() exception e = " + e.getCause());
        }
    }

    /**
     * This map holds at most one synthetic entry, the company stream, under the fixed id -1. It is
     * added only for an EA user, so for other users the map stays empty after the clear.
     */
    public synchronized static void buildEABasedContentStreamsFromJSON(JSONObject response) {
        mainActivity.eaBasedContentStreamObjectDictionary.clear();
        try {
            if (mainActivity.is_eauser()) {
                EABasedContentStreamObject enterpriseAmbassadorBasedContentStreamObject = new EABasedContentStreamObject();
                enterpriseAmbassadorBasedContentStreamObject.id = -1;
                enterpriseAmbassadorBasedContentStreamObject.name = mainActivity.getCompany_name();
                enterpriseAmbassadorBasedContentStreamObject.stream_type = "company";
                // Only the exact status "enabled" gives an enabled stream. "disabled" and any
                // other value give "disabled".
                if (mainActivity.getEauser_status().equals("enabled"))
                    enterpriseAmbassadorBasedContentStreamObject.status = "enabled";
                else if (mainActivity.getEauser_status().equals("disabled"))
                    enterpriseAmbassadorBasedContentStreamObject.status = "disabled";
                else
                    enterpriseAmbassadorBasedContentStreamObject.status = "disabled";
                mainActivity.eaBasedContentStreamObjectDictionary.put(enterpriseAmbassadorBasedContentStreamObject.id, enterpriseAmbassadorBasedContentStreamObject);
            }
        } catch (Exception e) {

        }
    }

    public synchronized static void augmentKeywordsBasedContentStreamFromJSON(JSONObject response) {
        Log.d("new_log_seq", ReferenceHolder.class + "augmentKeywordsBasedContentStreamFromJSON() called");
        try {
            // The update applies only when the response is for the current stream and that stream
            // is already in the map. Otherwise nothing changes, and the count is only logged.
            if (response.getJSONObject("stream").getInt("id") == mainActivity.getCurrentContentStreamID()
                    && mainActivity.keywordsBasedContentStreamObjectDictionary.get(mainActivity.getCurrentContentStreamID()) != null) {

                KeywordsBasedContentStreamObject keywordsBasedContentStreamObject = mainActivity.keywordsBasedContentStreamObjectDictionary.get(mainActivity.getCurrentContentStreamID());
                JSONObject respObject = response.getJSONObject("stream");
                keywordsBasedContentStreamObject.name = respObject.optString("name", "");
                keywordsBasedContentStreamObject.keywords = respObject.optString("keywords", "");
                keywordsBasedContentStreamObject.negative_keywords = respObject.optString("negative_keywords", "");
                keywordsBasedContentStreamObject.country = respObject.optString("country", "");
                keywordsBasedContentStreamObject.stream_type = "keywords";
                keywordsBasedContentStreamObject.remove_global_stories = respObject.optBoolean("remove_global_stories", false);
                keywordsBasedContentStreamObject.status = respObject.optString("status", "");

                // The scalar fields are already written at this point. If quick_schedule_accounts
                // is missing, the exception leaves them updated while the old account list stays
                // in place.
                JSONArray quick_schedule_accounts = respObject.getJSONArray("quick_schedule_accounts");

                ArrayList<quick_schedule_account> temp = new ArrayList<>();


                for (int i = 0; i < quick_schedule_accounts.length(); ++i) {
                    JSONObject quick_schedule_account_jsonObject = quick_schedule_accounts.getJSONObject(i);

                    quick_schedule_account q_sch_acc_obj = new quick_schedule_account(quick_schedule_account_jsonObject.optBoolean("auto_post", false),
                            quick_schedule_account_jsonObject.optInt("id", 0),
                            quick_schedule_account_jsonObject.optString("img_url", ""),
                            quick_schedule_account_jsonObject.optString("name", ""),
                            quick_schedule_account_jsonObject.optString("page_id", ""),
                            quick_schedule_account_jsonObject.optString("post_themes", ""),
                            quick_schedule_account_jsonObject.optString("provider", ""),
                            quick_schedule_account_jsonObject.optInt("queued_posts_count", 0),
                            quick_schedule_account_jsonObject.optString("status", ""),
                            quick_schedule_account_jsonObject.optString("account_type", ""));

                    temp.add(q_sch_acc_obj);

                }
                // The list is built in full and then swapped in as a whole, so readers never see a
                // half-filled list.
                keywordsBasedContentStreamObject.quick_schedule_accounts = temp;

            }


            Log.d("new_log_seq", ReferenceHolder.class + "augmentKeywordsBasedContentStreamFromJSON() keywordsBasedCS.size() " + mainActivity.keywordsBasedContentStreamObjectDictionary.size());

        } catch (Exception e) {
            Log.e("new_log_seq", ReferenceHolder.class + "augmentKeywordsBasedContentStreamFromJSON() exception e = " + e.getCause());
        }
    }

    public synchronized static void augmentFeedsBasedContentStreamFromJSON(JSONObject response) {
        Log.d("new_log_seq", ReferenceHolder.class + ".augmentFeedsBasedContentStreamFromJSON() called");

        try {
            // Same current-stream and existing-entry checks as the keyword version. In this method
            // a missing entry returns early.
            if (response.getJSONObject("stream").getInt("id") == mainActivity.getCurrentContentStreamID()) {
                if (mainActivity.feedsBasedContentStreamSettingsDictionary.get(mainActivity.getCurrentContentStreamID()) == null)
                    return;

                FeedsBasedContentStreamObject feedsBasedContentStreamObject = mainActivity.feedsBasedContentStreamSettingsDictionary.get(mainActivity.getCurrentContentStreamID());
                JSONObject respObject = response.getJSONObject("stream");
                feedsBasedContentStreamObject.name = respObject.optString("name", "");
                feedsBasedContentStreamObject.status = respObject.optString("status", "");
                feedsBasedContentStreamObject.url = respObject.optString("url", "");
                feedsBasedContentStreamObject.auto_post = respObject.optBoolean("auto_post", false);
                feedsBasedContentStreamObject.company_post = respObject.optBoolean("company_post", false);
                feedsBasedContentStreamObject.stream_type = "rss_feed";
                feedsBasedContentStreamObject.stream_auto_post = respObject.optBoolean("stream_auto_post", false);


                JSONArray quick_schedule_accounts = respObject.getJSONArray("quick_schedule_accounts");
                ArrayList<quick_schedule_account> temp = new ArrayList<>();
                quick_schedule_account q_sch_acc_obj;

                for (int i = 0; i < quick_schedule_accounts.length(); ++i) {
                    JSONObject quick_schedule_account_jsonObject = quick_schedule_accounts.getJSONObject(i);
                    q_sch_acc_obj = new quick_schedule_account(quick_schedule_account_jsonObject.optBoolean("auto_post", false),
                            quick_schedule_account_jsonObject.optInt("id", 0),
                            quick_schedule_account_jsonObject.optString("img_url", ""),
                            quick_schedule_account_jsonObject.optString("name", ""),
                            quick_schedule_account_jsonObject.optString("page_id", ""),
                            quick_schedule_account_jsonObject.optString("post_themes", ""),
                            quick_schedule_account_jsonObject.optString("provider", ""),
                            quick_schedule_account_jsonObject.optInt("queued_posts_count", 0),
                            quick_schedule_account_jsonObject.optString("status", ""),
                            quick_schedule_account_jsonObject.optString("account_type", ""));

                    temp.add(q_sch_acc_obj);

                }
                feedsBasedContentStreamObject.quick_schedule_accounts = temp;
                Log.d("new_log_seq", ReferenceHolder.class + ".augmentFeedsBasedContentStreamFromJSON() quick_schedule_accounts.size() = " + feedsBasedContentStreamObject.quick_schedule_accounts.size());

                // The auto-posting accounts come from the top level of the response, not from the
                // stream object. If that array is missing, the scalar fields and the
                // quick-schedule list are already updated and the old auto-posting list stays.
                JSONArray respObject2 = response.getJSONArray("auto_posting_accounts");

                ArrayList<auto_posting_account> temp2 = new ArrayList<>();
                auto_posting_account auto_posting_accountJsonObj;


                for (int i = 0; i < respObject2.length(); ++i) {
                    JSONObject jsonobject = respObject2.getJSONObject(i);
                    auto_posting_accountJsonObj = new auto_posting_account(jsonobject.optBoolean("auto_post", false),
                            jsonobject.optInt("id", 0),
                            jsonobject.optString("img_url", ""),
                            jsonobject.optString("name", ""),
                            jsonobject.optString("page_id", ""),
                            jsonobject.optString("post_themes", ""),
                            jsonobject.optString("provider", ""),
                            jsonobject.optInt("queued_posts_count", 0),
                            jsonobject.optString("status", ""),
                            jsonobject.optString("account_type", ""));

                    temp2.add(auto_posting_accountJsonObj);

                }
                feedsBasedContentStreamObject.auto_posting_accounts = temp2;

                Log.d("new_log_seq", ReferenceHolder.class + ".augmentFeedsBasedContentStreamFromJSON() auto_posting_accounts.size() = " + feedsBasedContentStreamObject.auto_posting_accounts.size());

            }


        } catch (Exception e) {
            Log.d("new_log_seq", ReferenceHolder.class + ".augmentFeedsBasedContentStreamFromJSON() exception " + e.getMessage());
        }
    }

    /**
     * A save response updates only keywords, country, name, negative keywords and status. The
     * remove_global_stories flag and the stream type are left as they were, and a response for
     * another stream id changes nothing.
     */
    public synchronized static void processPushKeywordsBasedContentStreamSettingsResponse(JSONObject response) {
        try {
            KeywordsBasedContentStreamObject keywordsBasedContentStreamObject = mainActivity.keywordsBasedContentStreamObjectDictionary.get(mainActivity.getCurrentContentStreamID());
            if (keywordsBasedContentStreamObject != null) {
                JSONObject respObject = response.getJSONObject("stream");
                if (keywordsBasedContentStreamObject.id == respObject.optInt("id", 0)) {
                    keywordsBasedContentStreamObject.keywords = respObject.optString("keywords", "");
                    keywordsBasedContentStreamObject.country = respObject.optString("country", "");
                    keywordsBasedContentStreamObject.name = respObject.optString("name", "");
                    keywordsBasedContentStreamObject.negative_keywords = respObject.optString("negative_keywords", "");
                    keywordsBasedContentStreamObject.status = respObject.optString("status", "");
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * The scalar settings, and the auto-posting list rebuilt from the top-level
     * auto_posting_accounts array, are copied only when the ids match.
     */
    public synchronized static void processPushFeedsBasedContentStreamSettingsResponse(JSONObject response) {
        try {
            FeedsBasedContentStreamObject feedsBasedContentStreamObject = mainActivity.feedsBasedContentStreamSettingsDictionary.get(mainActivity.getCurrentContentStreamID());

            if (feedsBasedContentStreamObject != null) {
                JSONObject respObject = response.getJSONObject("stream");
                if (feedsBasedContentStreamObject.id == respObject.optInt("id", 0)) {
                    feedsBasedContentStreamObject.auto_post = respObject.optBoolean("auto_post", false);
                    feedsBasedContentStreamObject.company_post = respObject.optBoolean("company_post", false);
                    feedsBasedContentStreamObject.name = respObject.optString("name", "");
                    feedsBasedContentStreamObject.status = respObject.optString("status", "");
                    feedsBasedContentStreamObject.url = respObject.optString("url", "");
                    feedsBasedContentStreamObject.stream_auto_post = respObject.optBoolean("stream_auto_post", false);

                }


                // The auto-posting list is built whether or not the ids matched. The assignment
                // below applies it only on a match.
                JSONArray respObject2 = response.getJSONArray("auto_posting_accounts");

                ArrayList<auto_posting_account> temp2 = new ArrayList<>();
                auto_posting_account auto_posting_accountJsonObj;


                for (int i = 0; i < respObject2.length(); ++i) {
                    JSONObject jsonobject = respObject2.getJSONObject(i);
                    auto_posting_accountJsonObj = new auto_posting_account(jsonobject.optBoolean("auto_post", false),
                            jsonobject.optInt("id", 0),
                            jsonobject.optString("img_url", ""),
                            jsonobject.optString("name", ""),
                            jsonobject.optString("page_id", ""),
                            jsonobject.optString("post_themes", ""),
                            jsonobject.optString("provider", ""),
                            jsonobject.optInt("queued_posts_count", 0),
                            jsonobject.optString("status", ""),
                            jsonobject.optString("account_type", ""));

                    temp2.add(auto_posting_accountJsonObj);

                }
                if (feedsBasedContentStreamObject.id == respObject.optInt("id", 0))
                    feedsBasedContentStreamObject.auto_posting_accounts = temp2;

            }
        } catch (Exception e) {

        }
    }

    /**
     * Patches the current account in place when the response id matches it. If there is no current
     * account, the null dereference throws, is caught, and nothing is changed.
     */
    public synchronized static void augmentPostingAccountFromJSON(JSONObject response) {


        try {
            PostingAccount postingAccount = mainActivity.postingAccounts.get(mainActivity.getCurrentAccountID());
            JSONObject respObject = response.getJSONObject("account");
            if (postingAccount.id == respObject.optInt("id", 0)) {
                postingAccount.auto_approve = respObject.optBoolean("auto_approve", false);
                postingAccount.ea_auto_post = respObject.optBoolean("ea_auto_post", false);
                postingAccount.email = respObject.optString("email", "");
                postingAccount.img_url = respObject.optString("img_url", "");
                // The defaults here differ from buildPostingAccountFromJSON: level 1, max_ppd 20
                // and posts_per_day 3, instead of 0 for each, when the keys are absent.
                postingAccount.level = respObject.optInt("level", 1);
                postingAccount.max_ppd = respObject.optInt("max_ppd", 20);
                postingAccount.name = respObject.optString("name", "");
                postingAccount.outside_country_stories = respObject.optBoolean("outside_country_stories", false);
                postingAccount.page_id = respObject.optString("page_id", "");
                postingAccount.posts_per_day = respObject.optInt("posts_per_day", 3);
                postingAccount.provider = respObject.optString("provider", "");
                postingAccount.scheduled_count = respObject.optInt("scheduled_count", 0);
                postingAccount.shorten_url = respObject.optBoolean("shorten", false);
                postingAccount.status = respObject.optString("status", "");
                postingAccount.time_zone = respObject.optString("time_zone", "");
                postingAccount.total_scheduled_posts = respObject.optInt("total_scheduled_posts", 0);
                postingAccount.user_id = respObject.optInt("user_id", 0);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Adds the newly created stream to the map and makes it the current stream, so the next screen
     * opens on it. A response without an id stores the stream under 0 and selects 0.
     */
    public synchronized static void processKeywordsBasedContentStreamCreationResponse(JSONObject response) {
        try {
            JSONObject respObject = response.getJSONObject("stream");
            KeywordsBasedContentStreamObject keywordsBasedContentStreamObject = new KeywordsBasedContentStreamObject();
            keywordsBasedContentStreamObject.country = respObject.optString("country", "");
            keywordsBasedContentStreamObject.id = respObject.optInt("id", 0);
            keywordsBasedContentStreamObject.keywords = respObject.optString("keywords", "");
            keywordsBasedContentStreamObject.name = respObject.optString("name", "");
            keywordsBasedContentStreamObject.negative_keywords = respObject.optString("negative_keywords", "");
            keywordsBasedContentStreamObject.remove_global_stories = respObject.optBoolean("remove_global_stories", false);
            keywordsBasedContentStreamObject.status = respObject.optString("status", "");
            keywordsBasedContentStreamObject.stream_type = "keywords";

            mainActivity.keywordsBasedContentStreamObjectDictionary.put(keywordsBasedContentStreamObject.id, keywordsBasedContentStreamObject);
            mainActivity.setCurrentContentStreamID(keywordsBasedContentStreamObject.id);
        } catch (Exception e) {

        }
    }

    /**
     * Same as the keyword creation, but stream_auto_post is not read, so the new object keeps its
     * default for that flag.
     */
    public synchronized static void processFeedsBasedContentStreamCreationResponse(JSONObject response) {
        try {
            JSONObject respObject = response.getJSONObject("stream");
            FeedsBasedContentStreamObject feedsBasedContentStreamObject = new FeedsBasedContentStreamObject();
            feedsBasedContentStreamObject.auto_post = respObject.optBoolean("auto_post", false);
            feedsBasedContentStreamObject.company_post = respObject.optBoolean("company_post", false);
            feedsBasedContentStreamObject.id = respObject.optInt("id", 0);
            feedsBasedContentStreamObject.name = respObject.optString("name", "");
            feedsBasedContentStreamObject.status = respObject.optString("status", "");
            feedsBasedContentStreamObject.url = respObject.optString("url", "");
            feedsBasedContentStreamObject.stream_type = "rss_feed";

            mainActivity.feedsBasedContentStreamSettingsDictionary.put(feedsBasedContentStreamObject.id, feedsBasedContentStreamObject);
            mainActivity.setCurrentContentStreamID(feedsBasedContentStreamObject.id);
        } catch (Exception e) {
        }
    }

    /**
     * optJSONObject and optJSONArray return null instead of throwing, so a response without
     * data.objects gives an empty list, not an exception.
     */
    public synchronized static ArrayList<Post> buildPostsFromJSON(JSONObject response) {
        ArrayList<Post> posts = new ArrayList<Post>();

        if (response.optJSONObject("data") != null && response.optJSONObject("data").optJSONArray("objects") != null) {
            for (int i = 0; i < response.optJSONObject("data").optJSONArray("objects").length(); i++) {
                JSONObject postObject = response.optJSONObject("data").optJSONArray("objects").optJSONObject(i);
                posts.add(new Post(postObject));
            }
        }

        return posts;
    }

    /**
     * Reads objects from the top level of the response, not from under data. Each entry keeps only
     * its text and image URL, with "" when a field is absent.
     */
    public synchronized static ArrayList<PreviousInstagramPostObject> buildPreviousInstagramPostsFromJSON(JSONObject response) {
        ArrayList<PreviousInstagramPostObject> posts = new ArrayList<PreviousInstagramPostObject>();

        if (response.optJSONArray("objects") != null) {
            for (int i = 0; i < response.optJSONArray("objects").length(); i++) {
                JSONObject postObject = response.optJSONArray("objects").optJSONObject(i);
                PreviousInstagramPostObject previousInstagramPostObject = new PreviousInstagramPostObject();
                previousInstagramPostObject.text = postObject.optString("text", "");
                previousInstagramPostObject.image_url = postObject.optString("image_url", "");
                posts.add(previousInstagramPostObject);
            }
        }

        return posts;
    }

    /**
     * Same lookup as buildPostsFromJSON, but each element becomes a ContentStreamPostObject.
     */
    public synchronized static ArrayList<ContentStreamPostObject> buildContentStreamPostsFromJSON(JSONObject response) {
        ArrayList<ContentStreamPostObject> posts = new ArrayList<ContentStreamPostObject>();

        if (response.optJSONObject("data") != null && response.optJSONObject("data").optJSONArray("objects") != null) {

            for (int i = 0; i < response.optJSONObject("data").optJSONArray("objects").length(); i++) {
                JSONObject postObject = response.optJSONObject("data").optJSONArray("objects").optJSONObject(i);
                posts.add(new ContentStreamPostObject(postObject));
            }
        }

        return posts;
    }

    /**
     * A missing accounts array returns an empty list. An error partway through returns the
     * accounts parsed before the failing element.
     */
    public synchronized static ArrayList<AccountFromPostInfo> processAccountsFromPostInfo(JSONObject response) {
        ArrayList<AccountFromPostInfo> accountFromPostInfoArrayList = new ArrayList<AccountFromPostInfo>();

        try {
            JSONArray accountArray = response.getJSONArray("accounts");
            for (int j = 0; j < accountArray.length(); ++j) {
                JSONObject accountObject = accountArray.getJSONObject(j);
                AccountFromPostInfo accountFromPostInfo = new AccountFromPostInfo();
                accountFromPostInfo.id = accountObject.optInt("id", 0);
                accountFromPostInfo.image_url = accountObject.optString("image_url", "");
                accountFromPostInfo.name = accountObject.optString("name", "");
                accountFromPostInfo.post_published = accountObject.optBoolean("post_published", false);
                accountFromPostInfo.provider = accountObject.optString("provider", "");
                accountFromPostInfo.checked = accountObject.optBoolean("checked", false);
                accountFromPostInfoArrayList.add(accountFromPostInfo);
            }
        } catch (Exception e) {
        }

        return accountFromPostInfoArrayList;
    }

    public synchronized static void prepareBadgeHolderAccountsIfPossibleFromTheResponse(JSONObject response) {

        // The map is cleared first and saved at the end in every case. A response without
        // accounts_list therefore saves an empty badge-holder map.
        mainActivity.badgeHolderAccounts.clear();

        JSONArray badgeHolderAccountsJSONArr = response.optJSONArray("accounts_list");
        if (badgeHolderAccountsJSONArr != null) {
            Log.d("new_log_seq_specific", "ReferenceHolder.prepareBadgeHolderAccounts() accounts_list = " + badgeHolderAccountsJSONArr.toString());
            int i = 0;
            for (; i < badgeHolderAccountsJSONArr.length(); ++i) {
                JSONObject badgeHolderAccountJSONObject = badgeHolderAccountsJSONArr.optJSONObject(i);
                BadgeHolderAccountObject badgeHolderAccountObject = new BadgeHolderAccountObject(badgeHolderAccountJSONObject);
                // Entries are keyed by the id that the object takes from its JSON, so a duplicate
                // id keeps the later entry.
                mainActivity.badgeHolderAccounts.put(badgeHolderAccountObject.id, badgeHolderAccountObject);
            }
        }

        mainActivity.saveBadgeHolderAccountsForMainActivity();
    }

    public static int getWordLimitForTwitter() {
        return limitOnWordCountForTwitterAccount;
    }

    public static int getWordLimitForNonTwitterAccount() {
        return 500;
    }

    /**
     * Any provider other than exactly "twitter", null included, gets the 500 limit. For example,
     * "twitter" gives 140, while "Twitter" or null gives 500.
     */
    public static int getWordLimitForPresentAccount(String presentProvider) {
        if (!"twitter".equals(presentProvider)) return getWordLimitForNonTwitterAccount();
        return getWordLimitForTwitter();
    }

    /**
     * The three stream kinds, matching the keyword, feed and EA maps that the builders above fill.
     */
    public enum ContentStreamTypes {
        KeywordsBased,
        FeedsBased,
        EABased;
    }

}
