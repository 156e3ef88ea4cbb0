/*
 * Walks the user through putting a gateway device onto Wi-Fi, choosing one of three paths from the
 * radio buttons and the AP-mode checkbox. The start button acquires the multicast lock and then
 * uses one of three paths: recv1 drives the smart-link library with the typed SSID and password;
 * recv2 polls sdk for reply bytes; recv3 joins the "alarm-system" network and then udpBroadCast
 * sends a UDP broadcast whose replies ReceiveData parses. Each runnable re-posts itself every 50
 * ms and advances the progress bar one step per tick up to Maxtime, so an attempt runs about 1000
 * × 50 ms = 50 s before the timeout dialog. On success meditor saves the gateway MAC and opens
 * GatewayProvingActivity. The Close method that checked_flag selects releases the lock, resets the
 * progress bar and restores the button label.
 */
package com.elvavik.zksmart;

import com.elvavik.zksmart.at.UdpUnicast;
import com.elvavik.zksmart.utils.URLUtil;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v3.SnifferSmartLinker;
import com.hiflying.smartlink.v7.MulticastSmartLinker;
import com.elvavik.zksmart.utils.CmdDataTools;
import com.elvavik.zksmart.view.DialogFactory;
import com.elvavik.zksmart.wifi.WifiAdmin;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import yhq.jad.easysdk.EasySdk;

public class RouteProvingActivity extends Activity implements View.OnClickListener {
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;
    private Button btn_cancel = null;
	boolean teo = false;
	/**
	 * Both labels are replaced from string resources in onCreate, and the click handler compares
	 * the button's text with BUTN_STAR to decide between starting and stopping.
	 */
	String BUTN_STAR = "Start";
	String BUTN_STOP = "Stop";
	/**
	 * Created again by each Start call and acquired with reference counting off, so the single
	 * release in any Close method frees it.
	 */
	public static WifiManager.MulticastLock lock;
	EditText souce_pskEditText = null;
	TextView souce_ssidText = null;
	ProgressBar progressBar;
	Button butn;
	Handler handler = new Handler();
	/**
	 * Counts progress ticks, not milliseconds: at 50 ms per tick, 1000 ticks is roughly 50
	 * seconds.
	 */
	int Maxtime = 1000;
	private WifiManager manager;
	private List<ScanResult> scanResults;
	/**
	 * Filled by getdata in the same order as scanResults, so a dialog list position indexes
	 * straight into it.
	 */
	private String[] mssid;
	/**
	 * Network id of the Wi-Fi connection seen in Start, forwarded to the next activity as
	 * "ssid_saved".
	 */
	private int ssid_saved;
	private ImageButton ap_explanation;
	private WifiInfo currentWifiInfo;
	private WifiAdmin wifiAdmin;
	private ISmartLinker smartLinker;
	private EasySdk sdk;
	public static final String EXTRA_SMARTLINK_VERSION = "EXTRA_SMARTLINK_VERSION";
	/**
	 * flag is set to "new_wifi", "ap_mode" or "old_wifi" by the start handler and sent along in
	 * meditor's intent.
	 */
	private String ip_address, mac_address, flag;
	/**
	 * Counts recv3 ticks on which the phone is not yet on alarm-system; reaching exactly 300
	 * (about 15 s) triggers the timeout toast and message 2.
	 */
	private int wifiPolls = 0;
	private BroadcastReceiver wifiConnectReceiver;
	private List<ScanResult> scanResultList;
	private List<WifiConfiguration> configuratedList;
	private String SCANSSID;
	private String CONFIGURATESSID = "\"" + SCANSSID + "\"";
	private boolean canConnectable = false;
	private boolean isConfigurated = false;
	private boolean isConnected = false;
	private boolean wifiisconnected = false;
	CheckBox ap_mode;
	private RadioButton gwA;
	private RadioButton gwB;
	/**
	 * Chooses the Close method when the user stops: "gwA" runs Close1, "gwB" runs Close2, and
	 * anything else, such as "ap_mode", runs Close3.
	 */
	private String checked_flag = "gwA";
	private int networkId;
	private boolean success = false;// 标记wifi连接是否成功
	/**
	 * Written by the ReceiveData thread and read by mhandler on the main thread when message 1
	 * arrives.
	 */
	private String[] parts;
	/**
	 * Opened by udpBroadCast and closed by ReceiveData when its loop ends; recv3 treats null or
	 * closed as permission to broadcast again.
	 */
	public static DatagramSocket socket;
	private InetAddress inetAddress;
	private DatagramPacket packetToSend;
	/**
	 * Bytes read per datagram; a longer reply is cut to this length by DatagramSocket.receive.
	 */
	private static final int BUFFER_SIZE = 100;
	private ReceiveData receiveData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Zksmart app = (Zksmart) getApplication();
		app.addActivitys(this);
		setContentView(R.layout.activity_route_proving);
		manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// startScan only requests a scan, so getScanResults returns whatever results the system
		// already has.
		manager.startScan();
		scanResults = manager.getScanResults();
		wifiAdmin = new WifiAdmin(this);
		sdk = new EasySdk();
		preferences = getSharedPreferences("gw_mac", MODE_PRIVATE);
		editor = preferences.edit();

