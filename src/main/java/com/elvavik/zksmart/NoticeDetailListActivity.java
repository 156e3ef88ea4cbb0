/*
 * Shows the notice list in an XListView, requesting twenty notices at a time starting at offset.
 * Each successful flag 3 reply is saved through DBManager and appended on the UI thread to data,
 * the list the NoticeAdapter shows. A failed result or a non-200 code replaces data with the
 * locally stored notices. Pull to refresh resets offset and clears the list, load more asks for
 * the next page, and tapping a row opens NoticeDetailActivity with the notice id. The handler
 * refreshes the adapter on message 0 and shows an error toast on message 1, which flag 16 replies
 * with a result other than 1 raise.
 */
package com.elvavik.zksmart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.zksmart.adapter.NoticeAdapter;
import com.elvavik.zksmart.db.DBManager;
import com.elvavik.zksmart.entity.Notice;
import com.elvavik.zksmart.http.ConnetionTools;
import com.elvavik.zksmart.http.HttpResponseListener;
import com.elvavik.zksmart.rev.NoticeRev;
import com.elvavik.zksmart.rev.Result;
import com.elvavik.zksmart.utils.RemainTools;
import com.elvavik.zksmart.view.ClickListener;
import com.elvavik.zksmart.view.Titlebar;
import com.elvavik.zksmart.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoticeDetailListActivity extends Activity implements XListView.IXListViewListener,HttpResponseListener {

	private XListView xListView;
	private Titlebar titlebar;
	/**
	 * This list is shared with the adapter by reference. It is only changed inside runOnUiThread,
	 * and each change is followed by message 0 so the adapter redraws.
	 */
	private List<Notice> data = new ArrayList<Notice>();
	private NoticeAdapter adapter;
	private int offset = 0;
	private DBManager dbManager;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			case 1:
				RemainTools.showToast(NoticeDetailListActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT);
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
		setContentView(R.layout.activity_notice_detail);
		// The adapter is built before initView because initView binds it to the list view. It also
		// gets this listener and the handler.
		adapter = new NoticeAdapter(this, data,Zksmart.zksmart.getShareVlues("SID"),this,handler);
		initView();
		initData();
	}

	private void initData() {
		ConnetionTools con = ConnetionTools.instean(this);
		con.setListener(this);
		con.notice(Zksmart.zksmart.getShareVlues("SID"), String.valueOf(offset),"20");
	}

	private void initView() {
		titlebar = (Titlebar) findViewById(R.id.notice_detail_title);
		titlebar.setTitle(this.getString(R.string.NoticeDetailListActivity_title));
		titlebar.setListener(new ClickListener() {
			@Override
			public void close() {
				finish();

			}
		});
		// dbManager is created here, before onCreate calls initData, because response needs it for
		// caching and for the fallback.
		dbManager = new DBManager(this);
		xListView = (XListView)findViewById(R.id.notice_list);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		xListView.setAdapter(adapter);
		
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			Notice n = (Notice) parent.getAdapter().getItem(position);
			Intent intent = new Intent(NoticeDetailListActivity.this,NoticeDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", n.getId());
			intent.putExtras(bundle);
			startActivity(intent);
			}
		});
	}
	

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.notice_detail, menu);
		return true;
	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		// Both spinners stop as soon as the request is sent, not when the reply comes. The time
		// stamp reads like "14:05:09".
		xListView.stopRefresh();
		xListView.stopLoadMore();
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		xListView.setRefreshTime(format.format(date));

	}
	@Override
	public void onRefresh() {
		// 刷新: 从第一页重新加载
		offset = 0;
		// Clearing and notifying before the request keeps old rows from showing while the first
		// page loads.
		data.clear();
		adapter.notifyDataSetChanged();
		initData();
		onLoad();
	}

	@Override
	public void onLoadMore() {
		initData();
		onLoad();
	}



	@Override
	public void response(int code, String body, int flag) {
		if (code == 200) {
			if (flag == 3) {
				Type type = new TypeToken<NoticeRev>() {
				}.getType();
				final NoticeRev rev = new Gson().fromJson(body, type);
				if (rev.getResult() == 1) {
					// the list is the adapter's: change it on the UI thread
					runOnUiThread(new Runnable() { public void run() {
					// With offset 0 and a reply total of 19, the next request starts at 20.
					offset = offset + rev.getData().getTotal() + 1;
					for (Notice n : rev.getData().getData()) {
						dbManager.insertNotice(n);
						data.add(n);
					}
					handler.sendEmptyMessage(0);
					}});
				}else{
					// showCachedNotices queues its runnable before message 0 is sent. Both run on
					// the main thread in that order, so the adapter refreshes after the cached
					// list is in place.
					showCachedNotices();
					handler.sendEmptyMessage(0);
				}
			}
			else if (flag == 16) {
				Type type = new TypeToken<Result>() {
				}.getType();
				Result result = new Gson().fromJson(body, type);
				// A successful flag 16 reply is silent; only a failure shows its error text.
				if (result.getResult() != 1) {
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = result.getError();
					handler.sendMessage(msg);
					
					
				}
			}
		} else {
			
			showCachedNotices();
			handler.sendEmptyMessage(0);
		}
	}

	// Fills the list the adapter shows with the notices stored locally, on the UI thread.
	private void showCachedNotices() {
		runOnUiThread(new Runnable() { public void run() {
		List<Notice> cached = dbManager.getNotices();
		data.clear();
		// With no stored notices the list is left empty rather than null.
		if (cached != null) {
			data.addAll(cached);
		}
		}});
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
