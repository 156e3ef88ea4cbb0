/*
 * Shows a list of SettingConfigure entries, each row displaying its command title, and recycles
 * rows through a ViewHolder tag. The constructor also reads the integer "language" from the
 * "Language" preferences into number, defaulting to 0.
 */
package com.elvavik.zksmart.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavik.zksmart.R;
import com.elvavik.zksmart.entity.SettingConfigure;

import java.util.List;

public class ConfiguraAdapter extends BaseAdapter {

	List<SettingConfigure> list = null;
	Context context = null;
	LayoutInflater inflater = null;
	private int number;
	private SharedPreferences pePreferences;
	private SharedPreferences.Editor editor;
	
	public ConfiguraAdapter(Context context, List<SettingConfigure> list) {
		super();
		this.context = context;
		this.list = list;
		inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pePreferences = context.getSharedPreferences("Language", Context.MODE_PRIVATE);
		editor = pePreferences.edit();
		// Read once at construction; later changes to the stored preference are not seen by this
		// instance.
		number = pePreferences.getInt("language", 0);
		
	}
	public List<SettingConfigure> getList() {
		return list;
	}
	/**
	 * Replaces the backing list; the list view only redraws from it after notifyDataSetChanged.
	 */
	public void setList(List<SettingConfigure> list) {
		this.list = list;
	}
	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Unlike the other adapters here, the row id is its position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if(convertView==null){
			holder = new ViewHolder();
			convertView  = inflater.inflate(R.layout.adapter_config, null);
			holder.iv_config = (ImageView) convertView.findViewById(R.id.iv_config);
			holder.tv_config = (TextView) convertView.findViewById(R.id.tv_config);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the title is set; the icon keeps whatever the layout defines.
		holder.tv_config.setText(list.get(position).getCmdTitle());
		
		return convertView;
	}
	class ViewHolder{
		ImageView iv_config;
		TextView tv_config;
	}
	
}
