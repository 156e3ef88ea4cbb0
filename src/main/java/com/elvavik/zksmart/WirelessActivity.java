/*
 * Shows the wireless accessories configured under one gateway entry and lets the user clear them.
 * onCreate requires extras carrying nGwid and a Serializable config. loading builds a
 * ConfigDataTools over that config and the data list on the UI thread, and the helpers report back
 * through the handler by message number. Message 8 creates the adapter and sets the title, 9
 * redraws, and 3 and 18 save the wireless config and upload the configuration file to the gateway,
 * with 18 also reloading the list. Scan results from another activity reach the registered
 * ScanResultListener through onActivityResult.
 */
package com.elvavik.zksmart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavik.zksmart.adapter.WirelessAdapter;
import com.elvavik.zksmart.db.DBManager;
import com.elvavik.zksmart.entity.ConfigData;
import com.elvavik.zksmart.http.ConnetionTools;
import com.elvavik.zksmart.http.HttpResponseListener;
import com.elvavik.zksmart.utils.ConfigAnalyze;
import com.elvavik.zksmart.utils.ConfigDataTools;
import com.elvavik.zksmart.utils.ScanResultListener;
import com.elvavik.zksmart.utils.SendDataRunnable;
import com.elvavik.zksmart.view.ClearListener;
import com.elvavik.zksmart.view.ClickListener;
import com.elvavik.zksmart.view.LoadingDialog;
import com.elvavik.zksmart.view.TitlebarDel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class WirelessActivity extends Activity implements HttpResponseListener {

	/**
	 * Request code matched in onActivityResult to pick out a barcode scan result.
	 */
	private static final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0; // 扫描二维码获取消息

	private TitlebarDel titlebar;
	private ListView lv_wireless;
	private WirelessAdapter adapter;
	private ConfigData cd;
	private ConfigDataTools dataTools;
	/**
	 * data backs the adapter created on message 8; local is the second list handed to
	 * ConfigDataTools on each load.
	 */
	private List<ConfigData> data;
	private List<ConfigData> local;
	private String nGwid;
	private LoadingDialog dialog;
	/**
	 * Receives scanned codes; it must be registered through setListener before a scan result comes
	 * back.
	 */
	private ScanResultListener listener;
	private DBManager dbManager;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 makes the loading dialog ignore outside touches while work runs;
				// message 2 restores that and closes it.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				break;
			// 加载数据结束，隐藏加载圈
			case 2:
				dialog.setCanceledOnTouchOutside(true);
				dialog.dismiss();
				break;
			case 3:
				// Saving and uploading run on a separate thread, while the list redraw and the
				// toast happen at once on the main thread.
				new Thread() {
					@Override
					public void run() {
						dataTools.saveWirelessConfig();
						UploadConfig();
					}
				}.start();
				adapter.notifyDataSetChanged();

				Toast.makeText(WirelessActivity.this, getString(R.string.ConfigActivity_Execute_successfully),
						Toast.LENGTH_LONG).show();
				break;
			case 4:
				// On a timeout the list is reloaded from the configuration before the toast is
				// shown.
				loading();
				Toast.makeText(WirelessActivity.this, getString(R.string.CheckPassWardActivity_password_timeouts),
						Toast.LENGTH_LONG).show();
				break;
			case 5:
				String text = (String) msg.obj;
				Toast.makeText(WirelessActivity.this, text, Toast.LENGTH_LONG).show();
				break;
			case 8:
				// A new adapter is built on each message 8, replacing the previous one, so later
				// message 9 redraws apply to the latest one.
				adapter = new WirelessAdapter(WirelessActivity.this, handler, data, dialog);
				titlebar.setTitle(cd.getCmdtitle());
				lv_wireless.setAdapter(adapter);
				break;
			case 9:
				adapter.notifyDataSetChanged();
				break;
			case 14:
				dialog.stopLoading();
				Toast.makeText(WirelessActivity.this, getString(R.string.ConfigActivity_Execute_performing),
						Toast.LENGTH_LONG).show();
				break;
			case 18:
				// Removes stored warning rows whose typeno equals the config's function code, then
				// clears the status, saves and uploads on the main thread (unlike message 3), and
				// reloads the list.
				dbManager.deleteSignle("warning_list", "typeno", new String[] { cd.getCmddata().getFuncationCode() });
				cd.setStatus("");
				dataTools.saveWirelessConfig();
				UploadConfig();
				loading();
				Toast.makeText(WirelessActivity.this, getString(R.string.ConfigActivity_Execute_successfully),
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog = new LoadingDialog(this);
		dbManager = new DBManager(this);
		Zksmart zksmart = (Zksmart) getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_configure);

		// getExtras() is used without a check, so the intent must carry extras; initView must run
		// before initData, which installs the clear listener on the title bar.
		nGwid = getIntent().getExtras().getString("nGwid");

		initView();
		initData();
	}

	private void initView() {
		titlebar = (TitlebarDel) findViewById(R.id.wireless_title);
		titlebar.setTitle(getString(R.string.WirelessActivity_wireless_accessories));
		titlebar.setListener(new ClickListener() {
			@Override
			public void close() {
				WirelessActivity.this.finish();
			}
		});
		lv_wireless = (ListView) findViewById(R.id.lv_config);
	}

	public void UploadConfig() {// 上传配置命令
		// The JSON is read from a fixed path on external storage and sent with the "config"
		// command for gateway nGwid; the reply is handled by response.
		String json = ConfigAnalyze.init(this, "sdcard/ZkSmart/file/UserConfigs.json").getJson();
		ConnetionTools con = ConnetionTools.instean(this);
		con.setListener(this);
		con.config(nGwid, Zksmart.zksmart.getShareVlues("SID"), "config", json);
	}

	private void initData() {
		cd = (ConfigData) getIntent().getExtras().getSerializable("config");
		data = new ArrayList<ConfigData>();
		local = new ArrayList<ConfigData>();
		titlebar.setClearListener(new ClearListener() {

			@Override
			public void clear() {
				View view = getLayoutInflater().inflate(R.layout.dialog_del, null);
				TextView content = (TextView) view.findViewById(R.id.tv_all);
				content.setText(getString(R.string.WirelessActivity_delete_wireless_accessories));
				new AlertDialog.Builder(WirelessActivity.this).setView(view)
						.setPositiveButton(getString(R.string.HomesDetailActivity_ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirming sets the command number to "000", blanks the command
								// fields of every listed item, and starts SendDataRunnable in
								// clear mode on a new thread, giving it the handler and the
								// loading dialog.
								SendDataRunnable run = new SendDataRunnable(WirelessActivity.this, handler,
										WirelessActivity.this.dialog);
								cd.getCmddata().setCommondno("000");
								for (int i = 0; i < adapter.getData().size(); i++) {
									data.get(i).getCmddata().setBool(null);
									data.get(i).getCmddata().setName(null);
									data.get(i).getCmddata().setTitle(null);
									data.get(i).getCmddata().setData(null);
									data.get(i).getCmddata().setType(null);
									data.get(i).getCmddata().setCommondno(null);
								}
								run.setConfigData(cd);
								run.setClear(true);
								new Thread(run).start();

							}
						}).setNegativeButton(getString(R.string.HomesDetailActivity_cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create().show();
			}
		});
		loading();
	}

	private void loading() {
		// The thread only posts its work to the UI thread, so the list is cleared and a fresh
		// ConfigDataTools is built there on every load.
		new Thread() {
			@Override
			public void run() {
				// the list is the adapter's: change it on the UI thread
				runOnUiThread(new Runnable() { public void run() {
				data.clear();
				dataTools = null;
				dataTools = new ConfigDataTools(WirelessActivity.this, handler, local, data, cd);
				dataTools.localWirelessAll();
				}});
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_GETUID_BY_SCAN_BARCODE) {
			if (resultCode == Activity.RESULT_OK) {
				String content = data.getStringExtra("SCAN_RESULT");
				// The code is looked up under "SCAN_RESULT" first and then under "result" in the
				// extras; if both are missing, nothing is passed on.
				if (content == null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						content = bundle.getString("result");
					}
				}
				if (content != null) {
					// Codes longer than 20 characters keep only upper-case letters and digits, so
					// "uid=ABC123DEF456GHI789jk" (24 characters) becomes "ABC123DEF456GHI789";
					// shorter codes pass through unchanged.
					if (content.length() > 20) {
						String filtered = "";
						for (int t = 0; t < content.length(); t++) {
							if (content.substring(t, t + 1).matches("[A-Z0-9]{1}")) {
								filtered = filtered + content.substring(t, t + 1);
							}
						}
						content = filtered;
					}
					listener.execResult(content);
				}

			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		// Closes the loading dialog and makes it cancelable again before the default back handling
		// finishes the activity.
		dialog.setCanceledOnTouchOutside(true);
		dialog.dismiss();
		super.onBackPressed();
	}

	/**
	 * 配置扫描后执行回调
	 */
	public void setListener(ScanResultListener listener) {
		this.listener = listener;
	}

	@Override
	public void response(int code, String body, int flag) {
		System.out.println("body");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
