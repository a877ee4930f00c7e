package com.jalbenor.sonyxperiazwallpaper;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.SimpleCursorAdapter;

public class WallpaperCategoryActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context, as the helper keeps the context of its first call.
		setListAdapter(new SimpleCursorAdapter(this,
				android.R.layout.simple_list_item_1,
				WallpaperListDatabaseHelper.instance(getApplicationContext())
						.getAllWallpaperCategory(),
				new String[] { WallpaperListDatabaseHelper.CATEGORY_COLUMN_CATEGORYNAME },
				new int[] { android.R.id.text1 }, 0));
	}
}
