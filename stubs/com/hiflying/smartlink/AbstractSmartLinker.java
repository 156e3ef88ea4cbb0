// Stand-in for the Hi-Flying SmartLink SDK (WiFi module provisioning): the part shared by the v3
// and v7 linkers. start() does not send the WiFi credentials; on a background thread it sends
// "HF-A11ASSISTHREAD" from an ephemeral UDP port to URLUtil.BROADCAST_HOST:URLUtil.MODULE_PORT
// (again every second), reads the module's "ip,mac,name" reply and reports onLinked(module) then
// onCompleted(), or onTimeOut() after 60 s; callbacks run on the main looper.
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
	public void start(Context context, String password, String... ssid) throws Exception {
		final Object me = new Object();
		session = me;
		new Thread(new Runnable() {
			public void run() {
				search(me);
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

	private void search(final Object me) {
		String[] parts = discover(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return session == me;
			}
		});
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
	 * Asks the module for "ip,mac,name" every second until it answers, running turns false or the
	 * timeout passes; returns the reply's fields, or null. The EasySdk stand-in finds it the same way.
	 */
	public static String[] discover(BooleanSupplier running) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			socket.setSoTimeout(1000);
			byte[] data = ASSIST.getBytes();
			DatagramPacket hello = new DatagramPacket(data, data.length,
					InetAddress.getByName(URLUtil.BROADCAST_HOST), URLUtil.MODULE_PORT);
			long end = System.currentTimeMillis() + TIMEOUT;
			while (running.getAsBoolean() && System.currentTimeMillis() < end) {
				socket.send(hello);
				DatagramPacket reply = new DatagramPacket(new byte[100], 100);
				try {
					socket.receive(reply);
				} catch (SocketTimeoutException e) {
					continue;
				}
				String[] parts = new String(reply.getData(), 0, reply.getLength()).trim().split(",");
				if (parts.length >= 2) {
					return parts;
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
