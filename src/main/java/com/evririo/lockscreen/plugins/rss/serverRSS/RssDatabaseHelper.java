/*
 * Stores RSS feed records in one SQLite table keyed by feed name, and converts rows to and from
 * RssPlugin and RssServerData objects. Each public method opens a database handle for its call,
 * wraps writes in a transaction and closes the handle in finally. The private helpers work on the
 * handle they are given and report failure by throwing. Their public callers catch that and either
 * return false or log it, which rolls the transaction back. Reads go through queryFeeds and
 * cursorToFeeds. onUpgrade migrates older schemas one step at a time by falling through its cases.
 */
package com.evririo.lockscreen.plugins.rss.serverRSS;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evririo.lockscreen.plugins.rss.listeners.RssPlugin;
import com.evririo.lockscreen.settings.PluginSettingActivity;
import com.brilerex.plugin.urls.PluginPrefKeys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class RssDatabaseHelper extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "cached_rss_feeds.db";
	/**
	 * An install already at this version never enters onUpgrade. If this is raised without adding
	 * a matching case there, an old version of 7 reaches the default branch, which drops and
	 * recreates the table.
	 */
	private static final int DATABASE_VERSION = 7;

	private static final String TABLE_NAME = "cached_rss_feeds";
	/**
	 * This is the primary key (see onCreate), so at most one row exists per feed name.
	 */
	private static final String COLUMN_NAME = "name";
	private static final String COLUMN_DESC = "desc";
	private static final String COLUMN_URL = "url";
	private static final String COLUMN_ICON_URL = "icon_url";
	private static final String COLUMN_TITLE = "title";
	private static final String COLUMN_PLUGIN_ID = "plugin_id";
	private static final String COLUMN_IS_ENABLED = "is_feed_enabled";
	private static final String COLUMN_IS_TOGGLE = "is_feed_enabled_in_settings";
	/**
	 * Stores "visible" as 1/0, while RssPlugin carries a hidden flag, so the value is inverted on
	 * every read and write.
	 */
	private static final String COLUMN_IS_VISIBLE = "is_feed_visible_in_settings";
	private static final String COLUMN_DATE = "created_date";
    private static final String COLUMN_URL_PARAMS = "additional_url_params";
	/**
	 * Set to 1 for rows inserted from RssPlugin objects and to 0 for rows inserted from
	 * RssServerData.
	 */
	private static final String COLUMN_IS_EXTERNAL = "is_feed_external";

	/**
	 * The query projection. cursorToFeeds resolves every one of these names, so a column added
	 * here must also exist in the table.
	 */
	private static final String[] LIST_COLUMNS = {
		COLUMN_NAME,
		COLUMN_DESC,
		COLUMN_URL,
		COLUMN_ICON_URL,
		COLUMN_TITLE,
		COLUMN_PLUGIN_ID,
		COLUMN_IS_ENABLED,
		COLUMN_IS_TOGGLE,
		COLUMN_IS_VISIBLE,
		COLUMN_DATE,
		COLUMN_URL_PARAMS,
		COLUMN_IS_EXTERNAL
	};

	/**
	 * Sorts rows by feed name in descending order; created_date plays no part in the ordering.
	 */
	private static final String LIST_TIME_ORDER = COLUMN_NAME + " DESC";

    /**
     * Passed to every RssPlugin built from a row, and used to read preferences during migration.
     */
    private Context mContext;

    public RssDatabaseHelper( Context context)
	{
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * Returns every row with no filter.
	 */
	private Cursor queryFeeds(SQLiteDatabase db)
	{
		return db.query(TABLE_NAME, LIST_COLUMNS, null, null, null, null,LIST_TIME_ORDER);
	}

	/**
	 * Resolves the column indexes once, then walks the cursor from its first row; an empty cursor
	 * yields an empty list. getColumnIndexOrThrow throws IllegalArgumentException when a column is
	 * absent, for example on a table that has not yet been upgraded.
	 */
	@SuppressWarnings("null")
	private List<RssPlugin> cursorToFeeds(Cursor cursor)
	{
		List<RssPlugin> feeds = new ArrayList<RssPlugin>();
		int indName = cursor.getColumnIndexOrThrow(COLUMN_NAME);
		int indDesc = cursor.getColumnIndexOrThrow(COLUMN_DESC);
		int indUrl = cursor.getColumnIndexOrThrow(COLUMN_URL);
		int indIconUrl = cursor.getColumnIndexOrThrow(COLUMN_ICON_URL);
		int indTitle = cursor.getColumnIndexOrThrow(COLUMN_TITLE);
		int indPluginId = cursor.getColumnIndexOrThrow(COLUMN_PLUGIN_ID);
		int indCreateDate = cursor.getColumnIndexOrThrow(COLUMN_DATE);
		int indIsEnabled = cursor.getColumnIndexOrThrow(COLUMN_IS_ENABLED);
		int indIsToggle = cursor.getColumnIndexOrThrow(COLUMN_IS_TOGGLE);
		int indIsVisible = cursor.getColumnIndexOrThrow(COLUMN_IS_VISIBLE);
        int indUrlParams = cursor.getColumnIndexOrThrow(COLUMN_URL_PARAMS);
		int indIsExternal = cursor.getColumnIndexOrThrow(COLUMN_IS_EXTERNAL);


		for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext())
		{
			String mName = cursor.getString(indName);
			String mDesc = cursor.getString(indDesc);
			String mUrl = cursor.getString(indUrl);
			String mIconUrl = cursor.getString(indIconUrl);
			String mTitle = cursor.getString(indTitle);
			int mPluginId = cursor.getInt(indPluginId);
			boolean mIsEnabled = cursor.getInt(indIsEnabled) == 1;
			boolean mIsToggle = cursor.getInt(indIsToggle) == 1;
			boolean mIsVisible = cursor.getInt(indIsVisible) == 1;
			// The stored value is in seconds since the epoch (see the inserts); it is read as an
			// int and widened to long.
			long createdDate = cursor.getInt(indCreateDate);
            String mUrlParams = cursor.getString(indUrlParams);
			boolean mIsExternal = cursor.getInt(indIsExternal) == 1;

			// The visible column is negated into the hidden argument, so a row holding 1 produces
			// false.
			RssPlugin feed = new RssPlugin(mContext, mDesc, mUrl, null,
                    mIconUrl, mTitle, mName, mPluginId, mIsEnabled, mIsToggle, !mIsVisible, createdDate, mUrlParams, mIsExternal);
			// Rows whose RssPlugin reports that it is not loaded are dropped, so the result can be
			// shorter than the row count.
			if (feed.isLoaded())
			{
				feeds.add(feed);
			}
		}
		return feeds;
	}

	/**
	 * Uses a plain insert, which returns -1 when the name already exists. This method then throws,
	 * and insertFeedsFromApk rolls back the whole batch.
	 */
	private void insertFeedFromApk(RssPlugin feed, SQLiteDatabase db)
	{
		DatabaseUtils.InsertHelper insertHelper = null;

		try
		{
			insertHelper = new DatabaseUtils.InsertHelper(db, TABLE_NAME);
			ContentValues values = new ContentValues();
			values.put(COLUMN_NAME, feed.getPackageName());
			values.put(COLUMN_DESC, feed.getDescription());
			values.put(COLUMN_URL, feed.getURL());
			values.put(COLUMN_ICON_URL, feed.getIconUrl());
			// Stored in seconds: for example, 12,345 ms is stored as 12.
			values.put(COLUMN_DATE, System.currentTimeMillis() / 1000L);
			values.put(COLUMN_TITLE, feed.getTitle());
			values.put(COLUMN_PLUGIN_ID, feed.getPluginId());
			values.put(COLUMN_IS_ENABLED, feed.isEnabled() ? 1 : 0);
			values.put(COLUMN_IS_TOGGLE, feed.isCacheable() ? 1 : 0);
			values.put(COLUMN_IS_VISIBLE, feed.isHidden() ? 0 : 1);
            values.put(COLUMN_URL_PARAMS, feed.getSourceKey());
			values.put(COLUMN_IS_EXTERNAL, 1);
			boolean success = insertHelper.insert(values) > 0;
			if (!success)
			{
				throw new RuntimeException("Cannot insert RSS from APK into DB!");
			}
		}
		finally
		{
			insertHelper.close();
		}
	}

	/**
	 * Uses replace rather than insert. A server feed whose name is already in the table overwrites
	 * that row, including its created date and its is_feed_external value, instead of failing.
	 */
	private void insertFeed(RssServerData feedToAdd, SQLiteDatabase db)
	{
		DatabaseUtils.InsertHelper insertHelper = null;
		try
		{
			insertHelper = new DatabaseUtils.InsertHelper(db, TABLE_NAME);
			ContentValues values = new ContentValues();
			values.put(COLUMN_NAME, feedToAdd.mName);
			values.put(COLUMN_DESC, feedToAdd.mDescription);
			values.put(COLUMN_URL, feedToAdd.url);
			values.put(COLUMN_ICON_URL, feedToAdd.iconUrl);
			values.put(COLUMN_DATE, System.currentTimeMillis() / 1000L);
			values.put(COLUMN_TITLE, feedToAdd.title);
			values.put(COLUMN_PLUGIN_ID, feedToAdd.mPluginId);
			// The flags are put as Boolean values, unlike the explicit 1/0 used in
			// insertFeedFromApk.
			values.put(COLUMN_IS_ENABLED, feedToAdd.mIsEnabled);
			values.put(COLUMN_IS_TOGGLE, feedToAdd.isToggle);
			values.put(COLUMN_IS_VISIBLE, feedToAdd.isVisible);
			values.put(COLUMN_URL_PARAMS, feedToAdd.urlParams);
			values.put(COLUMN_IS_EXTERNAL, 0);

			boolean success = insertHelper.replace(values) > 0;
			if (!success)
			{
				throw new RuntimeException("Cannot insert RSS into DB!");
			}
		}
		finally
		{
			insertHelper.close();
		}
	}

	/**
	 * Deleting zero rows counts as a failure: an unknown name throws, and deleteFeedByName turns
	 * that into false.
	 */
	private void deleteFeed(String feedName, SQLiteDatabase db)
	{
		String where = COLUMN_NAME + " = ?";
		String[] whereArgs = {
			feedName
		};
		if (db.delete(TABLE_NAME, where, whereArgs) <= 0)
		{
			throw new RuntimeException("Cannot delete RSS from DB!");
		}
	}

	/**
	 * Checks the user-enabled key for "name_pluginId" first, then the key for the bare name, and
	 * returns false when neither exists. For example, feed "news" with plugin 3 checks "news_3"
	 * before "news". The true defaults are never used, because each read is guarded by contains.
	 */
	private boolean isFeedEnabledInSettings(String feedName, int pluginId, SharedPreferences pref)
	{
		boolean mIsToggle;
		String feedNameKey = feedName + "_" + pluginId;
		if (pref.contains(PluginPrefKeys.getUserEnabledKeyFormat(feedNameKey)))
		{
			mIsToggle = pref.getBoolean(PluginPrefKeys.getUserEnabledKeyFormat(feedNameKey), true);
		}
		else if (pref.contains(PluginPrefKeys.getUserEnabledKeyFormat(feedName)))
		{
			mIsToggle = pref.getBoolean(PluginPrefKeys.getUserEnabledKeyFormat(feedName), true);
		}
		else
		{
			mIsToggle = false;
		}
		return mIsToggle;
	}

	/**
	 * Copies each existing row's three flags from SharedPreferences into the columns onUpgrade has
	 * just added. Its transaction nests inside the one SQLiteOpenHelper opens around onUpgrade.
	 */
	private void migrateFeedSettings(SQLiteDatabase db)
	{
		Cursor activeFeeds = null;
		try {
            activeFeeds = db.query(TABLE_NAME, null, null, null, null, null,null);
            int indName = activeFeeds.getColumnIndexOrThrow(COLUMN_NAME);
            int indPluginId = activeFeeds.getColumnIndexOrThrow(COLUMN_PLUGIN_ID);

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);

            db.beginTransaction();
            for (boolean hasItem = activeFeeds.moveToFirst(); hasItem; hasItem = activeFeeds.moveToNext()) {
                String feedName = activeFeeds.getString(indName);
                int pluginId = activeFeeds.getInt(indPluginId);

                // check checkbox state
                boolean mIsEnabled = mContext.getSharedPreferences(feedName, 0).getBoolean(feedName, true);
                // Visibility is looked up under the name_pluginId key and defaults to true.
                boolean mIsVisible = PluginSettingActivity.isVisibleInSettings(mContext, feedName + "_" + pluginId, true);
                boolean mIsToggle = isFeedEnabledInSettings(feedName, pluginId, pref);


                ContentValues values = new ContentValues();
                values.put(COLUMN_IS_ENABLED, mIsEnabled ? 1 : 0);
                values.put(COLUMN_IS_TOGGLE, mIsToggle ? 1 : 0);
                values.put(COLUMN_IS_VISIBLE, mIsVisible ? 1 : 0);
                String where = COLUMN_NAME + " = ? AND " + COLUMN_PLUGIN_ID + " = ?";
                String[] whereArgs = {feedName, String.valueOf(pluginId)};
                // Matches on both name and plugin id. A row with no matching preferences still
                // gets the defaults: enabled true, visible true, toggle false.
                db.update(TABLE_NAME, values, where, whereArgs);
            }
            db.setTransactionSuccessful();
        } finally {
			db.endTransaction();
			if (null != activeFeeds) {
				activeFeeds.close();
			}
		}
	}

    /**
     * Deletes the feed with the given name.
     * @return whether the feed was deleted
     */
	public boolean deleteFeedByName(String feedName) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			deleteFeed(feedName, db);
			db.setTransactionSuccessful();
			// The return inside try still runs finally, and there endTransaction commits because
			// the transaction was marked successful. An exception skips setTransactionSuccessful,
			// so endTransaction rolls back.
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Deletes all the given feeds by name.
	 */
	public boolean deleteFeeds(Collection<RssPlugin> feeds){
		Iterator<RssPlugin> iterFeeds = feeds.iterator();
		while(iterFeeds.hasNext()){
			RssPlugin currentFeed = iterFeeds.next();
			// Each feed is deleted in its own open and transaction. The per-feed result is
			// discarded, so one failed delete neither stops the loop nor changes the return value.
			this.deleteFeedByName(currentFeed.getPackageName());
		}
		
		return true;
	}

	/**
	 * Writes only the enabled flag, on the row whose name equals the feed's package name. Errors
	 * are logged and not rethrown, and matching no row is not treated as an error, so the caller
	 * cannot tell whether anything changed.
	 */
	public void updateFeedEnabled(RssPlugin feed) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_IS_ENABLED, feed.isEnabled() ? 1 : 0);
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			db.update(TABLE_NAME, values, COLUMN_NAME + " = ?", new String[] { feed.getPackageName() });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("setFeedEnable", "Problem updating feed: " + feed, e);
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Unlike the writers, this lets exceptions reach the caller. The cursor is closed before the
	 * database.
	 */
	public List<RssPlugin> getAllFeeds()
	{
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try
		{
			db = getReadableDatabase();
			cursor = queryFeeds(db);
			return cursorToFeeds(cursor);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			if (db != null)
			{
				db.close();
			}
		}
	}

	/**
	 * All rows go in one transaction. The first failing insert throws out of the loop, the
	 * transaction rolls back, and false is returned with no rows written. An empty list commits
	 * nothing and returns true.
	 */
	public boolean insertFeeds(List<RssServerData> feedsToAdd) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
            for (RssServerData aFeedsToAdd : feedsToAdd) {
                insertFeed(aFeedsToAdd, db);
            }
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return false;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return true;
	}

	/**
	 * Same all-or-nothing batch as insertFeeds. Because insertFeedFromApk uses a plain insert, one
	 * name that is already stored fails the entire list.
	 */
	public boolean insertFeedsFromApk(List<RssPlugin> feeds)
	{
		SQLiteDatabase db = null;
		boolean res = false;
		try
		{
			db = getWritableDatabase();
			db.beginTransaction();
			for (RssPlugin feedToAdd : feeds)
			{
				insertFeedFromApk(feedToAdd, db);
			}
			db.setTransactionSuccessful();
			res = true;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			if (db != null)
			{
				db.endTransaction();
				db.close();
			}
		}
		return res;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The name primary key is what makes replace overwrite and plain insert fail on duplicate
		// names.
		String createTableQuery = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COLUMN_NAME + " TEXT PRIMARY KEY," + COLUMN_DESC + " TEXT," + COLUMN_URL
				+ " TEXT," + COLUMN_ICON_URL + " TEXT," + COLUMN_TITLE + " TEXT," + COLUMN_DATE + " INTEGER," + COLUMN_PLUGIN_ID + " INTEGER DEFAULT 0," + COLUMN_IS_ENABLED
				+ " INTEGER," + COLUMN_IS_TOGGLE + " INTEGER," + COLUMN_IS_VISIBLE + " INTEGER," + COLUMN_URL_PARAMS + " TEXT," + COLUMN_IS_EXTERNAL + " INTEGER)";
		db.execSQL(createTableQuery);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer)
	{
		String dropTableQuery = "DROP TABLE IF EXISTS " + TABLE_NAME;
		// Cases without a break fall through, so an old version runs every later step in order.
		// For example, oldVer 4 adds the three flag columns, migrates settings, then adds
		// additional_url_params and is_feed_external. Version 1 is instead rebuilt from scratch.
		switch (oldVer)
		{
		case 1:
			db.execSQL(dropTableQuery);
			onCreate(db);
			break;

		case 2:
		case 3:
			String addPluginIdColumnQuery = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_PLUGIN_ID + " INTEGER DEFAULT 0";
			db.execSQL(addPluginIdColumnQuery);
		case 4:
			String addIsEnabledColumnQuery = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_IS_ENABLED + " INTEGER";
			db.execSQL(addIsEnabledColumnQuery);
			addIsEnabledColumnQuery = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_IS_TOGGLE + " INTEGER";
			db.execSQL(addIsEnabledColumnQuery);
			addIsEnabledColumnQuery = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_IS_VISIBLE + " INTEGER";
			db.execSQL(addIsEnabledColumnQuery);
			// Must run after the three ALTERs, because it updates the columns they create.
			migrateFeedSettings(db);
		case 5:
			String addUrlParamsColumnQuery = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_URL_PARAMS + " TEXT";
			db.execSQL(addUrlParamsColumnQuery);
		case 6:
			String addIsExternalColumnQuery = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_IS_EXTERNAL + " INTEGER";
			db.execSQL(addIsExternalColumnQuery);
			break;
		// Drops all stored rows. The assert has an effect only when assertions are enabled;
		// otherwise this branch runs silently.
		default:
			assert false : "unexpected db version";
			db.execSQL(dropTableQuery);
			onCreate(db);
			break;
		}
	}
}