		BUTN_STAR = getString(R.string.butn_star);
		BUTN_STOP = getString(R.string.butn_staring);
		butn = (Button) findViewById(R.id.start);
		butn.setOnClickListener(buton_onclik);
		souce_pskEditText = (EditText) findViewById(R.id.et_psk);
		/**
		 * 隐藏密码
		 */
		souce_pskEditText
				.setTransformationMethod(PasswordTransformationMethod
						.getInstance());

		souce_ssidText = (TextView) findViewById(R.id.et_ssid);

		progressBar = (ProgressBar) findViewById(R.id.ProgressBar);
		progressBar.setMax(Maxtime);
		btn_cancel = (Button) findViewById(R.id.cancel);
        btn_cancel.setOnClickListener(this);
		gwA = (RadioButton) findViewById(R.id.gwA);
		gwB = (RadioButton) findViewById(R.id.gwB);
		gwA.setOnClickListener(gwA_onclick);
		gwB.setOnClickListener(gwB_onclick);
		ap_mode = (CheckBox) findViewById(R.id.ap_mode);
		ap_explanation = (ImageButton) findViewById(R.id.ap_explanation);
		ap_explanation.setOnClickListener(ap_explanation_onclick);
		// Defaults to 3 when the extra is missing; only 7 selects the multicast linker, and every
		// other value gets the sniffer linker.
		int smartLinkVersion = getIntent().getIntExtra(EXTRA_SMARTLINK_VERSION,
				3); // 加入模式版本判断

