package com.elvavik.zksmart;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Admin password: new and again must match; the gateway takes the change only with the right old password. */
@RunWith(RobolectricTestRunner.class)
public class AdminPasswordTest extends CloudTestBase {

	private String password() {
		synchronized (cloud.state()) {
			return cloud.state().getAsJsonArray("gateways").get(0).getAsJsonObject().get("password").getAsString();
		}
	}

	/**
	 * Fills old, new and repeat fields in that order, then clicks confirm; the screen's reaction
	 * is left for the caller to check.
	 */
	private void change(CheckPassWardActivity screen, String old, String neu, String again) {
		((EditText) screen.findViewById(R.id.et_org)).setText(old);
		((EditText) screen.findViewById(R.id.et_new)).setText(neu);
		((EditText) screen.findViewById(R.id.et_again)).setText(again);
		screen.findViewById(R.id.btn_check).performClick();
	}

	@Test
	public void rightOldPasswordChangesItAtTheGateway() {
		// The settings tree is walked with SettingsTreeTest.tap, and each returned intent starts
		// the next screen.
		ConfigActivity top = SettingsTreeTest.openSettings(cloud);
		ConfigActivity more = Robolectric.buildActivity(ConfigActivity.class, SettingsTreeTest.tap(top, 3)).setup().get();
		CheckPassWardActivity screen = Robolectric.buildActivity(CheckPassWardActivity.class, SettingsTreeTest.tap(more, 105))
				.setup().get();

		// New and repeat differ, so the error toast is read at once without waiting, which shows
		// that this check needs no cloud round trip.
		change(screen, "123456", "4321", "4322");
		assertEquals(screen.getString(R.string.ChangePassWardActivity_password_input_error), ShadowToast.getTextOfLatestToast());

		// The old password is wrong; the refusal comes back asynchronously, hence the wait, and
		// the stored password must stay "123456".
		change(screen, "000000", "4321", "4321");
		String refused = screen.getString(R.string.CheckPassWardActivity_password_change_error);
		Wait.until(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("123456", password());

		// With the right old password and matching fields the screen finishes itself, and only
		// after that is the stored value "4321".
		change(screen, "123456", "4321", "4321");
		Wait.until(() -> screen.isFinishing());
		assertEquals("4321", password());
	}
}
