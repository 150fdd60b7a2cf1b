/*
 * Drives the main screen: a drawer of content streams and posting accounts beside a content frame
 * whose fragment follows drawer choices. On an ordinary resume it pops fragments, clears shared
 * flags and cached posts, fetches accounts and streams, checks versions, saves each map as Gson
 * JSON in preferences, rebuilds the drawer, then picks a current account and stream and shows its
 * posts. After a flagged return from the gallery, camera, browser or Instagram, or after a failed
 * fetch, the maps are restored from that JSON instead. Current IDs and user flags live in static
 * fields mirrored to a second preference file.
 */
package com.zenrorio.zenrorio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrorio.zenrorio.account_queues_related.display_related.QueuedPostFragment;
import com.zenrorio.zenrorio.add_accounts_related.FragmentAddAccountOptionsDisplay;
import com.zenrorio.zenrorio.add_content_streams_related.AddCSOptionsFragment;
import com.zenrorio.zenrorio.add_content_streams_related.AddedContentStreamAutoSelectionObject;
import com.zenrorio.zenrorio.add_content_streams_related.auto_content_stream_setup_related.AutoSetupFirstContentStreamFlag;
import com.zenrorio.zenrorio.existing_content_streams_related.display_related.ContentStreamPostsFragment;
import com.zenrorio.zenrorio.helper_objects.BadgeHolderAccountObject;
import com.zenrorio.zenrorio.helper_objects.EABasedContentStreamObject;
import com.zenrorio.zenrorio.helper_objects.FeedsBasedContentStreamObject;
import com.zenrorio.zenrorio.helper_objects.KeywordsBasedContentStreamObject;
import com.zenrorio.zenrorio.helper_objects.LobrariesCatogariesModel;
import com.zenrorio.zenrorio.helper_objects.PostingAccount;
import com.zenrorio.zenrorio.notification_related.InstagramPostWaitingNotificationObject;
import com.zenrorio.zenrorio.shared_resources.OpenedInstagramAppToShareAPost;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * setReferenceHolderVars stores this instance in ReferenceHolder.mainActivity during onCreate, and
 * the drawer list, the entity maps and the current IDs are public or static, so they can be
 * reached and changed from outside this class.
 */
public class MainActivity extends AppCompatActivity
{
	private Toolbar toolbar;

	public FloatingActionButton FAB;

	/**
	 * Built in buildNavigationDrawer during onCreate; onPostCreate, onConfigurationChanged,
	 * onOptionsItemSelected and the hide/show helpers dereference it without a null check, so none
	 * of them may run before that build.
	 */
	public ActionBarDrawerToggle mDrawerToggle;
	public DrawerLayout Drawer;

	public  RecyclerView navDrawerRecyclerView;
	public RecyclerView.Adapter navDrawerAdapter;
	public  RecyclerView.LayoutManager navDrawerLayoutManager;
	/**
	 * Ordered list behind the drawer. It starts with five fixed items, and accounts and streams
	 * are inserted just before the "Add social account" and "Add content stream" anchors. Default
	 * selection scans it from the top and takes the first item of a wanted type, so the insertion
	 * order below decides which account or stream becomes current.
	 */
	public List<NavItem> mNavItems;
	private CompleteListAdapter mNavAdapter;

	/**
	 * Filled from the "user_id" field of the server response; if that field is missing, the catch
	 * in the success handler leaves the previous value in place.
	 */
	public int userId;

	//
	private static final String TAG = "MainActivity";
	private final boolean DEBUG_LOGS = true;
	//

	public static String userStatus="ok";

	/**
	 * Static cache of the "currentAccountID" key in the "AccountIDAndCSIDSave" preferences. Zero
	 * means no account: the FAB and menu handlers return early on it, and account selection stores
	 * it when no posting accounts exist.
	 */
	public static int currentAccountID;
	/**
	 * Static cache of "currentContentStreamID" in the same preference file; the getter re-reads it
	 * on every call, and zero is stored when no keyword or feed streams exist.
	 */
	public static int currentContentStreamID;

	/**
	 * Mirrors the "is_video_upload_feature_access" preference key; the server's
	 * "video_upload_feature_access" boolean overwrites it on each successful fetch.
	 */
	public static boolean is_video_upload_feature_access;

	/**
	 * These four fields come from the response's "eauser" object and are each written back to
	 * preferences through their setters right after parsing.
	 */
	public static boolean is_eauser;
	public static String company_name = "";
	public static boolean ea_admin;
	/**
	 * The getter falls back to "enabled" when the key was never saved, while the network parse
	 * falls back to "disabled" when the field is absent, so the two defaults differ.
	 */
	public static String eauser_status = "";

	/**
	 * Read from the "eauser" object on each successful fetch but, unlike its neighbours, not
	 * written to preferences, so it holds only what the last fetch in this process set.
	 */
	public static boolean hide_leaderboard;

	//
	private CurrentUseCaseOfThisActivity currentUseCaseOfThisActivity = CurrentUseCaseOfThisActivity.ThisIsAFreshAppRestart;
	//

	public boolean thisIsAnEAContentStream(int id){
		// True only when the ID is a key in the EA map; an ID from any other stream map gives
		// false.
		if(eaBasedContentStreamObjectDictionary.get(id) != null)
			return true;
		else
			return false;
	}

	/**
	 * Looks the ID up in the keyword, library, feed and EA maps in that order and returns the
	 * stream_type of the first hit. For example, an ID present in both the feed and EA maps yields
	 * the feed object's type; an ID in none of them yields null.
	 */
	public String getContentStreamType(int id){
		String streamType = null;

		if(keywordsBasedContentStreamObjectDictionary.get(id) != null)
			streamType = keywordsBasedContentStreamObjectDictionary.get(id).stream_type;
		else if (librariesCatogariesModelStreamObjectDictionary.get(id) != null)
			streamType = librariesCatogariesModelStreamObjectDictionary.get(id).stream_type;
		else if(feedsBasedContentStreamSettingsDictionary.get(id) != null)
			streamType = feedsBasedContentStreamSettingsDictionary.get(id).stream_type;
		else if(eaBasedContentStreamObjectDictionary.get(id) != null)
			streamType = eaBasedContentStreamObjectDictionary.get(id).stream_type;

		return streamType;
	}

	/**
	 * Each map is keyed by the entity's server ID. The restore methods below assign a brand new
	 * map to these fields, so any reference taken before a restore keeps the old contents.
	 */
	public HashMap<Integer, PostingAccount> postingAccounts;
	public HashMap<Integer, KeywordsBasedContentStreamObject> keywordsBasedContentStreamObjectDictionary;
	public HashMap<Integer, LobrariesCatogariesModel> librariesCatogariesModelStreamObjectDictionary;
	public HashMap<Integer, FeedsBasedContentStreamObject> feedsBasedContentStreamSettingsDictionary;
	public HashMap<Integer, EABasedContentStreamObject> eaBasedContentStreamObjectDictionary;
	/**
	 * Saved and restored with the other maps, under the key "badgeHolderAccounts".
	 */
	public HashMap<Integer, BadgeHolderAccountObject> badgeHolderAccounts;

	/**
	 * used to facilitate data persistence
	 */
	{
		// Instance initializer: it runs before any lifecycle method, so lookups and drawer
		// building work on empty maps until the first restore or network load fills them.
		postingAccounts = new HashMap<Integer, PostingAccount>();
		keywordsBasedContentStreamObjectDictionary = new HashMap<Integer, KeywordsBasedContentStreamObject>();
		librariesCatogariesModelStreamObjectDictionary = new HashMap<Integer, LobrariesCatogariesModel>();
		feedsBasedContentStreamSettingsDictionary = new HashMap<Integer, FeedsBasedContentStreamObject>();
		eaBasedContentStreamObjectDictionary = new HashMap<>();
		badgeHolderAccounts = new HashMap<>();
	}

	/**
	 * Gson variables used to persist and de-serialize
	 * Gson needs to maintain type information or else it could throw class cast exceptions and ArrayList can't be re
	 * restored using fromJson function
	 */
	Type postingAccountsType         					     = new TypeToken<HashMap<Integer, PostingAccount>>(){}.getType();
	Type keywordsBasedContentStreamObjectDictionaryType  = new TypeToken<HashMap<Integer, KeywordsBasedContentStreamObject>>() {}.getType();
	Type librariesCatogariesModelStreamObjectType = new TypeToken<HashMap<Integer, LobrariesCatogariesModel>>() {}.getType();
	Type feedsBasedContentStreamSettingsDictionaryType   = new TypeToken<HashMap<Integer, FeedsBasedContentStreamObject>>(){}.getType();
	Type eaBasedContentStreamObjectDictionaryType   = new TypeToken<HashMap<Integer, EABasedContentStreamObject>>(){}.getType();
	Type badgeHolderAccountsType                         = new TypeToken<HashMap<Integer, BadgeHolderAccountObject>>(){}.getType();

