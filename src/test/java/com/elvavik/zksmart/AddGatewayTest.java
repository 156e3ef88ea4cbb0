/*
 * Robolectric tests of the add-gateway flow, run against a GatewayStandIn module on local ports
 * and the cloud field inherited from CloudTestBase. Each test sets WifiManager connection info,
 * scan results and ConnectivityManager state through shadows. It then drives RouteProvingActivity,
 * GatewayProvingActivity and SetNameActivity by clicking their views. Results are read from the
 * started Intents, from the SSID, key and phone the module received, and from the cloud's JSON
 * state. Work off the main thread is awaited with Wait.until, while main-looper timers are
 * advanced by idling the shadow looper. Ports must be free before reuse, so the phone's UDP port
 * and the module's ports are polled first.
 */
package com.elvavik.zksmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elvavik.zksmart.at.UdpUnicast;
import com.elvavik.zksmart.view.LoadingDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.time.Duration;
import java.util.Arrays;

import standin.GatewayStandIn;

/** A host puts a gateway module (the stand-in) on WiFi, proves its password and registers it. */
@RunWith(RobolectricTestRunner.class)
public class AddGatewayTest extends CloudTestBase {
	private static final String MAC = "ACCF23000009";
	private GatewayStandIn gw;

	@Before
	public void setUp() throws Exception {
		// The module's UDP port comes from the zksmart.module.port system property. 25000 and
		// 55555 are its other ports, and restart passes the same pair.
		gw = GatewayStandIn.start(MAC, "123456", Integer.getInteger("zksmart.module.port"), 25000, 55555);
	}

	@After
	public void tearDown() {
		// The socket is static and outlives its activity. It is closed here so the phone's UDP
		// port is not left bound into the next test.
		if (RouteProvingActivity.socket != null) {
			RouteProvingActivity.socket.close();
		}
		gw.stop();
	}

