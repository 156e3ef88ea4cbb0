/*
 * Shows a screen for the gateway password, sends it over TCP port 25000 to the device address
 * passed in the launching intent, and on acceptance opens SetNameActivity. Intent extras are
 * copied into fields in initView and forwarded unchanged to the next screen. On commit a worker
 * thread sends the password packet and checks the reply for "000PWOK". If flag is "old_wifi" it
 * moves on directly; otherwise it calls setIP to send the API host and moves on only after
 * "000OK". Worker threads reach the UI only through handler: message 3 (socket failure or timeout)
 * shows an error dialog and 51 (rejected reply) shows a toast.
 */
package com.elvavik.zksmart;

import com.elvavik.zksmart.utils.URLUtil;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elvavik.zksmart.utils.TcpPacket;
import com.elvavik.zksmart.view.DialogFactory;
import com.elvavik.zksmart.wifi.WifiAdmin;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class GatewayProvingActivity extends Activity implements View.OnClickListener {

	private Button commit, cancel;
	private EditText et_gw_psk;
	/**
	 * ip_address is the device that is dialled, IP is the host value sent to it in setIP, and flag
	 * decides which path follows a password acceptance.
	 */
	private String password, ssid, IP, ip_address, mac_address, flag;
	/**
	 * Passed to WifiAdmin.connectWifi in the cancel path; getIntExtra yields 0 when the extra is
	 * absent.
	 */
	private int ssid_saved;
	/**
	 * Each worker thread assigns its new connection to socket, so the field holds only the most
	 * recent one.
	 */
	private Socket socket, socket1;
	private WifiAdmin wifiAdmin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart) this.getApplication();
		zksmart.addActivitys(GatewayProvingActivity.this);
		setContentView(R.layout.activity_gateway_proving);
		// Set before any click so setIP, reached from the commit thread, has a host to send.
		IP = URLUtil.API_HOST;
		initView();
		wifiAdmin = new WifiAdmin(GatewayProvingActivity.this);
	}

	private void initView() {
		commit = (Button) findViewById(R.id.commit);
		cancel = (Button) findViewById(R.id.cancel_gateway);
		commit.setOnClickListener(this);
		cancel.setOnClickListener(this);
		et_gw_psk = (EditText) findViewById(R.id.et_gw_psk);
		// Prefills the password field, so a commit without typing sends this value.
		et_gw_psk.setText("123456");
		ip_address = getIntent().getExtras().getString("ip");
		mac_address = getIntent().getExtras().getString("mac");
		ssid = getIntent().getExtras().getString("ssid");
		password = getIntent().getExtras().getString("password");
		ssid_saved = getIntent().getIntExtra("ssid_saved", 0);
		flag = getIntent().getExtras().getString("flag");
	}

	/**
	 * Reached only from the commit worker thread after "000PWOK" with a flag other than
	 * "old_wifi"; it opens its own connection on a further thread.
	 */
	public void setIP() {
		TcpPacket packet = new TcpPacket(GatewayProvingActivity.this,
				mac_address, IP);
		final byte[] datas1 = packet.getHexIPBytes().toByteArray();
		new Thread() {
			@Override
			public void run() {
				try {
					socket = new Socket(ip_address, 25000);
					// A reply slower than 3 seconds raises an IOException and ends in message 3.
					socket.setSoTimeout(3000);
					OutputStream os = socket.getOutputStream();
					os.write(datas1);
					InputStream is = socket.getInputStream();
					byte[] buffer = new byte[512];
					// A single read fills at most 512 bytes; the whole buffer is decoded, so
					// unused trailing bytes stay in result, and contains() still finds the marker.
					is.read(buffer);
					String result = new String(buffer);
					// Posted to handler so startActivity and finish run on the main thread rather
					// than this worker.
					Runnable runnable = new Runnable() {
						public void run() {
							Intent intent = new Intent(
									GatewayProvingActivity.this,
									SetNameActivity.class);
							intent.putExtra("ssid", ssid);
							intent.putExtra("password", password);
							intent.putExtra("ssid_saved", ssid_saved);
							intent.putExtra("mac", mac_address);
							intent.putExtra("ip", ip_address);
							intent.putExtra("flag", flag);
							startActivity(intent);
							finish();
						}
					};
					if (result.contains("000OK")) {
						Log.i("IP", "Succeed!");
						handler.post(runnable);
					} else
						handler.sendEmptyMessage(51);
					os.close();
					is.close();
					socket.close();
				} catch (UnknownHostException e) {
					try {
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
						Log.i("IP", "Timeout!");
						// Covers timeouts and refused connections alike: both show the psError
						// dialog.
						handler.sendEmptyMessage(3);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.gateway_proving, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit:
			// A blank or whitespace-only password opens no connection; only the toast below is
			// shown.
			if (!et_gw_psk.getText().toString().trim().equals("")) {
				TcpPacket packet = new TcpPacket(GatewayProvingActivity.this,
						mac_address, et_gw_psk.getText().toString().trim());
				final byte[] datas = packet.getHexBytes().toByteArray();
				new Thread() {
					@Override
					public void run() {
						try {
							socket = new Socket(ip_address, 25000);
							// The password exchange allows 5 seconds, longer than the 3 seconds
							// used in setIP.
							socket.setSoTimeout(5000);
							OutputStream os = socket.getOutputStream();
							os.write(datas);
							InputStream is = socket.getInputStream();
							byte[] buffer = new byte[512];
							is.read(buffer);
							String result = new String(buffer);
							Runnable runnable = new Runnable() {
								public void run() {
									Intent intent = new Intent(
											GatewayProvingActivity.this,
											SetNameActivity.class);
									intent.putExtra("ssid", ssid);
									intent.putExtra("password", password);
									intent.putExtra("ssid_saved", ssid_saved);
									intent.putExtra("mac", mac_address);
									intent.putExtra("ip", ip_address);
									intent.putExtra("flag", flag);
									startActivity(intent);
									finish();
								}
							};
							// The reply is already in result, so closing first is harmless; setIP
							// opens a fresh socket into the same field.
							os.close();
							is.close();
							socket.close();
							// Example: reply "000PWOK" with flag "old_wifi" goes straight to
							// SetNameActivity; with any other flag setIP runs and the user moves
							// on only if its reply holds "000OK".
							if (result.contains("000PWOK")) {
								if (flag.equals("old_wifi"))
									handler.post(runnable);
								else {
									setIP();
								}

							} else
								handler.sendEmptyMessage(51);
						} catch (UnknownHostException e) {
							try {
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
								handler.sendEmptyMessage(3);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
					}
				}.start();

			} else {
				Toast.makeText(GatewayProvingActivity.this,
						getString(R.string.GatewayProvingActivity_input_password), Toast.LENGTH_LONG)
						.show();
			}
			break;

		case R.id.cancel_gateway:
			// The exit packet needs no password, so an empty string is passed.
			TcpPacket packet1 = new TcpPacket(GatewayProvingActivity.this,
					mac_address, "");
			final byte[] datas1 = packet1.getHexExitBytes().toByteArray();
			new Thread() {
				@Override
				public void run() {
					try {
						socket = new Socket(ip_address, 25000);
						socket.setSoTimeout(5000);
						OutputStream os = socket.getOutputStream();
						os.write(datas1);
						InputStream is = socket.getInputStream();
						byte[] buffer = new byte[512];
						is.read(buffer);
						String result = new String(buffer);
						Runnable runnable = new Runnable() {
							public void run() {
								Intent intent = new Intent(
										GatewayProvingActivity.this,
										ActivityDevices.class);
								startActivity(intent);
								Zksmart.zksmart.cancel();
							}
						};
						// Without "000OK" no message is sent, so the user stays on this screen
						// with no feedback.
						if (result.contains("000OK")) {
							if (flag.equals("ap_mode")) {
								// In ap_mode the phone is switched back to the saved network
								// before leaving.
								wifiAdmin.connectWifi(ssid_saved);
								try {
									Thread.currentThread();
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// Polls every 100 ms for at most 150 further checks (about 15
								// seconds), then posts runnable whether or not Wi-Fi came up.
								int times = 0;
								while (!isWifiConnected(GatewayProvingActivity.this) && times++ < 150) {
									try {
										Thread.currentThread();
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								handler.post(runnable);
							} else
								handler.post(runnable);

						}
						os.close();
						is.close();
						socket.close();
					} catch (UnknownHostException e) {
						try {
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
							handler.sendEmptyMessage(3);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
			}.start();
			break;
		}
	}

	/**
	 * Created at field initialisation on the main thread, so handleMessage runs on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				new DialogFactory(GatewayProvingActivity.this).psError();
				break;

			case 51:
				Toast.makeText(GatewayProvingActivity.this, getString(R.string.GatewayProvingActivity_password_error),
						Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Reports whether the Wi-Fi network type is currently connected; used by the cancel path's
	 * polling loop.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiNetworkInfo.isConnected();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so Umeng analytics can time the session on this
		// screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
