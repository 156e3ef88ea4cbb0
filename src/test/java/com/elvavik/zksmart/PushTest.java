package com.elvavik.zksmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.elvavik.zksmart.db.DBManager;
import com.elvavik.zksmart.service.MiPushBroadcastReceiver;
import com.elvavik.zksmart.service.PushService;
import com.elvavik.zksmart.service.PushThread;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/** Push: the gateway list starts PushService; its one PushThread stores, acks and notifies pushed messages, across a dropped connection; the MiPush receiver starts the SDK service. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends CloudTestBase {

	@After
	public void tearDown() throws Exception {
		// Runs after every test, passed or failed, so no PushThread left from one test polls the
		// next test's cloud.
		stopPushThreads();
	}

	@Test
	public void pushedWarningIsStoredAckedAndNotified() throws Exception {
		// External storage is marked mounted before ActivityDevices starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityDevices devices = Robolectric.setupActivity(ActivityDevices.class);
		// The gateway list screen starts the push service itself. Robolectric only records that
		// start, so the test builds the service from the same intent and starts it.
		Intent started = shadowOf(devices).getNextStartedService();
		assertEquals("com.elvavik.zksmart.service.pushService", started.getAction());
		Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);

		String mac = Zksmart.zksmart.getPhoneMac().toLowerCase();
		cloud.push(mac, "{\"id\":501,\"gwid\":\"10\",\"type\":\"warning\",\"title\":\"Door opened\",\"content\":\"Front door\","
				+ "\"extend\":{\"trigger\":\"Home\",\"evnet\":\"001\",\"deviceno\":\"05\",\"specialsound\":0,"
				+ "\"deviceid\":\"3\",\"typeno\":\"016\"}}");
		NotificationManager nm = (NotificationManager) devices.getSystemService(Context.NOTIFICATION_SERVICE);
		// An empty queue could be seen before the notification is posted, so both conditions are
		// awaited together.
		Wait.until(() -> queued(mac) == 0 && shadowOf(nm).getAllNotifications().size() == 1);

		DBManager db = new DBManager(devices);
		assertEquals("Door opened", db.getHintsDesc().get(0).getTitle());
		// The warning is also stored per gateway, under its gwid "10", with the deviceid taken
		// from extend.
		assertEquals("3", db.getWarnings("10").get(0).getDeviceid());
		// the message is logged in the app's own files, not on shared storage
		File log = new File(devices.getFilesDir(), "szh/crash--.log");
		assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("Door opened"));
	}

	@Test
	public void pushArrivesAgainAfterTheCloudDropsTheConnection() throws Exception {
		Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		String mac = Zksmart.zksmart.getPhoneMac().toLowerCase();
		cloud.push(mac, notice(601, "Before the restart"));
		Wait.until(() -> queued(mac) == 0);
		cloud.stop();
		cloud = Cloud.start();
		cloud.push(mac, notice(602, "After the restart"));
		Wait.until(() -> queued(mac) == 0);
		assertEquals(2, new DBManager(Zksmart.zksmart).getHintsDesc().size());
	}

	@Test
	public void serviceStartedTwiceRunsOneThreadThatEndsWithIt() {
		ServiceController<PushService> service = Robolectric.buildService(PushService.class).create()
				.startCommand(0, 1).startCommand(0, 2);
		// Two start commands must leave exactly one running thread, and destroying the service
		// must end it.
		Wait.until(() -> pushThreads() == 1);
		service.destroy();
		Wait.until(() -> pushThreads() == 0);
	}

	@Test
	public void miPushReceiverStartsTheSdkServiceInThisApp() {
		// An empty intent is enough here; the service intent it starts must name this app's own
		// package.
		new MiPushBroadcastReceiver().onReceive(Zksmart.zksmart, new Intent());
		Intent started = shadowOf(Zksmart.zksmart).getNextStartedService();
		assertEquals(Zksmart.zksmart.getPackageName(), started.getPackage());
	}

	private static String notice(int id, String title) {
		return "{\"id\":" + id + ",\"gwid\":\"10\",\"type\":\"notice\",\"title\":\"" + title
				+ "\",\"content\":\"\",\"extend\":{\"trigger\":\"Home\"}}";
	}

	private static int pushThreads() {
		int n = 0;
		// Each thread is counted at most once, because the break leaves its stack after the first
		// PushThread frame.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().equals(PushThread.class.getName())) {
					n++;
					break;
				}
			}
		}
		return n;
	}

	private int queued(String mac) {
		synchronized (cloud.state()) {
			JsonObject q = cloud.state().getAsJsonObject("pushQueue");
			// A mac that was never pushed to has no entry and counts as an empty queue.
			return q.has(mac) ? q.getAsJsonArray(mac).size() : 0;
		}
	}

	/** PushThread loops until its service is destroyed; end it so it does not outlive the test. */
	@SuppressWarnings("deprecation")
	static void stopPushThreads() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().equals(PushThread.class.getName())) {
					// The matching thread is stopped outright and then joined for up to 10
					// seconds; the break moves on to the next thread once one frame matched.
					t.stop();
					t.join(10000);
					break;
				}
			}
		}
	}
}
