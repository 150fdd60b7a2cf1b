/*
 * Supplies a RecyclerView navigation drawer. Position 0 is a fixed header with a profile image,
 * name and email, and each later position shows the mNavItems entry at position - 1.
 * getItemViewType picks header or item, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder styles each row by its menu type. Stream status, account status and queued-post
 * counts come from dictionaries on ReferenceHolder.mainActivity. A tap on a row runs
 * ViewHolder.onClick, which passes the list index back to mainActivity. Because rows are recycled
 * across types, each row case resets its child views itself.
 */
package com.zenrorio.zenrorio;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrorio.zenrorio.helper_objects.BadgeHolderAccountObject;
import com.zenrorio.zenrorio.helper_objects.EABasedContentStreamObject;
import com.zenrorio.zenrorio.helper_objects.FeedsBasedContentStreamObject;
import com.zenrorio.zenrorio.helper_objects.KeywordsBasedContentStreamObject;
import com.zenrorio.zenrorio.helper_objects.PostingAccount;

import java.util.ArrayList;
import java.util.List;

public class NavDrawerAdapter extends RecyclerView.Adapter<NavDrawerAdapter.ViewHolder> {

    private static final String TAG = "NavDrawerAdapter";

    /**
     * These view type codes are returned by getItemViewType. ViewHolder also keeps them in
     * Holderid to decide which child views to look up.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * The list is static so the static ViewHolder can read it in onClick. Each constructor call
     * replaces it for every adapter instance.
     */
    private static List<MainActivity.NavItem> mNavItems = new ArrayList<>();
    private static float scaleFactorForIcons = 0.7f;

    private String name;
    private String email;
    private int profile;
    /**
     * The context is handed to every holder. Binding itself takes resources from
     * ReferenceHolder.mainActivity instead.
     */
    Context context;

    /**
     * Keeps the caller's list reference itself. Name, email and drawable are set here and used
     * only when position 0 is bound.
     */
    NavDrawerAdapter(List<MainActivity.NavItem> navItems, Context context){
        mNavItems=navItems;
        this.name="ZenroRio";
        this.email="jane.doe@mail.example";
        this.profile=R.drawable.ic_launcher;
        this.context=context;

    }


