/*
 * Lets the user change a password: two new-password entries are checked against each other and for
 * length, then the old and new values go to a SendDataRunnable on a background thread. The
 * runnable is built once with this activity's handler and loading dialog, and each tap reuses it.
 * The handler maps message codes 1 to 5 to starting or stopping the dialog, toasts, and closing
 * the screen on success.
 */
package com.elvavik.zksmart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elvavik.zksmart.entity.CmdData;
import com.elvavik.zksmart.entity.ConfigData;
import com.elvavik.zksmart.entity.GateWayData;
import com.elvavik.zksmart.utils.SendDataRunnable;
import com.elvavik.zksmart.view.ClickListener;
import com.elvavik.zksmart.view.LoadingDialog;
import com.elvavik.zksmart.view.Titlebar;
import com.umeng.analytics.MobclickAgent;

public class CheckPassWardActivity extends Activity implements
		OnClickListener {
	private EditText et_org;
	private EditText et_new;
	private EditText et_again;
	private Button btn_check;
	private Button btn_not;
	private LoadingDialog dialog;
	private ConfigData cd;
	/**
	 * Holds the entered old password, tagged with command number "1" before each send.
	 */
	private GateWayData oldPsData;
	/**
	 * Holds the new password, tagged with command number "2" before each send.
	 */
	private GateWayData newPsData;
	/**
	 * Built once in initView and started on a new Thread for each valid submit, so the same
	 * instance and its data list serve every attempt.
	 */
	private SendDataRunnable runnable;
	private Titlebar titlebar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_check_ps);
		dialog = new LoadingDialog(this);
		initView();
	}
	private void initView() {
		oldPsData = new GateWayData();
		newPsData = new GateWayData();
		titlebar = (Titlebar) findViewById(R.id.check_ps_title);
		titlebar.setTitle(getString(R.string.ChangePassWardActivity_change_password));
		titlebar.setListener(new ClickListener() {
			
			@Override
			public void close() {
				CheckPassWardActivity.this.finish();
			}
		});
		et_org = (EditText) findViewById(R.id.et_org);
		et_new = (EditText) findViewById(R.id.et_new);
		et_again = (EditText) findViewById(R.id.et_again);
		// Masks all three fields so the typed characters are hidden.
		et_org.setTransformationMethod(PasswordTransformationMethod.getInstance());
		et_new.setTransformationMethod(PasswordTransformationMethod.getInstance());
		et_again.setTransformationMethod(PasswordTransformationMethod.getInstance());
		btn_check = (Button) findViewById(R.id.btn_check);
		btn_not = (Button) findViewById(R.id.btn_not);
		btn_check.setOnClickListener(this);
		btn_not.setOnClickListener(this);
		
		// The runnable is given the handler and dialog, so progress and results come back as
		// handler messages handled on the UI thread.
		runnable = new SendDataRunnable(this, handler, dialog);
		//为配置数据清空数据并添加功能码
		cd = new ConfigData();
		cd.setCmddata(new CmdData());
		cd.getCmddata().setFuncationCode("030");
	}

	@SuppressLint("HandlerLeak") private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only codes 3 and 5 report an outcome to the user; code 3 also closes the screen, and
			// codes 2 and 4 leave it open for another try.
			switch(msg.what){
			
			/**
			 * 开始发送数据
			 */
			case 1:
				dialog.startLoading();
		    	break;
		    
			/**
			 * 停止发送数据
			 */
			case 2:
				
		    	dialog.stopLoading();
		    	break;
		    
		    /**
		     * 配置返回数据确认后
		     */
			case 3:
				dialog.stopLoading();
				Toast.makeText(CheckPassWardActivity.this, getString(R.string.CheckPassWardActivity_change_password_successfully), Toast.LENGTH_LONG).show();
				CheckPassWardActivity.this.finish();
				break;
			case 4://密码修改后超时
				dialog.stopLoading();
				Toast.makeText(CheckPassWardActivity.this, getString(R.string.CheckPassWardActivity_password_timeouts), Toast.LENGTH_LONG).show();
				break;
			case 5://密码修改错误
				Toast.makeText(CheckPassWardActivity.this, getString(R.string.CheckPassWardActivity_password_change_error), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_check:
			String newPs = et_new.getText().toString().trim();
			String againPs = et_again.getText().toString().trim();
			// Rejects the input when the two new entries differ or the confirmation is empty, e.g.
			// "123" and "124".
			if(!newPs.equals(againPs) || "".equals(againPs)){
				Toast.makeText(this, getString(R.string.ChangePassWardActivity_password_input_error), Toast.LENGTH_LONG).show();
				return;
			}
			// Allows only 1 to 6 characters after trimming, so "1234567" (length 7) is refused.
			if(newPs.length()<1 || newPs.length()>6){
				
				Toast.makeText(this, getString(R.string.ChangePassWardActivity_password_length_6), Toast.LENGTH_LONG).show();
				return;
			}
			ConfigData cd = new ConfigData();
			oldPsData.setCommondno("1");
			newPsData.setCommondno("2");
			oldPsData.setData(et_org.getText().toString().trim());
			newPsData.setData(newPs);
			cd.setCmddata(new CmdData());
			cd.getCmddata().setFuncationCode("030");
			runnable.setConfigData(cd);
			// Clears entries from any earlier tap, so each send carries just the old-then-new pair
			// added below.
			runnable.getTools().getMutilData().clear();
			runnable.getTools().addMutilData(oldPsData);
			runnable.getTools().addMutilData(newPsData);
			// The send runs off the UI thread and reports back through the handler.
			new Thread(runnable).start();
			break;
		case R.id.btn_not:
			this.finish();
			break;
		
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
}
