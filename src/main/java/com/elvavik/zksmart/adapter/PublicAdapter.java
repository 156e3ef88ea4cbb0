/*
 * Shows Hint entries as date, title and gateway name, repeating the whole list three times so a
 * scrolling view can cycle through it. Each row position is mapped back to an entry with position
 * modulo the list size.
 */
package com.elvavik.zksmart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvavik.zksmart.R;
import com.elvavik.zksmart.entity.Hint;

import java.util.List;

public class PublicAdapter extends BaseAdapter {
	private List<Hint> data;
	private Context context;
	private LayoutInflater inflater;

	public PublicAdapter(Context context, List<Hint> data) {
		this.context = context;
		this.data = data;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// With 4 entries this gives 12 rows, and row 9 maps to entry 9 % 4 = 1. A null or empty
		// list gives 0 rows, so the list requests none and no modulo lookup runs.
		return data!=null?data.size()*3:0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position%data.size());
	}

	@Override
	public long getItemId(int position) {
		return position%data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoldOn holdon = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.notice, null);
			holdon = new ViewHoldOn();
			holdon.date = (TextView) convertView.findViewById(R.id.tv_date);
			holdon.title = (TextView) convertView.findViewById(R.id.tv_title);
			holdon.gwname = (TextView) convertView.findViewById(R.id.tv_gwname);
			convertView.setTag(holdon);
		} else {
			holdon = (ViewHoldOn) convertView.getTag();
		}

		Hint hint = data.get(position%data.size());
		// Drops the first five characters of the publish time; a string shorter than five
		// characters throws.
		holdon.date.setText(hint.getPublishtime().substring(5, hint.getPublishtime().length()));
		holdon.title.setText(hint.getTitle());
		holdon.gwname.setText(hint.getGwname());
		return convertView;
	}

	private class ViewHoldOn {
		public TextView date;
		public TextView title;
		public TextView gwname;
	}

	public List<Hint> getData() {
		return data;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged.
	 */
	public void setData(List<Hint> data) {
		this.data = data;
	}

}
