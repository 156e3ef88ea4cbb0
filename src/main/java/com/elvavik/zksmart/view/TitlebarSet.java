/*
 * Adds a settings button that starts DownLoadConfigService for the stored gwid and then opens
 * ConfigActivity, both using values read from Zksmart's shared values. The click does this only
 * when the stored isHost value is not "0"; otherwise it does nothing.
 */
package com.elvavik.zksmart.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.elvavik.zksmart.ConfigActivity;
import com.elvavik.zksmart.R;
import com.elvavik.zksmart.Zksmart;
import com.elvavik.zksmart.service.DownLoadConfigService;

/**
 * 标题栏: 返回 + 标题 + 设置 (打开当前网关的 ConfigActivity)
 */
public class TitlebarSet extends Titlebar {

	private Button set;

	public TitlebarSet(Context context) {
		super(context);
		init();
	}

	public TitlebarSet(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		set = (Button) findViewById(R.id.titlebar_set);
		set.setVisibility(View.VISIBLE);
		// isHost "0" blocks the click. Any other value, including a missing one (since
		// "0".equals(null) is false), lets the download and the screen open.
		set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 与设备列表的设置按钮相同: 访客不能设置网关; 网关 gwid/gwMac 已由上一个界面写入
				if (!"0".equals(Zksmart.zksmart.getShareVlues("isHost"))) {
					DownLoadConfigService downloadService = new DownLoadConfigService();
					downloadService.start(getContext(), Zksmart.zksmart.getShareVlues("gwid"));
					// The download is started before ConfigActivity opens, so the two run side by
					// side.
					Intent intent = new Intent(getContext(), ConfigActivity.class);
					getContext().startActivity(intent);
				}
			}
		});
	}
}
