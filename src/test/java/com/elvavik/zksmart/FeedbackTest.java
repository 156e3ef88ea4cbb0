package com.elvavik.zksmart;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The feedback form checks its fields and posts a complete form to the cloud. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends CloudTestBase {

	@Test
	public void emptyContactIsRefusedAndFullFormReachesCloud() {
		// The session id is set before the form opens, and the stored entry is checked against
		// member 1.
		Zksmart.zksmart.editShare("SID", "sid-host-0001");
		FeedbackActivity form = Robolectric.setupActivity(FeedbackActivity.class);
		((EditText) form.findViewById(R.id.yourname)).setText("Alex");
		((EditText) form.findViewById(R.id.appraise_content)).setText("Works well");
		// The missing-contact toast is read at once, so the check happens before any request.
		form.findViewById(R.id.commit).performClick();
		assertEquals(form.getString(R.string.FeedbackActivity_input_contact), ShadowToast.getTextOfLatestToast());

		((EditText) form.findViewById(R.id.yournum)).setText("13800000001");
		form.findViewById(R.id.commit).performClick();
		// Finishing comes only after the cloud has accepted the post, so the thanks toast and the
		// stored entry are checked after it.
		Wait.until(form::isFinishing);
		assertEquals(form.getString(R.string.FeedbackActivity_thanks), ShadowToast.getTextOfLatestToast());
		synchronized (cloud.state()) {
			JsonArray feedback = cloud.state().getAsJsonArray("feedback");
			// Exactly one entry shows that the refused first submit posted nothing.
			assertEquals(1, feedback.size());
			JsonObject f = feedback.get(0).getAsJsonObject();
			assertEquals(1, f.get("member").getAsInt());
			assertEquals("13800000001", f.get("tel").getAsString());
			assertEquals("Works well", f.get("content").getAsString());
		}
	}
}
