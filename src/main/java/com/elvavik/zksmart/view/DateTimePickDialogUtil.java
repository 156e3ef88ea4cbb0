/*
 * Builds and shows a dialog with a date picker and a 24-hour time picker, seeded from initDateTime
 * or the current time. Confirming writes the chosen moment into the ConfigData's command data and
 * starts the given SendDataRunnable on a new thread; cancelling sends nothing. The dialog is both
 * shown here and returned.
 */
package com.elvavik.zksmart.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.elvavik.zksmart.R;
import com.elvavik.zksmart.entity.ConfigData;
import com.elvavik.zksmart.utils.SendDataRunnable;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 修改网关时间: 选择日期和时间, 以 yyMMddHHmmss 发送给网关
 */
public class DateTimePickDialogUtil {

	private Activity	activity;
	/** 初始时间 "yyyy-MM-dd HH:mm", 为空则用当前时间 */
	private String		initDateTime;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	@SuppressLint("SimpleDateFormat")
	public AlertDialog dateTimePicKDialog(final ConfigData cd, final SendDataRunnable run) {
		View v = activity.getLayoutInflater().inflate(R.layout.dialog_datetime, null);
		final DatePicker datePicker = (DatePicker) v.findViewById(R.id.datetime_date);
		final TimePicker timePicker = (TimePicker) v.findViewById(R.id.datetime_time);
		Calendar calendar = Calendar.getInstance();
		// An unparsable initDateTime is logged and leaves the calendar at the current time.
		if (initDateTime != null && !"".equals(initDateTime)) {
			try {
				calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(initDateTime));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Months are 0-based in both Calendar and DatePicker, so they pass through unchanged. No
		// change listener is needed because the values are read on confirm.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		// setHour and setMinute need API level 23 or later.
		timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(calendar.get(Calendar.MINUTE));
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(cd.getCmdtitle()).setView(v)
				.setPositiveButton(activity.getString(R.string.HomesDetailActivity_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface d, int which) {
						Calendar c = Calendar.getInstance();
						// Seconds are forced to 0, so 14:07 gives a 12-character string ending in
						// 140700.
						c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getHour(), timePicker.getMinute(), 0);
						cd.getCmddata().setData(new SimpleDateFormat("yyMMddHHmmss").format(c.getTime()));
						// The runnable receives the updated ConfigData before its thread starts.
						run.setConfigData(cd);
						new Thread(run).start();
					}
				}).setNegativeButton(activity.getString(R.string.HomesDetailActivity_cancel), null).create();
		dialog.show();
		return dialog;
	}
}
