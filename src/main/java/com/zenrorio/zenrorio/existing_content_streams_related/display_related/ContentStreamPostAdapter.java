/*
 * Binds content-stream posts into cards in a RecyclerView and turns the card buttons into
 * navigation or server requests. Each bind stores the post on its holder, then populate fills in
 * the title, image, link and provider icon. It also picks one of three footers from the viewer's
 * role and the post's published and scheduled flags. The schedule buttons hand the post to shared
 * singletons before opening an edit or setup screen. Quick scheduling, and the Facebook icon for
 * EA users, post to the schedule_post endpoint with values from whichever of three stream
 * dictionaries holds the current stream ID. A successful quick schedule copies the returned fields
 * into the list item, rewrites the matching entry in the stored JSON for that stream, and rebinds
 * the card.
 */
package com.zenrorio.zenrorio.existing_content_streams_related.display_related;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrorio.zenrorio.ZenrorioResponseHandler;
import com.zenrorio.zenrorio.ZenrorioRestClient;
import com.zenrorio.zenrorio.FragmentShowClickedLinksInWebView;
import com.zenrorio.zenrorio.IgnoreRefreshRecommendedPosts;
import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.zenrorio.zenrorio.helper_objects.EABasedContentStreamObject;
import com.zenrorio.zenrorio.helper_objects.FeedsBasedContentStreamObject;
import com.zenrorio.zenrorio.helper_objects.KeywordsBasedContentStreamObject;
import com.zenrorio.zenrorio.helper_objects.PostingAccount;
import com.zenrorio.zenrorio.one_click_schedule_related.OneClickScheduleSetupFragment;
import com.zenrorio.zenrorio.one_click_schedule_related.OneClickScheduleSetupTransferObject;
import com.zenrorio.zenrorio.schedule_edit_create_post_related.EditWindowDataSet;
import com.zenrorio.zenrorio.schedule_edit_create_post_related.FragmentEditWindow;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One adapter instance serves one list of posts. The Activity it holds is needed for
 * SharedPreferences and for Facebook share dialogs, which are built from an Activity.
 */
public class ContentStreamPostAdapter extends RecyclerView.Adapter<ContentStreamPostAdapter.PostViewHolder> {
    private static final String TAG="ContentStreamPostAdapter";
    private static final String URL_REGEX = "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";
    /**
     * Compiled once and shared by every holder, and by the URL detection helpers further down.
     */
    private static final Pattern urlPattern = Pattern.compile(URL_REGEX);
    /**
     * The same list object is read by getItemCount and onBindViewHolder, and is searched by
     * indexOf when a post is scheduled or refreshed.
     */
    private ArrayList<ContentStreamPostObject> posts = new ArrayList<>();
    private Activity context;
    /**
     * Both flags are fixed at construction. The first decides once per holder whether the Facebook
     * icon is shown. The second hides the one-click button on every card.
     */
    boolean isCurrentPostingAccountIsFacebook, hide_one_click_schedule;
    SharedPreferences sharedPreferences;
    /**
     * Read once in the constructor. A change to the stored preference is only seen by a newly
     * built adapter.
     */
    boolean is_eauser = false;

    /**
     * The cast to ArrayList means callers must pass an ArrayList; any other List implementation
     * throws ClassCastException here.
     */
    public ContentStreamPostAdapter(Activity context, List<ContentStreamPostObject> posts , boolean isCurrentPostingAccountIsFacebook , boolean hide_one_click_schedule) {
        this.context = context;
        this.posts = (ArrayList<ContentStreamPostObject>) posts;
        this.isCurrentPostingAccountIsFacebook = isCurrentPostingAccountIsFacebook;
        this.hide_one_click_schedule = hide_one_click_schedule;

        // Uses the application context, so this preference file is read independently of the
        // Activity passed in.
        this.sharedPreferences = ReferenceHolder.appContext.getSharedPreferences("AccountIDAndCSIDSave", Context.MODE_PRIVATE);
        is_eauser = sharedPreferences.getBoolean("is_eauser", false);
    }


    /**
     * Returns the live list, not a copy. Changes made through it are seen by this adapter but do
     * not notify the RecyclerView.
     */
    public ArrayList<ContentStreamPostObject> getPosts() {
        return posts;
    }

