// Stand-in for the EasySdk WiFi module provisioning SDK (yhq.jad.easysdk). On a background thread
// Start() hands the module the key it is given and the SSID of the network the phone is on, and
// finds the module, as the SmartLink stand-in does (AbstractSmartLinker.discover: "AT+WSSSID=",
// "AT+WSKEY=" and "HF-A11ASSISTHREAD" to URLUtil.BROADCAST_HOST:URLUtil.MODULE_PORT, again every
// second, for at most 60 s); it turns the module's "ip,mac,name" reply into the 42-byte scan record
// that chek_data() hands out once: bytes 0..31 module name (zero padded), 32..35 IPv4, 36..41 MAC.
// chek_data() is null until then.
package yhq.jad.easysdk;

import android.app.ActivityThread;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.hiflying.smartlink.AbstractSmartLinker;

import java.io.IOException;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;

public class EasySdk {

	// the running search; null when stopped
	private volatile Object session;
	private volatile byte[] record;

	public void Start(byte[] psk, int len) {
		final Object me = new Object();
		session = me;
		record = null;
		final String password = new String(psk);
		WifiManager wifi = (WifiManager) ActivityThread.currentApplication().getSystemService(Context.WIFI_SERVICE);
		final String ssid = wifi.getConnectionInfo().getSSID().replace("\"", "");
		new Thread(new Runnable() {
			public void run() {
				search(me, ssid, password);
			}
		}).start();
	}

	public byte[] chek_data() {
		byte[] data = record;
		record = null;
		return data;
	}

	public void Stop() {
		session = null;
	}

	private void search(final Object me, String ssid, String password) {
		String[] parts = AbstractSmartLinker.discover(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return session == me;
			}
		}, ssid, password);
		try {
			if (parts != null && session == me) {
				record = toRecord(parts);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static byte[] toRecord(String[] parts) throws IOException {
		byte[] rec = new byte[42];
		if (parts.length > 2) {
			byte[] name = parts[2].trim().getBytes("US-ASCII");
			System.arraycopy(name, 0, rec, 0, Math.min(32, name.length));
		}
		System.arraycopy(InetAddress.getByName(parts[0].trim()).getAddress(), 0, rec, 32, 4);
		String mac = parts[1].trim().replace(":", "").replace("-", "");
		for (int i = 0; i < 6; i++) {
			rec[36 + i] = (byte) Integer.parseInt(mac.substring(i * 2, i * 2 + 2), 16);
		}
		return rec;
	}
}
