/*
 * A RecyclerView adapter that shows queued posts as cards, each of which can open its link, be
 * edited or be deleted. onBindViewHolder hands a Post to its holder, and populate then fills the
 * image, a coloured title with links, the shortened publish time and the click listeners. Deleting
 * asks for confirmation and sends a deletepost request for the current account. On success it
 * removes the same index from the cached scheduled-posts JSON and from the list. The list passed
 * in is kept by reference, so removals show in the caller's list too.
 */
package com.zenrorio.zenrorio.account_queues_related.display_related;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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

import com.zenrorio.zenrorio.ZenrorioResponseHandler;
import com.zenrorio.zenrorio.ZenrorioRestClient;
import com.zenrorio.zenrorio.FragmentShowClickedLinksInWebView;
import com.zenrorio.zenrorio.IgnoreRefreshQueuedPosts;
import com.zenrorio.zenrorio.Post;
import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.zenrorio.zenrorio.helper_objects.PostingAccount;
import com.zenrorio.zenrorio.schedule_edit_create_post_related.EditWindowDataSet;
import com.zenrorio.zenrorio.schedule_edit_create_post_related.FragmentEditWindow;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueuedPostAdapter extends RecyclerView.Adapter<QueuedPostAdapter.PostViewHolder>
{
    /**
     * Matches a whole word made of dot-separated parts, with an optional scheme or www/ftp prefix
     * and an optional path or query. Only lowercase letters are accepted, so "example.com/x"
     * matches but "Example.com" does not, and a plain "2.0" also counts as a URL.
     */
    private static final String URL_REGEX = "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";
    private static final Pattern urlPattern = Pattern.compile(
                                                                URL_REGEX);
    private ArrayList<Post> posts;

    private static final String TAG = "QueuedPostAdapter";



    public QueuedPostAdapter(List<Post> Posts)
    {
        // The List is cast rather than copied; anything other than an ArrayList throws
        // ClassCastException here.
        this.posts = (ArrayList<Post>) Posts;

    }



    public ArrayList<Post> getPosts() {

        return posts;
    }

    public void setPosts(ArrayList<Post> posts) {

        // The RecyclerView is not notified here; the caller has to trigger the refresh after
        // swapping lists.
        this.posts = posts;
    }





    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.upcoming_post_with_click_one_click, viewGroup, false);

        return new PostViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PostViewHolder postViewHolder, int i) {
        // The holder keeps the bound Post so that its click listeners act on whatever post was
        // bound last, since holders are recycled.
        Post currentPost = posts.get(i);
        postViewHolder.post = currentPost;
        postViewHolder.populate();

    }

    public class PostViewHolder extends RecyclerView.ViewHolder
    {
        public Post post;
         public CardView cardView;
        
        

        public LinearLayout llTop, llSecond, llFooterOne, llFooterTwo, llHolder;
        public ImageView ivPostImage, ivEditPost, ivDeletePost, ivAvailableAccounts, ivChangePublishTime; 
        public TextView tvPostTitle, tvUrl, tvSeparator, tvScheduleTime;
        public Button btSchedule, btOneClickSchedule;

        /**
         * The views are found through nested parents, so each ID must sit under the layout shown
         * for it, or the next lookup fails on null.
         */
        public PostViewHolder(View v) {
            super(v);
            cardView = (CardView)v.findViewById(R.id.card_view);
            llHolder = (LinearLayout)cardView.findViewById(R.id.llHolder);
            llTop = (LinearLayout)llHolder.findViewById(R.id.llTop);
            llSecond = (LinearLayout)llHolder.findViewById(R.id.llSecond);
            llFooterOne = (LinearLayout)llHolder.findViewById(R.id.llFooterOne);
            llFooterTwo = (LinearLayout)llHolder.findViewById(R.id.llFooterTwo);

            ivPostImage = (ImageView)llTop.findViewById(R.id.ivPostImage);
            tvPostTitle = (TextView)llTop.findViewById(R.id.tvPostTitle);

            tvUrl = (TextView)llSecond.findViewById(R.id.tvUrl);
            tvSeparator = (TextView)llSecond.findViewById(R.id.tvSeparator);

            btSchedule = (Button)llFooterOne.findViewById(R.id.btSchedule);
            btOneClickSchedule = (Button)llFooterOne.findViewById(R.id.btOneClickSchedule);

            ivChangePublishTime = (ImageView)llFooterTwo.findViewById(R.id.ivChangePublishTime);
            tvScheduleTime = (TextView)llFooterTwo.findViewById(R.id.tvScheduleTime);

            ivAvailableAccounts = (ImageView)llFooterTwo.findViewById(R.id.ivAvailableAccounts);
            ivEditPost = (ImageView)llFooterTwo.findViewById(R.id.ivEditPost);
            ivDeletePost = (ImageView)llFooterTwo.findViewById(R.id.ivDeletePost);

            

         
        }

        public void populate()
        {
            setImage();
            setTitleAndURL();
            setCardClickListener();
            // Both footer visibilities are set on every bind because recycled views keep whatever
            // state the previous post left. The first footer, with the schedule buttons, stays
            // hidden.
            llFooterOne.setVisibility(View.GONE);
            llFooterTwo.setVisibility(View.VISIBLE);
            setPublishTime();
            setEditListener();
            setDeleteListener();

            

            


        }

        public void setCardClickListener()
        {
            // A tap on the top row runs tvUrl's click listener. performClick calls that listener
            // even when tvUrl is GONE, so the card stays clickable in the URL-in-title layout.
            llTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvUrl.performClick();
                }
            });
        }

        public void setImage()
        {
            // An empty image_url hides the image view; any other value is loaded into it.
            if(post.image_url.equals(""))
            {
                ivPostImage.setVisibility(View.GONE);

            }
            else
            {
                ivPostImage.setVisibility(View.VISIBLE);
                // The rewrite is stored back into the post. After one bind "/aso2/_" no longer
                // appears, so later binds leave the URL as it is.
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
        }

        public void setTitleAndURL()
        {
            // Splitting on single spaces means two spaces in a row produce an empty word; it
            // matches nothing and gets a zero-length span.
            String[] words = post.title.split(" ");
            String title = post.title;
            String url = post.url;
            String hash_tag = post.hash_tag;

            // When any whitespace-separated token of the title looks like a URL, the title itself
            // carries the links and tvUrl is hidden. Otherwise post.url is shown under a plain
            // title.
            if(thisTextHasUrl(post.title))
            {
                for (int x = 0; x < words.length; x++) {
                    String word = words[x];

                    Matcher matcher = urlPattern.matcher(word);

                    if (matcher.matches()) {

                       // URL words are cut to 28 characters, e.g. a 40-character link keeps its
                       // first 28. The span below still links to the whole word.
                       words[x] = word.substring(0, Math.min(28, word.length()));

                    }


                }
                // The words are rejoined with single spaces so that each word occupies its own
                // length plus one separator, which the offset walk below relies on.
                String titleUpdated = "";
                for(int x=0; x<words.length; x++)
                {
                    titleUpdated += words[x];
                    if(x < words.length-1) titleUpdated += " ";
                }

                SpannableStringBuilder sp = new SpannableStringBuilder("");

                sp.append(titleUpdated);

                // currentOffSet advances by each word's length and then by one for the space. For
                // "see example.com #tag" the spans are 0-3 body colour, 3-4 separator, 4-15 link,
                // 15-16 separator and 16-20 grey.
                int currentOffSet = 0;
                for (int x = 0; x < words.length; x++) {
                    String word = words[x];
                    Matcher matcher = urlPattern.matcher(word);

                    if (matcher.matches()) {
                        // The link target comes from a fresh split of the original title at the
                        // same index, so it is the full untruncated word, not the shortened text
                        // shown.
                        sp.setSpan(new URLSpanNoUnderline(post.title.split(" ")[x]), currentOffSet, currentOffSet + word.length(), 0);
                        currentOffSet += word.length();
                    } else {

                        // A "#" anywhere in the word, not just at the start, gets Color.GRAY;
                        // other plain words get the #777777 colour.
                        if (word.contains("#")) {
                            // Set the spannable text color
                            sp.setSpan(new ForegroundColorSpan(Color.GRAY), currentOffSet, currentOffSet + word.length(), 0);
                            currentOffSet += word.length();

                        } else {
                            sp.setSpan(new ForegroundColorSpan(Color.parseColor("#777777")), currentOffSet, currentOffSet + word.length(), 0);
                            currentOffSet += word.length();
                        }
                    }
                    if (x < words.length - 1) {

                        ForegroundColorSpan separatorSpan = new ForegroundColorSpan(Color.parseColor("#777777"));
                        sp.setSpan(separatorSpan, currentOffSet, currentOffSet + 1, 0);
                        currentOffSet += 1;


                    }


                }

                tvPostTitle.setText(sp, TextView.BufferType.SPANNABLE);
                tvUrl.setVisibility(View.GONE);



            }
            else
            {
                title = post.title;
                url = post.url;
                hash_tag = post.hash_tag;

                tvPostTitle.setText(title);
                tvPostTitle.setTextColor(Color.parseColor("#777777"));


                // The shown text and the span both hold at most the first 28 characters, so a
                // 40-character URL shows its first 28. The click listener below opens the full
                // post.url.
                url = url.substring(0, Math.min(28, url.length()));


                SpannableString sp = new SpannableString(url);
                URLSpanNoUnderline urlSpan = new URLSpanNoUnderline(url);
                sp.setSpan(urlSpan, 0, url.length(), 0);
                tvUrl.setText(sp, TextView.BufferType.SPANNABLE);
                tvUrl.setVisibility(View.VISIBLE);




            }
            // Shared by both layouts: an empty post.url makes the tap do nothing. Otherwise the
            // queued-post refresh is blocked under the IgnoreRefreshQueuedPosts lock before the
            // web-view fragment is shown with the full URL.
            tvUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!post.url.equals("")) {
                        synchronized (IgnoreRefreshQueuedPosts.getInstance()) {
                            IgnoreRefreshQueuedPosts.getInstance().setBlockTheRefresh(true);
                        }

                        FragmentShowClickedLinksInWebView fs = new FragmentShowClickedLinksInWebView();

                        Bundle bundle = new Bundle();
                        bundle.putString("url", post.url);
                        fs.setArguments(bundle);
                        ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                        ReferenceHolder.mainActivity.showFragment(fs, true);
                    }
                }
            });

        }

        private void setScheduleListener()
        {
            btSchedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   

                }
            });
            
        }

        private void setOneClickScheduleListener()
        {
            btOneClickSchedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   

                }
            });
        }

        

       private void setPublishTime()
        {
            // Strips "Posting", the words "at" and "on", and " app " from the text and writes the
            // result back to post.timestr; "Saturday" and "Monday" keep their letters. The stripped
            // text must not be empty, since substring(0, 1) throws on an empty string.
            post.timestr = post.timestr.replace("Posting", "").replaceAll("\\bat\\b", "").replaceAll("\\bon\\b", "").replace(" app ", "").trim();
            Log.d("new_log_seq", "QueuedPostAdapter.setTimeStr() post.timestr = " + post.timestr);
            String timeStr = post.timestr;

            //Uppercase the first character..

            timeStr = timeStr.substring(0,1).toUpperCase()+timeStr.substring(1);

            // Only one of the two is rewritten, AM first; "Saturday 10:30 AM" becomes "Saturday
            // 10:30a".
            if(timeStr.contains(" AM")) timeStr = timeStr.replace(" AM", "a");

            else if(timeStr.contains(" PM")) timeStr = timeStr.replace(" PM", "p");


            // The shown text is timeStr. A value of exactly "failed" is shown as "Failed" in red.
            tvScheduleTime.setText(timeStr);
            // Resetting the colour on every bind clears the red left on a recycled view by an
            // earlier failed post.
            tvScheduleTime.setTextColor(Color.parseColor("#aaaaaa"));


            // The stripped post.timestr is compared, not the display text; a match re-sets the
            // same capitalised text and turns it red.
            if(post.timestr.equals("failed"))
            {
                timeStr = post.timestr;
                timeStr = timeStr.substring(0,1).toUpperCase()+timeStr.substring(1);
                tvScheduleTime.setText(timeStr);
                tvScheduleTime.setTextColor(Color.parseColor("#DC3726"));
            }


        }


        private void setEditListener()
        {
            ivEditPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The post, its list index (-1 if the post is no longer in the list), the
                    // EditPost mode and init all run under the data set's lock before the edit
                    // fragment is created and shown.
                    synchronized(EditWindowDataSet.getInstance())
                    {

                        int indexOfPostInItsRespectiveAdapter = posts.indexOf(post);
                        EditWindowDataSet.getInstance().setIndexOfPostInRespectiveAdapter(indexOfPostInItsRespectiveAdapter);

                        EditWindowDataSet.getInstance().setPost(post);
                        EditWindowDataSet.getInstance().setCurrentWindowMode(FragmentEditWindow.EditWindowMode.EditPost);
                        EditWindowDataSet.getInstance().init();


                    }

                    ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
                    FragmentEditWindow fragmentEditWindow = new FragmentEditWindow();
                    ReferenceHolder.mainActivity.showFragment(fragmentEditWindow, true);

                }
            });


        }

        private void setDeleteListener()
        {
            ivDeletePost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The post is captured when clicked, so the dialog deletes the post bound at
                    // that moment.
                    showDeleteConfirmationDialogue(post);

                }
            });


        }







    }

    private boolean thisTextHasUrl(String text)
    {
        // True when at least one token matches the URL pattern.
        return filterAndReturnTheUrls(text).size() > 0;
    }

     private ArrayList<String> filterAndReturnTheUrls(String text)
    {

        // Splitting on runs of whitespace differs from the single-space split in setTitleAndURL. A
        // title with a leading space yields an empty first token, which never matches.
        String[] parts = text.split("\\s+");
        ArrayList<String> urlList = new ArrayList<String>();

        for(String item : parts) {
            Matcher matcher = urlPattern.matcher(item);
            if (matcher.matches()) {
                // Each token is also echoed to standard output, with URLs wrapped as HTML anchors;
                // only the returned list affects the caller.
                System.out.print("<a href=\"" + item + "\">" + item + "</a> ");
                urlList.add(item);
            } else {
                System.out.print(item + " ");
            }
        }
        return urlList;
    }

    private void showDeleteConfirmationDialogue(final Post post)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ReferenceHolder.mainActivity);
        builder.setTitle("Are you sure you want to delete the post?");

        // "Yes" dismisses the dialog and then sends the delete request; "No" only dismisses it,
        // and nothing is changed.
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deletePostRequest(post);
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        

    }

     private void deletePostRequest(final Post post)
    {
        PostingAccount selectedPostingAccount = ReferenceHolder.mainActivity.postingAccounts.get(ReferenceHolder.mainActivity.getCurrentAccountID());

        // Without an account for the current ID no request is sent and the list is left as it is.
        if(selectedPostingAccount == null)
        {
            return;
        }

        int tweet_id = post.post_id;
        int is_custom = post.is_custom;
        int account_id = selectedPostingAccount.id;

        RequestParams params = new RequestParams();

        // The server receives the post's id, its is_custom value and the selected account's id.
        params.put("tweet_id", tweet_id);
        params.put("is_custom", is_custom);
        params.put("account", account_id);


        ZenrorioRestClient.post("deletepost/", params, new ZenrorioResponseHandler(ReferenceHolder.mainActivity, ReferenceHolder.PARTIAL_REFRESH) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                // The base handler runs first with PARTIAL_REFRESH, before the list and the cache
                // are changed.
                super.onSuccess(statusCode, headers, response);
                // The same index is used for the cached JSON array and for the list, so both must
                // hold the posts in the same order. A post missing from the list gives -1, which
                // both steps ignore.
                int indexOfPost = posts.indexOf(post);
                deleteThisPostInDB(indexOfPost);
                // A post already gone from the list, e.g. deleted twice, has nothing to remove.
                if (indexOfPost >= 0) {
                    //Remove this post from the posts array list
                    posts.remove(indexOfPost);

                    notifyItemRemoved(indexOfPost);
                }

                // Badge data for the accounts is refreshed from the same delete response.
                ReferenceHolder.prepareBadgeHolderAccountsIfPossibleFromTheResponse(response);







            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                // On failure only the base handling runs, and the list and the cache stay
                // unchanged.
                super.onFailure(statusCode, headers, responseString, error);
            }
        });




    }

     private class URLSpanNoUnderline extends URLSpan {

        public URLSpanNoUnderline(String url) {
            super(url);
        }


        @Override
        public void updateDrawState(TextPaint ds) {
            // super keeps URLSpan's link colour; only the underline is turned off afterwards.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Rewrites the cached scheduled posts of the current account without the object at index, by
     * copying every other element into a new array and saving the whole JSON back.
     */
    private void deleteThisPostInDB(int index)
    {
        try {


            String scheduledPostsString = ReferenceHolder.db.getScheduledPosts("" + ReferenceHolder.mainActivity.getCurrentAccountID());
            JSONObject scheduledPostsObject = new JSONObject(scheduledPostsString);

            JSONObject respdata = scheduledPostsObject.getJSONObject("data");

            JSONArray oldobjlist = respdata.getJSONArray("objects");

            JSONArray newobjarray = new JSONArray();

            // An out-of-range index, including -1, returns before anything is written, so the
            // cache keeps all its posts.
            if(index <0 || index >= oldobjlist.length() ) return;

            for(int i=0; i<oldobjlist.length(); i++)
            {
                if(i == index)
                {
                    continue;
                }
                else
                {
                    newobjarray.put(oldobjlist.getJSONObject(i));
                }
            }

            // JSONObject.put returns the same object, so these assignments only replace the arrays
            // inside the parsed document.
            respdata = respdata.put("objects", newobjarray);

            scheduledPostsObject = scheduledPostsObject.put("data", respdata);

            ReferenceHolder.db.insertOrUpdateScheduledPosts("" + ReferenceHolder.mainActivity.getCurrentAccountID(), scheduledPostsObject.toString());


        }
        catch (Exception e)
        {

        }


    }



}