    /**
     * Swaps the backing list without calling any notify method, so the caller must trigger a
     * refresh for the new items to appear.
     */
    public void setPosts(ArrayList<ContentStreamPostObject> posts){
        this.posts = posts;
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item layout must contain every view id that PostViewHolder looks up, or its
        // constructor fails with a null view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_stream_post_layout, parent, false);
        return new PostViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PostViewHolder postViewHolder, int position) {
        // The holder keeps a reference to the bound post. Its listeners read that field when
        // clicked, so a recycled holder always acts on the post it currently shows.
        ContentStreamPostObject post = posts.get(position);
        postViewHolder.post = post;
        // populate re-sets every visibility and listener on each bind, because a recycled holder
        // may still carry the state of a different post.
        postViewHolder.populate();
    }

    /**
     * A link span that keeps URLSpan's click behaviour and link colour but draws no underline.
     */
    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super is called first because URLSpan turns underlining on there. Clearing it
            // afterwards is what removes the line.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }


    /**
     * Non-static inner class, so it can read the adapter's posts list, flags and context directly.
     */
    public  class PostViewHolder extends RecyclerView.ViewHolder{
        /**
         * Set by onBindViewHolder before populate runs. Every listener below reads it when clicked
         * rather than capturing it at bind time.
         */
        public ContentStreamPostObject post;

        public CardView cardView;
        public LinearLayout llHolder;
        public LinearLayout llTop;
        public LinearLayout llSecond;
        public LinearLayout llFooterOne;
        public LinearLayout llFooterTwo;
        public LinearLayout llFooterThree;

        public ImageView ivPostImage, ivPostOnF;
        public TextView tvPostTitle;
        public TextView tvUrl;
        public TextView tvSeparator;

        public Button btSchedule, btScheduleAgain, btOneClickSchedule;
        public TextView tvStatusDisplay;

        public TextView tvAdminEAPostDisplayStatus;

        public ImageView imgPosted;
        public TextView textShareTime;

        public PostViewHolder(View itemView){
            super(itemView);


            // Views are looked up through their parent layouts, so the layout must keep this
            // nesting. For example, btSchedule must sit inside llFooterOne.
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            llHolder = (LinearLayout) cardView.findViewById(R.id.llHolder);

            llTop = (LinearLayout) llHolder.findViewById(R.id.llTop);
            llSecond = (LinearLayout) llHolder.findViewById(R.id.llSecond);
            llFooterOne = (LinearLayout) llHolder.findViewById(R.id.llFooterOne);
            llFooterTwo = (LinearLayout) llHolder.findViewById(R.id.llFooterTwo);
            llFooterThree = (LinearLayout) llHolder.findViewById(R.id.llFooterThree);

            ivPostImage = (ImageView) llTop.findViewById(R.id.ivPostImage);
            tvPostTitle = (TextView) llTop.findViewById(R.id.tvPostTitle);

            tvUrl = (TextView) llSecond.findViewById(R.id.tvUrl);
            tvSeparator = (TextView) llSecond.findViewById(R.id.tvSeparator);

            btSchedule = (Button) llFooterOne.findViewById(R.id.btSchedule);
            ivPostOnF = (ImageView) llFooterOne.findViewById(R.id.ivPostOnF);
            // Decided once per holder from the adapter-wide flag, not per post.
            if ( isCurrentPostingAccountIsFacebook )
                ivPostOnF.setVisibility(View.VISIBLE);
            else
                ivPostOnF.setVisibility(View.GONE);
            btOneClickSchedule = (Button) llFooterOne.findViewById(R.id.btOneClickSchedule);

            tvStatusDisplay = (TextView) llFooterTwo.findViewById(R.id.tvStatusDisplay);
            btScheduleAgain = (Button) llFooterTwo.findViewById(R.id.btScheduleAgain);

            tvAdminEAPostDisplayStatus = (TextView) llFooterThree.findViewById(R.id.tvAdminEAPostDisplayStatus);

            imgPosted = (ImageView) cardView.findViewById(R.id.img_posted);
            textShareTime = (TextView) cardView.findViewById(R.id.text_share_time);
        }

