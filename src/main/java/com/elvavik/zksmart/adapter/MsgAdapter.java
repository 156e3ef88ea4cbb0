/*
 * Lists stored Hint messages with an icon, title, publish time and gateway name, and deletes one
 * after a confirmation dialog. A confirmed delete removes the entry from the caller's list and
 * posts empty message 0 to the caller's handler so it can refresh. It then deletes the matching
 * row from the local hint_list table through a DBManager created in the constructor.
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
import com.elvavik.zksmart.db.DBManager;
import com.elvavik.zksmart.entity.Hint;

import java.util.List;

public class MsgAdapter extends BaseAdapter {  
    private Context context;  
    private LayoutInflater inflater;  
    private List<Hint> data;  
    private int resouce;  
    private DBManager dbManager;
    private Handler handler;
    public MsgAdapter(Context context,Handler handler, List<Hint> data, int resouce) {  
        this.data = data;  
        this.resouce = resouce;  
        this.context = context;  
        inflater = (LayoutInflater) this.context  
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		dbManager=new DBManager(context);
		this.handler=handler;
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
        // Every row reports id 0.
        return 0;  
    }  
    @Override  
    public View getView(final int position, View convertView, ViewGroup parent) {  
    	ViewHolder vh =null;
    	if (convertView == null) {  
    		vh=new ViewHolder();
            // 获得布局对象  
            convertView = inflater.inflate(resouce, null);  
            vh.title = (TextView) convertView.findViewById(R.id.title);  
            vh.icon = (ImageView) convertView.findViewById(R.id.icon);  
            vh.delete=(ImageView) convertView.findViewById(R.id.del);
            vh.date=(TextView) convertView.findViewById(R.id.push_date);
            vh.name=(TextView) convertView.findViewById(R.id.gw_name);
            convertView.setTag(vh);
        }else{
        	vh=(ViewHolder)convertView.getTag();
        }
    	
        final Hint hint=data.get(position);  
        // Any type other than "public" gets the visit icon; public entries have their icon cleared
        // so a recycled row does not keep an old image.
        if(!"public".equals(hint.getType())){
        	vh.icon.setImageResource(R.drawable.visitcontminicate);
        }else{
        	vh.icon.setImageDrawable(null);
        }
         // Video messages show a fixed localized title instead of their stored one.
         if("videomsg".equals(hint.getType())){
        	vh.title.setText(context.getString(R.string.MsgActivity_video_msg));
        }else{
        	vh.title.setText(hint.getTitle());  
        }
        vh.date.setText(hint.getPublishtime());
        vh.name.setText(hint.getGwname());
        vh.delete.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		View dialog=inflater.inflate(R.layout.dialog_hint, null);  
        		TextView t=(TextView)dialog.findViewById(R.id.dialog_hint);
        		t.setText(context.getString(R.string.AlarmAdapter_delete_alarm));
        		new AlertDialog.Builder(context).setView(dialog).setPositiveButton(context.getString(R.string.HomesDetailActivity_ok), new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				// The list entry goes first and the handler message follows, so the
        				// refresh sees the shorter list; the database delete then matches the id
        				// column against the hint's id as text.
        				data.remove(position);
        				handler.sendEmptyMessage(0);
        				dbManager.deleteSignle("hint_list", "id", new String[]{String.valueOf(hint.getId())});
        			}
        		}).setNegativeButton(context.getString(R.string.HomesDetailActivity_cancel), null  
        		).create().show();
        	}
		});
        return convertView;  
    }  
    private class ViewHolder {
    	private ImageView icon;   
        private TextView title;   
        private ImageView delete;
        private TextView date;
        private TextView name;
    }
  
}
