package com.zenrorio.zenrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.zenrorio.zenrorio.schedule_edit_create_post_related.FragmentEditWindow;
import com.zenrorio.zenrorio.schedule_edit_create_post_related.FragmentPostSettingsAccounts;
import com.zenrorio.zenrorio.schedule_edit_create_post_related.FragmentPostSettingsHashTags;
import com.zenrorio.zenrorio.schedule_edit_create_post_related.FragmentPostSettingsPublishTime;

import com.zenrorio.zenrorio.existing_content_streams_related.display_related.ContentStreamPostsFragment;

import org.junit.Test;

public class StoriesTest extends AppTest {

    private static int count(MainActivity main) {
        android.support.v7.widget.RecyclerView list = main.findViewById(R.id.rvContentStreamPosts);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void keywordAndFeedStreamsShowTheirStoriesAndLoadMoreAtTheEnd() throws Exception {
        signIn(R.id.facebook_login, newIdentity("fb"));
        serverCall("create-keywod-content-stream", "account=0&keywords=marketing");
        serverCall("add_user_feed", "account=0&feed_url=" + server.baseUrl + "feeds/tech-blog.xml");
        MainActivity main = restart();
        assertTrue(currentFragment(main) instanceof ContentStreamPostsFragment);
        assertEquals("marketing", main.getSupportActionBar().getTitle().toString());
        assertEquals(10, count(main));
        assertTrue(text(item(main, R.id.rvContentStreamPosts, 0), R.id.tvPostTitle).toLowerCase().contains("marketing"));
        item(main, R.id.rvContentStreamPosts, 9);
        waitFor("the next page", () -> count(main) == 12);

        clickDrawerRow(main, "Tech Blog");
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
        waitFor("edit window", () -> currentFragment(main) instanceof FragmentEditWindow && !ReferenceHolder.loaderVisible);
        FragmentEditWindow window = (FragmentEditWindow) currentFragment(main);
        ListView settings = window.getView().findViewById(R.id.lvPostSettings);
        waitFor("post info", () -> settings.getAdapter() != null && settings.getAdapter().getCount() == 4);

        tapRow(settings, 0);
        waitFor("publish time", () -> currentFragment(main) instanceof FragmentPostSettingsPublishTime);
        View publish = currentFragment(main).getView();
        ((DatePicker) publish.findViewById(R.id.datePicker)).updateDate(2030, 0, 15);
        tap(publish.findViewById(R.id.rbtCustom));
        assertTrue(((RadioButton) publish.findViewById(R.id.rbtCustom)).getText().toString().contains("01/15/2030"));
        tap(publish.findViewById(R.id.btDone));

        waitFor("edit window again", () -> currentFragment(main) instanceof FragmentEditWindow);
        ListView settingsAgain = currentFragment(main).getView().findViewById(R.id.lvPostSettings);
        tapRow(settingsAgain, 1);
        waitFor("hashtags", () -> currentFragment(main) instanceof FragmentPostSettingsHashTags);
        ListView tags = currentFragment(main).getView().findViewById(R.id.lvHashTags);
        tap(row(tags, 0).findViewById(R.id.checkBox));
        String tag = text(row(tags, 0), R.id.tvTag);
        tap(currentFragment(main).getView().findViewById(R.id.btDone));

        waitFor("edit window", () -> currentFragment(main) instanceof FragmentEditWindow);
        waitFor("edit window with the tag", () -> currentFragment(main) instanceof FragmentEditWindow
                && ((EditText) currentFragment(main).getView().findViewById(R.id.editText)).getText().toString().contains(tag));
        ListView settings3 = currentFragment(main).getView().findViewById(R.id.lvPostSettings);
        tapRow(settings3, 3);
        waitFor("accounts", () -> currentFragment(main) instanceof FragmentPostSettingsAccounts);
        ListView accounts = currentFragment(main).getView().findViewById(R.id.lvAccounts);
        assertTrue(((CheckBox) row(accounts, 0).findViewById(R.id.checkBox)).isChecked());
        tap(currentFragment(main).getView().findViewById(R.id.btDone));

        waitFor("edit window", () -> currentFragment(main) instanceof FragmentEditWindow);
        tap(currentFragment(main).getView().findViewById(R.id.btScheduleButton));
        waitFor("back on the stream", () -> currentFragment(main) instanceof ContentStreamPostsFragment && !ReferenceHolder.loaderVisible);
        assertEquals("Scheduled", text(item(main, R.id.rvContentStreamPosts, 0), R.id.tvStatusDisplay));
        String queue = serverCall("queued_posts", "account=" + main.getCurrentAccountID());
        assertTrue(queue, queue.contains("01/15/2030") && queue.contains(tag));
    }
}
