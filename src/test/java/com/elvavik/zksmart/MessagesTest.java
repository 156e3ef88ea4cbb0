package com.elvavik.zksmart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.elvavik.zksmart.db.DBManager;
import com.elvavik.zksmart.entity.Hint;
import com.elvavik.zksmart.utils.HttpDownloadUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/** Message centre and video message. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends CloudTestBase {

	@Before
	public void setUp() throws Exception {
		Zksmart.zksmart.editShare("SID", "sid-host-0001");
	}

	@Test
	public void storedMessagesNewestFirstAndDeleteOne() {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		// The older hint is inserted first, so the list's reversed order shows that it sorts by
		// publish time, newest first.
		db.insertHint(hint(1, "warning", "Door opened", "2024-06-01 10:00"));
		db.insertHint(hint(2, "notice", "Maintenance", "2024-06-02 10:00"));
		MsgActivity msgs = Robolectric.setupActivity(MsgActivity.class);
		ListView list = msgs.findViewById(R.id.msg_list);
		assertEquals("Maintenance", ((Hint) list.getAdapter().getItem(0)).getTitle());
		assertEquals("Door opened", ((Hint) list.getAdapter().getItem(1)).getTitle());

		// getView with a null convertView builds a fresh row for position 0, the newest hint, and
		// its delete button is tapped.
		list.getAdapter().getView(0, null, list).findViewById(R.id.del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the confirm button before the counts are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		// The database loses the same row as the list, so the deletion is not only on screen.
		assertEquals(1, db.getHintsDesc().size());
		assertEquals("Door opened", db.getHintsDesc().get(0).getTitle());
	}

	@Test
	public void videoMessageIsDownloadedAndPlayed() throws Exception {
		byte[] clip = "video message bytes".getBytes("UTF-8");
		JsonObject sent = sendVideo(clip);
		File local = new File("sdcard/ZkSmart/file" + sent.get("url").getAsString());
		// An earlier copy is removed, so the bytes read below can only come from this download.
		local.delete();
		new DBManager(RuntimeEnvironment.getApplication())
				.insertHint(hint(sent.get("id").getAsInt(), "videomsg", "SOS video", "2024-06-03 10:00"));
		MsgActivity msgs = Robolectric.setupActivity(MsgActivity.class);
		shadowOf((ListView) msgs.findViewById(R.id.msg_list)).performItemClick(0);
		Intent open = shadowOf(msgs).getNextStartedActivity();
		ActivityController<MsgDetailActivity> screen = Robolectric.buildActivity(MsgDetailActivity.class, open).setup();
		MsgDetailActivity detail = screen.get();

		VideoView video = detail.findViewById(R.id.vv);
		// The video URI is set only after the download ends, so the test waits for it before
		// comparing the path and the bytes.
		Wait.until(() -> shadowOf(video).getVideoURIString() != null);
		assertEquals(local.getPath(), shadowOf(video).getVideoURIString());
		assertArrayEquals(clip, Files.readAllBytes(local.toPath()));

		// the player reports the clip ready and later finished
		shadowOf(video).setDuration(6000);
		// Calling the prepared listener stands for the player finishing its preparation; the seek
		// bar then takes the duration set above, 6000, as its maximum.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		detail.findViewById(R.id.btn_play).performClick();
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		assertEquals(6000, ((SeekBar) detail.findViewById(R.id.seekBar)).getMax());
		shadowOf(video).getOnCompletionListener().onCompletion(null);

		// played again and left while playing: the seek bar thread ends
		detail.findViewById(R.id.btn_play).performClick();
		// isPlaying is read by reflection; destroying the screen while it is true must set it back
		// to false.
		Wait.until(() -> ReflectionHelpers.<Boolean>getField(detail, "isPlaying"));
		screen.destroy();
		assertFalse(ReflectionHelpers.<Boolean>getField(detail, "isPlaying"));
	}

	@Test
	public void videoMessageWhoseFileIsGoneSaysTheDownloadFailed() {
		synchronized (cloud.state()) {
			JsonObject v = new JsonObject();
			v.addProperty("id", 901);
			v.addProperty("gwid", "10");
			v.addProperty("type", "videomsg");
			v.addProperty("title", "SOS video");
			v.addProperty("url", "/upload/gone.mp4");
			v.addProperty("time", "2024-06-03 10:00");
			cloud.state().getAsJsonArray("videos").add(v);
		}
		new File("sdcard/ZkSmart/file/upload/gone.mp4").delete();
		// The detail screen is opened directly with the msg extra, skipping the message list.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MsgDetailActivity.class)
				.putExtra("msg", hint(901, "videomsg", "SOS video", "2024-06-03 10:00"));
		Robolectric.buildActivity(MsgDetailActivity.class, open).setup();
		// This waits for a dialog that has been shown and then closed, and only then reads the
		// toast.
		Wait.until(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.SettingActivity_download_fail),
				ShadowToast.getTextOfLatestToast());
	}

	/** A video the file host does not have, or sends only in part, is reported as failed and leaves no file. */
	@Test
	public void videoThatCannotBeFetchedWholeIsNotKept() throws Exception {
		// Creating the directory first means that a missing file afterwards shows downFile left
		// none, not that the folder was absent.
		new File("sdcard/ZkSmart/file/upload/").mkdirs();
		File missing = new File("sdcard/ZkSmart/file/upload/missing.mp4");
		File partial = new File("sdcard/ZkSmart/file/upload/partial.mp4");
		missing.delete();
		partial.delete();
		HttpDownloadUtil download = new HttpDownloadUtil(RuntimeEnvironment.getApplication());
		// This host and default port are the ones sendVideo posts to, and no such file is there,
		// so downFile returns -1.
		assertEquals(-1, download.downFile("http://127.0.0.1/upload/missing.mp4", "missing.mp4"));
		assertFalse(missing.exists());

		// Port 0 picks a free loopback port, and the backlog of 1 is enough for the single
		// request.
		try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try (Socket s = host.accept()) {
					s.getInputStream().read(new byte[4096]);
					// Sends a chunked 200 with one 5-byte chunk, "video" (5 in hex), and no
					// closing zero-length chunk, then closes; the body therefore ends early.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nvideo\r\n".getBytes());
				} catch (Exception e) {
				}
			}).start();
			assertEquals(-1, download.downFile("http://127.0.0.1:" + host.getLocalPort() + "/upload/partial.mp4", "partial.mp4"));
		}
		// downFile returned -1 and left no partial file behind.
		assertFalse(partial.exists());
	}

	/**
	 * Shared with NoticesTest: gwid is always "10", gwname is "Home" and content repeats the
	 * title.
	 */
	static Hint hint(int id, String type, String title, String publishtime) {
		Hint h = new Hint();
		h.setId(id);
		h.setGwid("10");
		h.setType(type);
		h.setTitle(title);
		h.setContent(title);
		h.setPublishtime(publishtime);
		h.setGwname("Home");
		return h;
	}

	/** An SOS upload from another member's phone, straight to the stand-in: returns the VideoMsg it made. */
	private static JsonObject sendVideo(byte[] clip) throws Exception {
		// The multipart form carries the visitor's sid, gateway 10 and the clip as "clip.mp4". The
		// reply's "data" object supplies the url and id that the video test uses.
		MultipartEntity form = new MultipartEntity();
		form.addPart("sid", new StringBody("sid-visitor-0002"));
		form.addPart("gwid", new StringBody("10"));
		form.addPart("file", new ByteArrayBody(clip, "clip.mp4"));
		HttpPost post = new HttpPost("http://127.0.0.1/api.php/member/sendsvideo");
		post.setEntity(form);
		String reply = EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity());
		return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data");
	}
}