		if (smartLinkVersion == 7) {
			smartLinker = MulticastSmartLinker.getInstance();
		} else {
			smartLinker = SnifferSmartLinker.getInstance();
		}
		Start();
	}
	
	/**
	 * Rebuilds mssid from the current scanResults, giving an empty array when the scan found
	 * nothing.
	 */
	public String[] getdata()   
	{ 
		mssid = new String[scanResults.size()];
		for(int i=0;i<scanResults.size();i++)  
	    { 
		  mssid[i] = scanResults.get(i).SSID;
	    }
		return mssid; 
	}

	/**
	 * Fills the SSID field from the current Wi-Fi connection so the user normally only types the
	 * password.
	 */
	private void Start() {

		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		lock = wifiManager.createMulticastLock("UDPwifi");
		if (wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String ssid = wifiInfo.getSSID();
			int ssidLen = ssid.length();
			int begin = ssid.indexOf('\"');
			if (begin >= 0) {
				// Drops the first quote and the last character, e.g. "\"home\"" has begin 0 and
				// length 6, so substring(1, 5) gives home; an SSID without quotes is left as it
				// is.
				ssid = ssid.substring(begin + 1, ssidLen - 1);
			}
			souce_ssidText.setText(ssid);

			ssid_saved = wifiInfo.getNetworkId();
		}
	}

	// 监测phone是否连接到alarm-system这个wifi
	public static boolean isWifiConnected(Context context) {
		boolean flag = false;
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo gprs = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Extra info carries the SSID wrapped in quotes, hence the quoted comparison string.
		if (gprs.isConnected() && gprs.getExtraInfo().equals("\"alarm-system\"")) {
			flag = true;
			Log.i("tag", "success");
		}
		return flag;
	}

	View.OnClickListener gwA_onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// AP mode is offered only for gwA; choosing gwB below also clears the box, so the gwB
			// start branch never sees it ticked.
			ap_mode.setEnabled(true);
		}
	};

	View.OnClickListener gwB_onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ap_mode.setEnabled(false);
			ap_mode.setChecked(false);
		}
	};
	
	/**
	 * Tries to join alarm-system, rescans, and shows the scanned SSIDs in a single-choice dialog;
	 * OK copies the chosen SSID into the SSID field and Cancel unticks AP mode.
	 */
	View.OnClickListener ap_explanation_onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mlinkwifi("alarm-system");
			DialogInterface.OnClickListener onSelectListener2 = null;

			manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			manager.startScan();
			scanResults = manager.getScanResults();
			// remembers the SSID picked in the single-choice list
			class IndexSelectListener implements
					DialogInterface.OnClickListener {
				/**
				 * Starts at 0 to match the item preselected by setSingleChoiceItems, so pressing
				 * OK without touching the list picks the first SSID.
				 */
				int selectedIndex = 0;

				public void onClick(DialogInterface dialog, int which) {
					selectedIndex = which;
				}
			}
			;
			final IndexSelectListener onSelectListener = new IndexSelectListener();
			onSelectListener2 = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ap_mode.setChecked(false);
				}
			};
			class SsidSelectListener implements DialogInterface.OnClickListener {
				public void onClick(DialogInterface dialog, int which) {
					String index = Integer
							.toString(onSelectListener.selectedIndex);
					// getdata rebuilds mssid from the same scanResults the dialog listed, so the
					// remembered index lines up with mssid.
					if (getdata().length == 0) {
						Toast.makeText(RouteProvingActivity.this,
								R.string.RechargeActivity_one_year,
								Toast.LENGTH_LONG).show();
						ap_mode.setChecked(false);
					} else {
						int i = Integer.parseInt(index);
						souce_ssidText.setText(mssid[i]);

					}
				}
			}
			;

			new AlertDialog.Builder(RouteProvingActivity.this)
					.setView(View.inflate(RouteProvingActivity.this, R.layout.ap_explanation_layout, null))
					.setTitle(R.string.choose_gw_ssid)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(
							RouteProvingActivity.this.getdata(),
							0,
							onSelectListener)
					.setPositiveButton(
							R.string.ApmodelDailog_positive,
							new SsidSelectListener())
					.setNegativeButton(R.string.dialog_negative,
							onSelectListener2).create().show();

		}
	};

	// 启动连接的监听器
	View.OnClickListener buton_onclik = new View.OnClickListener() {

		public void onClick(View v) {

			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			if (wifiManager.isWifiEnabled()) {

				if (butn.getText().toString().equals(BUTN_STAR)) {
					// With reference counting off, one release frees the lock however many times
					// acquire ran.
					lock.setReferenceCounted(false);
					lock.acquire();// 背景下锁定
					if (gwA.isChecked()) {
						if (!ap_mode.isChecked()) {
							flag = "new_wifi";
							String psk = souce_pskEditText.getText().toString()
									.trim();
							String ssid = souce_ssidText.getText().toString()
									.trim();
							try {
								// recv1 runs on the main thread after this handler returns,
								// registering the link listener and starting the progress ticks.
								handler.post(recv1);
								smartLinker.start(getApplicationContext(), psk,
										ssid);
							} catch (Exception e) 
							{
								e.printStackTrace();
							}
							butn.setText(BUTN_STOP);
							
							checked_flag = "gwA";

						} else{
							flag = "ap_mode";
							// If the phone is already on alarm-system it broadcasts at once,
							// without the progress loop or a label change; otherwise recv3 first
							// joins that network.
							if (isWifiConnected(RouteProvingActivity.this)) {
								new udpBroadCast("HF-A11ASSISTHREAD").start();
							} else {
								RouteProvingActivity.this.handler.post(recv3);
								butn.setText(BUTN_STOP);
								
								checked_flag = "ap_mode";
							}
						}
					} else if (gwB.isChecked()) {
						flag = "old_wifi";
						int len = souce_pskEditText.getText().length();
						byte[] psk_data = souce_pskEditText.getText().toString()
								.getBytes();
						sdk.Start(psk_data, len);
						handler.post(recv2);
						butn.setText(BUTN_STOP);
						
						checked_flag = "gwB";
					}
				} else {
					// The button shows the stop label, so checked_flag picks the Close method that
					// matches the path now running.
					if (checked_flag.equals("gwA")) {
						Close1();
					} else if (checked_flag.equals("gwB")) {
						Close2();
					} else {
						Close3();
					}
				}
			} else {
				DisplayToast("Please connect WIFI,then start configure");
			}
		}
	};
	
	Runnable recv1 = new Runnable() {

		public void run() {
			// The listener is set again on every tick; onLinked saves the result through meditor
			// and then Close1 removes any pending recv1.
			smartLinker.setOnSmartLinkListener(new OnSmartLinkListener() {
				public void onLinked(SmartLinkedModule module) {
					ip_address = module.getModuleIP();

					mac_address = module.getMac();
					meditor(ip_address, mac_address);
					Close1();
				}

				public void onCompleted() {

				}

				public void onTimeOut() {

				}
			});
			int time = progressBar.getProgress();
			if (time < Maxtime) {
				time++;
				progressBar.setProgress(time);
				handler.postDelayed(recv1, 50);
			} else {
				if (time >= Maxtime) {
					new DialogFactory(RouteProvingActivity.this).timeoutDlg();
				}
				Close1();
			}
		}
	};

	Runnable recv2 = new Runnable() {

		public void run() {
			// Null means no reply yet, so the else branch keeps ticking.
			byte[] Data = sdk.chek_data();
			if (Data != null) {
				int len = Data.length;
				// A 42-byte reply holds the IPv4 address in bytes 32 to 35 and the MAC in bytes 36
				// to 41.
				if (len == 42) {
					String StrHead = "MAC=";
					String Ip = "IP=";
					ip_address = (Data[32] & 0xff) + "."
							+ (Data[33] & 0xff) + "."
							+ (Data[34] & 0xff) + "."
							+ (Data[35] & 0xff);

					Ip = Ip + ip_address;
					for (int j = 36; j < 42; j++) {
						int temp;
						String strtemp;
						// Negative bytes are shifted into 0 to 255 (-1 becomes 255, i.e. "ff"),
						// and single hex digits are padded, e.g. 10 gives "a" and then "0a".
						if (Data[j] < 0) {
							temp = Data[j] + 256;
						} else {
							temp = Data[j];
						}
						strtemp = "" + convertDecimalToHex(temp);
						if (strtemp.length() == 1) {
							strtemp = "0" + strtemp;
						}
						StrHead = StrHead + strtemp;
						if (j != 41) {
							StrHead = StrHead + ":";
						}
					}
					// Removes the four-character "MAC=" prefix and every colon, leaving 12 hex
					// digits such as "0a1b2c3d4e5f".
					mac_address = StrHead.substring(4).replace(":", "");
				} else {
					// Other lengths are used only if they are a multiple of 6; the first six bytes
					// become the MAC and ip_address keeps its previous value. Any other length
					// returns without re-posting recv2 or calling Close2.
					if (len % 6 != 0) {
						return;
					} else {
						String StrHead = "MAC=";
						for (int j = 0; j < 6; j++) {
							int temp;
							String strtemp;
							if (Data[j] < 0) {
								temp = Data[j] + 256;
							} else {
								temp = Data[j];
							}
							strtemp = "" + convertDecimalToHex(temp);
							if (strtemp.length() == 1) {
								strtemp = "0" + strtemp;
							}
							StrHead = StrHead + strtemp;
							if (j != 5) {
								StrHead = StrHead + ":";
							}
						}
						mac_address = StrHead.substring(4).replace(":", "");
					}
				}
				meditor(ip_address, mac_address);
				Close2();
			} else {
				int time = progressBar.getProgress();
				if (time < Maxtime) {
					time++;
					progressBar.setProgress(time);
					handler.postDelayed(recv2, 50);
				} else {
					if (time >= Maxtime) {
						new DialogFactory(RouteProvingActivity.this).timeoutDlg();
					}
					Close2();
				}
			}
		}
	};

	Runnable recv3 = new Runnable() {
		public void run() {
			// Repeats mlinkwifi on each tick until a scan shows alarm-system, which sets
			// wifiisconnected.
			if (!wifiisconnected) {
				mlinkwifi("alarm-system");
			}
			if (canConnectable) {
				if (isWifiConnected(RouteProvingActivity.this)) {
					success = true;

					// Only one broadcast and receive cycle runs at a time; once ReceiveData closes
					// the socket after a 1 s silence, the next tick broadcasts again.
					if (socket == null || socket.isClosed())
						new udpBroadCast("HF-A11ASSISTHREAD").start();
				} else {
					wifiPolls++;
					// The equality test fires once, after 300 ticks (about 15 s) without
					// connecting.
					if (wifiPolls == 300 && !success) {
						Toast.makeText(RouteProvingActivity.this,
								R.string.RouteProvingActivity_wifi_time_out,
								Toast.LENGTH_LONG).show();
						mhandler.sendEmptyMessage(2);
					}
				}
			}
			int time = progressBar.getProgress();
			if (time < Maxtime) {
				time++;
				progressBar.setProgress(time);
				handler.postDelayed(recv3, 50);
			} else {
				if (time >= Maxtime) {
					new DialogFactory(RouteProvingActivity.this).timeoutDlg();
				}
				Close3();
			}
		}
	};
	
	/**
	 * Runs on the main thread: message 1 comes from ReceiveData with parts[0] as the IP and
	 * parts[1] as the MAC, and message 2 comes from recv3 when joining alarm-system takes too
	 * long.
	 */
	private Handler mhandler = new Handler() 
	{ 
		public void handleMessage(Message msg) 
		{ 
			switch (msg.what) 
			{ 
				case 1: 
					meditor(parts[0], parts[1]);
					Close3();
					break;
				case 2:
					Close3();
					// Above API level 10 it opens the Wi-Fi settings screen directly; older
					// versions get the general settings screen.
					if (Build.VERSION.SDK_INT > 10) 
					{
						startActivity(new Intent(
								Settings.ACTION_WIFI_SETTINGS));
					} else 
					{
						startActivity(new Intent(Settings.ACTION_SETTINGS));
					}
					break;
			} 
		};
			
	};

	String convertDecimalToHex(int n) {
		return Integer.toHexString(n);
	}

	/**
	 * Each Close method undoes its start path: it frees the lock, stops that path's helper, zeroes
	 * progress, cancels pending ticks and restores the start label.
	 */
	private void Close1() {
		lock.release();
		smartLinker.stop();
		progressBar.setProgress(0);
		handler.removeCallbacks(recv1);
		butn.setText(BUTN_STAR);
	}

	private void Close2() {
		lock.release();
		sdk.Stop();
		progressBar.setProgress(0);
		handler.removeCallbacks(recv2);
		butn.setText(BUTN_STAR);
	}
	
	private void Close3() {
		lock.release();
		progressBar.setProgress(0);
		handler.removeCallbacks(recv3);
		butn.setText(BUTN_STAR);
	}

	/**
	 * Stores the gateway MAC and the phone MAC in the "gw_mac" preferences, then opens
	 * GatewayProvingActivity with the SSID, password, saved network id, ip, mac and flag.
	 */
	public void meditor(String ip, String mac) {

		editor.putString("gwMac", mac);

		editor.putString("phoneMac", new CmdDataTools(this).getPhoneMac());
		// commit writes synchronously, so the values are stored before the next activity starts.
		editor.commit();

		Intent intent = new Intent();
		intent.putExtra("ssid", souce_ssidText.getText().toString());
		intent.putExtra("password", souce_pskEditText.getText().toString());
		intent.putExtra("ssid_saved", ssid_saved);
		intent.putExtra("ip", ip);
		intent.putExtra("mac", mac);
		intent.putExtra("flag", flag);
		intent.setClass(RouteProvingActivity.this, GatewayProvingActivity.class);
		startActivity(intent);
	}

	public void DisplayToast(String str) {
		Toast.makeText(RouteProvingActivity.this, str, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Registers the connectivity receiver on the first call only, then connects to ssid if a scan
	 * shows it: through the saved configuration when one exists, otherwise by adding a network
	 * built from ssid.
	 */
	public void mlinkwifi(String ssid) {

		SCANSSID = ssid;
		CONFIGURATESSID = "\"" + SCANSSID + "\"";
		wifiAdmin = new WifiAdmin(this);
		if (wifiConnectReceiver == null) {
			wifiConnectReceiver = new WifiConnectReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(wifiConnectReceiver, intentFilter);
		}
		/**
		 * 获取Wifi列表
		 */
		configuratedList = wifiAdmin.getConfiguratedList();
		
		scanResultList = wifiAdmin.getScanResultList();

		if(scanResultList!=null){
			
		for (int i = 0; i < scanResultList.size(); i++) {
			
			// Scan results hold bare SSIDs while saved configurations hold quoted ones, hence
			// SCANSSID here and CONFIGURATESSID below.
			if (scanResultList.get(i).SSID.equals(SCANSSID)) {
				canConnectable = true;

				break;
			}
		}
		if (canConnectable) {
			wifiisconnected = true;
			if (configuratedList != null) {
				for (int j = 0; j < configuratedList.size(); j++) {
					if (configuratedList.get(j).SSID
							.equals(CONFIGURATESSID)) {
						isConfigurated = true;
						networkId = configuratedList.get(j).networkId;
						break;
					}
				}
				System.out.println("isConfigurated=" + isConfigurated);
				if (isConfigurated) {
					wifiAdmin.connectWifi(networkId);
					System.out.println("isConnected--------->" + isConnected);
				} else {
					wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(ssid));
				}
			}
			

		}}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			this.finish();
			break;
		default:
			break;
		}

	}

	class WifiConnectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Sets isConnected when the current Wi-Fi SSID equals the quoted target SSID.
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo notewokInfo = connectivityManager
						.getActiveNetworkInfo();
				if (notewokInfo != null) {
					System.out.println("notewokInfo.getExtraInfo()------->"
							+ notewokInfo.getExtraInfo());
					currentWifiInfo = wifiAdmin.getCurrentWifiInfo();
					System.out.println("currentWifiInfo.getSSID()----->"
							+ currentWifiInfo.getSSID());
					if (currentWifiInfo.getSSID().equals(CONFIGURATESSID)) {

						isConnected = true;
					}

				} else {
					System.out.println("notewokInfo is null");

				}

			}

		}
	}

	/**
	 * Reads replies on the shared socket, which has a 1 s timeout, until the first timeout or
	 * error, then closes the socket.
	 */
	public class ReceiveData implements Runnable {

		private boolean stop;
		private Thread thread;
		private List<DatagramPacket> packets = new ArrayList<DatagramPacket>();

		public ReceiveData() {
			thread = new Thread(this);
		}

		@Override
		public void run() {

			stop = false;

			while (!stop) {

				try {
					DatagramPacket packetToReceive = new DatagramPacket(
							new byte[BUFFER_SIZE], BUFFER_SIZE);
					socket.receive(packetToReceive);
					packets.add(packetToReceive);

					// trim also strips the zero bytes that fill the unused part of the 100-byte
					// buffer.
					String s = new String(packetToReceive.getData()).trim();

					if (!s.equals("HF-A11ASSISTHREAD")) {
						String[] reply = s.split(",");
						if (reply.length >= 2) {
							parts = reply;
							Log.i("tag", parts[0]);
							mhandler.sendEmptyMessage(1);
						}
					}

				}

				catch (SocketTimeoutException e) {
					Log.w("TAG", "Receive packet timeout!");
					break;
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}

			}

			stop = true;
			socket.close();
		}

		void start() {

			thread.start();
		}
	}

	/**
	 * Binds the local port, enables broadcast, sets a 1 s receive timeout, sends its text to the
	 * broadcast host on the module port, then hands the socket to a new ReceiveData.
	 */
	private class udpBroadCast extends Thread {

		byte data[] = new byte[1024];

		public udpBroadCast(String s) {
			data = s.getBytes();

		}

		@Override
		public void run() {

			try {
				socket = new DatagramSocket(UdpUnicast.LOCAL_PORT);
				socket.setBroadcast(true);
				socket.setSoTimeout(1000);
				inetAddress = InetAddress.getByName(URLUtil.BROADCAST_HOST);
				packetToSend = new DatagramPacket(data, data.length,
						inetAddress, URLUtil.MODULE_PORT);
				socket.send(packetToSend);

				receiveData = new ReceiveData();
				receiveData.start();

			}

			catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
	
	public void onResume() {
		super.onResume();
		// Forwards the resume and pause lifecycle events to the analytics agent.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver exists only if mlinkwifi ran, so it is unregistered only in that case.
		if (wifiConnectReceiver != null)
			unregisterReceiver(wifiConnectReceiver);
	}

}
