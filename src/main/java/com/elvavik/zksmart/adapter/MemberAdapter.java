/*
 * Lists gateway members with name, phone and a delete icon, and lets a host user remove a member
 * after a confirmation dialog. A confirmed delete first sends the removal request through
 * ConnetionTools to the caller's listener. It then drops the member from the list and posts empty
 * message 0 to the caller's handler. Finally it writes the member's number into the ConfigData
 * command and runs the SendDataRunnable on a new thread. The handler, listener, ConfigData and
 * runnable all come from the constructor, so the caller handles list refresh and server replies.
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
import com.elvavik.zksmart.Zksmart;
import com.elvavik.zksmart.entity.ConfigData;
import com.elvavik.zksmart.entity.GWMember;
import com.elvavik.zksmart.http.ConnetionTools;
import com.elvavik.zksmart.http.HttpResponseListener;
import com.elvavik.zksmart.utils.SendDataRunnable;

import java.util.List;

public class MemberAdapter extends BaseAdapter {  
    private Context context;  
    private LayoutInflater inflater;  
    private List<GWMember> data;  
    private int resouce;  
    private String gwid; 
    private HttpResponseListener listener;
    private Handler handler;
    private ConfigData configData;
    private  SendDataRunnable run;
    /**
     * resouce is the row layout inflated in getView; the list is held by reference, so removals
     * here change the caller's list.
     */
    public MemberAdapter(Context context, List<GWMember> data, int resouce,String gwid,Handler handler,HttpResponseListener listener,ConfigData configData,SendDataRunnable run) {  
    	this.listener=listener;
    	this.handler=handler;
    	this.gwid=gwid;
    	this.context = context;  
        this.data = data;  
        this.resouce = resouce;  
        this.configData=configData;
        this.run=run;
        inflater = (LayoutInflater) this.context  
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
            vh.name = (TextView) convertView.findViewById(R.id.mem_name); 
            vh.phone = (TextView) convertView.findViewById(R.id.mem_phone); 
            vh.delect = (ImageView) convertView.findViewById(R.id.delect); 
            convertView.setTag(vh);
        }else{
        	vh=(ViewHolder)convertView.getTag();
        }
    	
        final GWMember member=data.get(position);  
        vh.name.setText(member.getName()); 
        // Reset to visible first because a recycled row may still have the icon hidden from a
        // previous member.
        vh.delect.setVisibility(View.VISIBLE);
        // An ishost value of "1" marks the host member, which gets a suffix and cannot be deleted.
        if("1".equals(member.getIshost())){
        	vh.name.setText(member.getName()+context.getString(R.string.MemberAdapter_master));
        	vh.delect.setVisibility(View.GONE);
        }
        // When the current user's stored isHost value is "0", no row shows the delete icon.
        if("0".equals(Zksmart.zksmart.getShareVlues("isHost"))){
        	vh.delect.setVisibility(View.GONE);
        }
        vh.phone.setText(member.getPhonenum());   
        // A new listener is attached on every bind, so the icon acts on the member the row
        // currently shows.
        vh.delect.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		View dialog=inflater.inflate(R.layout.dialog_hint, null);  
        		TextView t=(TextView)dialog.findViewById(R.id.dialog_hint);
        		t.setText(context.getString(R.string.MemberAdapter_delete_member));
        		new AlertDialog.Builder(context).setView(dialog).setPositiveButton(context.getString(R.string.HomesDetailActivity_ok), new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				// The listener is set before delGWMember so the response reaches the
        				// caller; the request carries the stored SID, the gateway id and the
        				// member id as text.
        				final ConnetionTools con=ConnetionTools.instean(context);
        				con.setListener(listener);
        				con.delGWMember(Zksmart.zksmart.getShareVlues("SID"), gwid, String.valueOf(member.getId()));
        				data.remove(position);
        				handler.sendEmptyMessage(0);
        				// The same ConfigData and runnable are reused for every delete; each
        				// confirmation starts a fresh Thread over them.
        				configData.getCmddata().setCommondno(member.getNo());
        				run.setConfigData(configData);
              			 new Thread(run).start();
        			}
        		}).setNegativeButton(context.getString(R.string.HomesDetailActivity_cancel), null  
        		).create().show();
        	}
		});
        return convertView;  
    }  
    private class ViewHolder {
		public TextView name;
		public TextView phone;
		public ImageView delect;
	}
  
}
