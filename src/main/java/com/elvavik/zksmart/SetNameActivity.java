/*
 * Handles the last step of adding a gateway: the user names it and enters a phone number. The
 * phone number is sent to the gateway over TCP port 25000. The gateway is then registered and the
 * user logged in through ConnetionTools, whose replies arrive in response(). When the intent flag
 * is "ap_mode", onCreate opens a UDP AT-command channel; once the gateway accepts the phone,
 * switchModule2STA sends station mode, SSID and key to the module, the phone rejoins the saved
 * network, and runnable_wifi polls until it is connected before registering. Worker threads and
 * the AsyncTask reach the UI only through handler messages 1–5 and posted runnables, while
 * mAtResponse is the buffer and monitor shared by the AT listener and sendAtCmd.
 */
package com.elvavik.zksmart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.zksmart.at.ATCommand;
import com.elvavik.zksmart.at.ATCommandListener;
import com.elvavik.zksmart.at.UdpUnicast;
import com.elvavik.zksmart.db.DBManager;
import com.elvavik.zksmart.entity.InvitedInfo;
import com.elvavik.zksmart.entity.UserInfo;
import com.elvavik.zksmart.http.ConnetionTools;
import com.elvavik.zksmart.http.HttpResponseListener;
import com.elvavik.zksmart.rev.LoginRev;
import com.elvavik.zksmart.rev.Result;
import com.elvavik.zksmart.utils.CmdDataTools;
import com.elvavik.zksmart.utils.MACTools;
import com.elvavik.zksmart.utils.NetworkCheck;
import com.elvavik.zksmart.utils.TcpPacket;
import com.elvavik.zksmart.view.DialogFactory;
import com.elvavik.zksmart.view.LoadingDialog;
import com.elvavik.zksmart.wifi.WifiAdmin;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加设备的操作。
 */