	@Test
	public void smartLinkAndEasySdkHandTheNetworkToTheModule() {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// The phone reports HomeNet as its network (id 7); the module must later receive exactly
		// this SSID.
		shadowOf(wm).setConnectionInfo(new WifiInfo.Builder().setSsid("HomeNet".getBytes()).setNetworkId(7).build());
		ConnetHintActivity hint = Robolectric.setupActivity(ConnetHintActivity.class);
		hint.findViewById(R.id.connet_hint_next).performClick();
		RouteProvingActivity route = Robolectric
				.buildActivity(RouteProvingActivity.class, shadowOf(hint).getNextStartedActivity()).setup().get();
		((EditText) route.findViewById(R.id.et_psk)).setText("secret");

		route.findViewById(R.id.start).performClick();
		// Polls because the answer from the module arrives asynchronously, after the click has
		// returned.
		Intent next = waitForStart(route);
		assertEquals(GatewayProvingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("127.0.0.1", next.getStringExtra("ip"));
		assertEquals(MAC, next.getStringExtra("mac"));
		assertEquals("new_wifi", next.getStringExtra("flag"));
		assertEquals(MAC, route.getSharedPreferences("gw_mac", Context.MODE_PRIVATE).getString("gwMac", null));
		assertEquals("HomeNet", gw.ssid());
		assertEquals("secret", gw.key());

		// A second RouteProvingActivity goes through the other path, chosen with gwB, and sends a
		// new key to the same module.
		RouteProvingActivity easy = Robolectric.setupActivity(RouteProvingActivity.class);
		((EditText) easy.findViewById(R.id.et_psk)).setText("other-secret");
		easy.findViewById(R.id.gwB).performClick();
		easy.findViewById(R.id.start).performClick();
		// The looper must be idled inside the wait, because the polling runs on main-looper
		// timers; without that the next activity never starts.
		Wait.until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the scan record is polled every 50 ms
			return shadowOf(easy).peekNextStartedActivity() != null;
		});
		next = shadowOf(easy).getNextStartedActivity();
		// This path hands on the MAC in lower case with flag "old_wifi", while the first path used
		// upper case and "new_wifi".
		assertEquals(MAC.toLowerCase(), next.getStringExtra("mac"));
		assertEquals("old_wifi", next.getStringExtra("flag"));
		assertEquals("HomeNet", gw.ssid());
		assertEquals("other-secret", gw.key());
	}

	@Test
	public void apModeFindsTheModuleAndSwitchesItToTheRouter() {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setConnectionInfo(new WifiInfo.Builder().setSsid("HomeNet".getBytes()).setNetworkId(7).build());
		// The scan lists the module's open AP, alarm-system, and the WPA2 router HomeNet. The key
		// the module receives, "WPA2PSK,AES,secret", is built from HomeNet's capabilities and the
		// typed password.
		shadowOf(wm).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("alarm-system", "ac:cf:23:00:00:09", "[ESS]", 0, 2437),
				ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2412)));
		ActivityController<SetNameActivity> controller = Robolectric.buildActivity(SetNameActivity.class, apModeToSetName()).setup();
		SetNameActivity setName = controller.get();
		((EditText) setName.findViewById(R.id.tel)).setText("13900000009");
		// Committing with a phone number runs the AP-mode registration and moves the module onto
		// the router.
		setName.findViewById(R.id.commit_setname).performClick();
		Intent devices = waitForStart(setName);
		assertEquals(ActivityDevices.class.getName(), devices.getComponent().getClassName());
		// ActivityDevices is told the gateway came through AP mode.
		assertTrue(devices.getBooleanExtra("isApMode", false));
		assertEquals("HomeNet", gw.ssid());
		assertEquals("WPA2PSK,AES,secret", gw.key());
		// SetNameActivity finishes itself once it has opened the list.
		assertTrue(setName.isFinishing());
		// After the first run's activity is destroyed, a second full AP-mode run in the same
		// process must still reach SetNameActivity.
		controller.pause().stop().destroy(); // as the system does once the list is shown

		// a second gateway in the same run
		assertEquals(SetNameActivity.class.getName(), apModeToSetName().getComponent().getClassName());
	}

	@Test
	public void apModeWaitsForTheModuleNetworkAndForAModuleThatAnswersLate() throws Exception {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setConnectionInfo(new WifiInfo.Builder().setSsid("HomeNet".getBytes()).setNetworkId(7).build());
		shadowOf(wm).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2412)));
		// Wi-Fi is reported disconnected and alarm-system is absent from the scan, so the app
		// keeps polling without joining anything.
		wifi(NetworkInfo.State.DISCONNECTED, null);
		ActivityController<RouteProvingActivity> controller = Robolectric.buildActivity(RouteProvingActivity.class).setup();
		RouteProvingActivity route = controller.get();
		((CheckBox) route.findViewById(R.id.ap_mode)).setChecked(true);
		route.findViewById(R.id.start).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // 20 polls while alarm-system is not in sight
		// Exactly one WifiConnectReceiver is registered while waiting; the end of the test checks
		// that destroy removes it.
		assertEquals(1, wifiReceivers());

		gw.stop(); // the module is not answering yet when the phone has joined its network
		shadowOf(wm).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("alarm-system", "ac:cf:23:00:00:09", "[ESS]", 0, 2437)));
		// The connection's extra info carries the quoted SSID "\"alarm-system\"", which tells the
		// app the phone has joined the module's network.
		wifi(NetworkInfo.State.CONNECTED, "\"alarm-system\"");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// The app opens its static socket and broadcasts. The sleep lets that first broadcast go
		// unanswered before the module starts again, so the test passes only if the app sends
		// again.
		Wait.until(() -> RouteProvingActivity.socket != null && !RouteProvingActivity.socket.isClosed());
		Thread.sleep(200); // the broadcast has gone out unanswered
		// restart retries until the stopped module's ports are free again.
		gw = restart(Integer.getInteger("zksmart.module.port"), 55555);
		Wait.until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return shadowOf(route).peekNextStartedActivity() != null;
		});
		// The late answer still carries the module's MAC in upper case.
		assertEquals(MAC, shadowOf(route).getNextStartedActivity().getStringExtra("mac"));
		controller.pause().stop().destroy();
		// Destroying the activity unregisters the receiver.
		assertEquals(0, wifiReceivers());
	}

	@Test
	public void cmdModeIsEnteredAgainWhenTheModuleMissesTheFirstProbe() throws Exception {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setConnectionInfo(new WifiInfo.Builder().setSsid("HomeNet".getBytes()).setNetworkId(7).build());
		shadowOf(wm).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("alarm-system", "ac:cf:23:00:00:09", "[ESS]", 0, 2437),
				ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2412)));
		// The full module completes the AP steps first; it is then replaced by one started with
		// UDP and rak ports 0.
		Intent named = apModeToSetName();
		gw.stop();
		GatewayStandIn tcpOnly = restart(0, 0); // the module's UDP side is silent
		ActivityController<SetNameActivity> controller = Robolectric.buildActivity(SetNameActivity.class, named).setup();
		SetNameActivity setName = controller.get();
		((EditText) setName.findViewById(R.id.tel)).setText("13900000009");
		setName.findViewById(R.id.commit_setname).performClick();
		// Waits until the phone number has reached the module, which means the app has reached its
		// probing stage.
		Wait.until(() -> tcpOnly.phone() != null);
		Thread.sleep(3500); // both 2 s tries of "AT+" go unanswered; the app then tries cmd mode for 3 s
		tcpOnly.stop();
		// The full module comes back during the cmd-mode window, so the app's retry reaches it and
		// the flow still ends in the device list.
		gw = restart(Integer.getInteger("zksmart.module.port"), 55555);
		Intent devices = waitForStart(setName);
		assertTrue(devices.getBooleanExtra("isApMode", false));
		assertEquals("HomeNet", gw.ssid());
		controller.pause().stop().destroy();
	}

	@Test
	public void aRefusalOfTheModuleTheGatewayOrTheCloudEndsTheLoading() throws Exception {
		// AP mode: the module refuses a WEP key that is neither 5/13 characters nor 10/26 hex digits
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setConnectionInfo(new WifiInfo.Builder().setSsid("HomeNet".getBytes()).setNetworkId(7).build());
		// HomeNet is now listed as WEP, so the password "secret" fits none of the WEP key forms
		// the module accepts.
		ScanResult ap = ShadowScanResult.newInstance("alarm-system", "ac:cf:23:00:00:09", "[ESS]", 0, 2437);
		shadowOf(wm).setScanResults(Arrays.asList(ap,
				ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:01", "[WEP][ESS]", -50, 2412)));
		ActivityController<SetNameActivity> controller = Robolectric.buildActivity(SetNameActivity.class, apModeToSetName()).setup();
		commit(controller.get());
		// The refusal ends the loading with the configuration-failure toast and no further
		// activity.
		assertEquals(controller.get().getString(R.string.SetNameActivity_configuration_fails), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(controller.get()).peekNextStartedActivity());
		controller.pause().stop().destroy();
		// a router that the phone's last scan does not list
		shadowOf(wm).setScanResults(Arrays.asList(ap));
		// With HomeNet missing from the scan, the activity only has to set up and tear down
		// without throwing.
		Robolectric.buildActivity(SetNameActivity.class, apModeToSetName()).setup().pause().stop().destroy();

		// SetNameActivity needs Wi-Fi reported as connected before it contacts anything.
		wifiConnected();
		Intent intent = provingIntent().setClass(RuntimeEnvironment.getApplication(), SetNameActivity.class);
		// A MAC other than the module's own, ACCF23000001, must end with an alert titled with the
		// password-error string.
		commit(Robolectric.buildActivity(SetNameActivity.class, new Intent(intent).putExtra("mac", "ACCF23000001")).setup().get());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.GatewayProvingActivity_password_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// With the cloud stopped, committing must end with the network-error toast.
		cloud.stop();
		SetNameActivity offline = Robolectric.buildActivity(SetNameActivity.class, intent).setup().get();
		commit(offline);
		// The cloud is started again before the assertion, so a failing check does not leave later
		// tests without a cloud.
		cloud = Cloud.start();
		assertEquals(offline.getString(R.string.RouteProvingActivity_network_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelInApModeOpensTheListWhenTheWifiDoesNotComeBack() throws Exception {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setConnectionInfo(new WifiInfo.Builder().setSsid("HomeNet".getBytes()).setNetworkId(7).build());
		// The scan lists only the module's AP.
		shadowOf(wm).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("alarm-system", "ac:cf:23:00:00:09", "[ESS]", 0, 2437)));
		Intent named = apModeToSetName();
		ActivityController<SetNameActivity> controller = Robolectric.buildActivity(SetNameActivity.class, named).setup();
		GatewayProvingActivity proving = Robolectric.buildActivity(GatewayProvingActivity.class,
				new Intent(named).setClass(RuntimeEnvironment.getApplication(), GatewayProvingActivity.class)).setup().get();
		// Wi-Fi stays disconnected, so neither screen sees the phone rejoin its network.
		wifi(NetworkInfo.State.DISCONNECTED, null);
		// Both screens are cancelled; each then waits for the phone to rejoin before opening the
		// list on its own.
		proving.findViewById(R.id.cancel_gateway).performClick();
		controller.get().findViewById(R.id.exit).performClick();
		// The sleep covers part of each screen's rejoin window; waitForStart waits out the rest.
		Thread.sleep(5000); // each screen gives the phone 15 s to rejoin its network
		assertEquals(ActivityDevices.class.getName(), waitForStart(proving).getComponent().getClassName());
		assertEquals(ActivityDevices.class.getName(), waitForStart(controller.get()).getComponent().getClassName());
		controller.pause().stop().destroy();
	}

	/** Types a phone number, commits and waits until the loading dialog is gone. */
	private static void commit(SetNameActivity setName) {
		((EditText) setName.findViewById(R.id.tel)).setText("13900000009");
		// Clicking starts the request and shows a LoadingDialog on the main thread.
		setName.findViewById(R.id.commit_setname).performClick();
		// The wait ends once no shown LoadingDialog is still showing; the isShowing check skips
		// dialogs that have already been dismissed.
		Wait.until(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof LoadingDialog && d.isShowing()) {
					return false;
				}
			}
			return true;
		});
	}

	/** Starts the module stand-in again once the stopped one's ports are free (the JVM frees them when its threads have left). */
	private static GatewayStandIn restart(int udpPort, int rakPort) {
		// A one-element array lets the lambda pass the started module out, because a local
		// variable captured by a lambda must be effectively final.
		GatewayStandIn[] started = new GatewayStandIn[1];
		Wait.until(() -> {
			try {
				started[0] = GatewayStandIn.start(MAC, "123456", udpPort, 25000, rakPort);
				return true;
			} catch (IOException e) {
				return false;
			}
		});
		return started[0];
	}

	/**
	 * Counts the registered receivers whose type is RouteProvingActivity.WifiConnectReceiver.
	 */
	private static long wifiReceivers() {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.broadcastReceiver instanceof RouteProvingActivity.WifiConnectReceiver).count();
	}

	private static void wifi(NetworkInfo.State state, String extra) {
		// The detailed state matches the given state, so the NetworkInfo reads as either fully
		// connected or fully disconnected.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, state);
		// The extra info holds the quoted SSID of the joined network, or null.
		shadowOf(wifi).setExtraInfo(extra);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
	}

	/** Finds the module in AP mode and proves its password; returns the SetNameActivity intent. */
	private Intent apModeToSetName() {
		// the phone's UDP port is free again (the JVM frees it once the receiving thread has left)
		Wait.until(AddGatewayTest::phonePortFree);
		// Starts disconnected so the first poll tries to join alarm-system.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		RouteProvingActivity route = Robolectric.setupActivity(RouteProvingActivity.class);
		((EditText) route.findViewById(R.id.et_psk)).setText("secret");
		((CheckBox) route.findViewById(R.id.ap_mode)).setChecked(true);
		route.findViewById(R.id.start).performClick();
		ShadowLooper.idleMainLooper(); // first poll: joins alarm-system
		// Reports the phone as joined to "\"alarm-system\"", and the 50 ms idle below lets the
		// next poll notice.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(wifi).setExtraInfo("\"alarm-system\"");
		shadowOf((ConnectivityManager) route.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

		// RouteProvingActivity hands on flag "ap_mode" and the router's SSID taken from the
		// phone's connection info.
		Intent next = waitForStart(route);
		assertEquals("ap_mode", next.getStringExtra("flag"));
		assertEquals("HomeNet", next.getStringExtra("ssid"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // polling stopped: no timeout dialog
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The start button's label is back to butn_star, which shows the polling has ended.
		assertEquals(route.getString(R.string.butn_star), ((Button) route.findViewById(R.id.start)).getText().toString());

		GatewayProvingActivity proving = Robolectric.buildActivity(GatewayProvingActivity.class, next).setup().get();
		// Commits with the password field left as it is.
		proving.findViewById(R.id.commit).performClick();
		Intent named = waitForStart(proving);
		// SetNameActivity closes this socket and binds its port at once; Android frees the port on
		// close, the JVM only when the thread blocked in receive() has left
		RouteProvingActivity.socket.close();
		// Returns only after the port is free, so SetNameActivity can bind it at once.
		Wait.until(AddGatewayTest::phonePortFree);
		return named;
	}

	@Test
	public void rightPasswordGoesOnToSetNameWrongOneIsRefused() {
		// Uses the same extras RouteProvingActivity passes after SmartLink.
		GatewayProvingActivity proving = Robolectric.buildActivity(GatewayProvingActivity.class, provingIntent()).setup().get();
		proving.findViewById(R.id.commit).performClick();
		Intent next = waitForStart(proving);
		assertEquals(SetNameActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(MAC, next.getStringExtra("mac"));
		assertEquals("127.0.0.1", gw.serverAddress());

		GatewayProvingActivity wrong = Robolectric.buildActivity(GatewayProvingActivity.class, provingIntent()).setup().get();
		((EditText) wrong.findViewById(R.id.et_gw_psk)).setText("654321");
		// "654321" differs from the "123456" the module was started with, so the module refuses.
		wrong.findViewById(R.id.commit).performClick();
		// Waits for any toast, because a refusal starts no activity that waitForStart could
		// detect.
		Wait.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(wrong.getString(R.string.GatewayProvingActivity_password_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(wrong).peekNextStartedActivity());
	}

	@Test
	public void setNameRegistersTheGatewayAndOpensTheList() {
		// SetNameActivity checks for Wi-Fi before registering.
		wifiConnected();
		Intent intent = provingIntent().setClass(RuntimeEnvironment.getApplication(), SetNameActivity.class);
		SetNameActivity empty = Robolectric.buildActivity(SetNameActivity.class, intent).setup().get();
		// Committing with the name and phone fields empty stops at the input-empty toast.
		empty.findViewById(R.id.commit_setname).performClick();
		assertEquals(empty.getString(R.string.SetNameActivity_input_empty), ShadowToast.getTextOfLatestToast());

		SetNameActivity setName = Robolectric.buildActivity(SetNameActivity.class, intent).setup().get();
		((EditText) setName.findViewById(R.id.name_edit)).setText("Garage");
		((EditText) setName.findViewById(R.id.tel)).setText("13900000009");
		setName.findViewById(R.id.commit_setname).performClick();
		Intent next = waitForStart(setName);
		assertEquals(ActivityDevices.class.getName(), next.getComponent().getClassName());
		// The typed phone number has reached the module.
		assertEquals("13900000009", gw.phone());
		// Holds the cloud state's monitor while walking its arrays.
		synchronized (cloud.state()) {
			JsonObject added = null;
			for (JsonElement g : cloud.state().getAsJsonArray("gateways")) {
				// The last gateway whose MAC matches wins. If none matches, added stays null and
				// the next line throws, which fails the test.
				if (MAC.equals(g.getAsJsonObject().get("gwmac").getAsString())) {
					added = g.getAsJsonObject();
				}
			}
			assertEquals("Garage", added.get("name").getAsString());
			// The first user of the new gateway is its host. That member's phonemac and sid must
			// match the app's phone MAC and the stored SID.
			int host = added.getAsJsonArray("users").get(0).getAsJsonObject().get("member").getAsInt();
			for (JsonElement m : cloud.state().getAsJsonArray("members")) {
				if (m.getAsJsonObject().get("id").getAsInt() == host) {
					assertEquals(Zksmart.zksmart.getPhoneMac(), m.getAsJsonObject().get("phonemac").getAsString());
					assertEquals(m.getAsJsonObject().get("sid").getAsString(), Zksmart.zksmart.getShareVlues("SID"));
				}
			}
		}

		// a gateway that another member hosts: the cloud's "already registered" opens the list
		SetNameActivity taken = Robolectric.buildActivity(SetNameActivity.class, intent.putExtra("mac", "ACCF23000001")).setup().get();
		// putExtra changed the shared intent to ACCF23000001. The gateway with that MAC belongs to
		// another member, so continueadd still leads to the list.
		taken.findViewById(R.id.continueadd).performClick();
		assertEquals(ActivityDevices.class.getName(), waitForStart(taken).getComponent().getClassName());
	}

	/** The extras RouteProvingActivity hands on for a gateway found by SmartLink. */
	private static Intent provingIntent() {
		// Each call returns a new Intent, so tests that change the result do not affect each
		// other.
		return new Intent(RuntimeEnvironment.getApplication(), GatewayProvingActivity.class)
				.putExtra("ssid", "HomeNet").putExtra("password", "secret").putExtra("ssid_saved", 1)
				.putExtra("ip", "127.0.0.1").putExtra("mac", MAC).putExtra("flag", "new_wifi");
	}

	private static void wifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static boolean phonePortFree() {
		try {
			// Binds the port and closes it again; a SocketException means the port is still held.
			new DatagramSocket(UdpUnicast.LOCAL_PORT).close();
			return true;
		} catch (SocketException e) {
			return false;
		}
	}

	private static Intent waitForStart(Activity activity) {
		// peek leaves the intent queued, so getNextStartedActivity can then take it off the queue.
		Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}
}
