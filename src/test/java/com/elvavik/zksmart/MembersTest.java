package com.elvavik.zksmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.CloudStandIn;

/** The members of gateway 10 "Home" and the host deleting the visitor. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest extends CloudTestBase {

	/** Logs this phone in as that seeded member and opens gateway 10 as the gateway list does. */
	static void openHome(CloudStandIn cloud, int memberId, String sid, String isHost) {
		Cloud.registerPhone(cloud, memberId);
		// The sid and the isHost flag must belong to the member id registered above. Host tests
		// pass member 1 with "1", and the visitor test passes member 2 with "0".
		Zksmart.zksmart.editShare("SID", sid);
		Zksmart.zksmart.editShare("gwid", "10");
		Zksmart.zksmart.editShare("gwMac", "ACCF23000001");
		Zksmart.zksmart.editShare("isHost", isHost);
	}

	static FamailyMemberActivity members() {
		Intent intent = new Intent(Zksmart.zksmart, FamailyMemberActivity.class);
		intent.putExtra("gwid", "10");
		FamailyMemberActivity a = Robolectric.buildActivity(FamailyMemberActivity.class, intent).setup().get();
		ListView list = a.findViewById(R.id.member_list);
		// Both counts are needed: the adapter can hold two members before the list has laid out
		// two child views, and the tests call getChildAt on those rows.
		Wait.until(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
		return a;
	}

	@Test
	public void hostDeletesTheVisitor() {
		openHome(cloud, 1, "sid-host-0001", "1");
		FamailyMemberActivity a = members();
		ListView list = a.findViewById(R.id.member_list);
		View host = list.getChildAt(0), visitor = list.getChildAt(1);
		assertEquals("Alex" + a.getString(R.string.MemberAdapter_master),
				((TextView) host.findViewById(R.id.mem_name)).getText().toString());
		// The host's own row hides its delete icon even when the host is viewing.
		assertEquals(View.GONE, host.findViewById(R.id.delect).getVisibility());
		assertEquals("Sam", ((TextView) visitor.findViewById(R.id.mem_name)).getText().toString());

		visitor.findViewById(R.id.delect).performClick();
		// Deleting needs the confirm dialog's positive button; the icon tap alone only opens the
		// dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		Wait.until(() -> cloud.commands().contains("ACCF23000001 028 02"));
		synchronized (cloud.state()) {
			JsonObject home = cloud.state().getAsJsonArray("gateways").get(0).getAsJsonObject();
			assertEquals(1, home.getAsJsonArray("users").size());
			assertTrue(!home.getAsJsonObject("phones").has("02"));
		}
		// The list drops to one row without the screen being reopened.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void withoutTheCloudOrANetworkTheStoredMembersAreShown() throws Exception {
		openHome(cloud, 1, "sid-host-0001", "1");
		members();
		cloud.stop();
		members();
		cloud = Cloud.start();

		ConnectivityManager net = (ConnectivityManager) Zksmart.zksmart.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the screen see no connection; the rows must still appear and
		// the last dialog must not be left showing.
		shadowOf(net).setActiveNetworkInfo(null);
		members();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void visitorHasNoDeleteIcons() {
		// Member 2 logs in as a non-host, with isHost "0", so no row, including the visitor's own,
		// shows a delete icon.
		openHome(cloud, 2, "sid-visitor-0002", "0");
		ListView list = members().findViewById(R.id.member_list);
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.delect).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.delect).getVisibility());
	}
}
