// Stand-in for the Hi-Flying SmartLink SDK (WiFi module provisioning): the part shared by the v3
// and v7 linkers. On a background thread start() hands the network to the module over its UDP
// channel: from an ephemeral port it sends "AT+WSSSID=<ssid>", "AT+WSKEY=<password>" and
// "HF-A11ASSISTHREAD" to URLUtil.BROADCAST_HOST:URLUtil.MODULE_PORT (again every second), reads the
// module's "ip,mac,name" reply and reports onLinked(module) then onCompleted(), or onTimeOut()
// after 60 s; callbacks run on the main looper.
package com.hiflying.smartlink;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elvavik.zksmart.utils.URLUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.function.BooleanSupplier;

public abstract class AbstractSmartLinker implements ISmartLinker {

	private static final String ASSIST = "HF-A11ASSISTHREAD";
	private static final int TIMEOUT = 60000;

	private OnSmartLinkListener listener;
	// the running search; null when stopped
	private volatile Object session;

	@Override
	public void start(Context context, final String password, final String... ssid) throws Exception {
		final Object me = new Object();
		session = me;
		new Thread(new Runnable() {
			public void run() {
				search(me, ssid.length > 0 ? ssid[0] : "", password);
			}
		}).start();
	}

	@Override
	public void stop() {
		session = null;
	}

	@Override
	public void setOnSmartLinkListener(OnSmartLinkListener listener) {
		this.listener = listener;
	}

	private void search(final Object me, String ssid, String password) {
		String[] parts = discover(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return session == me;
			}
		}, ssid, password);
		SmartLinkedModule found = null;
		if (parts != null) {
			found = new SmartLinkedModule();
			found.setModuleIP(parts[0]);
			found.setMac(parts[1]);
		}
		final SmartLinkedModule module = found;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (session != me) {
					return;
				}
				session = null;
				if (listener == null) {
					return;
				}
				if (module != null) {
					listener.onLinked(module);
					listener.onCompleted();
				} else {
					listener.onTimeOut();
				}
			}
		});
	}

	/**
	 * Sends the module the network and asks it for "ip,mac,name" every second until it answers,
	 * running turns false or the timeout passes; returns the reply's fields, or null. The EasySdk
	 * stand-in hands on the network the same way.
	 */
	public static String[] discover(BooleanSupplier running, String ssid, String password) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			socket.setSoTimeout(1000);
			InetAddress module = InetAddress.getByName(URLUtil.BROADCAST_HOST);
			String[] sends = { "AT+WSSSID=" + ssid + "\r\n", "AT+WSKEY=" + password + "\r\n", ASSIST };
			long end = System.currentTimeMillis() + TIMEOUT;
			while (running.getAsBoolean() && System.currentTimeMillis() < end) {
				for (String text : sends) {
					byte[] data = text.getBytes();
					socket.send(new DatagramPacket(data, data.length, module, URLUtil.MODULE_PORT));
				}
				try {
					while (true) {
						DatagramPacket reply = new DatagramPacket(new byte[100], 100);
						socket.receive(reply);
						// the "+ok" answers to the two AT commands carry no comma
						String[] parts = new String(reply.getData(), 0, reply.getLength()).trim().split(",");
						if (parts.length >= 2) {
							return parts;
						}
					}
				} catch (SocketTimeoutException e) {
					// no answer this second: send again
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		return null;
	}
}
