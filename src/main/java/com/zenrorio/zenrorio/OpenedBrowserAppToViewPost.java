package com.zenrorio.zenrorio;

import android.content.Context;
import android.content.SharedPreferences;

//This is to check whether the app came to foreground from the background because the browser
//app was opened to view a post that was clicked on.
public class OpenedBrowserAppToViewPost
{
	/**
	 * Holds no state; every member is static, so the flag is reached through the class itself.
	 */
	private static OpenedBrowserAppToViewPost openedBrowserAppToViewPost;

	//Flag that is true when the browser app was opened to view a post that was clicked.
	private static boolean openedTheBrowserAppToViewPost;

	private OpenedBrowserAppToViewPost(){}

	public static OpenedBrowserAppToViewPost getInstance()
	{
		if( openedBrowserAppToViewPost == null )
			openedBrowserAppToViewPost = new OpenedBrowserAppToViewPost();

		return openedBrowserAppToViewPost;
	}

	/**
	 * Re-reads SharedPreferences on every call, so the value survives the process being killed
	 * while the browser is open. Returns false if nothing was ever saved.
	 */
	public static boolean getFlag()
	{
		openedTheBrowserAppToViewPost = getBooleanFromSP( "flag" );
		return openedTheBrowserAppToViewPost;
	}

	/**
	 * Updates the cached field, then writes it with commit(), which writes synchronously, so a
	 * getFlag right after sees the new value.
	 */
	public static void setFlag(boolean openedTheBrowserAppToViewPost)
	{
		OpenedBrowserAppToViewPost.openedTheBrowserAppToViewPost = openedTheBrowserAppToViewPost;
		saveBooleanInSP( "flag", openedTheBrowserAppToViewPost);
	}

	public static boolean getBooleanFromSP( String key )
	{
		SharedPreferences sp = ReferenceHolder.appContext.getSharedPreferences("OpenedBrowserAppToViewPost",
				Context.MODE_PRIVATE);
		return sp.getBoolean( key, false);
	}

	public static void saveBooleanInSP( String key, boolean value )
	{
		SharedPreferences sp = ReferenceHolder.appContext.getSharedPreferences("OpenedBrowserAppToViewPost",
				Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean( key, value );
		editor.commit();
	}
}
