/*
 * Lists the stored hint messages and opens a detail screen for the one tapped. The list is filled
 * once from the local database through DBManager, and a MsgAdapter shows the shared data list.
 * Clearing, after a confirm dialog, empties both the list and the "hint_list" table. Network
 * replies with tag 20 only refresh the list or show an error. All UI changes go through the
 * handler so they run on the main thread.
 */
package com.elvavik.zksmart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.zksmart.adapter.MsgAdapter;
import com.elvavik.zksmart.db.DBManager;
import com.elvavik.zksmart.entity.Hint;
import com.elvavik.zksmart.http.HttpResponseListener;
import com.elvavik.zksmart.rev.HintRev;
import com.elvavik.zksmart.utils.RemainTools;
import com.elvavik.zksmart.view.ClearListener;
import com.elvavik.zksmart.view.ClickListener;
import com.elvavik.zksmart.view.TitlebarDel;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MsgActivity extends Activity implements HttpResponseListener {

	private ListView msg_list;
	/**
	 * Backing list shared with the adapter; every change to it needs a notifyDataSetChanged or a
	 * new adapter.
	 */
	private List<Hint> data;
	private TitlebarDel titlebar;

	/**
	 * adapter is declared below, but handleMessage only runs after initView has set it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			case 1:
				RemainTools.showToast(MsgActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT);
				break;

			default:
				break;
			}
		};
	};
	private DBManager dbManager;
	private MsgAdapter adapter;
	/**
	 * Not read or written in this class.
	 */
	private int offset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart app = (Zksmart) getApplication();
		app.addActivitys(this);

		setContentView(R.layout.activity_msg);

		initView();
	}

	private void initView() {
		titlebar = (TitlebarDel) findViewById(R.id.msg_title);
		titlebar.setTitle(getString(R.string.MsgActivity_title));
		titlebar.setListener(new ClickListener() {

			@Override
			public void close() {
				finish();
			}
		});
		titlebar.setClearListener(new ClearListener() {

			@Override
			public void clear() {
				View view = getLayoutInflater().inflate(R.layout.dialog_hint,
						null);
				TextView name = (TextView) view.findViewById(R.id.dialog_hint);
				name.setText(R.string.MsgActivity_delete_message);
				// 实例化一个AlertDialog.Builder对象
				new AlertDialog.Builder(MsgActivity.this)
						.setView(view)
						.setPositiveButton(
								getString(R.string.HomesDetailActivity_ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The list, the database table and the adapter are all
										// reset here, so the screen and storage stay in step;
										// Cancel leaves all three untouched.
										data.clear();
										dbManager.clear("hint_list");
										adapter = new MsgAdapter(
												MsgActivity.this, handler,
												data, R.layout.msg_list);
										msg_list.setAdapter(adapter);
									}
								})
						.setNegativeButton(
								getString(R.string.HomesDetailActivity_cancel),
								null).create().show();
			}
		});
		msg_list = (ListView) findViewById(R.id.msg_list);
		data = new ArrayList<>();
		adapter = new MsgAdapter(this, handler, data, R.layout.msg_list);
		msg_list.setAdapter(adapter);
		// initData creates dbManager, which the clear dialog uses later, so it must run before any
		// clear.
		initData();
		msg_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The type string picks the screen: "videomsg" opens the video message detail,
				// "notice" opens the notice detail, and any other type does nothing.
				Hint msg = (Hint) parent.getAdapter().getItem(position);
				if ("videomsg".equals(msg.getType())) {
					Intent intent = new Intent(MsgActivity.this,
							MsgDetailActivity.class);
					Bundle bundle = new Bundle();
					// The whole Hint is passed as a Serializable under the key "msg".
					bundle.putSerializable("msg", msg);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if ("notice".equals(msg.getType())) {
					Intent intent = new Intent(MsgActivity.this,
							NoticeDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("msg", msg);
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}
		});

	}

	private void initData() {
		dbManager = new DBManager(MsgActivity.this);
		// Rows are copied in the order DBManager returns them; an empty table leaves an empty
		// list.
		List<Hint> hints = dbManager.getHintsDesc();
		for (Hint h : hints) {
			data.add(h);
		}
	}

	@Override
	public void response(int statuscode, String body, int tag) {
		if (statuscode == 200) {
			switch (tag) {
			case 20:
				Type type = new TypeToken<HintRev>() {
				}.getType();
				HintRev rev = new Gson().fromJson(body, type);
				// A result of 1 refreshes the list; any other result shows the server's error text
				// as a toast.
				if (rev.getResult() == 1) {
					// 更新图层
					handler.sendEmptyMessage(0);
				} else {
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = rev.getError();
					handler.sendMessage(msg);
				}
				break;
			default:
				break;
			}
		}
		// Runs for every reply, so a successful tag-20 reply refreshes twice and a non-200 reply
		// still refreshes once.
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports session start and end to Umeng analytics; the calls must stay paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
