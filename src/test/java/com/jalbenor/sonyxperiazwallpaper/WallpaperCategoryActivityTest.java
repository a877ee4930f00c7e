/*
 * Starts the category screen under Robolectric and checks that its list shows the bundled category
 * names, one row each, in order.
 */
package com.jalbenor.sonyxperiazwallpaper;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperCategoryActivityTest {

	@Test
	public void launcherScreenShowsOneRowPerCategory() throws Exception {
		// Clears the helper's kept instance so that one left by another test cannot carry into
		// this one.
		new WallpaperListDatabaseHelperTest().forgetInstance();
		ListView list = Robolectric.setupActivity(WallpaperCategoryActivity.class).getListView();
		// A ListView creates its child rows only during layout, so without measure and layout the
		// loop would find no children.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		String names = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			names += ((TextView) list.getChildAt(i)).getText() + "\n";
		}
		assertEquals("Naturaleza\nCiudades\nAbstracto\n", names);
	}
}
