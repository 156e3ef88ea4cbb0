/*
 * Shows a gateway's alarm history in a pull-to-refresh list. The list is fetched from the server
 * page by page, or read back from the local alert table when there is no network or a request
 * fails. onCreate reads the optional gwid and type extras, builds the views, then either calls
 * initData or falls back to showCachedAlerts. Server replies arrive in response, which appends
 * alerts to the adapter's list and stores each one locally; the main-thread handler then hides the
 * loading dialog and redraws the list. The title bar also offers a clear-all request and a
 * single-day date search.
 */
package com.elvavik.zksmart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.zksmart.adapter.AlarmAdapter;
import com.elvavik.zksmart.db.DBManager;
import com.elvavik.zksmart.entity.Alert;
import com.elvavik.zksmart.http.ConnetionTools;
import com.elvavik.zksmart.http.HttpResponseListener;
import com.elvavik.zksmart.rev.AlertRev;
import com.elvavik.zksmart.rev.Result;
import com.elvavik.zksmart.utils.NetworkCheck;
import com.elvavik.zksmart.utils.RemainTools;
import com.elvavik.zksmart.view.ClearListener;
import com.elvavik.zksmart.view.ClickListener;
import com.elvavik.zksmart.view.LoadingDialog;
import com.elvavik.zksmart.view.SearchListener;
import com.elvavik.zksmart.view.TitlebarDel;
import com.elvavik.zksmart.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WaringRecordActivity extends Activity implements HttpResponseListener, XListView.IXListViewListener {

	private TitlebarDel titlebarDel;
	private XListView view;
	private List<Alert> data;
	private DBManager dbManager;
	private AlarmAdapter adapter;
	/**
	 * type stays null unless the intent supplies it; null selects the request for all alarm kinds,
	 * while a value selects the by-type request and hides the search button.
	 */
	private String gwid, type = null;
	private LoadingDialog dialog;
	/**
	 * Offset sent with the next page request; it is reset to 0 on refresh and on a date search,
	 * and advanced after each successful page.
	 */
	private int offset = 0;
	private Calendar calendar;
	private int year, month, day;
	private String initDate;
	/**
	 * Set to true by a date search; from then on pull-to-refresh and load-more only stop their
	 * indicators, and no method here sets it back, so the filtered list stays in place.
	 */
	private boolean refresh_ban = false;
	/**
	 * Created in a field initializer, so it is bound to the main looper; what 0 hides the loading
	 * dialog and redraws the list, 1 shows msg.obj as a toast, and 2 reports that there is no
	 * history.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dialog.stopLoading();
				adapter.notifyDataSetChanged();
				break;
			case 1:
				RemainTools.showToast(WaringRecordActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT);
				break;
			case 2:

				Toast.makeText(WaringRecordActivity.this, R.string.WaringRecordActivity_no_history,
						Toast.LENGTH_LONG).show();

				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart) getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_waring_record);
		dialog = new LoadingDialog(this);
		dialog.startLoading();
		// Both extras are optional and read separately; type must be known before initView, which
		// uses it to hide the search button.
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("gwid") != null) {
			gwid = getIntent().getExtras().getString("gwid");
		}
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("type") != null) {
			type = getIntent().getExtras().getString("type");
		}
		initView();
		// Without network the cached alerts are shown at once; message 0 is posted after
		// showCachedAlerts has run or queued its runnable, so the list is filled before it is
		// redrawn.
		if (new NetworkCheck(WaringRecordActivity.this).checkNet(WaringRecordActivity.this)) {
			initData();
		} else {
			showCachedAlerts();
			handler.sendEmptyMessage(0);
		}
	}

	private void initData() {
		ConnetionTools con = ConnetionTools.instean(WaringRecordActivity.this);
		con.setListener(this);
		if (type == null) {
			// Pages hold 30 alerts; the empty last argument leaves the date filter unset, unlike
			// the search, which fills it with initDate.
			con.getAlarmRecord(Zksmart.zksmart.getShareVlues("SID"), gwid, String.valueOf(offset), "30", "");
		} else {
			con.getAlarmRecordByType(Zksmart.zksmart.getShareVlues("SID"), gwid, String.valueOf(offset), "30", type, "");
		}
	}

	private void initView() {
		titlebarDel = (TitlebarDel) findViewById(R.id.waring_title_del);
		if (type != null) {
			titlebarDel.setSearch_Visibility(View.INVISIBLE);
		}
		titlebarDel.setTitle(getString(R.string.WaringRecordActivity_title));
		titlebarDel.setListener(new ClickListener() {

			@Override
			public void close() {
				WaringRecordActivity.this.finish();
			}
		});
		data = new ArrayList<Alert>();
		// The adapter shares this list, so every later change to data must be followed by
		// notifyDataSetChanged.
		adapter = new AlarmAdapter(this, data, Zksmart.zksmart.getShareVlues("SID"), this, handler);
		titlebarDel.setClearListener(new ClearListener() {

			@Override
			public void clear() {
				View view = getLayoutInflater().inflate(R.layout.dialog_hint, null);
				TextView t = (TextView) view.findViewById(R.id.dialog_hint);
				t.setText(getString(R.string.WaringRecordActivity_empty_alarm_list));
				new AlertDialog.Builder(WaringRecordActivity.this)
						.setView(view)
						.setPositiveButton(getString(R.string.HomesDetailActivity_ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The visible list is emptied at once, before the server
										// answers; the reply comes back with flag 16, and only an
										// unsuccessful result produces a message.
										data.clear();
										adapter.notifyDataSetChanged();
										ConnetionTools connetionTools = ConnetionTools
												.instean(WaringRecordActivity.this);
										connetionTools.setListener(WaringRecordActivity.this);
										connetionTools.log(Zksmart.zksmart.getShareVlues("SID"), gwid, "warning", null);
									}
								})
						.setNegativeButton(getString(R.string.HomesDetailActivity_cancel), null)
						.create().show();
			}
		});
		titlebarDel.setSearchListener(new SearchListener() {

			@Override
			public void search() {
				LinearLayout dateTimeLayout = (LinearLayout) getLayoutInflater().inflate(
						R.layout.waring_record_query, null);
				DatePicker datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
				calendar = Calendar.getInstance();
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day = calendar.get(Calendar.DAY_OF_MONTH);
				// Calendar months start at 0, hence month + 1; Zerofill pads single digits, so
				// month index 8 and day 5 become "09" and "05", giving an eight-digit yyyyMMdd
				// string even if the picker is never changed.
				initDate = String.valueOf(year) + Zerofill(String.valueOf(month + 1))
						+ Zerofill(String.valueOf(day));
				datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Takes the picker's own values and formats them with yyyyMMdd, so the
						// result has the same padding as the initial value.
						calendar.set(view.getYear(), view.getMonth(), view.getDayOfMonth());
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
						initDate = sdf.format(calendar.getTime());

					}
				});
				new AlertDialog.Builder(WaringRecordActivity.this)
						.setView(dateTimeLayout)
						.setPositiveButton(getString(R.string.common_datetime_xml_OK),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										WaringRecordActivity.this.dialog.startLoading();
										// Paging is blocked from here on; the date request passes
										// "0" as the page size together with initDate, and its
										// reply goes through the same flag-9 path as a normal
										// page.
										refresh_ban = true;
										offset = 0;
										data.clear();
										adapter.notifyDataSetChanged();
										ConnetionTools con = ConnetionTools.instean(WaringRecordActivity.this);
										con.setListener(WaringRecordActivity.this);
										con.getAlarmRecord(Zksmart.zksmart.getShareVlues("SID"), gwid,
												String.valueOf(offset), "0", initDate);
									}
								})
						.setNegativeButton(getString(R.string.HomesDetailActivity_cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								}).show();
			}
		});
		dbManager = new DBManager(this);
		view = (XListView) findViewById(R.id.record_list);
		view.setAdapter(adapter);
		view.setXListViewListener(this);
		view.setPullLoadEnable(true);
	}

	/**
	 * Left-pads a one-character string with "0", so "7" becomes "07" while "12" is returned
	 * unchanged; an empty string becomes "0".
	 */
	public String Zerofill(String time) {
		if (time.length() < 2) {
			time = "0" + time;
		}
		return time;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.waring_record, menu);
		return true;
	}

	@Override
	public void response(int code, String body, int flag) {
		if (code == 200) {
			// 9: alarm record list, 16: delete result
			if (flag == 9) {
				Type type = new TypeToken<AlertRev>() {
				}.getType();
				final AlertRev rev = new Gson().fromJson(body, type);
				// Result 1 means the page was accepted; any other value, like a non-200 status,
				// replaces the list with the locally stored alerts.
				if (rev.getResult() == 1) {
					// the list is the adapter's: change it on the UI thread
					runOnUiThread(new Runnable() { public void run() {
					// The offset grows by the reply's total plus one: starting from 0 with a total
					// of 29, it becomes 30 for the next load-more request.
					offset += rev.getData().getTotal() + 1;
					for (Alert a : rev.getData().getData()) {
						dbManager.insertAlert(a);
						Log.d("szh", a.getId());
						data.add(a);
					}
					// Message 2 is sent only when nothing was received and nothing was already
					// listed; message 0 follows in every case to close the dialog and redraw.
					if (data.size() == 0) {
						handler.sendEmptyMessage(2);
					}

					handler.sendEmptyMessage(0);
					}});
				} else {
					showCachedAlerts();
					handler.sendEmptyMessage(0);
				}
			} else if (flag == 16) {
				Type type = new TypeToken<Result>() {
				}.getType();
				Result result = new Gson().fromJson(body, type);
				// Only a failed result is reported, by showing the server's error text through
				// message 1; success changes nothing further because the list was already cleared.
				if (result.getResult() != 1) {
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = result.getError();
					handler.sendMessage(msg);
				}
			}
		} else {
			showCachedAlerts();
			handler.sendEmptyMessage(0);
		}
	}

	// Fills the list the adapter shows with the alerts stored locally, on the UI thread.
	private void showCachedAlerts() {
		// Replaces rather than appends, so cached alerts never mix with earlier server pages; the
		// caller must still post message 0 to redraw.
		runOnUiThread(new Runnable() { public void run() {
			data.clear();
			data.addAll(dbManager.getAlerts());
		}});
	}

	private void onLoad() {
		// Called right after the request is issued, so the indicators stop without waiting for the
		// reply; the HH:mm:ss stamp records when the request went out.
		view.stopRefresh();
		view.stopLoadMore();
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		view.setRefreshTime(format.format(date));
	}

	@Override
	public void onRefresh() {
		// A refresh restarts from the first page by clearing the list and zeroing the offset
		// before requesting.
		if (!refresh_ban) {
			// 刷新: 从第一页重新加载
			offset = 0;
			data.clear();
			adapter.notifyDataSetChanged();
			initData();
			onLoad();
		} else {
			view.stopRefresh();
			view.stopLoadMore();
		}
	}

	@Override
	public void onLoadMore() {
		// Unlike onRefresh, this keeps the offset and list, so the next page is appended to what
		// is already shown.
		if (!refresh_ban) {
			initData();
			onLoad();
		} else {
			view.stopRefresh();
			view.stopLoadMore();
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
