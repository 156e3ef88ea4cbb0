/*
 * Walks a visitor from the identity screen through the invitation form and the naming screen to
 * the gateway list. On the way it checks what the join wrote into the cloud state: a member record
 * with the typed name, whose sid the app saved as "SID", and a non-host user entry on the first
 * gateway. A second test feeds InvitedActivity.response a failed reply directly and expects its
 * error text as a toast and no next screen.
 */
package com.elvavik.zksmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** A visitor joins gateway 10 "Home" with its invitation code and reaches the gateway list. */
@RunWith(RobolectricTestRunner.class)
public class VisitorJoinTest extends CloudTestBase {

	@Test
	public void visitorJoinsWithTheInvitationCode() {
		SelectIdentityActivity select = Robolectric.setupActivity(SelectIdentityActivity.class);
		select.findViewById(R.id.id_visitor).performClick();
		InvitedActivity invited = Robolectric
				.buildActivity(InvitedActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
		((EditText) invited.findViewById(R.id.et_invi_code)).setText("K7Q2M9");
		((EditText) invited.findViewById(R.id.et_invi_name)).setText("Robin");
		((EditText) invited.findViewById(R.id.et_invi_tel)).setText("13900000003");
		invited.findViewById(R.id.invi_commit).performClick();

		// Peek instead of get, so the intent stays queued for the assertions below; the reply
		// arrives on a worker thread, hence the wait.
		Wait.until(() -> shadowOf(invited).peekNextStartedActivity() != null);
		Intent next = shadowOf(invited).getNextStartedActivity();
		assertEquals(SetNameActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("ACCF23000001", next.getStringExtra("mac"));
		assertNotNull(next.getStringExtra("iscustom"));
		synchronized (cloud.state()) {
			JsonObject me = null;
			// Keeps the last member whose phonemac matches this phone; if none matches, me stays
			// null and the next line fails with a NullPointerException instead of an assertion
			// message.
			for (JsonElement m : cloud.state().getAsJsonArray("members")) {
				if (Zksmart.zksmart.getPhoneMac().equals(m.getAsJsonObject().get("phonemac").getAsString())) {
					me = m.getAsJsonObject();
				}
			}
			assertEquals("Robin", me.get("truename").getAsString());
			assertEquals(me.get("sid").getAsString(), Zksmart.zksmart.getShareVlues("SID"));
			JsonObject home = cloud.state().getAsJsonArray("gateways").get(0).getAsJsonObject();
			// Index 2 is the gateway's third user, which is where the assertions expect the
			// visitor's entry.
			JsonObject user = home.getAsJsonArray("users").get(2).getAsJsonObject();
			assertEquals(me.get("id").getAsInt(), user.get("member").getAsInt());
			assertEquals("0", user.get("ishost").getAsString());
		}

		ConnectivityManager cm = (ConnectivityManager) invited.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow ConnectivityManager is made to report a connected Wi-Fi network before the
		// naming screen is built and committed.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		SetNameActivity done = Robolectric.buildActivity(SetNameActivity.class, next).setup().get();
		done.findViewById(R.id.commit_setname).performClick();
		assertEquals(ActivityDevices.class.getName(),
				shadowOf(done).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLoginThatFailsAfterTheJoinShowsItsError() {
		InvitedActivity invited = Robolectric.setupActivity(InvitedActivity.class);
		// Feeds a status-200 reply whose result is 0 straight into response, with no form filled
		// in; idling the main looper then lets the posted toast appear.
		invited.response(200, "{\"result\":0,\"error\":\"This phone is not registered\"}", 2);
		ShadowLooper.idleMainLooper();
		assertEquals("This phone is not registered", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(invited).getNextStartedActivity());
	}
}
