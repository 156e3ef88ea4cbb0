/*
 * Registers member 1's phone, starts the splash and waits for its login to set a session id. It
 * then follows the splash button's intent into the gateway list and waits for the one seeded
 * gateway, "Home", to appear. The list screen is held in a field so that the @After method can
 * destroy it.
 */
package com.elvavik.zksmart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.elvavik.zksmart.entity.GWList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Logged in: the splash logs in at the cloud and its button opens the gateway list. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends CloudTestBase {
	/**
	 * This is a field rather than a local so that tearDown can destroy the list screen even when
	 * an assertion fails first. It stays null if the test fails before the list is built.
	 */
	private ActivityController<ActivityDevices> devices;

	@After
	public void tearDown() {
		if (devices != null) {
			devices.destroy();
		}
	}

	@Test
	public void registeredPhoneLogsInAndSeesItsGateway() {
		Cloud.registerPhone(cloud, 1);
		ADActivity splash = Robolectric.setupActivity(ADActivity.class);
		// The splash's private sid field is read by reflection; once it is non-null, the SID
		// preference must hold the host's session id.
		Wait.until(() -> ReflectionHelpers.getField(splash, "sid") != null);
		assertEquals("sid-host-0001", Zksmart.zksmart.getShareVlues("SID"));

		splash.findViewById(R.id.btn_wel).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ActivityDevices.class.getName(), next.getComponent().getClassName());

		// The list screen is built from the splash's own intent, so any extras it carries are
		// used.
		devices = Robolectric.buildActivity(ActivityDevices.class, next).setup();
		ListView list = devices.get().findViewById(R.id.pullrefresh);
		// The adapter is null until the gateway reply is applied, so that is checked before the
		// count.
		Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("Home", ((GWList) list.getAdapter().getItem(0)).getDevicename());
	}
}
