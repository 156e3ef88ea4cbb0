package com.elvavik.zksmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavik.zksmart.db.DBManager;
import com.elvavik.zksmart.view.XListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Notices: the paged list, and one notice opened from the list or from the message centre. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest extends CloudTestBase {

	@Before
	public void setUp() throws Exception {
		Zksmart.zksmart.editShare("SID", "sid-host-0001");
	}

	@Test
	public void noticesComeInPagesOfTwentyAndATapShowsOne() {
		// Adds 22 notices with ids 101 to 122, each published on day i. For example, i = 3 gives
		// "2024-06-03 08:00:00", so notice 22 is the newest.
		synchronized (cloud.state()) {
			JsonArray notices = cloud.state().getAsJsonArray("notices");
			for (int i = 1; i <= 22; i++) {
				JsonObject n = new JsonObject();
				n.addProperty("id", String.valueOf(100 + i));
				n.addProperty("title", "Notice " + i);
				n.addProperty("content", "Content of notice " + i);
				n.addProperty("publishtime", String.format("2024-06-%02d 08:00:00", i));
				notices.add(n);
			}
		}
		NoticeDetailListActivity page = Robolectric.setupActivity(NoticeDetailListActivity.class);
		XListView list = page.findViewById(R.id.notice_list);
		// rows() leaves out header and footer views, so 20 counts only notices.
		Wait.until(() -> rows(list) == 20);
		// The footer sits at the last adapter position; tapping its content view asks for the next
		// page.
		list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
		Wait.until(() -> rows(list) == 25);
		// pulling down reloads the first page
		page.onRefresh();
		Wait.until(() -> rows(list) == 20);

		// Item position 1 is expected to open notice 122, the one with the latest publish day.
		shadowOf((ListView) list).performItemClick(1);
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals("122", open.getStringExtra("id"));
		NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, open).setup().get();
		TextView content = detail.findViewById(R.id.content);
		Wait.until(() -> "Content of notice 22".equals(content.getText().toString()));
		assertEquals("Notice 22", ((TextView) detail.findViewById(R.id.notice_title)).getText().toString());
	}

	@Test
	public void noticeMessageOpensThatNotice() {
		new DBManager(RuntimeEnvironment.getApplication())
				.insertHint(MessagesTest.hint(2, "notice", "Maintenance on Sunday", "2024-05-10 18:30"));
		MsgActivity msgs = Robolectric.setupActivity(MsgActivity.class);
		shadowOf((ListView) msgs.findViewById(R.id.msg_list)).performItemClick(0);
		Intent open = shadowOf(msgs).getNextStartedActivity();
		NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, open).setup().get();
		TextView content = detail.findViewById(R.id.content);
		Wait.until(() -> "The service is paused from 02:00 to 03:00.".equals(content.getText().toString()));
	}

	@Test
	public void noticeMessageOpenedOfflineKeepsTheScreen() throws Exception {
		cloud.stop();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), NoticeDetailActivity.class)
				.putExtra("msg", MessagesTest.hint(2, "notice", "Maintenance on Sunday", "2024-05-10 18:30"));
		NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, open).setup().get();
		// the failed request's reply reaches the screen
		Thread.sleep(1000);
		// Idling the main looper delivers the failed reply to the screen, and the screen must not
		// finish because of it.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(detail.isFinishing());
		cloud = Cloud.start();
	}

	@Test
	public void noticeThatMentionsMustRevalidateIsShown() {
		String text = "Browsers now must-revalidate cached pages of the portal.";
		synchronized (cloud.state()) {
			JsonObject n = new JsonObject();
			n.addProperty("id", "4");
			n.addProperty("title", "Portal caching");
			n.addProperty("content", text);
			n.addProperty("publishtime", "2024-06-01 08:00:00");
			cloud.state().getAsJsonArray("notices").add(n);
		}
		// Opens the detail by the id extra alone; the notice text must reach the screen unchanged.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), NoticeDetailActivity.class).putExtra("id", "4");
		NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, open).setup().get();
		TextView content = detail.findViewById(R.id.content);
		Wait.until(() -> text.equals(content.getText().toString()));
	}

	/**
	 * Counts only data rows; for example, 20 notices with one header and one footer give an
	 * adapter count of 22 and a result of 20.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
