/*
 * Drives the app's story screens end to end under Robolectric. Each test signs in with a fresh or
 * fixed identity, creates streams with direct server calls, then restarts MainActivity so the
 * dashboard loads them. From there it taps through the UI and checks both what the screens show
 * and what the server's queue holds afterwards. Asynchronous steps are gated by waitFor
 * conditions, and many of these also require ReferenceHolder.loaderVisible to be false so a check
 * does not read a screen that is still loading. Shared singletons such as EditWindowDataSet and
 * ReferenceHolder are read and written directly alongside the UI.
 */
package com.zenrorio.zenrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.zenrorio.zenrorio.one_click_schedule_related.OneClickScheduleSetupFragment;
import com.zenrorio.zenrorio.schedule_edit_create_post_related.EditWindowDataSet;
import com.zenrorio.zenrorio.schedule_edit_create_post_related.FragmentEditWindow;
import com.zenrorio.zenrorio.schedule_edit_create_post_related.FragmentGIFSelector;
import com.zenrorio.zenrorio.schedule_edit_create_post_related.FragmentPostSettingsAccounts;
import com.zenrorio.zenrorio.schedule_edit_create_post_related.FragmentPostSettingsHashTags;
import com.zenrorio.zenrorio.schedule_edit_create_post_related.FragmentPostSettingsPublishTime;
import com.zenrorio.zenrorio.schedule_edit_create_post_related.FragmentPostSettingsRepeatPost;

