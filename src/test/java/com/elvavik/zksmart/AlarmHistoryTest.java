package com.elvavik.zksmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elvavik.zksmart.entity.Alert;
import com.elvavik.zksmart.view.XListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The alarm history of gateway 10 "Home": pages, date search, delete one, by type, clear all. */
@RunWith(RobolectricTestRunner.class)
public class AlarmHistoryTest extends CloudTestBase {

	@Before
	public void setUp() throws Exception {
		MembersTest.openHome(cloud, 1, "sid-host-0001", "1");
	}

	private JsonArray alarms() {
		return cloud.state().getAsJsonArray("gateways").get(0).getAsJsonObject().getAsJsonArray("alarms");
	}

	/**
	 * Without a type extra the screen shows every type; with one it filters, as the
	 * byTypeThenClearAllLeavesNoHistory test does with "05".
	 */
	private static WaringRecordActivity open(String type) {
		Intent intent = new Intent(Zksmart.zksmart, WaringRecordActivity.class);
		intent.putExtra("gwid", "10");
		if (type != null) {
			intent.putExtra("type", type);
		}
		return Robolectric.buildActivity(WaringRecordActivity.class, intent).setup().get();
	}

	/**
	 * XListView wraps its adapter with header and footer views, so the wrapped adapter is
	 * unwrapped to count alarm rows only.
	 */
	private static ListAdapter rows(XListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void pagesSearchByDateAndDeleteOne() {
		synchronized (cloud.state()) {
			// The seeded alarms are replaced by 35 generated ones so that paging has more than one
			// page.
			cloud.state().getAsJsonArray("gateways").get(0).getAsJsonObject().add("alarms", new JsonArray());
			for (int i = 0; i < 35; i++) {
				JsonObject a = new JsonObject();
				a.addProperty("id", String.valueOf(500 + i));
				a.addProperty("type", "05");
				a.addProperty("title", "Door opened " + i);
				a.addProperty("content", "Front door opened");
				a.addProperty("area", "Hall");
				a.addProperty("stdtitle", "Front door");
				// Two alarms per day from 1 May: i=4 gives day 1+4/2=3 and hour 0,
				// "20240503000000", and i=5 gives "20240503010000"; i=34 ends on day 18.
				a.addProperty("time", String.format("202405%02d%02d0000", 1 + i / 2, i % 2));
				a.addProperty("trigger", "Alex");
				a.addProperty("deviceid", "001");
				alarms().add(a);
			}
		}
		WaringRecordActivity a = open(null);
		XListView list = a.findViewById(R.id.record_list);
		// The first page holds 30 rows, and a click on the footer loads the remaining 5.
		Wait.until(() -> rows(list).getCount() == 30);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		Wait.until(() -> rows(list).getCount() == 35);
		// pulling down reloads the first page
		a.onRefresh();
		Wait.until(() -> rows(list).getCount() == 30);

		// DatePicker months count from zero, so updateDate(2024, 4, 3) picks 3 May and matches
		// exactly the alarms for i=4 and i=5, listed newest first.
		a.findViewById(R.id.titlebar_search).performClick();
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) pick.findViewById(R.id.datepicker)).updateDate(2024, 4, 3);
		pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Wait.until(() -> rows(list).getCount() == 2);
		assertEquals("20240503010000", ((Alert) rows(list).getItem(0)).getTime());
		assertEquals("20240503000000", ((Alert) rows(list).getItem(1)).getTime());

		// Child 1 and position getFirstVisiblePosition()+1 name the same row, so id is the alarm
		// whose delete button is clicked.
		View row = list.getChildAt(1);
		String id = ((Alert) list.getItemAtPosition(list.getFirstVisiblePosition() + 1)).getId();
		assertEquals("Front door", ((TextView) row.findViewById(R.id.stdtitle)).getText().toString());
		assertEquals("Alex", ((TextView) row.findViewById(R.id.trigger)).getText().toString());
		row.findViewById(R.id.waring_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Wait.until(() -> {
			synchronized (cloud.state()) {
				return alarms().size() == 34;
			}
		});
		synchronized (cloud.state()) {
			for (int i = 0; i < alarms().size(); i++) {
				assertNotEquals(id, alarms().get(i).getAsJsonObject().get("id").getAsString());
			}
		}
		// Of the two search results, only the other alarm is left on screen.
		assertEquals(1, rows(list).getCount());
	}

	@Test
	public void withoutTheCloudOrANetworkTheStoredAlertsAreShown() throws Exception {
		// Three alerts come first from the running cloud, then with the cloud stopped, and then
		// with no active network.
		XListView list = open(null).findViewById(R.id.record_list);
		Wait.until(() -> rows(list).getCount() == 3);
		cloud.stop();
		XListView failed = open(null).findViewById(R.id.record_list);
		Wait.until(() -> rows(failed).getCount() == 3);
		// The cloud is started again so that stopCloud in CloudTestBase stops a running instance.
		cloud = Cloud.start();

		ConnectivityManager net = (ConnectivityManager) Zksmart.zksmart.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see itself as offline.
		shadowOf(net).setActiveNetworkInfo(null);
		XListView offline = open(null).findViewById(R.id.record_list);
		Wait.until(() -> rows(offline).getCount() == 3);
		// The stored alerts must show with no loading dialog left open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void byTypeThenClearAllLeavesNoHistory() {
		// Filtered to type "05", only alarm "101" is listed and the date search is hidden.
		WaringRecordActivity a = open("05");
		XListView list = a.findViewById(R.id.record_list);
		Wait.until(() -> rows(list).getCount() == 1);
		assertEquals("101", ((Alert) rows(list).getItem(0)).getId());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.titlebar_search).getVisibility());

		a.findViewById(R.id.titlebar_clear).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Wait.until(() -> {
			synchronized (cloud.state()) {
				return alarms().size() == 0;
			}
		});

		// Toasts are reset so that the wait below can only end on a toast from the newly opened
		// screen.
		ShadowToast.reset();
		open(null);
		Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(a.getString(R.string.WaringRecordActivity_no_history), ShadowToast.getTextOfLatestToast());
	}
}
