/*
 * The dialog is seeded by getCurrent, which prefers the JSON list in cd.status and falls back to
 * three records read through DBManager. On OK each of the three rows becomes a TimeInfo with a
 * zero-padded hour and minute, and the same values are appended to the command data string. The
 * results are handed to ConfigActivity through static fields before the runnable starts on its own
 * thread.
 */
package com.elvavik.zksmart.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.zksmart.ConfigActivity;
import com.elvavik.zksmart.R;
import com.elvavik.zksmart.db.DBManager;
import com.elvavik.zksmart.entity.ConfigData;
import com.elvavik.zksmart.entity.GWStatus;
import com.elvavik.zksmart.entity.TimeInfo;
import com.elvavik.zksmart.utils.SendDataRunnable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 定时布防 / 撤防 / 在家布防 (配置项 53/54/55): 三组 [开关, 时:分].
 * 发给网关的数据为三组 "开关(1位) + 时(2位) + 分(2位)", 共 15 位;
 * ConfigData.status 保存为 TimeInfo 列表的 JSON.
 * 发送前设置 ConfigActivity.cd_id / infos / timing_flag, 成功后 ConfigActivity 把三组保存到 gwstatus_list.
 */
public class TimePickerDialog {

	/**
	 * Index i of both arrays names the check box and time picker of group i.
	 */
	private static final int[]	CHECK_IDS	= { R.id.timing_check_1, R.id.timing_check_2, R.id.timing_check_3 };
	private static final int[]	TIME_IDS	= { R.id.timing_time_1, R.id.timing_time_2, R.id.timing_time_3 };

	private Context				mContext;
	private ConfigData			cd;
	private SendDataRunnable	run;
	/**
	 * Prefix of the local record keys, used when cd.status holds no usable list.
	 */
	private String				gwid;

	public TimePickerDialog(Context context, ConfigData cd, SendDataRunnable run, String gwid) {
		this.mContext = context;
		this.cd = cd;
		this.run = run;
		this.gwid = gwid;
	}

	public void timePicketDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_timing, null);
		final CheckBox[] checks = new CheckBox[3];
		final TimePicker[] pickers = new TimePicker[3];
		List<TimeInfo> current = getCurrent();
		for (int i = 0; i < 3; i++) {
			checks[i] = (CheckBox) v.findViewById(CHECK_IDS[i]);
			pickers[i] = (TimePicker) v.findViewById(TIME_IDS[i]);
			pickers[i].setIs24HourView(true);
			// getCurrent returns at least three entries on both of its paths, so indexes 0 to 2
			// exist.
			TimeInfo info = current.get(i);
			checks[i].setChecked("1".equals(info.getHasSet()));
			// Missing or out-of-range stored values show as 0, e.g. a null hour shows as 00.
			pickers[i].setHour(toInt(info.getHour(), 23));
			pickers[i].setMinute(toInt(info.getMin(), 59));
		}
		new AlertDialog.Builder(mContext).setTitle(cd.getCmdtitle()).setView(v)
				.setPositiveButton(mContext.getString(R.string.HomesDetailActivity_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						List<TimeInfo> infos = new ArrayList<TimeInfo>();
						StringBuffer data = new StringBuffer();
						for (int i = 0; i < 3; i++) {
							TimeInfo info = new TimeInfo();
							info.setHasSet(checks[i].isChecked() ? "1" : "0");
							// %02d keeps each field at two digits, e.g. 7:05 becomes "07" and
							// "05".
							info.setHour(String.format("%02d", pickers[i].getHour()));
							info.setMin(String.format("%02d", pickers[i].getMinute()));
							infos.add(info);
							// Each group adds five characters, e.g. on at 07:05, off at 22:30 and
							// on at 00:00 give "107050223010000".
							data.append(info.getHasSet()).append(info.getHour()).append(info.getMin());
						}
						cd.getCmddata().setData(data.toString());
						// status gets the same three groups as JSON, which getCurrent reads first
						// the next time.
						cd.setStatus(new Gson().toJson(infos));
						// Assigned before the thread is started, so the three groups are already
						// in ConfigActivity when sending begins.
						ConfigActivity.cd_id = cd.getId();
						ConfigActivity.infos = infos;
						ConfigActivity.timing_flag = true;
						run.setConfigData(cd);
						new Thread(run).start();
					}
				}).setNegativeButton(mContext.getString(R.string.HomesDetailActivity_cancel), null).create().show();
	}

	/**
	 * 当前的三组定时: 优先取配置项的 status, 否则取本地保存的 <gwid>_arm_N 等记录
	 */
	private List<TimeInfo> getCurrent() {
		List<TimeInfo> infos = null;
		// Only a status starting with '[' is parsed as a JSON array; malformed JSON falls through
		// to the local records.
		if (cd.getStatus() != null && cd.getStatus().startsWith("[")) {
			try {
				Type type = new TypeToken<List<TimeInfo>>() {}.getType();
				infos = new Gson().fromJson(cd.getStatus(), type);
			} catch (Exception e) {
				infos = null;
			}
		}
		// A list with fewer than three entries is dropped entirely rather than merged with local
		// data.
		if (infos != null && infos.size() >= 3) {
			return infos;
		}
		infos = new ArrayList<TimeInfo>();
		String prefix;
		// Ids 53 and 54 pick their own prefixes, and any other id uses the home-arm prefix. E.g.
		// gwid "G1" and id 54 read G1_disarm_1 to G1_disarm_3.
		if (cd.getId() == 53) {
			prefix = gwid + "_arm_";
		} else if (cd.getId() == 54) {
			prefix = gwid + "_disarm_";
		} else {
			prefix = gwid + "_homearm_";
		}
		DBManager dbManager = new DBManager(mContext);
		for (int i = 0; i < 3; i++) {
			GWStatus gs = dbManager.getGWStatus(prefix + (i + 1));
			TimeInfo info = new TimeInfo();
			// Any status other than "1" counts as off.
			info.setHasSet("1".equals(gs.getStatus()) ? "1" : "0");
			String time = gs.getTime();
			// Stored time is four digits, hour then minute, e.g. "0730" gives "07" and "30"; other
			// lengths leave hour and minute unset, which toInt shows as 0.
			if (time != null && time.length() == 4) {
				info.setHour(time.substring(0, 2));
				info.setMin(time.substring(2));
			}
			infos.add(info);
		}
		return infos;
	}

	/**
	 * "08" -> 8; 无效值 (null, "99") 为 0
	 */
	private int toInt(String s, int max) {
		try {
			int n = Integer.parseInt(s);
			// max is an inclusive bound, 23 for hours and 59 for minutes; a negative or larger
			// value gives 0 rather than being clamped.
			return n >= 0 && n <= max ? n : 0;
		} catch (Exception e) {
			return 0;
		}
	}
}
