/*
 * Works on the remote-control slots, reached by tapping entry 2 and then group 21 in the settings
 * tree. The tests check the first gateway's device list in the cloud state and the group's status
 * saved in the user-config file. They cover adding a remote through a typed code and a name and
 * then deleting it, clearing all slots when the file cannot be written, and that the slots
 * reloaded after a clear reach the list only while the main looper runs.
 */
package com.elvavik.zksmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.elvavik.zksmart.entity.ConfigData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Wireless accessories: add a remote by a typed code and a name, then delete it. */
@RunWith(RobolectricTestRunner.class)
public class WirelessTest extends CloudTestBase {

	/** Opens the remote-control group's 16 slots from the settings tree. */
	private WirelessActivity openRemoteSlots() {
		ConfigActivity top = SettingsTreeTest.openSettings(cloud);
		ConfigActivity wireless = Robolectric.buildActivity(ConfigActivity.class, SettingsTreeTest.tap(top, 2)).setup().get();
		WirelessActivity slots = Robolectric.buildActivity(WirelessActivity.class, SettingsTreeTest.tap(wireless, 21)).setup().get();
		ListView list = slots.findViewById(R.id.lv_config);
		Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 16);
		return slots;
	}

	private JsonArray devices() {
		synchronized (cloud.state()) {
			// Returns a deep copy taken under the state's lock, so callers can walk it after the
			// lock is released without seeing later changes.
			return cloud.state().getAsJsonArray("gateways").get(0).getAsJsonObject().getAsJsonArray("devices").deepCopy();
		}
	}

	private boolean remoteAtStandIn() {
		for (com.google.gson.JsonElement e : devices()) {
			// A device whose typeno is "014" counts as the remote; one such device on the first
			// gateway is enough.
			if ("014".equals(e.getAsJsonObject().get("typeno").getAsString())) {
				return true;
			}
		}
		return false;
	}

	/** The saved slots of the remotes group (config id 21) in UserConfigs.json. */
	private String savedRemotes() {
		String json = SettingsTreeTest.read(SettingsTreeTest.USER_CONFIG);
		try {
			// Any exception while parsing is swallowed and yields an empty string, so the waits
			// that call this simply poll again.
			for (ConfigData cd : new com.google.gson.Gson().fromJson(json, com.elvavik.zksmart.entity.Config.class).getConfig()) {
				if (cd.getId() == 21) {
					return String.valueOf(cd.getStatus());
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	@Test
	public void clearingWhenTheFileCannotBeWrittenIsReported() {
		WirelessActivity slots = openRemoteSlots();
		ListView list = slots.findViewById(R.id.lv_config);
		SettingsTreeTest.USER_CONFIG.delete();
		// A directory at the file's path makes the write fail; the finally block removes it so
		// later tests find the path free.
		SettingsTreeTest.USER_CONFIG.mkdir(); // a folder holds the file's name
		try {
			slots.findViewById(R.id.titlebar_clear).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Wait.until(() -> slots.getString(R.string.ConfigActivity_Execute_failed).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			SettingsTreeTest.USER_CONFIG.delete();
		}
	}

	@Test
	public void addedRemoteFillsSlotAndDeleteEmptiesIt() {
		ConfigActivity top = SettingsTreeTest.openSettings(cloud);
		ConfigActivity wireless = Robolectric.buildActivity(ConfigActivity.class, SettingsTreeTest.tap(top, 2)).setup().get();
		Intent group = SettingsTreeTest.tap(wireless, 21);
		WirelessActivity slots = Robolectric.buildActivity(WirelessActivity.class, group).setup().get();
		ListView list = slots.findViewById(R.id.lv_config);
		Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 16);

		list.getAdapter().getView(0, null, list).findViewById(R.id.add).performClick();
		IntentForResult scan = shadowOf(slots).getNextStartedActivityForResult();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		// The first child of the capture screen's content view is the entry form: child 0 is the
		// code field and child 1 is the button that sets the result.
		ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("7F3A9C2E09");
		form.getChildAt(1).performClick();
		// The two activities are built separately, so the capture screen's result code and intent
		// are handed to the slots screen by hand.
		shadowOf(slots).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.et_input)).setText("Gate");
		name.findViewById(R.id.input_sure).performClick();
		Wait.until(() -> remoteAtStandIn() && savedRemotes().contains("7F3A9C2E09"));
		// The newest device is the array's last one; its sensorcode "7F3A9C2E" is the typed code
		// "7F3A9C2E09" without its last two characters.
		JsonObject dev = devices().get(devices().size() - 1).getAsJsonObject();
		assertEquals("001", dev.get("deviceid").getAsString());
		assertEquals("Gate", dev.get("name").getAsString());
		assertEquals("7F3A9C2E", dev.get("sensorcode").getAsString());
		assertEquals("Gate", ((ConfigData) list.getAdapter().getItem(0)).getCmddata().getTitle());

		list.getAdapter().getView(0, null, list).findViewById(R.id.del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until(() -> !remoteAtStandIn() && !savedRemotes().contains("7F3A9C2E09"));
		assertNull(((ConfigData) list.getAdapter().getItem(0)).getCmddata().getData());
	}

	@Test
	public void slotsReloadedAfterDeleteAllReachTheListOnTheUiThread() {
		WirelessActivity slots = openRemoteSlots();
		ListView list = slots.findViewById(R.id.lv_config);

		Object first = list.getAdapter().getItem(0);
		slots.findViewById(R.id.titlebar_clear).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String done = slots.getString(R.string.ConfigActivity_Execute_successfully);
		// the gateway has cleared the group and the screen reloads its slots
		Wait.stepUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		// While the looper stands still, item 0 must stay the same object: the reload may finish
		// on another thread but must not change the list there.
		Wait.holds(() -> list.getAdapter().getItem(0) == first);
		// Once the looper runs again, 16 reloaded slots replace the old ones, which shows as item
		// 0 being a different object.
		Wait.until(() -> list.getAdapter().getCount() == 16 && list.getAdapter().getItem(0) != first);
	}
}
