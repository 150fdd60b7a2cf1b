/*
 * Shows every precurated category as a tappable word inside one text view. Tapping a category
 * copies its keywords into the shared KeywordsBasedCSSetupTOObject, sets that object's load flag
 * and pops this fragment. Step one's onResume then replaces its keyword blocks with those
 * keywords. The X menu action closes the fragment without changing the shared object.
 */
package com.zenrorio.zenrorio.add_content_streams_related.add_keywords_based_cs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenrorio.zenrorio.PrecuratedKeywordsRelated;
import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;

import java.util.ArrayList;

public class KeywordsBasedCSSetupStepOnePrecuratedSelector extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        MenuItem smartContentOption = menu.add(Menu.NONE, 1, Menu.NONE, "option 1");
        smartContentOption.setActionView(R.layout.x_button_for_options_menu);
        smartContentOption.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeThisFragment();
            }
        });
        smartContentOption.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.precurated_keywords_selector_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tv = (TextView) getView().findViewById(R.id.tv);

        Button closeButton = (Button) getView().findViewById(R.id.btnClose);
        // The button is hidden, so the X menu action is the visible way to close.
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeThisFragment();
            }
        });

        ArrayList<String> allCategories = new ArrayList<String>();
        // Copies the categories under their holder's lock, so the loop works on a private list.
        synchronized (PrecuratedKeywordsRelated.getInstance()) {
            allCategories.addAll(PrecuratedKeywordsRelated.getInstance().getAllCategories());
        }
        String categories = "";

        // Categories are joined with four spaces, e.g. ["Tech","Sports"] gives "Tech    Sports".
        for(int i = 0 ; i < allCategories.size() ; i++){
            categories = categories + allCategories.get(i);
            if(i < allCategories.size()-1){
                categories = categories + "    ";
            }
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(categories);

        // Each category gets its own clickable span; the 4 accounts for the separator spaces.
        int start = 0;
        // For that example, "Tech" covers offsets 0 to 4 and "Sports" 8 to 14. The end offset is
        // exclusive.
        for(int i = 0 ; i < allCategories.size() ; i++){
            final String inputString = allCategories.get(i);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                    ReferenceHolder.showToast(inputString);

                    prepareTheTOWithKeywords(inputString);
                    closeThisFragment();

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Keeps the link styling applied by ClickableSpan and only drops the
                    // underline.
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };

            spannableStringBuilder.setSpan(clickableSpan, start, start + inputString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = start + inputString.length();
            if(i < allCategories.size()-1){
                start = start + 4;
            }

        }
        tv.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        tv.setClickable(true);
        // Without LinkMovementMethod the spans would not receive taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Stores the keyword list and raises the flag together under the holder's lock, so step one
     * never sees one without the other.
     */
    private void prepareTheTOWithKeywords(String category){

        ArrayList<String> keywords = new ArrayList<String>();
        synchronized (PrecuratedKeywordsRelated.getInstance()) {
            keywords.addAll(PrecuratedKeywordsRelated.getInstance().getKeywordsForCategory(category));
        }

        synchronized (KeywordsBasedCSSetupTOObject.getInstance()) {
            KeywordsBasedCSSetupTOObject.getInstance().setKeywords(keywords);
            KeywordsBasedCSSetupTOObject.getInstance().setLoadSelectedSubcategories(true);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The count is read before popping. At 1, popping returns to the root screen, so the drawer
     * icon replaces the back button.
     */
    private void closeThisFragment(){
        int backStackEntryCount = ReferenceHolder.mainActivity.getSupportFragmentManager().getBackStackEntryCount();
        if (backStackEntryCount == 1) {
            ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();
        }
        ReferenceHolder.mainActivity.getSupportFragmentManager().popBackStack();
    }

}
