/*
 * Binds a list of Device entries to rows showing a title, a status icon and an alarm-count badge.
 * getView writes each row's two status strings into the shared fields states and mstate, then
 * calls getStates. getStates picks a drawable from states; for in-use or unrecognised states it
 * falls through to getTypeSouceUse, which reads mstate, so mstate must be set before getStates
 * runs. The deviceno code given to the constructor chooses the icon family for every row, with
 * grey variants for unused devices.
 */
package com.elvavik.zksmart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavik.zksmart.R;
import com.elvavik.zksmart.entity.Device;
import com.elvavik.zksmart.view.DrawCircle;

import java.util.List;

public class HomeDeviceTypeAdapter extends BaseAdapter {
	private List<Device> data=null;
	private Context context=null;
	private LayoutInflater inflater=null;
	/**
	 * One type code shared by all rows, compared against fixed codes in both icon lookups.
	 */
	private String deviceno;
	public HomeDeviceTypeAdapter(Context context,List<Device> data,String deviceno){
		this.data=data;
		this.context=context;
		this.deviceno=deviceno;
		inflater=LayoutInflater.from(context);
	}
	public List<Device> getData() {
		return data;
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
		return position;
	}
	/**
	 * Scratch values rewritten by each getView call just before the icon lookup; they only ever
	 * hold the row bound most recently.
	 */
	private String states;
	private String mstate;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder=null;
		// Child views are looked up only for a freshly inflated row; recycled rows reuse the
		// Holder kept in the tag.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.homedev_item_type, null);
			holder=new Holder();
			holder.tv=(TextView)convertView.findViewById(R.id.device_name);
			holder.dc=(DrawCircle)convertView.findViewById(R.id.num);
			holder.img=(ImageView)convertView.findViewById(R.id.device_icon);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		holder.tv.setText(data.get(position).getTitle());
		states=data.get(position).getDevicestatus();
		mstate=data.get(position).getOdevicestatus();
		data.get(position).getDeviceid();
		holder.img.setImageResource(getStates(states));
		// Only an alarm count of exactly "0" hides the badge; any other value, including null,
		// shows it. Visibility is set in both branches because a recycled row may carry the
		// previous row's state.
		if("0".equals(data.get(position).getDevicealarmnum())){
			holder.dc.setVisibility(View.GONE);
		}else{
			holder.dc.setVisibility(View.VISIBLE);
			holder.dc.setNumber(data.get(position).getDevicealarmnum());
		}
		return convertView;
	}
	private class Holder{
		TextView tv=null;
		DrawCircle dc=null;
		ImageView img=null;
	}
	/**
	 * For example, "close" gives door_close directly, while "unuse" with code "06" gives
	 * fire_grey. The three alarm branches return the same drawable as the starting default.
	 */
	public int getStates(String states){
		int id=R.drawable.low_park;
		if("unuse".equals(states)){
			id=getTypeSouceUnuse(deviceno);
		}else if("use".equals(states)){//正常
			id=getTypeSouceUse(deviceno);
		}else if("low_water".equals(states)){//漏水
			id=R.drawable.low_park;
		}else if("low_fire".equals(states)){//火警
			id=R.drawable.low_park;
		}else if("low_move".equals(states)){//入侵
			id=R.drawable.low_park;
		}else if("close".equals(states)){
			id=R.drawable.door_close;
		}else if("open".equals(states)){
			id=R.drawable.door_open;
		}else{
			id=getTypeSouceUse(deviceno);
		}
		return id;
	}
	/**
	 * The row's other status wins over the type code: an mstate of "video" yields carmen whatever
	 * the code is. Only when mstate matches none of these values does the code pick an online
	 * icon, and an unknown code falls back to window.
	 */
	public int getTypeSouceUse(String code) {
		int id=R.drawable.window;
		if("low_ring".equals(mstate)||"low_water".equals(mstate)||"low_fire".equals(mstate)||"low_move".equals(mstate)){
			id=R.drawable.low_park;
		}else if("video".equals(mstate)){
			id=R.drawable.carmen;
		}else if("close".equals(mstate)){
			id=R.drawable.door_close;
		}else if("open".equals(mstate)){
			id=R.drawable.door_open;
		}else if("015".equals(code)){
			id=R.drawable.sos_online;
		}else if("06".equals(code)){
			id=R.drawable.fire_online;
		}else if("018".equals(code)){
			id=R.drawable.medical_online;
		}else if("019".equals(code)){
			id=R.drawable.flood_online;
		}else if("05".equals(code)){
			id=R.drawable.door_open;
		}else if("09".equals(code)){
			id=R.drawable.man_online;
		}else if("03".equals(code)){
			id=R.drawable.gas_online;
		}else if("0D".equals(code)){
			id=R.drawable.adjust_online;
		}
		return id;
	}
	/**
	 * Ignores mstate; unknown codes and code "05" both give window_grey.
	 */
	public int getTypeSouceUnuse(String code) {
		int id=R.drawable.window_grey;
		if("015".equals(code)){
			id=R.drawable.sos_grey;
		}else if("06".equals(code)){
			id=R.drawable.fire_grey;
		}else if("018".equals(code)){
			id=R.drawable.medical_grey;
		}else if("019".equals(code)){
			id=R.drawable.flood_grey;
		}else if("05".equals(code)){
			id=R.drawable.window_grey;
		}else if("09".equals(code)){
			id=R.drawable.man_grey;
		}else if("03".equals(code)){
			id=R.drawable.gas_grey;
		}else if("0D".equals(code)){
			id=R.drawable.adjust_grey;
		}
		return id;
	}
}
