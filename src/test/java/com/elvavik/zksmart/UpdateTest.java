/*
 * Tests the update check from the devices screen and from the settings screen against the shared
 * cloud state. Each test first deletes the local APK path, so a file left by an earlier run cannot
 * pass the byte comparison. After each test the devices controller kept in the field is destroyed,
 * so that activity does not outlive the test.
 */
package com.elvavik.zksmart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check finds a newer version, downloads the APK and installs it only if it carries the app's signature. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends CloudTestBase {
	/**
	 * This is a relative path, so it resolves against the test JVM's working directory; the
	 * downloaded APK must end up at this path.
	 */
	private static final File APK = new File("sdcard/ZkSmart/file/com.elvavik.zksmart.apk");
	private ActivityController<ActivityDevices> controller;

	@Before
	public void setUp() throws Exception {
		APK.delete();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.destroy();
		}
	}

	@Test
	public void newerVersionIsDownloadedButNotInstalledWithoutTheAppsSignature() throws Exception {
		// written by RouteProvingActivity when this phone set up a gateway
		Zksmart.zksmart.getSharedPreferences("gw_mac", Context.MODE_PRIVATE).edit()
				.putString("phoneMac", Zksmart.zksmart.getPhoneMac()).commit();
		// Building the screen is enough to make the offer dialog appear; the test presses nothing
		// before it waits for it.
		controller = Robolectric.buildActivity(ActivityDevices.class).setup();
		ActivityDevices devices = controller.get();
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("2", ((TextView) offer.findViewById(R.id.tv_version)).getText().toString());
		assertEquals("2024-06-01", ((TextView) offer.findViewById(R.id.tv_publish)).getText().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// the stand-in's APK is not signed with the app's key: downloaded whole, then refused
		String fail = devices.getString(R.string.SettingActivity_download_fail);
		Wait.until(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
		// No started activity means no installer was launched, while the comparison below shows
		// the file was downloaded byte for byte.
		assertNull(shadowOf(devices).getNextStartedActivity());
		assertArrayEquals(Files.readAllBytes(Paths.get(System.getProperty("standin.dir"), "files", "app.apk")),
				Files.readAllBytes(APK.toPath()));
	}

	@Test
	public void settingsSaysNewestWhenVersionIsNotNewer() {
		// Setting the offered version to "1" makes it not newer, so the check ends with the
		// have-newest toast instead of an offer; the state is edited under its lock, as every
		// access in these tests is.
		synchronized (cloud.state()) {
			cloud.state().getAsJsonObject("update").addProperty("version", "1");
		}
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		settings.findViewById(R.id.update).performClick();
		String newest = settings.getString(R.string.SettingActivity_have_newest);
		Wait.until(() -> newest.equals(ShadowToast.getTextOfLatestToast()));
	}
}