        /**
         * Footers are first reset to the default (footer one only) and then overridden by the role
         * and status checks at the end. The final state is whatever the last matching branch sets.
         */
        public void populate(){
            setDetails();
            setCardClickListener();

            llFooterOne.setVisibility(View.VISIBLE);
            llFooterTwo.setVisibility(View.GONE);
            llFooterThree.setVisibility(View.GONE);
            setScheduleListener();
            setOneClickScheduleListener();
            setScheduleAgainListener();

            // Applies even when footer one is later hidden, so the button is in the right state if
            // that footer shows again.
            if ( hide_one_click_schedule )
                btOneClickSchedule.setVisibility(View.GONE);
            else
                btOneClickSchedule.setVisibility(View.VISIBLE);


            // post.provider must not be null, since equalsIgnoreCase is called on it. Any value
            // other than the four listed hides the icon.
            if( post.provider.equalsIgnoreCase("facebook") ){
                imgPosted.setVisibility(View.VISIBLE);
                imgPosted.setBackgroundResource(R.drawable.icon_posted_facebook);
            }
            else if( post.provider.equalsIgnoreCase("twitter") ){
                imgPosted.setVisibility(View.VISIBLE);
                imgPosted.setBackgroundResource(R.drawable.icon_posted_twitter);
            }
            else if( post.provider.equalsIgnoreCase("linkedin") ){
                imgPosted.setVisibility(View.VISIBLE);
                imgPosted.setBackgroundResource(R.drawable.icon_posted_linkedin);
            }else if( post.provider.equalsIgnoreCase("instagram") ){
                imgPosted.setVisibility(View.VISIBLE);
                imgPosted.setBackgroundResource(R.drawable.icon_posted_instagram);
            }else{
                imgPosted.setVisibility(View.GONE);
            }

            // EA admins only see the admin status footer on EA content streams
            if (ReferenceHolder.mainActivity.is_eauser() && ReferenceHolder.mainActivity.isEa_admin()
                    && ReferenceHolder.mainActivity.thisIsAnEAContentStream(ReferenceHolder.mainActivity.getCurrentContentStreamID()) ) {
                // Admin status footer for EA admins viewing an EA stream. This branch wins over
                // the post's own published or scheduled flags.
                llFooterOne.setVisibility(View.GONE);
                llFooterTwo.setVisibility(View.GONE);
                llFooterThree.setVisibility(View.VISIBLE);
            }
            else{
                // published_all is checked before scheduled, so a post with both flags shows
                // Published. A post with neither flag shows footer one with the schedule buttons.
                if ( post.published_all ){
                    llFooterOne.setVisibility(View.GONE);
                    llFooterTwo.setVisibility(View.VISIBLE);
                    llFooterThree.setVisibility(View.GONE);
                    tvStatusDisplay.setText("Published");
                }
                else if ( post.scheduled ){
                    llFooterOne.setVisibility(View.GONE);
                    llFooterTwo.setVisibility(View.VISIBLE);
                    llFooterThree.setVisibility(View.GONE);
                    tvStatusDisplay.setText("Scheduled");
                }
                else{
                    llFooterOne.setVisibility(View.VISIBLE);
                    llFooterTwo.setVisibility(View.GONE);
                    llFooterThree.setVisibility(View.GONE);
                }
            }


        }