	/**
	 * All save methods follow one pattern: serialize one field with its TypeToken and store it
	 * under a key named after the field in "MainActivitySharedPreference". The matching restore
	 * reads that same key, so a key rename must be made in both methods.
	 */
	public void savePostingAccountsForMainActivity()
	{
		/**
		 * Open shared preference
		 */
		SharedPreferences sharedPreferences  = getSharedPreferences("MainActivitySharedPreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		/**
		 * Serialize hash map
		 */
		Gson gson = new Gson();
		// Gson writes the Integer keys as JSON property names, which are strings; the TypeToken
		// passed to fromJson on restore turns them back into Integer keys.
		String s = gson.toJson(postingAccounts, postingAccountsType);
		if(DEBUG_LOGS == true)Log.d("new_log_seq", "MainActivity.savePostingAccountsForMainActivity() s = " + s);
		/**
		 * Save the serialized string
		 */
		sharedPreferencesEditor.putString("postingAccounts", s);
		// commit() writes synchronously and blocks until the write finishes, so the data is on
		// disk before the drawer rebuild that follows in the network handler.
		sharedPreferencesEditor.commit();
	}

	/**
	 * A stored string that is not valid JSON for this type makes Gson throw; getAccountsFromDb
	 * catches it and skips the rest of its steps.
	 */
	public void restorePostingAccountsForMainActivity()
	{
		/**
		 * Open shared preference
		 */
		SharedPreferences sharedPreferences  = getSharedPreferences("MainActivitySharedPreference", Context.MODE_PRIVATE);
		/**
		 * De-serialize object
		 */
		Gson gson = new Gson();
		// A missing saved string gives an empty map, so a retry after an offline first start works.
		postingAccounts = gson.fromJson(sharedPreferences.getString("postingAccounts", "{}"), postingAccountsType);

	}

	/**
	 * Persists the keyword stream map under "keywordsBasedContentStreamObjectDictionary"; it is
	 * called from the network success path after the ReferenceHolder builders run.
	 */
	public void saveKeywordsBasedContentStreamObjectDictionaryForMainActivity()
	{
		/**
		 * Open shared preference
		 */
		SharedPreferences sharedPreferences  = getSharedPreferences("MainActivitySharedPreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		/**
		 * Serialize hash map
		 */
		Gson gson = new Gson();
		String s = gson.toJson(keywordsBasedContentStreamObjectDictionary, keywordsBasedContentStreamObjectDictionaryType);
		if(DEBUG_LOGS == true)Log.d("new_log_seq", "MainActivity.saveKeywordsBasedContentStreamObjectDictionaryForMainActivity() s = " + s);
		/**
		 * Save the serialized string
		 */
		sharedPreferencesEditor.putString("keywordsBasedContentStreamObjectDictionary", s);
		sharedPreferencesEditor.commit();
	}

	/**
	 * Replaces the keyword map with the saved one, or with an empty map when nothing was saved,
	 * because "{}" is the default string.
	 */
	public void restoreKeywordsBasedContentStreamObjectDictionaryForMainActivity()
	{
		/**
		 * Open shared preference
		 */
		SharedPreferences sharedPreferences  = getSharedPreferences("MainActivitySharedPreference", Context.MODE_PRIVATE);
		/**
		 * De-serialize object
		 */
		Gson gson = new Gson();
		keywordsBasedContentStreamObjectDictionary = gson.fromJson(sharedPreferences.getString("keywordsBasedContentStreamObjectDictionary", "{}"), keywordsBasedContentStreamObjectDictionaryType);

	}

	/**
	 * Persists the library/category stream map; getContentStreamType consults this map second,
	 * after the keyword map.
	 */
	public void savelibrariesCatogariesModelStreamObjectDictionaryForMainActivity()
	{
		/**
		 * Open shared preference
		 */
		SharedPreferences sharedPreferences  = getSharedPreferences("MainActivitySharedPreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		/**
		 * Serialize hash map
		 */
		Gson gson = new Gson();
		String s = gson.toJson(librariesCatogariesModelStreamObjectDictionary, librariesCatogariesModelStreamObjectType);
		if(DEBUG_LOGS == true)Log.d("new_log_seq", "MainActivity.savelibrariesCatogariesModelStreamObjectDictionaryForMainActivity() s = " + s);
		/**
		 * Save the serialized string
		 */
		sharedPreferencesEditor.putString("librariesCatogariesModelStreamObjectDictionary", s);
		sharedPreferencesEditor.commit();
	}

	/**
	 * Restores the library/category map. navigate() does not look at this map, so a current ID
	 * that exists only here shows no posts fragment.
	 */
	public void restorelibrariesCatogariesModelStreamObjectDictionaryForMainActivity()
	{
		/**
		 * Open shared preference
		 */
		SharedPreferences sharedPreferences  = getSharedPreferences("MainActivitySharedPreference", Context.MODE_PRIVATE);
		/**
		 * De-serialize object
		 */
		Gson gson = new Gson();
		librariesCatogariesModelStreamObjectDictionary = gson.fromJson(sharedPreferences.getString("librariesCatogariesModelStreamObjectDictionary", "{}"), librariesCatogariesModelStreamObjectType);

	}

	/**
	 * Persists the feed stream map under "feedsBasedContentStreamSettingsDictionary".
	 */
	public void saveFeedsBasedContentStreamSettingsDictionaryForMainActivity()
	{
		/**
		 * Open shared preference
		 */
		SharedPreferences sharedPreferences  = getSharedPreferences("MainActivitySharedPreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		/**
		 * Serialize hash map
		 */
		Gson gson = new Gson();
		String s = gson.toJson(feedsBasedContentStreamSettingsDictionary, feedsBasedContentStreamSettingsDictionaryType);
		if(DEBUG_LOGS == true)Log.d("new_log_seq", "MainActivity.saveFeedsBasedContentStreamSettingsDictionaryForMainActivity() s = " + s);
		/**
		 * Save the serialized string
		 */
		sharedPreferencesEditor.putString("feedsBasedContentStreamSettingsDictionary", s);
		sharedPreferencesEditor.commit();
	}

	/**
	 * Restores the feed map; its size, together with the keyword map's, picks the branch in
	 * performStatusAndAvailabilityBasedCurrentStreamIdSelection.
	 */
	public void restoreFeedsBasedContentStreamSettingsDictionaryForMainActivity()
	{
		/**
		 * Open shared preference
		 */
		SharedPreferences sharedPreferences  = getSharedPreferences("MainActivitySharedPreference", Context.MODE_PRIVATE);
		/**
		 * De-serialize object
		 */
		Gson gson = new Gson();
		feedsBasedContentStreamSettingsDictionary = gson.fromJson(sharedPreferences.getString("feedsBasedContentStreamSettingsDictionary", "{}"), feedsBasedContentStreamSettingsDictionaryType);
	}

	/**
	 * Persists the EA stream map; unlike the other saves it writes no debug log.
	 */
	public void saveEABasedContentStreamObjectDictionaryForMainActivity()
	{
		/**
		 * Open shared preference
		 */
		SharedPreferences sharedPreferences  = getSharedPreferences("MainActivitySharedPreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		/**
		 * Serialize hash map
		 */
		Gson gson = new Gson();
		String s = gson.toJson(eaBasedContentStreamObjectDictionary, eaBasedContentStreamObjectDictionaryType);
		/**
		 * Save the serialized string
		 */
		sharedPreferencesEditor.putString("eaBasedContentStreamObjectDictionary", s);
		sharedPreferencesEditor.commit();
	}

	/**
	 * Restores the EA map, which navigate() checks last when it looks up the current stream ID.
	 */
	public void restoreEABasedContentStreamObjectDictionaryForMainActivity()
	{
		/**
		 * Open shared preference
		 */
		SharedPreferences sharedPreferences  = getSharedPreferences("MainActivitySharedPreference", Context.MODE_PRIVATE);
		/**
		 * De-serialize object
		 */
		Gson gson = new Gson();
		eaBasedContentStreamObjectDictionary = gson.fromJson(sharedPreferences.getString("eaBasedContentStreamObjectDictionary", "{}"), eaBasedContentStreamObjectDictionaryType);
	}

	/**
	 * Persists badge holder accounts under "badgeHolderAccounts" in the same preference file as
	 * the stream maps.
	 */
	public void saveBadgeHolderAccountsForMainActivity()
	{
		/**
		 * Open shared preference
		 */
		SharedPreferences sharedPreferences  = getSharedPreferences("MainActivitySharedPreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		/**
		 * Serialize hash map
		 */
		Gson gson = new Gson();
		String s = gson.toJson(badgeHolderAccounts, badgeHolderAccountsType);
		/**
		 * Save the serialized string
		 */
		sharedPreferencesEditor.putString("badgeHolderAccounts", s);
		sharedPreferencesEditor.commit();
	}

	/**
	 * Restores badge holder accounts; getAccountsFromDb calls it after the EA restore.
	 */
	public void restoreBadgeHolderAccountsForMainActivity()
	{
		/**
		 * Open shared preference
		 */
		SharedPreferences sharedPreferences  = getSharedPreferences("MainActivitySharedPreference", Context.MODE_PRIVATE);
		/**
		 * De-serialize object
		 */
		Gson gson = new Gson();
		badgeHolderAccounts = gson.fromJson(sharedPreferences.getString("badgeHolderAccounts", "{}"), badgeHolderAccountsType);
	}

	/**
	 * Used for static access to currentAccountID
	 */
	public int getCurrentAccountID()
	{
		// Reads through ReferenceHolder.appContext rather than this activity, so it needs
		// setReferenceHolderVars to have run. A key that was never saved gives 0, which the rest
		// of the class treats as "no account".
		currentAccountID = ReferenceHolder.appContext.getSharedPreferences("AccountIDAndCSIDSave",Context.MODE_PRIVATE).getInt("currentAccountID",0);
		return currentAccountID;
	}

	public void setCurrentAccountID(int var)
	{
		// The field is static, so this assignment changes the value for every instance; commit()
		// then writes it synchronously.
		this.currentAccountID = var;
		SharedPreferences sharedPreferences = ReferenceHolder.appContext.getSharedPreferences("AccountIDAndCSIDSave",Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putInt("currentAccountID", this.currentAccountID);
		sharedPreferencesEditor.commit();
	}

	/**
	 * Like getCurrentAccountID: it re-reads preferences on each call and overwrites the static
	 * cache, and it returns 0 when nothing was stored.
	 */
	public int getCurrentContentStreamID()
	{
		currentContentStreamID = ReferenceHolder.appContext.getSharedPreferences("AccountIDAndCSIDSave",Context.MODE_PRIVATE).getInt("currentContentStreamID",0);
		return currentContentStreamID;
	}

	public void setCurrentContentStreamID(int var)
	{
		this.currentContentStreamID = var;
		SharedPreferences sharedPreferences = ReferenceHolder.appContext.getSharedPreferences("AccountIDAndCSIDSave",Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putInt("currentContentStreamID", this.currentContentStreamID);
		sharedPreferencesEditor.commit();
	}

	/**
	 * Refreshes the static flag from preferences, defaulting to false. updateNavigationDrawer
	 * reads the static field directly, not this getter, so it sees whatever was last assigned.
	 */
	public boolean is_eauser(){
		is_eauser = ReferenceHolder.appContext.getSharedPreferences("AccountIDAndCSIDSave",Context.MODE_PRIVATE).getBoolean("is_eauser",false);
		return is_eauser;
	}

	public void setIs_eauser(boolean var)
	{
		this.is_eauser = var;
		SharedPreferences sharedPreferences = ReferenceHolder.appContext.getSharedPreferences("AccountIDAndCSIDSave",Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putBoolean("is_eauser", this.is_eauser);
		sharedPreferencesEditor.commit();
	}

	/**
	 * Refreshes the video-upload flag from preferences; it defaults to false when the key is
	 * absent.
	 */
	public boolean isVideoUploadFeatureAccess()
	{
		is_video_upload_feature_access = ReferenceHolder.appContext.getSharedPreferences("AccountIDAndCSIDSave",Context.MODE_PRIVATE).getBoolean("is_video_upload_feature_access", false);
		return is_video_upload_feature_access;
	}

	public void setIsVideoUploadFeatureAccess(boolean var)
	{
		this.is_video_upload_feature_access = var;
		SharedPreferences sharedPreferences = ReferenceHolder.appContext.getSharedPreferences("AccountIDAndCSIDSave",Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putBoolean("is_video_upload_feature_access", this.is_video_upload_feature_access);
		sharedPreferencesEditor.commit();
	}

	/**
	 * Returns "" when no company name was saved.
	 */
	public String getCompany_name(){
		company_name = ReferenceHolder.appContext.getSharedPreferences("AccountIDAndCSIDSave",Context.MODE_PRIVATE).getString("company_name","");
		return company_name;
	}

	public void setCompany_name(String var)
	{
		this.company_name = var;
		SharedPreferences sharedPreferences = ReferenceHolder.appContext.getSharedPreferences("AccountIDAndCSIDSave",Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putString("company_name", this.company_name );
		sharedPreferencesEditor.commit();
	}

	/**
	 * Refreshes the admin flag from preferences; it defaults to false.
	 */
	public boolean isEa_admin(){
		ea_admin = ReferenceHolder.appContext.getSharedPreferences("AccountIDAndCSIDSave",Context.MODE_PRIVATE).getBoolean("ea_admin",false);
		return ea_admin;
	}

	public void setEa_admin(boolean var)
	{
		this.ea_admin = var;
		SharedPreferences sharedPreferences = ReferenceHolder.appContext.getSharedPreferences("AccountIDAndCSIDSave",Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putBoolean("ea_admin", this.ea_admin);
		sharedPreferencesEditor.commit();
	}

	public String getEauser_status(){
		// The default here is "enabled", so an account with no saved status reads as enabled.
		eauser_status = ReferenceHolder.appContext.getSharedPreferences("AccountIDAndCSIDSave",Context.MODE_PRIVATE).getString("eauser_status","enabled");
		return eauser_status;
	}

	public void setEauser_status(String var)
	{
		this.eauser_status = var;
		SharedPreferences sharedPreferences = ReferenceHolder.appContext.getSharedPreferences("AccountIDAndCSIDSave",Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putString("eauser_status", this.eauser_status);
		sharedPreferencesEditor.commit();
	}

	/**
	 * onResume sets the use case from the resume flags, and drawer rebuilding reads it to decide
	 * whether to reset the per-account timers.
	 */
	public CurrentUseCaseOfThisActivity getCurrentUseCaseOfThisActivity()
	{
		return currentUseCaseOfThisActivity;
	}

	/**
	 * A value other than ThisIsAFreshAppRestart set before onResume makes that resume skip the
	 * network fetch; onResume then puts the field back to ThisIsAFreshAppRestart.
	 */
	public void setCurrentUseCaseOfThisActivity(CurrentUseCaseOfThisActivity currentUseCaseOfThisActivity)
	{
		this.currentUseCaseOfThisActivity = currentUseCaseOfThisActivity;
	}
	/**
	 * Replaces default behaviour
	 */
	@Override
	public void onBackPressed()
	{
		// The superclass pops one fragment or finishes the activity; an empty back stack
		// afterwards means the root fragment is showing, so the hamburger icon and drawer swipe
		// come back.
		super.onBackPressed();
		if (getSupportFragmentManager().getBackStackEntryCount() == 0)
		{
			hideBackButtonAndShowNavigationDrawerIcon();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.d("new_log_seq", "MainActivity.onDestroy() called");
	}

	/**
	 * builds all widgets
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Setup order matters: the toolbar must exist before buildNavigationDrawer hands it to the
		// drawer toggle, and ReferenceHolder.db and appContext must be set before any cleanup or
		// preference getter runs.
		super.onCreate(savedInstanceState);
		Log.d("new_log_seq", "MainActivity.onCreate() called");
		setContentView(R.layout.activity_main);

		initNoti();
		showSplashScreen();
		buildToolbar();
		// Sets ReferenceHolder.mainActivity, appContext, BASE_URL, the image loader and db; the ID
		// getters and setters and the cleanup methods all go through these statics.
		setReferenceHolderVars();
		initializeProgressBar();
		buildRestClient();

		// Must come before the back-stack check below, because the hide/show helpers use
		// mDrawerToggle and Drawer, which this call creates.
		buildNavigationDrawer();

		// After a recreation the fragment manager may have restored back-stack entries, so the
		// toolbar mode is taken from the actual stack depth.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0)
		{
			hideBackButtonAndShowNavigationDrawerIcon();
		}
		else
		{
			hideNavigationDrawerIconAndShowBackButton();
		}

		FAB = (FloatingActionButton) findViewById(R.id.fab);
		// The FAB starts hidden; its click handler returns at once while no account is selected.
		FAB.hide();

		FAB.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(currentAccountID == 0)
				{
					return;
				}

			}
		});

		//
		Intent intent = getIntent();
		// When the launch intent carries this extra, the shared flags are cleared and cached posts
		// deleted, so the following onResume finds no resume flag and does a fresh network load.
		if( intent != null )
		{
			if(intent.hasExtra("SignalFromInstagramNotificationActionListener"))
			{
				cleanUpNeededWhenAppIsBeingLaunchedFromNotification();
			}
		}
		//
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Called after the activity state is restored, so the hamburger icon matches whether the
		// drawer is open.
		mDrawerToggle.syncState();  //syncing the hamburger icon with its drawer
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Each resume flag is read under a lock on its singleton. A set flag marks the use case
		// and rebuilds from saved JSON, leaving the flag set; navigate() then clears it and keeps
		// the current fragment. If two flags are set, each block triggers its own restore, and
		// each navigate() call clears one flag.
		synchronized (OpenedGalleryAppForImageUpload.getInstance())
		{
			if (OpenedGalleryAppForImageUpload.getFlag())
			{
				Log.d("new_log_seq", "MainActivity.onResume() OpenedGalleryAppForImageUpload flag is set to true, skipping network call");
				this.currentUseCaseOfThisActivity = CurrentUseCaseOfThisActivity.ResumingFromGalleryApp;

				getAccountsFromDb(ReferenceHolder.TOP_REFRESH);
			}
		}

		synchronized (OpenedCameraAppForImageUpload.getInstance())
		{
			if (OpenedCameraAppForImageUpload.getFlag())
			{
				Log.d("new_log_seq", "MainActivity.onResume() OpenedCameraAppForImageUpload flag is set to true, skipping network call");
				this.currentUseCaseOfThisActivity = CurrentUseCaseOfThisActivity.ResumingFromCameraApp;

				getAccountsFromDb(ReferenceHolder.TOP_REFRESH);
			}
		}

		synchronized (OpenedBrowserAppToViewPost.getInstance())
		{
			if (OpenedBrowserAppToViewPost.getFlag())
			{
				Log.d("new_log_seq", "MainActivity.onResume() OpenedBrowserAppToViewPost flag is set to true, skipping network call");
				this.currentUseCaseOfThisActivity = CurrentUseCaseOfThisActivity.ResumingFromBrowserApp;

				getAccountsFromDb(ReferenceHolder.TOP_REFRESH);
			}
		}

		synchronized (OpenedInstagramAppToShareAPost.getInstance()) {
			if (OpenedInstagramAppToShareAPost.getInstance().getFlag()) {
				this.currentUseCaseOfThisActivity = CurrentUseCaseOfThisActivity.ResumingFromInstagramApp;

				getAccountsFromDb(ReferenceHolder.TOP_REFRESH);
			}
		}

		// Only a resume with no flag set reaches this point as a fresh restart: it pops every
		// fragment, resets the shared state and asks the server for accounts.
		if(this.currentUseCaseOfThisActivity == CurrentUseCaseOfThisActivity.ThisIsAFreshAppRestart)
		{
			cleanUpIfNeededBeforeRequestForAccountsFromNetwork();

			getAccountsFromNetworkAndReloadNavDrawer(ReferenceHolder.FULL_SCREEN_REFRESH);
		}

		// Reset here so that the next resume counts as a fresh restart unless some flag is set
		// again before it.
		this.currentUseCaseOfThisActivity = CurrentUseCaseOfThisActivity.ThisIsAFreshAppRestart;
	}

	/**
	 * Does the same reset as cleanUpIfNeededBeforeRequestForAccountsFromNetwork but leaves the
	 * fragment back stack alone: it clears the timers, drops the four resume flags and the three
	 * refresh blocks, wipes the edit-window preferences, reinitializes the timers and deletes
	 * cached posts.
	 */
	public void cleanUpNeededWhenAppIsBeingLaunchedFromNotification()
	{
		synchronized (AccountsRefreshTimerStructure.getInstance())
		{
			AccountsRefreshTimerStructure.getInstance().clearTimerHashMap();
		}
		synchronized (OpenedGalleryAppForImageUpload.getInstance())
		{
			OpenedGalleryAppForImageUpload.setFlag(false);
		}
		synchronized (OpenedCameraAppForImageUpload.getInstance())
		{
			OpenedCameraAppForImageUpload.setFlag(false);
		}
		synchronized (OpenedBrowserAppToViewPost.getInstance())
		{
			OpenedBrowserAppToViewPost.setFlag(false);
		}
		synchronized (OpenedInstagramAppToShareAPost.getInstance())
		{
			OpenedInstagramAppToShareAPost.getInstance().setFlag(false);
		}
		synchronized (IgnoreRefreshRecommendedPosts.getInstance())
		{
			IgnoreRefreshRecommendedPosts.getInstance().setBlockTheRefresh(false);
		}
		synchronized (IgnoreRefreshQueuedPosts.getInstance())
		{
			IgnoreRefreshQueuedPosts.getInstance().setBlockTheRefresh(false);
		}
		synchronized (IgnoreRefreshPreviousInstaPosts.getInstance())
		{
			IgnoreRefreshPreviousInstaPosts.getInstance().setBlockTheRefresh(false);
		}
		//
		SharedPreferences.Editor editor = ReferenceHolder.appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE).edit();
		// clear() on the editor removes every key in "EditWindowDataSet", not just selected ones.
		editor.clear();
		editor.commit();

		synchronized (AccountsRefreshTimerStructure.getInstance())
		{
			// The timer map was cleared at the start of this method; it is reinitialized only
			// after the other flags and preferences are reset.
			AccountsRefreshTimerStructure.getInstance().initTimerStructure();
		}
		// Deletes cached posts, scheduled posts and previous Instagram posts from the local
		// database, so the post screens have to load them again.
		ReferenceHolder.db.deletePosts();
		ReferenceHolder.db.deleteScheduledPosts();
		ReferenceHolder.db.deletePreviousInstagramPosts();
		//
	}

	/**
	 * Goes through ReferenceHolder.mainActivity's fragment manager, which after onCreate is this
	 * activity.
	 */
	public void cleanUpIfNeededBeforeRequestForAccountsFromNetwork()
	{
		/**
		 * Pop all the fragments
		 */
		//
		FragmentManager fm = ReferenceHolder.mainActivity.getSupportFragmentManager();
		//

		//
		int stackSize = fm.getBackStackEntryCount();
		Log.d("new_log_seq", "stack problem before pop stackSize = " + stackSize);
		//

		//
		for(int a = 0; a < stackSize; a++)
		{
			// popBackStackImmediate runs synchronously, so each pass removes one entry and the
			// count read afterwards reflects all pops; for example, a stack of 3 gives 3 passes
			// and leaves 0.
			fm.popBackStackImmediate();
		}
		//

		int stackSizeNew = getSupportFragmentManager().getBackStackEntryCount();
		Log.d("new_log_seq", "stack problem after pop stackSize = " + stackSizeNew);

		// After popping every recorded entry the count is normally 0, which restores the hamburger
		// icon; the else branch covers a stack that did not empty.
		if (stackSizeNew == 0)
		{
			hideBackButtonAndShowNavigationDrawerIcon();
		}
		else
		{
			hideNavigationDrawerIconAndShowBackButton();
		}
		/**
		 * force deletes the old timers
		 */
		synchronized (AccountsRefreshTimerStructure.getInstance())
		{
			AccountsRefreshTimerStructure.getInstance().clearTimerHashMap();
		}
		synchronized (OpenedGalleryAppForImageUpload.getInstance())
		{
			OpenedGalleryAppForImageUpload.setFlag(false);
		}
		synchronized (OpenedCameraAppForImageUpload.getInstance())
		{
			OpenedCameraAppForImageUpload.setFlag(false);
		}
		synchronized (OpenedBrowserAppToViewPost.getInstance())
		{
			OpenedBrowserAppToViewPost.setFlag(false);
		}
		//
		synchronized (OpenedInstagramAppToShareAPost.getInstance())
		{
			OpenedInstagramAppToShareAPost.getInstance().setFlag(false);
		}
		//
		synchronized (IgnoreRefreshRecommendedPosts.getInstance())
		{
			IgnoreRefreshRecommendedPosts.getInstance().setBlockTheRefresh(false);
		}
		synchronized (IgnoreRefreshQueuedPosts.getInstance())
		{
			IgnoreRefreshQueuedPosts.getInstance().setBlockTheRefresh(false);
		}
		synchronized (IgnoreRefreshPreviousInstaPosts.getInstance())
		{
			IgnoreRefreshPreviousInstaPosts.getInstance().setBlockTheRefresh(false);
		}
		//
		SharedPreferences.Editor editor = ReferenceHolder.appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();

		synchronized (AccountsRefreshTimerStructure.getInstance())
		{
			AccountsRefreshTimerStructure.getInstance().initTimerStructure();
		}
		ReferenceHolder.db.deletePosts();
		ReferenceHolder.db.deleteScheduledPosts();
		ReferenceHolder.db.deletePreviousInstagramPosts();
	}

	/**
	 * Despite the name, the data comes from the Gson JSON in shared preferences, not from
	 * DataBaseHandler. Any exception is logged, and the steps after the failing one are skipped.
	 */
	public void getAccountsFromDb(final int refreshType)
	{
		Log.d("new_log_seq", "MainActivity.getAccountsFromDb() called");

		try
		{
			// Every map is replaced by the last saved JSON; a key never saved gives an empty map.
			restorePostingAccountsForMainActivity();
			Log.d("new_log_seq", "MainActivity.getAccountsFromDb() postingAccounts.size() " + postingAccounts.size());

			restoreKeywordsBasedContentStreamObjectDictionaryForMainActivity();
			Log.d("new_log_seq", "MainActivity.getAccountsFromDb() keywordsBasedContentStreamDictionary.size() " + keywordsBasedContentStreamObjectDictionary.size());

			restorelibrariesCatogariesModelStreamObjectDictionaryForMainActivity();
			Log.d("new_log_seq", "MainActivity.getAccountsFromDb() keywordsBasedContentStreamDictionary.size() " + librariesCatogariesModelStreamObjectDictionary.size());

			restoreFeedsBasedContentStreamSettingsDictionaryForMainActivity();
			Log.d("new_log_seq", "MainActivity.getAccountsFromDb() feedsBasedContentStreamDictionary.size() " + feedsBasedContentStreamSettingsDictionary.size());
			
			restoreEABasedContentStreamObjectDictionaryForMainActivity();

			restoreBadgeHolderAccountsForMainActivity();

			// The drawer is rebuilt from the restored maps before navigate(); navigate() may leave
			// the current fragment in place when a resume flag is set.
			updateNavigationDrawer();

			navigate();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("new_log_seq", "MainActivity.getAccountsFromDb() exception = " + e.getMessage());
		}
	}

	/**
	 * Posts to the client's base path with the supported version and handles the reply in a
	 * ZenrorioResponseHandler subclass; each override calls super first.
	 */
	public void getAccountsFromNetworkAndReloadNavDrawer(final int refreshType)
	{
		if(DEBUG_LOGS == true) Log.d("new_log_seq", "MainActivity.getAccountsFromNetworkAndReloadNavDrawer() called");

		// RequestParams is sent as the POST body; "version_supported" comes from ReferenceHolder.
		RequestParams params = new  RequestParams();
		//
		params.put("version_supported", ReferenceHolder.version_supported);
		//
		ZenrorioRestClient.post("", params, new ZenrorioResponseHandler(MainActivity.this, refreshType) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d("new_log_seq", "MainActivity.getAccountsFromNetworkAndReloadNavDrawer() printing response = " + response.toString());

				// A previous failure may have shown the top warning; a successful reply hides the
				// warning for this refresh type.
				ReferenceHolder.hideWarning(refreshType);

				// A reply whose data.status is "unauthenticated" triggers the drawer's Logout
				// item, which clears cookies and tables and opens GatewayActivity2. A missing
				// "data" or "status" throws JSONException, which is ignored so that processing
				// continues.
				try {
					//Predetermined actions
					if (response.getJSONObject("data").getString("status").equals("unauthenticated")) {
						selectNavigationItemByTitle("Logout");
						return;
					}

				} catch (JSONException e) {

				}

				try {

					// Version check: for example, server version 3 against local version 2 shows
					// an update dialog and returns before the drawer is touched; equal versions go
					// on to parsing.
					int zenrorio_version_server_copy = response.getJSONObject("data").getInt("zenrorio_version");
					// Any JSON number is read as a double. A missing field throws; the exception is
					// logged and loading continues as if the versions matched, with userId left
					// unchanged.
					double android_critical_update_server_copy = response.getJSONObject("data").getDouble("android_critical_update");
					userId = response.getJSONObject("data").getInt("user_id");

					boolean criteria_is_satisfied = checkProtocolVersionAndCriticalUpdateStatus(zenrorio_version_server_copy, android_critical_update_server_copy);
					// A version mismatch ends processing here, so the maps, the drawer and the
					// fragment keep their earlier state behind the dialog.
					if(criteria_is_satisfied == false) return;
					//
				} catch (Exception e)
				{
					Log.d("new_log_seq", "MainActivity.getAccountsFromNetwork() exception = " + e.toString());
				}

				try
				{
					// getJSONObject and getBoolean throw when "eauser" or
					// "video_upload_feature_access" is missing, which skips everything below,
					// including rebuilding the maps. The fields inside eauser use opt* defaults
					// instead.
					JSONObject eauserJsonObject = response.getJSONObject("data").getJSONObject("eauser");

					is_video_upload_feature_access = response.getJSONObject("data").getBoolean("video_upload_feature_access");
					setIsVideoUploadFeatureAccess(is_video_upload_feature_access);

					is_eauser = eauserJsonObject.optBoolean("is_eauser", false);
					setIs_eauser(is_eauser);

					company_name = eauserJsonObject.optString("company_name", "");
					setCompany_name(company_name);

					ea_admin = eauserJsonObject.optBoolean("ea_admin", false);
					setEa_admin(ea_admin);

					eauser_status = eauserJsonObject.optString("status", "disabled");
					setEauser_status(eauser_status);

					hide_leaderboard = eauserJsonObject.optBoolean("hide_leaderboard",false);

					// The builders receive the whole response; the saves that follow persist
					// whatever these builders leave in this activity's maps.
					ReferenceHolder.buildPostingAccountsFromJSON(response);
					ReferenceHolder.buildKeywordsBasedContentStreamsFromJSON(response);
					ReferenceHolder.buildRSSBasedContentStreamsFromJSON(response);
					ReferenceHolder.buildContentLibraryContentStreamsFromJSON(response);
					ReferenceHolder.buildEABasedContentStreamsFromJSON(response);

					// Saved before any selection, so a later offline fallback restores the same
					// data this reply produced.
					savePostingAccountsForMainActivity();
					saveKeywordsBasedContentStreamObjectDictionaryForMainActivity();
					savelibrariesCatogariesModelStreamObjectDictionaryForMainActivity();
					saveFeedsBasedContentStreamSettingsDictionaryForMainActivity();

					saveEABasedContentStreamObjectDictionaryForMainActivity();

					// The drawer is rebuilt before selection because both selection methods scan
					// mNavItems in drawer order.
					updateNavigationDrawer();

					//
					boolean criteria_is_satisfied = checkIfInstagramPostNotificationCriteriaIsSatisfiedAndTakeNecessaryAction();
					// A pending Instagram post notification has already selected the Instagram
					// account and shown its queue, so default selection and navigate() are
					// skipped.
					if(criteria_is_satisfied) return;
					//

					//
					performStatusAndAvailabilityBasedCurrentAccountIDSelection();
					//

					if(is_eauser())
					{
						// EA users: if any drawer EA item maps to an enabled stream, the first EA
						// item becomes current. Enabled EA items are inserted ahead of disabled
						// ones, so this is the enabled stream with the lowest ID; otherwise
						// generic selection runs.
						boolean flag = false;

						synchronized (AutoSetupFirstContentStreamFlag.getInstance())
						{
							// Cleared before the scan; the generic selection below can set it to
							// true again when no keyword or feed streams exist.
							AutoSetupFirstContentStreamFlag.getInstance().setAutoSetupIsNeeded(false);
						}

						for(int x = 0; x < mNavItems.size(); x++) {

							if (mNavItems.get(x).mType == MenuItemType.EABasedCS) {
								EABasedContentStreamObject ob = eaBasedContentStreamObjectDictionary.get(mNavItems.get(x).mId);
								if(ob!=null){
									if(ob.status.equals("enabled"))
									{
										flag = true;
										break;
									}
								}
							}
						}

						// Example: EA streams 8 (enabled) and 3 (disabled) appear as 8 then 3, so
						// stream 8 becomes current.
						if(flag == true){
							for(int x = 0; x < mNavItems.size(); x++) {
								if (mNavItems.get(x).mType == MenuItemType.EABasedCS) {
									setCurrentContentStreamID(mNavItems.get(x).mId);
									break;
								}
							}
						}
						else performStatusAndAvailabilityBasedCurrentStreamIdSelection();
					}
					else
					{
						// Non-EA users always go through the generic selection.
						performStatusAndAvailabilityBasedCurrentStreamIdSelection();
					}

					// A stream added just before this fetch overrides whatever selection ran
					// above, and its flag is reset so the override happens once.
					synchronized (AddedContentStreamAutoSelectionObject.getInstance())
					{
						if (AddedContentStreamAutoSelectionObject.getInstance().isaNewContentStreamIsAddedAndNeedsAutoSelection())
						{
							AddedContentStreamAutoSelectionObject.getInstance().setaNewContentStreamIsAddedAndNeedsAutoSelection(false);
							setCurrentContentStreamID(AddedContentStreamAutoSelectionObject.getInstance().getContentStreamID());
						}
					}

					// Shows posts for the chosen stream ID, or leaves the screen unchanged when
					// that ID is in none of the checked maps.
					navigate();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Log.e("new_log_seq", "MainActivity.getAccountsFromNetworkAndReloadNavDrawer() exception = " + e.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
				// This override takes the JSONObject error signature; the superclass runs first.
				super.onFailure(statusCode, headers, error, errorResponse);

				// On any network failure, the top warning is shown and the drawer is rebuilt from
				// the last saved JSON.
				ReferenceHolder.showNoInternetWarning(ReferenceHolder.TOP_REFRESH);
				getAccountsFromDb(ReferenceHolder.TOP_REFRESH);
			}
		});
	}

	/**
	 * Branches only on the sizes of the keyword and feed maps; EA and library streams are not
	 * counted. With both maps empty the ID becomes 0, the first-stream auto setup is flagged and
	 * the add-stream screen replaces the content without a back-stack entry.
	 */
	private void performStatusAndAvailabilityBasedCurrentStreamIdSelection()
	{
		/**
		 * this function depends on these global variables
		 * keywordsBasedContentStreamObjectDictionary
		 * feedsBasedContentStreamSettingsDictionary
		 * //
		 * mNavItems
		 * //
		 * AutoSetupFirstContentStreamFlag
		 */
		//
		if (keywordsBasedContentStreamObjectDictionary.size() == 0 &&
				feedsBasedContentStreamSettingsDictionary.size() == 0
				)
		{
			// Zero marks "no stream", so navigate() finds no matching map entry and shows no
			// posts.
			setCurrentContentStreamID(0);

			/**
			 * first content stream auto setup is needed here
			 */
			synchronized (AutoSetupFirstContentStreamFlag.getInstance())
			{
				AutoSetupFirstContentStreamFlag.getInstance().setAutoSetupIsNeeded(true);
			}
			//

			//
			hideBackButtonAndShowNavigationDrawerIcon();
			showFragment(new AddCSOptionsFragment(), false);
			//

			return;
		}
		else if (keywordsBasedContentStreamObjectDictionary.size() > 0 &&
				feedsBasedContentStreamSettingsDictionary.size() == 0
				)
		{
			/**
			 * first content stream auto setup is not needed here
			 */
			synchronized (AutoSetupFirstContentStreamFlag.getInstance())
			{
				AutoSetupFirstContentStreamFlag.getInstance().setAutoSetupIsNeeded(false);
			}
			//

			for (int x = 0; x < mNavItems.size(); x++)
			{
				// The first keyword item in the drawer is the enabled keyword stream with the
				// lowest ID, or the disabled one with the lowest ID when none is enabled.
				if (mNavItems.get(x).mType == MenuItemType.KeywordsBasedCS)
				{
					setCurrentContentStreamID(mNavItems.get(x).mId);
					break;
				}
			}

			return;
		}
		else if (keywordsBasedContentStreamObjectDictionary.size() == 0 &&
				feedsBasedContentStreamSettingsDictionary.size() > 0
				)
		{
			/**
			 * first content stream auto setup is not needed here
			 */
			synchronized (AutoSetupFirstContentStreamFlag.getInstance())
			{
				AutoSetupFirstContentStreamFlag.getInstance().setAutoSetupIsNeeded(false);
			}
			//

			for (int x = 0; x < mNavItems.size(); x++)
			{
				// Feed items are not sorted, so the first one follows the map's iteration order,
				// with enabled feeds ahead of disabled ones.
				if (mNavItems.get(x).mType == MenuItemType.FeedsBasedCS)
				{
					setCurrentContentStreamID(mNavItems.get(x).mId);
					break;
				}
			}

			return;

		}
		else if (keywordsBasedContentStreamObjectDictionary.size() > 0 &&
				feedsBasedContentStreamSettingsDictionary.size() > 0
				)
		{
			/**
			 * first content stream auto setup is not needed here
			 */
			synchronized (AutoSetupFirstContentStreamFlag.getInstance())
			{
				AutoSetupFirstContentStreamFlag.getInstance().setAutoSetupIsNeeded(false);
			}
			//

			boolean keywordsBasedCSEnabledFlag = false;
			// These two scans only test whether an enabled stream of each type exists; they do not
			// choose one.
			for (int x = 0; x < mNavItems.size(); x++)
			{
				if (mNavItems.get(x).mType == MenuItemType.KeywordsBasedCS)
				{
					KeywordsBasedContentStreamObject ob = keywordsBasedContentStreamObjectDictionary.get(mNavItems.get(x).mId);
					if(ob != null) {
						if (ob.status.equals("enabled"))
						{
							keywordsBasedCSEnabledFlag = true;
							break;
						}
					}
				}
			}

			boolean feedsBasedCSEnabledFlag = false;
			for (int x = 0; x < mNavItems.size(); x++)
			{
				if (mNavItems.get(x).mType == MenuItemType.FeedsBasedCS)
				{
					FeedsBasedContentStreamObject ob = feedsBasedContentStreamSettingsDictionary.get(mNavItems.get(x).mId);
					if(ob != null)
					{
						if(ob.status.equals("enabled"))
						{
							feedsBasedCSEnabledFlag = true;
							break;
						}
					}
				}
			}

			//
			if(keywordsBasedCSEnabledFlag == true && feedsBasedCSEnabledFlag == true)
			{
				// With keyword and feed streams both enabled, keyword streams win, the same result
				// as keyword-only.
				for (int x = 0; x < mNavItems.size(); x++)
				{
					if (mNavItems.get(x).mType == MenuItemType.KeywordsBasedCS)
					{
						setCurrentContentStreamID(mNavItems.get(x).mId);
						break;
					}
				}

			}
			else if(keywordsBasedCSEnabledFlag == true && feedsBasedCSEnabledFlag == false)
			{
				for (int x = 0; x < mNavItems.size(); x++)
				{
					if (mNavItems.get(x).mType == MenuItemType.KeywordsBasedCS)
					{
						setCurrentContentStreamID(mNavItems.get(x).mId);
						break;
					}
				}

			}
			else if(keywordsBasedCSEnabledFlag == false && feedsBasedCSEnabledFlag == true)
			{
				for (int x = 0; x < mNavItems.size(); x++)
				{
					if (mNavItems.get(x).mType == MenuItemType.FeedsBasedCS)
					{
						setCurrentContentStreamID(mNavItems.get(x).mId);
						break;
					}
				}

			}
			else if(keywordsBasedCSEnabledFlag == false && feedsBasedCSEnabledFlag == false)
			{
				for (int x = 0; x < mNavItems.size(); x++)
				{
					// With nothing enabled, the first stream item of any of the three types wins.
					// EA items sit above keyword items in the drawer, so an EA stream is picked
					// whenever one is listed.
					if (mNavItems.get(x).mType == MenuItemType.KeywordsBasedCS || mNavItems.get(x).mType == MenuItemType.FeedsBasedCS || mNavItems.get(x).mType == MenuItemType.EABasedCS)
					{
						setCurrentContentStreamID(mNavItems.get(x).mId);
						break;
					}
				}
			}

			return;
		}
	}

	/**
	 * this function depends on 2 global variables
	 * these are postingAccounts
	 * mNavItems
	 */
	private void performStatusAndAvailabilityBasedCurrentAccountIDSelection()
	{
		// Takes the first Account item in the drawer, which is the enabled account with the lowest
		// ID. For example, enabled accounts 12, 3 and 7 appear as 3, 7, 12, so account 3 becomes
		// current. If accounts exist but none has a listed status, no item matches and the ID
		// stays unchanged.
		if(postingAccounts.size() > 0)
		{
			for (int x = 0; x < mNavItems.size(); x++)
			{
				if (mNavItems.get(x).mType == MenuItemType.Account)
				{
					setCurrentAccountID(mNavItems.get(x).mId);
					break;
				}
			}

		}
		else
		{
			// No posting accounts at all stores 0, which the FAB and menu handlers treat as
			// "nothing selected".
			setCurrentAccountID(0);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Forwards the change so the toggle can adjust its icon for the new configuration.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * The action bar home/up action should open or close the drawer.
	 * ActionBarDrawerToggle will take care of this.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// While the drawer indicator is on, the toggle consumes home clicks to open or close the
		// drawer; in back-button mode the toolbar navigation listener set in buildNavigationDrawer
		// handles the click instead.
		if (mDrawerToggle.onOptionsItemSelected(item))
		{
			return true;
		}

		// Handle your other action bar items..
		switch (item.getItemId())
		{
			//
			case Menu.FIRST+2:
			{
				// Without a current account the click is consumed and nothing else happens.
				if(currentAccountID == 0)
				{
					return true;
				}

				// showAccountSettings only switches the toolbar to back-button mode and locks the
				// drawer.
				showAccountSettings();
				return true;
			}

			case Menu.FIRST+1:
			{
				if(currentAccountID == 0)
				{
					return true;
				}
				
				return true;
			}

			//
			case R.id.abScheduledPosts:
			{
				// Same guard on account 0; with an account set, this item only switches the
				// toolbar to back-button mode.
				if(currentAccountID == 0)
				{
					return true;
				}


				hideNavigationDrawerIconAndShowBackButton();
				
				return true;
			}
			//

		}

		return super.onOptionsItemSelected(item);
	}

	//

	private void onInviteClicked() {
		// The invite intent uses string resources for title and message; its result comes back to
		// onActivityResult under request code 1986.
		Intent intent = new AppInviteInvitation
				.IntentBuilder(getString(R.string.invitation_title))
				.setMessage(getString((R.string.invitation_message)))
				.build();
		startActivityForResult(intent, 1986);
	}


	private static final int REQUEST_CODE = 1990;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK shows a confirmation toast; any other result code, including a cancel, shows
		// the error toast.
		if (requestCode == 1986) {
			if (resultCode == RESULT_OK)
			{
				AppInviteInvitation.getInvitationIds(resultCode, data);
				ReferenceHolder.showToast("sent invitation");
			}
			else
			{
				ReferenceHolder.showToast("error sending invitation");
			}
		}

		//Start app update part

		if (requestCode == REQUEST_CODE)
		{
			// The REQUEST_CODE result shows "upgrade canceled" for any code other than RESULT_OK.
			if (resultCode != RESULT_OK)
			{
				ReferenceHolder.showToast("upgrade canceled");
			}
			else
			{
				ReferenceHolder.showToast("upgraded app");
			}
		}

		//End app update part

	}

	/**
	 * Static, so the receiver outlives this instance; each onStart replaces it with a new one.
	 */
	public static GoogleApiClient googleApiClient;
	public static BroadcastReceiver appInvitationListener;

	@Override
	protected void onStart() {
		super.onStart();

		// Registered in onStart and unregistered in onStop, so invitation broadcasts are handled
		// only between those two calls.
		registerAppInvitationBroadcastListener();
	}

	@Override
	protected void onStop() {
		super.onStop();

		Log.d("new_log_seq", "MainActivity.onStop() called");

		unregisterAppInvitationBroadcastListener();
	}

	private void registerAppInvitationBroadcastListener()
	{
		// A new receiver is created on every onStart; onStop unregisters whichever one the static
		// field holds at that time.
		appInvitationListener = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Extract information from the intent
				if (AppInviteReferral.hasReferral(intent))
				{
					ReferenceHolder.showToast("You have an invitation");
				}
			}
		};

		// The action string comes from resources; LocalBroadcastManager delivers only broadcasts
		// sent inside this app's process.
		IntentFilter appInviteIntentFilter = new IntentFilter(getString(R.string.app_invite_local_broadcast_filter_string));
		LocalBroadcastManager.getInstance(this).registerReceiver(appInvitationListener, appInviteIntentFilter);
	}

	private void unregisterAppInvitationBroadcastListener()
	{
		// The null check covers an onStop that comes before any onStart has registered a receiver.
		if (appInvitationListener != null)
		{
			LocalBroadcastManager
					.getInstance(this)
					.unregisterReceiver(appInvitationListener);
		}
	}

	private void updateInvitationStatus(Intent intent)
	{
		// Extract information from the intent
		AppInviteReferral.getInvitationId(intent);

		AppInviteReferral.isOpenedFromPlayStore(intent);

	}
	//
	//

	private void buildRestClient()
	{
		// Prepares the static REST client used by every ZenrorioRestClient.post call in this
		// class.
		ZenrorioRestClient.initialize();
	}

	private void showSplashScreen()
	{
		// The splash shows only while ReferenceHolder.showSplashScreen is true;
		// setReferenceHolderVars clears it later in the same onCreate, so later onCreate calls
		// skip it unless something sets it again.
		if(ReferenceHolder.showSplashScreen)
		{
			//
			findViewById(R.id.splashScreenLinearLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.activityMainMasterRelativeLayout).setVisibility(View.GONE);
			//

			//
			(new Handler()).postDelayed(new Runnable() {
				@Override
				public void run() {
					// Posted 1000 ms later on the looper of the thread that created the Handler,
					// here the main thread; it hides the splash layout and shows the main layout
					// again.
					findViewById(R.id.splashScreenLinearLayout).setVisibility(View.GONE);
					findViewById(R.id.activityMainMasterRelativeLayout).setVisibility(View.VISIBLE);
				}
			}, 1000L);
			//
		}
	}

	private void setReferenceHolderVars()
	{
		/**
		 * Set reference holder variables
		 */
		ReferenceHolder.mainActivity = MainActivity.this;

		// appContext is set only once, while mainActivity is replaced by the newest instance on
		// each onCreate.
		if(ReferenceHolder.appContext == null) ReferenceHolder.appContext = getApplicationContext();
		//
		ReferenceHolder.BASE_URL = getString(R.string.base_url);

		// Cleared here, after showSplashScreen has already read it in the same onCreate.
		ReferenceHolder.showSplashScreen = false;

		ReferenceHolder.buildImageLoader();

		// The database helper comes from DataBaseHandler.getHelper with this activity as context
		// and is stored statically for all later database calls.
		ReferenceHolder.db = DataBaseHandler.getHelper(this);
	}

	private void buildToolbar()
	{
		//Set a Toolbar to replace the ActionBar.
		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		// setSupportActionBar must run before getSupportActionBar is used by the hide/show
		// helpers, which would otherwise get null.
		setSupportActionBar(toolbar);
	}

	public void hideNavigationDrawerIconAndShowBackButton()
	{
		/**
		 * Hides navigation icon and draws back button
		 */
		mDrawerToggle.setDrawerIndicatorEnabled(false);
		// Back-button mode: the indicator is off, the up arrow is shown and the drawer is locked
		// closed, so a swipe cannot open it over a nested screen.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

	}

	public void hideBackButtonAndShowNavigationDrawerIcon()
	{
		/**
		 * Shows navigation icon and hides back button
		 */
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		// Hamburger mode is the exact reverse of hideNavigationDrawerIconAndShowBackButton; the
		// two methods must keep their settings paired.
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		Drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	public void showFragment(Fragment fragment, boolean backstack)
	{
		try
		{
			// ReferenceHolder.showContent runs before every fragment swap.
			ReferenceHolder.showContent();
			// With backstack true, Back returns to the replaced fragment; with false, the
			// replacement cannot be undone with Back and the stack depth stays the same.
			if(backstack)
			{
				FragmentManager fragmentManager = getSupportFragmentManager();
				// commitAllowingStateLoss lets the commit go through after state was saved, at the
				// cost of losing this transaction if the activity is recreated.
				fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left).replace(R.id.content_frame, fragment).addToBackStack(null).commitAllowingStateLoss();

			}
			else
			{
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left).replace(R.id.content_frame, fragment).commitAllowingStateLoss();
			}
		}
		/**
		 * IllegalstateException can be thrown by fragmentManager.commit methods if these methods are called after
		 * onPause of activity, this usually happens when we fire up an intent that leaves the activity on top stack
		 * so it's OK to ignore it
		 */
		catch(IllegalStateException ex)
		{
			ex.printStackTrace();
		}
	}

	public void initializeProgressBar()
	{
		// Builds one shared, non-cancelable dialog and stores it statically; hide() leaves it
		// built but not visible until something shows it.
		ReferenceHolder.progressDialog = new ProgressDialog(this);
		ReferenceHolder.progressDialog.setMessage("Please wait");
		ReferenceHolder.progressDialog.setCancelable(false);
		ReferenceHolder.progressDialog.hide();
	}

	/**
	 * Kinds of drawer rows. Account and the three stream kinds are the rows removed and re-added
	 * on each drawer update; the rest are fixed rows built once in buildNavigationDrawer.
	 */
	public enum MenuItemType
	{
		ContentStreamsHeader,
		AddContentStream,
		KeywordsBasedCS,
		FeedsBasedCS,
		EABasedCS,
		AccountQueuesHeader,
		AddAccount,
		Account,
		Logout,
	};

	/**
	 * onResume sets one of the four app-return values when the matching flag is set; any value
	 * other than ThisIsAFreshAppRestart skips the network fetch and the timer reset in drawer
	 * rebuilding.
	 */
	public enum CurrentUseCaseOfThisActivity
	{
		ThisIsAFreshAppRestart,
		ResumingFromGalleryApp,
		ResumingFromCameraApp,
		ResumingFromBrowserApp,
		ResumingFromInstagramApp,
		ResumingFromPermissions
	}

	/**
	 * A drawer row. As a non-static inner class, each instance holds a reference to the enclosing
	 * activity.
	 */
	public class NavItem
	{
		//
		public MenuItemType mType;
		//
		public String mTitle;
		/**
		 * The int icon arguments are boxed into these Integer fields; 0 stands for no icon, as in
		 * the fixed rows.
		 */
		public Integer mIconLeft;
		public Integer mIconRight;
		public boolean mSelected;
		//
		public String mImgUrl;
		public String mProvider;
		/**
		 * The server ID for accounts and streams; the fixed rows use negative values from -10 to
		 * -50.
		 */
		public Integer mId;
		//
		public boolean mHideThisItem;
		//

		public NavItem(MenuItemType mType, String mTitle, int mIconLeft, int mIconRight, String mImgUrl, String mProvider,Integer mId)
		{
			this.mType = mType;
			this.mTitle = mTitle;
			this.mIconLeft = mIconLeft;
			this.mIconRight = mIconRight;
			this.mSelected = false;
			this.mImgUrl=mImgUrl;
			this.mProvider=mProvider;
			this.mId=mId;
			this.mHideThisItem = false;
		}
	}

	/**
	 * Holds the row's text view together with the NavItem it was built for, so getView can tell
	 * when a recycled view belongs to a different item.
	 */
	class CompleteListViewHolder
	{
		public TextView mTVItem;
		public NavItem mNavItem;

		public CompleteListViewHolder(View view, NavItem mNavItem)
		{
			mTVItem = (TextView) view.findViewById(R.id.nav_list_tv);
			this.mNavItem = mNavItem;
		}
	}

	/**
	 * BaseAdapter over the same NavItem list type; the drawer itself is wired to NavDrawerAdapter
	 * in buildNavigationDrawer.
	 */
	public class CompleteListAdapter extends BaseAdapter
	{
		private LayoutInflater mLayoutInflater = null;
		private Activity mContext;
		private List<NavItem> mList;

		public CompleteListAdapter(Activity mContext, List<NavItem> mList)
		{
			this.mContext = mContext;
			this.mList = mList;
			mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			CompleteListViewHolder holder;
			// A new row is inflated without a parent, and its holder is stored as the view's tag
			// for reuse.
			if (convertView == null)
			{
				convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.drawer_list_item, null);
				holder = new CompleteListViewHolder(convertView, mList.get(position));
				convertView.setTag(holder);
			}
			else
			{
				holder = (CompleteListViewHolder) convertView.getTag();
			}
			/**
			 * a recycled view may still hold another item, rebuild its holder
			 */
			if (!holder.mNavItem.mTitle.equals(mList.get(position).mTitle))
			{
				// Recycled views are matched by title; for example, a view that showed "Logout"
				// reused for "Queues" gets a fresh holder. Two items with the same title would
				// share a holder.
				holder = new CompleteListViewHolder(convertView, mList.get(position));
				convertView.setTag(holder);
			}
			// The text is set on every call, whether the view is new or recycled.
			holder.mTVItem.setText(mList.get(position).mTitle);
			return convertView;
		}

		@Override
		public long getItemId(int position)
		{
			// The ID is the list position, so IDs change whenever items are inserted above.
			return position;
		}
	}

	public void buildNavigationDrawer()
	{
		// Creates a new list, so any earlier reference to mNavItems no longer sees updates.
		mNavItems = new ArrayList<NavItem>();
		// The fixed rows and their order here set the anchors used later: streams are inserted
		// just before "Add content stream" and accounts just before "Add social account".
		NavItem navItem_contentStreamsHeader = new NavItem(MenuItemType.ContentStreamsHeader,"Content", 0, 0,"","",-10);
		NavItem navItem_addContentStream = new NavItem(MenuItemType.AddContentStream, "Add content stream", 0, R.drawable.plus_green,"","",-20);
		NavItem navItem_accountQueuesHeader = new NavItem(MenuItemType.AccountQueuesHeader,"Queues", 0, 0,"","",-30);
		NavItem navItem_addAccount = new NavItem(MenuItemType.AddAccount, "Add social account", 0, R.drawable.plus_green,"","",-40);
		NavItem navItem_logout = new NavItem(MenuItemType.Logout, "Logout", R.drawable.logout, 0,"","",-50);
		//
		mNavItems.add(navItem_contentStreamsHeader);
		mNavItems.add(navItem_addContentStream);
		mNavItems.add(navItem_accountQueuesHeader);
		mNavItems.add(navItem_addAccount);
		mNavItems.add(navItem_logout);

		// The RecyclerView uses NavDrawerAdapter over mNavItems and a vertical
		// LinearLayoutManager.
		navDrawerRecyclerView = (RecyclerView) findViewById(R.id.navDrawerRecyclerView);
		navDrawerRecyclerView.setHasFixedSize(true);
		navDrawerAdapter = new NavDrawerAdapter(mNavItems, this);
		navDrawerRecyclerView.setAdapter(navDrawerAdapter);
		navDrawerLayoutManager = new LinearLayoutManager(this);
		navDrawerRecyclerView.setLayoutManager(navDrawerLayoutManager);
		//
		Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);

		/**
		 * the toggle initially doesn't set the hamburger icon because the android lifecycle depends on various states
		 * that are satisfied later on
		 * hence we initially manually change the icon
		 */
		mDrawerToggle = new ActionBarDrawerToggle(this,Drawer, toolbar, R.string.openDrawer, R.string.closeDrawer)
		{
			@Override
			public void onDrawerOpened(View drawerView)
			{
				super.onDrawerOpened(drawerView);
				// Refreshed each time the drawer opens, so list changes made while it was closed
				// appear.
				navDrawerAdapter.notifyDataSetChanged();

			}

			@Override
			public void onDrawerClosed(View drawerView)
			{
				super.onDrawerClosed(drawerView);
			}

		};
		// Handles the up arrow in back-button mode. popBackStack is asynchronous, so the count is
		// read before the pop: exactly 1 entry means the root screen comes next, and the hamburger
		// is restored first.
		mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getSupportFragmentManager().getBackStackEntryCount() == 1)
				{
					hideBackButtonAndShowNavigationDrawerIcon();
				}
				getSupportFragmentManager().popBackStack();
			}
		});
		// Registers the toggle as the drawer listener so its icon follows open and close events.
		Drawer.setDrawerListener(mDrawerToggle);
		// The existing note above explains this early sync; onPostCreate syncs again once the
		// state is restored.
		mDrawerToggle.syncState();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true without inflating anything, so the toolbar shows no option items from here.
		return true;
	}

	@Override
	public void setTitle(CharSequence sequence)
	{
		// The title is wrapped in a white font tag, and Html.fromHtml turns it into styled text.
		String htmlCodeString = " <font color=\"" + "#ffffff" + "\" >" + sequence + "</font>";
		super.setTitle(Html.fromHtml(htmlCodeString));
	}

	/**
	 * this function depends on global variable
	 * mNavItems
	 */
	public void updateNavigationDrawer()
	{
		/**
		 * remove all items related to content streams and accounts
		 */
		clearNavAccountsAndContentStreams();
		// The list is emptied of accounts and streams and refilled from the current maps, so
		// calling this twice gives the same list instead of duplicates.
		reorderAndAddNavAccountsAndContentStreamsToNavDrawer();

		/**
		 * will unhide the item if it needs to be unhidden
		 */
		for(int x = 0; x < mNavItems.size(); x++)
		{
			// Every row is first unhidden, so hiding reflects only the current is_eauser value.
			mNavItems.get(x).mHideThisItem = false;
		}
		//

		//
		for(int x = 0; x < mNavItems.size(); x++)
		{
			// Uses the static is_eauser field as last assigned, not a fresh read from preferences.
			// EA users lose "Upgrade" and other users lose "Leaderboard".
			if( is_eauser )
			{
				if( mNavItems.get(x).mTitle.equals("Upgrade") ) mNavItems.get(x).mHideThisItem = true;
			}
			else
			{
				if( mNavItems.get(x).mTitle.equals("Leaderboard") ) mNavItems.get(x).mHideThisItem = true;
			}
		}
		//

		Log.d("nav_adapter","MainActivity.updateNavigationDrawer() signal up");

		navDrawerAdapter.notifyDataSetChanged();
	}

	public void clearNavAccountsAndContentStreams()
	{
		// Removal goes through the iterator, which avoids ConcurrentModificationException during
		// the loop. Fixed rows fall through the switch untouched.
		Iterator<NavItem> it = mNavItems.iterator();
		while (it.hasNext())
		{
			NavItem navItem = it.next();
			switch (navItem.mType)
			{
				case Account:
				{
					it.remove();
					break;
				}

				case FeedsBasedCS:
				{
					//
					it.remove();
					break;
				}

				case KeywordsBasedCS:
				{
					//
					it.remove();
					break;
				}

				case EABasedCS:{
					it.remove();
					break;
				}
			}
		}
	}

	public void highlightCurrentAccountNavItem(){
	}

	public void showAccountSettings()
	{
		hideNavigationDrawerIconAndShowBackButton();
	}

	public void navigate()
	{
		// Decides what the content area shows after the maps are loaded.
		Log.d("new_log_seq", "MainActivity.navigate() called");

		/**
		 * coming back from another app, reset the flag and keep the current screen
		 */
		synchronized (OpenedGalleryAppForImageUpload.getInstance())
		{
			// The flags are checked in the same order as in onResume. The first set flag is
			// cleared and the current fragment stays, so a return from another app lands on the
			// screen it left.
			if (OpenedGalleryAppForImageUpload.getFlag())
			{
				OpenedGalleryAppForImageUpload.setFlag(false);
				return;
			}
		}
		synchronized (OpenedCameraAppForImageUpload.getInstance())
		{
			if (OpenedCameraAppForImageUpload.getFlag())
			{
				OpenedCameraAppForImageUpload.setFlag(false);
				return;
			}
		}
		synchronized (OpenedBrowserAppToViewPost.getInstance())
		{
			if (OpenedBrowserAppToViewPost.getFlag())
			{
				OpenedBrowserAppToViewPost.setFlag(false);
				return;
			}
		}
		synchronized (OpenedInstagramAppToShareAPost.getInstance())
		{
			if (OpenedInstagramAppToShareAPost.getInstance().getFlag())
			{
				OpenedInstagramAppToShareAPost.getInstance().setFlag(false);
				return;
			}
		}

		// The restore methods can replace the maps, so all four are checked for null before any
		// lookup.
		if (postingAccounts != null && keywordsBasedContentStreamObjectDictionary != null && feedsBasedContentStreamSettingsDictionary != null && eaBasedContentStreamObjectDictionary != null)
		{
			// The status branches run before any stream lookup and end the method without showing
			// posts.
			if (userStatus.equals("unauthenticated"))
			{
				selectNavigationItemByTitle("Log out");
				return;
			}
			if (userStatus.equals("inactive"))
			{
				selectNavigationItemByTitle("Profile");
				ReferenceHolder.firstTime = true;
				return;
			}

			// Posts appear only if the current stream ID is in the keyword, feed or EA map; an ID
			// of 0 or one found only in the library map leaves the screen unchanged.
			if (keywordsBasedContentStreamObjectDictionary.get(getCurrentContentStreamID()) != null)
			{
				showPostsOfCurrentContentStream();
			}
			else if (feedsBasedContentStreamSettingsDictionary.get(getCurrentContentStreamID()) != null)
			{
				showPostsOfCurrentContentStream();
			}
			else if (eaBasedContentStreamObjectDictionary.get(getCurrentContentStreamID()) != null)
			{
				showPostsOfCurrentContentStream();
			}
		}
	}

	public void selectNavigationItem(int position,MenuItemType mType)
	{
		// position indexes mNavItems directly; a position outside the list throws
		// IndexOutOfBoundsException.
		Log.d("new_log_seq", "MainActivity.selectNavigationItem() called with position = " + position);

		{
			for(int x = 0; x < mNavItems.size(); x++)
			{
				mNavItems.get(x).mSelected = false;
			}
			// Exactly one row is marked selected after this block.
			mNavItems.get(position).mSelected = true;
		}

		// Rows with a known type are handled by type first; the remaining rows are matched by
		// exact title.
		String title = mNavItems.get(position).mTitle;

		// Stream rows store their ID as the current stream before the posts fragment opens.
		if (mNavItems.get(position).mType == MenuItemType.KeywordsBasedCS)
		{
			Log.d("new_log_seq", "MainActivity.selectNavigationItem() called with mNavItems.get(position).mId = " + mNavItems.get(position).mId);
			setCurrentContentStreamID(mNavItems.get(position).mId);
			showPostsOfCurrentContentStream();
		}
		else if (mNavItems.get(position).mType == MenuItemType.FeedsBasedCS)
		{
			Log.d("new_log_seq", "MainActivity.selectNavigationItem() called with mNavItems.get(position).mId = " + mNavItems.get(position).mId);
			setCurrentContentStreamID(mNavItems.get(position).mId);
			showPostsOfCurrentContentStream();
		}
		else if (mNavItems.get(position).mType == MenuItemType.EABasedCS)
		{
			setCurrentContentStreamID(mNavItems.get(position).mId);
			showPostsOfCurrentContentStream();
		}
		else if (mNavItems.get(position).mType == MenuItemType.Account)
		{
			Log.d("new_log_seq", "MainActivity.selectNavigationItem() called with mNavItems.get(position).mId = " + mNavItems.get(position).mId);
			// An account row stores its ID as current and opens the queued-post screen.
			setCurrentAccountID(mNavItems.get(position).mId);
			showScheduledPostsOfCurrentAccount();
		}
		else if(mNavItems.get(position).mType == MenuItemType.AddContentStream)
		{
			hideBackButtonAndShowNavigationDrawerIcon();
			// Both add-screens replace the content without a back-stack entry and keep the
			// hamburger visible.
			showFragment(new AddCSOptionsFragment(),false);
		}
		else if(mNavItems.get(position).mType == MenuItemType.AddAccount)
		{
			hideBackButtonAndShowNavigationDrawerIcon();
			showFragment(new FragmentAddAccountOptionsDisplay(),false);
		}
		else if(title.equals("Upgrade"))
		{
			hideNavigationDrawerIconAndShowBackButton();
				showFragment(new FragmentPricing(),true);
			
		}
		else if(title.equals("Leaderboard")){
			
			hideNavigationDrawerIconAndShowBackButton();
		}
		else if(title.equals("Profile")){


			hideNavigationDrawerIconAndShowBackButton();

		}
		else if(title.equals("Add Accounts")){
			
			showFragment(new FragmentAddAccountOptionsDisplay(),false);
		}
		else if(title.equals("Help"))
		{
			/**
			 * initiate the fragment
			 */
			hideNavigationDrawerIconAndShowBackButton();
				showFragment(new FragmentHelp(),true);
			
		}
		else if(title.equals("Logout"))
		{
			// Logout clears cookies and the local tables, then opens GatewayActivity2 and
			// finishes; the drawer close and refresh at the end of the method still run.
			ReferenceHolder.getCookieStore().clear();

			ReferenceHolder.db.deletePosts();
			ReferenceHolder.db.deleteUserData();
			ReferenceHolder.db.clearTimerTable();
			ReferenceHolder.db.deleteScheduledPosts();
			ReferenceHolder.db.deleteCompanyPosts();
			ReferenceHolder.db.deleteFeedsPosts();
			ReferenceHolder.db.deleteScheduledPostsCountForDisplay();
			ReferenceHolder.db.deleteSettings();

			Intent intent = new Intent(MainActivity.this,GatewayActivity2.class);
			startActivity(intent);
			finish();
		}
		else if(title.equals("Invite Friends"))
		{
			onInviteClicked();
		}
		else if(title.equals("Share")){
			ShareFeatures shareFeatures = new ShareFeatures(getString(R.string.app_share_feature_text),MainActivity.this);
			shareFeatures.shareIt();
		}
		//
		Drawer.closeDrawer(navDrawerRecyclerView);
		navDrawerAdapter.notifyDataSetChanged();
	}

	/**
	 * this method depends on global variable mNavItems
	 */
	public void selectNavigationItemByTitle(String title)
	{
		// Matching is exact and case-sensitive, and only the first match is selected; for example
		// "logout" matches nothing, and the call then does nothing.
		for(int x = 0; x < mNavItems.size(); x++)
		{
			NavItem navItem = mNavItems.get(x);
			if(navItem.mTitle.equals(title))
			{
				selectNavigationItem(x, navItem.mType);
				break;
			}
		}
	}

	public void showPostsOfCurrentContentStream()
	{
		Log.e("hereContent","hereContent");
		// The posts fragment is created without arguments; every caller in this class sets the
		// current stream ID before calling here.
		hideBackButtonAndShowNavigationDrawerIcon();
		//
		showFragment(ContentStreamPostsFragment.newInstance(),false);
		//
	}

	public void showScheduledPostsOfCurrentAccount()
	{
		Log.e("hereCurrent","hereCurrent");
		hideBackButtonAndShowNavigationDrawerIcon();
		//
		Fragment f = new QueuedPostFragment();
		showFragment(f,false);
		//
	}

	public void showWarningFragment(int type)
	{
		hideBackButtonAndShowNavigationDrawerIcon();

		// The warning type goes to the fragment under the argument key "type".
		Fragment f = new FragmentWarning();
		Bundle data = new Bundle();
		data.putInt("type", type);
		f.setArguments(data);
		showFragment(f,false);
	}

	public void addNavAccountsAndContentStreamsToNavDrawer()
	{
		/**
		 * This function depends on these data structures
		 * 1. postingAccounts
		 * 2. keywordsBasedContentStreamObjectDictionary
		 * 3. feedsBasedContentStreamSettingsDictionary
		 * 4. mNavItems
		 */

		//
		if (this.currentUseCaseOfThisActivity == CurrentUseCaseOfThisActivity.ThisIsAFreshAppRestart)
		{
			// Only on a fresh restart: the timer map is cleared and gets one AccountPlugForTimer
			// per posting account, keyed by the account ID as a string.
			synchronized (AccountsRefreshTimerStructure.getInstance())
			{
				AccountsRefreshTimerStructure.getInstance().clearTimerHashMap();

				for (Map.Entry<Integer, PostingAccount> entry : postingAccounts.entrySet())
				{
					AccountsRefreshTimerStructure.getInstance().addToHashMap(entry.getValue().id + "", new AccountPlugForTimer());
				}
			}
		}

		//
		int x = 0;
		//
		Iterator<MainActivity.NavItem> it = mNavItems.iterator();
		// The index of the "Add social account" row; if that row is missing, the index equals the
		// list size, the bounds check fails and no accounts are inserted.
		while (it.hasNext())
		{
			NavItem navItem = it.next();
			if (navItem.mType == MenuItemType.AddAccount)
			{
				break;
			}
			x++;
		}
		//

		for (Map.Entry<Integer, PostingAccount> entry : postingAccounts.entrySet())
		{
			//
			if (x >= 0 && x < mNavItems.size())
			{
				// Accounts are inserted at the same index one by one, so they end up in reverse
				// map-iteration order.
				NavItem navItem = new NavItem(MenuItemType.Account, entry.getValue().name, 0, 0, entry.getValue().img_url, entry.getValue().provider,entry.getValue().id);
				mNavItems.add(x, navItem);
			}
			//
		}

		//
		x = 0;
		//
		it = mNavItems.iterator();
		while (it.hasNext())
		{
			NavItem navItem = it.next();
			if (navItem.mType == MenuItemType.AddContentStream)
			{
				break;
			}
			x++;
		}
		//

		for (Map.Entry<Integer, EABasedContentStreamObject> entry : eaBasedContentStreamObjectDictionary.entrySet())
		{
			// EA rows are inserted just before "Add content stream" in reverse map-iteration
			// order.
			if (x >= 0 && x < mNavItems.size())
				mNavItems.add(x, new NavItem(MenuItemType.EABasedCS, entry.getValue().name, 0, 0, "", "", entry.getValue().id));
		}

		//
		x = 0;
		//
		it = mNavItems.iterator();
		while (it.hasNext())
		{
			NavItem navItem = it.next();
			if (navItem.mType == MenuItemType.AddContentStream)
			{
				break;
			}
			x++;
		}
		//

		ArrayList<Integer> arrayListOfKeywordsIds = new ArrayList<Integer>();
		// The index is recomputed because the EA rows moved "Add content stream" down.
		for(int id : keywordsBasedContentStreamObjectDictionary.keySet())
		{
			arrayListOfKeywordsIds.add(id);
		}
		// Descending sort followed by insertion at one index gives ascending order: IDs 4, 9 and 2
		// sort to 9, 4, 2 and appear as 2, 4, 9.
		Collections.sort(arrayListOfKeywordsIds, Collections.reverseOrder());

		for(int id : arrayListOfKeywordsIds) {

			if (keywordsBasedContentStreamObjectDictionary.get(id) != null)
			{
				KeywordsBasedContentStreamObject keywordsBasedContentStreamObject = keywordsBasedContentStreamObjectDictionary.get(id);
				//
				if (x >= 0 && x < mNavItems.size())
				{
					NavItem navItem = new NavItem(MenuItemType.KeywordsBasedCS, keywordsBasedContentStreamObject.name, 0, 0, "", "", keywordsBasedContentStreamObject.id);
					mNavItems.add(x, navItem);
				}
				//
			}
		}

		//
		x = 0;
		//
		it = mNavItems.iterator();
		while (it.hasNext())
		{
			NavItem navItem = it.next();
			if (navItem.mType == MenuItemType.AddContentStream)
			{
				break;
			}
			x++;
		}
		//

		for (Map.Entry<Integer, FeedsBasedContentStreamObject> entry : feedsBasedContentStreamSettingsDictionary.entrySet())
		{
			//
			if (x >= 0 && x < mNavItems.size())
			{
				// Feed rows land after the keyword rows because the index was recomputed once
				// more.
				NavItem navItem = new NavItem(MenuItemType.FeedsBasedCS, entry.getValue().name, 0, 0, "", "", entry.getValue().id);
				mNavItems.add(x, navItem);
			}
			//
		}

		navDrawerAdapter.notifyDataSetChanged();
	}

	/**
	 * used from updateNavigationDrawer()
	 */
	public void reorderAndAddNavAccountsAndContentStreamsToNavDrawer()
	{
		//
		if (this.currentUseCaseOfThisActivity == CurrentUseCaseOfThisActivity.ThisIsAFreshAppRestart)
		{
			// Same timer reset as in addNavAccountsAndContentStreamsToNavDrawer, and only on a
			// fresh restart.
			synchronized (AccountsRefreshTimerStructure.getInstance())
			{
				AccountsRefreshTimerStructure.getInstance().clearTimerHashMap();

				for (Map.Entry<Integer, PostingAccount> entry : postingAccounts.entrySet())
				{
					AccountsRefreshTimerStructure.getInstance().addToHashMap(entry.getValue().id + "", new AccountPlugForTimer());
				}
			}

		}

		//
		int x = 0;
		//
		Iterator<MainActivity.NavItem> it = mNavItems.iterator();
		// The anchor index for accounts; inserting at it repeatedly puts each new row at the head
		// of the account block.
		while (it.hasNext())
		{
			NavItem navItem = it.next();
			if (navItem.mType == MenuItemType.AddAccount)
			{
				break;
			}
			x++;
		}
		//

		ArrayList<PostingAccount> enabledPostingAccounts = new ArrayList<PostingAccount>();
		ArrayList<PostingAccount> disabledPostingAccounts = new ArrayList<PostingAccount>();
		ArrayList<PostingAccount> expiredPostingAccounts = new ArrayList<PostingAccount>();

		// Accounts whose status is not "enabled", "disabled" or "expired" go into no list and get
		// no drawer row.
		for(Map.Entry<Integer, PostingAccount> entry : postingAccounts.entrySet())
		{
			if(entry.getValue().status.equals("enabled"))
			{
				enabledPostingAccounts.add(entry.getValue());
			}
			else if(entry.getValue().status.equals("disabled"))
			{
				disabledPostingAccounts.add(entry.getValue());
			}
			else if(entry.getValue().status.equals("expired"))
			{
				expiredPostingAccounts.add(entry.getValue());
			}
		}

		Collections.sort(enabledPostingAccounts, new Comparator<PostingAccount>() {
			public int compare(PostingAccount one, PostingAccount other) {
				// Sorts by ID, largest first. Head insertion then reverses the order: enabled IDs
				// 12, 3, 7 sort to 12, 7, 3 and appear as 3, 7, 12.
				return other.id - one.id;
			}
		});

		Collections.sort(disabledPostingAccounts, new Comparator<PostingAccount>() {
			public int compare(PostingAccount one, PostingAccount other) {
				return other.id - one.id;
			}
		});

		Collections.sort(expiredPostingAccounts, new Comparator<PostingAccount>() {
			public int compare(PostingAccount one, PostingAccount other) {
				return other.id - one.id;
			}
		});

		// Expired accounts go in first, then disabled, then enabled, all at the same index, so the
		// final block reads enabled, then disabled, then expired.
		for(int i=0;i<expiredPostingAccounts.size();i++)
		{
			PostingAccount val = expiredPostingAccounts.get(i);

			if (x >= 0 && x < mNavItems.size())
			{
				NavItem navItem = new NavItem(MenuItemType.Account, val.name, 0, 0, val.img_url, val.provider, val.id);
				mNavItems.add(x, navItem);
			}
		}

		for(int i=0;i<disabledPostingAccounts.size();i++)
		{
			PostingAccount val = disabledPostingAccounts.get(i);

			if (x >= 0 && x < mNavItems.size())
			{
				NavItem navItem = new NavItem(MenuItemType.Account, val.name, 0, 0, val.img_url, val.provider, val.id);
				mNavItems.add(x, navItem);
			}
		}

		for(int i=0;i<enabledPostingAccounts.size();i++)
		{
			PostingAccount val = enabledPostingAccounts.get(i);

			if (x >= 0 && x < mNavItems.size())
			{
				Log.e("POSTING_ACC_PROVIDER", "" + val.provider);
				NavItem navItem = new NavItem(MenuItemType.Account, val.name, 0, 0, val.img_url, val.provider, val.id);
				mNavItems.add(x, navItem);
			}
		}

		//
		x = 0;
		//
		it = mNavItems.iterator();
		// The "Add content stream" row sits above the accounts, so account inserts did not move
		// it; the index is still recomputed before the EA rows.
		while (it.hasNext())
		{
			NavItem navItem = it.next();
			if (navItem.mType == MenuItemType.AddContentStream)
			{
				break;
			}
			x++;
		}
		//

		ArrayList<EABasedContentStreamObject> enabledEABasedContentStreamObjects = new ArrayList<EABasedContentStreamObject>();
		ArrayList<EABasedContentStreamObject> disabledEABasedContentStreamObjects = new ArrayList<EABasedContentStreamObject>();

		// Only "enabled" and "disabled" EA streams get rows; disabled ones go in first, so enabled
		// rows end up on top.
		for(Map.Entry<Integer, EABasedContentStreamObject> entry : eaBasedContentStreamObjectDictionary.entrySet())
		{
			if(entry.getValue().status.equals("enabled"))
			{
				enabledEABasedContentStreamObjects.add(entry.getValue());
			}
			else if(entry.getValue().status.equals("disabled"))
			{
				disabledEABasedContentStreamObjects.add(entry.getValue());
			}
		}

		Collections.sort(enabledEABasedContentStreamObjects, new Comparator<EABasedContentStreamObject>() {
			public int compare(EABasedContentStreamObject one, EABasedContentStreamObject other) {
				return other.id - one.id;
			}
		});

		Collections.sort(disabledEABasedContentStreamObjects, new Comparator<EABasedContentStreamObject>() {
			public int compare(EABasedContentStreamObject one, EABasedContentStreamObject other) {
				return other.id - one.id;
			}
		});

		for(int i=0;i<disabledEABasedContentStreamObjects.size();i++)
		{
			if (x >= 0 && x < mNavItems.size())
			{
				EABasedContentStreamObject val = disabledEABasedContentStreamObjects.get(i);

				mNavItems.add(x, new NavItem(MenuItemType.EABasedCS, val.name, 0, 0, "", "", val.id));
			}

		}

		for(int i=0;i<enabledEABasedContentStreamObjects.size();i++)
		{
			if (x >= 0 && x < mNavItems.size())
			{
				EABasedContentStreamObject val = enabledEABasedContentStreamObjects.get(i);

				mNavItems.add(x, new NavItem(MenuItemType.EABasedCS, val.name, 0, 0, "", "", val.id));
			}
		}

		//
		x = 0;
		//
		it = mNavItems.iterator();
		// The EA inserts pushed "Add content stream" down by their count; recomputing puts the
		// keyword block below the EA block.
		while (it.hasNext())
		{
			NavItem navItem = it.next();
			if (navItem.mType == MenuItemType.AddContentStream)
			{
				break;
			}
			x++;
		}
		//

		ArrayList<KeywordsBasedContentStreamObject> disabledKeywordsBasedContentStreamObjects = new ArrayList<KeywordsBasedContentStreamObject>();
		ArrayList<KeywordsBasedContentStreamObject> enabledKeywordsBasedContentStreamObjects = new ArrayList<KeywordsBasedContentStreamObject>();

		// Keyword rows follow the same status grouping and ordering as EA rows.
		for(Map.Entry<Integer, KeywordsBasedContentStreamObject> entry : keywordsBasedContentStreamObjectDictionary.entrySet())
		{
			if(entry.getValue().status.equals("enabled"))
			{
				enabledKeywordsBasedContentStreamObjects.add(entry.getValue());
			}
			else if(entry.getValue().status.equals("disabled"))
			{
				disabledKeywordsBasedContentStreamObjects.add(entry.getValue());
			}
		}

		Collections.sort(disabledKeywordsBasedContentStreamObjects, new Comparator<KeywordsBasedContentStreamObject>() {
			public int compare(KeywordsBasedContentStreamObject one, KeywordsBasedContentStreamObject other) {
				return other.id - one.id;
			}
		});

		Collections.sort(enabledKeywordsBasedContentStreamObjects, new Comparator<KeywordsBasedContentStreamObject>() {
			public int compare(KeywordsBasedContentStreamObject one, KeywordsBasedContentStreamObject other) {
				return other.id - one.id;
			}
		});

		for(int i=0;i<disabledKeywordsBasedContentStreamObjects.size();i++)
		{
			KeywordsBasedContentStreamObject val = disabledKeywordsBasedContentStreamObjects.get(i);

			if (x >= 0 && x < mNavItems.size())
			{
				NavItem navItem = new NavItem(MenuItemType.KeywordsBasedCS, val.name, 0, 0, "", "", val.id);
				mNavItems.add(x, navItem);
			}
		}

		for(int i=0;i<enabledKeywordsBasedContentStreamObjects.size();i++)
		{
			KeywordsBasedContentStreamObject val = enabledKeywordsBasedContentStreamObjects.get(i);

			if (x >= 0 && x < mNavItems.size())
			{
				NavItem navItem = new NavItem(MenuItemType.KeywordsBasedCS, val.name, 0, 0, "", "", val.id);
				mNavItems.add(x, navItem);
			}
		}

		//
		x = 0;
		//
		it = mNavItems.iterator();
		// Recomputed once more so the feed block lands below the keyword block.
		while (it.hasNext())
		{
			NavItem navItem = it.next();
			if (navItem.mType == MenuItemType.AddContentStream)
			{
				break;
			}
			x++;
		}
		//

		ArrayList<FeedsBasedContentStreamObject> enabledFeedsBasedContentStreamObjects = new ArrayList<FeedsBasedContentStreamObject>();
		ArrayList<FeedsBasedContentStreamObject> disabledFeedsBasedContentStreamObjects = new ArrayList<FeedsBasedContentStreamObject>();

		for(Map.Entry<Integer, FeedsBasedContentStreamObject> entry : feedsBasedContentStreamSettingsDictionary.entrySet())
		{
			if(entry.getValue().status.equals("enabled"))
			{
				enabledFeedsBasedContentStreamObjects.add(entry.getValue());
			}
			else if(entry.getValue().status.equals("disabled"))
			{
				disabledFeedsBasedContentStreamObjects.add(entry.getValue());
			}
		}

		// Feed lists are not sorted, so rows appear in reverse map-iteration order within each
		// status, with enabled feeds above disabled ones.
		for(int i=0;i<disabledFeedsBasedContentStreamObjects.size();i++)
		{
			FeedsBasedContentStreamObject val = disabledFeedsBasedContentStreamObjects.get(i);

			if (x >= 0 && x < mNavItems.size())
			{
				NavItem navItem = new NavItem(MenuItemType.FeedsBasedCS, val.name, 0, 0, "", "", val.id);
				mNavItems.add(x, navItem);
			}
		}

		for(int i=0;i<enabledFeedsBasedContentStreamObjects.size();i++)
		{
			FeedsBasedContentStreamObject val = enabledFeedsBasedContentStreamObjects.get(i);

			if (x >= 0 && x < mNavItems.size())
			{
				NavItem navItem = new NavItem(MenuItemType.FeedsBasedCS, val.name, 0, 0, "", "", val.id);
				mNavItems.add(x, navItem);
			}
		}

		navDrawerAdapter.notifyDataSetChanged();
	}

	public void setToolbarTitle(String title)
	{
		// Sets the Toolbar's own title, which does not go through this activity's setTitle
		// override and its white HTML wrapper.
		toolbar.setTitle(title);
	}

	public void showDrawer()
	{
		Drawer.openDrawer(navDrawerRecyclerView);
	}

	public void updateNavDrawerHighlight()
	{
		/**
		 * clears the highlights of all items
		 */
		for(int x = 0; x < mNavItems.size(); x++)
		{
			// Only clears selection marks; nothing is selected afterwards.
			mNavItems.get(x).mSelected = false;
		}

		navDrawerAdapter.notifyDataSetChanged();
	}

	/**
	 * App upgrade logic
	 */
	private boolean checkProtocolVersionAndCriticalUpdateStatus(int zenrorio_version_server_copy, double android_critical_update_server_copy)
	{
		// Returns true only when the server and local versions are equal. A higher server version
		// shows one of two update dialogs, chosen by the critical-update numbers; a lower server
		// version shows the migrate dialog.
		Log.d("new_log_seq", "MainActivity.checkProtocolVersionAndCriticalUpdateStatus() called");

		int zenrorio_version_local_copy = ReferenceHolder.zenrorio_version;
		// The local value is a float; in the comparison below it is widened to double.
		float android_critical_update_local_copy = ReferenceHolder.android_critical_update;

		// Example: server version 4 against local 3 with server critical update 2.5 against local
		// 2.0 shows the "update now" dialog; with 2.0 against 2.0 it shows the "not ready" dialog
		// instead.
		if (zenrorio_version_server_copy > zenrorio_version_local_copy)
		{
			Log.d("new_log_seq", "MainActivity.checkProtocolVersionAndCriticalUpdateStatus() zenrorio_version_server_copy > zenrorio_version_local_copy");

			/**
			 * A newer app release is available
			 */
			if (android_critical_update_server_copy > android_critical_update_local_copy)
			{
				/**
				 * it is ready, we need to show a dialogue prompting update
				 */
				showCriticalUpdateIsReadyDialogue();
			}

			/**
			 * No compatible release yet
			 */
			else
			{
				/**
				 * it is not yet ready, we need to show a dialogue telling user
				 */
				showCriticalUpdateIsNotYetReadyDialogue();
			}

			return false;
		}
		else if (zenrorio_version_server_copy < zenrorio_version_local_copy)
		{
			// A server version lower than the local one offers account migration.
			Log.d("new_log_seq", "MainActivity.checkProtocolVersionAndCriticalUpdateStatus() zenrorio_version_server_copy < zenrorio_version_local_copy show migrate dialogue");
			showMigrateDialogue();
			return false;
		}

		return true;
	}

	private void showCriticalUpdateIsReadyDialogue()
	{
		// The dialog cannot be cancelled and has only one button, so it stays up until the user
		// picks "Update now".
		final android.support.v7.app.AlertDialog.Builder alertDialogueBuilder = new android.support.v7.app.AlertDialog.Builder(MainActivity.this);
		LayoutInflater layoutInflater = LayoutInflater.from(MainActivity.this);
		final View formDialogueView = layoutInflater.inflate(R.layout.dialogue_upgrade_needed, null, false);
		alertDialogueBuilder.setView(formDialogueView);
		//
		final TextView hintTextTextView = (TextView)formDialogueView.findViewById(R.id.hintTextTextView);
		//
		hintTextTextView.setText("Please update your app. This version is incompatible with your ZenroRio account.");

		alertDialogueBuilder.setNeutralButton("Update now", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				try
				{
					String appPackageName = getApplicationContext().getPackageName();
					// Opens the store page for this package with ACTION_VIEW. If no app can handle
					// the intent, the exception skips dismiss and logout, shows a toast and leaves
					// the dialog up.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
					ReferenceHolder.mainActivity.startActivity(intent);
					dialog.dismiss();

					// Logout runs after the store intent is started and clears local data, so the
					// next launch starts at the gateway screen.
					logoutTheUserAndCloseThisActivityBeforeDirectingToPlayStore();
				}
				catch (Exception e)
				{
					Toast.makeText(getApplicationContext(),"Unable to Connect Try Again...",Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}

		});

		alertDialogueBuilder.setCancelable(false);

		android.support.v7.app.AlertDialog alertDialog = alertDialogueBuilder.create();
		alertDialog.show();
	}

	private void showCriticalUpdateIsNotYetReadyDialogue()
	{
		final android.support.v7.app.AlertDialog.Builder alertDialogueBuilder = new android.support.v7.app.AlertDialog.Builder(MainActivity.this);
		LayoutInflater layoutInflater = LayoutInflater.from(MainActivity.this);
		final View formDialogueView = layoutInflater.inflate(R.layout.dialogue_upgrade_needed, null, false);
		alertDialogueBuilder.setView(formDialogueView);
		//
		final TextView hintTextTextView = (TextView)formDialogueView.findViewById(R.id.hintTextTextView);
		//
		hintTextTextView.setText("This app version is incompatible with your ZenroRio account. A compatible version is in the works and we\u2019ll notify you once it\u2019s released.");

		// No buttons and not cancelable: the dialog stays shown for as long as the activity is on
		// screen.
		alertDialogueBuilder.setCancelable(false);

		android.support.v7.app.AlertDialog alertDialog = alertDialogueBuilder.create();
		alertDialog.show();
	}

	private void showMigrateDialogue()
	{
		// Built with create() first, so the custom view and the button handlers below attach to
		// the dialog itself instead of to a builder.
		final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
		alertDialog.setCancelable(false);
		View formDialogueView = LayoutInflater.from(MainActivity.this).inflate(R.layout.migration_dialogue_layout, null, false);
		alertDialog.setView(formDialogueView);

		//
		final TextView tv = (TextView) formDialogueView.findViewById(R.id.tv);

		final ProgressBar progressBar = (ProgressBar) formDialogueView.findViewById(R.id.progressBar);

		final LinearLayout llButtonHolder = (LinearLayout) formDialogueView.findViewById(R.id.llButtonHolder);


		// Both buttons come from the inflated layout rather than from the dialog's own button
		// slots.
		final Button btnPositive = (Button) llButtonHolder.findViewById(R.id.btnPositive);

		final Button btnNegative = (Button)  llButtonHolder.findViewById(R.id.btnNegative);
		//

		/**
		 * set text
		 */
		tv.setText("Your current ZenroRio account is incompatible with this version of the app.\n\nPlease migrate your account to use it.");
		//

		/**
		 * hide progress bar
		 */
		progressBar.setVisibility(View.GONE);


		// Shows the progress text and spinner and hides the buttons, then posts to
		// "migrate-to-zenrorio-v2" without parameters. Every outcome ends with dismiss and logout.
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * set text
				 */
				tv.setText("Migrating..");
				//

				/**
				 * show progress bar
				 */
				progressBar.setVisibility(View.VISIBLE);


				/**
				 * hide button
				 */
				llButtonHolder.setVisibility(View.INVISIBLE);
				//

				ZenrorioRestClient.post("migrate-to-zenrorio-v2", null, new ZenrorioResponseHandler(ReferenceHolder.mainActivity, ReferenceHolder.NO_REFRESH) {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							/**
							 * hide progress bar
							 */
							progressBar.setVisibility(View.GONE);

							// A missing or false "migrated" field counts as failure; both results
							// show their message for 2000 ms before logging out.
							boolean success = response.optBoolean("migrated", false);

							if (success) {
								tv.setText("Migration success..");
								// Posted to the main looper so the dismiss and activity switch run
								// on the UI thread after the delay.
								new Handler(getMainLooper()).postDelayed(new Runnable() {
									@Override
									public void run() {
										alertDialog.dismiss();
										logoutTheUserAndCloseThisActivityBeforeDirectingToPlayStore();
									}
								}, 2000);

							} else {
								tv.setText("Migration failure, please try again..");
								new Handler(getMainLooper()).postDelayed(new Runnable() {
									@Override
									public void run() {
										alertDialog.dismiss();
										logoutTheUserAndCloseThisActivityBeforeDirectingToPlayStore();
									}
								}, 2000);
							}
							//


						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						// Failure and cancel skip the message and log out at once.
						super.onFailure(statusCode, headers, responseString, throwable);
						try {
							progressBar.setVisibility(View.GONE);

							alertDialog.dismiss();
							logoutTheUserAndCloseThisActivityBeforeDirectingToPlayStore();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onCancel() {
						super.onCancel();
						try {
							progressBar.setVisibility(View.GONE);

							alertDialog.dismiss();
							logoutTheUserAndCloseThisActivityBeforeDirectingToPlayStore();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});


		// Declining the migration also logs out, because this app version cannot use the account.
		btnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

				logoutTheUserAndCloseThisActivityBeforeDirectingToPlayStore();
			}
		});

		alertDialog.show();
	}

	private void logoutTheUserAndCloseThisActivityBeforeDirectingToPlayStore()
	{
		// Clears cookies and the same local tables as the drawer's Logout row, then replaces this
		// activity with GatewayActivity2.
		ReferenceHolder.getCookieStore().clear();
		ReferenceHolder.db.deletePosts();
		ReferenceHolder.db.deleteUserData();
		ReferenceHolder.db.clearTimerTable();
		ReferenceHolder.db.deleteScheduledPosts();
		ReferenceHolder.db.deleteCompanyPosts();
		ReferenceHolder.db.deleteFeedsPosts();
		ReferenceHolder.db.deleteScheduledPostsCountForDisplay();
		ReferenceHolder.db.deleteSettings();
		Intent intent = new Intent(MainActivity.this,GatewayActivity2.class);
		startActivity(intent);
		finish();
	}

	private boolean checkIfInstagramPostNotificationCriteriaIsSatisfiedAndTakeNecessaryAction()
	{
		boolean flag = false;

		// Reads a static flag set outside this class and returns it.
		flag = InstagramPostWaitingNotificationObject.awaitingScheduleFlag;
		if(flag == true)
		{
			/**
			 * find the Instagram account and select it
			 */
			boolean foundFlag = false;
			for(int a = 0; a < mNavItems.size(); a++)
			{
				MainActivity.NavItem masterObject = mNavItems.get(a);

				// The first Account row whose provider is exactly "instagram" becomes current; the
				// comparison is case-sensitive.
				if (masterObject.mType == MenuItemType.Account && masterObject.mProvider.equals("instagram"))
				{
					foundFlag = true;
					setCurrentAccountID(masterObject.mId);
					break;
				}
			}

			// Without a matching account the static flag is reset to false and false is returned,
			// so normal account and stream selection continues.
			if (foundFlag == true)
			{
				showScheduledPostsOfCurrentAccount();
			}
			else
			{
				/**
				 * reset this flag because it is not satisfied in real.
				 */
				flag = InstagramPostWaitingNotificationObject.awaitingScheduleFlag = false;
			}
		}

		return flag;
	}

	private void initNoti()
	{
		// The token request is asynchronous; without an executor argument, Play services runs the
		// completion listener on the main thread.
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(Task<InstanceIdResult> task) {
						// A failed task is logged and no registration is sent.
						if (!task.isSuccessful()) {
							Log.w("TAG", "getInstanceId failed", task.getException());
							return;
						}

						// Get new Instance ID token
						String token = task.getResult().getToken();

						Log.e("heretoken", "heretoken");

						// Each successful token fetch in onCreate sends the token to the server
						// again.
						sendRegistrationToServer(token);
					}
				});
	}


	/**
	 * Sends the FCM token and the timezone offset to the server.
	 *
	 * @param token The new token.
	 */
	private void sendRegistrationToServer(String token)
	{
		Log.d(TAG, "sendRegistrationToServer() called");

		// getOffset returns milliseconds including daylight saving for the current instant; for
		// example, UTC+5:30 gives "19800000".
		String timeZoneOffset = String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()));

		RequestParams requestParams = new RequestParams();
		requestParams.put("reg_id", token);
		requestParams.put("timezone_offset", timeZoneOffset);

		// The response is only logged; registration failures do not retry and show nothing to the
		// user.
		ZenrorioRestClient.post("save_regid/", requestParams, new ZenrorioResponseHandler(ReferenceHolder.mainActivity, ReferenceHolder.NO_REFRESH)
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d(TAG, "sendRegistrationToServer().onSuccess() called with response = " + response.toString());

			}

			// This override logs the failure and does not call super.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

				Log.d(TAG, "sendRegistrationToServer().onFailure() called with response = "+responseString);

			}

		});
	}


}
