/*
 * Inflates view_titlebar into a horizontal, vertically centred LinearLayout and sends back-button
 * clicks to the ClickListener's close(). Subclasses call this constructor first and then look up
 * their extra buttons in the same inflated layout with findViewById.
 */
package com.elvavik.zksmart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavik.zksmart.R;

/**
 * 标题栏: 返回按钮 + 标题
 */
public class Titlebar extends LinearLayout {

	private Button			back;
	private TextView		title;
	private ClickListener	listener;

	public Titlebar(Context context) {
		super(context);
		init(context);
	}

	public Titlebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// The orange background is applied only when none came from the XML attributes, so a
		// background set in a layout takes precedence.
		if (getBackground() == null) {
			setBackgroundResource(R.color.orangebg);
		}
		LayoutInflater.from(context).inflate(R.layout.view_titlebar, this, true);
		back = (Button) findViewById(R.id.titlebar_back);
		title = (TextView) findViewById(R.id.titlebar_title);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is read at click time, so setListener may be called at any point
				// after construction; with no listener set, back does nothing.
				if (listener != null) {
					listener.close();
				}
			}
		});
	}

	/**
	 * @param text 标题
	 */
	public void setTitle(String text) {
		title.setText(text);
	}

	/**
	 * @param listener 返回按钮的监听
	 */
	public void setListener(ClickListener listener) {
		this.listener = listener;
	}
}
