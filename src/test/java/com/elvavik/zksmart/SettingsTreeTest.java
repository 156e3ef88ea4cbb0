package com.elvavik.zksmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elvavik.zksmart.entity.CmdData;
import com.elvavik.zksmart.entity.Config;
import com.elvavik.zksmart.entity.ConfigData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import standin.CloudStandIn;

/**
 * Gateway settings tree: the default tree loads, a submenu lists its children, a toggle goes to the gateway, the
 * tree reopens whole.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTreeTest extends CloudTestBase {
	/**
	 * The path is relative, so it resolves against the test's working directory. Tests delete it
	 * to force the tree to start from its defaults.
	 */
	static final File USER_CONFIG = new File("sdcard/ZkSmart/file/UserConfigs.json");

	/** Logs member 1 in, then taps the settings icon of its gateway 10 in the gateway list. */
	static ConfigActivity openSettings(CloudStandIn cloud) {
		// Both files are removed first, so no tree written by an earlier test is read.
		USER_CONFIG.delete();
		new File("sdcard/ZkSmart/file/config.json").delete();
		Cloud.registerPhone(cloud, 1);
		ADActivity splash = Robolectric.setupActivity(ADActivity.class);
		Wait.until(() -> Zksmart.zksmart.getShareVlues("SID") != null);
		splash.findViewById(R.id.btn_wel).performClick();
		ActivityDevices devices = Robolectric.buildActivity(ActivityDevices.class, shadowOf(splash).getNextStartedActivity())
				.setup().get();
		ListView list = devices.findViewById(R.id.pullrefresh);
		// One row is expected: the gateway registered for member 1.
		Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.dev_set).performClick();
		return Robolectric.buildActivity(ConfigActivity.class, shadowOf(devices).getNextStartedActivity()).setup().get();
	}

	/** Waits for the settings list of a screen and taps the row of that config id; returns the screen it starts. */
	static Intent tap(Activity screen, int id) {
		ListView list = screen.findViewById(R.id.config_list);
		// row gives -1 until the adapter exists and holds that id, so this waits for the load.
		Wait.until(() -> row(list, id) >= 0);
		int p = row(list, id);
		list.performItemClick(list.getAdapter().getView(p, null, list), p, 0);
		return shadowOf(screen).getNextStartedActivity();
	}

	static int row(ListView list, int id) {
		// The adapter is checked on every pass, so a list that has no adapter yet gives -1 instead
		// of throwing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (((ConfigData) list.getAdapter().getItem(i)).getId() == id) {
				return i;
			}
		}
		return -1;
	}

	static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Any read error, such as a missing file, gives "" so callers' waits keep polling.
			return "";
		}
	}

	/** The cmddata of a config id in a settings tree JSON, or null. */
	static CmdData cmd(String json, int id) {
		// Any parse failure gives null. For example, the "" that appsync returns before the first
		// sync parses to null with Gson, getConfig then throws, and the catch turns that into
		// null.
		try {
			for (ConfigData cd : new Gson().fromJson(json, Config.class).getConfig()) {
				if (cd.getId() == id) {
					return cd.getCmddata();
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/** The slots stored as the status of a wireless group (config id) in a settings tree JSON. */
	static List<CmdData> slots(String json, int id) {
		for (ConfigData cd : new Gson().fromJson(json, Config.class).getConfig()) {
			if (cd.getId() == id) {
				// The status holds a JSON array of CmdData as a string, parsed here into the slot
				// list; unlike cmd, a parse error here fails the test.
				return new Gson().fromJson(cd.getStatus(), new TypeToken<List<CmdData>>() {
				}.getType());
			}
		}
		return null;
	}

	static String appsync(CloudStandIn cloud) {
		synchronized (cloud.state()) {
			com.google.gson.JsonElement e = cloud.state().getAsJsonObject("appsync").get("1|10|config");
			// Gives "" while the tree has not been synced yet, which cmd then reads as null.
			return e == null ? "" : e.getAsString();
		}
	}

	@Test
	public void submenuListsChildrenAndToggleReachesGatewayAndStoredConfigs() {
		ConfigActivity top = openSettings(cloud);
		ConfigActivity more = Robolectric.buildActivity(ConfigActivity.class, tap(top, 3)).setup().get();
		ListView list = more.findViewById(R.id.config_list);
		Wait.until(() -> row(list, 32) >= 0);
		// Config id 3 opens a submenu of 22 rows, one of them id 32.
		assertEquals(22, list.getAdapter().getCount());

		View item = list.getAdapter().getView(row(list, 32), null, list);
		item.findViewById(R.id.swich_cmd).performClick();
		// Tapping the toggle flips row 32's data to "0". The synced tree must show it, and the
		// gateway must receive command 022 with data 0.
		Wait.until(() -> cmd(appsync(cloud), 32) != null && "0".equals(cmd(appsync(cloud), 32).getData()));
		assertTrue(cloud.commands().contains("ACCF23000001 022 0"));
		synchronized (cloud.state()) {
			assertEquals("0", cloud.state().getAsJsonArray("gateways").get(0).getAsJsonObject()
					.getAsJsonObject("settings").get("022").getAsString());
		}
		// The same change must also reach the local user file.
		assertEquals("0", cmd(read(USER_CONFIG), 32).getData());

		// reopened after the change, the tree is whole every time
		for (int i = 0; i < 3; i++) {
			// Reopening from the top screen's intent rebuilds the tree, and three rounds check
			// that no reopen loses submenu rows.
			ConfigActivity again = Robolectric.buildActivity(ConfigActivity.class, top.getIntent()).setup().get();
			ListView sub = Robolectric.buildActivity(ConfigActivity.class, tap(again, 3)).setup().get()
					.findViewById(R.id.config_list);
			Wait.until(() -> row(sub, 32) >= 0);
			assertEquals(22, sub.getAdapter().getCount());
		}
	}

	@Test
	public void treeOpensFromTheDefaultsWithoutTheUserFileAndAFailedSaveIsReported() {
		ConfigActivity top = openSettings(cloud);
		Intent more = tap(top, 3);
		// The file is deleted after the submenu intent is taken but before reopening, so the top
		// screen must rebuild its four rows from the defaults.
		USER_CONFIG.delete();
		ListView list = Robolectric.buildActivity(ConfigActivity.class, top.getIntent()).setup().get()
				.findViewById(R.id.config_list);
		Wait.until(() -> row(list, 5) >= 0);
		assertEquals(4, list.getAdapter().getCount());

		// the file cannot be written (a folder holds its name): the change reaches the gateway, the save reports failure
		ConfigActivity sub = Robolectric.buildActivity(ConfigActivity.class, more).setup().get();
		ListView subList = sub.findViewById(R.id.config_list);
		Wait.until(() -> row(subList, 32) >= 0);
		// A folder at the file's path makes the save fail, while the gateway command still goes
		// out.
		USER_CONFIG.mkdir();
		try {
			subList.getAdapter().getView(row(subList, 32), null, subList).findViewById(R.id.swich_cmd).performClick();
			Wait.until(() -> sub.getString(R.string.ConfigActivity_Execute_failed).equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(cloud.commands().contains("ACCF23000001 022 0"));
		} finally {
			// Deleting the empty folder frees the path for later tests.
			USER_CONFIG.delete();
		}
	}

	@Test
	public void downloadedSettingsGiveEachWirelessGroupOnlyItsOwnSlots() {
		ConfigActivity top = openSettings(cloud);
		ListView list = top.findViewById(R.id.config_list);
		Wait.until(() -> row(list, 5) >= 0);
		// The tree saved while opening is kept both to compare against and to hand back later as
		// the cloud's reply.
		String stored = read(USER_CONFIG);
		// a reply that holds no settings leaves the stored ones
		top.response(200, "{\"result\":1,\"data\":{\"data\":null}}", 19);
		assertEquals(stored, read(USER_CONFIG));

		// the gateway has an SOS button (group 22, slots 001-016) and a door sensor (group 23, slots 001-032)
		top.response(200, "{\"result\":1,\"data\":[{\"typeno\":\"015\",\"deviceid\":\"001\",\"title\":\"SOS\","
				+ "\"sensorcode\":\"11\",\"type\":\"1\"},{\"typeno\":\"016\",\"deviceid\":\"002\",\"title\":\"Door\","
				+ "\"sensorcode\":\"22\",\"type\":\"1\"}]}", 14);
		// This reply returns the stored tree under flag 19, after the flag-14 device list above:
		// typeno 015 as deviceid 001, typeno 016 as deviceid 002.
		JsonObject reply = new JsonObject();
		reply.addProperty("result", 1);
		reply.add("data", new JsonObject());
		reply.getAsJsonObject("data").addProperty("data", stored);
		top.response(200, reply.toString(), 19);
		// Slots are built from that device list: 16 for group 22 and 32 for group 23. Deviceid 002
		// lands at index 1 of group 23, titled "Door".
		assertEquals(16, slots(read(USER_CONFIG), 22).size());
		assertEquals(32, slots(read(USER_CONFIG), 23).size());
		assertEquals("Door", slots(read(USER_CONFIG), 23).get(1).getTitle());
	}

	@Test
	public void reloadedRowsReachTheListOnTheUiThread() {
		ConfigActivity top = openSettings(cloud);
		ActivityController<ConfigActivity> again = Robolectric.buildActivity(ConfigActivity.class, top.getIntent()).setup();
		ListView list = again.get().findViewById(R.id.config_list);
		Wait.until(() -> row(list, 5) >= 0);
		// back on the screen it reloads its rows
		again.pause().stop().restart();
		// While the rows reload, the list's own count must keep matching its adapter's; Wait.holds
		// checks this over a span of time, not once.
		Wait.holds(() -> list.getCount() == list.getAdapter().getCount());
		Wait.until(() -> row(list, 5) >= 0);
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void anotherGatewaysSettingsStartFromTheDefaultTreeWhenTheFileIsMissing() {
		// Gateway 11 is selected before opening. With no user file for it, the tree comes from the
		// defaults, where config id 11 holds function code 013.
		RuntimeEnvironment.getApplication().getSharedPreferences("Confings", 0).edit().putString("gw_id", "11").commit();
		ConfigActivity top = openSettings(cloud);
		ListView list = top.findViewById(R.id.config_list);
		Wait.until(() -> row(list, 5) >= 0);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("013", cmd(read(USER_CONFIG), 11).getFuncationCode());
	}
}
