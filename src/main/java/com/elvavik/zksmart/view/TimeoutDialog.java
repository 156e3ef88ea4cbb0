/*
 * Counts down from SECONDS to 0 in a dialog that touches outside it cannot close, updating a
 * number view and a formatted hint once a second. start() may be called from any thread because it
 * posts its work to the main looper. That work removes any pending tick, resets count and runs
 * tick, which reposts itself each second until count reaches 0. onStop removes the pending tick,
 * so the views stop changing once the dialog stops.
 */
package com.elvavik.zksmart.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elvavik.zksmart.R;

/**
 * 录制求救视频时的倒计时对话框 (6 秒)
 */
public class TimeoutDialog extends Dialog {

	/** 录制时长 (秒) */
	private static final int	SECONDS	= 6;

	private TextView			tv_hint;
	private TextView			tv_count;
	private int					count;
	// start() 在 Timer 线程里调用, 所以倒计时交给主线程执行
	private Handler				handler	= new Handler(Looper.getMainLooper());

	/**
	 * Shows count before decrementing it, so with SECONDS at 6 the views read 6, 5, …, 0. That is
	 * seven updates over six seconds, and the run that shows 0 posts nothing more.
	 */
	private Runnable			tick	= new Runnable() {

		@Override
		public void run() {
			tv_count.setText(String.valueOf(count));
			tv_hint.setText(getContext().getString(R.string.view_timeout_recording, count));
			if (count > 0) {
				count--;
				handler.postDelayed(this, 1000);
			}
		}
	};

	public TimeoutDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.timerout_dialog);
		setCanceledOnTouchOutside(false);
		tv_hint = (TextView) findViewById(R.id.timeout_hint);
		tv_count = (TextView) findViewById(R.id.timeout_count);
		tv_count.setVisibility(View.VISIBLE);
		tv_count.setText(String.valueOf(SECONDS));
		tv_hint.setText(context.getString(R.string.view_timeout_recording, SECONDS));
	}

	/**
	 * 开始倒计时 (可在任意线程调用)
	 */
	public void start() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Removing the old chain first makes a second start() begin again from SECONDS,
				// instead of running two chains that both decrement count.
				handler.removeCallbacks(tick);
				count = SECONDS;
				tick.run();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacks(tick);
	}
}
