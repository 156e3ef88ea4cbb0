/*
 * Shows device types with a name, icon and alarm-count badge, and totals their alarm counts
 * through getNum. getView inflates a new homedev_item row on every call and ignores convertView.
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
import com.elvavik.zksmart.entity.DeviceTypeList;
import com.elvavik.zksmart.view.DrawCircle;

import java.util.List;

public class HomeDeviceAdapter extends BaseAdapter{

	private Context context = null;
	private LayoutInflater inflater = null;
	private List<DeviceTypeList> dtl;
	/**
	 * Holds the item bound most recently by getView.
	 */
	DeviceTypeList deviceType;
	
	public HomeDeviceAdapter(Context context,List<DeviceTypeList> dtl){
		
		this.context = context;
		this.dtl = dtl;
		inflater = LayoutInflater.from(context);
	}

	public List<DeviceTypeList> getDtl() {
		return dtl;
	}

	public void setDtl(List<DeviceTypeList> dtl) {
		this.dtl = dtl;
	}

	@Override
	public int getCount() {
		
		return dtl.size();
	}

	@Override
	public Object getItem(int position) {
		return dtl.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.homedev_item, null);
		Holder holder = new Holder();
		holder.tv= (TextView) view.findViewById(R.id.device_name);
		holder.img = (ImageView) view.findViewById(R.id.device_icon);
		holder.circle = (DrawCircle) view.findViewById(R.id.num);
		deviceType = dtl.get(position);
		// Null or "0" hides the badge; any other string is shown as given.
		if("0".equals(deviceType.getDevicealarmnum())||deviceType.getDevicealarmnum()==null){
			holder.circle.setVisibility(View.GONE);
		}else{
			holder.circle.setNumber(deviceType.getDevicealarmnum());
		}
		holder.tv.setText(deviceType.getDeviceName());
		holder.img.setImageResource(deviceType.getImgid());
		return view;
	}

	private class Holder{
		TextView tv = null ;
		ImageView img = null;
		DrawCircle circle;
	}
	
	/**
	 * Adds up the alarm counts, skipping nulls; each non-null count must parse as an integer or
	 * Integer.valueOf throws. For counts "2", null and "3" the result is "5"; with no counts it is
	 * "0".
	 */
	public String getNum(){
		String s;
		int sum = 0;	
		for(int i=0;i<dtl.size();i++){
			if(dtl.get(i).getDevicealarmnum()==null){
				continue;
			}
			sum+=Integer.valueOf(dtl.get(i).getDevicealarmnum());
		}
		if(sum!=0){
			s = String.valueOf(sum);
		}else{
			s = "0";
		}
		return s;
	}
}
