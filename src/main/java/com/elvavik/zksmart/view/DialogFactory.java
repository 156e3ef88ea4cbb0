/*
 * Builds and immediately shows AlertDialogs on the Context given to the constructor. Some are
 * plain notices and a loading spinner. Others are input or seekbar dialogs that write the user's
 * choice into a ConfigData, or into the gateway data of a SendDataRunnable, and then start that
 * runnable on a new Thread. The last kind prompts the user and opens the system Wi-Fi settings.
 * Typed names are encoded by string2Unicode as four uppercase hex digits per char before they are
 * sent. The same Context resolves strings, inflates layouts and starts the settings activities.
 */
package com.elvavik.zksmart.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvavik.zksmart.R;
import com.elvavik.zksmart.entity.ConfigData;
import com.elvavik.zksmart.utils.SendDataRunnable;

public class DialogFactory {

	/**
	 * Used to build every dialog, look up strings and start the settings screens.
	 */
	private Context mContext;
	/**
	 * Fetched once in the constructor; several methods below fetch their own local inflater
	 * instead.
	 */
	private LayoutInflater	inflater;
	
	public DialogFactory(Context context) {
		this.mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	/*
	 * 加载中
	 */
	public AlertDialog loadingDialog(){
		// Not cancelable, so the back key does not close it; the caller must dismiss the returned
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
			.setView(inflater.inflate(R.layout.loading_dialog,null)).setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}
	
	/*
	 * 设置失败提示
	 */
	public void timeoutDlg(){
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The OK listener is empty because an AlertDialog button already dismisses the dialog when
		// clicked.
		new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.DialogFactory_setting_fail))
		.setView(inflater.inflate(R.layout.timerout_dialog, null)).setPositiveButton(mContext.getString(R.string.HomesDetailActivity_ok), new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).create().show();
	}
	
	public void ap_explanation() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		new AlertDialog.Builder(mContext).setTitle(R.string.ap_explanation_title)
			.setView(inflater.inflate(R.layout.ap_explanation_layout, null))
			.setPositiveButton(mContext.getString(R.string.HomesDetailActivity_ok), new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).create().show();
	}
	
	/*
	 *	网关密码错误提示
	 */
	public void psError(){
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.GatewayProvingActivity_password_error))
		.setView(inflater.inflate(R.layout.ps_error_dialog, null)).setPositiveButton(mContext.getString(R.string.HomesDetailActivity_ok), new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).create().show();
	}
	
	/*
	 *	输入无线配件名称，点击确定后发送配置
	 */
	public void gwDialog(ConfigData cd, SendDataRunnable r){
		// Reuses the input layout; the toggle row is shown only when the command data already
		// carries a non-empty bool.
		View v = inflater.inflate(R.layout.input_dialog, null);
		final EditText et_name = (EditText) v.findViewById(R.id.et_name_01);
		et_name.setHint(mContext.getString(R.string.DialogFactory_wireless_accessories));
		ToggleButton tg = (ToggleButton) v.findViewById(R.id.tb_bool);
		TextView set = (TextView) v.findViewById(R.id.set_bool);
		if (cd.getCmddata().getBool()==null||"".equals(cd.getCmddata().getBool())) {
			tg.setVisibility(View.GONE);
			set.setVisibility(View.GONE);
		}else {
			// Once the toggle is shown, bool is reset to "0" before any user action, and the
			// listener then writes "1" or "0" on every change.
			cd.getCmddata().setBool("0");
			tg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						cd.getCmddata().setBool("1");
					}else {
						cd.getCmddata().setBool("0");
					}
				}
			});
		}
		// Not cancelable, so only OK or Cancel closes it.
		new AlertDialog.Builder(mContext).setView(v)
			.setTitle(mContext.getString(R.string.WirelessActivity_wireless_accessories))
			.setCancelable(false)
			.setPositiveButton(mContext.getString(R.string.HomesDetailActivity_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (cd!=null) {
					String name = et_name.getText().toString().trim();
					// An empty trimmed name only shows a toast; nothing is sent, and the dialog
					// still closes because the button dismisses it.
					if ("".equals(name)) {
						Toast.makeText(mContext, mContext.getString(R.string.DialogFactory_wireless_accessories), Toast.LENGTH_LONG).show();
					}else {
						// The name is hex-encoded ("AB" becomes "00410042") before cd is handed to
						// the runnable, then set back to the plain text before the thread starts.
						cd.getCmddata().setName(string2Unicode(name));
						r.setConfigData(cd);
						cd.getCmddata().setName(name);
						// Each confirmed send runs on a new Thread, away from the UI thread.
						new Thread(r).start();
					}
				}
			}
		}).setNegativeButton(mContext.getString(R.string.HomesDetailActivity_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).create().show();
		
	}
	
	/*
	 * 每个字符转为4位大写16进制编码
	 */
	public String string2Unicode(String string) {  
		  
        // Works on UTF-16 char units: 'A' (65) gives hex "41", padded to "0041"; a character
        // outside the BMP yields two 4-digit groups; an empty string gives "". Upper-casing
        // happens once at the end, so "e9" becomes "00E9".
        StringBuffer unicode = new StringBuffer();  
  
        for (int i = 0; i < string.length(); i++) {  
  
            // 取出每一个字符  
            char c = string.charAt(i);  
  
            // 转换为unicode  
            unicode.append(padLeft(Integer.toHexString((int) c), 4, "0"));  
        }  
  
        return unicode.toString().toUpperCase();  
    }  

    /**
     * Prepends (len - oriStr.length) copies of alexin, or none when oriStr already has len chars
     * or more: "41" with len 4 and "0" gives "0041", while a longer string passes through
     * unchanged.
     */
    private String padLeft(String oriStr, int len, String alexin) {  
        String str = "";  
        int strlen = oriStr.length();  
        if (strlen < len) {  
            for (int i = 0; i < len - strlen; i++) {  
                str = alexin + str;  
            }  
        }  
        str = str + oriStr;  
        return str;  
    }  
	
	
	/*
	 * 各种功能设置发送之dialog
	 */
	public void setupDialog(final SendDataRunnable r,final String title){
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.seekbar_dialog, null);
		TextView tv_hint = (TextView) v.findViewById(R.id.tv_hint);
		final SeekBar sb_value = (SeekBar) v.findViewById(R.id.values);
		// The listener mirrors the bar's progress into tv_hint, so the hint shows the layout's own
		// text until the bar first moves.
		sb_value.setOnSeekBarChangeListener(new ValueChangeListener(tv_hint));
		// On OK the seekbar's current progress is written as a decimal string into the runnable's
		// gateway data (progress 37 becomes "37"), then the runnable starts on a new Thread.
		new AlertDialog.Builder(mContext).setView(v).setPositiveButton(mContext.getString(R.string.HomesDetailActivity_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				r.getGateWayData().setData(""+sb_value.getProgress());
				new Thread(r).start();
			}
		}).setNegativeButton(mContext.getString(R.string.HomesDetailActivity_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).create().show();;
	}
	
	/*
	 * 监听值变化
	 */
	class ValueChangeListener implements SeekBar.OnSeekBarChangeListener{
		
		private TextView tv;
		
		public ValueChangeListener(TextView tv) {
			this.tv = tv;
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Runs for both user drags and programmatic changes, since fromUser is not checked.
			tv.setText(""+progress);
		}
	}
	
	/*
	 * 输入名字
	 */
	public void inputNameDialog(final ConfigData cd, final SendDataRunnable r){
		// Uses the same input layout with the toggle row always hidden. On OK the trimmed text,
		// hex-encoded, becomes the command data and the runnable starts. There is no empty check
		// here, so an empty field sends an empty data string.
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.input_dialog, null);
		final EditText et_name = (EditText) v.findViewById(R.id.et_name_01);
		ToggleButton tg = (ToggleButton) v.findViewById(R.id.tb_bool);
		TextView set = (TextView) v.findViewById(R.id.set_bool);
		tg.setVisibility(View.GONE);
		set.setVisibility(View.GONE);
		new AlertDialog.Builder(mContext).setView(v).setPositiveButton(mContext.getString(R.string.HomesDetailActivity_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cd.getCmddata().setData(string2Unicode(et_name.getText().toString().trim()));
				r.setConfigData(cd);
				new Thread(r).start();
			}
		}).setNegativeButton(mContext.getString(R.string.HomesDetailActivity_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).create().show();;
	}
	
	public void openWifiDialog(){
		View view = inflater.inflate(R.layout.dialog_hint, null);
		TextView t = (TextView) view.findViewById(R.id.dialog_hint);
		t.setText(mContext.getString(R.string.DialogFactory_open_wifi));
		new AlertDialog.Builder(mContext)
			.setView(view)
			.setPositiveButton(mContext.getString(R.string.HomesDetailActivity_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Builds above API 10 (GINGERBREAD_MR1) open the Wi-Fi settings directly; older
				// ones fall back to the main settings screen.
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ) {
					mContext.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                }else {
                	mContext.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                }
			}
		}).setNegativeButton(mContext.getString(R.string.HomesDetailActivity_cancel), null)
		  .create().show();
	}
	
	
	/**
	 * Non-cancelable variant of openWifiDialog: OK opens settings the same way, and Cancel
	 * finishes the given activity.
	 */
	public void setWifiDialog(final Activity activity){
		View view = inflater.inflate(R.layout.dialog_hint, null);
		TextView t = (TextView) view.findViewById(R.id.dialog_hint);
		t.setText(mContext.getString(R.string.DialogFactory_open_wifi_invitation));
		new AlertDialog.Builder(mContext)
			.setCancelable(false)
			.setView(view)
			.setPositiveButton(mContext.getString(R.string.HomesDetailActivity_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ) {
					mContext.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                }else {
                	mContext.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                }
			}
		}).setNegativeButton(mContext.getString(R.string.HomesDetailActivity_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		}).create().show();
		
	}

}
