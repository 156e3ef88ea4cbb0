/*
 * Dialog showing a content string with Send and Cancel buttons. setContent sets both the text
 * shown and the value shared. Send opens the system share chooser with a plain-text message built
 * from a string resource around that value, then dismisses; Cancel only dismisses.
 */
package com.elvavik.zksmart.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvavik.zksmart.R;

/**
 * 分享邀请码
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

	private TextView	tv_content;
	private Button		send;
	private Button		cancel;
	private String		content;

	public ShareDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_share);
		tv_content = (TextView) findViewById(R.id.share_content);
		send = (Button) findViewById(R.id.share_send);
		cancel = (Button) findViewById(R.id.share_cancel);
		send.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	/**
	 * @param content 邀请码
	 */
	public void setContent(String content) {
		this.content = content;
		tv_content.setText(content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.share_send:
				// Without setContent, Send just dismisses.
				if (content != null) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, getContext().getString(R.string.view_share_text, content));
					Intent chooser = Intent.createChooser(intent, getContext().getString(R.string.view_share_title));
					// NEW_TASK lets startActivity work when the dialog's Context is not an
					// Activity.
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(chooser);
				}
				dismiss();
				break;
			case R.id.share_cancel:
				dismiss();
				break;
			default:
				break;
		}
	}
}
