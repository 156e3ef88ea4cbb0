/*
 * Starts the language configure screen and checks that it lists six items. A tap on item 3 must
 * store that position in the "Language" preferences and mark the item as expanded.
 */
package com.elvavik.zksmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;

import com.elvavik.zksmart.configure.LanguageConfigureActivity;
import com.elvavik.zksmart.entity.SettingConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The configure screens list their items from entity.Configuras. */
@RunWith(RobolectricTestRunner.class)
public class ConfigureScreensTest {

	@Test
	public void languageTapStoresThePositionAndMarksIt() {
		LanguageConfigureActivity screen = Robolectric.setupActivity(LanguageConfigureActivity.class);
		ListView list = screen.findViewById(R.id.lv_config);
		// The language list holds six entries.
		assertEquals(6, list.getAdapter().getCount());

		// A tap on position 3 writes 3 under "language"; the read's default of 0 cannot pass the
		// check by chance.
		shadowOf(list).performItemClick(3);
		assertEquals(3, screen.getSharedPreferences("Language", Context.MODE_PRIVATE).getInt("language", 0));
		assertTrue(((SettingConfigure) list.getAdapter().getItem(3)).isExpand());
	}
}
