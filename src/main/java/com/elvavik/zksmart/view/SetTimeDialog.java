/*
 * Shows a seek bar over a list of display strings and sends the chosen one to the gateway.
 * initData and setTimes come before showDiadlog, which reads cd, run and times. The bar starts on
 * the item whose gateway value matches the current command data. Confirming converts the chosen
 * item with toData, stores it and starts the runnable on a new thread.
 */
package com.elvavik.zksmart.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvavik.zksmart.R;
import com.elvavik.zksmart.entity.ConfigData;
import com.elvavik.zksmart.utils.SendDataRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * 在 "min,max" 范围内选择一个数值 (延时时间, 报警温度等) 并发送给网关
 */
public class SetTimeDialog {

	private Context				mContext;
	private ConfigData			cd;
	private SendDataRunnable	run;
	private List<String>		times	= new ArrayList<String>();

	public SetTimeDialog(Context context) {
		this.mContext = context;
	}

	public void initData(ConfigData cd, SendDataRunnable run) {
		this.cd = cd;
		this.run = run;
	}

	/**
	 * @param times 可选的值 (ConfigDataTools.getList())
	 */
	public void setTimes(List<String> times) {
		this.times = times;
	}

	public void showDiadlog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.seekbar_dialog, null);
		final TextView tv_hint = (TextView) v.findViewById(R.id.tv_hint);
		final SeekBar sb_value = (SeekBar) v.findViewById(R.id.values);
		// Progress maps one-to-one onto list indexes 0..size-1.
		sb_value.setMax(times.size() - 1);
		// Stays on the first item when no item matches the current value.
		int current = 0;
		for (int i = 0; i < times.size(); i++) {
			if (toData(times.get(i)).equals(cd.getCmddata().getData())) {
				current = i;
				break;
			}
		}
		sb_value.setProgress(current);
		tv_hint.setText(times.get(current));
		sb_value.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only the label changes while sliding; nothing is sent until OK is pressed.
				tv_hint.setText(times.get(progress));
			}
		});
		new AlertDialog.Builder(mContext).setTitle(cd.getCmdtitle()).setView(v)
				.setPositiveButton(mContext.getString(R.string.HomesDetailActivity_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						cd.getCmddata().setData(toData(times.get(sb_value.getProgress())));
						run.setConfigData(cd);
						new Thread(run).start();
					}
				}).setNegativeButton(mContext.getString(R.string.HomesDetailActivity_cancel), null).create().show();
	}

	/**
	 * 列表里的文字转为发给网关的值: 数字原样发送; "关闭"/"静音" 为 0, "常响" 为 255
	 */
	private String toData(String item) {
		// Pad width is the length of the first part of the config value, e.g. "000,255" gives 3,
		// so mute becomes "000" and always-ring "255".
		int len = cd.getValue().split(",")[0].length();
		if (item.equals(mContext.getString(R.string.ConfigDataTools_often_ring))) {
			return padLeft("255", len);
		}
		if (item.equals(mContext.getString(R.string.ConfigDataTools_close))
				|| item.equals(mContext.getString(R.string.ConfigDataTools_mute))) {
			return padLeft("0", len);
		}
		// Other labels are returned unchanged, without padding.
		return item;
	}

	/**
	 * Pads with zeros up to len; a string that is already that long or longer is returned as is,
	 * e.g. ("7", 3) gives "007".
	 */
	private String padLeft(String s, int len) {
		StringBuffer sb = new StringBuffer();
		for (int i = s.length(); i < len; i++) {
			sb.append("0");
		}
		return sb.append(s).toString();
	}
}
