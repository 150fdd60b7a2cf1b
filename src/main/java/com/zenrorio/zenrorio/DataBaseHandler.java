/*
 * Keeps the app's local SQLite state in one database file, normally reached through the shared
 * instance from getHelper. Most tables hold one text blob, usually JSON, per account or user id.
 * Each of these has a getter that returns an empty string when no row exists, an insert-or-update
 * method that tries an UPDATE and INSERTs only when no row changed, and a delete method that
 * empties the whole table. A second group of tables (user, userinfo, user_key, timings) holds one
 * user's profile as separate columns: getters read the first row returned and most setters rewrite
 * every row with an id above zero. A few helpers parse the stored JSON to pull out an account
 * status, a user level or a posts-per-day limit, and fall back to fixed defaults when the text is
 * missing or malformed.
 */
package com.zenrorio.zenrorio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataBaseHandler extends SQLiteOpenHelper {
	
	private final static String TAG = "DataBaseHandler";
	
	/**
	 * Process-wide instance handed out by getHelper; it is created on the first call and kept for
	 * the rest of the process.
	 */
	private static DataBaseHandler db_helper = null;
    /**
     * Synchronized, so two threads that both find the field null cannot each build a helper. The
     * Context from the first call is the one the instance keeps; contexts passed on later calls
     * are ignored.
     */
    public synchronized static DataBaseHandler getHelper(Context context){
    	if (db_helper == null) {
    		db_helper = new DataBaseHandler(context);
    	}
    	return db_helper;
    }
    
    Context con;
	// Database Version
	private static final int DATABASE_VERSION = 7;
	// Database Name
	private static final String DATABASE_NAME = "ZENRORIO";
	// Table Names
	private static String TABLE_POSTS = "posts";
	private static String TABLE_INSTAGRAM_PREVIOUS_POSTS = "instagram_previous_posts_table";
	private static String TABLE_USERDATA = "userdata";
	private static String TABLE_SETTINGS = "settings";
	private static String TABLE_SCHEDULED_POSTS = "scheduled_posts";
	private static String TABLE_COMPANY_POSTS = "company_posts";
	private static String TABLE_FEEDS_POSTS = "feeds_posts";
	private static String TABLE_SCHEDULED_POST_DISPLAY_COUNT_HOLDER = "scheduled_posts_display_count_older";
	private static String TABLE_TIMER_STORAGE = "timer_storage";

	// Common column names
	private static String COLUMN_ACCOUNT_ID = "account_id";
	/**
	 * Declared without a type and filled by DEFAULT CURRENT_TIMESTAMP only when a row is inserted.
	 * The insert-or-update methods never put this column, so an updated row keeps the time of its
	 * first insert.
	 */
	private static String COLUMN_TIMESTAMP = "timestamp";
	private static String COLUMN_POSTS_JSON = "posts_json";
	private static String COLUMN_USERID = "user_id";
	private static String COLUMN_USERDATA = "userdata";
	private static String COLUMN_SETTINGS_JSON = "settings_json";
	/**
	 * Integer column that getScheduledPostsCountForDisplay reads; it defaults to 0 when a row is
	 * inserted without it.
	 */
	private static String COLUMN_COUNT_HOLDER = "number_of_posts";
	/**
	 * The timer getter and setter only ever use the single key "1", so the timer table holds at
	 * most one meaningful row.
	 */
	private static String COLUMN_TIMER_STORAGE_KEY = "timer_key";
	private static String COLUMN_TIMER_STORAGE_VALUE = "timer_value";

	// Table Create Statements
	private static final String CREATE_TABLE_POSTS = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_POSTS + " (" + COLUMN_ACCOUNT_ID
			+ " TEXT PRIMARY KEY, " + COLUMN_POSTS_JSON + " TEXT, " 
			+ COLUMN_TIMESTAMP + " DEFAULT CURRENT_TIMESTAMP)";

	/**
	 * The blob tables share this shape: a TEXT primary key, one text payload and an insert
	 * timestamp. The primary key allows at most one row per id, and the update-then-insert pattern
	 * of the setters relies on that.
	 */
	private static final String CREATE_TABLE_USERDATA = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_USERDATA + " (" + COLUMN_USERID
			+ " TEXT PRIMARY KEY, " + COLUMN_USERDATA + " TEXT, " 
			+ COLUMN_TIMESTAMP + " DEFAULT CURRENT_TIMESTAMP)";
	
	private static final String CREATE_TABLE_SETTINGS = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_SETTINGS + " (" + COLUMN_ACCOUNT_ID
			+ " TEXT PRIMARY KEY, " + COLUMN_SETTINGS_JSON + " TEXT, " 
			+ COLUMN_TIMESTAMP + " DEFAULT CURRENT_TIMESTAMP)";
	
	private static final String CREATE_TABLE_SCHEDULED_POSTS = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_SCHEDULED_POSTS + " (" + COLUMN_ACCOUNT_ID
			+ " TEXT PRIMARY KEY, " + COLUMN_POSTS_JSON + " TEXT, " 
			+ COLUMN_TIMESTAMP + " DEFAULT CURRENT_TIMESTAMP)";
	
	private static final String CREATE_TABLE_COMPANY_POSTS = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_COMPANY_POSTS + " (" + COLUMN_ACCOUNT_ID
			+ " TEXT PRIMARY KEY, " + COLUMN_POSTS_JSON + " TEXT, " 
			+ COLUMN_TIMESTAMP + " DEFAULT CURRENT_TIMESTAMP)";
	
	private static final String CREATE_TABLE_FEEDS_POSTS = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_FEEDS_POSTS + " (" + COLUMN_ACCOUNT_ID
			+ " TEXT PRIMARY KEY, " + COLUMN_POSTS_JSON + " TEXT, " 
			+ COLUMN_TIMESTAMP + " DEFAULT CURRENT_TIMESTAMP)";
	
	/**
	 * Unlike the blob tables, this one has no timestamp, and its count falls back to 0 through the
	 * column default.
	 */
	private static final String CREATE_TABLE_SCHEDULED_POST_DISPLAY_COUNT_HOLDER = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_SCHEDULED_POST_DISPLAY_COUNT_HOLDER + " (" + COLUMN_ACCOUNT_ID
			+ " TEXT PRIMARY KEY, " + COLUMN_COUNT_HOLDER + " INTEGER DEFAULT 0)";
	
	/**
	 * A plain key/value pair with a TEXT primary key, so a second insert for the same key would
	 * fail rather than add a row.
	 */
	private static final String CREATE_TABLE_TIMER_STORAGE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_TIMER_STORAGE + " (" + COLUMN_TIMER_STORAGE_KEY
			+ " TEXT PRIMARY KEY, " + COLUMN_TIMER_STORAGE_VALUE + " TEXT)";
	
	private static final String CREATE_TABLE_PREVIOUS_INSTAGRAM_POSTS = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_INSTAGRAM_PREVIOUS_POSTS + " (" + COLUMN_ACCOUNT_ID
			+ " TEXT PRIMARY KEY, " + COLUMN_POSTS_JSON + " TEXT, " 
			+ COLUMN_TIMESTAMP + " DEFAULT CURRENT_TIMESTAMP)";

	/**
	 * The user tables that the user, userinfo, user_key and timings methods below read and write.
	 * The defaults are the values those readers parse when a column was never set.
	 */
	private static final String CREATE_TABLE_USER = "CREATE TABLE IF NOT EXISTS user (id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "name TEXT, login_type INTEGER, logged_in INTEGER DEFAULT 0, posting_on INTEGER DEFAULT 0, "
			+ "posts_per_day INTEGER DEFAULT 2, audience_global INTEGER DEFAULT 1, audience_type INTEGER DEFAULT 0, "
			+ "time_zone TEXT DEFAULT 'EST', country TEXT DEFAULT '', state TEXT DEFAULT '', city TEXT DEFAULT '')";

	/**
	 * The userinfo row is tied to its user row only by the userid value that addUser copies in; no
	 * foreign key is declared. The '' defaults mean the tokenizing getters return empty lists
	 * until a setter stores text.
	 */
	private static final String CREATE_TABLE_USERINFO = "CREATE TABLE IF NOT EXISTS userinfo (id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "userid INTEGER, website_url TEXT DEFAULT '', blog_url TEXT DEFAULT '', blog_rss TEXT DEFAULT '', "
			+ "content_sources TEXT DEFAULT '', content_sources_rss TEXT DEFAULT '', content_themes TEXT DEFAULT '', "
			+ "competitor_websites TEXT DEFAULT '', negative_keywords TEXT DEFAULT '', website_keywords TEXT DEFAULT '')";

	/**
	 * Neither user_key nor timings has a key column, so every insert adds a new row, even if it
	 * repeats an existing value.
	 */
	private static final String CREATE_TABLE_USER_KEY = "CREATE TABLE IF NOT EXISTS user_key (key TEXT)";

	private static final String CREATE_TABLE_TIMINGS = "CREATE TABLE IF NOT EXISTS timings (time TEXT)";

	/**
	 * Opening is lazy: SQLiteOpenHelper runs onCreate or onUpgrade only when getReadableDatabase
	 * or getWritableDatabase is first called, which every method below does.
	 */
	public DataBaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.con = context;
	}

	/**
	 * Runs when the database file is first created. The DROP IF EXISTS statements do nothing on a
	 * fresh file, so the net effect is that all thirteen tables exist afterwards.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS '" + TABLE_POSTS + "'");
		db.execSQL("DROP TABLE IF EXISTS '" + TABLE_USERDATA + "'");
		db.execSQL("DROP TABLE IF EXISTS '" + TABLE_SETTINGS + "'");
		db.execSQL("DROP TABLE IF EXISTS '" + TABLE_SCHEDULED_POSTS + "'");
		db.execSQL("DROP TABLE IF EXISTS '" + TABLE_COMPANY_POSTS + "'");
		db.execSQL("DROP TABLE IF EXISTS '" + TABLE_FEEDS_POSTS + "'");
		db.execSQL("DROP TABLE IF EXISTS '" + TABLE_SCHEDULED_POST_DISPLAY_COUNT_HOLDER + "'");
		db.execSQL("DROP TABLE IF EXISTS '" + TABLE_TIMER_STORAGE + "'");
		db.execSQL("DROP TABLE IF EXISTS '" + TABLE_INSTAGRAM_PREVIOUS_POSTS + "'");

		// The create statements can run in any order because no table refers to another through a
		// constraint.
		db.execSQL(CREATE_TABLE_POSTS);
		db.execSQL(CREATE_TABLE_USERDATA);
		db.execSQL(CREATE_TABLE_SETTINGS);
		db.execSQL(CREATE_TABLE_SCHEDULED_POSTS);
		db.execSQL(CREATE_TABLE_COMPANY_POSTS);
		db.execSQL(CREATE_TABLE_FEEDS_POSTS);
		db.execSQL(CREATE_TABLE_SCHEDULED_POST_DISPLAY_COUNT_HOLDER);
		db.execSQL(CREATE_TABLE_TIMER_STORAGE);
		db.execSQL(CREATE_TABLE_PREVIOUS_INSTAGRAM_POSTS);
		db.execSQL(CREATE_TABLE_USER);
		db.execSQL(CREATE_TABLE_USERINFO);
		db.execSQL(CREATE_TABLE_USER_KEY);
		db.execSQL(CREATE_TABLE_TIMINGS);
	}

	/**
	 * Runs when the stored schema version is below DATABASE_VERSION, for example 6 to 7. Only the
	 * nine blob and timer tables are dropped, so all cached JSON is lost. The user, userinfo,
	 * user_key and timings tables survive, because they are never dropped and IF NOT EXISTS leaves
	 * their rows alone.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("temp_logs", "DataBaseHandler.onUpgrade() called db will update");
		// on upgrade drop older tables
		db.execSQL("DROP TABLE IF EXISTS '" + TABLE_POSTS + "'");
		db.execSQL("DROP TABLE IF EXISTS '" + TABLE_USERDATA + "'");
		db.execSQL("DROP TABLE IF EXISTS '" + TABLE_SETTINGS + "'");
		db.execSQL("DROP TABLE IF EXISTS '" + TABLE_SCHEDULED_POSTS + "'");
		db.execSQL("DROP TABLE IF EXISTS '" + TABLE_COMPANY_POSTS + "'");
		db.execSQL("DROP TABLE IF EXISTS '" + TABLE_FEEDS_POSTS + "'");
		db.execSQL("DROP TABLE IF EXISTS '" + TABLE_SCHEDULED_POST_DISPLAY_COUNT_HOLDER + "'");
		db.execSQL("DROP TABLE IF EXISTS '" + TABLE_TIMER_STORAGE + "'");
		db.execSQL("DROP TABLE IF EXISTS '" + TABLE_INSTAGRAM_PREVIOUS_POSTS + "'");
		// create new tables
		db.execSQL(CREATE_TABLE_POSTS);
		db.execSQL(CREATE_TABLE_USERDATA);
		db.execSQL(CREATE_TABLE_SETTINGS);
		db.execSQL(CREATE_TABLE_SCHEDULED_POSTS);
		db.execSQL(CREATE_TABLE_COMPANY_POSTS);
		db.execSQL(CREATE_TABLE_FEEDS_POSTS);
		db.execSQL(CREATE_TABLE_SCHEDULED_POST_DISPLAY_COUNT_HOLDER);
		db.execSQL(CREATE_TABLE_TIMER_STORAGE);
		db.execSQL(CREATE_TABLE_PREVIOUS_INSTAGRAM_POSTS);
		// IF NOT EXISTS makes these four statements no-ops when the tables already exist, which is
		// how the user's profile carries over an upgrade.
		db.execSQL(CREATE_TABLE_USER);
		db.execSQL(CREATE_TABLE_USERINFO);
		db.execSQL(CREATE_TABLE_USER_KEY);
		db.execSQL(CREATE_TABLE_TIMINGS);
	}
	
	/**
	 * Returns the value stored under key "1", or an empty string when setTimerStructure has never
	 * run or clearTimerTable emptied the table.
	 */
	public String getTimerStructure() {
		String timer_structure = "";
		
		SQLiteDatabase db = this.getReadableDatabase();
		// The key column has TEXT affinity, so SQLite converts the literal 1 to '1' before
		// comparing, and the "1" written by setTimerStructure matches.
		Cursor cursor = db.rawQuery("SELECT "+COLUMN_TIMER_STORAGE_VALUE+" FROM "+TABLE_TIMER_STORAGE+" WHERE "+COLUMN_TIMER_STORAGE_KEY+"=1", null);
		if (cursor != null) {
			// On an empty cursor moveToFirst returns false and the cursor has no current row, so
			// the getCount check is what keeps getString from being called.
			cursor.moveToFirst();
			if (cursor.getCount() > 0)
				timer_structure = cursor.getString(0);
			cursor.close();
		}
		return timer_structure;
	}
	
	/**
	 * Stores one value under the fixed key "1". The update is tried first, so repeated calls
	 * overwrite that row instead of failing on the primary key.
	 */
	public void setTimerStructure(String timer_structure) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values= new ContentValues();
		values.put(COLUMN_TIMER_STORAGE_KEY, "1");
		values.put(COLUMN_TIMER_STORAGE_VALUE, timer_structure);
		
		// update returns the number of rows changed. A result of 0 means no row has key "1" yet,
		// and only then is a row inserted.
		int count = db.update(TABLE_TIMER_STORAGE, values, COLUMN_TIMER_STORAGE_KEY+"=1", null);
		if(count==0)
			db.insert(TABLE_TIMER_STORAGE, null,values);
	}
	
	/**
	 * Deletes every row, so the next getTimerStructure returns an empty string.
	 */
	public void clearTimerTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_TIMER_STORAGE, null, null);
	}
	
	/**
	 * Looks up the posts JSON for one account and returns an empty string when that account has no
	 * row.
	 */
	public String getPosts(String account_id) {
		String posts_json = "";
		
		SQLiteDatabase db = this.getReadableDatabase();
		// String.valueOf on a String argument goes through valueOf(Object), so a null id is bound
		// as the text "null" and simply matches no row.
		Cursor cursor = db.rawQuery("SELECT "+COLUMN_POSTS_JSON+" FROM "+TABLE_POSTS+" WHERE "+COLUMN_ACCOUNT_ID+"=?", new String[]{String.valueOf(account_id)});
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0)
				posts_json = cursor.getString(0);
			cursor.close();
		}
		return posts_json;
	}
	
	/**
	 * Deletes the rows of every account, not just one.
	 */
	public void deletePosts() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_POSTS, null, null);
	}
	
	/**
	 * Writes the JSON for one account through an update first and an insert second. Because
	 * account_id is the primary key, this leaves exactly one row per account and replaces the
	 * whole blob each time.
	 */
	public void insertOrUpdatePosts(String account_id, String posts_json) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values= new ContentValues();
		values.put(COLUMN_ACCOUNT_ID, account_id);
		values.put(COLUMN_POSTS_JSON, posts_json);
		
		// Zero rows changed means this account has no row yet, so the same values are inserted.
		int count = db.update(TABLE_POSTS, values, COLUMN_ACCOUNT_ID+"=?", new String[]{String.valueOf(account_id)});
		if(count==0)
			db.insert(TABLE_POSTS, null,values);
	}
	
	/**
	 * Same lookup as getPosts, against the scheduled-posts table, with an empty string when the
	 * account has no row.
	 */
	public String getScheduledPosts(String account_id) {
		String posts_json = "";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT "+COLUMN_POSTS_JSON+" FROM "+TABLE_SCHEDULED_POSTS+" WHERE "+COLUMN_ACCOUNT_ID+"=?", new String[]{String.valueOf(account_id)});
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0)
				posts_json = cursor.getString(0);
			cursor.close();
		}
		return posts_json;
	}
	
	/**
	 * Clears scheduled posts for all accounts.
	 */
	public void deleteScheduledPosts() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_SCHEDULED_POSTS, null, null);
	}
	
	/**
	 * Update-or-insert for one account's scheduled posts, keyed the same way as
	 * insertOrUpdatePosts.
	 */
	public void insertOrUpdateScheduledPosts(String account_id, String posts_json) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values= new ContentValues();
		values.put(COLUMN_ACCOUNT_ID, account_id);
		values.put(COLUMN_POSTS_JSON, posts_json);
		
		int count = db.update(TABLE_SCHEDULED_POSTS, values, COLUMN_ACCOUNT_ID+"=?", new String[]{String.valueOf(account_id)});
		if(count==0)
			db.insert(TABLE_SCHEDULED_POSTS, null,values);
	}

	/**
	 * Returns the stored JSON from instagram_previous_posts_table for the account, or an empty
	 * string when it has none.
	 */
	public String getPreviousInstagramPosts(String account_id) {
		String posts_json = "";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT "+COLUMN_POSTS_JSON+" FROM "+TABLE_INSTAGRAM_PREVIOUS_POSTS+" WHERE "+COLUMN_ACCOUNT_ID+"=?", new String[]{String.valueOf(account_id)});
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0)
				posts_json = cursor.getString(0);
			cursor.close();
		}
		return posts_json;
	}

	/**
	 * Clears that table for all accounts.
	 */
	public void deletePreviousInstagramPosts() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_INSTAGRAM_PREVIOUS_POSTS, null, null);
	}

	/**
	 * Replaces or creates the single row for this account in instagram_previous_posts_table.
	 */
	public void insertOrUpdateInstagramPreviousPosts(String account_id, String posts_json) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values= new ContentValues();
		values.put(COLUMN_ACCOUNT_ID, account_id);
		values.put(COLUMN_POSTS_JSON, posts_json);

		int count = db.update(TABLE_INSTAGRAM_PREVIOUS_POSTS, values, COLUMN_ACCOUNT_ID+"=?", new String[]{String.valueOf(account_id)});
		if(count==0)
			db.insert(TABLE_INSTAGRAM_PREVIOUS_POSTS, null,values);
	}

	/**
	 * Company-posts lookup by account id; it returns an empty string when the account has no row.
	 */
	public String getCompanyPosts(String account_id) {
		String posts_json = "";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT "+COLUMN_POSTS_JSON+" FROM "+TABLE_COMPANY_POSTS+" WHERE "+COLUMN_ACCOUNT_ID+"=?", new String[]{String.valueOf(account_id)});
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0)
				posts_json = cursor.getString(0);
			cursor.close();
		}
		return posts_json;
	}
	
	/**
	 * Clears company posts for all accounts.
	 */
	public void deleteCompanyPosts() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_COMPANY_POSTS, null, null);
	}
	
	/**
	 * Update-or-insert for one account's company posts.
	 */
	public void insertOrUpdateCompanyPosts(String account_id, String posts_json) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values= new ContentValues();
		values.put(COLUMN_ACCOUNT_ID, account_id);
		values.put(COLUMN_POSTS_JSON, posts_json);
		
		int count = db.update(TABLE_COMPANY_POSTS, values, COLUMN_ACCOUNT_ID+"=?", new String[]{String.valueOf(account_id)});
		if(count==0)
			db.insert(TABLE_COMPANY_POSTS, null,values);
	}
	
	/**
	 * Feed-posts lookup by account id; it returns an empty string when the account has no row.
	 */
	public String getFeedsPosts(String account_id) {
		String posts_json = "";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT "+COLUMN_POSTS_JSON+" FROM "+TABLE_FEEDS_POSTS+" WHERE "+COLUMN_ACCOUNT_ID+"=?", new String[]{String.valueOf(account_id)});
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0)
				posts_json = cursor.getString(0);
			cursor.close();
		}
		return posts_json;
	}
	
	/**
	 * Clears feed posts for all accounts.
	 */
	public void deleteFeedsPosts() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_FEEDS_POSTS, null, null);
	}
	
	/**
	 * Update-or-insert for one account's feed posts.
	 */
	public void insertOrUpdateFeedsPosts(String account_id, String posts_json) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values= new ContentValues();
		values.put(COLUMN_ACCOUNT_ID, account_id);
		values.put(COLUMN_POSTS_JSON, posts_json);
		
		int count = db.update(TABLE_FEEDS_POSTS, values, COLUMN_ACCOUNT_ID+"=?", new String[]{String.valueOf(account_id)});
		if(count==0)
			db.insert(TABLE_FEEDS_POSTS, null,values);
	}
	
	/**
	 * Returns the stored count for the account, or 0 when the account has no row.
	 */
	public int getScheduledPostsCountForDisplay(String account_id) {
		int count = 0;
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT "+COLUMN_COUNT_HOLDER+" FROM "+TABLE_SCHEDULED_POST_DISPLAY_COUNT_HOLDER+" WHERE "+COLUMN_ACCOUNT_ID+"=?", new String[]{String.valueOf(account_id)});
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0)
				count = cursor.getInt(0);
			cursor.close();
		}
		return count;
	}
	
	/**
	 * Removes the counts of all accounts, so every account reads back as 0.
	 */
	public void deleteScheduledPostsCountForDisplay() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_SCHEDULED_POST_DISPLAY_COUNT_HOLDER, null, null);
	}
	
	/**
	 * Stores the count for one account, updating the existing row if there is one and inserting
	 * otherwise.
	 */
	public void insertOrUpdateScheduledPostsCountForDisplay(String account_id, int count) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values= new ContentValues();
		values.put(COLUMN_ACCOUNT_ID, account_id);
		values.put(COLUMN_COUNT_HOLDER, count);
		
		int rows_updated = db.update(TABLE_SCHEDULED_POST_DISPLAY_COUNT_HOLDER, values, COLUMN_ACCOUNT_ID+"=?", new String[]{String.valueOf(account_id)});
		if(rows_updated==0)
			db.insert(TABLE_SCHEDULED_POST_DISPLAY_COUNT_HOLDER, null,values);
	}
	
	/**
	 * Returns the stored user-data text for the id, or an empty string. The JSON helpers below
	 * always read and write the id "1".
	 */
	public String getUserData(String userid) {
		String userdata = "";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT "+COLUMN_USERDATA+" FROM "+TABLE_USERDATA+" WHERE "+COLUMN_USERID+"=?", new String[]{String.valueOf(userid)});
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0)
				userdata = cursor.getString(0);
			cursor.close();
		}
		return userdata;
	}
	
	/**
	 * Upsert keyed on user_id: the whole user-data text for that id is replaced on each call.
	 */
	public void insertOrUpdateUserData(String userid, String userdata) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values= new ContentValues();
		values.put(COLUMN_USERID, userid);
		values.put(COLUMN_USERDATA, userdata);
		
		int count = db.update(TABLE_USERDATA, values, COLUMN_USERID+"=?", new String[]{String.valueOf(userid)});
		if(count==0)
			db.insert(TABLE_USERDATA, null,values);
	}
	
	/**
	 * Empties the user-data table. After this the JSON helpers below fall back to their defaults,
	 * because parsing an empty string throws.
	 */
	public void deleteUserData() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_USERDATA, null, null);
	}
	
	/**
	 * Finds the "status" of the account whose "id" equals accountId inside the "accounts" array of
	 * user data "1". It returns "disabled" when there is no user data, when user_id is empty, when
	 * no account matches or when the JSON cannot be parsed.
	 */
	public String getTheStatusOfTheCurrentAccountFromDb(String accountId) {
		String status = "disabled";

		try {
			// With no stored row getUserData gives "", the JSONObject constructor throws
			// JSONException, and the catch below leaves status at "disabled".
			JSONObject response = new JSONObject(ReferenceHolder.db.getUserData("1"));
			// An object without a non-empty "user_id" is treated like no user data at all, and its
			// accounts are not searched.
			if (!response.optString("user_id", "").equals("")) {
				JSONArray accounts = response.getJSONArray("accounts");
				for (int i = 0; i < accounts.length(); i++) {
					JSONObject account = accounts.getJSONObject(i);
					// getString throws if an account lacks "id" or "status"; that ends the search
					// and the method returns "disabled".
					if (account.getString("id").equals(accountId)) {
						status = account.getString("status");
						break;
					}
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
			Log.e("new_log_seq", "DataBaseHandler.getTheStatusOfTheCurrentAccountFromDb() Exception " + e.getMessage());
		}

		return status;
	}

	/**
	 * Changes the "status" of the matching account inside user data "1" and writes the whole
	 * object back. Nothing is written when user_id is empty or parsing fails.
	 */
	public void updateTheStatusOfTheCurrentAccountInDb(String accountId, String newStatus) {
		try {
			JSONObject response = new JSONObject(ReferenceHolder.db.getUserData("1"));
			if (!response.optString("user_id", "").equals("")) {
				JSONArray accounts = response.getJSONArray("accounts");
				for (int i = 0; i < accounts.length(); i++) {
					JSONObject account = accounts.getJSONObject(i);
					// The loop has no break, so every account entry carrying this id gets the new
					// status.
					if (account.getString("id").equals(accountId)) {
						String existingStatus = account.getString("status");
						account.put("status", newStatus);
					}
				}
				// The full JSON text is re-serialized and replaces the stored blob. If accountId
				// matched nothing, the object is still written back with its content unchanged.
				ReferenceHolder.db.insertOrUpdateUserData("1", response.toString());
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
			Log.e("new_log_seq", "DataBaseHandler.updateTheStatusOfTheCurrentAccountInDb() Exception " + e.getMessage());
		}
	}

	/**
	 * Returns the integer "level" from user data "1". It falls back to 1 when the data is missing,
	 * unparsable, has an empty user_id or lacks a numeric "level".
	 */
	public int getTheUserLevelFromTheUserData(String x) {
		int userLevel = 1;

		try {
			JSONObject response = new JSONObject(ReferenceHolder.db.getUserData("1"));
			if (!response.optString("user_id", "").equals("")) {
				// optInt returns the given default 1 when "level" is absent or not a number, so
				// this line does not throw.
				userLevel = response.optInt("level", 1);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
			Log.e("new_log_seq", "DataBaseHandler.getTheUserLevelFromTheUserData() Exception " + e.getMessage());
		}

		return userLevel;
	}
	
	/**
	 * Returns the settings JSON stored for the account, or an empty string.
	 */
	public String getSettings(String account_id) {
		String settings = "";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT "+COLUMN_SETTINGS_JSON+" FROM "+TABLE_SETTINGS+" WHERE "+COLUMN_ACCOUNT_ID+"=?", new String[]{String.valueOf(account_id)});
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0)
				settings = cursor.getString(0);
			cursor.close();
		}
		return settings;
	}
	
	/**
	 * Clears the settings of all accounts.
	 */
	public void deleteSettings() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_SETTINGS, null, null);
	}
	
	/**
	 * Update-or-insert of one account's settings text, one row per account id.
	 */
	public void insertOrUpdateSettings(String account_id, String settings) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values= new ContentValues();
		values.put(COLUMN_ACCOUNT_ID, account_id);
		values.put(COLUMN_SETTINGS_JSON, settings);
		
		int count = db.update(TABLE_SETTINGS, values, COLUMN_ACCOUNT_ID+"=?", new String[]{String.valueOf(account_id)});
		if(count==0)
			db.insert(TABLE_SETTINGS, null,values);
	}
	
	/**
	 * Reads "max_ppd" from the "account" object in the account's stored settings, and falls back
	 * to 3 when there are no settings or the value is missing.
	 */
	public int getMaxppdFromTheAccountObjectForSettings(String account_id) {
		int max_ppd = 3;
		
		String settings = getSettings(account_id);
		// An empty string means no settings row exists. Returning early skips the JSON parse,
		// which would throw on empty input.
		if(settings.equals(""))
			return max_ppd;
		
		try {
			JSONObject settings_object = new JSONObject(settings);
			// For example, {"account":{"max_ppd":5}} gives 5. If "account" or "max_ppd" is
			// missing, getJSONObject or getInt throws before the assignment, so the method returns
			// 3.
			max_ppd = settings_object.getJSONObject("account").getInt("max_ppd");
		} catch (JSONException e) {
			e.printStackTrace(); 
		}
		
		return max_ppd;
	}
	
	/**
	 * Collects every stored time string in the order the query returns the rows; an empty table
	 * gives an empty list.
	 */
	public ArrayList<String> getTimings()
	{
		ArrayList<String> list = new ArrayList<String>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT time FROM timings", null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				// A do-while is used because moveToFirst has already placed the cursor on the
				// first row; moveToNext returns false after the last row.
				do {
					list.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Reads logged_in from the first user row and returns 0 when the table is empty. addUser
	 * stores 1. Rows inserted by addUserId take the column default 0.
	 */
	public int isLoggedIn() {
		int login_status = 0;
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT logged_in FROM user", null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0)
				login_status = Integer.parseInt(cursor.getString(0));
			cursor.close();
		}
		return login_status;
	}
	
	/**
	 * Reads posting_on from the first user row; new rows start at the default 0 until
	 * updatePosting changes it.
	 */
	public int isPostingOn() {
		int posting_status = 0;
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT posting_on FROM user", null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0)
				posting_status = Integer.parseInt(cursor.getString(0));
			cursor.close();
		}
		return posting_status;
	}
	
	/**
	 * Returns posts_per_day from the first user row. The fallback 2 matches the column default, so
	 * a new user and a missing user both read as 2.
	 */
	public int get_posts_per_day() {
		int posts_per_day = 2;
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT posts_per_day FROM user", null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0)
				posts_per_day = Integer.parseInt(cursor.getString(0));
			cursor.close();
		}
		return posts_per_day;
	}
	
	/**
	 * Returns audience_global from the first user row, which defaults to 1; an empty table also
	 * gives 1.
	 */
	public int getAudienceGlobal() {
		int is_global = 1;
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT audience_global FROM user", null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0)
				is_global = Integer.parseInt(cursor.getString(0));
			cursor.close();
		}
		return is_global;
	}

	/**
	 * Returns audience_type from the first user row, with 0 both as the column default and as the
	 * fallback when the table is empty.
	 */
	public int getAudienceType() {
		int audience_type = 0;
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT audience_type FROM user", null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0)
				audience_type = Integer.parseInt(cursor.getString(0));
			cursor.close();
		}
		return audience_type;
	}
	
	/**
	 * Returns the time_zone text of the first user row. "EST" is both the fallback and the column
	 * default.
	 */
	public String getTimeZone() {
		String time_zone = "EST";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT time_zone FROM user", null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0)
				time_zone = cursor.getString(0);
			cursor.close();
		}
		return time_zone;
	}
	
	/**
	 * "US" is returned only when the user table is empty; a user row inserted without a country
	 * holds the column default '' instead.
	 */
	public String getCountry() {
		String country = "US";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT country FROM user", null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0)
				country = cursor.getString(0);
			cursor.close();
		}
		return country;
	}
	
	/**
	 * Returns the state text of the first user row, or an empty string when there is none.
	 */
	public String getState() {
		String state = "";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT state FROM user", null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0)
				state = cursor.getString(0);
			cursor.close();
		}
		return state;
	}
	
	/**
	 * Returns the city column of the first user row, or an empty string when the table is empty.
	 */
	public String getCity() {
		String state = "";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT city FROM user", null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0)
				state = cursor.getString(0);
			cursor.close();
		}
		return state;
	}

	/**
	 * Returns website_url from the first userinfo row, or an empty string when there is none.
	 */
	public String getWebsite() {
		String website = "";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT website_url FROM userinfo", null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0)
				website = cursor.getString(0);
			cursor.close();
		}
		return website;
	}
	
	/**
	 * Returns blog_url from the first userinfo row, or an empty string when there is none.
	 */
	public String getBlogURL() {
		String blog = "";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT blog_url FROM userinfo", null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0)
				blog = cursor.getString(0);
			cursor.close();
		}
		return blog;
	}
	
	/**
	 * Returns blog_rss from the first userinfo row, or an empty string when there is none.
	 */
	public String getBlogRSS() {
		String rss = "";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT blog_rss FROM userinfo", null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0)
				rss = cursor.getString(0);
			cursor.close();
		}
		return rss;
	}
	
	/**
	 * Splits content_sources from every userinfo row into one flat list, in row order and then
	 * token order.
	 */
	public ArrayList<String> getContentSources()
	{
		ArrayList<String> list = new ArrayList<String>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT content_sources FROM userinfo", null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				do {
					String content_sources = cursor.getString(0);
					// StringTokenizer treats each of '#' and '$' as a separate delimiter and skips
					// empty tokens. So "a#$#b" and "a$b" both give [a, b], and the '' default
					// gives an empty list.
					StringTokenizer st = new StringTokenizer(content_sources, "#$#");
					while (st.hasMoreElements())
					{
						String s = (String) st.nextElement();
						list.add(s);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Same splitting as getContentSources, applied to content_sources_rss across every userinfo
	 * row.
	 */
	public ArrayList<String> getContentSourcesRSS()
	{
		ArrayList<String> list = new ArrayList<String>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT content_sources_rss FROM userinfo", null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				do {
					String content_sources = cursor.getString(0);
					StringTokenizer st = new StringTokenizer(content_sources, "#$#");
					while (st.hasMoreElements())
					{
						String s = (String) st.nextElement();
						list.add(s);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Same splitting, applied to content_themes across every userinfo row.
	 */
	public ArrayList<String> getContentThemes()
	{
		ArrayList<String> list = new ArrayList<String>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT content_themes FROM userinfo", null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				do {
					String content_themes = cursor.getString(0);
					StringTokenizer st = new StringTokenizer(content_themes, "#$#");
					while (st.hasMoreElements())
					{
						String s = (String) st.nextElement();
						list.add(s);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return list;
	}
	

	/**
	 * Same splitting, applied to competitor_websites across every userinfo row.
	 */
	public ArrayList<String> getCompetitors()
	{
		ArrayList<String> list = new ArrayList<String>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT competitor_websites FROM userinfo", null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				do {
					String competitor_websites = cursor.getString(0);
					StringTokenizer st = new StringTokenizer(competitor_websites, "#$#");
					while (st.hasMoreElements())
					{
						String s = (String) st.nextElement();
						list.add(s);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Same splitting, applied to negative_keywords across every userinfo row.
	 */
	public ArrayList<String> getNegativeKeywords()
	{
		ArrayList<String> list = new ArrayList<String>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT negative_keywords FROM userinfo", null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				do {
					String negative_keywords = cursor.getString(0);
					StringTokenizer st = new StringTokenizer(negative_keywords, "#$#");
					while (st.hasMoreElements())
					{
						String s = (String) st.nextElement();
						list.add(s);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Same splitting, applied to website_keywords across every userinfo row.
	 */
	public ArrayList<String> getWebsiteKeywords()
	{
		ArrayList<String> list = new ArrayList<String>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT website_keywords FROM userinfo", null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				do {
					String website_keywords = cursor.getString(0);
					StringTokenizer st = new StringTokenizer(website_keywords, "#$#");
					while (st.hasMoreElements())
					{
						String s = (String) st.nextElement();
						list.add(s);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Appends one time string. Since the table has no key, repeating a value stores it twice, and
	 * getTimings returns both copies.
	 */
	public void addTime(String time)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("time", time);
		
		db.insert("timings", null, values);
	}
	
	/**
	 * Creates a user row marked as logged in and then a matching userinfo row. The other columns
	 * take their defaults; for example, posts_per_day starts at 2.
	 */
	public void addUser(int loginType, String username, String accessToken) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("login_type", loginType);
		values.put("logged_in", 1);
		values.put("name", username);
		
		// insert returns the new row id, and that id is copied into userinfo.userid to link the
		// two rows.
		long userid = db.insert("user", null, values);
		
		ContentValues values_userinfo = new ContentValues();
		values_userinfo.put("userid", userid);
		
		db.insert("userinfo", null, values_userinfo);
	}
	
	/**
	 * Inserts a user row with only name set, so logged_in stays at the default 0. No userinfo row
	 * is created here, unlike addUser.
	 */
	public void addUserId(String userid) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("name", userid);
		
		db.insert("user", null, values);
	}
	
	/**
	 * Returns the name column of the first user row, the same column that addUser and addUserId
	 * fill.
	 */
	public String getUserId() {
		String userid = "";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT name FROM user", null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0)
				userid = cursor.getString(0);
			cursor.close();
		}
		return userid;
	}
	
	/**
	 * Deletes every user row, not just the name; userinfo rows are left in place.
	 */
	public void deleteUserId() {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("name", "");
		
		db.delete("user", null, null);
	}
	
	/**
	 * Adds a key row without removing older ones. Because getUserKey reads only the first row, a
	 * new key is seen only after deleteUserKey has cleared the table.
	 */
	public void addUserKey(String key) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("key", key);
		
		db.insert("user_key", null, values);
	}
	
	/**
	 * Returns the key of the first user_key row, or an empty string when the table is empty.
	 */
	public String getUserKey() {
		String key = "";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT key FROM user_key", null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0)
				key = cursor.getString(0);
			cursor.close();
		}
		return key;
	}
	
	/**
	 * Empties the user_key table, so getUserKey returns an empty string afterwards.
	 */
	public void deleteUserKey() {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("key", "");
		
		db.delete("user_key", null, null);
	}
	
	/**
	 * Removes every user and userinfo row and every cached post. The settings, user-data, other
	 * post tables, timings and user_key keep their rows.
	 */
	public void deleteUser() {
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.delete("user", "id>0", null);
		db.delete("userinfo", "id>0", null);
		db.delete("posts", null, null);
	}
	
	/**
	 * "id>0" matches every row, since AUTOINCREMENT ids start at 1. With no userinfo row the
	 * update changes nothing and, unlike the upserts above, inserts nothing.
	 */
	public void updateWebsite(String website) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("website_url", website);
		
		db.update("userinfo", values, "id>0", null);
	}
	
	/**
	 * Writes blog_url on every userinfo row, with the same no-row behaviour as updateWebsite.
	 */
	public void updateBlog(String blog) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("blog_url", blog);
		
		db.update("userinfo", values, "id>0", null);
	}
	
	/**
	 * Writes blog_rss on every userinfo row.
	 */
	public void updateBlogRSS(String blog_rss) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("blog_rss", blog_rss);
		
		db.update("userinfo", values, "id>0", null);
	}
	
	/**
	 * Stores the keywords as one string; getWebsiteKeywords later splits it on '#' and '$'.
	 */
	public void updateWebsiteKeywords(String keywords) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("website_keywords", keywords);
		
		db.update("userinfo", values, "id>0", null);
	}
	
	/**
	 * Stores the themes string that getContentThemes splits.
	 */
	public void updateContentThemes(String themes) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("content_themes", themes);
		
		db.update("userinfo", values, "id>0", null);
	}
	
	/**
	 * Stores the string that getNegativeKeywords splits.
	 */
	public void updateNegativeKeywords(String n_keywords) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("negative_keywords", n_keywords);
		
		db.update("userinfo", values, "id>0", null);
	}
	
	/**
	 * Stores the string that getContentSources splits.
	 */
	public void updateContentSources(String sources) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("content_sources", sources);
		
		db.update("userinfo", values, "id>0", null);
	}
	
	/**
	 * Stores the string that getContentSourcesRSS splits.
	 */
	public void updateContentSourcesRSS(String sources) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("content_sources_rss", sources);
		
		db.update("userinfo", values, "id>0", null);
	}
	
	/**
	 * Stores the string that getCompetitors splits.
	 */
	public void updateCompetitors(String competitors) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("competitor_websites", competitors);
		
		db.update("userinfo", values, "id>0", null);
	}
	
	/**
	 * Sets audience_type on every user row; it does nothing when no user row exists.
	 */
	public void updateAudienceType(int audience_type) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("audience_type", audience_type);
		
		db.update("user", values, "id>0", null);
	}
	
	/**
	 * Sets audience_global on every user row, which getAudienceGlobal then reads.
	 */
	public void updateAudience(int audience_global) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("audience_global", audience_global);
		
		db.update("user", values, "id>0", null);
	}
	
	/**
	 * Sets posting_on on every user row, which isPostingOn reads back.
	 */
	public void updatePosting(int posting) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("posting_on", posting);
		
		db.update("user", values, "id>0", null);
	}
	
	/**
	 * Sets country on every user row; after this getCountry no longer returns its "US" fallback,
	 * provided a row exists.
	 */
	public void updateCountry(String country) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("country", country);
		
		db.update("user", values, "id>0", null);
	}
	
	/**
	 * Sets state on every user row.
	 */
	public void updateState(String state) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("state", state);
		
		db.update("user", values, "id>0", null);
	}
	
	/**
	 * Sets city on every user row.
	 */
	public void updateCity(String city) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("city", city);
		
		db.update("user", values, "id>0", null);
	}
	
	/**
	 * Sets time_zone on every user row, replacing the 'EST' default.
	 */
	public void updateTimeZone(String time_zone) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("time_zone", time_zone);
		
		db.update("user", values, "id>0", null);
	}
	
	/**
	 * Sets posts_per_day on every user row; get_posts_per_day parses the stored value back.
	 */
	public void updatePostCount(int posts_per_day) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("posts_per_day", posts_per_day);
		
		db.update("user", values, "id>0", null);
	}
	
	
}
