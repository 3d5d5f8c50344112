/*
 * Keeps a favorites list of programs in one SQLite table, with an autoincrementing rowid and a
 * pgm_id that must be unique, so saving a pgm_id that is already stored replaces the old row.
 * Every data method opens the database, runs one statement or query, and closes it before
 * returning, so no connection stays open between calls. Reads map cursor columns by position, in
 * the order onCreate declares them. An upgrade drops and recreates the table, discarding all
 * stored favorites.
 */
package com.ellelia.elena.anisearch.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ellelia.elena.anisearch.model.FavoriteProgramRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : DB 처리 클래스
 * 
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	// Database Version
	public static final int DATABASE_VERSION = 5;
	/**
	 * The first constructor opens this file with DATABASE_VERSION; raising that version makes
	 * onUpgrade run on existing installs, which empties the table.
	 */
	private static final String DATABASE_NAME = "anilink";

	// Table Names
	private static final String TABLE_FAVORITE_LIST = "anilink_favorite_list";

	// Table Columns names
	private static final String KEY_TABLE_FAVORITE_LIST_PGM_ID = "pgm_id";
	private static final String KEY_TABLE_FAVORITE_LIST_PGM_TITLE = "pgm_title";
	private static final String KEY_TABLE_FAVORITE_LIST_PGM_IMAGE_URL = "pgm_image_url";
	private static final String KEY_TABLE_FAVORITE_LIST_PGM_RECENT_UPLOAD_DATE = "pgm_recent_upload_date";
	/**
	 * Declared INTEGER PRIMARY KEY AUTOINCREMENT, this column aliases SQLite's own rowid, and
	 * getAll orders by it to list the newest row first.
	 */
	private static final String KEY_TABLE_FAVORITE_LIST_ROW_ID = "rowid";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * A different name opens a separate database file, and a version above the stored one runs
	 * onUpgrade.
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	// Creating Tables
	public void onCreate(SQLiteDatabase db) {
		
		// Column order here fixes the cursor indexes used by getAll and get: 0 rowid, 1 pgm_id, 2
		// title, 3 image URL, 4 upload date. With ON CONFLICT REPLACE, inserting a pgm_id already
		// stored deletes the old row and adds a new one with a higher rowid, so that program moves
		// to the top of getAll.
		String CREATE_TABLE_FAVORITE_LIST = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_FAVORITE_LIST + "(" + 
				KEY_TABLE_FAVORITE_LIST_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KEY_TABLE_FAVORITE_LIST_PGM_ID + " INTEGER, " 
				+ KEY_TABLE_FAVORITE_LIST_PGM_TITLE + " TEXT, "
				+ KEY_TABLE_FAVORITE_LIST_PGM_IMAGE_URL + " TEXT, "
				+ KEY_TABLE_FAVORITE_LIST_PGM_RECENT_UPLOAD_DATE + " varchar(14), "
				
		
				+ "UNIQUE (" +  KEY_TABLE_FAVORITE_LIST_PGM_ID + ") ON CONFLICT REPLACE);";

		db.execSQL(CREATE_TABLE_FAVORITE_LIST);
	}
	
	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE_LIST);
		// Create tables again
		onCreate(db);
	}

	/**
	 * db에 data 추가.
	 * 
	 */
	public long add(FavoriteProgramRow row) {
		// Because of the table's REPLACE conflict clause, this acts like replace for a pgm_id
		// already stored; insert returns the new rowid, or -1 on error.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_TABLE_FAVORITE_LIST_PGM_ID, row.getPgm_id());
		values.put(KEY_TABLE_FAVORITE_LIST_PGM_TITLE, row.getPgm_title());
		values.put(KEY_TABLE_FAVORITE_LIST_PGM_IMAGE_URL, row.getPgm_image_url());
		values.put(KEY_TABLE_FAVORITE_LIST_PGM_RECENT_UPLOAD_DATE, row.getPgm_recent_upload_date());

		// insert row
		long id = db.insert(TABLE_FAVORITE_LIST, null, values);
		db.close();
		return id;
	}
	
	/**
	 * db에 data 추가. exist면 replace
	 * 
	 */
	public long replace(FavoriteProgramRow row) {
		// Writes the same four columns as add; SQLiteDatabase.replace returns the new rowid, or -1
		// on error.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_TABLE_FAVORITE_LIST_PGM_ID, row.getPgm_id());
		values.put(KEY_TABLE_FAVORITE_LIST_PGM_TITLE, row.getPgm_title());
		values.put(KEY_TABLE_FAVORITE_LIST_PGM_IMAGE_URL, row.getPgm_image_url());
		values.put(KEY_TABLE_FAVORITE_LIST_PGM_RECENT_UPLOAD_DATE, row.getPgm_recent_upload_date());

		// replace row
		long id = db.replace(TABLE_FAVORITE_LIST, null, values);
		db.close();
		return id;
	}
	
	
	/**
	 * db에 data update
	 * 
	 */
	public void update(FavoriteProgramRow row) {
		// Finds the row by pgm_id, so it keeps its rowid and its place in getAll; if no row has
		// that pgm_id, nothing is written.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_TABLE_FAVORITE_LIST_PGM_ID, row.getPgm_id());
		values.put(KEY_TABLE_FAVORITE_LIST_PGM_TITLE, row.getPgm_title());
		values.put(KEY_TABLE_FAVORITE_LIST_PGM_IMAGE_URL, row.getPgm_image_url());
		values.put(KEY_TABLE_FAVORITE_LIST_PGM_RECENT_UPLOAD_DATE, row.getPgm_recent_upload_date());

		// update row
		db.update(TABLE_FAVORITE_LIST, values, KEY_TABLE_FAVORITE_LIST_PGM_ID + " = '" + row.getPgm_id() +"'", null);
		db.close();
	}
	
	/**
	 * db에 data update for rowid
	 * 
	 */
	public void updateForRowid(FavoriteProgramRow row) {
		// Finds the row by the rowid that get or getAll put in the model, so the stored pgm_id can
		// be changed here too.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_TABLE_FAVORITE_LIST_PGM_ID, row.getPgm_id());
		values.put(KEY_TABLE_FAVORITE_LIST_PGM_TITLE, row.getPgm_title());
		values.put(KEY_TABLE_FAVORITE_LIST_PGM_IMAGE_URL, row.getPgm_image_url());
		values.put(KEY_TABLE_FAVORITE_LIST_PGM_RECENT_UPLOAD_DATE, row.getPgm_recent_upload_date());

		// update row
		db.update(TABLE_FAVORITE_LIST, values, KEY_TABLE_FAVORITE_LIST_ROW_ID + " = '" + row.getRowid() +"'", null);
		db.close();
	}
	
	/**
	 * 아이템 삭제
	 * 
	 */
	public void delete(int pgm_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Deleting a pgm_id that is not stored changes nothing.
		db.delete(TABLE_FAVORITE_LIST, KEY_TABLE_FAVORITE_LIST_PGM_ID + "="
				+ pgm_id, null);
		db.close();
	}

	/**
	 * DB 삭제
	 * 
	 */
	public void clear() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Rows are removed but the table stays; with AUTOINCREMENT, new rowids continue above the
		// highest one ever used instead of starting again at 1.
		db.execSQL("delete from " + TABLE_FAVORITE_LIST);
		db.close();
	}

	/**
	 * 
	 * DB에 아이템이 존재하는지 확인
	 */
	public boolean isExist(FavoriteProgramRow row) {
		SQLiteDatabase db = this.getReadableDatabase();

		// Select  Query
		String selectQuery =  "SELECT * FROM " + TABLE_FAVORITE_LIST
				+ " WHERE " + KEY_TABLE_FAVORITE_LIST_PGM_ID	+ "='" + row.getPgm_id()  + "' ";
		Cursor cursor = db.rawQuery(selectQuery, null);

		// if data exist
		if (cursor.getCount() < 1) {
			cursor.close();
			db.close();
			return false;
		}
		cursor.close();
		db.close();
		return true;
	}

	/**
	 * 로컬 DB data 전체 가져옴.
	 * 
	 */
	public List<FavoriteProgramRow> getAll() {
		List<FavoriteProgramRow> dataList = new ArrayList<FavoriteProgramRow>();
		// Select  Query
		String selectQuery = "SELECT * FROM " + TABLE_FAVORITE_LIST + " ORDER BY " + KEY_TABLE_FAVORITE_LIST_ROW_ID + " DESC";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// moveToFirst fails on an empty table, so the caller gets an empty list, never null.
		if (cursor.moveToFirst()) {
			do {
				FavoriteProgramRow row = new FavoriteProgramRow();
				// Indexes follow the column order in onCreate; adding or reordering columns there
				// must be matched here and in get.
				row.setRowid(cursor.getInt(0));
				row.setPgm_id(cursor.getInt(1));
				row.setPgm_title(cursor.getString(2));
				row.setPgm_image_url(cursor.getString(3));
				row.setPgm_recent_upload_date(cursor.getString(4));

				dataList.add(row);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return dataList;
	}
	
	/**
	 * 로컬 DB data 가져옴.
	 * 
	 */
	public FavoriteProgramRow get(int pgm_id) {

		FavoriteProgramRow row = new FavoriteProgramRow();

		// Select  Query
		String selectQuery = "SELECT * FROM " + TABLE_FAVORITE_LIST + " WHERE "
				+ KEY_TABLE_FAVORITE_LIST_PGM_ID + "='" + pgm_id + "' ";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// Returns null when pgm_id is not stored; the row made above is then discarded.
		if (cursor.moveToFirst()) {
			row.setRowid(cursor.getInt(0));
			row.setPgm_id(cursor.getInt(1));
			row.setPgm_title(cursor.getString(2));
			row.setPgm_image_url(cursor.getString(3));
			row.setPgm_recent_upload_date(cursor.getString(4));
			
			cursor.close();
			db.close();

			return row;
		}

		cursor.close();
		db.close();
		return null;
	}

	/**
	 * 테이블 아이템 개수 가져오기.
	 * 
	 */
	public int getCount() {
		String countQuery = "SELECT count(*) FROM " + TABLE_FAVORITE_LIST;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);

		// count(*) gives one row holding the number, for example 3 for three favorites; 0 is the
		// fallback if the cursor is empty.
		if (cursor.moveToFirst()) {
			int cnt = cursor.getInt(0);
			cursor.close();
			db.close();
			return cnt;
		}
		cursor.close();
		db.close();
		return 0;
	}
}