    @Override
    public NavDrawerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_drawer_item, parent, false); //Inflating the layout

            NavDrawerAdapter.ViewHolder vhItem = new NavDrawerAdapter.ViewHolder(v, viewType,context); //Creating ViewHolder and passing the object of type view

            return vhItem; // Returning the created object

        } else if (viewType == TYPE_HEADER) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_header, parent, false); //Inflating the layout

            NavDrawerAdapter.ViewHolder vhHeader = new NavDrawerAdapter.ViewHolder(v, viewType,context); //Creating ViewHolder and passing the object of type view

            return vhHeader; //returning the object created


        }
        return null;
    }

    @Override
    public void onBindViewHolder(NavDrawerAdapter.ViewHolder holder, int position) {

        // Branches on Holderid, which was set from the same view type. RecyclerView reuses holders
        // only within a view type, so an item holder meets only item positions.
        if(holder.Holderid == TYPE_ITEM) {


            // Logs the entry being bound. Like the code below, it reads mNavItems at position - 1
            // because position 0 is the header.
            Log.d("nav_adapter", "NavDrawerAdapter.onBindViewHolder() called with position = " + position + " and item at position - 1 is " + mNavItems.get(position - 1).mTitle + ", hidden = " + mNavItems.get(position - 1).mHideThisItem);


        }


        if(holder.Holderid == TYPE_ITEM) {                                              // as the list view is going to be called after the header view so we decrement the

            // position by 1 and pass it to the holder while setting the text and image
            MainActivity.NavItem item = mNavItems.get(position-1);

            holder.textView.setText(item.mTitle);
            // Selected rows get a light grey background. The white in the else branch removes a
            // highlight left on a recycled row.
            if (item.mSelected){
                holder.itemView.setBackgroundColor(ReferenceHolder.mainActivity.getResources().getColor(R.color.VeryLightGrey));
            }else {
                holder.itemView.setBackgroundColor(Color.WHITE);
            }

            // Hidden entries stay in the list, which keeps positions aligned with mNavItems, but
            // they collapse to height 0 and GONE. Visible entries get wrap-content height back,
            // since the recycled holder may have been collapsed.
            if (item.mHideThisItem){
                holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,0));
                holder.itemView.setVisibility(View.GONE);
            }else {
                holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.itemView.setVisibility(View.VISIBLE);
            }

            // The separator is VISIBLE only for AccountQueuesHeader and Logout.
            // ContentStreamsHeader makes it INVISIBLE so it still takes space, and every other
            // case makes it GONE.
            View separator = holder.itemView.findViewById(R.id.separatorNavDrawer);

            // Each case sets visibility for every child view, plus padding and the title layout. A
            // recycled holder can carry settings from any other type.
            switch (item.mType){
                case ContentStreamsHeader:
                    separator.setVisibility(View.INVISIBLE);
                    holder.rowIconLeft.setVisibility(View.GONE);
                    holder.rowIconRight.setVisibility(View.GONE);
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.textView.setTextColor(Color.GRAY);
                    holder.circleAccountImage.setVisibility(View.GONE);
                    // Section headers pad only the top, by 10dp. Selectable rows pad 10dp top and
                    // bottom.
                    holder.itemView.setPadding(dpToPx(0), dpToPx(10), dpToPx(0), dpToPx(0));
                    holder.badgeTV.setVisibility(View.GONE);
                    // Weight 0 with wrap_content keeps the title at its natural width, unlike
                    // stream and account rows, which stretch it.
                    LinearLayout.LayoutParams headerTextViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    headerTextViewLayoutParams.weight = 0.0f;
                    holder.textView.setLayoutParams(headerTextViewLayoutParams);
                    break;
                case AddContentStream:
                    // Add rows show the green plus on the right and no left icon.
                    separator.setVisibility(View.GONE);
                    holder.rowIconLeft.setVisibility(View.GONE);
                    holder.rowIconRight.setVisibility(View.VISIBLE);
                    holder.rowIconRight.setImageResource(R.drawable.plus_green);
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.textView.setTextColor(Color.GRAY);
                    holder.circleAccountImage.setVisibility(View.GONE);
                    holder.itemView.setPadding(dpToPx(0), dpToPx(10), dpToPx(0), dpToPx(10));
                    holder.badgeTV.setVisibility(View.GONE);
                    LinearLayout.LayoutParams addCSRowLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    addCSRowLayout.weight = 0.0f;
                    holder.textView.setLayoutParams(addCSRowLayout);
                    break;
                case KeywordsBasedCS:
                    separator.setVisibility(View.GONE);
                    holder.rowIconLeft.setVisibility(View.VISIBLE);
                    holder.rowIconLeft.setImageResource(R.drawable.hash_icon);
                    // Stream icons are scaled to 0.54. Account resets the scale to 1.0 and Logout
                    // uses 0.65, so each case that shows the left icon sets its own scale.
                    holder.rowIconLeft.setScaleX(0.54f);
                    holder.rowIconLeft.setScaleY(0.54f);
                    holder.rowIconLeft.setPadding(dpToPx(0), dpToPx(0), dpToPx(0), dpToPx(0));
                    holder.rowIconRight.setVisibility(View.GONE);
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.textView.setTextColor(Color.GRAY);
                    holder.circleAccountImage.setVisibility(View.GONE);
                    holder.textView.setText(item.mTitle);
                    holder.itemView.setPadding(dpToPx(0), dpToPx(10), dpToPx(0), dpToPx(10));
                    holder.badgeTV.setVisibility(View.GONE);
                    // The stream is looked up by item.mId. With no entry, or a status other than
                    // enabled or disabled, the right icon stays GONE from above.
                    if (ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(item.mId)!=null){
                        KeywordsBasedContentStreamObject contentStreamObject = ReferenceHolder.mainActivity.keywordsBasedContentStreamObjectDictionary.get(item.mId);

                        if (contentStreamObject.status.equals("enabled")) {

                            holder.rowIconRight.setVisibility(View.GONE);

                        } else if (contentStreamObject.status.equals("disabled")) {

                            holder.rowIconRight.setVisibility(View.VISIBLE);
                            holder.rowIconRight.setImageResource(R.drawable.account_disabled);

                        }
                    }
                    // Zero width with weight 1 makes the title fill whatever room the icons leave
                    // in the row.
                    LinearLayout.LayoutParams keywordBasedCS = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    keywordBasedCS.weight = 1.0f;
                    holder.textView.setLayoutParams(keywordBasedCS);
                    break;
                case FeedsBasedCS:
                    separator.setVisibility(View.GONE);
                    holder.rowIconLeft.setVisibility(View.VISIBLE);
                    holder.rowIconLeft.setImageResource(R.drawable.rss_icon);
                    holder.rowIconLeft.setScaleX(0.54f);
                    holder.rowIconLeft.setScaleY(0.54f);
                    holder.rowIconLeft.setPadding(dpToPx(0), dpToPx(0), dpToPx(0), dpToPx(0));
                    holder.rowIconRight.setVisibility(View.GONE);
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.textView.setTextColor(Color.GRAY);
                    holder.circleAccountImage.setVisibility(View.GONE);
                    holder.textView.setText(item.mTitle);
                    holder.itemView.setPadding(dpToPx(0), dpToPx(10), dpToPx(0), dpToPx(10));
                    holder.badgeTV.setVisibility(View.GONE);
                    if (ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get(item.mId)!=null){
                        FeedsBasedContentStreamObject feedsBasedContentStreamObject = ReferenceHolder.mainActivity.feedsBasedContentStreamSettingsDictionary.get(item.mId);
                        // An enabled feed shows the auto-refill icon only when stream_auto_post is
                        // true. A disabled feed shows the disabled icon whatever stream_auto_post
                        // holds.
                        if (feedsBasedContentStreamObject.status.equals("enabled")) {
                            holder.rowIconRight.setVisibility(View.GONE);
                            if (feedsBasedContentStreamObject.stream_auto_post) {
                                holder.rowIconRight.setVisibility(View.VISIBLE);
                                holder.rowIconRight.setImageResource(R.drawable.auto_refil_queues);
                            } else {
                                holder.rowIconRight.setVisibility(View.GONE);
                            }

                        } else if (feedsBasedContentStreamObject.status.equals("disabled")) {
                            holder.rowIconRight.setVisibility(View.VISIBLE);
                            holder.rowIconRight.setImageResource(R.drawable.account_disabled);

                        }
                    }

                    LinearLayout.LayoutParams feedsBasedCS = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    feedsBasedCS.weight = 1.0f;
                    holder.textView.setLayoutParams(feedsBasedCS);
                    break;
                case EABasedCS:
                    separator.setVisibility(View.GONE);
                    holder.rowIconLeft.setVisibility(View.VISIBLE);
                    holder.rowIconLeft.setImageResource(R.drawable.building);
                    holder.rowIconLeft.setScaleX(0.54f);
                    holder.rowIconLeft.setScaleY(0.54f);
                    holder.rowIconLeft.setPadding(dpToPx(0), dpToPx(0), dpToPx(0), dpToPx(0));
                    holder.rowIconRight.setVisibility(View.GONE);
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.textView.setTextColor(Color.GRAY);
                    holder.circleAccountImage.setVisibility(View.GONE);
                    holder.textView.setText(item.mTitle);
                    holder.itemView.setPadding(dpToPx(0), dpToPx(10), dpToPx(0), dpToPx(10));
                    holder.badgeTV.setVisibility(View.GONE);
                    // Uses the same status rule as keyword streams, read from the EA dictionary by
                    // item.mId.
                    if (ReferenceHolder.mainActivity.eaBasedContentStreamObjectDictionary.get(item.mId)!=null){
                        EABasedContentStreamObject contentStreamObject = ReferenceHolder.mainActivity.eaBasedContentStreamObjectDictionary.get(item.mId);
                        if (contentStreamObject.status.equals("enabled")) {

                            holder.rowIconRight.setVisibility(View.GONE);

                        } else if (contentStreamObject.status.equals("disabled")) {

                            holder.rowIconRight.setVisibility(View.VISIBLE);
                            holder.rowIconRight.setImageResource(R.drawable.account_disabled);

                        }
                    }
                    LinearLayout.LayoutParams eaBasedCS = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    eaBasedCS.weight = 1.0f;
                    holder.textView.setLayoutParams(eaBasedCS);
                    break;
                case AccountQueuesHeader:
                    // This header shows the separator above it to split the account section from
                    // the stream section.
                    separator.setVisibility(View.VISIBLE);
                    holder.rowIconLeft.setVisibility(View.GONE);
                    holder.rowIconRight.setVisibility(View.GONE);
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.textView.setTextColor(Color.GRAY);
                    holder.circleAccountImage.setVisibility(View.GONE);
                    holder.itemView.setPadding(dpToPx(0), dpToPx(10), dpToPx(0), dpToPx(0));
                    holder.badgeTV.setVisibility(View.GONE);
                    LinearLayout.LayoutParams queuesHeaderLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    queuesHeaderLayoutParams.weight = 0.0f;
                    holder.textView.setLayoutParams(queuesHeaderLayoutParams);
                    break;
                case AddAccount:
                    separator.setVisibility(View.GONE);
                    holder.rowIconLeft.setVisibility(View.GONE);
                    holder.rowIconRight.setVisibility(View.VISIBLE);
                    holder.rowIconRight.setImageResource(R.drawable.plus_green);
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.textView.setTextColor(Color.GRAY);
                    holder.circleAccountImage.setVisibility(View.GONE);
                    holder.itemView.setPadding(dpToPx(0), dpToPx(10), dpToPx(0), dpToPx(10));
                    holder.badgeTV.setVisibility(View.GONE);
                    LinearLayout.LayoutParams addAccountRowLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    addAccountRowLayout.weight = 0.0f;
                    holder.textView.setLayoutParams(addAccountRowLayout);
                    break;
                case Account:
                    separator.setVisibility(View.GONE);
                    holder.rowIconLeft.setVisibility(View.VISIBLE);
                    holder.rowIconRight.setVisibility(View.GONE);
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.textView.setTextColor(Color.GRAY);
                    holder.circleAccountImage.setVisibility(View.VISIBLE);
                    // The network icon is picked from mProvider, and each provider gets 3dp of
                    // padding around it.
                    if (item.mProvider.equals("twitter")) {
                        holder.rowIconLeft.setImageResource(R.drawable.twitter_transparent);
                        holder.rowIconLeft.setPadding(dpToPx(3), dpToPx(3), dpToPx(3), dpToPx(3));
                    } else if (item.mProvider.equals("facebook")) {
                        holder.rowIconLeft.setImageResource(R.drawable.facebook_transparent);
                        holder.rowIconLeft.setPadding(dpToPx(3), dpToPx(3), dpToPx(3), dpToPx(3));
                    } else if (item.mProvider.equals("linkedin")) {
                        holder.rowIconLeft.setImageResource(R.drawable.linkedin_transparent);
                        holder.rowIconLeft.setPadding(dpToPx(3), dpToPx(3), dpToPx(3), dpToPx(3));
                    } else if (item.mProvider.equals("instagram")) {
                        holder.rowIconLeft.setImageResource(R.drawable.instagram_transparent);
                        holder.rowIconLeft.setPadding(dpToPx(3), dpToPx(3), dpToPx(3), dpToPx(3));
                    }
                    // Undoes the 0.54 or 0.65 scale a recycled stream or Logout row may have left.
                    holder.rowIconLeft.setScaleX(1.0f);
                    holder.rowIconLeft.setScaleY(1.0f);
                    // The shared image loader fills the round avatar view from mImgUrl.
                    ReferenceHolder.imageLoader.displayImage(item.mImgUrl, holder.circleAccountImage);
                    String name = item.mTitle;
                    // Titles of 16 characters or fewer show whole. Longer ones keep the first 16
                    // characters and add two dots, so a 20-character name shows as 18 characters.
                    boolean accountNameLessThan16Chars = name.length()<=16?true:false;
                    if (accountNameLessThan16Chars){
                        holder.textView.setText(name);
                    }else {
                        int reduce = 16;
                        name = name.substring(0, reduce);
                        name += "..";
                        holder.textView.setText(name);
                    }

                    // Account status is found by item.mId in postingAccounts. The badge entry is
                    // then found by that account's id in badgeHolderAccounts.
                    PostingAccount account = ReferenceHolder.mainActivity.postingAccounts.get(item.mId);

                    // A recycled row shows no badge of the row it showed before.
                    holder.badgeTV.setVisibility(View.GONE);
                    if (account!=null) {

                        if (account.status.equals("enabled")) {

                            holder.rowIconRight.setVisibility(View.GONE);
                            holder.badgeTV.setVisibility(View.VISIBLE);
                            // With no badge entry the badge is hidden.
                            BadgeHolderAccountObject object_fetched = ReferenceHolder.mainActivity.badgeHolderAccounts.get(account.id);
                            if (object_fetched == null) holder.badgeTV.setVisibility(View.GONE);
                            if (object_fetched != null) {
                                // The badge colour follows the queued posts count: 0 is red, 1 to
                                // 5 is yellow, and above 5 is green. For example, 3 shows " 3 " on
                                // yellow; the spaces pad the number inside its background.
                                if (object_fetched.queued_posts_count == 0){
                                    holder.badgeTV.setText(" " + object_fetched.queued_posts_count + " ");
                                    holder.badgeTV.setBackgroundResource(R.drawable.badge_view_red_background);                                }
                                else if (object_fetched.queued_posts_count >= 1 && object_fetched.queued_posts_count <=5 ) {
                                    holder.badgeTV.setText(" " + object_fetched.queued_posts_count + " ");
                                    holder.badgeTV.setBackgroundResource(R.drawable.badge_view_yellow_background);
                                }else if(object_fetched.queued_posts_count >5){
                                    holder.badgeTV.setText(" " + object_fetched.queued_posts_count + " ");
                                    holder.badgeTV.setBackgroundResource(R.drawable.badge_view_green_background);
                                }
                            }
                        }
                        else if (account.status.equals("disabled")) {
                            // Disabled and expired accounts hide the badge and show a matching
                            // status icon on the right instead. Any other status leaves the right
                            // icon and badge GONE.
                            holder.rowIconRight.setVisibility(View.VISIBLE);
                            holder.badgeTV.setVisibility(View.GONE);
                            holder.rowIconRight.setImageResource(R.drawable.account_disabled);
                        }
                        else if (account.status.equals("expired")) {
                            holder.rowIconRight.setVisibility(View.VISIBLE);
                            holder.badgeTV.setVisibility(View.GONE);
                            holder.rowIconRight.setImageResource(R.drawable.account_expired);
                        }

                    }
                    holder.itemView.setPadding(dpToPx(0), dpToPx(10), dpToPx(0), dpToPx(10));
                    // Account rows stretch the title like stream rows do, leaving the remaining
                    // width to the avatar, icons and badge.
                    LinearLayout.LayoutParams accountRowLayout = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    accountRowLayout.weight = 1.0f;
                    holder.textView.setLayoutParams(accountRowLayout);
                    break;
                case Logout:
                    separator.setVisibility(View.VISIBLE);
                    holder.rowIconLeft.setVisibility(View.VISIBLE);
                    holder.rowIconLeft.setImageResource(R.drawable.logout);
                    // Logout uses its own 0.65 scale and no padding, so none of the values from a
                    // recycled account row carry over.
                    holder.rowIconLeft.setScaleX(0.65f);
                    holder.rowIconLeft.setScaleY(0.65f);
                    holder.rowIconLeft.setPadding(dpToPx(0), dpToPx(0), dpToPx(0), dpToPx(0));
                    holder.rowIconRight.setVisibility(View.GONE);
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.textView.setTextColor(Color.GRAY);
                    holder.circleAccountImage.setVisibility(View.GONE);
                    holder.itemView.setPadding(dpToPx(0), dpToPx(10), dpToPx(0), dpToPx(10));
                    holder.badgeTV.setVisibility(View.GONE);
                    LinearLayout.LayoutParams logoutRowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    logoutRowLayoutParams.weight = 0.0f;
                    holder.textView.setLayoutParams(logoutRowLayoutParams);
                    break;
            }

        }
        else {
            // For the header position, shows the drawable, name and email fixed in the
            // constructor.
            holder.profile.setImageResource(profile);
            holder.Name.setText(name);
            holder.email.setText(email);
        }
    }

    @Override
    public int getItemCount() {
        return mNavItems.size()+1; // the number of items in the list will be +1 the titles including the header view.
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, which matches the extra 1 in getItemCount.
        if (isPositionHeader(position))         // Check if the position is of header
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    /**
     * Converts density-independent pixels to pixels using mainActivity's display metrics,
     * truncating the result. For example, at density 1.5, 10dp gives 15 and 3dp gives 4 (4.5
     * truncated).
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = ReferenceHolder.mainActivity.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Treats only position 0 as the header row.
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Holds either item-row views or header views, depending on the viewType given at creation.
     * The fields of the other group stay null. The holder is its own click listener.
     */
    public  static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {





        /**
         * Item-row views, looked up from nav_drawer_item.
         */
        ImageView rowIconLeft;
        ImageView rowIconRight;
        TextView textView;
        ImageView circleAccountImage;
        TextView badgeTV;


        /**
         * Header views, looked up from nav_header.
         */
        TextView Name;
        TextView email;
        ImageView profile;


        /**
         * TYPE_ITEM for item rows and TYPE_HEADER for the header. onBindViewHolder branches on this
         * rather than on the view type.
         */
        int Holderid;
        Context context;

        public ViewHolder(View itemView, int viewType, Context context) {                 // Creating ViewHolder Constructor with View and viewType As a parameter
            super(itemView);
            this.context=context;
            // setOnClickListener also makes the view clickable. The header branch below turns
            // clicking off again afterwards.
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
            if (viewType == TYPE_ITEM) {
                rowIconLeft = (ImageView) itemView.findViewById(R.id.rowIconLeft);                   // Creating ImageView object from nav_drawer_item.xml for the left icon
                rowIconRight = (ImageView) itemView.findViewById(R.id.rowIconRight);              // Creating ImageView object from nav_drawer_item.xml for the right icon
                textView = (TextView) itemView.findViewById(R.id.rowText);              // Creating Text View object from nav_drawer_item.xml for title
                circleAccountImage = (ImageView) itemView.findViewById(R.id.circleAccountImage);
                badgeTV = (TextView) itemView.findViewById(R.id.badgeTV);
                Holderid = TYPE_ITEM;                                            // the object being populated is an item row
            } else {


                Name = (TextView) itemView.findViewById(R.id.name);         // Creating Text View object from nav_header.xml for name
                email = (TextView) itemView.findViewById(R.id.email);       // Creating Text View object from nav_header.xml for email
                profile = (ImageView) itemView.findViewById(R.id.circleView);// Creating Image view object from nav_header.xml for profile pic
                Holderid = TYPE_HEADER;
                // This must come after setOnClickListener, which would otherwise leave the header
                // clickable. It keeps header taps from being handled as clicks, where position 0
                // would give index -1.
                itemView.setClickable(false);
                                                // the object being populated is the header view
            }
        }


        @Override
        public void onClick(View view) {
            // getPosition is the adapter position. Subtracting 1 for the header gives the
            // mNavItems index, which is also what selectNavigationItem receives.
            int position = getPosition()-1;
            MainActivity.NavItem item = mNavItems.get(position);

            // Six selectable types pass index and type the same way, while Logout is selected by
            // title instead. The two header types match no branch, so tapping them does nothing.
            if (item.mType == MainActivity.MenuItemType.KeywordsBasedCS){
                ReferenceHolder.mainActivity.selectNavigationItem(position, item.mType);
            }else if (item.mType == MainActivity.MenuItemType.FeedsBasedCS){
                ReferenceHolder.mainActivity.selectNavigationItem(position, item.mType);
            }else if (item.mType == MainActivity.MenuItemType.EABasedCS){
                ReferenceHolder.mainActivity.selectNavigationItem(position, item.mType);
            }else if (item.mType == MainActivity.MenuItemType.Account){
                ReferenceHolder.mainActivity.selectNavigationItem(position, item.mType);
            }else if (item.mType == MainActivity.MenuItemType.AddContentStream){
                ReferenceHolder.mainActivity.selectNavigationItem(position, item.mType);
            }else if (item.mType == MainActivity.MenuItemType.AddAccount){
                ReferenceHolder.mainActivity.selectNavigationItem(position, item.mType);
            }else if (item.mType == MainActivity.MenuItemType.Logout){
                ReferenceHolder.mainActivity.selectNavigationItemByTitle("Logout");
            }
        }
    }
}
