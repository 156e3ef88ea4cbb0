/*
 * Renders configuration items whose type string picks the row's controls: "1" a forward arrow, "2"
 * a text-entry item with a remove icon, "3" an on/off toggle, "4" a check mark, and anything else
 * a bare title. Edits are sent through one SendDataRunnable shared by every row. Each action first
 * sets the runnable's config data (and, for removal, its delete flag) and then starts a new Thread
 * on it. The runnable is built with the caller's handler and loading dialog, and the handler also
 * receives message 6 when item 48 is toggled.
 */
package com.elvavik.zksmart.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elvavik.zksmart.R;
import com.elvavik.zksmart.entity.ConfigData;
import com.elvavik.zksmart.utils.SendDataRunnable;
import com.elvavik.zksmart.view.InputDialog;
import com.elvavik.zksmart.view.LoadingDialog;

import java.util.List;

public class ConfigAdapter extends BaseAdapter {

	
	private List<ConfigData> data;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * A single runnable is reused for every send from every row, so its config data is whatever
	 * the latest action set.
	 */
	private SendDataRunnable sendDateRunable;
	private Handler handler;
	private int width;
	public ConfigAdapter(Context context,Handler handler, List<ConfigData> data,LoadingDialog loading) {

		this.data =  data;
		this.inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.handler =  handler;
        this.sendDateRunable = new SendDataRunnable(context, handler, loading);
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

	/**
	 * Inflates a fresh config_item row on every call and ignores convertView, so listeners and
	 * visibility start from the layout's defaults each time.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		

		final ViewHold holder = new ViewHold();
		View view =  inflater.inflate(R.layout.config_item,null);
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.action = (ImageView) view.findViewById(R.id.showaction);
		holder.tb = (ToggleButton) view.findViewById(R.id.swich_cmd);
		view.setTag(holder);
		final ConfigData cd = data.get(position);
		holder.title.setText(cd.getCmdtitle());
		if("1".equals(cd.getType())){
			
			holder.action.setVisibility(View.VISIBLE);
			holder.action.setImageResource(R.drawable.next);
			holder.tb.setVisibility(View.GONE);
			
		}else if("2".equals(cd.getType())){
			holder.tb.setVisibility(View.GONE);
			holder.title.setText(cd.getCmdtitle());
			
		    // Only items with non-empty data get the input and remove handlers; for an empty one
		    // the action icon keeps the layout's default visibility.
		    if(cd.getCmddata().getData() != null && !"".equals( cd.getCmddata().getData())){
		    	
			holder.title.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// InputDialog gets the item and the shared runnable, so whatever it submits
					// goes out through the same sender as the rest of the list.
					InputDialog inputDialog = new InputDialog(context);
					inputDialog.init(cd, sendDateRunable);
					inputDialog.setInputType(InputType.TYPE_CLASS_PHONE);
					inputDialog.setHint(context.getString(R.string.ConfigActivity_input_sms));
					inputDialog.open();

				}
			});
			holder.action.setVisibility(View.VISIBLE);
			holder.action.setImageResource(R.drawable.remove);
			holder.action.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						View view =  inflater.inflate(R.layout.dialog_hint, null);
						TextView content = (TextView) view.findViewById(R.id.dialog_hint);
						content.setText(context.getString(R.string.ConfigAdapter_delete_telephone));
						new AlertDialog.Builder(context).setView(view).setPositiveButton(context.getString(R.string.HomesDetailActivity_ok), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// Flags the next send as a removal; the item's command data is
								// then cleared field by field before sending.
								sendDateRunable.setDel(true);
							
								cd.getCmddata().setData(null);
								cd.getCmddata().setType(null);
								cd.getCmddata().setName(null);
								cd.getCmddata().setBool(null);
								cd.getCmddata().setTitle(null);
								// Keeps the text before the first colon, so a title like
								// "Label:value" becomes "Label"; a title without a colon is kept
								// whole.
								cd.setCmdtitle(cd.getCmdtitle().split(":")[0]);

								sendDateRunable.setConfigData(cd);
								new Thread(sendDateRunable).start();
								holder.action.setVisibility(View.GONE);

							}

						})
						.setNegativeButton(context.getString(R.string.HomesDetailActivity_cancel),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}

								}).create().show();
						
					}
				});

		    }
			
			
		
			
			
		}else if("4".equals(cd.getType())){
			holder.tb.setVisibility(View.GONE);
			if("1".equals(cd.getStatus())){
				holder.action.setVisibility(View.VISIBLE);
			holder.action.setImageResource(R.drawable.checked);
			}else{
				holder.action.setVisibility(View.GONE);
			}
			
		}else if("3".equals(cd.getType())){
			holder.tb.setVisibility(View.VISIBLE);
			holder.action.setVisibility(View.GONE);
			// Item 45 alone gets a different toggle background.
			if(cd.getId()==45){
        		holder.tb.setBackgroundResource(R.drawable.togglebutton_bg_select);
        	}
			// item 35 shows its toggle inverted
			if("1".equals(cd.getCmddata().getData())){
				if(cd.getId()==35){
					holder.tb.setChecked(false);
				}else
					holder.tb.setChecked(true);
			}else{
				if(cd.getId()==35){
					holder.tb.setChecked(true);
				}else
				    holder.tb.setChecked(false);
			}
			
			holder.tb.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					

					// The new value comes from the stored data, not from the toggle's checked
					// state: "1" becomes "0", and anything else, including null, becomes "1".
					if("1".equals(cd.getCmddata().getData())){
						if(cd.getId()==48){
							// For item 48 the handler gets message what=6 with the new value as
							// its object, sent before the data is changed and the thread started.
							Message msg = Message.obtain();
							msg.what = 6;
							msg.obj="0";
							handler.sendMessage(msg);
						}
						cd.getCmddata().setData("0");
						sendDateRunable.setConfigData(cd);
						new Thread(sendDateRunable).start();
					}else{
						if(cd.getId()==48){
							Message msg = Message.obtain();
							msg.what = 6;
							msg.obj="1";
							handler.sendMessage(msg);
						}
						cd.getCmddata().setData("1");
						sendDateRunable.setConfigData(cd);
						new Thread(sendDateRunable).start();
					}
				}
			});
			
		}else{
			
			holder.action.setVisibility(View.GONE);
			holder.tb.setVisibility(View.GONE);
		}
		
		return view;
	}

	/**
	 * Row view lookups, built fresh for each row and stored as its tag.
	 */
	class ViewHold{

		public TextView title;
		public ImageView action;
		public ToggleButton tb;
		
	}

	public void onClick(){
		
		
	}
	
	
}
