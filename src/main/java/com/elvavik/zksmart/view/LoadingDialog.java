/*
 * Untitled, centered loading dialog with a changeable hint; it dims the screen behind at 0.5 and
 * draws itself at 0.8 opacity. startLoading shows it with outside touches ignored, and stopLoading
 * dismisses it.
 */
package com.elvavik.zksmart.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elvavik.zksmart.R;

public class LoadingDialog extends Dialog {

	private WindowManager.LayoutParams	lp;
	private TextView				tv_hint;
	
	public LoadingDialog(Context context) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.loading_dialog);
		this.setCanceledOnTouchOutside(false);
		tv_hint = (TextView) findViewById(R.id.hint);
		//设置出现背景变暗，并且透明
		lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.5f;
		lp.alpha = 0.8f;
		getWindow().setAttributes(lp);
	}
	
	/**
	 * @param hint 设置提示的文字
	 */
	public void setHint(String hint){
		tv_hint.setText(hint);
	}
	
	/**
	 * 启动 Dialog
	 */
	public void startLoading(){
		this.setCanceledOnTouchOutside(false);
		this.show();
	}
	
	/**
	 * 关闭 Dialog
	 */
	public void stopLoading(){
		// startLoading turns outside-touch cancel off again, so the flag set here does not carry
		// into the next show.
		this.setCanceledOnTouchOutside(true);
		this.dismiss();
	}
}
