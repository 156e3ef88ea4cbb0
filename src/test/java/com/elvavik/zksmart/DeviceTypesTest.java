/*
 * Opens a gateway's device-type grid from its status screen and checks tiles, badges and the
 * intents sent by taps. frontDoorWarning stores a local warning that sets the door tile's badge;
 * it is shared with DevicesTest. The status screen is created only to capture the intent its
 * "more" button sends and is torn down before the grid opens. The second test stores the types
 * twice and then, with a refused session, expects them shown once.
 */
package com.elvavik.zksmart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavik.zksmart.db.DBManager;
import com.elvavik.zksmart.entity.Warning;
import com.elvavik.zksmart.view.DrawCircle;
import com.smartsdph.iotcamerajar.IOTAddOpenCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The device-type grid of one gateway (HomesDetailActivity), its camera tile and about. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTypesTest extends CloudTestBase {

	/** An unread warning of the front door, as the push stores it. */
	static void frontDoorWarning() {
		// Gateway "10", type "05" and device "001" are the values the grid and device screens look
		// up, so the badge lands on the door tile.
		Warning w = new Warning();
		w.setGwid("10");
		w.setDeviceno("05");
		w.setDeviceid("001");
		w.setTypeno("016");
		// Written straight into the local database, so the badge needs no push message.
		new DBManager(Zksmart.zksmart).insertWarning(w);
	}

	@Test
	public void gridShowsTheTypesAndATileOpensItsDevices() {
		frontDoorWarning();
		// GatewayStatusTest.openHome gives the intent for gateway "10"; the "more" click then
		// yields the intent for HomesDetailActivity.
		ActivityController<HomeDeviceStatuActivity> sc = Robolectric.buildActivity(HomeDeviceStatuActivity.class,
				GatewayStatusTest.openHome(cloud)).setup();
		sc.get().findViewById(R.id.more).performClick();
		Intent detail = shadowOf(sc.get()).getNextStartedActivity();
		// The status screen is closed so that its own requests and receivers do not run next to
		// the grid.
		sc.pause().stop().destroy();

		HomesDetailActivity a = Robolectric.buildActivity(HomesDetailActivity.class, detail).setup().get();
		GridView grid = a.findViewById(R.id.homes_dev);
		// the gateway's 9 types, then the local camera, intercom and control tiles
		Wait.until(() -> grid.getAdapter().getCount() == 12);
		// Tile 5 is the door and window type, where the stored warning belongs.
		View door = grid.getAdapter().getView(5, null, grid);
		assertEquals(a.getString(R.string.HomesDetailActivity_emergency_alarm),
				((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.device_name)).getText().toString());
		assertEquals(a.getString(R.string.HomesDetailActivity_door_window),
				((TextView) door.findViewById(R.id.device_name)).getText().toString());
		assertEquals(R.drawable.window, GatewayStatusTest.shownRes((ImageView) door.findViewById(R.id.device_icon)));
		// The badge shows the one unread warning stored above.
		assertEquals("1", ((DrawCircle) door.findViewById(R.id.num)).getNumber());

		// A type tile opens the device list with that tile's type and the gateway id.
		grid.performItemClick(null, 5, 5);
		Intent devices = shadowOf(a).getNextStartedActivity();
		assertEquals(FamailyDoorActivity.class.getName(), devices.getComponent().getClassName());
		assertEquals("05", devices.getStringExtra("type"));
		assertEquals("10", devices.getStringExtra("gwid"));

		// Positions 0 to 8 are the gateway's types, so 9 is the first local tile, the camera,
		// which gets the gateway MAC and the phone MAC.
		grid.performItemClick(null, 9, 9);
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(IOTAddOpenCamera.class.getName(), camera.getComponent().getClassName());
		assertEquals("ACCF23000001", camera.getStringExtra("gwMac"));
		assertEquals(Zksmart.zksmart.getPhoneMac(), camera.getStringExtra("phoneMac"));

		ImageView wifi = a.findViewById(R.id.status_wifi);
		// The wifi icon follows the gateway status, which arrives asynchronously.
		Wait.until(() -> GatewayStatusTest.shownRes(wifi) == R.drawable.wifi_3);
		a.findViewById(R.id.about).performClick();
		Intent about = shadowOf(a).getNextStartedActivity();
		assertEquals(AboutGwActivity.class.getName(), about.getComponent().getClassName());
		// The about button passes the gateway's hardware version on.
		assertEquals("V1.0", about.getStringExtra("hardware"));
	}

	@Test
	public void refusedRequestShowsTheStoredTypesOnce() {
		ActivityController<HomeDeviceStatuActivity> sc = Robolectric.buildActivity(HomeDeviceStatuActivity.class,
				GatewayStatusTest.openHome(cloud)).setup();
		sc.get().findViewById(R.id.more).performClick();
		Intent detail = shadowOf(sc.get()).getNextStartedActivity();
		sc.pause().stop().destroy();
		// the grid is opened twice and stores the gateway's types each time
		for (int i = 0; i < 2; i++) {
			ActivityController<HomesDetailActivity> c = Robolectric.buildActivity(HomesDetailActivity.class, detail).setup();
			GridView grid = c.get().findViewById(R.id.homes_dev);
			Wait.until(() -> grid.getAdapter().getCount() == 12);
			c.pause().stop().destroy();
		}

		// then the cloud refuses the session: the grid shows the 9 stored types
		Zksmart.zksmart.editShare("SID", "sid-expired");
		HomesDetailActivity a = Robolectric.buildActivity(HomesDetailActivity.class, detail).setup().get();
		GridView grid = a.findViewById(R.id.homes_dev);
		// Waiting for any row and then asserting exactly 9 shows that two stores left no
		// duplicates and that the three local tiles are absent on this path.
		Wait.until(() -> grid.getAdapter().getCount() > 0);
		assertEquals(9, grid.getAdapter().getCount());
		assertEquals(a.getString(R.string.HomesDetailActivity_door_window),
				((TextView) grid.getAdapter().getView(5, null, grid).findViewById(R.id.device_name)).getText().toString());
	}
}
