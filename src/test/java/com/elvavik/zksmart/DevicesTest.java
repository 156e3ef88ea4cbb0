/*
 * Opens the device list for type "05" on a gateway, the way a tap on the grid would, and checks
 * the tile, the tap to the alarm records and the shop button. The second test first loads the list
 * from the cloud, then opens it again for a gateway id the cloud refuses and expects the error
 * toast along with the stored device. The bundle keys must match what FamailyDoorActivity reads.
 */
package com.elvavik.zksmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavik.zksmart.db.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The devices of one type on a gateway (FamailyDoorActivity) and the shop. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest extends CloudTestBase {

	@Test
	public void devicesOfATypeAreListedAndATapOpensTheirAlarms() {
		// openHome sets up the session for gateway "10", and the stored warning marks the front
		// door as unread.
		GatewayStatusTest.openHome(cloud);
		DeviceTypesTest.frontDoorWarning();
		// what HomesDetailActivity does on a tap on the door/window tile (grid position 5)
		Zksmart.zksmart.getSharedPreferences("GWid", 0).edit().putString("deviceno", "05").commit();
		Bundle b = new Bundle();
		b.putString("type", "05");
		b.putString("gwid", "10");
		b.putString("deviceno", "05");
		b.putString("name", "Home");
		b.putInt("id", 5);
		FamailyDoorActivity a = open(b);

		GridView grid = a.findViewById(R.id.dev_type);
		// The one device of type "05" is shown with its name and the closed-door icon.
		Wait.until(() -> grid.getAdapter().getCount() == 1);
		View tile = grid.getAdapter().getView(0, null, grid);
		assertEquals("Front door", ((TextView) tile.findViewById(R.id.device_name)).getText().toString());
		assertEquals(R.drawable.door_close, GatewayStatusTest.shownRes((ImageView) tile.findViewById(R.id.device_icon)));

		// A device tap opens that type's alarm records and clears gateway "10"'s stored warnings,
		// as the empty list from getWarnings proves.
		grid.performItemClick(null, 0, 0);
		Intent records = shadowOf(a).getNextStartedActivity();
		assertEquals(WaringRecordActivity.class.getName(), records.getComponent().getClassName());
		assertEquals("05", records.getStringExtra("type"));
		assertEquals("10", records.getStringExtra("gwid"));
		assertTrue(new DBManager(a).getWarnings("10").isEmpty());

		// The buy button opens the shop.
		a.findViewById(R.id.buy).performClick();
		assertEquals(ShopActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRefusedRequestShowsTheStoredDevices() {
		GatewayStatusTest.openHome(cloud);
		Bundle b = new Bundle();
		b.putString("type", "05");
		b.putString("gwid", "10");
		b.putString("deviceno", "05");
		b.putString("name", "Home");
		// The first open loads and stores the one device from the cloud.
		GridView first = open(b).findViewById(R.id.dev_type);
		Wait.until(() -> first.getAdapter().getCount() == 1);

		// the same type on a gateway the cloud refuses: its error, then the stored devices
		ShadowToast.reset();
		// Only the gateway id changes, to "99", which the cloud refuses.
		b.putString("gwid", "99");
		GridView again;
		synchronized (cloud.state()) { // the reply comes after what the screen posts on resume, as on a phone
			again = open(b).findViewById(R.id.dev_type);
			// The main looper is idled inside the block, so the screen's posted setup work runs
			// before the error toast is awaited below.
			shadowOf(Looper.getMainLooper()).idle();
		}
		Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
		// After the error toast, the device stored by the first open is still listed.
		assertEquals(1, again.getAdapter().getCount());
	}

	/**
	 * Puts the bundle into an explicit intent and runs the screen through create, start and
	 * resume.
	 */
	private static FamailyDoorActivity open(Bundle b) {
		return Robolectric.buildActivity(FamailyDoorActivity.class,
				new Intent(Zksmart.zksmart, FamailyDoorActivity.class).putExtras(b)).setup().get();
	}
}