        /**
         * Tapping the top area (image and title) runs tvUrl's click listener. It does so even when
         * tvUrl is GONE, because performClick calls the listener regardless of visibility.
         */
        public void setCardClickListener(){
            llTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvUrl.performClick();
                }
            });
        }

        /**
         * Fills the share time, image, title and link, then attaches the link and Facebook
         * listeners. When the text has URLs, they are shortened and styled inside the title and
         * tvUrl is hidden. Otherwise the title is plain text and tvUrl shows a shortened post.url.
         */
        public void setDetails(){

            textShareTime.setText(post.shared_time);

            // image_url must be non-null. An empty string hides the image view instead of loading
            // anything.
            if (post.image_url.equals("")) {
                ivPostImage.setVisibility(View.GONE);
            } else {
                ivPostImage.setVisibility(View.VISIBLE);
                // Rewrites the stored URL on the post itself, so the change persists for later
                // binds and for the share dialog. Running it again does nothing, because the
                // replacement no longer contains the searched text.
                post.image_url = post.image_url.replace("/aso2/_", "/aso2/s_");
                ReferenceHolder.imageLoader.displayImage(post.image_url, ivPostImage, null, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }


            // Split on single spaces, so the rebuilt title below keeps exactly one space between
            // the words.
            String[] arr = post.text.split(" ");

            String contentremained = post.text;
            String contenturl = post.url;
            String contenthash = post.hashtags;



            // Detection uses a whitespace split of the full text. Shortening and styling then work
            // on the single-space split in arr.
            if (thisTextHasUrl(post.text)) {

                //make the urls with less portion to be shown
                for (int j = 0; j < arr.length; j++) {

                    String word = arr[j];

                    // A matching word longer than 28 characters keeps only its first 28. For
                    // example, a 40-character URL becomes 28 characters, and a 20-character one
                    // stays whole.
                    if (urlPattern.matcher(word).matches()) {
                        int maxLen = 28;
                        int length = Math.min(maxLen, word.length());
                        arr[j] = word.substring(0, length);
                    }
                }

                // Rejoins the possibly shortened words with single spaces. The span offsets below
                // depend on this exact layout.
                String titleWithShortenUrl = "";
                for (int i = 0; i < arr.length; i++) {
                    titleWithShortenUrl=titleWithShortenUrl+arr[i];
                    if(i<arr.length-1){
                        titleWithShortenUrl=titleWithShortenUrl+" ";
                    }
                }

                // Spans cover every word and every separator. Example: words of length 4, 10 and 4
                // give word spans 0–4, 5–15 and 16–20, with the spaces at 4–5 and 15–16.
                SpannableStringBuilder string = new SpannableStringBuilder("");
                string.append(titleWithShortenUrl);

                // posn walks the joined text word by word: each word's length, then one character
                // for the separator. This keeps every span aligned with titleWithShortenUrl only
                // because it was built from the same array with the same single spaces.
                int posn = 0;
                for (int i = 0; i < arr.length; i++) {
                    String word = arr[i];

                    // URL words become underline-free links pointing at the shortened word text.
                    if (urlPattern.matcher(word).matches()) {
                        string.setSpan(new URLSpanNoUnderline(word), posn, posn + word.length(), 0);
                        posn += word.length();
                    }else if (word.contains("#")){
                        // Any word containing a # anywhere gets the hashtag colour. Every other
                        // word, and every separator, gets the same fixed colour as plain text.
                        string.setSpan(new ForegroundColorSpan(Color.GRAY), posn, posn + word.length(), 0);
                        posn += word.length();
                    }else {
                        string.setSpan(new ForegroundColorSpan(Color.parseColor("#777777")), posn, posn + word.length(), 0);
                        posn += word.length();
                    }

                    if(i<arr.length-1){
                        string.setSpan(new ForegroundColorSpan(Color.parseColor("#777777")), posn, posn + 1, 0);
                        posn += 1;
                    }
                }

                // SPANNABLE buffer type keeps the colour and link spans attached to the displayed
                // text.
                tvPostTitle.setText(string, TextView.BufferType.SPANNABLE);
                String msg = tvPostTitle.getText().toString();
                tvUrl.setVisibility(View.GONE);
            }
            else {

                // No URL inside the text, so the title is set as one plain, single-coloured
                // string.
                String title =post.text;

                String strURL = post.url;

                String strHashtags = post.hashtags;

                tvPostTitle.setText(title);
                tvPostTitle.setTextColor(Color.parseColor("#777777"));

                // Shows at most the first 28 characters of post.url as a link. An empty url gives
                // an empty substring, so tvUrl is visible but blank.
                int maxLength = 28;
                int length = Math.min(maxLength, strURL.length());
                String s = strURL.substring(0, length);
                SpannableString spanVal = new SpannableString(s);
                spanVal.setSpan(new URLSpanNoUnderline(s), 0, s.length(), 0);

                tvUrl.setText(spanVal, TextView.BufferType.SPANNABLE);

                tvUrl.setVisibility(View.VISIBLE);
            }
            // Shared by tvUrl taps and, through setCardClickListener, by taps on the top area.
            tvUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With an empty url the tap does nothing.
                    if (!post.url.equals("")) {

                        // Sets the block-refresh flag while holding that instance's lock, before
                        // the web view fragment is opened with the full, unshortened url.
                        synchronized (IgnoreRefreshRecommendedPosts.getInstance()){
                            IgnoreRefreshRecommendedPosts.getInstance().setBlockTheRefresh(true);
                        }

                        FragmentShowClickedLinksInWebView fragmentShowClickedLinksInWebView = new FragmentShowClickedLinksInWebView();

                        Bundle bundle = new Bundle();
                        bundle.putString ("url", post.url);
                        fragmentShowClickedLinksInWebView.setArguments(bundle);

                        ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();

                        ReferenceHolder.mainActivity.showFragment(fragmentShowClickedLinksInWebView, true);

                    }
                }
            });

            // EA users go through performOneClickFacebookRequest, which opens the share dialog
            // only after the server call succeeds. Everyone else gets the share dialog straight
            // away.
            ivPostOnF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //if user is ea_user or not
                    if( is_eauser ){
                        //do one click facebook
                        performOneClickFacebookRequest( post );
                    }else{
                        //do usual
                        ShareDialog shareDialog = new ShareDialog(context);
                        // Shares the post's url, uses its text as the quote and attaches its image
                        // URL, which setDetails may already have rewritten.
                        shareDialog.show(new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(post.url))
                                .setQuote(post.text)
                                .setImageUrl(Uri.parse(post.image_url))
                                .build());
                    }
                }
            });
        }

        /**
         * Fills the shared edit-window data under its lock, and only then creates the fragment, so
         * the fragment finds the post, its index and the mode already set.
         */
        private void setScheduleListener(){
            btSchedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    synchronized (EditWindowDataSet.getInstance()){
                        // indexOf returns -1 if this post is no longer in the adapter's list. That
                        // value is stored unchanged.
                        int index = posts.indexOf(post);
                        EditWindowDataSet.getInstance().setIndexOfPostInRespectiveAdapter(index);
                        EditWindowDataSet.getInstance().setContentStreamPostObject(post);
                        EditWindowDataSet.getInstance().setCurrentWindowMode(FragmentEditWindow.EditWindowMode.SchedulePost);
                        EditWindowDataSet.getInstance().init();
                    }
                    // Navigation happens outside the synchronized block, after init has run.
                    ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                    FragmentEditWindow fragmentEditWindow = new FragmentEditWindow();
                    ReferenceHolder.mainActivity.showFragment(fragmentEditWindow, true);
                }
            });
        }

        /**
         * Checks the current stream ID against the keyword, feed and EA dictionaries in that
         * order; the first one that has it decides. If none has it, the tap does nothing.
         */
        private void setOneClickScheduleListener(){
            btOneClickSchedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With quick_schedule on, the post is scheduled at once through the server.
                    // Otherwise it is stored in the transfer singleton for the setup fragment to
                    // read.
                    if (ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null) {
                        if ( ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID()).quick_schedule ){
                            performOneClickScheduleRequest( post );
                        }else{
                            synchronized (OneClickScheduleSetupTransferObject.getInstance()){
                                OneClickScheduleSetupTransferObject.getInstance().post = post;
                            }

                            // go to the OneClickScheduleSetupFragment
                            ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                            OneClickScheduleSetupFragment fragment = new OneClickScheduleSetupFragment();
                            ReferenceHolder.mainActivity.showFragment(fragment, true);
                        }
                    }
                    else if (ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null) {
                        // Same two-way choice as the keyword branch, using the feed stream's
                        // settings.
                        if ( ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID()).quick_schedule ){
                            performOneClickScheduleRequest( post );
                        }else{
                            synchronized (OneClickScheduleSetupTransferObject.getInstance()){
                                OneClickScheduleSetupTransferObject.getInstance().post = post;
                            }

                            // go to the OneClickScheduleSetupFragment
                            ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                            OneClickScheduleSetupFragment fragment = new OneClickScheduleSetupFragment();
                            ReferenceHolder.mainActivity.showFragment(fragment, true);
                        }

                    }
                    else if (ReferenceHolder.mainActivity.eaBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID()) != null) {
                        // Same two-way choice again, using the EA stream's settings.
                        if ( ReferenceHolder.mainActivity.eaBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID()).quick_schedule ){
                            performOneClickScheduleRequest( post );
                        }else{
                            synchronized (OneClickScheduleSetupTransferObject.getInstance()){
                                OneClickScheduleSetupTransferObject.getInstance().post = post;
                            }

                            // go to the OneClickScheduleSetupFragment
                            ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                            OneClickScheduleSetupFragment fragment = new OneClickScheduleSetupFragment();
                            ReferenceHolder.mainActivity.showFragment(fragment, true);
                        }
                    }
                }
            });
        }

        /**
         * Does the same as the schedule button: it sets the edit data in the same order and opens
         * the edit window in SchedulePost mode.
         */
        public void setScheduleAgainListener(){
            btScheduleAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    synchronized (EditWindowDataSet.getInstance()){
                        int index = posts.indexOf(post);
                        EditWindowDataSet.getInstance().setIndexOfPostInRespectiveAdapter(index);
                        EditWindowDataSet.getInstance().setContentStreamPostObject(post);
                        EditWindowDataSet.getInstance().setCurrentWindowMode(FragmentEditWindow.EditWindowMode.SchedulePost);
                        EditWindowDataSet.getInstance().init();
                    }
                    ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                    FragmentEditWindow fragmentEditWindow = new FragmentEditWindow();
                    ReferenceHolder.mainActivity.showFragment(fragmentEditWindow, true);
                }
            });
        }

        private void setPublishTime() {
        }
    }


    /**
     * Builds a quick-schedule request from the current stream and the post. It returns without a
     * request when the current stream ID is in none of the three dictionaries, or when there is no
     * posting account for the current account ID.
     */
    private void performOneClickScheduleRequest(ContentStreamPostObject postObject){

        String stream_type = "";
        int stream_id = 0;
        int is_custom = 0;
        int tweet_id = 0;
        int quick_schedule = 0;
        int company_post = 0;

        // Stays false unless one of the three stream lookups below finds the current stream ID.
        boolean shouldProceedSchedule = false;


        // The stream supplies stream_type and id, and the post supplies is_custom and tweet_id.
        // The dictionaries are checked in the same order as the button listener uses.
        if ( ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID() ) != null ){

            KeywordsBasedContentStreamObject keywordsBasedContentStreamObject = ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get( ReferenceHolder.mainActivity.getCurrentContentStreamID() );
            stream_type = keywordsBasedContentStreamObject.stream_type;
            stream_id = keywordsBasedContentStreamObject.id;
            is_custom = postObject.is_custom;
            tweet_id = postObject.tweet_id;

            quick_schedule = 1;
            company_post = 0;
            shouldProceedSchedule = true;
        }
        else if ( ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID() ) != null ){

            FeedsBasedContentStreamObject feedsBasedContentStreamObject = ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get( ReferenceHolder.mainActivity.getCurrentContentStreamID() );
            stream_type = feedsBasedContentStreamObject.stream_type;
            stream_id = feedsBasedContentStreamObject.id;
            is_custom = postObject.is_custom;
            tweet_id = postObject.tweet_id;

            quick_schedule = 1;
            company_post = 0;
            shouldProceedSchedule = true;

        }
        else if ( ReferenceHolder.mainActivity.eaBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID() ) != null ){

            EABasedContentStreamObject eaBasedContentStreamObject = ReferenceHolder.mainActivity.eaBasedContentStreamObjectDictionary.get( ReferenceHolder.mainActivity.getCurrentContentStreamID() );
            stream_type = eaBasedContentStreamObject.stream_type;
            stream_id = eaBasedContentStreamObject.id;
            is_custom = postObject.is_custom;
            tweet_id = postObject.tweet_id;
            quick_schedule = 1;

            // company_post is 1 only for EA streams; the keyword and feed streams send 0.
            company_post = 1;
            shouldProceedSchedule = true;

        }

        if ( !shouldProceedSchedule )
            return;

        // A missing account for the current ID stops the request silently, after the stream checks
        // have passed.
        PostingAccount account = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());

        if (account == null) {
            return;
        }


        // Every request sends quick_schedule as 1, because each branch that allows the request
        // sets it that way.
        RequestParams requestParams = new RequestParams();
        requestParams.put("stream_type", stream_type);
        requestParams.put("stream_id", stream_id);
        requestParams.put("is_custom", is_custom);
        requestParams.put("tweet_id", tweet_id);

        requestParams.put("quick_schedule", quick_schedule);
        requestParams.put("account", account.id);
        requestParams.put("company_post", company_post);


        // The category is read from a different preference file than the one the constructor
        // reads.
        final SharedPreferences sharedPreferences=context.getSharedPreferences("MainActivitySharedPreference", Context.MODE_PRIVATE);

        // The category parameter is sent only when a library has been selected, that is, when the
        // stored value is non-empty.
        if(!sharedPreferences.getString("selectedContentLib","").equals("")){
            requestParams.put("category", sharedPreferences.getString("selectedContentLib",""));
        }

        Toast.makeText(context,sharedPreferences.getString("selectedContentLib",""),Toast.LENGTH_LONG).show();

        // The callback runs after the request completes, so postObject may already have been
        // rebound to a different holder by then. It is updated by reference either way.
        ZenrorioRestClient.post("schedule_post", requestParams, new ZenrorioResponseHandler(ReferenceHolder.mainActivity, ReferenceHolder.PARTIAL_REFRESH) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // Clears the selected library on any successful response, before the body is
                // parsed. commit writes it synchronously.
                SharedPreferences.Editor editor=ContentStreamPostAdapter.this.context.getSharedPreferences("MainActivitySharedPreference", Context.MODE_PRIVATE).edit();
                editor.putString("selectedContentLib","");
                editor.commit();

                try{

                    Log.d("new_log_seq", TAG + ".performOneClickSchedule() onSuccess() response = " + response.toString());

                    // Expects data.objects in the response. Only the first element is used.
                    JSONArray friendsArray = response.getJSONObject("data").getJSONArray("objects");
                    int length = friendsArray.length();
                    // With an empty objects array the post is left unchanged and no refresh
                    // happens.
                    if (length > 0) {
                        JSONObject post = friendsArray.getJSONObject(0);
                        // Marking the post scheduled means that the rebind triggered by
                        // notifyItemChanged shows the Scheduled footer. Missing fields fall back
                        // to an empty string or 0.
                        postObject.scheduled = true;
                        postObject.text = post.optString("text", "");
                        postObject.is_custom = post.optInt("is_custom", 0);
                        postObject.url = post.optString("url", "");
                        postObject.image_url = post.optString("image_url", "");
                        postObject.published = post.optString("published", "");
                        postObject.tweet_id = post.optInt("tweet_id", 0);

                        // Writes the updated post into the stored stream JSON and then rebinds its
                        // card.
                        refreshThisPostAndReflectTheSameInDB(postObject);
                    }
                }catch (Exception e){}

                // Runs after the try block, so it runs even when the post fields could not be
                // read.
                ReferenceHolder.prepareBadgeHolderAccountsIfPossibleFromTheResponse(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
            }
        });

    }

    /**
     * Sends a schedule request marked with fb_schedule, then opens the Facebook share dialog for
     * the same post. The stream lookups only decide whether to proceed and whether company_post is
     * set. is_custom and tweet_id always come from the post.
     */
    private void performOneClickFacebookRequest(ContentStreamPostObject postObject){

        int is_custom = 0;
        int tweet_id = 0;

        boolean shouldProceedRequest = false;
        // Set to 1 only in the EA branch below.
        int company_post = 0;

        if ( ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID() ) != null ){

            KeywordsBasedContentStreamObject keywordsBasedContentStreamObject = ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get( ReferenceHolder.mainActivity.getCurrentContentStreamID() );
            is_custom = postObject.is_custom;
            tweet_id = postObject.tweet_id;

            shouldProceedRequest = true;
            company_post = 0;
        }
        else if ( ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID() ) != null ){

            FeedsBasedContentStreamObject feedsBasedContentStreamObject = ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get( ReferenceHolder.mainActivity.getCurrentContentStreamID() );
            is_custom = postObject.is_custom;
            tweet_id = postObject.tweet_id;

            shouldProceedRequest = true;
            company_post = 0;
        }
        else if ( ReferenceHolder.mainActivity.eaBasedContentStreamObjectDictionary.get(ReferenceHolder.mainActivity.getCurrentContentStreamID() ) != null ){

            EABasedContentStreamObject eaBasedContentStreamObject = ReferenceHolder.mainActivity.eaBasedContentStreamObjectDictionary.get( ReferenceHolder.mainActivity.getCurrentContentStreamID() );
            is_custom = postObject.is_custom;
            tweet_id = postObject.tweet_id;

            shouldProceedRequest = true;
            company_post = 1;
        }

        // No matching stream, or no current account below, means no request and no share dialog.
        if ( !shouldProceedRequest )
            return;

        PostingAccount account = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());

        if (account == null) {
            return;
        }


        // Most fields are fixed: empty strings and zero flags, with req_type and fb_schedule as
        // the only set markers. Only tweet_id, is_custom, account and company_post vary.
        RequestParams requestParams = new RequestParams();
        requestParams.put("tweet_id", tweet_id);
        requestParams.put("now_selected", 0);
        requestParams.put("account_groups", "");
        requestParams.put("post_image_url", "");
        requestParams.put("category", "");
        requestParams.put("title", "");
        requestParams.put("days_repeat", 0);
        requestParams.put("times_repeat", 0);
        requestParams.put("req_type", "web_app");
        requestParams.put("is_custom", is_custom);

        requestParams.put("accounts", "");
        requestParams.put("account", account.id);
        requestParams.put("repeat_post", 0);
        requestParams.put("company_post", company_post);


        requestParams.put("share_company_post", 0);
        requestParams.put("event_post", 0);
        requestParams.put("ea_allow_sharing", 0);
        requestParams.put("fb_schedule", 1);

        // Unlike the quick-schedule request, a success here does not update the post or the stored
        // JSON. It only opens the share dialog.
        ZenrorioRestClient.post("schedule_post", requestParams, new ZenrorioResponseHandler(ReferenceHolder.mainActivity, ReferenceHolder.PARTIAL_REFRESH) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try{
                    JSONArray friendsArray = response.getJSONObject("data").getJSONArray("objects");
                    int length = friendsArray.length();
                    // The dialog opens only when the response carries at least one object.
                    if (length > 0) {

                        ShareDialog shareDialog = new ShareDialog(ContentStreamPostAdapter.this.context);
                        shareDialog.show(new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(postObject.url))
                                .setQuote(postObject.text)
                                .setImageUrl(Uri.parse(postObject.image_url))
                                .build());
                    }
                }catch (Exception e){}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
            }
        });

    }

    /**
     * Looks the post up in the current list. A post no longer present gives -1, so nothing is
     * written and nothing is redrawn.
     */
    private void refreshThisPostAndReflectTheSameInDB(ContentStreamPostObject contentStreamPostObject){
        int index = posts.indexOf(contentStreamPostObject);
        if (index < 0 || index >= posts.size())
            return;
        // The stored copy is updated before notifyItemChanged rebinds the card from the in-memory
        // post.
        refreshThisPostInDB(index, contentStreamPostObject);
        notifyItemChanged(index);
    }

    /**
     * Assumes that position index in the adapter matches position index in the stored objects
     * array for the current stream. An index beyond the stored array returns without writing.
     */
    private void refreshThisPostInDB(int index, ContentStreamPostObject post) {
        try {
            // Posts are stored per stream, keyed by the current stream ID as a string.
            String postsString = ReferenceHolder.db.getPosts(ReferenceHolder.mainActivity.getCurrentContentStreamID() + "");
            JSONObject postsObject = new JSONObject(postsString);
            JSONObject dataObject = postsObject.getJSONObject("data");
            JSONArray objects = dataObject.getJSONArray("objects");

            if (index < 0 || index >= objects.length())
                return;

            // put on the existing JSONObject changes it in place. The seven listed fields are
            // overwritten and any other stored fields are kept.
            objects.put(index,
                    objects.getJSONObject(index)
                            .put("text", post.text)
                            .put("is_custom", post.is_custom)
                            .put("url", post.url)
                            .put("image_url", post.image_url)
                            .put("published", post.published)
                            .put("tweet_id", post.tweet_id)
                            .put("scheduled", post.scheduled)
            );

            dataObject.put("objects", objects);
            postsObject.put("data", dataObject);

            // The whole document is written back in one call. If parsing fails earlier, this line
            // is never reached and the stored copy stays as it was.
            ReferenceHolder.db.insertOrUpdatePosts(ReferenceHolder.mainActivity.getCurrentContentStreamID() + "", postsObject.toString());

        } catch (Exception e) {

        }
    }

    /**
     * Returns true when at least one whitespace-separated word matches the URL pattern. The loop
     * body runs at most once and stops at the first non-empty result.
     */
    private boolean thisTextHasUrl(String text) {

        boolean thistextHasUrl = false;

        // Empty text splits into a single empty word, which never matches, so the result is false.
        for (ArrayList<String> list = filterAndReturnTheUrls( text ); !list.isEmpty(); ){
            thistextHasUrl = true;
            break;
        }

        return thistextHasUrl;
    }

    /**
     * Returns the matching words in the order they appear in the text. Duplicates are kept.
     */
    private ArrayList<String> filterAndReturnTheUrls(String text){

        ArrayList<String> urlList = new ArrayList<>();

        // Splitting on runs of whitespace treats tabs and newlines as word breaks. Leading
        // whitespace produces an empty first word, which never matches.
        for (String word : text.split("\\s+"))
        {
            if (urlPattern.matcher(word).matches())
            {
                System.out.print("<a href=\"" + word + "\">" + word + "</a> ");
                urlList.add(word);
            }
            else
            {
                System.out.print(word + " ");
            }
        }

        return urlList;
    }

}
