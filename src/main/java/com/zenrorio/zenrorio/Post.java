package com.zenrorio.zenrorio;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Post implements Serializable, Cloneable
{
	public int post_id;
	public int is_custom;
	public String title;
	public String url;
	public String image_url;
	public String hash_tag = "";
	public String approved;
	public String timestr;
	int flag = 0;

	/**
	 * A missing tweet_id is printed and leaves the other fields unset. Any other missing key
	 * reads as "" for strings and 0 for ints.
	 */
	public Post(JSONObject post)
	{
		try
		{
			post_id = post.getInt("tweet_id");
			title = post.optString("text");
			url = post.optString("url");
			image_url = post.optString("image_url");
			// optString yields "" rather than throwing when "approved" is absent.
			approved = post.optString("approved");
			is_custom = post.optInt("is_custom");
			timestr = post.optString("published");
			hash_tag = post.optString( "hashtags", "" );
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