import com.zenrorio.zenrorio.existing_content_streams_related.display_related.ContentStreamPostsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class StoriesTest extends AppTest {

    /**
     * Counts the story cards in the stream list. It reads 0 while the RecyclerView has no adapter
     * yet, so polling callers can use it before the first load completes.
     */
    private static int count(MainActivity main) {
        android.support.v7.widget.RecyclerView list = main.findViewById(R.id.rvContentStreamPosts);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void keywordAndFeedStreamsShowTheirStoriesAndLoadMoreAtTheEnd() throws Exception {
        // Both streams are created on the server before restart(), so the new MainActivity finds
        // them at start-up; the title check shows the keyword stream "marketing" is the one shown
        // first.
        signIn(R.id.facebook_login, newIdentity("fb"));
        serverCall("create-keywod-content-stream", "account=0&keywords=marketing");
        serverCall("add_user_feed", "account=0&feed_url=" + server.baseUrl + "feeds/tech-blog.xml");
        MainActivity main = restart();
        assertTrue(currentFragment(main) instanceof ContentStreamPostsFragment);
        assertEquals("marketing", main.getSupportActionBar().getTitle().toString());
        // The first page holds 10 stories, and the first card's title must mention the keyword it
        // was fetched for.
        assertEquals(10, count(main));
        assertTrue(text(item(main, R.id.rvContentStreamPosts, 0), R.id.tvPostTitle).toLowerCase().contains("marketing"));
        // Reaching item 9, the last card of the first page, is the end-of-list condition; the list
        // then has to grow from 10 to 12, so the next page adds 2.
        item(main, R.id.rvContentStreamPosts, 9);
        waitFor("the next page", () -> count(main) == 12);

        clickDrawerRow(main, "Tech Blog");
        // The wait needs both the feed's count of 3 and the loader hidden, because the count alone
        // could still be read from the keyword list that is being replaced.
        waitFor("feed stories", () -> count(main) == 3 && !ReferenceHolder.loaderVisible);
        assertEquals("Five lessons from shipping a mobile app", text(item(main, R.id.rvContentStreamPosts, 0), R.id.tvPostTitle));
    }

    @Test
    public void scheduleAStoryThroughTheEditWindowWithItsSettings() throws Exception {
        String uid = newIdentity("fb");
        signIn(R.id.facebook_login, uid);
        serverCall("create-keywod-content-stream", "account=0&keywords=marketing");
        MainActivity main = restart();
        View card = item(main, R.id.rvContentStreamPosts, 0);
        String title = text(card, R.id.tvPostTitle);
        tap(card.findViewById(R.id.btSchedule));
        // The edit window opens only after its data loads, so the loader must also be gone before
        // its views are read.
        waitFor("edit window", () -> currentFragment(main) instanceof FragmentEditWindow && !ReferenceHolder.loaderVisible);
        FragmentEditWindow window = (FragmentEditWindow) currentFragment(main);
        ListView settings = window.getView().findViewById(R.id.lvPostSettings);
        // The settings list fills asynchronously. Its four rows are publish time (0), hashtags
        // (1), repeat (2) and accounts (3), which are the indices tapped below.
        waitFor("post info", () -> settings.getAdapter() != null && settings.getAdapter().getCount() == 4);

        tapRow(settings, 0);
        waitFor("publish time", () -> currentFragment(main) instanceof FragmentPostSettingsPublishTime);
        View publish = currentFragment(main).getView();
        ((DatePicker) publish.findViewById(R.id.datePicker)).updateDate(2030, 0, 15);
        tap(publish.findViewById(R.id.rbtCustom));
        assertTrue(((RadioButton) publish.findViewById(R.id.rbtCustom)).getText().toString().contains("01/15/2030"));
        // Locked and unlocked, the screen is back at Automatic and shows it; Custom is chosen again.
        lastStarted.pause().resume();
        // After the pause and resume, Automatic is checked again, so the date and the Custom
        // choice are set a second time before Done.
        assertTrue(((RadioButton) publish.findViewById(R.id.rbtAutomatic)).isChecked());
        ((DatePicker) publish.findViewById(R.id.datePicker)).updateDate(2030, 0, 15);
        tap(publish.findViewById(R.id.rbtCustom));
        tap(publish.findViewById(R.id.btDone));

        waitFor("edit window again", () -> currentFragment(main) instanceof FragmentEditWindow);
        // The edit window's views are looked up again because the fragment current now is the one
        // shown after returning.
        ListView settingsAgain = currentFragment(main).getView().findViewById(R.id.lvPostSettings);
        // A text without a link gets the chosen tag at its end.
        ((EditText) currentFragment(main).getView().findViewById(R.id.editText)).setText("Worth a read");
        tapRow(settingsAgain, 1);
        waitFor("hashtags", () -> currentFragment(main) instanceof FragmentPostSettingsHashTags);
        ListView tags = currentFragment(main).getView().findViewById(R.id.lvHashTags);
        // The first tag is ticked and its text kept, so the checks below can look for that exact
        // tag in the post text and in the queue.
        tap(row(tags, 0).findViewById(R.id.checkBox));
        String tag = text(row(tags, 0), R.id.tvTag);
        tap(currentFragment(main).getView().findViewById(R.id.btDone));

        waitFor("edit window", () -> currentFragment(main) instanceof FragmentEditWindow);
        // The expected text is the original "Worth a read", one space, then the tag.
        waitFor("edit window with the tag", () -> currentFragment(main) instanceof FragmentEditWindow
                && ((EditText) currentFragment(main).getView().findViewById(R.id.editText)).getText().toString().equals("Worth a read " + tag));
        tapRow(currentFragment(main).getView().findViewById(R.id.lvPostSettings), 2);
        waitFor("repeat", () -> currentFragment(main) instanceof FragmentPostSettingsRepeatPost);
        // Each repeat field opens a dialog with a spinner. Picking position 2 in both, then OK,
        // ends up as "times_repeat":2 and "days_repeat":3 in the queue check below.
        for (int id : new int[]{R.id.ll1, R.id.ll2}) {
            tap(currentFragment(main).getView().findViewById(id));
            ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spinner)).setSelection(2);
            pressDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals("2 times", text(currentFragment(main).getView(), R.id.tvFieldValueRepeatPost));
        tap(currentFragment(main).getView().findViewById(R.id.btDone));

        waitFor("edit window", () -> currentFragment(main) instanceof FragmentEditWindow);
        // Ticking the content-library box shows the library spinner, whose drop-down rows carry
        // their own checkboxes over StateVO items.
        tap(currentFragment(main).getView().findViewById(R.id.checkBox_contentlibrary));
        Spinner libraries = currentFragment(main).getView().findViewById(R.id.spinner);
        assertTrue(libraries.isShown());
        // With a null convertView a new row is built for item 1, and ticking it marks that
        // library. The same view is then passed back as convertView for item 2.
        View chosen = libraries.getAdapter().getDropDownView(1, null, libraries);
        ((CheckBox) chosen.findViewById(R.id.checkbox)).setChecked(true);
        // The row reused for a library not chosen shows it unchecked.
        assertFalse(((CheckBox) libraries.getAdapter().getDropDownView(2, chosen, libraries).findViewById(R.id.checkbox)).isChecked());
        // The title of item 1 is what the queued post must carry as its category.
        String library = ((StateVO) libraries.getAdapter().getItem(1)).getTitle();
        ListView settings3 = currentFragment(main).getView().findViewById(R.id.lvPostSettings);
        tapRow(settings3, 3);
        waitFor("accounts", () -> currentFragment(main) instanceof FragmentPostSettingsAccounts);
        ListView accounts = currentFragment(main).getView().findViewById(R.id.lvAccounts);
        // The signed-in account comes already ticked, so Done keeps the post going to it.
        assertTrue(((CheckBox) row(accounts, 0).findViewById(R.id.checkBox)).isChecked());
        tap(currentFragment(main).getView().findViewById(R.id.btDone));

        waitFor("edit window", () -> currentFragment(main) instanceof FragmentEditWindow);
        tap(currentFragment(main).getView().findViewById(R.id.btScheduleButton));
        waitFor("back on the stream", () -> currentFragment(main) instanceof ContentStreamPostsFragment && !ReferenceHolder.loaderVisible);
        // Scheduling brings back the stream, and the first card's status now reads Scheduled.
        assertEquals("Scheduled", text(item(main, R.id.rvContentStreamPosts, 0), R.id.tvStatusDisplay));
        // The queue is read from the server directly to confirm every choice arrived: custom date,
        // tag, both repeat values and the library category.
        String queue = serverCall("queued_posts", "account=" + main.getCurrentAccountID());
        assertTrue(queue, queue.contains("01/15/2030") && queue.contains(tag) && queue.contains("\"times_repeat\":2")
                && queue.contains("\"days_repeat\":3") && queue.contains("\"category\":\"" + library + "\""));

        // With the queue full the server asks for an upgrade, and the story's text stays in the window.
        for (int n = 1; n < 10; n++) {
            // Nine filler posts go straight to the server, on top of the story scheduled above, so
            // the next schedule from the UI meets a full queue.
            serverCall("createpost/", "accounts=" + main.getCurrentAccountID() + "&text=Filler+" + n + "&date_time=&now_selected=0");
        }
        // The second story (item 1) is used, since the first one already shows as scheduled.
        tap(item(main, R.id.rvContentStreamPosts, 1).findViewById(R.id.btSchedule));
        waitFor("edit window", () -> currentFragment(main) instanceof FragmentEditWindow && !ReferenceHolder.loaderVisible);
        EditText text = currentFragment(main).getView().findViewById(R.id.editText);
        String story = text.getText().toString();
        tap(currentFragment(main).getView().findViewById(R.id.btScheduleButton));
        // The progress dialog is excluded because it is also a Dialog and could satisfy
        // getLatestDialog() while the request is still running.
        waitFor("upgrade dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog() != ReferenceHolder.progressDialog && !ReferenceHolder.loaderVisible);
        // The text field still holds the story after the refusal.
        assertEquals(story, text.getText().toString());
    }

    @Test
    public void disabledStreamIsEnabledFromItsMessage() throws Exception {
        // A fixed id is used here instead of newIdentity, and this account's stream starts
        // disabled, as the message checked below shows.
        signIn(R.id.twitter_login, "lapsed-user");
        MainActivity main = restart();
        View message = main.findViewById(R.id.llMessageDisplayArea);
        // The message area appears only after the stream data loads, so it is polled until shown.
        waitFor("message", message::isShown);
        assertEquals("Please enable this content stream to use it", text(message, R.id.tvMessageDisplay));
        tap(message.findViewById(R.id.btnAction));
        // The action button enables the stream. Stories loading with the loader gone is the sign
        // it took effect, after which the message area is hidden.
        waitFor("stories", () -> count(main) > 0 && !ReferenceHolder.loaderVisible);
        assertFalse(message.isShown());
    }

    @Test
    public void storyLinkOpensInTheAppAndFacebookShareOpensTheShareDialog() throws Exception {
        signIn(R.id.facebook_login, newIdentity("fb"));
        serverCall("create-keywod-content-stream", "account=0&keywords=seo");
        MainActivity main = restart();
        View card = item(main, R.id.rvContentStreamPosts, 0);
        tap(card.findViewById(R.id.ivPostOnF));
        // The Facebook icon starts the Facebook SDK's FacebookActivity, which shows up as the next
        // started intent instead of a browser.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", share.getComponent().getClassName());

        // Tapping the card's URL opens the link inside the app, in a fragment whose root view is
        // the WebView itself.
        tap(card.findViewById(R.id.tvUrl));
        waitFor("in-app page", () -> currentFragment(main) instanceof FragmentShowClickedLinksInWebView);
        WebView page = (WebView) currentFragment(main).getView();
        // The WebView must have been given the story's own link.
        assertEquals("https://news.example/seo-primer", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void oneClickAccountsAreChosenFromAStoryThenItsOneClickSchedules() throws Exception {
        signIn(R.id.linkedin_login, newIdentity("li"));
        serverCall("create-keywod-content-stream", "account=0&keywords=startup");
        MainActivity main = restart();
        // With no 1-click accounts chosen yet, the 1-click button opens the setup screen instead
        // of scheduling.
        tap(item(main, R.id.rvContentStreamPosts, 0).findViewById(R.id.btOneClickSchedule));
        waitFor("1-click setup", () -> currentFragment(main) instanceof OneClickScheduleSetupFragment);
        menuAction(main, "Done");
        // Done with nothing ticked only shows this toast and stays on the setup screen.
        assertEquals("Please select atlest one account", ShadowToast.getTextOfLatestToast());
        ListView accounts = currentFragment(main).getView().findViewById(R.id.lv);
        tap(row(accounts, 0).findViewById(R.id.checkBox));
        menuAction(main, "Done");
        waitFor("back on the stream", () -> currentFragment(main) instanceof ContentStreamPostsFragment && !ReferenceHolder.loaderVisible);

        // After a restart, the account chosen in setup is kept, so the 1-click button on item 1
        // schedules at once without asking.
        MainActivity again = restart();
        tap(item(again, R.id.rvContentStreamPosts, 1).findViewById(R.id.btOneClickSchedule));
        waitFor("scheduled", () -> !ReferenceHolder.loaderVisible
                && "Scheduled".equals(text(item(again, R.id.rvContentStreamPosts, 1), R.id.tvStatusDisplay)));
        String queue = serverCall("queued_posts", "account=" + again.getCurrentAccountID());
        // A count of 2 shows that finishing the setup also scheduled story 0, in addition to story
        // 1.
        assertTrue(queue, queue.contains("\"queued_posts_count\":2"));
    }

    @Test
    public void customPostFromTheFloatingButtonStandsInTheQueue() throws Exception {
        // The body runs once for Facebook and once for Twitter, each with a fresh identity and its
        // own stream, so the floating-button path is checked for both networks.
        int[] logins = {R.id.facebook_login, R.id.twitter_login};
        String[] posts = {"Our own news of the week", "Tram strike ends tonight, buses back at 6"};
        for (int i = 0; i < logins.length; i++) {
            signIn(logins[i], newIdentity("custom"));
            serverCall("create-keywod-content-stream", "account=0&keywords=python");
            MainActivity main = restart();
            // A video uploaded for an earlier post does not come with the new one.
            EditWindowDataSet.getInstance().setUploadedVideoURL(server.baseUrl + "media/uploads/earlier.mp4");
            EditWindowDataSet.getInstance().setVideoHasBeenUploaded(true);
            tap(main.findViewById(R.id.fab));
            waitFor("edit window", () -> currentFragment(main) instanceof FragmentEditWindow && !ReferenceHolder.loaderVisible);
            // Opening a new post from the floating button resets the shared EditWindowDataSet, so
            // the video flag and URL set just before come back false and empty.
            assertFalse(EditWindowDataSet.getInstance().isVideoHasBeenUploaded());
            assertEquals("", EditWindowDataSet.getInstance().getUploadedVideoURL());
            View window = currentFragment(main).getView();
            tap(window.findViewById(R.id.btScheduleButton));
            // Empty text is refused with a toast, and the window stays open.
            assertEquals("Text is empty", ShadowToast.getTextOfLatestToast());
            ((EditText) window.findViewById(R.id.editText)).setText(posts[i]);
            tap(window.findViewById(R.id.btScheduleButton));
            waitFor("window closed", () -> currentFragment(main) instanceof ContentStreamPostsFragment && !ReferenceHolder.loaderVisible);
            String queue = serverCall("queued_posts", "account=" + main.getCurrentAccountID());
            // The queued post holds the typed text and is flagged "is_custom":1.
            assertTrue(queue, queue.contains(posts[i]) && queue.contains("\"is_custom\":1"));
        }
    }

    @Test
    public void uploadedImageAndPickedGifAreAttachedToTheScheduledPost() throws Exception {
        signIn(R.id.facebook_login, newIdentity("fb"));
        serverCall("create-keywod-content-stream", "account=0&keywords=recipes");
        MainActivity main = restart();
        tap(item(main, R.id.rvContentStreamPosts, 0).findViewById(R.id.btSchedule));
        waitFor("edit window", () -> currentFragment(main) instanceof FragmentEditWindow && !ReferenceHolder.loaderVisible);

        // Makes an activity available for ACTION_IMAGE_CAPTURE, so the camera intent started by
        // Take Photo can resolve.
        deviceApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "com.example.camera");
        tap(currentFragment(main).getView().findViewById(R.id.buttonUploadImage));
        ListView choices = ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        // The upload button opens a list dialog, and row 0 is Take Photo.
        assertEquals("Take Photo", choices.getAdapter().getItem(0).toString());
        tapRow(choices, 0);
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The camera's answer is fed back by hand. A 40x30 bitmap goes in the "data" extra, which
        // is where ACTION_IMAGE_CAPTURE returns a thumbnail when no output file is given.
        shadowOf(main).receiveResult(capture, android.app.Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The upload runs asynchronously and counts as finished once the data set flags an
        // uploaded image.
        waitFor("uploaded image", () -> EditWindowDataSet.getInstance().isImageHasBeenUploaded() && !ReferenceHolder.loaderVisible);
        String image = EditWindowDataSet.getInstance().getUploadedImageURL();
        assertTrue(image, image.startsWith(server.baseUrl + "media/uploads/"));
        // An HTTP 200 from the returned URL shows the file is really stored on the test server,
        // not only named.
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(image).openConnection()).getResponseCode());

        // The image is removed before the GIF is picked.
        tap(currentFragment(main).getView().findViewById(R.id.buttonRemoveImage));
        tap(currentFragment(main).getView().findViewById(R.id.buttonUploadGIF));
        waitFor("GIF picker", () -> currentFragment(main) instanceof FragmentGIFSelector);
        WebView picker = currentFragment(main).getView().findViewById(R.id.webView);
        waitFor("GIF page", () -> "file:///android_asset/gif_list_v1.html".equals(shadowOf(picker).getLastLoadedUrl()));
        // Robolectric's WebView runs no page, so onPageFinished is called by hand. The app answers
        // by loading a javascript:init(...) URL.
        shadowOf(picker).getWebViewClient().onPageFinished(picker, "file:///android_asset/gif_list_v1.html");
        String init = shadowOf(picker).getLastLoadedUrl();
        assertTrue(init, init.startsWith("javascript:init("));
        // Stripping "javascript:init(" and the closing ")" leaves a JSON string literal.
        // JSONTokener decodes it into the inner JSON text, whose arrayPointer array lists the
        // GIFs.
        String results = (String) new org.json.JSONTokener(init.substring("javascript:init(".length(), init.length() - 1)).nextValue();
        String gif = new org.json.JSONObject(results).getJSONArray("arrayPointer").getJSONObject(0).getString("url");
        // The page's part: a tap on a GIF calls the app's bridge.
        new WebAppInterface(main).setClickedGIFUrl(gif);
        // Picking a GIF returns to the edit window.
        waitFor("edit window", () -> currentFragment(main) instanceof FragmentEditWindow);
        tap(currentFragment(main).getView().findViewById(R.id.btScheduleButton));
        waitFor("back on the stream", () -> currentFragment(main) instanceof ContentStreamPostsFragment && !ReferenceHolder.loaderVisible);
        String queue = serverCall("queued_posts", "account=" + main.getCurrentAccountID());
        // The queued post refers to a media/gif- path, so the GIF is the attachment that was sent.
        assertTrue(queue, queue.contains("media/gif-"));
    }
}
