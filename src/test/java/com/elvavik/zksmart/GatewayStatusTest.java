package com.elvavik.zksmart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.CloudStandIn;

/** The status and control panel of one gateway (HomeDeviceStatuActivity). */
@RunWith(RobolectricTestRunner.class)
public class GatewayStatusTest extends CloudTestBase {

	/**
	 * What ActivityDevices does on a tap on the row of gateway 10 "Home" for the host (member 1):
	 * the session and the gateway in the app store and the GWid prefs, and the extras it passes.
	 */
	static Intent openHome(CloudStandIn cloud) {
		Cloud.registerPhone(cloud, 1);
		Zksmart.zksmart.editShare("SID", "sid-host-0001");
		Zksmart.zksmart.editShare("gwid", "10");
		Zksmart.zksmart.editShare("gwMac", "ACCF23000001");
		Zksmart.zksmart.editShare("isHost", "1");
		// This keeps the GWid preferences, the app store and the gwid extra below all naming the
		// same gateway, 10.
		Zksmart.zksmart.getSharedPreferences("GWid", 0).edit().putString("gwid", "10").commit();
		// putExtras copies the bundle's gwid, name and effective entries into the intent.
		Bundle b = new Bundle();
		b.putString("gwid", "10");
		b.putString("name", "Home");
		b.putString("effective", "2026-12-31");
		return new Intent(Zksmart.zksmart, HomeDeviceStatuActivity.class).putExtras(b);
	}

	/**
	 * Returns the resource id that Robolectric's shadow recorded when the shown drawable was
	 * created, so an icon can be compared with an R.drawable id.
	 */
	static int shownRes(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Writes one key of the first gateway's status object under the state lock, the same lock
	 * status() takes. For example, setStatus("ejector", "1") makes status("ejector") return "1"
	 * until a command changes it.
	 */
	private void setStatus(String key, String value) {
		synchronized (cloud.state()) {
			JsonObject g = cloud.state().getAsJsonArray("gateways").get(0).getAsJsonObject();
			g.getAsJsonObject("status").addProperty(key, value);
		}
	}

	/**
	 * Throws if the key is absent, because Gson's get returns null and getAsString is then called
	 * on null.
	 */
	private String status(String key) {
		synchronized (cloud.state()) {
			JsonObject g = cloud.state().getAsJsonArray("gateways").get(0).getAsJsonObject();
			return g.getAsJsonObject("status").get(key).getAsString();
		}
	}

	@Test
	public void armingChangesTheGatewayAndTheNextPollShowsIt() {
		// setup() takes the activity through create, start and resume before the test touches it.
		ActivityController<HomeDeviceStatuActivity> c = Robolectric.buildActivity(HomeDeviceStatuActivity.class,
				openHome(cloud)).setup();
		HomeDeviceStatuActivity a = c.get();
		ImageView state = a.findViewById(R.id.status_img);
		ImageView wifi = a.findViewById(R.id.status_wifi);
		// The wifi icon reaching wifi_3 shows that the first status reply has been drawn, so the
		// state icon is checked only after that.
		Wait.until(() -> shownRes(wifi) == R.drawable.wifi_3);
		assertEquals(R.drawable.afs, shownRes(state));

		a.findViewById(R.id.open).performClick();
		Wait.until(() -> "1".equals(status("distributedstate")));
		Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(a.getString(R.string.ConfigActivity_Execute_successfully), ShadowToast.getTextOfLatestToast());

		// Pausing and resuming makes the screen read the status again, and the state icon then
		// changes from afs to afs_a.
		c.pause().resume();
		Wait.until(() -> shownRes(state) == R.drawable.afs_a);
		c.pause().stop().destroy();
	}

	@Test
	public void commandToAnOfflineGatewayShowsFailure() {
		synchronized (cloud.state()) {
			// The gateway is marked offline before the screen opens, so its first status read
			// already sees it.
			cloud.state().getAsJsonArray("gateways").get(0).getAsJsonObject().addProperty("isonline", "0");
		}
		ActivityController<HomeDeviceStatuActivity> c = Robolectric.buildActivity(HomeDeviceStatuActivity.class,
				openHome(cloud)).setup();
		HomeDeviceStatuActivity a = c.get();

		a.findViewById(R.id.alarm).performClick();
		Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(a.getString(R.string.ConfigActivity_Execute_failed), ShadowToast.getTextOfLatestToast());
		assertEquals("0", status("signalsound"));
		c.pause().stop().destroy();
	}

	@Test
	public void sprayStopDoesNotReplayThePreviousButton() {
		// The spray starts as on, so the later "0" proves that the stop command was applied.
		setStatus("ejector", "1");
		synchronized (cloud.state()) {
			// Seeds the member list with the phone number that is typed into the spray dialog
			// below.
			cloud.state().getAsJsonObject("appsync").addProperty("1|0|memberinfo",
					"[{\"userName\":\"Alex\",\"phoneNum\":\"13800000001\"}]");
		}
		ActivityController<HomeDeviceStatuActivity> c = Robolectric.buildActivity(HomeDeviceStatuActivity.class,
				openHome(cloud)).setup();
		HomeDeviceStatuActivity a = c.get();
		TextView siren = a.findViewById(R.id.tv_siren);
		String start = a.getString(R.string.home_device_statu_tv_start_siren);
		ImageView wifi = a.findViewById(R.id.status_wifi);
		// This waits for the first status to be drawn before the alarm is pressed.
		Wait.until(() -> shownRes(wifi) == R.drawable.wifi_3);
		// siren on, then stopped at the gateway: the next poll shows it off
		a.findViewById(R.id.alarm).performClick();
		// The label leaving the start text means the siren is shown as on.
		Wait.until(() -> !start.contentEquals(siren.getText()));
		// This simulates the siren being stopped at the gateway itself; the resume then makes the
		// screen re-read it.
		setStatus("signalsound", "0");
		c.pause().resume();
		Wait.until(() -> start.contentEquals(siren.getText()));

		a.findViewById(R.id.spray_btn).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		// The dialog fills its userPhone field after it opens, so the number is typed only once
		// that field is read back non-null.
		Wait.until(() -> ReflectionHelpers.getField(input, "userPhone") != null);
		((EditText) input.findViewById(R.id.et_input)).setText("13800000001");
		// Clears the alarm's earlier toast, so that the wait below sees only the reply to this
		// confirm.
		ShadowToast.reset();
		input.findViewById(R.id.input_sure).performClick();
		Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(a.getString(R.string.ConfigActivity_Execute_successfully), ShadowToast.getTextOfLatestToast());
		assertEquals("0", status("ejector"));
		// The siren label still showing the start text checks that confirming the spray did not
		// run the earlier alarm action again.
		assertEquals(start, siren.getText().toString());
		c.pause().stop().destroy();
	}
}
