/*
 * Tests the database helper under Robolectric: bundled rows on first open, English names in their
 * own column, an added row kept across a reopen, a version 12 file replaced by the bundled rows,
 * and changes made through the helper's insert, update, delete and raw SQL methods. Before each
 * test, reflection clears the helper's static instance so that instance opens the file anew.
 */
package com.jalbenor.sonyxperiazwallpaper;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperListDatabaseHelperTest {

	/**
	 * Expected Category rows as rows renders them: columns joined by pipes, one line per row.
	 */
	static final String BUNDLED = "1|Naturaleza|nature.png|12|Forests, rivers and mountains.\n"
			+ "2|Ciudades|cities.png|8|Streets and skylines by day and night.\n"
			+ "3|Abstracto|abstract.png|5|Shapes and colours.\n";

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Forgets the instance that the helper keeps from an earlier open, so the next call opens anew.
	 */
	@Before
	public void forgetInstance() throws Exception {
		// The name must match the helper's private static field, or getDeclaredField throws and
		// setup fails.
		Field instance = WallpaperListDatabaseHelper.class.getDeclaredField("wallpaperListDatabaseHelper");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private static String rows(Cursor cursor) {
		StringBuilder rows = new StringBuilder();
		while (cursor.moveToNext()) {
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// SQL NULL comes back from getString as null, which the builder appends as the
				// text null.
				rows.append(i == 0 ? "" : "|").append(cursor.getString(i));
			}
			rows.append('\n');
		}
		cursor.close();
		return rows.toString();
	}

	@Test
	public void firstOpenListsBundledCategories() {
		assertEquals(BUNDLED, rows(WallpaperListDatabaseHelper.instance(context).getAllWallpaperCategory()));
	}

	@Test
	public void englishNamesComeUnderTheirOwnColumn() {
		Cursor cursor = WallpaperListDatabaseHelper.instance(context).getAllWallpaperCategory_EN();
		assertEquals(1, cursor.getColumnIndexOrThrow("CategoryName_EN"));
		assertEquals(BUNDLED.replace("Naturaleza", "Nature").replace("Ciudades", "Cities")
				.replace("Abstracto", "Abstract"), rows(cursor));
	}

	@Test
	public void laterOpenOfSameVersionKeepsAddedRow() throws Exception {
		WallpaperListDatabaseHelper helper = WallpaperListDatabaseHelper.instance(context);
		ContentValues values = new ContentValues();
		values.put("CategoryName", "Mar");
		helper.insert("Category", values);
		// Closing the helper and forgetting its instance makes the next call reopen the file, so
		// the row must come from disk.
		helper.close();
		forgetInstance();
		// Only CategoryName was set, so _id takes 4 after the bundled 1 to 3, and the other
		// columns stay null.
		assertEquals(BUNDLED + "4|Mar|null|null|null\n",
				rows(WallpaperListDatabaseHelper.instance(context).getAllWallpaperCategory()));
	}

	@Test
	public void olderVersionIsReplacedByBundledDatabase() {
		// Writes a foreign row and version 12 before the helper first opens the file.
		SQLiteDatabase old = context.openOrCreateDatabase("wallpaper.db", 0, null);
		old.execSQL("CREATE TABLE Category (_id INTEGER PRIMARY KEY, CategoryName TEXT, Picture TEXT,"
				+ " ImageCount INTEGER, Description TEXT)");
		old.execSQL("INSERT INTO Category VALUES (7, 'Viejo', 'old.png', 1, 'Old.')");
		old.setVersion(12);
		old.close();
		assertEquals(BUNDLED, rows(WallpaperListDatabaseHelper.instance(context).getAllWallpaperCategory()));
	}

	@Test
	public void ownSqlChangesRows() {
		WallpaperListDatabaseHelper helper = WallpaperListDatabaseHelper.instance(context);
		ContentValues values = new ContentValues();
		values.put("ImageCount", 20);
		helper.update("Category", values, "_id = 1");
		helper.delete("Category", "_id = 2");
		helper.sqlCommand("UPDATE Category SET Picture = 'shapes.png' WHERE _id = 3");
		// Row 2 is deleted, row 1 now has a count of 20, and row 3 has the new picture.
		assertEquals("1|20|nature.png\n3|5|shapes.png\n",
				rows(helper.select("SELECT _id, ImageCount, Picture FROM Category")));
	}
}
