/*
 * Bare version of the input dialog, with the same layout and window style but no logic of its own.
 * OK and Cancel do nothing until the caller attaches listeners, and dismissing is left to those
 * listeners.
 */
package com.elvavik.zksmart.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvavik.zksmart.R;

public class NormalInputDialog extends Dialog {

	private WindowManager.LayoutParams	lp;
	private EditText				et_content;
	private  Button					sure;
	private  Button					cancel;
	private  TextView				tv_title;
	
	Context							mContext;
	
	public NormalInputDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.input);
		this.mContext = context;
		lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.5f;
		lp.alpha = 0.8f;
		getWindow().setAttributes(lp);
		tv_title = (TextView) findViewById(R.id.tv_input);
		et_content = (EditText) findViewById(R.id.et_input);
		sure = (Button) findViewById(R.id.input_sure);
		cancel = (Button) findViewById(R.id.input_cancel);
	}
	
	/**
	 * Returned as a View, so callers must cast it to EditText to read the text.
	 */
	public View getEditText() {
		return et_content;
	}
	
	public void setHint(String hint) {
		tv_title.setText(hint);
	}
	
	/**
	 * Replaces any earlier OK listener; the dialog does not close by itself.
	 */
	public void setOnPositiveListener(View.OnClickListener listener) {
		sure.setOnClickListener(listener);
	}
	
	public void setOnNegativeListener(View.OnClickListener listener) {
		cancel.setOnClickListener(listener);
	}
	
}
