/*
 * Wraps an SQLite database named books that holds notes, checklist items and a titles table, with
 * insert, query, update and delete calls for each. The constructor only builds the helper; open
 * must run before any other call, because db stays null until then, and close releases it. Notes
 * and items are linked by the count column: items with count n belong to the note with count n.
 * Several note calls select by count instead of _id. Query methods return the raw cursor, which
 * the caller must close.
 */
package com.ixlavan.notablenotes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {

	public static final String KEY_NOTEID = "note_id";
	public static final String KEY_TITLE = "title";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_ALARM = "alarm";
	public static final String KEY_ICON = "icon";
	public static final String KEY_COUNT = "count";
	public static final String POSTED = "posted";
	public static final String TYPE = "type";

	public static final String ITEM = "item";
	public static final String POSITION = "position";
	public static final String COMPLETED = "completed";

	private static final String TAG = "DBAdapter";

	private static final String CREATE_TITLES_TABLE = "create table titles (_id integer primary key autoincrement, "
			+ "count int not null, title text not null, content text not null, "
			+ "alarm long not null, icon int not null);";

	/**
	 * Note queries use this same column order: 0 _id, 1 count, 2 title, 3 content, 4 alarm, 5
	 * icon, 6 posted, 7 type. Callers read cursors by these indexes.
	 */
	private static final String CREATE_NOTES_TABLE = "create table notes (_id integer primary key autoincrement, "
			+ "count int not null, title text not null, content text not null, "
			+ "alarm long not null, icon text, posted boolean, type int);";

	/**
	 * Items link to their note through count and are ordered by position.
	 */
	private static final String CREATE_ITEMS_TABLE = "create table items (_id integer primary key autoincrement, "
			+ "item text, count int not null, position int, completed boolean);";

	private static final String DATABASE_NAME = "books";
	private static final String TITLES_TABLE = "titles";
	private static final String NOTES_TABLE = "notes";
	private static final String ITEMS_TABLE = "items";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on databases that already exist.
	 */
	private static final int DATABASE_VERSION = 2;

	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	private final Context context;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * SQLiteOpenHelper runs this only when the database file does not exist yet.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_NOTES_TABLE);
			db.execSQL(CREATE_ITEMS_TABLE);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			onCreate(db);
		}
	}

	public DBAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	// ---opens the database---
	public DBAdapter open() throws SQLException {
		// getWritableDatabase creates or upgrades the file on first use and throws SQLException if
		// it cannot be opened.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	// ---closes the database---
	public void close() {
		// Closing the helper closes the database it opened, so db must not be used afterwards.
		DBHelper.close();
	}

	public boolean deleteNote(long rowId) {
		// The row id is joined into the where clause. The result is true only if at least one row
		// was removed, so an unknown id gives false.
		return db.delete(NOTES_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public boolean deleteNoteByCount(int count) {
		// Removes every note with this count, not just one row.
		return db.delete(NOTES_TABLE, KEY_COUNT + "=" + count, null) > 0;
	}

	public long insertNote(int count, String title, String content, long alarm,
			String icon, boolean posted, int type) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_COUNT, count);
		initialValues.put(KEY_TITLE, title);
		initialValues.put(KEY_CONTENT, content);
		initialValues.put(KEY_ALARM, alarm);
		initialValues.put(KEY_ICON, icon);
		initialValues.put(POSTED, posted);
		initialValues.put(TYPE, type);
		// Returns the new _id, or -1 if the insert failed. Booleans are stored as 1 or 0, which is
		// why callers compare posted to 1.
		return db.insert(NOTES_TABLE, null, initialValues);
	}

	public boolean updateNote(long rowId, int count, String title,
			String content, long alarm, String icon, boolean posted, int type) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_COUNT, count);
		initialValues.put(KEY_TITLE, title);
		initialValues.put(KEY_CONTENT, content);
		initialValues.put(KEY_ALARM, alarm);
		initialValues.put(KEY_ICON, icon);
		initialValues.put(POSTED, posted);
		initialValues.put(TYPE, type);
		// Overwrites every column of the row, so callers must pass the current values of fields
		// they do not mean to change.
		return db.update(NOTES_TABLE, initialValues, KEY_ROWID + "=" + rowId,
				null) > 0;
	}

	public boolean updateContent(long rowId, String content) {
		ContentValues args = new ContentValues();
		args.put(KEY_CONTENT, content);
		return db.update(NOTES_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public boolean updateListTitle(int count, String title) {
		ContentValues args = new ContentValues();
		args.put(KEY_TITLE, title);
		// Renames every note that shares this count.
		return db.update(NOTES_TABLE, args, KEY_COUNT + "=" + count, null) > 0;
	}

	public boolean updateAlarm(long rowId, long time) {
		ContentValues args = new ContentValues();
		args.put(KEY_ALARM, time);
		return db.update(NOTES_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public Cursor getAllNotes() {
		return db.query(NOTES_TABLE, new String[] { KEY_ROWID, KEY_COUNT,
				KEY_TITLE, KEY_CONTENT, KEY_ALARM, KEY_ICON, POSTED, TYPE },
				null, null, null, null, null, null);
	}

	public Cursor getNote(long rowId) throws SQLException {
		Cursor mCursor = db.query(true, NOTES_TABLE, new String[] { KEY_ROWID,
				KEY_COUNT, KEY_TITLE, KEY_CONTENT, KEY_ALARM, KEY_ICON, POSTED,
				TYPE }, KEY_ROWID + "=" + rowId, null, null, null, null, null);
		// moveToFirst puts the cursor on the matching row; if no row matches, the cursor stays
		// empty and any column read throws.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Unlike getNote, this leaves the cursor before the first row, so callers must move it before
	 * reading.
	 */
	public Cursor getNoteByCount(int count) {
		return db.query(NOTES_TABLE, new String[] { KEY_ROWID, KEY_COUNT,
				KEY_TITLE, KEY_CONTENT, KEY_ALARM, KEY_ICON, POSTED, TYPE },
				KEY_COUNT + "=" + count, null, null, null, null, null);
	}

	public boolean setPosted(long rowId, boolean posted) {
		ContentValues args = new ContentValues();
		args.put(POSTED, posted);
		return db.update(NOTES_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Returns one row per type 1 note, so getCount gives the number of such notes.
	 */
	public Cursor checkNotesPro() {
		return db.query(NOTES_TABLE, new String[] { TYPE }, TYPE + "=1", null,
				null, null, null, null);
	}

	/**
	 * Same as checkNotesPro, but for type 2 notes.
	 */
	public Cursor checkListsPro() {
		return db.query(NOTES_TABLE, new String[] { TYPE }, TYPE + "=2", null,
				null, null, null, null);
	}

	public long insertItem(String item, int count, int position,
			boolean completed) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(ITEM, item);
		initialValues.put(KEY_COUNT, count);
		initialValues.put(POSITION, position);
		initialValues.put(COMPLETED, completed);

		return db.insert(ITEMS_TABLE, null, initialValues);
	}

	public Cursor getItems(int count) throws SQLException {
		// Sorts by position ascending and breaks ties by completed, so an uncompleted item (0)
		// comes before a completed one (1) at the same position.
		Cursor mCursor = db.query(true, ITEMS_TABLE, new String[] { KEY_ROWID,
				ITEM, KEY_COUNT, POSITION, COMPLETED }, KEY_COUNT + "=" + count,
				null, null, null, POSITION + " ASC, " + COMPLETED, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor getCompletedItems(int count) throws SQLException {
		// Returns only the completed items of this note, stored as 1, in position order.
		Cursor mCursor = db.query(true, ITEMS_TABLE, new String[] { KEY_ROWID,
				ITEM, KEY_COUNT, POSITION, COMPLETED }, KEY_COUNT + "=" + count
				+ " AND " + COMPLETED + "=" + 1, null, null, null, POSITION,
				null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor getItem(long rowId) throws SQLException {
		Cursor mCursor = db.query(true, ITEMS_TABLE, new String[] { KEY_ROWID,
				ITEM, KEY_COUNT, POSITION, COMPLETED }, KEY_ROWID + "=" + rowId,
				null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Replaces every item column, including count, so it can also move an item to another note.
	 */
	public boolean updateItem(long rowId, String item, int count, int position,
			boolean completed) {
		ContentValues args = new ContentValues();
		args.put(ITEM, item);
		args.put(KEY_COUNT, count);
		args.put(POSITION, position);
		args.put(COMPLETED, completed);
		return db.update(ITEMS_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Changes only position and leaves the text and completed state alone.
	 */
	public boolean updateItemPosition(long rowId, int position) {
		ContentValues args = new ContentValues();
		args.put(POSITION, position);
		return db.update(ITEMS_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public boolean deleteItem(long rowId) {
		return db.delete(ITEMS_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public boolean markItemCompleted(long rowId, boolean completed) {
		ContentValues args = new ContentValues();
		args.put(COMPLETED, completed);
		return db.update(ITEMS_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public boolean updateItemTitle(long rowId, String title) {
		ContentValues args = new ContentValues();
		args.put(ITEM, title);
		return db.update(ITEMS_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	// ---inserts a title---
	public long insertTitle(int count, String title, String content,
			long alarm, int icon) {

		// Writes to the titles table, where icon is an int, unlike the text icon column of notes.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_COUNT, count);
		initialValues.put(KEY_TITLE, title);
		initialValues.put(KEY_CONTENT, content);
		initialValues.put(KEY_ALARM, alarm);
		initialValues.put(KEY_ICON, icon);
		return db.insert(TITLES_TABLE, null, initialValues);
	}

	// ---deletes a particular title---
	public boolean deleteTitle(long rowId) {
		return db.delete(TITLES_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	// ---retrieves all the titles---
	public Cursor getAllTitles() {
		return db.query(TITLES_TABLE, new String[] { KEY_ROWID, KEY_COUNT,
				KEY_TITLE, KEY_CONTENT, KEY_ALARM, KEY_ICON }, null, null,
				null, null, null, null);
	}

	public Cursor getByCount(int count) {
		return db.query(TITLES_TABLE, new String[] { KEY_ROWID, KEY_COUNT,
				KEY_TITLE, KEY_CONTENT, KEY_ALARM, KEY_ICON }, KEY_COUNT + "="
				+ count, null, null, null, null, null);
	}

	/**
	 * Returns the titles whose _id is above 1, so the row with _id 1 is left out.
	 */
	public Cursor getListTitles() {
		return db.query(TITLES_TABLE, new String[] { KEY_ROWID, KEY_COUNT,
				KEY_TITLE, KEY_CONTENT, KEY_ALARM, KEY_ICON }, KEY_ROWID + ">1",
				null, null, null, null, null);
	}

	/**
	 * Prints the six columns of a titles cursor at its current row to standard output.
	 */
	public void DisplayTitle(Cursor c) {
		System.out.println("id: " + c.getString(0) + "\n" + "ISBN: "
				+ c.getString(1) + "\n" + "TITLE: " + c.getString(2) + "\n"
				+ "PUBLISHER:  " + c.getString(3) + "\n" + "ALARM: "
				+ c.getString(4) + "\n" + "ICON; " + c.getString(5));
	}

	// ---retrieves a particular title---
	public Cursor getTitle(long rowId) throws SQLException {
		Cursor mCursor = db.query(true, TITLES_TABLE, new String[] {
				KEY_ROWID, KEY_COUNT, KEY_TITLE, KEY_CONTENT, KEY_ALARM,
				KEY_ICON }, KEY_ROWID + "=" + rowId, null, null, null, null,
				null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// ---updates a title---
	public boolean updateTitle(int rowId, int count, String title, String content,
			long alarm, int icon) {
		ContentValues args = new ContentValues();
		args.put(KEY_COUNT, count);
		args.put(KEY_TITLE, title);
		args.put(KEY_CONTENT, content);
		args.put(KEY_ALARM, alarm);
		args.put(KEY_ICON, icon);
		return db.update(TITLES_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * This overload writes to titles, not notes. It is chosen only when the second argument is a
	 * String; an int or long row id with a long time resolves to updateAlarm(long, long) on notes.
	 */
	public boolean updateAlarm(int rowId, String alarm) {
		ContentValues args = new ContentValues();
		args.put(KEY_ALARM, alarm);
		return db.update(TITLES_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

}
