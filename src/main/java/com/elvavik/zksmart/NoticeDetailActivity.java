/*
 * Shows a single notice. onCreate takes the notice id from a serialized Hint extra "msg", or else
 * from a string extra "id", and asks the server for that notice. response decodes the reply. When
 * the result is not 1 or the HTTP code is not 200, it loads the stored copy from DBManager
 * instead. Either way the Notice goes to the handler as message 0, and init writes its title,
 * publish time and content into the three text views on the main thread.
 */
package com.elvavik.zksmart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.zksmart.db.DBManager;
import com.elvavik.zksmart.entity.Hint;
import com.elvavik.zksmart.entity.Notice;
import com.elvavik.zksmart.http.ConnetionTools;
import com.elvavik.zksmart.http.HttpResponseListener;
import com.elvavik.zksmart.rev.NoticeDetailRev;
import com.elvavik.zksmart.view.ClickListener;
import com.elvavik.zksmart.view.Titlebar;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

public class NoticeDetailActivity extends Activity implements HttpResponseListener{
	private Titlebar titlebar;
	private TextView title, time,content;
	private Hint hint;
	private DBManager dbManager;
	private String id;
	/**
	 * The handler is bound to the main thread's looper. So init runs only after onCreate has
	 * returned and initView has found the text views, even though initData starts before initView.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// no reply and no stored copy: nothing to show
				if (msg.obj != null) {
					init((Notice)msg.obj);
				}
				break;

			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart)getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_notice_view_detail);
		dbManager = new DBManager(this);
		if(getIntent()!=null && getIntent().getExtras()!=null){
			hint = (Hint)getIntent().getExtras().getSerializable("msg");
			// A Hint wins over the "id" extra, so a Hint with id 42 gives id "42". Without any
			// extras no request is made and the screen stays blank.
			id = hint != null ? String.valueOf(hint.getId()) : getIntent().getExtras().getString("id");
			initData();
		}
		initView();
	}
	
	private void initData() {
		ConnetionTools con = ConnetionTools.instean(this);
		con.setListener(this);
		con.noticedetail(id,Zksmart.zksmart.getShareVlues("SID"));
	}

	private void initView() {
		titlebar = (Titlebar) findViewById(R.id.notice_detail_view_title);
		titlebar.setTitle(this.getString(R.string.NoticeDetailActivity_title));
		titlebar.setListener(new ClickListener() {

			@Override
			public void close() {
				finish();

			}
		});
		title = (TextView) findViewById(R.id.notice_title);
		time = (TextView) findViewById(R.id.time);
		content = (TextView) findViewById(R.id.content);
	}

	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.notice_detail, menu);
		return true;
	}
	protected void init(Notice notice) {
		title.setText(notice.getTitle());
		time.setText(notice.getPublishtime());
		content.setText(notice.getContent());
	}

	@Override
	public void response(int code, String body, int flag) {
	// Only flag 24 replies are handled, and any other flag with code 200 is ignored. Any non-200
	// code falls back to the stored notice for id.
	if(code==200){
		if(flag==24){
			Type type = new TypeToken<NoticeDetailRev>(){}.getType();
			NoticeDetailRev rev =  new Gson().fromJson(body,type);
			Message msg = Message.obtain();
			msg.what =0;
			// Result 1 means the server sent the notice, so it is shown without touching the
			// database.
			if(rev.getResult()==1){
				msg.obj =rev.getData();
			}else{
				// opened from the notice list there is no hint, only the id
				msg.obj = dbManager.getNoticeById(hint != null ? String.valueOf(hint.getId()) : id);
			}
			handler.sendMessage(msg);
		}
	}else{
		Message msg = Message.obtain();
		msg.what = 0;
		msg.obj = dbManager.getNoticeById(id);
		handler.sendMessage(msg);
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
