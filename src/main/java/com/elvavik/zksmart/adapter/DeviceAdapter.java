/*
 * Binds gateway entries (GWList) to rows inflated from a layout id chosen by the caller. Each row
 * shows name, days, address, temperature, humidity, online state, a warning badge and an
 * arming-state icon, and each bind queries DBManager for the gateway's cached GWStatus and its
 * stored warnings. The settings icon, shown only to hosts, stores the gateway's id, MAC and host
 * flag through Zksmart.zksmart.editShare. It then starts DownLoadConfigService for that gateway
 * and opens ConfigActivity. A cached status reported within the last 20 seconds decides the icon;
 * otherwise the list entry's devicestatus does.
 */
package com.elvavik.zksmart.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavik.zksmart.ConfigActivity;
import com.elvavik.zksmart.R;
import com.elvavik.zksmart.Zksmart;
import com.elvavik.zksmart.db.DBManager;
import com.elvavik.zksmart.entity.GWList;
import com.elvavik.zksmart.entity.GWStatus;
import com.elvavik.zksmart.service.DownLoadConfigService;
import com.elvavik.zksmart.view.DrawCircle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {

	private List<GWList> data;
	/**
	 * Layout resource inflated for each new row, so any layout used must contain every id looked
	 * up in getView.
	 */
	private int resouce;
	private DBManager dbManager;
	private Context mContext;
	private LayoutInflater inflater;

	public DeviceAdapter(Context context, List<GWList> data, int resouce) {
		super();
		mContext = context;
		this.data = data;
		this.resouce = resouce;
		this.dbManager = new DBManager(context);
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder vh;

		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(resouce, null);
			vh.iv_home = (ImageView) convertView.findViewById(R.id.iv_home);
			vh.name = (TextView) convertView.findViewById(R.id.name);
			vh.days = (TextView) convertView.findViewById(R.id.days);
			vh.temp = (TextView) convertView.findViewById(R.id.temp);
			vh.address = (TextView) convertView.findViewById(R.id.address);
			vh.alarmNum = (TextView) convertView
					.findViewById(R.id.dev_waring_num);
			vh.dev_afs = (ImageView) convertView.findViewById(R.id.dev_afs);
			vh.dev_set = (ImageView) convertView.findViewById(R.id.dev_set);
			vh.dev_waring = (RelativeLayout) convertView
					.findViewById(R.id.dev_waring);
			vh.humidity = (TextView) convertView.findViewById(R.id.humidity);
			vh.online = (TextView) convertView.findViewById(R.id.tv_online);
			vh.num_msg = (DrawCircle) convertView.findViewById(R.id.num_msg);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final GWList dev = data.get(position);
		// getStatus and getTime are called on this result later, so it must not be null.
		GWStatus gwStatus = dbManager.getGWStatus(String.valueOf(dev.getId()));
		vh.name.setText(dev.getDevicename());
		vh.days.setText(dev.getDays() + mContext.getString(R.string.ActivityDevices_day));
		vh.address.setText(dev.getAddress());

		// Null, "254.0°" and a bare "°" all show the text "null"; otherwise the trimmed value gets
		// "C" appended.
		if(dev.getTemperature()!=null && !dev.getTemperature().equals("254.0°") && !dev.getTemperature().equals("°")){
			vh.temp.setText(dev.getTemperature().trim() + "C");
		}else{
			vh.temp.setText("null");
		}
		// Humidity follows the same rule, with "254.0" as the excluded value and "%" appended.
		if(dev.getHumidity()!=null && !dev.getHumidity().equals("254.0")){
			vh.humidity.setText(dev.getHumidity() + "%");
		}else{
			vh.humidity.setText("null");
		}
		
		if ("1".equals(dev.getIsonline())) {
			
			vh.online.setVisibility(View.GONE);
			
			vh.iv_home.setBackgroundResource(R.drawable.home);
		} else {
			vh.online.setVisibility(View.VISIBLE);
			vh.iv_home.setBackgroundResource(R.drawable.home_off);
		}

		if ("1".equals(dev.getIsHost())) {
			vh.dev_set.setVisibility(android.view.View.VISIBLE);
		} else {
			vh.dev_set.setVisibility(android.view.View.GONE);
		}
		vh.dev_set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click acts whenever the host flag is not "0", while the icon itself is
				// visible only when the flag is "1".
				if (!"0".equals(dev.getIsHost())) {
					DownLoadConfigService downloadService = new DownLoadConfigService();
					downloadService.start(mContext,
							String.valueOf(dev.getId()));
					Zksmart.zksmart.editShare("gwid",
							String.valueOf(dev.getId()));
					Zksmart.zksmart.editShare("gwMac", dev.getGwmac());
					Zksmart.zksmart.editShare("isHost", dev.getIsHost());
					Intent intent = new Intent(mContext, ConfigActivity.class);
					mContext.startActivity(intent);
				}
			}
		});

		// The warning list is queried again in each branch. A count of 0 hides the badge, 100 or
		// more shows "···", and for example 7 shows "7".
		if (dbManager.getWarnings(String.valueOf(dev.getId())).size() == 0) {
			vh.num_msg.setVisibility(View.INVISIBLE);
		} else {
			if (dbManager.getWarnings(String.valueOf(dev.getId())).size() >= 100) {
				vh.num_msg.setVisibility(View.VISIBLE);
				vh.num_msg.setNumber("···");
			} else {
				vh.num_msg.setVisibility(View.VISIBLE);
				vh.num_msg.setNumber(""
						+ dbManager.getWarnings(String.valueOf(dev.getId()))
								.size());
			}
		}
		// a cached status younger than 20 seconds takes precedence over the list's device status
		if (gwStatus.getTime() != null && gettime(gwStatus.getTime()) <= 20) {
			// Status strings other than "close", "open" and "open_athome" leave the icon from the
			// recycled row unchanged. The same holds for devicestatus values other than "0", "1"
			// and "2".
			if (gwStatus.getStatus().equals("close")) {
				vh.dev_afs.setImageResource(R.drawable.afs);
			} else {
				if (gwStatus.getStatus().equals("open")) {
					vh.dev_afs.setImageResource(R.drawable.afs_a);
				} else {
					if (gwStatus.getStatus().equals("open_athome")) {
						vh.dev_afs.setImageResource(R.drawable.afs_b);
					}
				}
			}
		} else {

			if ("0".equals(dev.getDevicestatus()))
				vh.dev_afs.setImageResource(R.drawable.afs);
			else if ("1".equals(dev.getDevicestatus()))
				vh.dev_afs.setImageResource(R.drawable.afs_a);
			else if ("2".equals(dev.getDevicestatus()))
				vh.dev_afs.setImageResource(R.drawable.afs_b);
		}

		return convertView;
	}

	// seconds elapsed since the given "yyyy-MM-dd HH:mm:ss" time
	private long gettime(String time) {
		long result = 0;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nowtime = formatter.format(new Date());
		// Formatting and reparsing the current time drops its milliseconds, so both sides are
		// whole seconds; a time 15 seconds ago gives 15. A ParseException returns 0 and a future
		// time gives a negative number, and both pass the 20-second test.
		try {
			Date start = formatter.parse(nowtime);
			Date end = formatter.parse(time);
			result = (start.getTime() - end.getTime()) / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Child views cached in the row tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {

		public TextView name;
		public TextView days;
		public ImageView iv_home;

		public Button btn;
		public RelativeLayout dev_waring;
		public TextView address;
		public ImageView dev_afs;
		public ImageView dev_set;
		public TextView alarmNum;
		public TextView temp;
		public TextView humidity;
		public TextView online;
		public DrawCircle num_msg;
	}

	public List<GWList> getData() {
		return data;
	}

	/**
	 * Replaces the backing list; rows reflect it only after notifyDataSetChanged.
	 */
	public void setData(List<GWList> data) {
		this.data = data;
	}
}
