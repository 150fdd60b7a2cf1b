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
	 * Fields are read in order. If a required key is missing, the exception is printed and every
	 * later field keeps its default: null strings, 0 ints, "" for hash_tag.
	 */
	public Post(JSONObject post)
	{
		try
		{
			post_id = post.getInt("tweet_id");
			title = post.getString("text");
			url = post.getString("url");
			image_url = post.getString("image_url");
			// optString yields "" rather than throwing when "approved" is absent.
			approved = post.optString("approved");
			is_custom = post.getInt("is_custom");
			timestr = post.getString("published");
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
