package com.elvavik.zksmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavik.zksmart.adapter.DeviceAdapter;
import com.elvavik.zksmart.entity.GWList;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The older home screens NoticeActivity and DeviceListActivity. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest extends CloudTestBase {

	@After
	public void tearDown() {
		// The location properties are cleared so that one test's coordinates do not reach the next
		// test's screens.
		System.clearProperty("zksmart.location.latitude");
		System.clearProperty("zksmart.location.longitude");
	}

	@Test
	public void noticeWeatherPageShowsTheWeatherAtTheLocation() {
		JsonObject w = JsonParser.parseString("{\"city\":\"Shanghai\",\"lat\":31.2,\"lon\":121.5,\"temp\":\"27\","
				+ "\"humidity\":\"70%\",\"low\":\"24\",\"high\":\"30\",\"weather\":\"Cloudy\",\"wind\":\"East wind 2\","
				+ "\"exercise_index\":\"Fair\",\"pm25\":\"60\"}").getAsJsonObject();
		synchronized (cloud.state()) {
			cloud.state().getAsJsonArray("weather").add(w);
		}
		// These are the same coordinates as the seeded weather entry.
		System.setProperty("zksmart.location.latitude", "31.2");
		System.setProperty("zksmart.location.longitude", "121.5");

		NoticeActivity notice = Robolectric.setupActivity(NoticeActivity.class);
		ViewPager pages = notice.findViewById(R.id.vp_ad);
		// The real-time temperature text is the temp value "27" followed by a string resource.
		String rtemp = "27" + notice.getString(R.string.ActivityDevices_rtemp);
		Wait.until(() -> texts(pages, R.id.rtemp).contains(rtemp));
		assertTrue(texts(pages, R.id.local).contains("Shanghai"));
		// The range is built from low and high with the Celsius sign, giving "24℃~30℃".
		assertTrue(texts(pages, R.id.temp).contains("24\u2103~30\u2103"));
	}

	@Test
	public void deviceListListsTheMembersGatewaysAndTheWeather() {
		synchronized (cloud.state()) {
			Zksmart.zksmart.editShare("SID", cloud.state().getAsJsonArray("members").get(1).getAsJsonObject().get("sid").getAsString());
		}
		DeviceListActivity home = Robolectric.setupActivity(DeviceListActivity.class);
		ListView list = home.findViewById(R.id.device_list);
		Wait.until(() -> rows(list).getCount() == 2);
		assertEquals("Home", ((GWList) rows(list).getItem(0)).getDevicename());
		assertEquals("Shop", ((GWList) rows(list).getItem(1)).getDevicename());
		ViewPager pages = home.findViewById(R.id.vp_ad_dev);
		Wait.until(() -> texts(pages, R.id.local).contains("Beijing"));
		// This screen formats the range differently from NoticeActivity's, "25 ~ 15℃", so the
		// string is matched exactly.
		assertTrue(texts(pages, R.id.temp).contains("25 ~ 15\u2103"));
	}

	@Test
	public void deviceListShowsItsRowsOnTheUiThreadAndItsTimerEndsWithTheScreen() {
		synchronized (cloud.state()) {
			Zksmart.zksmart.editShare("SID", cloud.state().getAsJsonArray("members").get(1).getAsJsonObject().get("sid").getAsString());
		}
		// Snapshots the threads alive before the screen opens, so that only the threads it starts
		// are counted below.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		ActivityController<DeviceListActivity> home = Robolectric.buildActivity(DeviceListActivity.class).setup();
		ListView list = home.get().findViewById(R.id.device_list);
		Wait.until(() -> rows(list).getCount() == 2);
		Object first = rows(list).getItem(0);
		home.get().onRefresh();
		// After the refresh, the first row object must first stay in place, then be replaced by a
		// new object while the count stays at two.
		Wait.holds(() -> rows(list).getItem(0) == first);
		Wait.until(() -> rows(list).getCount() == 2 && rows(list).getItem(0) != first);

		List<Thread> timers = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer names its threads "Timer-" plus a number; exactly one new one must
			// exist, and it must end after destroy.
			if (!before.contains(t) && t.getName().startsWith("Timer-")) {
				timers.add(t);
			}
		}
		assertEquals(1, timers.size());
		home.pause().stop().destroy();
		Wait.until(() -> !timers.get(0).isAlive());
	}

	private static DeviceAdapter rows(ListView list) {
		// The cast succeeds only because the list has header or footer views, which makes ListView
		// wrap its adapter in a HeaderViewListAdapter.
		return (DeviceAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The texts of that view id on every page of the pager (the ad pages share the weather page's ids). */
	private static List<String> texts(ViewPager pager, int id) {
		List<String> texts = new ArrayList<String>();
		// ViewPager keeps only some pages as child views, so only the pages currently attached are
		// searched, and pages without that id are skipped.
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView t = pager.getChildAt(i).findViewById(id);
			if (t != null) {
				texts.add(t.getText().toString());
			}
		}
		return texts;
	}
}
