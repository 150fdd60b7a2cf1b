/*
 * Binds a list of Post objects into RecyclerView cards and picks one of two footers by the
 * AdapterType fixed at construction. onCreateViewHolder inflates one card layout and the holder
 * looks up its child views once; onBindViewHolder then stores the post in the holder and calls
 * populate, which sets the image, the styled title or link line and the click listeners for that
 * post. A title with URL-like words is rebuilt as spans that show each link cut to 28 characters.
 * Otherwise the title is plain gray and the post's url shows below it. A tap on the top area or
 * the link line opens post.url in a web view fragment through the main activity.
 */
package com.zenrorio.zenrorio;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PostAdapterNew extends RecyclerView.Adapter<PostAdapterNew.PostViewHolderNew>
{
	private static final String TAG = "PostsAdapterNew";

	private static final String URL_REGEX = "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";
	private static final Pattern urlPattern = Pattern.compile(URL_REGEX);

	/**
	 * The constructor overwrites this; populate reads it to choose the footer, and the link
	 * listener reads it to decide whether to block the refresh.
	 */
	private AdapterType adapterType = AdapterType.ContentStreamPostType;

	private ArrayList<Post> posts = new ArrayList<Post>();

    public PostAdapterNew(List<Post> posts, AdapterType type)
    {
        // The cast needs the caller's list to be an ArrayList, or it throws ClassCastException.
        // The reference is kept, not copied.
        this.posts = (ArrayList)posts;
        this.adapterType = type;
    }

	public ArrayList<Post> getPosts()
	{
		return this.posts;
	}

	/**
	 * Only the reference changes; the RecyclerView is not notified here.
	 */
	public void setPosts(ArrayList<Post> posts)
	{
		this.posts = posts;
	}

	@Override
	public int getItemCount()
	{
		return posts.size();
	}

	@Override
	public PostViewHolderNew onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// viewType is not used, so every row gets the same card layout.
		View postView = LayoutInflater.from(parent.getContext()).inflate(R.layout.upcoming_post_with_click_one_click, parent, false);
		return (new PostViewHolderNew(postView));
	}

	@Override
	public void onBindViewHolder(PostViewHolderNew holder, int position)
	{
		// A recycled holder gets the post for its new position before populate runs, and the
		// listeners it sets read this field.
		holder.post = posts.get(position);
		holder.populate();
	}

	public class PostViewHolderNew extends RecyclerView.ViewHolder
	{
		public Post post;
		//CardView
		public CardView cardView;
		//LinearLayout
		public LinearLayout llHolder;
		public LinearLayout llTop;
		public LinearLayout llSecond;
		public LinearLayout llFooterOne;
		public LinearLayout llFooterTwo;
		//ImageView
		public ImageView ivPostImage;
		//TextView
		public TextView tvPostTitle;
		public TextView tvUrl;
		public TextView tvSeparator;
		//Button
		public Button btSchedule;
		public Button btOneClickSchedule;
		//ImageView
		public ImageView ivChangePublishTime;
		//TextView
		public TextView tvScheduleTime;
		//ImageView
		public ImageView ivAvailableAccounts;
		public ImageView ivEditPost;
		public ImageView ivDeletePost;

		public PostViewHolderNew(View itemView)
		{
			super(itemView);

			// Each child is looked up inside its own container once per holder and reused on every
			// rebind.
			cardView = (CardView)itemView.findViewById(R.id.card_view);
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

		/**
		 * This runs on every bind, so each listener is set again and replaces the one left over
		 * from the post the holder showed before. The unused footer is set to GONE so it takes no
		 * space.
		 */
		public void populate()
		{
			setImage();
			setTitleAndURL();
			setCardClickListener();
			if(adapterType == AdapterType.ContentStreamPostType)
			{
				llFooterOne.setVisibility(View.VISIBLE);
				llFooterTwo.setVisibility(View.GONE);

				setScheduleListener();
				setOneClickScheduleListener();
			}
			else if(adapterType == AdapterType.ScheduledPostType)
			{
				llFooterOne.setVisibility(View.GONE);
				llFooterTwo.setVisibility(View.VISIBLE);

				setPublishTime();
				setEditListener();
				setDeleteListener();
			}
		}

		public void setCardClickListener()
		{
			llTop.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Forwards the tap to tvUrl, so the top area runs the same listener that
					// setTitleAndURL sets.
					tvUrl.performClick();
				}
			});
		}

		public void setImage()
		{
			// The visibility is set in both branches because a recycled view may still carry the
			// state of another post.
			if(post.image_url.equals(""))
				ivPostImage.setVisibility(View.GONE);
			else
			{
				ivPostImage.setVisibility(View.VISIBLE);

				// The rewrite is stored back into the Post. Running it again changes nothing,
				// because "/aso2/s_" no longer contains "/aso2/_".
				post.image_url = post.image_url.replace("/aso2/_","/aso2/s_");

				// Loads asynchronously through the shared image loader, with null display options.
				ReferenceHolder.imageLoader.displayImage(post.image_url, ivPostImage,
						null, new ImageLoadingListener()
						{
							@Override
							public void onLoadingStarted(String imageUri, View view)
							{

							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason)
							{

							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
							{

							}

							@Override
							public void onLoadingCancelled(String imageUri, View view)
							{

							}
						});
			}
		}

		public void setTitleAndURL()
		{
			// Splits on single spaces, so token i lines up with post.title.split(" ")[i], which
			// the link span below uses as its target.
			String[] titleWordsParts = post.title.split(" ");
			String title = post.title;
			String real_tweet_url = post.url;
			String hashtags_to_show_separately = post.hash_tag;

			// thisTextHasUrl splits on any run of whitespace and reports whether at least one
			// token matches urlPattern.
			if(thisTextHasUrl(post.title))
			{
				for(int i = 0; i < titleWordsParts.length; i++)
				{
					String str = titleWordsParts[i];
					if(urlPattern.matcher(str).matches())
					{
						// Keeps the first 28 characters of a URL token. A 40-character link shows
						// 28, and a 20-character link stays whole.
						titleWordsParts[i] = str.substring(0, Math.min(28, str.length()));
					}
				}

				// Rejoins the tokens with one space each, so a token's offset is the sum of the
				// earlier token lengths plus one per space.
				String titleWithShortenUrl = "";
				for(int i = 0; i < titleWordsParts.length; i++)
				{
					titleWithShortenUrl += titleWordsParts[i];
					if(i < titleWordsParts.length - 1)
						titleWithShortenUrl += " ";
				}

				SpannableStringBuilder ssb = new SpannableStringBuilder("");
				ssb.append(titleWithShortenUrl);

				// The start offset of the current token in ssb. For "see abc.com now" the spans
				// cover 0-3, the space 3-4, "abc.com" 4-11, the space 11-12 and "now" 12-15.
				int length_so_far = 0;
				for(int i = 0; i < titleWordsParts.length; i++)
				{
					String str = titleWordsParts[i];
					if(urlPattern.matcher(str).matches())
					{
						// The link span shows the shortened token and opens the whole link.
						ssb.setSpan(new URLSpanNoUnderline(post.title.split(" ")[i]),
								length_so_far, length_so_far + str.length(), 0);
						length_so_far += str.length();
					}
					else if(str.contains("#"))
					{
						ssb.setSpan(new ForegroundColorSpan(Color.GRAY),
								length_so_far, length_so_far + str.length(), 0);
						length_so_far += str.length();
					}
					else
					{
						ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#777777")),
								length_so_far, length_so_far + str.length(), 0);
						length_so_far += str.length();
					}

					// Each space gets the body color, and the last token has no trailing space, so
					// the spans end exactly at the text length.
					if(i < titleWordsParts.length - 1)
					{
						ForegroundColorSpan separatorSpan = new ForegroundColorSpan(Color.parseColor("#777777"));
						ssb.setSpan(separatorSpan, length_so_far, length_so_far + 1, 0);
						length_so_far += 1;
					}
				}

				tvPostTitle.setText(ssb, TextView.BufferType.SPANNABLE);
				// Links already sit inside the title, so the separate link line is hidden.
				tvUrl.setVisibility(View.GONE);
			}
			else
			{
				title = post.title;
				real_tweet_url = post.url;
				hashtags_to_show_separately = post.hash_tag;

				tvPostTitle.setText(title);
				tvPostTitle.setTextColor(Color.parseColor("#777777"));

				// Shows at most 28 characters of post.url, and the span targets that same
				// shortened text. The click listener below uses the full post.url.
				String text2Shorten = real_tweet_url.substring(0, Math.min(28, real_tweet_url.length()));
				SpannableString strings = new SpannableString(text2Shorten);
				strings.setSpan(new URLSpanNoUnderline(text2Shorten), 0, text2Shorten.length(), 0);
				tvUrl.setText(strings, TextView.BufferType.SPANNABLE);
				tvUrl.setVisibility(View.VISIBLE);
			}

			tvUrl.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// An empty url makes the tap do nothing.
					if(!post.url.equals(""))
					{
						if (adapterType != AdapterType.ScheduledPostType)
						{
							// The empty block only waits until no other thread holds the
							// scroll-state holder's monitor, and then goes on.
							synchronized (ScrollStateHolderForRecommendedPosts.getInstance()) {}
							synchronized (IgnoreRefreshRecommendedPosts.getInstance())
							{
								// Link taps outside the scheduled list set this flag under its own
								// monitor.
								IgnoreRefreshRecommendedPosts.getInstance().setBlockTheRefresh(true);
							}
						}

						// The fragment receives the full url under the "url" argument.
						FragmentShowClickedLinksInWebView fragment = new FragmentShowClickedLinksInWebView();
						Bundle args = new Bundle();
						args.putString("url", post.url);
						fragment.setArguments(args);
						// The main activity swaps the drawer icon for a back button before it
						// shows the web view fragment.
						ReferenceHolder.mainActivity.hideNavigationDrawerIconAndShowBackButton();
						ReferenceHolder.mainActivity.showFragment(fragment, true);
					}
				}
			});
		}

		private void setScheduleListener()
		{
			btSchedule.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{

				}
			});
		}

		private void setOneClickScheduleListener()
		{
			btOneClickSchedule.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{

				}
			});
		}

		private void setPublishTime()
		{
			// Uppercases the first character, so timestr must not be empty, because substring(0,1)
			// throws on "".
			String timestr = post.timestr.substring(0,1).toUpperCase() + post.timestr.substring(1);

			// Only the first marker found is replaced: "tomorrow 9:30 AM" becomes "Tomorrow
			// 9:30a". AM is checked before PM.
			if(timestr.contains(" AM"))
				timestr = timestr.replace(" AM", "a");
			else if(timestr.contains(" PM"))
				timestr = timestr.replace(" PM", "p");

			tvScheduleTime.setText(timestr);
			tvScheduleTime.setTextColor(Color.parseColor("#aaaaaa"));
			// The match is exact and case-sensitive. For "failed" the text stays "Failed", but the
			// color changes from #aaaaaa to #DC3726.
			if(post.timestr.equals("failed")) {
				String timestr_failed = post.timestr;
				timestr_failed = timestr_failed.substring(0, 1).toUpperCase() + timestr_failed.substring(1);
				tvScheduleTime.setText(timestr_failed);
				tvScheduleTime.setTextColor(Color.parseColor("#DC3726"));
			}
		}

		private void setEditListener()
		{
			ivEditPost.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{

				}
			});
		}

		private void setDeleteListener()
		{
			ivDeletePost.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{

				}
			});
		}
	}

	private boolean thisTextHasUrl(String text)
	{
		return (filterAndReturnTheUrls(text).size() > 0);
	}

	/**
	 * super.updateDrawState applies URLSpan's link styling first, and only then is the underline
	 * turned off; in the reverse order the super call would bring the underline back.
	 */
	private class URLSpanNoUnderline extends URLSpan
	{
		public URLSpanNoUnderline(String url)
		{
			super(url);
		}

		@Override public void updateDrawState(TextPaint ds)
		{
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}
	}

	private ArrayList<String> filterAndReturnTheUrls(String text)
	{
		ArrayList<String> listOfUrls = new ArrayList<String>();

		// Splits on runs of whitespace. Leading whitespace gives an empty first token, which never
		// matches.
		String[] parts = text.split("\\s+");
		for (String item : parts)
		{
			if (urlPattern.matcher(item).matches())
			{
				// Each token is echoed to standard output, with URL tokens wrapped as HTML
				// anchors; the output does not affect the returned list.
				System.out.print("<a href=\"" + item + "\">" + item + "</a> ");
				listOfUrls.add(item);
			}
			else
			{
				System.out.print(item+" ");
			}
		}

		return listOfUrls;
	}

	/**
	 * Decides in populate which footer a card shows, and in the link listener whether the
	 * recommended-post refresh is blocked.
	 */
	public enum AdapterType {
    	ContentStreamPostType,
		ScheduledPostType,
	}
}
