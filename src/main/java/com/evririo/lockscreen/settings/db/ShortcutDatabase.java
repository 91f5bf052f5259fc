/*
 * SQLite store for panel shortcuts in one table, leaf_shortcut. Each row holds a package name, app
 * name, panel category, slot position and status code. The first instance opens a writable handle
 * into a static field that every later instance shares. The public writers run on that handle
 * inside beginTx/endTx and mark success only after all their steps finish, so an exception rolls
 * the work back. readShortcut turns rows into ShortcutItem objects through ShortcutFactory.
 */
package com.evririo.lockscreen.settings.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.settings.CategoryPreferences;
import com.evririo.lockscreen.settings.CategoryPreferences.PanelCategory;
import com.evririo.lockscreen.settings.ShortcutFactory;
import com.evririo.lockscreen.settings.ShortcutHelper;
import com.evririo.lockscreen.settings.ShortcutIconCache;
import com.evririo.lockscreen.settings.ShortcutItem;
import com.evririo.lockscreen.settings.ShortcutItem.ShortcutStatus;
import com.evririo.lockscreen.settings.ShortcutSettingsActivity;
import com.evririo.lockscreen.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class ShortcutDatabase extends SQLiteOpenHelper {

	private static final String TAG = ShortcutDatabase.class.getSimpleName();

	private Context mContext;

	/**
	 * Static and opened only once, so instances built later with other contexts reuse the first
	 * handle.
	 */
	private static SQLiteDatabase database;

	public ShortcutDatabase(Context context) {
		// Version 6; opening a file with a lower version runs onUpgrade.
		super(context, "evririo_db", null, 6);
		mContext = context;
		if (database == null) {
			database = this.getWritableDatabase();
		}
	}

	/**
	 * Returns the first row at that category and slot, or null if the slot has no row.
	 */
	private ShortcutItem findShortcut(SQLiteDatabase db,
			CategoryPreferences.PanelCategory category, int position) {
		ShortcutItem si = null;
		Cursor cursor = db.query("leaf_shortcut", null,
				"position = ? AND category = ?",
				new String[] { "" + position, category.name() }, null, null,
				null);

		if (cursor.moveToFirst()) {
			si = readShortcut(cursor);
		}
		cursor.close();

		return si;
	}

	/**
	 * Matches on package name and category, so it removes every row of that package in the
	 * category, whatever its position.
	 */
	private void deleteShortcut(SQLiteDatabase db, ShortcutItem si) {
		db.delete("leaf_shortcut", "name = ? AND category = ?", new String[] {
				"" + si.getPackageName(), si.getCategory().name() });
	}

	private void insertShortcut(ShortcutItem si, SQLiteDatabase db) {
		ContentValues values = toContentValues(si);
		db.insert("leaf_shortcut", null, values);
	}

	private void forgetPackage(String packageName) {
		ShortcutIconCache cache = ShortcutIconCache.getInstance(mContext);
		if (cache.contains(packageName)) {
			cache.remove(packageName);
		}

	}

	/**
	 * Matches on slot, so it removes whatever occupies si's position in its category, even if that
	 * is a different package.
	 */
	private void deleteAtPosition(SQLiteDatabase db, ShortcutItem si) {
		db.delete("leaf_shortcut", "position = ? AND category = ?",
				new String[] { "" + si.getOrder(), si.getCategory().name() });
	}

	private ShortcutItem readShortcut(Cursor cursor) {
		ShortcutItem si;

		ShortcutStatus status = ShortcutStatus.None;
		String name = cursor.getString(cursor.getColumnIndex("name"));
		String appNameDB = cursor.getString(cursor.getColumnIndex("app_name"));
		// valueOf throws for a category name that is not a PanelCategory constant; the public
		// readers catch this.
		PanelCategory category = PanelCategory.valueOf(cursor
				.getString(cursor.getColumnIndex("category")));
		int position = cursor.getInt(cursor.getColumnIndex("position"));

		// Cursors with fewer than five columns get Unchecked instead of reading status.
		if (cursor.getColumnCount() >= 5)
			status = ShortcutStatus.fromValue(cursor.getInt(cursor
					.getColumnIndex("status")));
		else {
			status = ShortcutStatus.Unchecked;
		}

		try {
			si = ShortcutFactory.getInstance().createShortcutForPackage(
					mContext, name, appNameDB, category, position, status);
		} catch (PackageManager.NameNotFoundException e) {
			// An uninstalled package still yields an item carrying only the position and category,
			// so the slot stays represented.
			Log.e(TAG, "Problem finding package: " + name);
			si = new ShortcutItem(mContext, position, category);
		}
		return si;
	}

	/**
	 * One ContentValues object is reused, and every key is rewritten before each insert so no
	 * value carries over. Each default sits at position 0 of its own category; only messaging
	 * starts Checked.
	 */
	private void insertDefaults(SQLiteDatabase db) {
		ContentValues values = new ContentValues();

		// messaging
		values.put("name", "com.android.mms");
		values.put("app_name", "");
		values.put("category", PanelCategory.Text.toString());
		values.put("position", 0);
		values.put("status", ShortcutStatus.Checked.getValue());
		db.insert("leaf_shortcut", null, values);

		// lockscreen
		values.put("name", mContext.getPackageName());
		values.put("app_name", "");
		values.put("category", PanelCategory.Apps.toString());
		values.put("position", 0);
		values.put("status", ShortcutStatus.Disabled.getValue());
		db.insert("leaf_shortcut", null, values);

		// camera
		values.put("name", ShortcutHelper.getCameraPackageName(mContext));
		values.put("app_name", "");
		values.put("category", PanelCategory.Camera.toString());
		values.put("position", 0);
		values.put("status", ShortcutStatus.Disabled.getValue());
		db.insert("leaf_shortcut", null, values);
	}

	// update statuses of shortcuts depending on current white state
	private void refreshStatuses(SQLiteDatabase db) {
		// Statuses are collected first and written after the cursor closes, so the table is not
		// updated while being read. Every row is reset to Unchecked (white-listed app) or
		// Disabled, so earlier Checked states are lost.
		TreeMap<Long, Integer> mapStatuses = new TreeMap<Long, Integer>();
		Cursor cursor = db.query("leaf_shortcut", new String[] { "id", "name" },
				null, null, null, null, null);

		while (cursor.moveToNext()) {
			long rowId = cursor.getLong(0);
			String packageName = cursor.getString(1);
			if (AppUtils.isWhiteApp(mContext, packageName)) {
				mapStatuses.put(rowId,
						ShortcutItem.ShortcutStatus.Unchecked.getValue());
			} else {
				mapStatuses.put(rowId,
						ShortcutItem.ShortcutStatus.Disabled.getValue());
			}
		}

		cursor.close();

		for (Iterator<Long> iterator = mapStatuses.keySet().iterator(); iterator
				.hasNext();) {
			Long rowId = iterator.next();
			ContentValues values = new ContentValues();
			values.put("status", mapStatuses.get(rowId));
			db.update("leaf_shortcut", values, "id=?",
					new String[] { rowId.toString() });
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// id autoincrements and is never set by toContentValues, so each insert gets a new id.
		String create_sql = "CREATE TABLE leaf_shortcut (id"
				+ "\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "name\t\t\tSTRING," + "app_name\t\t\tSTRING,"
				+ "category\t\tSTRING," + "position\t\tINTEGER,"
				+ "status\t\tINTEGER" + ");";

		db.execSQL(create_sql);
		insertDefaults(db);

	}

	/**
	 * The parameter is ignored; this ends the transaction on the shared handle. It commits if
	 * setTransactionSuccessful was called, and otherwise rolls back.
	 */
	private void endTx(SQLiteDatabase db) {
		database.endTransaction();
	}

	private ContentValues toContentValues(ShortcutItem si) {
		ContentValues values = new ContentValues();
		values.put("name", si.getPackageName());
		values.put("app_name", (String) si.getName());
		values.put("category", si.getCategory().name());
		values.put("position", si.getOrder());
		values.put("status", si.getStatus().getValue());
		return values;
	}

	/**
	 * Every beginTx must be paired with endTx in a finally block, or the shared handle stays
	 * inside an open transaction.
	 */
	private SQLiteDatabase beginTx() {
		database.beginTransaction();
		return database;
	}

	/**
	 * Runs outside any transaction. On error it logs and returns whatever rows were read so far,
	 * possibly an empty list.
	 */
	public List<ShortcutItem> getShortcutsByName(String name) {
		List<ShortcutItem> result = new ArrayList<ShortcutItem>();
		Cursor cursor = null;
		try {
			String[] selArgs = { name };
			cursor = database.query("leaf_shortcut", null, "name = ?", selArgs,
					null, null, null);
			if (cursor.moveToFirst()) {
				do {
					result.add(readShortcut(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.e(TAG, "getLeafShortcuts() failed", e);
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public boolean hasShortcut(String name) {
		return !getShortcutsByName(name).isEmpty();
	}

	/**
	 * Returns null when the slot is empty or the query fails; the transaction only brackets the
	 * read and is never marked successful.
	 */
	public ShortcutItem getShortcut(PanelCategory category, int order) {
		ShortcutItem si = null;
		SQLiteDatabase db = beginTx();
		try {
			Cursor cursor = db.query("leaf_shortcut", null,
					"position = ? AND category = ?",
					new String[] { "" + order, category.name() }, null, null,
					null);
			if (cursor.moveToFirst()) {
				si = readShortcut(cursor);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			endTx(db);
		}

		return si;
	}

	/**
	 * InsertHelper.replace issues INSERT OR REPLACE for each item. An exception skips
	 * setTransactionSuccessful, so endTx rolls back every item and the exception reaches the
	 * caller.
	 */
	public void saveAll(Collection<ShortcutItem> items) {
		SQLiteDatabase db = beginTx();
		DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db,
				"leaf_shortcut");
		try {
			for (ShortcutItem shortcutItem : items) {
				ih.replace(toContentValues(shortcutItem));
			}
			db.setTransactionSuccessful();
		} finally {
			ih.close();
			endTx(db);
		}
	}

	/**
	 * Delete-then-insert runs in one transaction, so a failure leaves the old occupant in place
	 * rather than an empty or doubled slot. Exceptions are printed, not thrown.
	 */
	public void replaceShortcut(ShortcutItem shortcutItem) {
		SQLiteDatabase db = beginTx();
		try {
			ShortcutItem si = findShortcut(db, shortcutItem.getCategory(),
					shortcutItem.getOrder());
			if (si != null) {
				deleteAtPosition(db, si);
			}
			insertShortcut(shortcutItem, db);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTx(db);
		}
	}

	public List<ShortcutItem> getShortcutsByCategory(PanelCategory category) {
		List<ShortcutItem> result = new ArrayList<ShortcutItem>();
		Cursor cursor = null;
		try {
			String[] selArgs = { category.name() };
			cursor = database.query("leaf_shortcut", null, "category = ?",
					selArgs, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					result.add(readShortcut(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.e(TAG, "getLeafShortcuts() failed", e);
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * forgetPackage runs after success is marked, so the deletion still commits even if clearing
	 * the icon cache fails.
	 */
	public void removeShortcut(ShortcutItem shortcutItem) {
		SQLiteDatabase db = beginTx();
		try {
			deleteAtPosition(db, shortcutItem);
			db.setTransactionSuccessful();
			forgetPackage(shortcutItem.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTx(db);
		}
	}

	/**
	 * Builds one flag array per category, sized by that category's slot count, marking slots held
	 * by rows whose name is not the free-position marker. With 4 slots and rows at 0 and 2 the
	 * array is [true, false, true, false]. A row at position 5 is ignored, and categories with no
	 * rows are absent from the map.
	 */
	public HashMap<PanelCategory, boolean[]> getOccupiedPositions() {
		Cursor cursor = null;
		SQLiteDatabase db = beginTx();
		HashMap<PanelCategory, boolean[]> positions = new HashMap<PanelCategory, boolean[]>();

		String[] columns = new String[] { "category", "position" };
		String[] params = new String[] { mContext
				.getString(R.string.shortcut_free_position) };
		try {
			cursor = db.query("leaf_shortcut", columns, "name <> ?", params,
					null, null, null);
			if (null != cursor) {
				while (cursor.moveToNext()) {

					PanelCategory category = PanelCategory.valueOf(cursor
							.getString(cursor.getColumnIndex("category")));
					int pos = cursor.getInt(cursor.getColumnIndex("position"));
					// The category's slot count, as the settings screen stores it.
					int numPos = ShortcutSettingsActivity.getMaxShortcuts(mContext, category);

					if (!positions.containsKey(category)) {
						positions.put(category, new boolean[numPos]);
					}
					if (pos < numPos) {
						boolean[] occupied = positions.get(category);
						occupied[pos] = true;

						positions.put(category, occupied);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Problem querying shortcut positions. Error: "
					+ e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			endTx(db);
		}
		return positions;
	}

	/**
	 * Each branch handles a single starting version. From 3, status and app_name are added; from
	 * 4, app_name alone; from 5, statuses are refreshed. Any other older version drops the table
	 * and recreates it with only the defaults.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion != newVersion) {
			if (oldVersion == 3) {
				db.execSQL("ALTER TABLE leaf_shortcut ADD COLUMN status INTEGER");
				db.execSQL("ALTER TABLE leaf_shortcut ADD COLUMN app_name INTEGER");
			} else if (oldVersion == 4) {
				db.execSQL("ALTER TABLE leaf_shortcut ADD COLUMN app_name INTEGER");
			} else if (oldVersion == 5) {
				refreshStatuses(db);
			} else {
				db.execSQL("DROP TABLE leaf_shortcut");
				onCreate(db);
			}
		}

	}

	/**
	 * Each item removes every row with its package name in its category. All removals commit
	 * together, or none do if one throws.
	 */
	public void deleteAll(List<ShortcutItem> shortcuts) {
		SQLiteDatabase db = beginTx();
		try {
			for (ShortcutItem shortcutItem : shortcuts) {
				deleteShortcut(db, shortcutItem);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTx(db);
		}
	}

}
