package com.elvavik.zksmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavik.zksmart.db.DBManager;
import com.elvavik.zksmart.entity.GWList;
import com.elvavik.zksmart.entity.Warning;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** The gateway list of a member with two gateways (visitor at "Home", host of "Shop"). */
@RunWith(RobolectricTestRunner.class)
public class GatewayListTest extends CloudTestBase {
	/**
	 * Kept so that tearDown destroys a screen the test left open; set to null once a test destroys
	 * it itself.
	 */
	private ActivityController<ActivityDevices> controller;

	@After
	public void tearDown() {
		if (controller != null) {
			controller.destroy();
		}
	}

	@Test
	public void listTickerOpenAndSwipeDelete() {
		// The phone is bound to member 2 and the matching session id is stored, so the list loads
		// both of that member's gateways.
		Cloud.registerPhone(cloud, 2);
		Zksmart.zksmart.editShare("SID", "sid-visitor-0002");
		// A local warning for gateway "10" makes the badge show on the "Home" row only.
		Warning alarm = new Warning();
		alarm.setGwid("10");
		alarm.setDeviceno("05");
		new DBManager(Zksmart.zksmart).insertWarning(alarm);
		controller = Robolectric.buildActivity(ActivityDevices.class).setup();
		ActivityDevices devices = controller.get();
		ListView list = devices.findViewById(R.id.pullrefresh);
		TextView ticker = devices.findViewById(R.id.notices);
		// Rows and ticker fill asynchronously, so both are awaited together.
		Wait.until(() -> list.getChildCount() == 2 && ticker.getText().length() > 0);
		assertEquals("Home", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
		assertEquals("Shop", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
		String titles = ticker.getText().toString();
		assertTrue(titles, titles.contains("New accessories") && titles.contains("Welcome to the alarm service"));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.num_msg).getVisibility());
		assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.num_msg).getVisibility());

		// Opening "Home" passes its id and name and stores its MAC under "gwMac".
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(devices).getNextStartedActivity();
		assertEquals(HomeDeviceStatuActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("10", open.getStringExtra("gwid"));
		assertEquals("Home", open.getStringExtra("name"));
		assertEquals("ACCF23000001", Zksmart.zksmart.getShareVlues("gwMac"));

		// Deleting row 0 shows only the isHost toast and opens no dialog.
		swipeAndDelete(list, 0);
		assertEquals(devices.getString(R.string.ActivityDevices_isHost), ShadowToast.getTextOfLatestToast());

		swipeAndDelete(list, 1);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Wait.until(() -> !hasGateway("ACCF23000002"));
		assertTrue(hasGateway("ACCF23000001"));
		Wait.until(() -> list.getChildCount() == 1);
		assertEquals("Home", ((GWList) list.getAdapter().getItem(0)).getDevicename());

		ticker.performClick();
		assertEquals(NoticeDetailListActivity.class.getName(),
				shadowOf(devices).getNextStartedActivity().getComponent().getClassName());
		// The settings button is sent a raw touch down and up instead of a click.
		tap(devices.findViewById(R.id.setting_navs));
		assertEquals(SettingActivity.class.getName(),
				shadowOf(devices).getNextStartedActivity().getComponent().getClassName());
		// Back asks for confirmation before the screen finishes.
		devices.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Wait.until(devices::isFinishing);
	}

	@Test
	public void refreshedGatewaysReachTheListOnTheUiThreadAndTheReceiversEndWithTheScreen() {
		Cloud.registerPhone(cloud, 2);
		Zksmart.zksmart.editShare("SID", "sid-visitor-0002");
		controller = Robolectric.buildActivity(ActivityDevices.class).setup();
		ActivityDevices devices = controller.get();
		ListView list = devices.findViewById(R.id.pullrefresh);
		Wait.until(() -> list.getChildCount() == 2);
		// The broadcast's refresh is handled on the main looper, hence the idle before the first
		// item is read.
		devices.sendBroadcast(new Intent("refresh").putExtra("refresh", true));
		shadowOf(Looper.getMainLooper()).idle();
		// taken after the idle: the ad timer's own refresh may have come back by then
		Object first = list.getAdapter().getItem(0);
		Wait.holds(() -> list.getAdapter().getItem(0) == first);
		// Success means two rows whose first item is a new object, that is, the refreshed data
		// replaced the adapter's content.
		Wait.until(() -> list.getAdapter().getCount() == 2 && list.getAdapter().getItem(0) != first);

		// Destroyed here and set to null so that tearDown does not destroy it a second time.
		controller.pause().stop().destroy();
		controller = null;
		// None of the app's receivers may be of the two types the screen registers.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertFalse(w.broadcastReceiver instanceof ActivityDevices.ReceiveBroadCast
					|| w.broadcastReceiver instanceof ActivityDevices.NetWorkChangeBroadcastReceiver);
		}
	}

	private static void tap(View v) {
		// Down and up share a down time 50 ms apart, which the view reads as one tap at (1, 1).
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Swipes row left until its menu shows, then taps the menu's delete item. */
	private static void swipeAndDelete(ListView list, int row) {
		ViewGroup layout = (ViewGroup) list.getChildAt(row);
		// The swipe runs along the row's vertical middle, starting 10 px from the list's right
		// edge.
		float y = layout.getTop() + layout.getHeight() / 2f;
		float x = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of 60 px each, then the up at x-600, drag the row a total of 600 px to the
		// left.
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 60, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 600, y, 0));
		// A positive horizontal scroll means the menu is showing.
		assertTrue(layout.getScrollX() > 0);
		// Child 1 of the row layout is the menu, and its first child is the delete item.
		View delete = ((ViewGroup) layout.getChildAt(1)).getChildAt(0);
		delete.performClick();
		// The click also closes the menu and scrolls the row back.
		assertFalse(layout.getScrollX() > 0);
	}

	private boolean hasGateway(String mac) {
		synchronized (cloud.state()) {
			for (JsonElement g : cloud.state().getAsJsonArray("gateways")) {
				if (mac.equals(g.getAsJsonObject().get("gwmac").getAsString())) {
					return true;
				}
			}
			return false;
		}
	}
}
