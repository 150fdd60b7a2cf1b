/*
 * Shows a static page of keyword tips in a single TextView. The page is one HTML string that
 * Html.fromHtml turns into styled text when the view is created. Each time the fragment resumes,
 * it sets the host toolbar title to Help. It also clears the options menu, so no action items
 * appear while it is shown.
 */
package com.zenrorio.zenrorio;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

@SuppressWarnings("ALL")
public class FragmentHelp extends Fragment {

    @Override
    public void onAttach(Activity activity) {
        // Only calls the superclass; the fragment keeps no reference to the activity.
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the title is set on every resume, it is restored after another screen has
        // changed it; ReferenceHolder.mainActivity must already be set when this runs.
        ReferenceHolder.mainActivity.setToolbarTitle("Help");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.help, container, false);

        TextView tvHelpText= (TextView)rootView.findViewById(R.id.tvHelpText);
        setText(tvHelpText);

        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the framework would not call onCreateOptionsMenu on this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,
                                    MenuInflater inflater) {
        // Clearing the menu removes items that the activity or earlier fragments added, so this
        // screen shows none.
        menu.clear();
    }
    
    private void setText(TextView tvHelpText) {
        // Html.fromHtml supports only part of HTML. Headings, paragraphs, bold and line breaks
        // come through, but tags and attributes it does not handle are dropped, so the rendered
        // page may not follow the markup exactly. To change the tips, edit this string: the h2
        // sections and p blocks render in order, and bold marks each tip's headline.
        String textToShow="<h1 style=\"color:#6dbd63;\">Keyword Optimization Tips</h1>" +
                "<p>Your keywords determine the content that will be recommended to you. Choosing the right keywords will ensure that you get only relevant stories in your feed. " +
                "Here are a few tips on choosing a good set of keywords for your ZenroRio account:</p>" +

                "<h2>DO's:</h2>" +
                "<p>" +
                "<b> - Think of words/phrases that are likely to be present frequently in articles that you would like to share</b> and add them as a comma separated list." +
                "</p>" +
                "<p>" +
                "<b> - Keep the length of each key phrase from 1 to 3 words.</b>" +
                "</p>" +
                "<p>" +
                "<b> - Add at least 4-5 comma separated keywords</b> for best results" +
                "</p>" +
                "<p>" +
                "<b> - Use negative keywords to remove ambiguity from your main keywords.</b> For example, to share content about “eagles” (birds), you would want to avoid ambiguity with stories about sports teams that contain the word “Eagles” in their name. This can be done by setting your negative keywords to “sports, team, football”. " +
                "</p>" +
                "<p>" +
                "<b> - If your niche is very specific, then add broader themed keywords along with the niche specific ones.</b> For example, if your business sells Moroccan lighting, then ‘Moroccan lighting’ and ‘Moroccan lamps’ as specific key phrases are likely to yield very few or no stories. However, adding broader key phrases alongside like 'home decor', 'interior decor' may yield some relevant results. " +
                "</p>" +
                "<p>" +
                "<b> - Adding popular brand names related to your industry as keywords can generate relevant stories.</b> For example, if you are an internet marketer, then 'Google', 'Facebook', 'Twitter' as keywords can fetch stories about these brands, which are likely to be of interest to your audience. Similarly if you are a high-end fashion retailer, then including the brand names that you sell as keywords can fetch interesting stories about them." +
                "</p>" +

                "<h2>DON'Ts:</b></h2>" +
                "<p>" +
                "<b> - Do not use location/destination names as standalone keywords, instead use them as a part of key phrases.</b> If you are looking for some geo-specificity in your content suggestions, then pair the location/destination names with your niche specific words/phrases to form your keywords. " +
                "For example, if you are looking for stories on cultural and musical events in Chicago, then rather than using a keyword set similar to ‘Chicago, music, dance, theatre’, use the paired version : 'Chicago music, Chicago dance, Chicago theatre'. " +
                "Using Chicago alone as a keyword can give irrelevant results, which may not be related to music, theatre or dance." +
                "</p>" +

                "<p>" +
                "<b> - Do not use ambiguous or generic words as keywords.</b> For example, if you are looking for stories on cyber security, then using 'security' as one of your keywords could result in irrelevant stories, as the word ‘security’ could be used in contexts other than in relation to cyber security. " +
                "Instead, using ‘online privacy’, ‘internet security’ or similar keywords would yield relevant results." +
                "</p>" +

                "<br>" +

                "<p>" +
                "With a little bit of experimentation with your keyword strings, you can easily optimize the performance of your feed. " +
                "So, do not stop at your first set of keyword inputs – play around with your keywords to discover the best settings for your feed." +
                "</p>" ;

        // The Spanned result carries the bold and heading styling; passing the raw string to
        // setText would show the tags as text.
        tvHelpText.setText(Html.fromHtml(textToShow));
    }
}
