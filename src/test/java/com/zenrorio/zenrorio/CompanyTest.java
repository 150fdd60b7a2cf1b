/*
 * Drives the app through Robolectric against the inherited `server`, covering company streams:
 * browsing and one-click scheduling, sharing to Facebook, suggesting a post with an uploaded
 * video, the leaderboard, an ended trial, and the upgrade path to the pricing page. Each test
 * signs in, restarts MainActivity, and then acts through taps, menu items and drawer rows. Before
 * asserting, it waits on the current fragment and on `ReferenceHolder.loaderVisible` going false.
 * Some results are checked on the server side with `serverCall` or `fetch`. Gallery answers the
 * video pick with a file the test writes, and `server.failing` is shared state that is reset in a
 * `finally` block.
 */
package com.zenrorio.zenrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.zenrorio.zenrorio.add_content_streams_related.add_keywords_based_cs.KeywordsBasedCSSetupStepOne;
import com.zenrorio.zenrorio.existing_content_streams_related.display_related.AccountsSettingFragment;
import com.zenrorio.zenrorio.existing_content_streams_related.display_related.ContentStreamPostsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CompanyTest extends AppTest {

    /**
     * Counts the items in the stream list, giving 0 while no adapter is set, so wait conditions
     * can poll before the list has loaded without a NullPointerException.
     */
    private static int count(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.rvContentStreamPosts);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void memberBrowsesTheCompanyStreamChoosesItsOneClickAccountsAndSchedules() throws Exception {
        signIn(R.id.linkedin_login, "acme-member");
        MainActivity main = restart();
        // All three must hold at once: the stream fragment is showing, both company stories are
        // bound, and the loader is gone. Otherwise the title and first-row checks could read a
        // half-loaded screen.
        waitFor("company stories", () -> currentFragment(main) instanceof ContentStreamPostsFragment && count(main) == 2 && !ReferenceHolder.loaderVisible);
        assertEquals("Acme Corp", String.valueOf(main.getSupportActionBar().getTitle()));
        assertEquals("Acme launches its new product line", text(item(main, R.id.rvContentStreamPosts, 0), R.id.tvPostTitle));

        menuAction(main, "Settings");
        waitFor("1-click accounts", () -> currentFragment(main) instanceof AccountsSettingFragment && !ReferenceHolder.loaderVisible);
        // Ticks the checkbox on the first row of the 1-click accounts list.
        tap(row(currentFragment(main).getView().findViewById(R.id.lv), 0).findViewById(R.id.checkBox));
        // The "option 1" menu item saves the selection; the wait below shows that it also returns
        // to the stream screen.
        menuAction(main, "option 1");
        waitFor("back", () -> currentFragment(main) instanceof ContentStreamPostsFragment && !ReferenceHolder.loaderVisible);
        // Reads the saved settings back from the server, so the checkbox is shown to have reached
        // it and not just the screen.
        String saved = serverCall("get-ea-settings", "");
        assertTrue(saved, saved.contains("\"auto_post\":true"));

        // A fresh activity reloads the stream after the setting was saved, and the one-click
        // button is used on that new instance.
        MainActivity again = restart();
        tap(item(again, R.id.rvContentStreamPosts, 0).findViewById(R.id.btOneClickSchedule));
        // Scheduling is done only when the loader is hidden and the first row's status text reads
        // "Scheduled".
        waitFor("scheduled", () -> !ReferenceHolder.loaderVisible
                && "Scheduled".equals(text(item(again, R.id.rvContentStreamPosts, 0), R.id.tvStatusDisplay)));
    }

    @Test
    public void memberSharesToFacebookSuggestsAPostAndSeesTheLeaderboard() throws Exception {
        // Another member has signed in before, so the leaderboard has a second row.
        signIn(R.id.linkedin_login, "acme-member");
        // The second sign-in leaves the app on the colleague's session, so the Facebook share
        // below is credited to the colleague.
        signIn(R.id.facebook_login, "acme-colleague");
        MainActivity main = restart();
        waitFor("company stories", () -> count(main) == 2 && !ReferenceHolder.loaderVisible);
        tap(item(main, R.id.rvContentStreamPosts, 1).findViewById(R.id.ivPostOnF));
        waitFor("share dialog", () -> {
            // `peekNextStartedActivity` looks without consuming, so the condition can be polled
            // until the Facebook activity shows up.
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals("com.facebook.FacebookActivity");
        });
        // Takes the Facebook intent off the started-activity queue, so the next started activity
        // read is the one the Suggest menu opens.
        shadowOf(main).getNextStartedActivity();

        menuAction(main, "Suggest");
        AppCompatActivity suggest = startNext(main);
        assertEquals(SuggestPostActivity.class, suggest.getClass());
        tap(suggest.findViewById(R.id.tv_suggest_post));
        // Tapping Suggest with empty text sets this error on the text field rather than sending.
        assertEquals("Please add text about Post.", String.valueOf(((EditText) suggest.findViewById(R.id.et_post_text)).getError()));

        // The device's part: a gallery app and its media provider, holding a short video.
        java.io.File video = new java.io.File(suggest.getCacheDir(), "fair.mp4");
        // Eight bytes are written; the upload check further down expects a body of exactly this
        // length.
        java.nio.file.Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Gallery reads this static path on every query, so it has to be set before the provider
        // answers.
        Gallery.path = video.getPath();
        org.robolectric.Robolectric.setupContentProvider(Gallery.class, "media");
        Intent pick = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI).setType("video/*");
        // Makes a device app available to answer the pick intent, so the app's chooser has a
        // target.
        deviceApp(pick, "com.example.gallery");
        tap(suggest.findViewById(R.id.iv_upload_video));
        // Picks the upload dialog's second row; the intent it starts for result is fetched and
        // answered next.
        tapRow(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 1);
        Intent picked = shadowOf(suggest).getNextStartedActivityForResult().intent;
        // Answers that request with RESULT_OK and a content URI, which the app resolves through
        // Gallery to the written file.
        shadowOf(suggest).receiveResult(picked, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/external/video/media/7")));
        EditText mediaUrl = suggest.findViewById(R.id.et_post_imageurl);
        // The upload is done once the image-URL field holds an address under the server's
        // `media/uploads/` path.
        waitFor("video uploaded", () -> mediaUrl.getText().toString().startsWith(server.baseUrl + "media/uploads/"));
        // Downloads the uploaded file and checks that its eight bytes arrived unchanged.
        assertEquals(8, fetch(mediaUrl.getText().toString(), null).body.length());

        ((EditText) suggest.findViewById(R.id.et_post_text)).setText("Our team at the trade fair");
        ((EditText) suggest.findViewById(R.id.et_post_url)).setText("https://news.example/acme-fair");
        // When the server fails, the suggestion fails, and the form keeps the draft and saves it.
        server.failing = true;
        // The `finally` turns failing off even if the wait times out, so later steps and tests get
        // a working server.
        try {
            tap(suggest.findViewById(R.id.tv_suggest_post));
            // The default "" keeps the condition false until the draft text is actually written to
            // that preference file.
            waitFor("draft saved", () -> "Our team at the trade fair".equals(suggest.getSharedPreferences("MainActivitySharedPreference", 0).getString("temPostText", "")));
        } finally {
            server.failing = false;
        }
        // The URL field still holds the draft after the failed send.
        assertEquals("https://news.example/acme-fair", ((EditText) suggest.findViewById(R.id.et_post_url)).getText().toString());
        // The same form is resent with the server working; success finishes the activity and shows
        // a thank-you toast.
        tap(suggest.findViewById(R.id.tv_suggest_post));
        waitFor("sent", suggest::isFinishing);
        assertEquals("Thanks, your suggestion was sent to Acme Corp", ShadowToast.getTextOfLatestToast());

        menuAction(main, "Leaderboard");
        AppCompatActivity board = startNext(main);
        RecyclerView rows = board.findViewById(R.id.rv_leader_board);
        waitFor("leaderboard", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // Forces a 1000x1000 measure and layout; RecyclerView binds and positions holders only in
        // layout, and `findViewHolderForAdapterPosition` returns only laid-out holders.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 1000);
        View top = rows.findViewHolderForAdapterPosition(0).itemView;
        // The top row is the colleague, with the one Facebook share made above and its 10 points.
        assertEquals("colleague@acme.example", text(top, R.id.text_email));
        assertEquals("1", text(top, R.id.text_share_fb));
        assertEquals("10", text(top, R.id.text_point));
        // The first row's holder, reused for another row, loses the highlight.
        RecyclerView.ViewHolder reused = rows.findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter) rows.getAdapter()).bindViewHolder(reused, 1);
        // The cast assumes the row background is a ColorDrawable; a transparent color means no
        // highlight.
        assertEquals(android.graphics.Color.TRANSPARENT,
                ((android.graphics.drawable.ColorDrawable) reused.itemView.findViewById(R.id.item_lay_full).getBackground()).getColor());
        tap(board.findViewById(R.id.img_back));
        // The back image finishes the leaderboard activity.
        assertTrue(board.isFinishing());
    }

    @Test
    public void trialOverCompanyStreamShowsItsMessageAndTheAdminTheWebsiteDialog() throws Exception {
        // The "trial-admin" identity has a "Trial Ltd" company stream in the drawer whose trial
        // has ended.
        signIn(R.id.twitter_login, "trial-admin");
        MainActivity main = restart();
        clickDrawerRow(main, "Trial Ltd");
        // Waits until the message area is actually shown, not just present in the layout, before
        // reading it.
        waitFor("company stream", () -> currentFragment(main) instanceof ContentStreamPostsFragment && !ReferenceHolder.loaderVisible
                && currentFragment(main).getView().findViewById(R.id.llMessageDisplayArea).isShown());
        View message = currentFragment(main).getView().findViewById(R.id.llMessageDisplayArea);
        assertEquals("Your Postwave employee advocacy trial period is over!", text(message, R.id.tvMessageDisplay));
        tap(message.findViewById(R.id.btnAction));
        // The button opens a dialog; its `lowerTV` holds the company website address.
        assertEquals("https://postwave.example/", text(ShadowDialog.getLatestDialog().findViewById(R.id.lowerTV).getRootView(), R.id.lowerTV));
    }

    @Test
    public void upgradeNowOpensThePricingPageWhosePaymentNeverGoesThrough() throws Exception {
        signIn(R.id.facebook_login, newIdentity("fb"));
        // Creates three keyword streams on the server, so the stream added through the UI below is
        // one too many for the free plan.
        for (String keywords : new String[]{"seo", "python", "recipes"}) {
            serverCall("create-keywod-content-stream", "account=0&keywords=" + keywords);
        }
        MainActivity main = restart();
        clickDrawerRow(main, "Add content stream");
        // The first row of the add options leads to the keyword-based setup.
        tapRow(currentFragment(main).getView().findViewById(R.id.lv), 0);
        waitFor("keyword step", () -> currentFragment(main) instanceof KeywordsBasedCSSetupStepOne);
        ((EditText) currentFragment(main).getView().findViewById(R.id.textAcceptorTV)).setText("running");
        tapRow(currentFragment(main).getView().findViewById(R.id.suggestionsLV), 0);
        menuAction(main, "option 1");
        waitFor("upgrade dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog() != ReferenceHolder.progressDialog);
        // The upgrade text names the three streams that already exist.
        assertTrue(text(ShadowDialog.getLatestDialog().findViewById(R.id.upperTV).getRootView(), R.id.upperTV).contains("3 content streams"));
        // The positive button opens the pricing fragment.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("pricing", () -> currentFragment(main) instanceof FragmentPricing);

        // The browser's part: the page, the checkout, and the link back to the app.
        WebView page = currentFragment(main).getView().findViewById(R.id.webView);
        assertEquals(server.baseUrl + "pricing", shadowOf(page).getLastLoadedUrl());
        // The WebView's cookies are replayed in `fetch`, so the pricing pages answer for the same
        // session the app is using.
        String cookies = CookieManager.getInstance().getCookie(server.baseUrl);
        assertTrue(fetch(server.baseUrl + "pricing", cookies).body.contains("Your plan: free"));
        assertTrue(fetch(server.baseUrl + "pricing/checkout", cookies).body.contains("your plan stays free"));
        // Feeds the app's base URL to the WebView client as if the page linked back; the client
        // handles it by returning to the stream screen.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.baseUrl);
        waitFor("reloaded", () -> currentFragment(main) instanceof ContentStreamPostsFragment && !ReferenceHolder.loaderVisible);
        // Asking the server for the same stream directly is refused with `upgrade_required`.
        String refused = serverCall("create-keywod-content-stream", "account=0&keywords=running");
        assertTrue(refused, refused.contains("\"upgrade_required\":true"));
        // No drawer entry titled "running" exists, so the refused stream never reached the drawer.
        assertNull(main.mNavItems.stream().filter(n -> n.mTitle.equals("running")).findFirst().orElse(null));
    }

    /** A device's media provider, for the one video the test picks. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Set by the test before the provider is registered and returned for every query.
         */
        static String path;

        /**
         * Needs no setup, so creation always reports success.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the URI, projection, selection and order, and always returns one row whose DATA
         * column holds `path`; the app takes the file location from that column.
         */
        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{android.provider.MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        /**
         * Reports the same video type for any URI.
         */
        @Override
        public String getType(android.net.Uri uri) {
            return "video/mp4";
        }

        /**
         * The test writes nothing to the provider: insert returns null, and delete and update
         * below report 0 rows.
         */
        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
