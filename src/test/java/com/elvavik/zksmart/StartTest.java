/*
 * Drives the launcher activity, which it finds through the package manager, and then the identity
 * screen, checking which activity each click starts. The first test clicks the welcome button in
 * two fresh launches and expects the identity screen both times. After the first click the
 * "isfirst" preference must read "1". The second test clicks the host choice and then the visitor
 * choice on one screen.
 */
package com.elvavik.zksmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** First run and the choice of identity: the launcher's welcome pager and the two identities. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@SuppressWarnings("unchecked")
	@Test
	public void firstRunWelcomeLeadsToSelectIdentity() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.elvavik.zksmart");
		// The launcher class is resolved by name from the launch intent, so the test names no
		// launcher class; this cast is the unchecked one the annotation allows.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		ViewPager pager = splash.findViewById(R.id.s_pager);
		assertEquals(2, pager.getAdapter().getCount());

		splash.findViewById(R.id.btn_wel).performClick();

		// getNextStartedActivity removes the intent it returns, so each later check sees only
		// activities started after it.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(SelectIdentityActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", Zksmart.zksmart.getShareVlues("isfirst"));

		// a later start that is not logged in (never registered, or no network) leads there again
		splash = Robolectric.buildActivity(launcher, launch).setup().get();
		splash.findViewById(R.id.btn_wel).performClick();
		assertEquals(SelectIdentityActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void hostAndVisitorChoices() {
		SelectIdentityActivity select = Robolectric.setupActivity(SelectIdentityActivity.class);
		select.findViewById(R.id.id_hose).performClick();
		assertEquals(ConnetHintActivity.class.getName(),
				shadowOf(select).getNextStartedActivity().getComponent().getClassName());
		// The same screen is used again: the host intent was already taken from the queue, so this
		// reads only the visitor's intent.
		select.findViewById(R.id.id_visitor).performClick();
		assertEquals(InvitedActivity.class.getName(),
				shadowOf(select).getNextStartedActivity().getComponent().getClassName());
	}
}
