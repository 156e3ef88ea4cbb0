package com.elvavik.zksmart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings rows open their screens; the about screen shows the manifest's version name. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

	@Test
	public void rowsOpenTheirScreensAndAboutShowsVersion() {
		// getNextStartedActivity takes started intents in order, so each check right after a click
		// sees the intent that click started.
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		settings.findViewById(R.id.personaldetail).performClick();
		assertEquals(PersonMsgActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.feedback).performClick();
		assertEquals(FeedbackActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.about).performClick();
		Intent about = shadowOf(settings).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

		// The intent from the about row starts a real AboutActivity, whose label carries the
		// manifest's version name.
		AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("Version: 1.0", ((TextView) screen.findViewById(R.id.versionname)).getText().toString());
	}
}
