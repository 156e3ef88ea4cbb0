/*
 * Lists notices with publish time and title and lets the user remove one after confirming. A
 * confirmed removal passes the notice id with the type "notice" and the constructor's session id
 * to ConnetionTools.log, whose reply goes to the caller's listener. It then removes the notice
 * from the list and posts empty message 0 to the caller's handler so the caller can refresh.
 */
package com.elvavik.zksmart.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavik.zksmart.R;
import com.elvavik.zksmart.entity.Notice;
import com.elvavik.zksmart.http.ConnetionTools;
import com.elvavik.zksmart.http.HttpResponseListener;

import java.util.List;

public class NoticeAdapter extends BaseAdapter{

	private List<Notice> data;
	private Context context;
	private LayoutInflater inflater;
	private String sid;
	private HttpResponseListener listener;
	private Handler handler;
	public NoticeAdapter(Context context, List<Notice> data,String sid,HttpResponseListener listener,Handler handler) {
		this.data = data;
		this.context = context;
		this.sid=sid;
		this.listener=listener;
		this.handler=handler;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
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
		// The id is simply the row position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoldOn holdon=null;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.notice_detail_list, null);  
			holdon=new ViewHoldOn();
			holdon.time=(TextView)convertView.findViewById(R.id.time);
			holdon.title=(TextView)convertView.findViewById(R.id.title);
			holdon.del=(ImageView)convertView.findViewById(R.id.notice_del);
			convertView.setTag(holdon);
		}else{
			holdon=(ViewHoldOn) convertView.getTag();
		}
		
		final Notice notice=data.get(position);
		// Rebound on every getView call, so a recycled row acts on the notice it currently shows.
		holdon.del.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		View dialog=inflater.inflate(R.layout.dialog_hint, null);  
        		TextView t=(TextView)dialog.findViewById(R.id.dialog_hint);
        		t.setText(context.getString(R.string.AlarmAdapter_delete_notice));
        		new AlertDialog.Builder(context).setView(dialog).setPositiveButton(context.getString(R.string.HomesDetailActivity_ok), new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				ConnetionTools connetionTools=ConnetionTools.instean(context);
        				// Set before the call so the server reply reaches the caller's listener.
        				connetionTools.setListener(listener);
        				connetionTools.log(sid, null, "notice", notice.getId());
        				data.remove(position);
        				handler.sendEmptyMessage(0);
        			}
        		}).setNegativeButton(context.getString(R.string.HomesDetailActivity_cancel), null  
        		).create().show();
        	}
		});
		holdon.time.setText(notice.getPublishtime());
		holdon.title.setText(notice.getTitle());
		return convertView;
	}
	protected void del(String id){
	}
	private class ViewHoldOn{
		public TextView time;
		public TextView title;
		public ImageView del;
	}
	public List<Notice> getData() {
		return data;
	}
	/**
	 * Only swaps the list reference; the caller must notify the adapter for the view to change.
	 */
	public void setData(List<Notice> data) {
		this.data = data;
	}
	
}
