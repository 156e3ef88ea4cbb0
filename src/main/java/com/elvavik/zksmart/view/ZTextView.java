/*
 * Configures a single-line marquee and makes the view report itself as focused, so the text keeps
 * scrolling without the view actually holding focus.
 */
package com.elvavik.zksmart.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 滚动公告: 单行跑马灯, 不需要获得焦点也一直滚动
 */
public class ZTextView extends TextView {

	public ZTextView(Context context) {
		super(context);
		init();
	}

	public ZTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ZTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee without limit.
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * 跑马灯只在有焦点时滚动, 这里总是返回 true
	 */
	@Override
	public boolean isFocused() {
		// Only affects what the marquee logic sees; real focus handling elsewhere is unchanged.
		return true;
	}
}
