package com.elvavik.zksmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.elvavik.zksmart.view.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The invite button of the members' title bar opens the invitation code of the gateway. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest extends CloudTestBase {

	@Test
	public void inviteShowsAndSharesTheCode() {
		MembersTest.openHome(cloud, 1, "sid-host-0001", "1");
		FamailyMemberActivity members = MembersTest.members();
		members.findViewById(R.id.titlebar_invite).performClick();
		// getNextStartedActivity returns the intent passed to startActivity without launching it,
		// which is why the invite screen is built by hand below.
		Intent next = shadowOf(members).getNextStartedActivity();
		assertEquals(MemberInviActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("10", next.getStringExtra("gwid"));

		MemberInviActivity invi = Robolectric.buildActivity(MemberInviActivity.class, next).setup().get();
		TextView code = invi.findViewById(R.id.invicode);
		Wait.until(() -> "K7Q2M9".equals(code.getText().toString()));

		invi.findViewById(R.id.invi_btn).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof ShareDialog && share.isShowing());
		assertEquals("K7Q2M9", ((TextView) share.findViewById(R.id.share_content)).getText().toString());
	}
}
