/*
 * Holds app-wide state. It keeps a static reference to itself, which other classes such as
 * InvitedActivity read; a private SharedPreferences file named "zksmart" for values such as the
 * SID; and a list of open screens that cancel() finishes together. On start it also runs a
 * LocationClient whose listener is this Application, and local() stores the reported coordinates
 * in the preferences.
 */
package com.elvavik.zksmart;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.location.LocationClient;
import com.elvavik.zksmart.utils.CmdDataTools;
import com.elvavik.zksmart.utils.MyLocationListenner;
import com.elvavik.zksmart.utils.locationListener;

/**
 * 应用入口: 保存全局的 SharedPreferences (SID、gwid 等) 和已打开的界面
 */
public class Zksmart extends Application implements locationListener {

	/**
	 * Assigned in onCreate; reading it before the Application has been created gives null.
	 */
	public static Zksmart zksmart;

	/** 在选择身份界面设置: true 为访客 (被邀请), false 为主人 */
	public boolean isInv;

	private SharedPreferences share;
	private List<Activity> activitys = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		zksmart = this;
		share = getSharedPreferences("zksmart", Context.MODE_PRIVATE);
		MyLocationListenner location = new MyLocationListenner();
		location.setListener(this);
		LocationClient client = new LocationClient(this);
		client.registerLocationListener(location);
		client.start();
	}

	/**
	 * 定位结果: 保存经纬度 (求救视频上传时读取)
	 */
	public void local(String lat, String longt) {
		editShare("latitude", lat);
		editShare("longtitude", longt);
	}

	/**
	 * 读取保存的值, 没有时返回 null
	 */
	public String getShareVlues(String key) {
		return share.getString(key, null);
	}

	/**
	 * 保存一个值; value 为 null 时删除该键
	 */
	public void editShare(String key, String value) {
		SharedPreferences.Editor editor = share.edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		// commit writes to disk synchronously on the calling thread.
		editor.commit();
	}

	/**
	 * 记录打开的界面, 以便 cancel() 时一起关闭
	 */
	public void addActivitys(Activity activity) {
		// contains uses equals, which for activities is identity, so registering the same screen
		// twice keeps one entry.
		if (!activitys.contains(activity)) {
			activitys.add(activity);
		}
	}

	/**
	 * 关闭所有记录的界面
	 */
	public void cancel() {
		for (Activity activity : activitys) {
			// Screens that are already finishing are skipped, so finish is not called on them
			// again. The list is then cleared so finished screens are no longer held.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activitys.clear();
	}

	/**
	 * 手机 MAC 地址 (12 位小写十六进制, 无冒号)
	 */
	public String getPhoneMac() {
		return new CmdDataTools(this).getPhoneMac();
	}

	/**
	 * 是否有可用的网络连接
	 */
	public boolean getNetState() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and a missing active network both count as offline.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
