package com.elvavik.zksmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Personal details load from the cloud, go to each gateway by command 028, then to the cloud. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDetailsTest extends CloudTestBase {

	/** Opens the screen and waits until its loading (member info, then gateways to notify) is over. */
	private static PersonMsgActivity open() {
		PersonMsgActivity screen = Robolectric.setupActivity(PersonMsgActivity.class);
		// The screen shows a dialog while it loads, and the dialog closing marks the end of both
		// loads. Waiting for it means the fields already hold the loaded values before a test
		// reads or edits them.
		Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		return screen;
	}

	private static void commit(PersonMsgActivity screen, String name, String phone) {
		((EditText) screen.findViewById(R.id.username)).setText(name);
		((EditText) screen.findViewById(R.id.userphone)).setText(phone);
		screen.findViewById(R.id.commit_userinfo).performClick();
	}

	private String stored(int memberId, String key) {
		synchronized (cloud.state()) {
			for (JsonElement m : cloud.state().getAsJsonArray("members")) {
				if (m.getAsJsonObject().get("id").getAsInt() == memberId) {
					JsonElement v = m.getAsJsonObject().get(key);
					return v == null ? null : v.getAsString();
				}
			}
			return null;
		}
	}

	private String memberInfo() {
		synchronized (cloud.state()) {
			return cloud.state().getAsJsonObject("appsync").get("1|0|memberinfo").getAsString();
		}
	}

	@Test
	public void commitSendsPhoneToGatewayThenSavesAtCloud() {
		Cloud.registerPhone(cloud, 1);
		Zksmart.zksmart.editShare("SID", "sid-host-0001");
		synchronized (cloud.state()) {
			// Seeds the synced member info so the screen prefills "Alex" and "13800000001", which
			// proves the load path before the edit.
			cloud.state().getAsJsonObject("appsync").addProperty("1|0|memberinfo",
					"[{\"userName\":\"Alex\",\"phoneNum\":\"13800000001\",\"phoneMac\":\"x\"}]");
		}
		PersonMsgActivity screen = open();
		assertEquals("Alex", ((EditText) screen.findViewById(R.id.username)).getText().toString());
		assertEquals("13800000001", ((EditText) screen.findViewById(R.id.userphone)).getText().toString());

		commit(screen, "Alexa", "13900000009");
		// Both the member record and the synced member info must change; waiting on only one could
		// pass before the other write lands.
		Wait.until(() -> "Alexa".equals(stored(1, "truename")) && memberInfo().contains("Alexa"));
		assertEquals("13900000009", stored(1, "tel"));
		// Gateway ACCF23000001 must have received command 028, whose data ends with the new phone
		// number.
		assertTrue(cloud.commands().contains("ACCF23000001 028 0113900000009"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void firstTimeUserWithoutGatewayCanCommit() {
		synchronized (cloud.state()) {
			// Member 3 exists at the cloud under this phone's mac and SID, but no gateway is
			// registered for it, so the commit must save without sending any gateway command.
			JsonObject m = new JsonObject();
			m.addProperty("id", 3);
			m.addProperty("phonemac", Zksmart.zksmart.getPhoneMac());
			m.addProperty("sid", "sid-new-0003");
			cloud.state().getAsJsonArray("members").add(m);
		}
		Zksmart.zksmart.editShare("SID", "sid-new-0003");
		commit(open(), "Kim", "13700000007");
		Wait.until(() -> "Kim".equals(stored(3, "truename")));
		assertEquals("13700000007", stored(3, "tel"));
		assertTrue(cloud.commands().isEmpty());
	}

	@Test
	public void commitWithoutTheGatewayListSaysItFailed() throws Exception {
		Zksmart.zksmart.editShare("SID", "sid-host-0001");
		cloud.stop();
		PersonMsgActivity screen = open();
		commit(screen, "Alexa", "13900000009");
		Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(screen.getString(R.string.ConfigActivity_Execute_failed), ShadowToast.getTextOfLatestToast());
		cloud = Cloud.start();
	}
}
