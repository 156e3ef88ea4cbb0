/*
 * Adds an invite button that opens MemberInviActivity and passes the current gwid as the "gwid"
 * extra.
 */
package com.elvavik.zksmart.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.elvavik.zksmart.MemberInviActivity;
import com.elvavik.zksmart.R;

/**
 * 标题栏: 返回 + 标题 + 邀请成员 (打开 MemberInviActivity)
 */
public class TitlebarInvi extends Titlebar {

	private Button	invite;
	private String	gwid;

	public TitlebarInvi(Context context) {
		super(context);
		init();
	}

	public TitlebarInvi(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		invite = (Button) findViewById(R.id.titlebar_invite);
		invite.setVisibility(View.VISIBLE);
		invite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), MemberInviActivity.class);
				// gwid is read when the button is clicked, so setGwid must be called before the
				// user taps; until then the extra holds null.
				intent.putExtra("gwid", gwid);
				getContext().startActivity(intent);
			}
		});
	}

	/**
	 * @param gwid 邀请成员加入的网关
	 */
	public void setGwid(String gwid) {
		this.gwid = gwid;
	}
}
