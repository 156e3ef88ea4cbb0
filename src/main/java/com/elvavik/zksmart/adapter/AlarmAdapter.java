/*
 * Binds a list of Alert records to rows of the alarm layout, formatting each alert's time and
 * filling its text fields. Rows are recycled through a ViewHoldOn tag. A delete control, shown
 * only when the shared "isHost" value is "1", opens a confirmation dialog. Confirming passes sid,
 * the "warning" tag and the alert's id to ConnetionTools.log with the supplied listener, removes
 * the alert from the shared list and sends empty message 0 to the supplied handler. The adapter
 * never calls notifyDataSetChanged itself, so that handler message is its only signal that the
 * list changed.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavik.zksmart.R;
import com.elvavik.zksmart.Zksmart;
import com.elvavik.zksmart.entity.Alert;
import com.elvavik.zksmart.http.ConnetionTools;
import com.elvavik.zksmart.http.HttpResponseListener;

import java.util.List;

public class AlarmAdapter extends BaseAdapter{


	/**
	 * Backing list, shared with the caller; the delete action removes entries from it directly.
	 */
	private List<Alert> data;
	private Context context;
	private LayoutInflater inflater;
	private Handler handler;
	private HttpResponseListener listener;
	private String sid;
	
	public AlarmAdapter(Context context ,List<Alert> data,String sid,HttpResponseListener listener,Handler handler){
		
		this.data=data;
		this.context=context;
		this.handler=handler;
		this.listener=listener;
		this.sid=sid;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return  data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids carry no information.
		return 0;
	}

	/**
	 * Reuses convertView when given, otherwise inflates R.layout.alarm and caches its child views.
	 * The delete listener is reattached on every call so it captures the position and alert of the
	 * current binding.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		
		
		final ViewHoldOn holdon;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.alarm, null);
			holdon = new ViewHoldOn();
			holdon.trigger = (TextView) convertView.findViewById(R.id.trigger);
			holdon.time=  (TextView)convertView.findViewById(R.id.time);
			holdon.content=(TextView)convertView.findViewById(R.id.content);
			holdon.stdtitle = (TextView) convertView.findViewById(R.id.stdtitle);
			holdon.title = (TextView) convertView.findViewById(R.id.title);
			holdon.area = (TextView) convertView.findViewById(R.id.area);
			holdon.del = (LinearLayout) convertView.findViewById(R.id.waring_del);
			
			convertView.setTag(holdon);
		}else{
			holdon  =(ViewHoldOn) convertView.getTag();
			
		}
		final Alert alert =  data.get(position);
			if("1".equals( Zksmart.zksmart.getShareVlues("isHost"))){
				holdon.del.setVisibility(android.view.View.VISIBLE);
				
			}else{
				// INVISIBLE rather than GONE keeps the delete control's space, so rows line up
				// whether or not the user is host.
				holdon.del.setVisibility(android.view.View.INVISIBLE);
			}
			holdon.del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					  View view =  inflater.inflate(R.layout.dialog_hint, null);
					  TextView t = (TextView) view.findViewById(R.id.dialog_hint);
					  t.setText(context.getString(R.string.AlarmAdapter_delete_alarm));
					    AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(view);
						 builder.setPositiveButton(context.getString(R.string.HomesDetailActivity_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, final int which) {
									ConnetionTools connetionTools  =  ConnetionTools.instean(context);
							       connetionTools.setListener(listener);
							       connetionTools.log(sid,null,"warning",alert.getId());
							       data.remove(position);
							       handler.sendEmptyMessage(0);
								}
							}).setNegativeButton(context.getString(R.string.HomesDetailActivity_cancel), null).create().show();
					
					
				}
			});
			// getTime() must be non-null because length() is called on it; strings of any length
			// other than 14 are shown as they are.
			String date = alert.getTime();
			String mtime = date;
			
			// a 14-digit timestamp (yyyyMMddHHmmss) is shown as yyyy-MM-dd HH:mm:ss
			if(date.length()==14){
				String[] s = new String[7];
				for(int n=0;n<7;n++){
					// Pairs start at offsets 0, 2, … 12. s[0] and s[1] are joined without a
					// separator to rebuild the four-digit year, then "-", " " and ":" go between
					// the remaining pairs.
					s[n]=date.substring(n*2,n*2+2);
				}
				mtime = s[0]+s[1]+"-"+s[2]+"-"+s[3]+" "+s[4]+":"+s[5]+":"+s[6];
				
			}
			holdon.time.setText(mtime);
			holdon.content.setText(alert.getContent());
			holdon.stdtitle.setText(alert.getStdtitle());
			holdon.title.setText(alert.getTitle());
			holdon.area.setText(alert.getArea());
			holdon.trigger.setText(alert.getTrigger());
		return convertView;
	}
    /**
     * Caches the row's child views in the row tag so recycled rows skip findViewById.
     */
    private  class ViewHoldOn{
    	
    	public TextView time ;
		public TextView content;
		public TextView stdtitle;
		public TextView area;
		public TextView title;
		public TextView trigger;
		public LinearLayout del;
		
	}

}
