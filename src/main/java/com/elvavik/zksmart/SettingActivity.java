/*
 * Settings screen that sends taps to the profile, feedback and about screens and runs an update
 * check. Tapping the update row asks ConnetionTools for the latest version, with this activity as
 * listener. response parses the reply into info and posts a code to handler. Depending on the
 * code, handler offers the update, downloads the package, checks that its signing matches the
 * installed app and launches the installer, or shows an up-to-date toast.
 */
package com.elvavik.zksmart;

import com.elvavik.zksmart.utils.URLUtil;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavik.zksmart.entity.UpdateInfo;
import com.elvavik.zksmart.http.ConnetionTools;
import com.elvavik.zksmart.http.HttpResponseListener;
import com.elvavik.zksmart.utils.StringTool;
import com.elvavik.zksmart.utils.UpdateService;
import com.elvavik.zksmart.view.ClickListener;
import com.elvavik.zksmart.view.LoadingDialog;
import com.elvavik.zksmart.view.Titlebar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity implements View.OnClickListener,
		HttpResponseListener {
	private Titlebar titlebar;
	private RelativeLayout editpwd, update, device_detail, about,feedback,personaldetail;
	private LoadingDialog loadingDialog;

	private UpdateInfo info;
	private TextView update_text_display, about_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart) getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_setting);
		initView();
		// Must exist before the update dialog's OK button or messages 10, 5 and 11 are handled,
		// since each of them uses it.
		loadingDialog = new LoadingDialog(this);
	}

	/**
	 * The listener is set on the instance returned by instean before the request, so the reply
	 * reaches response here; the platform name and the application's phone MAC are sent.
	 */
	private void initData() {
		ConnetionTools con = ConnetionTools.instean(this);
		con.setListener(this);
		con.update("android", Zksmart.zksmart.getPhoneMac());
	}

	private void initView() {
		titlebar = (Titlebar) findViewById(R.id.set_title);
		titlebar.setTitle(getString(R.string.ConfigActivity_settings));

		titlebar.setListener(new ClickListener() {
			@Override
			public void close() {
				finish();
			}
		});

		info = new UpdateInfo();

		update_text_display = (TextView) findViewById(R.id.update_text_display);
		update = (RelativeLayout) findViewById(R.id.update);
		about = (RelativeLayout) findViewById(R.id.about);
		about_text=(TextView) findViewById(R.id.aboout_text_display);
		about_text.setText(getString(R.string.SettingActivity_about)+getString(R.string.app_name));
		personaldetail=(RelativeLayout) findViewById(R.id.personaldetail);

		feedback = (RelativeLayout) findViewById(R.id.feedback);

		update.setOnClickListener(this);
		about.setOnClickListener(this);
		personaldetail.setOnClickListener(this);
		feedback.setOnClickListener(this);

		// Stores gwflag as 1 in the application's shared values each time this screen is built.
		Zksmart.zksmart.editShare("gwflag", "1");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.setting, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personaldetail:
			Intent intent=new Intent(SettingActivity.this,PersonMsgActivity.class);
			startActivity(intent);
			break;
		case R.id.feedback:
			Intent intent_feedback=new Intent(SettingActivity.this,FeedbackActivity.class);
			startActivity(intent_feedback);
			break;
		case R.id.update:
			// The toast shows as soon as the request starts; the outcome arrives later through
			// response.
			initData();
			Toast.makeText(this,this.getString(R.string.SettingActivity_updating),Toast.LENGTH_SHORT).show();
			break;
		case R.id.about:
			Intent intent_about = new Intent(this, AboutActivity.class);
			startActivity(intent_about);
			break;
		default:
			break;
		}

	}

	@Override
	public void response(int code, String body, int flag) {
		if (code == 200) {
			switch (flag) {
			case 27:
				try {
					JSONObject jobj = new JSONObject(body);
					info.setResult(jobj.getInt("result"));
					if (info.getResult()==1) {
						JSONObject json=new JSONObject(jobj.getString("data"));
						info.setUrl(json.getString("url"));
						info.setPublish(json.getString("publish"));
						info.setVersion(json.getString("version"));
						// Only a dotless version is compared, as an integer against the installed
						// version code; for example, 12 against an installed 11 posts 3, while 11
						// or 1.2 posts 13.
						if (!info.getVersion().contains(".")) {
							int newVersionCode=Integer.parseInt(info.getVersion());
							int currentCode=StringTool.getVersionCode(SettingActivity.this);
							if (currentCode<newVersionCode) 
								handler.sendEmptyMessage(3);
							else {
								handler.sendEmptyMessage(13);
							}
						}else {
							handler.sendEmptyMessage(13);
						}
					}else {
						handler.sendEmptyMessage(13);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(13);
					e.printStackTrace();
				}
				break;

			default:
				break;
			}

		}else {
			handler.sendEmptyMessage(13);
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so its cases can touch views
	 * and dialogs. Codes: 3 offers the update, 10 installs the downloaded file, 5 reports a failed
	 * download, 11 updates the progress hint, and 13 reports that no newer version applies.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			File file;
			switch (msg.what) {
			case 3:
				file=new File("sdcard/ZkSmart/file/");
				if (!file.exists()) {
					file.mkdirs();
				}
				
				View v=getLayoutInflater().inflate(R.layout.dialog_update, null);
				TextView tv_publish=(TextView) v.findViewById(R.id.tv_publish);
				TextView tv_ver=(TextView) v.findViewById(R.id.tv_version);
				tv_publish.setText(info.getPublish());
				tv_ver.setText(info.getVersion());
				// Not cancelable, so the user must choose. OK shows the loading dialog and
				// downloads API_HOST plus the url from the reply, handing this handler to
				// UpdateService.
				new AlertDialog.Builder(SettingActivity.this)
				.setCancelable(false)
						.setView(v)
						.setPositiveButton(
								getString(R.string.HomesDetailActivity_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										loadingDialog
												.setHint(getString(R.string.SettingActivity_loading));
										loadingDialog.show();
										new UpdateService(handler,
												1).downloadUpdate("http://" + URLUtil.API_HOST + "/"
														+ info.getUrl());
									}
								})
						.setNegativeButton(
								getString(R.string.HomesDetailActivity_cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										
									}
								}).create().show();

				break;
			case 10:
				// Touch-outside cancel is allowed again and the hint is reset to the updating
				// text, so the dialog is ready for a later check.
				loadingDialog.setCanceledOnTouchOutside(true);
				loadingDialog.dismiss();
				loadingDialog.setHint(getString(R.string.SettingActivity_updating));
				file = new File("sdcard/ZkSmart/file/com.elvavik.zksmart.apk");
				// The installer is started only when the downloaded file is signed like this app;
				// otherwise the failure toast appears and nothing is installed.
				if (!hasOwnSignature(SettingActivity.this, file)) {
					Toast.makeText(SettingActivity.this,
							getString(R.string.SettingActivity_download_fail),
							Toast.LENGTH_LONG).show();
					break;
				}
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.addCategory("android.intent.category.DEFAULT");
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				startActivity(intent);
				break;
			case 5:
				loadingDialog.setCanceledOnTouchOutside(true);
				loadingDialog.dismiss();
				Toast.makeText(SettingActivity.this,
						getString(R.string.SettingActivity_download_fail),
						Toast.LENGTH_LONG).show();
				break;
			case 11:
				// msg.obj is appended to the downloaded text to show progress.
				loadingDialog
						.setHint(getString(R.string.SettingActivity_downloaded)
								+ msg.obj);
				break;

			case 13:
				Toast.makeText(SettingActivity.this,
						getString(R.string.SettingActivity_have_newest),
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	/**
	 * True only when the archive can be read, has at least one signature, and its signature array
	 * equals the installed package's element by element and in order; if the installed package is
	 * not found, the result is false.
	 */
	static boolean hasOwnSignature(Context context, File apk) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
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

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
