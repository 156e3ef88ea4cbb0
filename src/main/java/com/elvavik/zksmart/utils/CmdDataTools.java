/*
 * Reads this phone's Wi-Fi MAC as hex digits without separators and formats the current time with
 * a caller-given pattern. On API 23 and above the MAC comes from the wlan0 network interface and
 * is lowercased; below that it comes from WifiManager.
 */
package com.elvavik.zksmart.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CmdDataTools {
	private Context context;

	public CmdDataTools(Context context) {
		this.context = context;
	}
   public static final  int SDK_VERSION =  23;
	public String getPhoneMac() {
		// Returned unchanged when no wlan0 interface exists, its hardware address is null, or the
		// lookup throws.
		String mac = "000000000000";
		if(Build.VERSION.SDK_INT>=SDK_VERSION){
			//android 6.0以上获取mac地址的方法:
			try {
				String interfaceName = "wlan0";
				List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
				for (NetworkInterface intf : interfaces) {
					// Only the interface named wlan0, in any letter case, is read.
					if (!intf.getName().equalsIgnoreCase(interfaceName)){
						continue;
					}
					byte[] mac_bytes = intf.getHardwareAddress();
					if (mac_bytes == null) {
						return mac;
					}
					StringBuilder buf = new StringBuilder();
					for (byte aMac_bytes : mac_bytes) {
						// Each byte becomes two uppercase hex digits, negative bytes as unsigned:
						// bytes 0x0A and 0xFF give "0AFF".
						buf.append(String.format("%02X", aMac_bytes));
					}
					mac = buf.toString();
					char[] letters = new char[mac.length()];
					for (int i = 0; i < mac.length(); i++ ){
						char letter = mac.charAt(i);
						// Adding 32 turns an uppercase ASCII letter into lowercase, e.g. 'F' (70)
						// to 'f' (102), so "0AFF" becomes "0aff"; digits are untouched.
						if (letter >= 'A' && letter <= 'Z'){
							letter += 32;
						}
						letters[i] = letter;
					}
					mac = new String(letters);
				}
			} catch (Exception ex) {

			}
		}else{
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			// Colons are removed so the result matches the separator-free form of the newer path.
			mac = info.getMacAddress().replace(":", "");
		}

        return mac;
	}
	/**
	 * The pattern uses SimpleDateFormat syntax; an invalid pattern throws
	 * IllegalArgumentException.
	 */
	public String getTime(String formats) {
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(formats);
		Date date = new Date();
		return mSimpleDateFormat.format(date);
	}
}
