/*
 * Keeps one process-wide handle on an SQLite wallpaper catalogue that ships as an app asset and is
 * copied into the app's database folder. Construction opens the file through an SQLiteOpenHelper,
 * whose upgrade callback only raises a flag. The constructor then deletes the stale file, copies
 * the asset if the file is absent or has no readable Category table, reopens it read-write and
 * stamps the current version. After that, queries and writes go through the shared database field,
 * reached via instance and released with close.
 */
package com.jalbenor.sonyxperiazwallpaper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WallpaperListDatabaseHelper {

	private static final String DATABASE_NAME = "wallpaper.db";
	/**
	 * The constructor writes this into the copied file, so raising it makes the next open call
	 * onUpgrade and replace the file from assets.
	 */
	private static final int DATABASE_VERSION = 13;

	public static final String CATEGORY_TABLE_NAME = "Category";
	public static final String CATEGORY_COLUMN_CATEGORYID = "_id";
	public static final String CATEGORY_COLUMN_CATEGORYNAME = "CategoryName";
	public static final String CATEGORY_COLUMN_PICTURE = "Picture";
	public static final String CATEGORY_COLUMN_IMAGE_COUNT = "ImageCount";
	public static final String CATEGORY_COLUMN_DESCRIPTION = "Description";

	private static WallpaperListDatabaseHelper wallpaperListDatabaseHelper = null;
	private WallpaperOpenHelper wallpaperOpenHelper = null;
	private SQLiteDatabase database;
	private boolean updateDatabase = false;
	private Context context = null;

	/**
	 * Creates the instance lazily; the Context from the first call is kept, and later arguments
	 * are ignored.
	 */
	public static WallpaperListDatabaseHelper instance(Context context) {
		if (wallpaperListDatabaseHelper == null) {
			wallpaperListDatabaseHelper = new WallpaperListDatabaseHelper(
					context);
		}
		return wallpaperListDatabaseHelper;
	}

	private WallpaperListDatabaseHelper(Context context) {
		this.context = context;
		// The helper's constructor opens the file, which runs onUpgrade and may set updateDatabase
		// before the check below.
		wallpaperOpenHelper = new WallpaperOpenHelper(context);
		try {
			if (updateDatabase) {
				wallpaperOpenHelper.close();
				// If the file cannot be removed, an IOException skips the copy and open below.
				deleteDatabaseFile();
				updateDatabase = false;
			}
			createDataBase();
			openDataBase();
			// Storing the version in the file means the helper sees no upgrade on the next start.
			database.setVersion(DATABASE_VERSION);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void createDataBase() throws IOException {
		boolean dbExist = checkDataBase();
		if (!dbExist) {
			try {
				copyDataBase();
			} catch (IOException e) {
				throw new Error("Error copying database");
			}
		}

		// On first install the helper has already created an empty file, so checkDataBase finds
		// it; this query then fails on the missing Category table and the asset is copied over it.
		// The query also fails when the handle was closed during an upgrade.
		if (!checkDataBaseContent()) {
			database.close();
			copyDataBase();
		}
	}

	public void copyDataBase() throws IOException {
		InputStream myInput = context.getAssets().open(DATABASE_NAME);
		String outFileName = context.getDatabasePath(DATABASE_NAME).getPath();
		OutputStream myOutput = new FileOutputStream(outFileName);

		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	/**
	 * An SQL error or closed-handle error from the category query counts as unusable content.
	 */
	private boolean checkDataBaseContent() {
		try {
			getAllWallpaperCategory().close();
		} catch (SQLiteException e) {
			return false;
		} catch (IllegalStateException e) {
			return false;
		}
		return true;
	}

	/**
	 * Returns whether the file opens read-only; an open failure is swallowed and means false.
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			String myPath = context.getDatabasePath(DATABASE_NAME).getPath();
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
		}

		if (checkDB != null) {
			checkDB.close();
		}

		return checkDB == null ? false : true;
	}

	private void openDataBase() throws SQLException {
		String myPath = context.getDatabasePath(DATABASE_NAME).getPath();
		database = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	private void deleteDatabaseFile() throws IOException {
		String outFileName = context.getDatabasePath(DATABASE_NAME).getPath();
		File file = new File(outFileName);
		if (file.exists()) {
			if (file.delete()) {
				return;
			}
			throw new IOException("File cannot be deleted");
		}
	}

	/**
	 * Arguments are passed as null, so query and where strings must carry their values inline.
	 */
	public Cursor select(String query) throws SQLException {
		return database.rawQuery(query, null);
	}

	public void insert(String table, ContentValues values) throws SQLException {
		database.insert(table, null, values);
	}

	public void delete(String table, String where) throws SQLException {
		database.delete(table, where, null);
	}

	public void update(String table, ContentValues values, String where) {
		database.update(table, values, where, null);
	}

	public void sqlCommand(String command) {
		database.execSQL(command);
	}

	public Cursor getAllWallpaperCategory() {
		return database.rawQuery("SELECT "
				+ CATEGORY_COLUMN_CATEGORYID + ", "
				+ CATEGORY_COLUMN_CATEGORYNAME + ", "
				+ CATEGORY_COLUMN_PICTURE + ", "
				+ CATEGORY_COLUMN_IMAGE_COUNT + ", "
				+ CATEGORY_COLUMN_DESCRIPTION + " FROM "
				+ CATEGORY_TABLE_NAME, null);
	}
	
	/**
	 * Keeps the column order of getAllWallpaperCategory, but the name comes from CategoryName_EN,
	 * and the result column keeps that name.
	 */
	public Cursor getAllWallpaperCategory_EN() {
		return database.rawQuery("SELECT "
				+ CATEGORY_COLUMN_CATEGORYID + ", "
				+ CATEGORY_COLUMN_CATEGORYNAME + "_EN, "
				+ CATEGORY_COLUMN_PICTURE + ", "
				+ CATEGORY_COLUMN_IMAGE_COUNT + ", "
				+ CATEGORY_COLUMN_DESCRIPTION + " FROM "
				+ CATEGORY_TABLE_NAME, null);
	}

	public synchronized void close() {
		wallpaperOpenHelper.close();
	}

	private class WallpaperOpenHelper extends SQLiteOpenHelper {
		public WallpaperOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			// Opening here is what triggers onUpgrade; the handle goes into the outer database
			// field.
			database = getReadableDatabase();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only raises the flag; the outer constructor does the delete and recopy.
			if (newVersion > oldVersion) {
				updateDatabase = true;
			}
		}

		@Override
		public synchronized void close() {
			// After construction this field holds the read-write handle from openDataBase.
			if (database != null) {
				database.close();
			}
			super.close();
		}
	}
}