public class SetNameActivity extends Activity implements View.OnClickListener,
		HttpResponseListener {
	private Button commit;
	private EditText setname;
	private EditText tel;
	private Button continueadd;
	/**
	 * Uppercased gateway MAC from the "mac" extra; it is also used as the device name when the
	 * name field is left blank.
	 */
	private String gwMac;
	private DBManager dbManager;
	private LoadingDialog dialog;
	private ConnetionTools con;
	private UserInfo info;
	/**
	 * Gateway address used both for the TCP packets to port 25000 and for the UDP AT channel; it
	 * stays empty if the intent has no "ip" extra.
	 */
	private String ip = "";
	private Socket socket;
	/**
	 * Copied from the "flag" extra; the value "ap_mode" selects the AT-command path in onCreate,
	 * exit and commit.
	 */
	private String mflag = "";
	private String ssid;
	private String password;
	private WifiAdmin wifiAdmin;
	/**
	 * Network id passed to wifiAdmin.connectWifi and getSSID to rejoin the phone's earlier
	 * network; it is 0 when the extra is absent.
	 */
	private int ssid_saved;
	/**
	 * Set to 1 when reconnecting needs the user's help (message 4 or the polling limit); the next
	 * commit tap then skips the phone packet, posts mrunnable directly and resets it to 0.
	 */
	private int retryflag = 0;

	private static final String TAG = "UdpBroadcast";
	private UdpUnicast udpUnicast;
	private ATCommand mATCommand;
	private ATCommandListener mATCommandListener;
	/**
	 * Holds the latest accepted AT reply and is also the lock: sendAtCmd and the cmd-mode retry
	 * wait on it, while onResponse (and onEnterCMDMode on success) fills it and calls notifyAll.
	 */
	private StringBuffer mAtResponse = new StringBuffer();
	private String AT_ssid;
	private String AT_STA;
	private WifiManager manager;
	private TextView txt;
	private String AT_password;
	private ScanResult scanResult;
	/**
	 * Time of the last AT send; onResponse drops replies that arrive DEFAULT_TIME_OUT or later
	 * after it, so a late answer is not taken for the current command.
	 */
	private long mLastCMD;
	// constant indicating specific security properties in a wireless network
	public static final String SECURITY_OPEN_NONE = "open,none";
	public static final String SECURITY_WEP = "wep";
	public static final String SECURITY_WPA2PSK_AES = "wpa2psk,aes";
	public static final String SECURITY_WPA2PSK_TKIP = "wpa2psk,tkip";
	public static final String SECURITY_WPAPSK_AES = "wpapsk,aes";
	public static final String SECURITY_WPAPSK_TKIP = "wpapsk,tkip";
	private Button exit;
	private InvitedInfo inviInfo;
	/**
	 * Counts runnable_wifi polls; at 300 the polling gives up.
	 */
	private int wifiPolls = 0;
	/**
	 * Set once the phone is back on the saved network after the module switch; handler case 1
	 * forwards it to ActivityDevices as the "isApMode" extra.
	 */
	private boolean isApMode = false;
	/**
	 * Created on the UI thread during field setup, so its messages and posted runnables run there;
	 * the worker code uses it for all UI work.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Runs on success after login, or after a cmd-mode failure. With flag 1 (continue-add)
			// it opens SelectIdentityActivity; otherwise it opens the device list, clears
			// warning_list and calls Zksmart.zksmart.cancel().
			case 1:
				if (flag == 1) {
					Intent intent = new Intent(SetNameActivity.this,
							SelectIdentityActivity.class);
					startActivity(intent);
				} else {
					dialog.stopLoading();
					Intent intent = new Intent(SetNameActivity.this,
							ActivityDevices.class);
					if (isApMode) {
						intent.putExtra("isApMode", true);
					}
					startActivity(intent);
					dbManager.clearTable("warning_list");
					Zksmart.zksmart.cancel();
				}
				break;
			case 2:
				dialog.stopLoading();
				new DialogFactory(SetNameActivity.this).psError();

				break;
			// msg.obj is the server's error text; if it equals the SetNameActivity_zhuce string
			// the device list is opened anyway, otherwise the text is shown.
			case 3:
				dialog.stopLoading();
				if (getString(R.string.SetNameActivity_zhuce).equals(msg.obj.toString())) {
					Intent intent = new Intent(SetNameActivity.this,
							ActivityDevices.class);
					startActivity(intent);
				} else {
					Toast.makeText(SetNameActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				}

				break;
			// The saved network id resolved to the "alarm-system" network, so the user is sent to
			// settings; retryflag makes the next commit go straight to registration.
			case 4:
				dialog.stopLoading();
				retryflag = 1;
				// API levels above 10 open the Wi-Fi settings page directly; older ones open the
				// general settings screen.
				if (android.os.Build.VERSION.SDK_INT > 10) {
					startActivity(new Intent(
							android.provider.Settings.ACTION_WIFI_SETTINGS));
				} else {
					startActivity(new Intent(
							android.provider.Settings.ACTION_SETTINGS));
				}
				break;
			case 5:
				// Reached when runnable_wifi gives up; this removes the 50 ms poll that was queued
				// behind this message.
				handler.removeCallbacks(runnable_wifi);
				if (android.os.Build.VERSION.SDK_INT > 10) {
					startActivity(new Intent(
							android.provider.Settings.ACTION_WIFI_SETTINGS));
				} else {
					startActivity(new Intent(
							android.provider.Settings.ACTION_SETTINGS));
				}

			default:
				break;
			}
		};
	};
	private Runnable mrunnable;
	/**
	 * Stays 0 until a button sets it: 1 from continue-add, 2 from the commit runnable; handler
	 * case 1 reads it to pick the next screen.
	 */
	private int flag = 0;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart) this.getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_set_name);
		dialog = new LoadingDialog(this);
		dbManager = new DBManager(this);
		// initView must run first, because it fills ssid, password, ip and mflag from the intent,
		// and the AT strings and scan match below use them.
		initView();
		wifiAdmin = new WifiAdmin(this);
		AT_ssid = "AT+WSSSID=" + ssid + "\r\n";
		AT_STA = "AT+WMODE=STA" + "\r\n";
		udpUnicast = new UdpUnicast();
		manager = (WifiManager) getSystemService(WIFI_SERVICE);
		// startScan is asynchronous, so getScanResults returns the last results the system holds;
		// the first entry whose unquoted SSID equals ssid is kept for its capabilities.
		manager.startScan();
		List<ScanResult> wifiList = manager.getScanResults();
		if (wifiList != null)
			for (int i = 0; i < wifiList.size(); i++) {
				if (removeDoubleQuotes(wifiList.get(i).SSID).equals(ssid)) {
					scanResult = wifiList.get(i);
					break;
				}
			}
		// Only in ap_mode are the key command built and the UDP AT channel opened, ready for
		// switchModule2STA once the gateway accepts the phone number.
		if (mflag.equals("ap_mode")) {
			AT_password = "AT+WSKEY="
					+ generateWskeyCmd(scanResult, password) + "\r\n";
			sendudp();
		}
	}

	private void initView() {
		continueadd = (Button) findViewById(R.id.continueadd);
		exit = (Button) findViewById(R.id.exit);
		commit = (Button) findViewById(R.id.commit_setname);
		continueadd.setOnClickListener(this);
		commit.setOnClickListener(this);
		exit.setOnClickListener(this);
		txt = (TextView) findViewById(R.id.txtshow);
		setname = (EditText) findViewById(R.id.name_edit);
		tel = (EditText) findViewById(R.id.tel);
		// An "iscustom" extra hides the name, phone and exit controls, and makes continue-add and
		// commit just navigate.
		if (getIntent() != null) {
			if (getIntent().getStringExtra("iscustom") != null) {
				setname.setVisibility(View.GONE);
				tel.setVisibility(View.GONE);
				exit.setVisibility(View.GONE);
				txt.setText(getString(R.string.SetNameActivity_have_add));
			}
		}
		// Extras are read through getExtras() directly, so the intent is expected to carry them;
		// ssid, password, ssid_saved and flag are read only when an "ip" extra is present.
		if (getIntent().getExtras().getString("mac") != null) {
			gwMac = getIntent().getExtras().getString("mac").toUpperCase();
		}
		if (getIntent().getExtras().getString("ip") != null) {
			ip = getIntent().getExtras().getString("ip");
			ssid = getIntent().getExtras().getString("ssid");
			password = getIntent().getExtras().getString("password");
			ssid_saved = getIntent().getIntExtra("ssid_saved", 0);
			mflag = getIntent().getExtras().getString("flag");
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.set_name, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.continueadd:
			if (getIntent() != null
					&& getIntent().getStringExtra("iscustom") != null) {
				Intent intent = new Intent(SetNameActivity.this,
						InvitedActivity.class);
				startActivity(intent);
			} else {
				// Registers with flag 1 so that the success path opens SelectIdentityActivity; a
				// blank name falls back to gwMac as the device name.
				flag = 1;
				if (setname.getText().toString().trim().equals("")) {
					cread(gwMac, gwMac, ssid, ip, tel.getText().toString());
				} else {
					cread(gwMac, setname.getText().toString(), ssid, ip,
							tel.getText().toString());
				}
			}

			break;
		case R.id.exit:
			// Sends the exit packet with empty content to TCP port 25000 off the UI thread, then
			// waits up to 5 s for one read of at most 512 bytes.
			final byte[] data = new TcpPacket(this, gwMac, "")
					.getHexExitBytes().toByteArray();
			new Thread() {
				public void run() {
					try {
						socket = new Socket(ip, 25000);
						socket.setSoTimeout(5000);
						OutputStream os = socket.getOutputStream();
						os.write(data);

						InputStream is = socket.getInputStream();
						byte[] buffer = new byte[512];
						is.read(buffer);
						String result = new String(buffer);
						Runnable runnable = new Runnable() {

							@Override
							public void run() {
								Intent intent = new Intent(SetNameActivity.this,ActivityDevices.class);
								startActivity(intent);
								Zksmart.zksmart.cancel();
							}
						};
						// Only a reply containing "000OK" leaves the screen; any other reply
						// leaves the user here.
						if (result.contains("000OK")) {
							// In ap_mode the phone first rejoins the saved network; the loop below
							// polls every 100 ms on this worker thread, for at most 150 polls
							// (about 15 s), before the device list opens.
							if (mflag.equals("ap_mode")) {
								wifiAdmin.connectWifi(ssid_saved);
								try {
									Thread.currentThread();
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								int times = 0;
								while (!isWifiConnected(SetNameActivity.this) && times++ < 150) {
									try {
										Thread.currentThread();
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								handler.post(runnable);

							} else {
								handler.post(runnable);
							}
						}

						os.close();
						is.close();
						socket.close();
					} catch (UnknownHostException e) {
						try {
							if (socket != null)
								socket.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						try {
							if (socket != null)
								socket.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}

					}

				}
			}.start();

			break;
		case R.id.commit_setname:
			// Wi-Fi must be active before anything is sent; the loading dialog started next is
			// stopped by handler messages or by the empty-phone branch.
			if (!new NetworkCheck(SetNameActivity.this).isWiFiActive()) {
				Toast.makeText(SetNameActivity.this,
						getString(R.string.RouteProvingActivity_network_error),
						Toast.LENGTH_LONG).show();
			} else {
				dialog.startLoading();
				if (getIntent() != null
						&& getIntent().getStringExtra("iscustom") != null) {
					Intent intent = new Intent(SetNameActivity.this,
							ActivityDevices.class);
					startActivity(intent);
					SetNameActivity.this.finish();
				} else {
					// retryflag 1 means the gateway already accepted the phone and the module was
					// switched, so registration is retried at once with isApMode set; this needs
					// mrunnable from the earlier attempt.
					if (retryflag == 1) {
						isApMode = true;
						handler.post(mrunnable);
						retryflag = 0;
					} else {
						// A non-blank phone number goes out as a phone packet; a reply containing
						// "000DD" counts as acceptance, any other reply shows the error dialog
						// through message 2.
						if (!tel.getText().toString().trim().equals("")) {
							final byte[] datas = new TcpPacket(
									SetNameActivity.this, gwMac, tel
											.getText().toString().trim())
									.getHexPhoneBytes().toByteArray();
							new Thread() {
								public void run() {
									try {
										socket = new Socket(ip, 25000);
										socket.setSoTimeout(5000);
										OutputStream os = socket
										.getOutputStream();
										os.write(datas);
										InputStream is = socket
										.getInputStream();
										byte[] buffer = new byte[512];
										is.read(buffer);
										String result = new String(buffer);
										// Kept in a field so that runnable_wifi and the retry path
										// can post this registration (flag 2) later.
										mrunnable = new Runnable() {
											
											@Override
											public void run() {
												flag = 2;
												if (setname.getText()
														.toString().trim()
														.equals("")) {
													cread(gwMac,
															gwMac,
															ssid,
															ip,
															tel.getText()
																	.toString());
												} else {
													cread(gwMac, setname
															.getText()
															.toString(),
															ssid, ip, tel
																	.getText()
																	.toString());
												}
											}
										};
										// In ap_mode the module must first be switched to station
										// mode and the phone reconnected; otherwise registration
										// is posted to the UI thread at once.
										if (result.contains("000DD")) {
											if (mflag.equals("ap_mode")) {
												switchModule2STA();
											} else {
												handler.post(mrunnable);
											}
										} else
											handler.sendEmptyMessage(2);
										os.close();
										is.close();
										socket.close();
										
									} catch (UnknownHostException e) {
										try {
											if (socket != null)
												socket.close();
										} catch (IOException e1) {
											e1.printStackTrace();
										}
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
										try {
											if (socket != null)
												socket.close();
											// Any I/O failure, including the 5 s read timeout,
											// shows the error dialog through message 2.
											handler.sendEmptyMessage(2);
										} catch (IOException e1) {
											e1.printStackTrace();
										}

									}
								}
							}.start();

						} else {
							dialog.stopLoading();
						    
							Toast.makeText(SetNameActivity.this,
									getString(R.string.SetNameActivity_input_empty),
									Toast.LENGTH_LONG).show();
						}
					}
				}

			}
			break;

		}
	}

	/**
	 * 获取本地MAC地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getMacAddress(Context context) {
		// Twelve zeros are returned when Wi-Fi info is missing or the lookup throws; a MAC such as
		// aa:bb:cc:dd:ee:ff becomes aabbccddeeff.
		String mac = "000000000000";
		try {
			WifiManager wifiMgr = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr
					.getConnectionInfo());
			if (null != wifiInfo) {
				if (!TextUtils.isEmpty(wifiInfo.getMacAddress())) {
					mac = wifiInfo.getMacAddress();
					mac = mac.replace(":", "");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mac;
	}

	/**
	 * 注册网关 请求数据的发起，注册网关号,电话号，等参数
	 */
	public void cread(String gwmac, String gw, String gwssid, String gwip,
			String tel) {
		// The listener is set before register is issued so that its reply reaches response() with
		// id 1.
		con = ConnetionTools.instean(SetNameActivity.this);
		con.setListener(this);
		con.register(MACTools.getMacAddress(SetNameActivity.this), gwmac, gw,
				gwssid, gwip, tel);
		String mac = new CmdDataTools(this).getPhoneMac();
		// response() reads info when the login reply (id 2) arrives and sends it as memberinfo, so
		// it has to be set here first.
		info = new UserInfo(mac, tel, MACTools.getMacAddress(this));
	}

	/**
	 * 登录网关
	 */
	public void login() {
		// Uses a local ConnetionTools; the config call in response() goes through the con field
		// that cread set.
		ConnetionTools con = ConnetionTools.instean(SetNameActivity.this);
		con.setListener(this);
		con.login(MACTools.getMacAddress(SetNameActivity.this),
				SetNameActivity.this);
	}


	public void sendudp() {
		// Runs on the UI thread from onCreate: RouteProvingActivity.socket is closed before
		// udpUnicast opens, and the 500 ms sleep blocks that thread before enterCMDMode.
		udpUnicast.setIp(ip);
		RouteProvingActivity.socket.close();
		udpUnicast.open();
		mATCommandListener = new ATCommandListener() {
			@Override
			public void onSendFile(boolean success) {

			}

			@Override
			public void onReset(boolean success) {
			}

			@Override
			public void onReload(boolean b) {

			}

			@Override
			public void onResponseOfSendFile(String atOk) {

			}

			@Override
			public void onResponse(String cmd) {
				Log.d(TAG, "onResponse:" + cmd);
				cmd = cmd.trim();
				// Only "+ok" and replies starting with "+ERR" are accepted; all other traffic is
				// logged and ignored.
				if (!cmd.equals("+ok") && !cmd.startsWith("+ERR"))
					return;
				if (System.currentTimeMillis() - mLastCMD >= DEFAULT_TIME_OUT)
					return;
				// Replacing the contents and notifying wakes the thread waiting in sendAtCmd or in
				// the cmd-mode retry.
				synchronized (mAtResponse) {
					mAtResponse.setLength(0);
					mAtResponse.append(cmd);
					mAtResponse.notifyAll();
				}
			}

			@Override
			public void onEnterCMDMode(boolean success) {
				Log.d(TAG, "onEnterCMDMode:" + success);
				// The cmd-mode handshake gets no "+ok" from the module, so success itself wakes
				// the cmd-mode retry in switchModule2STA.
				if (success) {
					synchronized (mAtResponse) {
						mAtResponse.setLength(0);
						mAtResponse.append("+ok");
						mAtResponse.notifyAll();
					}
				}
			}
		};
		mATCommand = new ATCommand(udpUnicast);
		mATCommand.setListener(mATCommandListener);
		try {
			Thread.currentThread();
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mATCommand.enterCMDMode();
	}

	/**
	 * Strips one pair of surrounding quotes, so "\"home\"" becomes home; null stays null, and a
	 * string shorter than two characters is returned unchanged.
	 */
	public static synchronized String removeDoubleQuotes(String string) {
		if (string == null) {
			return null;
		}
		final int lengthMinusOne = string.length() - 1;
		if ((lengthMinusOne > 0) && (string.charAt(0) == '"')
				&& (string.charAt(lengthMinusOne) == '"')) {
			return string.substring(1, lengthMinusOne);
		}
		return string;
	}

	/**
	 * 根据wifi信息的来获取其加密的方式，并通过不同的types类型确定生成的命令
	 * 
	 * @param scanResult
	 *            扫描到的wifi信息
	 * @param password
	 * @return
	 */
	public String generateWskeyCmd(ScanResult scanResult, String password) {
		// Maps the security type from scanResult to the key part of AT+WSKEY, for example
		// WPA2PSK,AES,secret; a missing scan result or null capabilities leave the result null.
		String wskeyCmd = null;
		String security = parseSecurity(scanResult == null ? null : scanResult.capabilities);
		if (SECURITY_OPEN_NONE.equals(security)) {
			wskeyCmd = "OPEN,NONE";
		} else if (SECURITY_WEP.equals(security)) {
			// Type 1 (5 or 13 characters) is sent as ASCII with WEP-A; every other password,
			// including type -1, is sent as hex with WEP-H.
			if (checkWepType(password) == 1) {
				wskeyCmd = "SHARED,WEP-A," + password;
			} else {
				wskeyCmd = "SHARED,WEP-H," + password;
			}
		} else if (SECURITY_WPA2PSK_AES.equals(security)) {
			wskeyCmd = "WPA2PSK,AES," + password;
		} else if (SECURITY_WPA2PSK_TKIP.equals(security)) {
			wskeyCmd = "WPA2PSK,TKIP," + password;
		} else if (SECURITY_WPAPSK_AES.equals(security)) {
			wskeyCmd = "WPAPSK,AES," + password;
		} else if (SECURITY_WPAPSK_TKIP.equals(security)) {
			wskeyCmd = "WPAPSK,TKIP," + password;
		}
		return wskeyCmd;
	}

	/**
	 * Returns 1 for a trimmed length of 5 or 13, 2 for exactly 10 or 26 hex digits, and -1
	 * otherwise or for null; "abc12" gives 1 and "0123456789" gives 2.
	 */
	public static int checkWepType(String password) {
		int type = -1;
		if (password != null) {
			password = password.trim();
			int len = password.length();
			if (len == 5 || len == 13) {
				type = 1;
			} else if ((len == 10 && password.matches("[0-9A-Fa-f]{10}"))
					|| (len == 26 && password.matches("[0-9A-Fa-f]{26}"))) {
				type = 2;
			}
		}
		return type;
	}

	/**
	 * 通过capabilities的信息获取wifi的加密方式
	 * 
	 * @param capabilities
	 * @return security String value
	 */
	public String parseSecurity(String capabilities) {
		String security;
		if (capabilities == null) {
			return null;
		}

		// Brackets become separators: "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]" turns into
		// "WPA-PSK-TKIP;WPA2-PSK-CCMP;ESS".
		capabilities = capabilities.replace("][", ";").replace("[", "")
				.replace("]", "");
		System.out.println("capabilities: " + capabilities);
		// WEP anywhere in the list wins over every other entry.
		if (capabilities.contains("WEP")) {
			security = SECURITY_WEP;
		} else {
			int WPAIndex = -1;
			int WPA2Index = -1;
			String[] cs = capabilities.split(";");
			// Only PSK entries count, and the else-if keeps a WPA2 entry out of the WPA slot; with
			// duplicates the last index wins. For the example above WPA2Index is 1 and WPAIndex is
			// 0.
			for (int i = 0; i < cs.length; i++) {
				if (cs[i].contains("WPA2") && cs[i].contains("PSK")) {
					WPA2Index = i;
				} else if (cs[i].contains("WPA") && cs[i].contains("PSK")) {
					WPAIndex = i;
				}
			}

			// WPA2 is preferred, so the example gives wpa2psk,aes; a WPA2 entry with neither CCMP
			// nor TKIP falls through to the WPA check.
			if (WPA2Index != -1) {
				if (cs[WPA2Index].contains("CCMP")) {
					return SECURITY_WPA2PSK_AES;
				} else if (cs[WPA2Index].contains("TKIP")) {
					return SECURITY_WPA2PSK_TKIP;
				}
			}

			if (WPAIndex != -1) {
				if (cs[WPAIndex].contains("CCMP")) {
					return SECURITY_WPAPSK_AES;
				} else if (cs[WPAIndex].contains("TKIP")) {
					return SECURITY_WPAPSK_TKIP;
				}
			}

			// No WEP and no usable PSK entry, as in "WPA2-EAP-CCMP;ESS", is reported as open,none.
			security = SECURITY_OPEN_NONE;
		}

		return security;
	}

	/**
	 * 进入CMD命令后切换到STA模式（设置AP，密码等）
	 */

	private void switchModule2STA() {
		// Runs the AT sequence on a worker thread; each step must get "+ok" before the next
		// command is sent.
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
			private static final int RESULT_SUCCESS = 0;
			private static final int RESULT_CMD_MODE_FAILED = -1;
			private static final int RESULT_RESPONSE_ERROR = -2;
			private static final int RESULT_RESPONSE_TIME_OUT = -3;

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Integer doInBackground(Void... params) {
				StringBuffer response = new StringBuffer();
				// AT+ checks for command mode; if it gets no reply, cmd mode is entered again and
				// up to 15 s is spent waiting until it is entered or another reply is accepted.
				if (!sendAtCmd("AT+\r", response)) {
					synchronized (mAtResponse) {
						Log.i("tag", "Try to enter into cmd mode again");
						mAtResponse.setLength(0);
						mLastCMD = System.currentTimeMillis();
						mATCommand.enterCMDMode();
						try {
							mAtResponse.wait(15000);
						} catch (InterruptedException e) {

							e.printStackTrace();
						}
					}
					if (mAtResponse.toString().trim().equals("")) {
						Log.i("tag", "Enter into cmd mode failed");
						return RESULT_CMD_MODE_FAILED;
					}
				}
				response.setLength(0);
				if (!sendAtCmd(AT_STA, response)) {
					Log.i("tag", "Failed: send AT+WMODE=AT_STA");
					// A "+ERR" reply maps to an error result; no reply on both attempts maps to a
					// timeout.
					return (response.toString().equals("+ERR")) ? RESULT_RESPONSE_ERROR
							: RESULT_RESPONSE_TIME_OUT;
				}
				response.setLength(0);
				if (!sendAtCmd(AT_ssid, response)) {
					Log.i("tag", "Failed: send AT+WSSSID=AT_ssid");
					return (response.toString().equals("+ERR")) ? RESULT_RESPONSE_ERROR
							: RESULT_RESPONSE_TIME_OUT;
				}
				response.setLength(0);
				if (!sendAtCmd(AT_password, response)) {
					Log.i("tag", "Failed: send AT+WSKEY=AT_password");
					return (response.toString().equals("+ERR")) ? RESULT_RESPONSE_ERROR
							: RESULT_RESPONSE_TIME_OUT;
				}
				sendAtCmd("AT+Z\r", null);
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return RESULT_SUCCESS;
			}

			
			@Override
			protected void onPostExecute(Integer result) {
				if (result == null) {
					return;
				}
				switch (result) {
				case RESULT_SUCCESS:
					Log.i("tag", "RESULT_SUCCESS");
					// A saved network id that resolves to "alarm-system" sends the user to
					// settings through message 4; otherwise the phone rejoins that network and
					// runnable_wifi starts polling.
					String ssid2 = wifiAdmin.getSSID(ssid_saved);
					if (ssid2.equals("\"alarm-system\"")) {
						handler.sendEmptyMessage(4);
						Toast.makeText(SetNameActivity.this,
								R.string.SetNameActivity_wifi_available, Toast.LENGTH_LONG)
								.show();

					} else {
						wifiAdmin.connectWifi(ssid_saved);
						handler.post(runnable_wifi);
					}
					break;
				case RESULT_CMD_MODE_FAILED:
					Log.i("tag", "RESULT_CMD_MODE_FAILED");
					Toast.makeText(SetNameActivity.this,
							R.string.SetNameActivity_configuration_fails, Toast.LENGTH_LONG).show();
					// This 100 ms sleep runs on the UI thread before message 1 moves the user on.
					try {
						Thread.currentThread();
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(1);
					break;
				// Error and timeout results stop the loading and tell the user, who may commit
				// again.
				case RESULT_RESPONSE_ERROR:
					Log.i("tag", "RESULT_RESPONSE_ERROR");
					dialog.stopLoading();
					Toast.makeText(SetNameActivity.this,
							R.string.SetNameActivity_configuration_fails, Toast.LENGTH_LONG).show();
					break;

				case RESULT_RESPONSE_TIME_OUT:
					Log.i("tag", "RESULT_RESPONSE_TIME_OUT");
					dialog.stopLoading();
					Toast.makeText(SetNameActivity.this,
							R.string.SetNameActivity_configuration_fails, Toast.LENGTH_LONG).show();
					break;
				}
			}

		};
		task.execute(null, null, null);
	}

	/**
	 * Overwrites a.log under /sdcard/ZkSmart/file/ with s, creating the folder first; write errors
	 * are only printed.
	 */
	private void save(String s) {
		String name = "a.log";
		String path = "/sdcard/ZkSmart/file/";
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			FileOutputStream fos = new FileOutputStream(path + name);
			fos.write(s.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Serves both as the wait per attempt in sendAtCmd and as the age limit for replies accepted
	 * in onResponse.
	 */
	private static final long DEFAULT_TIME_OUT = 2000L;

	/**
	 * Makes up to two attempts, each of which clears mAtResponse, stamps mLastCMD and sends under
	 * the lock, then waits up to 2000 ms. wait releases the lock so onResponse can fill the
	 * buffer. "+ok" returns true, "+ERR" ends with false, and silence retries once; the matching
	 * reply is appended to a non-null response.
	 */
	private boolean sendAtCmd(String cmd, StringBuffer response) {
		boolean ret = false;
		for (int i = 0; i < 2; i++) {
			synchronized (mAtResponse) {
				mAtResponse.setLength(0);
				if (mATCommand != null) {
					mLastCMD = System.currentTimeMillis();
					mATCommand.send(cmd);
				}
				// The continue skips the wait but not the loop, so AT+Z is sent on both passes and
				// the method returns true.
				if ("AT+Z\r".equals(cmd)) {
					// no response available for AT+Z
					ret = true;
					continue;
				}
				try {
					mAtResponse.wait(DEFAULT_TIME_OUT);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				String s = mAtResponse.toString().trim();
				if (s.equals("+ok")) {
					if (response != null)
						response.append("+ok");
					ret = true;
					break;
				}
				if (s.startsWith("+ERR")) {
					if (response != null)
						response.append("+ERR");
					break;
				}
			}// synchronized
		}
		return ret;
	}

	/**
	 * Polls every 50 ms on the UI thread; once Wi-Fi is connected it sets isApMode and posts
	 * mrunnable to register.
	 */
	Runnable runnable_wifi = new Runnable() {

		@Override
		public void run() {
			if (isWifiConnected(SetNameActivity.this)) {
				isApMode = true;
				handler.post(mrunnable);
			} else {
				wifiPolls++;
				// After 300 failed polls (about 15 s plus run time) the user is asked to reconnect
				// by hand; message 5 is queued ahead of the next delayed poll and removes it.
				if (wifiPolls == 300) {
					dialog.stopLoading();
					retryflag = 1;
					Toast.makeText(SetNameActivity.this,
							R.string.SetNameActivity_connect_wifi_failed, Toast.LENGTH_LONG)
							.show();
					handler.sendEmptyMessage(5);
				}
				// keep polling until the phone is back on the saved network
				handler.postDelayed(runnable_wifi, 50);
			}
		}
	};

	/**
	 * Tells only whether the Wi-Fi network is connected, not which network it is.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiNetworkInfo.isConnected();
	}

	@Override
	public void response(int statusCode, String responseString, int id) {
		Log.i("result", responseString);
		// id 1 is the reply to register: result 1 starts login, and any other result sends the
		// server error to message 3.
		if (statusCode == 200 && id == 1) {
			Type type = new TypeToken<Result>() {
			}.getType();
			Result re = new Gson().fromJson(responseString, type);
			if (re.getResult() == 1) {
				login();
			} else {
				Message msg = Message.obtain();
				msg.obj = re.getError();
				msg.what = 3;
				handler.sendMessage(msg);
			}

		} else if (statusCode == 200 && id == 2) {
			// This is the login reply: on result 1, info is sent as memberinfo with the new sid,
			// the sid is stored as SID, and message 1 moves on; other results do nothing.
			Type type = new TypeToken<LoginRev>() {
			}.getType();
			LoginRev lo = new Gson().fromJson(responseString, type);
			if (lo.getResult() == 1) {
				List<UserInfo> list = new ArrayList<UserInfo>();
				list.add(info);
				String jsonDate = new Gson().toJson(list);
				con.config("0", lo.getData().getSid(), "memberinfo", jsonDate);
				Zksmart.zksmart.editShare("SID", lo.getData().getSid());
				handler.sendEmptyMessage(1);
			}
		} else if (id == 1 || id == 2) {
			// Register or login got no reply from the cloud: message 3 stops the loading and shows
			// the network error.
			Message msg = Message.obtain();
			msg.obj = getString(R.string.RouteProvingActivity_network_error);
			msg.what = 3;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwards the lifecycle to MobclickAgent, which is paired with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		udpUnicast.close();
	}
}
