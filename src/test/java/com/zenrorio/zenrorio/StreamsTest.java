/*
 * Checks adding, configuring and removing content streams, both keyword-based and feed-based, by
 * walking the setup and settings screens of a restarted MainActivity. Each test seeds the account
 * with direct server calls and then taps through the fragments. It then reads the stream back,
 * either from the server or from MainActivity's stream dictionaries, to confirm the edits were
 * stored. Most steps are advanced with the "option 1" menu action, and waitFor gates also wait for
 * ReferenceHolder.loaderVisible to clear. The openRow and done helpers at the end pair up, so each
 * settings edit opens one row, changes it and comes back to the list.
 */
package com.zenrorio.zenrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.zenrorio.zenrorio.add_content_streams_related.AddCSOptionsFragment;
import com.zenrorio.zenrorio.add_content_streams_related.add_feeds_based_cs.FeedsBasedCSSetupStepOne;
import com.zenrorio.zenrorio.add_content_streams_related.add_feeds_based_cs.FeedsBasedCSSetupStepTwo;
import com.zenrorio.zenrorio.add_content_streams_related.add_feeds_based_cs.FeedsBasedCSSetupStepTwoAutoPostSelection;
import com.zenrorio.zenrorio.add_content_streams_related.add_keywords_based_cs.KeywordsBasedCSSetupStepOne;
import com.zenrorio.zenrorio.add_content_streams_related.add_keywords_based_cs.KeywordsBasedCSSetupStepOnePrecuratedSelector;
import com.zenrorio.zenrorio.add_content_streams_related.add_keywords_based_cs.KeywordsBasedCSSetupStepTwo;
import com.zenrorio.zenrorio.add_content_streams_related.user_setup_related.CountryEmailTimeZoneFragment;
import com.zenrorio.zenrorio.existing_content_streams_related.display_related.ContentStreamPostsFragment;
import com.zenrorio.zenrorio.existing_content_streams_related.feeds_based_cs_settings_related.FeedsBasedCSAutoPostStoriesToTheseAccountsFragment;
import com.zenrorio.zenrorio.existing_content_streams_related.feeds_based_cs_settings_related.FeedsBasedCSNameAcceptorFragment;
import com.zenrorio.zenrorio.existing_content_streams_related.feeds_based_cs_settings_related.FeedsBasedCSOneClickToTheseAccountsFragment;
import com.zenrorio.zenrorio.existing_content_streams_related.feeds_based_cs_settings_related.FeedsBasedCSSettingsFragment;
import com.zenrorio.zenrorio.existing_content_streams_related.keywords_based_cs_settings_related.CountrySelectionFragment;
import com.zenrorio.zenrorio.existing_content_streams_related.keywords_based_cs_settings_related.GlobalStoriesEnableDisableFragment;
import com.zenrorio.zenrorio.existing_content_streams_related.keywords_based_cs_settings_related.KeywordsAcceptorFragment;
import com.zenrorio.zenrorio.existing_content_streams_related.keywords_based_cs_settings_related.KeywordsBasedCSNameAcceptorFragment;
import com.zenrorio.zenrorio.existing_content_streams_related.keywords_based_cs_settings_related.KeywordsBasedCSSettingsFragment;
import com.zenrorio.zenrorio.existing_content_streams_related.keywords_based_cs_settings_related.KeywordsBasedOneClickToTheseAccountsFragment;
import com.zenrorio.zenrorio.existing_content_streams_related.keywords_based_cs_settings_related.NegativeKeywordsAcceptorFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StreamsTest extends AppTest {

    /**
     * Root view of whichever fragment is current. It is looked up at every step because each
     * screen change replaces the fragment.
     */
    private static View screen(MainActivity main) {
        return currentFragment(main).getView();
    }

    /**
     * True when any drawer entry's title equals this text exactly. It is used to see streams
     * appear after setup and disappear after removal.
     */
    private static boolean drawerHas(MainActivity main, String title) {
        return main.mNavItems.stream().anyMatch(n -> n.mTitle.equals(title));
    }

    /** Types into the chip editor, waits for the keyword-prediction service, and taps the suggestion. */
    private static void addKeyword(MainActivity main, String typed, String suggestion) throws Exception {
        ((EditText) screen(main).findViewById(R.id.textAcceptorTV)).setText(typed);
        // Suggestions arrive from the service asynchronously, so the wait polls every row for an
        // exact match of the wanted text.
        ListView suggestions = screen(main).findViewById(R.id.suggestionsLV);
        waitFor("suggestion " + suggestion, () -> {
            for (int i = 0; i < suggestions.getAdapter().getCount(); i++) {
                if (suggestions.getAdapter().getItem(i).equals(suggestion)) return true;
            }
            return false;
        });
        // The list is scanned again after the wait to find that row's index and tap it; only the
        // first matching row is tapped.
        for (int i = 0; i < suggestions.getAdapter().getCount(); i++) {
            if (suggestions.getAdapter().getItem(i).equals(suggestion)) {
                tapRow(suggestions, i);
                return;
            }
        }
    }

    @Test
    public void keywordStreamIsAddedWithSuggestionsCuratedKeywordsAndTips() throws Exception {
        signIn(R.id.facebook_login, newIdentity("fb"));
        MainActivity main = restart();
        // No stream yet: the first-stream setup opened the keyword step by itself.
        assertTrue(currentFragment(main) instanceof KeywordsBasedCSSetupStepOne);

        // Both the tips screen and the curated-keyword selector are left by popping the back stack
        // directly, which brings back step one.
        tap(screen(main).findViewById(R.id.keywordTips));
        waitFor("tips", () -> currentFragment(main) instanceof FragmentHelp);
        assertTrue(text(screen(main), R.id.tvHelpText).startsWith("Keyword Optimization Tips"));
        main.getSupportFragmentManager().popBackStackImmediate();

        tap(screen(main).findViewById(R.id.addCuratedKeywords));
        waitFor("curated", () -> currentFragment(main) instanceof KeywordsBasedCSSetupStepOnePrecuratedSelector);
        main.getSupportFragmentManager().popBackStackImmediate();

        // "option 1" is step one's Next action. With no keyword picked it only shows a toast and
        // stays on step one.
        menuAction(main, "option 1");
        assertEquals("Please select atlest one keyword", ShadowToast.getTextOfLatestToast());
        addKeyword(main, "mark", "email marketing");
        addKeyword(main, "pyth", "python");
        // Each tapped suggestion becomes one chip in the RowLayout, so two chips are there after
        // two picks.
        RowLayout chips = screen(main).findViewById(R.id.rowLayout);
        assertEquals(2, chips.getChildCount());
        // A quick double tap on a chip's remove button removes it once.
        addKeyword(main, "seo", "seo");
        // Child 1 of a chip is its remove button. Chips go in at the front, as the stored order
        // python,email marketing shows, so child 0 is the newest, seo. Two clicks must remove it
        // only once, leaving 2 chips.
        View remove = ((android.view.ViewGroup) chips.getChildAt(0)).getChildAt(1);
        remove.performClick();
        remove.performClick();
        assertEquals(2, chips.getChildCount());
        menuAction(main, "option 1");
        waitFor("next step", () -> currentFragment(main) instanceof KeywordsBasedCSSetupStepTwo && !ReferenceHolder.loaderVisible);
        // ll2 on step two opens the 1-click accounts screen, where the first account is ticked.
        tap(screen(main).findViewById(R.id.ll2));
        waitFor("1-click accounts", () -> currentFragment(main) instanceof KeywordsBasedOneClickToTheseAccountsFragment);
        tap(row(screen(main).findViewById(R.id.lv), 0).findViewById(R.id.checkBox));
        menuAction(main, "option 1");
        waitFor("step two", () -> currentFragment(main) instanceof KeywordsBasedCSSetupStepTwo && !ReferenceHolder.loaderVisible);
        // Back on step two, the stream name is filled in with the keyword python.
        assertEquals("python", ((EditText) screen(main).findViewById(R.id.nameValueET)).getText().toString());
        menuAction(main, "option 1");
        waitFor("the new stream", () -> currentFragment(main) instanceof ContentStreamPostsFragment && !ReferenceHolder.loaderVisible
                && "python".equals(String.valueOf(main.getSupportActionBar().getTitle())));
        assertTrue(drawerHas(main, "python"));
        String settings = serverCall("get_settings", "account=0&stream_type=keywords&stream_id=" + main.getCurrentContentStreamID());
        // The stored keywords keep chip order, python first, and auto_post is true.
        assertTrue(settings, settings.contains("\"keywords\":\"python,email marketing\"") && settings.contains("\"auto_post\":true"));
    }

    @Test
    public void userWithoutEmailGivesEmailCountryAndTimeZoneAfterTheFirstStream() throws Exception {
        // A fresh Twitter identity has no stream, so restart lands on keyword step one. Saving
        // that first stream leads to the email, country and time-zone form.
        signIn(R.id.twitter_login, newIdentity("tw"));
        MainActivity main = restart();
        addKeyword(main, "seo", "seo");
        menuAction(main, "option 1");
        waitFor("email form", () -> currentFragment(main) instanceof CountryEmailTimeZoneFragment && !ReferenceHolder.loaderVisible);
        Spinner countries = screen(main).findViewById(R.id.countrySpinner);
        // United States is preselected. India and the Kolkata zone are then chosen by scanning the
        // spinner labels.
        assertEquals("United States", countries.getSelectedItem());
        for (int i = 0; i < countries.getCount(); i++) {
            if (countries.getItemAtPosition(i).equals("India")) countries.setSelection(i);
        }
        Spinner zones = screen(main).findViewById(R.id.timezoneSpinner);
        for (int i = 0; i < zones.getCount(); i++) {
            if (zones.getItemAtPosition(i).toString().contains("Kolkata")) zones.setSelection(i);
        }
        ((EditText) screen(main).findViewById(R.id.et3)).setText("writer@mail.example");
        menuAction(main, "option 1");
        waitFor("dashboard", () -> currentFragment(main) instanceof ContentStreamPostsFragment && !ReferenceHolder.loaderVisible);
        assertTrue(drawerHas(main, "seo"));
        // The response to a second stream creation carries the user's stored profile. It is read
        // for the saved email, the country code "in", the time zone and "ask_email":false.
        String settings = serverCall("create-keywod-content-stream", "account=0&keywords=python");
        assertTrue(settings, settings.contains("\"email\":\"writer@mail.example\"") && settings.contains("\"country\":\"in\"")
                && settings.contains("Asia/Kolkata") && settings.contains("\"ask_email\":false"));
    }

    @Test
    public void feedStreamIsAddedWithItsStepTwo() throws Exception {
        String uid = newIdentity("li");
        signIn(R.id.linkedin_login, uid);
        serverCall("create-keywod-content-stream", "account=0&keywords=seo");
        MainActivity main = restart();
        clickDrawerRow(main, "Add content stream");
        waitFor("options", () -> currentFragment(main) instanceof AddCSOptionsFragment);
        // Row 1 of the add-stream options is the feed-based stream.
        tapRow(screen(main).findViewById(R.id.lv), 1);
        waitFor("feed step one", () -> currentFragment(main) instanceof FeedsBasedCSSetupStepOne);
        ((EditText) screen(main).findViewById(R.id.et)).setText(server.baseUrl + "feeds/food-news.xml");
        menuAction(main, "Done");
        waitFor("feed step two", () -> currentFragment(main) instanceof FeedsBasedCSSetupStepTwo && !ReferenceHolder.loaderVisible);
        // ll1 on feed step two opens the auto-post accounts screen.
        tap(screen(main).findViewById(R.id.ll1));
        waitFor("auto-post accounts", () -> currentFragment(main) instanceof FeedsBasedCSSetupStepTwoAutoPostSelection);
        tap(row(screen(main).findViewById(R.id.lv), 0).findViewById(R.id.checkBox));
        menuAction(main, "option 1");
        waitFor("feed step two", () -> currentFragment(main) instanceof FeedsBasedCSSetupStepTwo);
        EditText name = screen(main).findViewById(R.id.nameValueET);
        // The name is prefilled from the feed itself as Food News, then replaced with Kitchen.
        assertEquals("Food News", name.getText().toString());
        name.setText("Kitchen");
        menuAction(main, "option 1");
        waitFor("the feed's stories", () -> currentFragment(main) instanceof ContentStreamPostsFragment && !ReferenceHolder.loaderVisible
                && "Kitchen".equals(String.valueOf(main.getSupportActionBar().getTitle())));
        // MainActivity's feed settings entry for the current stream id must have stream_auto_post
        // set after an auto-post account was ticked.
        assertTrue(main.feedsBasedContentStreamSettingsDictionary.get(main.getCurrentContentStreamID()).stream_auto_post);
    }

    @Test
    public void keywordStreamSettingsAreEditedAndTheStreamRemoved() throws Exception {
        signIn(R.id.facebook_login, newIdentity("fb"));
        serverCall("create-keywod-content-stream", "account=0&keywords=marketing");
        MainActivity main = restart();
        // The stream id is kept up front because it is needed after the stream has been removed.
        int stream = main.getCurrentContentStreamID();
        menuAction(main, "Settings");
        waitFor("settings", () -> currentFragment(main) instanceof KeywordsBasedCSSettingsFragment && !ReferenceHolder.loaderVisible);
        // Seven rows: keywords, negative keywords, country, global stories, 1-click accounts,
        // name, and removal at index 6, in the order they are opened below.
        waitFor("rows", () -> ((ListView) screen(main).findViewById(R.id.settingsLV)).getAdapter().getCount() == 7);

        openRow(main, 0, KeywordsAcceptorFragment.class);
        addKeyword(main, "pyth", "python");
        done(main, KeywordsBasedCSSettingsFragment.class);
        openRow(main, 1, NegativeKeywordsAcceptorFragment.class);
        ((EditText) screen(main).findViewById(R.id.et)).setText("email");
        done(main, KeywordsBasedCSSettingsFragment.class);
        openRow(main, 2, CountrySelectionFragment.class);
        Spinner countries = screen(main).findViewById(R.id.country_spinner);
        for (int i = 0; i < countries.getCount(); i++) {
            if (countries.getItemAtPosition(i).equals("United Kingdom")) countries.setSelection(i);
        }
        done(main, KeywordsBasedCSSettingsFragment.class);
        openRow(main, 3, GlobalStoriesEnableDisableFragment.class);
        ((Switch) screen(main).findViewById(R.id.selectorSwitch)).setChecked(true);
        done(main, KeywordsBasedCSSettingsFragment.class);
        openRow(main, 4, KeywordsBasedOneClickToTheseAccountsFragment.class);
        tap(row(screen(main).findViewById(R.id.lv), 0).findViewById(R.id.checkBox));
        done(main, KeywordsBasedCSSettingsFragment.class);
        openRow(main, 5, KeywordsBasedCSNameAcceptorFragment.class);
        ((EditText) screen(main).findViewById(R.id.et)).setText("Growth");
        done(main, KeywordsBasedCSSettingsFragment.class);
        // The list redraws asynchronously. The country row showing United Kingdom marks that the
        // edited values are on screen.
        waitFor("values shown", () -> "United Kingdom".equals(text(row(screen(main).findViewById(R.id.settingsLV), 2), R.id.fieldValueTV)));

        String settings = serverCall("get_settings", "account=0&stream_type=keywords&stream_id=" + stream);
        // The new keyword python is stored ahead of marketing, and the chosen country is stored as
        // its code gb.
        assertTrue(settings, settings.contains("\"keywords\":\"python,marketing\"") && settings.contains("\"negative_keywords\":\"email\"")
                && settings.contains("\"country\":\"gb\"") && settings.contains("\"remove_global_stories\":true")
                && settings.contains("\"name\":\"Growth\"") && settings.contains("\"auto_post\":true"));

        // Row 6 removes the stream after a confirmation dialog, accepted with the positive button.
        tapRow(screen(main).findViewById(R.id.settingsLV), 6);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Removal is complete when the loader is gone, "Growth" has left the drawer and some
        // fragment is shown again.
        waitFor("stream removed", () -> !ReferenceHolder.loaderVisible && !drawerHas(main, "Growth") && currentFragment(main) != null);
        // The removed id no longer has an entry in MainActivity's keyword stream dictionary.
        assertTrue(main.keywordsBasedContentStreamObjectDictionary.get(stream) == null);
    }

    @Test
    public void feedStreamSettingsAreEditedAndTheFeedRemoved() throws Exception {
        signIn(R.id.linkedin_login, newIdentity("li"));
        serverCall("add_user_feed", "account=0&feed_url=" + server.baseUrl + "feeds/tech-blog.xml");
        MainActivity main = restart();
        int stream = main.getCurrentContentStreamID();
        menuAction(main, "Settings");
        waitFor("settings", () -> currentFragment(main) instanceof FeedsBasedCSSettingsFragment && !ReferenceHolder.loaderVisible);
        // A feed stream's settings list has four rows, with removal at index 3, and its header
        // shows the feed URL.
        waitFor("rows", () -> ((ListView) screen(main).findViewById(R.id.settingsLV)).getAdapter().getCount() == 4);
        assertEquals(server.baseUrl + "feeds/tech-blog.xml", text(screen(main), R.id.tvHeader));

        openRow(main, 0, FeedsBasedCSAutoPostStoriesToTheseAccountsFragment.class);
        tap(row(screen(main).findViewById(R.id.lv), 0).findViewById(R.id.checkBox));
        done(main, FeedsBasedCSSettingsFragment.class);
        openRow(main, 1, FeedsBasedCSOneClickToTheseAccountsFragment.class);
        tap(row(screen(main).findViewById(R.id.lv), 0).findViewById(R.id.checkBox));
        done(main, FeedsBasedCSSettingsFragment.class);
        openRow(main, 2, FeedsBasedCSNameAcceptorFragment.class);
        ((EditText) screen(main).findViewById(R.id.et)).setText("Builds");
        done(main, FeedsBasedCSSettingsFragment.class);
        String settings = serverCall("get_settings", "account=0&stream_type=rss_feed&stream_id=" + stream);
        // The regex cuts everything from the "auto_posting_accounts key to the end. auto_post must
        // therefore be true before that key, and a match inside the account list does not count.
        assertTrue(settings, settings.contains("\"name\":\"Builds\"") && settings.contains("\"stream_auto_post\":true")
                && settings.replaceAll("\"auto_posting_accounts.*", "").contains("\"auto_post\":true"));

        // Row 3 removes the feed after the confirmation dialog.
        tapRow(screen(main).findViewById(R.id.settingsLV), 3);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("feed removed", () -> !ReferenceHolder.loaderVisible && !drawerHas(main, "Builds") && currentFragment(main) != null);
        assertTrue(main.feedsBasedContentStreamSettingsDictionary.get(stream) == null);
    }

    /**
     * Taps one settings row and waits until the screen of the given class is current and no longer
     * loading.
     */
    private static void openRow(MainActivity main, int position, Class<?> screen) throws Exception {
        tapRow(screen(main).findViewById(R.id.settingsLV), position);
        waitFor(screen.getSimpleName(), () -> screen.isInstance(currentFragment(main)) && !ReferenceHolder.loaderVisible);
    }

    /**
     * "option 1" acts as the sub-screen's Done. Waiting for the given class with the loader gone
     * makes sure the next row tap lands on the refreshed settings list.
     */
    private static void done(MainActivity main, Class<?> back) throws Exception {
        menuAction(main, "option 1");
        waitFor("back on " + back.getSimpleName(), () -> back.isInstance(currentFragment(main)) && !ReferenceHolder.loaderVisible);
    }
}
