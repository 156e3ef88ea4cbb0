/*
 * Shows one level of a gateway's settings tree as a list and turns taps on its entries into
 * commands sent to the gateway. A tapped entry's type decides what happens: it opens a deeper
 * level of this same activity, opens another screen, or fills a command and starts a
 * SendDataRunnable on a background thread. Replies come back through the handler by message code:
 * 3 marks success, 4 and 5 mark timeout and failure, and 20 carries the gateway password for a
 * factory reset. When online, onCreate requests the config file, the device list and the gateway
 * status, and their replies arrive in response(). There the downloaded config becomes
 * UserConfigs.json, Synchronize merges it with live device, language, spray and timing state, and
 * UploadConfig sends it back.
 */
package com.elvavik.zksmart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.zksmart.adapter.ConfigAdapter;
import com.elvavik.zksmart.db.DBManager;
import com.elvavik.zksmart.entity.CmdData;
import com.elvavik.zksmart.entity.Config;
import com.elvavik.zksmart.entity.ConfigData;
import com.elvavik.zksmart.entity.Device;
import com.elvavik.zksmart.entity.GWStatus;
import com.elvavik.zksmart.entity.SingleGwStatus;
import com.elvavik.zksmart.entity.TimeInfo;
import com.elvavik.zksmart.http.ConnetionTools;
import com.elvavik.zksmart.http.HttpResponseListener;
import com.elvavik.zksmart.rev.DeviceList;
import com.elvavik.zksmart.rev.Result;
import com.elvavik.zksmart.rev.SingleGwstatusRev;
import com.elvavik.zksmart.rev.SynchroRev;
import com.elvavik.zksmart.utils.ConfigAnalyze;
import com.elvavik.zksmart.utils.ConfigDataTools;
import com.elvavik.zksmart.utils.LanguageTool;
import com.elvavik.zksmart.utils.NetworkCheck;
import com.elvavik.zksmart.utils.RemainTools;
import com.elvavik.zksmart.utils.SendDataRunnable;
import com.elvavik.zksmart.view.ClickListener;
import com.elvavik.zksmart.view.DateTimePickDialogUtil;
import com.elvavik.zksmart.view.InputDialog;
import com.elvavik.zksmart.view.LoadingDialog;
import com.elvavik.zksmart.view.NormalInputDialog;
import com.elvavik.zksmart.view.SetTimeDialog;
import com.elvavik.zksmart.view.Titlebar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 设置界面
 */
 @SuppressLint("HandlerLeak") 
public class ConfigActivity extends Activity implements HttpResponseListener{
	
	/**
	 * Adapter over currentConfigData; initData builds a new one each time the list is rebuilt.
	 */
	private ConfigAdapter configAdapter;
	
	private ListView listView;
	
	/**
	 * Entries shown at this level, filled from the intent's JSON or by
	 * ConfigDataTools.localConfig; ConfigDataTools and the adapter both get this same list.
	 */
	private List<ConfigData> currentConfigData;
	
	/**
	 * Parent id of the entries at this level, read from the intent extra "id"; it stays 0 when the
	 * activity starts without extras.
	 */
	private int id=0;
	
	private Titlebar titlebar;
	private LoadingDialog dialog;
	private SetTimeDialog timeDialog;
	private ConfigDataTools dataTools;
	
	private List<ConfigData> localConfigData;
	
	/**
	 * Gateway id from the shared value "gwid"; it prefixes the keys of the spray and timing rows
	 * kept in the database.
	 */
	private String nGwid;
	/**
	 * Set by message 6 from msg.obj; on a success message 3, "1" is recorded as spray_open and any
	 * other value as spray_close.
	 */
	private String spray;
	/**
	 * Devices from the device-list reply (flag 14); replies are appended, and Synchronize and
	 * SynchronizeWireless read it.
	 */
	private List<Device> deviceData;
	
	/**
	 * Scratch list for SynchronizeWireless, cleared at the start of each call.
	 */
	private List<ConfigData> data;
	
	/**
	 * Fixed command with function code "020"; its data is set to "RESET" only after the entered
	 * password matches the gateway's.
	 */
	private ConfigData configData;
	/**
	 * Fixed command with function code "030", sent to ask the gateway for its password before a
	 * factory reset.
	 */
	private ConfigData configData_pw;
	/**
	 * Password parsed from the message 20 reply, compared with input_pw, the text the user typed.
	 */
	private String gw_password;
	private String input_pw;
	/**
	 * Gateway status from the flag 7 reply; it gives the hardware shown on the About screen and
	 * the ejector state used for spray in Synchronize.
	 */
	private SingleGwStatus sgs;
	private DBManager dbManager;
	private LanguageTool languageTool; 
	
	AlertDialog aDialog=null;
	/**
	 * 60 000 ms, passed to runnable.setTime for the reset command and the language-change command.
	 */
	final int refreshTime=60*1000;
	boolean isConfig=false;
	/**
	 * Only ever true here, so onRestart always reloads the list.
	 */
	private boolean isRefresh=true;
	/**
	 * Set just before RESET is sent, so the next success message runs ResetSettings instead of the
	 * normal save; messages 3, 4 and 5 all clear it.
	 */
	public boolean reset_settings_flag=false;
	/**
	 * Static, so all instances of this activity share them; message 3 reads them when timing_flag
	 * is true and picks the arm, disarm or home-arm keys by cd_id 53, 54 or other.
	 */
	public static int cd_id;
	public static List<TimeInfo> infos;
	public static boolean timing_flag=false;
	/**
	 * Preferences file "Confings"; only the "tag" result of the flag 15 reply is written through
	 * editor.
	 */
	private SharedPreferences preferences;
	private Editor editor;
	private NormalInputDialog normalInputDialog;
	private EditText editText;
	SendDataRunnable runnable;
	/**
	 * Created while the activity is built, so it runs on the main thread, and its code is the
	 * single place where command results change the UI and stored state.
	 */
	Handler handler=new Handler(){
		
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
				// Message 1 shows the loading dialog and message 2 hides it.
				dialog.startLoading();
			break;
			
		case 2:
				dialog.stopLoading();
			break;
		
		case 3:
			// After a confirmed RESET, the success reply resets the local file instead of running
			// the normal save below.
			if(reset_settings_flag){
				ResetSettings();
				
					// Builds the success hint with setCancelable(false), so only the OK button
					// closes it.
					View mview = getLayoutInflater().inflate(R.layout.dialog_hint, null);
					TextView t = (TextView) mview.findViewById(R.id.dialog_hint);
					t.setText(R.string.ConfigActivity_reset_successful);
					new AlertDialog.Builder(ConfigActivity.this).setCancelable(false)
					.setView(mview).setPositiveButton(getString(R.string.HomesDetailActivity_ok), null).create().show();
				
				reset_settings_flag=false;
				break;
			}
			// Records the spray state chosen by message 6; when spray is null nothing is recorded.
			if(spray!=null){
				if(spray.equals("1")){
					save("spray_open");
				}else
					save("spray_close");
			}
			// Stores three alarm slots, for example gateway "G1" with cd_id 53 gives keys G1_arm_1
			// to G1_arm_3. Because saveTiming takes a String time, hour and minute are joined as
			// text, e.g. "08" and "30" give "0830".
			if(timing_flag){
				for(int i=0;i<3;i++){
					if(cd_id==53){
						saveTiming(nGwid+"_arm_"+String.valueOf(i+1),
								infos.get(i).getHasSet(),
								infos.get(i).getHour()+infos.get(i).getMin());	
					}else if(cd_id==54){
						saveTiming(nGwid+"_disarm_"+String.valueOf(i+1),
								infos.get(i).getHasSet(),
								infos.get(i).getHour()+infos.get(i).getMin());	
					}else{
						saveTiming(nGwid+"_homearm_"+String.valueOf(i+1),
								infos.get(i).getHasSet(),
								infos.get(i).getHour()+infos.get(i).getMin());	
					}
				}
				timing_flag=false;
			}
			
			// Writing the config file and uploading it run off the main thread; only the dialog
			// hint, toast and list refresh below stay here.
			new Thread(){
				public void run()
				{
					dataTools.saveConfig();
					UploadConfig();
				}

			}.start();
						dialog.setHint(getString(R.string.ConfigActivity_running));
						Toast.makeText(ConfigActivity.this, getString(R.string.ConfigActivity_Execute_successfully), Toast.LENGTH_LONG).show();
						// Redraws rows whose status the tap handlers changed before sending.
						configAdapter.notifyDataSetChanged();
			break;
			
		case 4:	
			// Timeout: pending reset or timing state is dropped so a later success does not act on
			// it, and the list reloads from the local file.
			if(reset_settings_flag){
				reset_settings_flag=false;
			}
			if(timing_flag){
				timing_flag=false;
			}
			
			loading();
			dialog.setHint(getString(R.string.ConfigActivity_running));
			Toast.makeText(ConfigActivity.this, getString(R.string.CheckPassWardActivity_password_timeouts), Toast.LENGTH_LONG).show();
			break;
			
		case 5: 
			// Failure: same clean-up as a timeout, with a failure toast instead.
			if(reset_settings_flag){
				reset_settings_flag=false;
			}
			if(timing_flag){
				timing_flag=false;
			}
			
			loading();
			dialog.setHint(getString(R.string.ConfigActivity_running));
			Toast.makeText(ConfigActivity.this, getString(R.string.ConfigActivity_Execute_failed), Toast.LENGTH_LONG).show();
			break;
			
		case 6:
			spray=msg.obj.toString();
			break;
				
		// Message 8 rebuilds the list from currentConfigData through initData.
		case 8:
			initData();
			break;
		// Message 11 carries the progress value, shown as a percentage in the loading dialog.
		case 11:
			dialog.setHint(getString(R.string.ConfigActivity_Execute_performed)+msg.obj+"%");	
			break;
		// Message 14 closes the loading dialog and tells the user the command is still being
		// carried out.
		case 14:
			dialog.stopLoading();
			Toast.makeText(ConfigActivity.this, getString(R.string.ConfigActivity_Execute_performing), Toast.LENGTH_LONG).show();
			break;
		// Reply to the "030" request: the password is parsed from it and compared with what the
		// user typed. On a match the input dialog closes, the reset flag is set and RESET is sent
		// with a 60 s time and progress shown. Otherwise the input is cleared and an error hint
		// appears.
		case 20:
			gw_password=getPassword(msg.obj+"");
			if(gw_password.equals(input_pw)){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				normalInputDialog.dismiss();
				reset_settings_flag=true;
				configData.getCmddata().setData("RESET");
				runnable=new SendDataRunnable(ConfigActivity.this,handler,dialog,configData);
				runnable.setTime(refreshTime);
				runnable.setProgress(true);
				new Thread(runnable).start();
			}else{
				editText.setText("");
				View mview = getLayoutInflater().inflate(R.layout.dialog_hint, null);
				TextView t = (TextView) mview.findViewById(R.id.dialog_hint);
				t.setText(R.string.ConfigActivity_incorrect_pw);
				new AlertDialog.Builder(ConfigActivity.this).setCancelable(false)
				.setView(mview).setPositiveButton(getString(R.string.HomesDetailActivity_ok), null).create().show();
			}
			break;
		}
	}
	};
			
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Order matters: helpers and the two fixed commands exist before any request replies, and
		// initView runs before initData, which sets the adapter on listView.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart=(Zksmart)getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_config);
		
		dbManager=new DBManager(this);
		dialog=new LoadingDialog(this);
		timeDialog=new SetTimeDialog(this); 
		languageTool=new LanguageTool(ConfigActivity.this);
		
		currentConfigData=new ArrayList<ConfigData>();
		localConfigData=new ArrayList<ConfigData>();
		data=new ArrayList<ConfigData>();
		
		deviceData=new ArrayList<Device>();
		configData = new ConfigData();
		configData.setCmddata(new CmdData());
		// Command templates for this screen: "020" carries RESET and "030" asks the gateway for
		// its password.
		configData.getCmddata().setFuncationCode("020");
		configData_pw = new ConfigData();
		configData_pw.setCmddata(new CmdData());
		configData_pw.getCmddata().setFuncationCode("030");
		
		preferences=getSharedPreferences("Confings", Context.MODE_PRIVATE);
		editor=preferences.edit();
		
		nGwid=Zksmart.zksmart.getShareVlues("gwid");
		NetworkCheck nk = new NetworkCheck(this);
		// The three requests go out only when the network check passes; offline, deviceData stays
		// empty and sgs stays null.
		if(nk.checkNet(this)){
			ConnetionTools con=ConnetionTools.instean(this);
			con.setListener(this);
			con.download(nGwid,Zksmart.zksmart.getShareVlues("SID"), "config");
			con.listDeviceBelow(Zksmart.zksmart.getShareVlues("SID"), nGwid, "");
			con.getSingleDeviceStatue(Zksmart.zksmart.getShareVlues("SID"), nGwid);
		}
		
		initView();
		// A child level is opened with a "json" Config and an "id" extra built from getNextLev; a
		// top-level start has no extras and loads through loading().
		if(getIntent()!=null && getIntent().getExtras()!=null){
			Type type = new TypeToken<Config>() {}.getType();
			Config config = new Gson().fromJson(getIntent().getExtras().getString("json"), type);
			id=getIntent().getExtras().getInt("id");
			currentConfigData=config.getConfig();
			// ConfigDataTools shares localConfigData, currentConfigData and the handler, so its
			// results reach this list and its messages reach this activity.
			dataTools=new ConfigDataTools(ConfigActivity.this, handler, localConfigData, currentConfigData,id);
			initData();
		}else{
			loading();
		}
	}

	/**
	 * loading data
	 */
	private void loading(){
		// The worker thread only posts to the UI thread, so the clearing and refilling all run on
		// the main thread.
		new Thread(){
			public void run()
			{
				// the list is the adapter's: change it on the UI thread
				runOnUiThread(new Runnable() { public void run() {
				currentConfigData.clear();
				// A fresh ConfigDataTools is built with the current id, and localConfig refills
				// currentConfigData in place.
				dataTools=null;
				dataTools=new ConfigDataTools(ConfigActivity.this, handler, localConfigData, currentConfigData,id);
				dataTools.localConfig();
				}});
			}

		}.start();
	}
	
	/**
	 * to gateway's spray status
	 * @param status
	 */
	
	@SuppressLint("SimpleDateFormat")
	public void save(String status){
		// Stamps the spray state with the current time in yyyy-MM-dd HH:mm:ss form under key
		// "spray"+gateway id; Synchronize trusts this row for 20 seconds.
		SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		String nowtime = d.format(new Date());
		
		GWStatus gwStatus=new GWStatus();
		gwStatus.setGwid("spray"+nGwid);
		gwStatus.setStatus(status);
		gwStatus.setTime(nowtime);
		dbManager.insertGWStatus(gwStatus);
	}
	
	
	/**
	 * Stores one alarm slot as a GWStatus row whose gwid field holds the slot key.
	 */
	private void saveTiming(String id,String status,String time){
		GWStatus gwStatus=new GWStatus();
		gwStatus.setGwid(id);
		gwStatus.setStatus(status);
		gwStatus.setTime(time);
		dbManager.insertGWStatus(gwStatus);
	}
	
	@SuppressLint("SimpleDateFormat")
	private long gettime(String time){
		SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		String nowtime = d.format(new Date());
		long result=0;
		try {
			result = (d.parse(nowtime).getTime()-d.parse(time).getTime())/1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Skips the first character, then collects digits until the first non-digit. Example:
	 * "P1234,x" gives "1234". Text of length 0 or 1 gives "".
	 */
	private String getPassword(String text){
		StringBuffer letters=new StringBuffer();
		for(int i=1;i<text.length();i++){
			char letter=text.charAt(i);
			if(Character.isDigit(letter)){
				letters.append(letter);
			}else{
				return letters.toString();
			}
		}
		return letters.toString();
	}
	
			/**
			 * 初始化数据
			 */
			private void initData() {
				// Walks backwards so removing an entry does not shift the indexes still to visit;
				// ids 38, 45 and 4 are never listed.
				for (int i = currentConfigData.size() - 1; i >= 0; i--) {
					if (currentConfigData.get(i).getId() == 38||currentConfigData.get(i).getId() == 45||currentConfigData.get(i).getId() == 4) {
						currentConfigData.remove(i);
					}
				}
				configAdapter = new ConfigAdapter(ConfigActivity.this, handler, currentConfigData,dialog);
				listView.setAdapter(configAdapter);

			}
	
			
			/**
			 * 初始化UI
			 */
			private void initView(){
				listView=(ListView) this.findViewById(R.id.config_list);
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// The entry's type string ("1" to "8") selects the action; a type outside
						// these does nothing.
						final ConfigData cd=(ConfigData) parent.getAdapter().getItem(position);
						if("1".equals(cd.getType())){
							// Type 1 opens a screen: id 105 opens the password screen, id 5 the
							// About screen (with hardware when the status is known), and any other
							// id a new ConfigActivity for that id's children.
							if(cd.getId()==105){
								Intent i =new Intent();
								i.setClass(ConfigActivity.this,CheckPassWardActivity.class);
								startActivity(i);
							} else if (cd.getId() == 5) {
									Intent i = new Intent();
								i.setClass(ConfigActivity.this, AboutGwActivity.class);
								if(sgs!=null&&sgs.getHardware()!=null)
									i.putExtra("hardware", sgs.getHardware());
									startActivity(i);
							}else{
								// The child list is read from the local file and passed as JSON
								// together with the parent id, which the new instance's onCreate
								// parses.
								Config config=getNextLev(cd.getId());
								Intent intent=new Intent(ConfigActivity.this,ConfigActivity.class);
								Bundle bundle=new Bundle();
								bundle.putInt("id", cd.getId());
								bundle.putString("json", new Gson().toJson(config));
								intent.putExtras(bundle);
								ConfigActivity.this.startActivity(intent);
							}
						}else if("2".equals(cd.getType())){
							// Only ids 1041 to 1046 of type 2 open the phone-number input; other
							// type-2 entries do nothing.
							if (cd.getId() >= 1041 && cd.getId() <= 1046) {
								InputDialog d = new InputDialog(ConfigActivity.this);
								EditText editText = d.getEt();
								editText.setHint(R.string.ConfigActivity_mobile_number);
								runnable=new SendDataRunnable(ConfigActivity.this, handler, dialog);
								d.init(cd, runnable);
								d.setInputType(InputType.TYPE_CLASS_PHONE);
								d.setHint(getString(R.string.ConfigActivity_input_sms));
								d.open();
							}
						}else if("3".equals(cd.getType())){
							
						}else if("4".equals(cd.getType())){
							
							// The list position sets the command data: positions 2 to 5 give "3"
							// to "6", and other positions keep the existing data. Ids 313 and 383
							// then always send "2".
							switch(position){
							case 2:cd.getCmddata().setData("3");break;
							case 3:cd.getCmddata().setData("4");break;
							case 4:cd.getCmddata().setData("5");break;
							case 5:cd.getCmddata().setData("6");break;
							}
							if(cd.getId()==313||cd.getId()==383){
								cd.getCmddata().setData("2");
							}
							// Built before the dialogs so every confirm path below starts this
							// same runnable.
							runnable=new SendDataRunnable(ConfigActivity.this, handler, dialog, cd);
							// Function code "013" is a language change: the user confirms first,
							// and a second confirmation follows when the tapped id differs from
							// the current language setting.
							if ("013".equals(cd.getCmddata().getFuncationCode())) {
								View  v = getLayoutInflater().inflate(R.layout.dialog_hint, null);
								TextView t = (TextView) v.findViewById(R.id.dialog_hint);
								t.setText(getString(R.string.ConfigAdapter_change_language));
								new AlertDialog.Builder(ConfigActivity.this).setCancelable(false)
								.setView(v).setPositiveButton(getString(R.string.HomesDetailActivity_ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										if(!String.valueOf(cd.getId()).equals(languageTool.getLanguageEnv())){
											View mview = getLayoutInflater().inflate(R.layout.dialog_hint, null);
											TextView t = (TextView) mview.findViewById(R.id.dialog_hint);
											t.setText(getString(R.string.ConfigAdapter_rechange_language));
											
											aDialog = new AlertDialog.Builder(ConfigActivity.this).setCancelable(false)
											.setView(mview).
											setPositiveButton(getString(R.string.HomesDetailActivity_ok),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															// Clears every sibling's status and marks only the
															// tapped entry "1", so one option at this level
															// shows as selected.
															for (int i = 0; i < currentConfigData.size(); i++) {
																currentConfigData.get(i).setStatus(null);
															}
															if ("013".equals(cd.getCmddata().getFuncationCode())) {
																runnable.setTime(refreshTime);
																runnable.setProgress(true);
															}
															cd.setStatus("1");
															new Thread(runnable).start();
														}
													}).setNegativeButton(getString(R.string.HomesDetailActivity_cancel), null).create();
											aDialog.show();
										}
										else{
											for (int i = 0; i < currentConfigData.size(); i++) {
												currentConfigData.get(i).setStatus(null);
											}
											if ("013".equals(cd.getCmddata().getFuncationCode())) {
												runnable.setTime(refreshTime);
												runnable.setProgress(true);
											}
											cd.setStatus("1");
											new Thread(runnable).start();
										}
										
									}
								}).setNegativeButton(getString(R.string.HomesDetailActivity_cancel), null).create().show();
								
							} else {
								// Other type-4 commands are sent at once with the same
								// single-selection marking.
								for (int i = 0; i < currentConfigData.size(); i++) {
									currentConfigData.get(i).setStatus(null);
								}
								if ("013".equals(cd.getCmddata().getFuncationCode())) {
									runnable.setTime(refreshTime);
									runnable.setProgress(true);
								}
								cd.setStatus("1");
								new Thread(runnable).start();
							}
						}else if("5".equals(cd.getType())){
							runnable=new SendDataRunnable(ConfigActivity.this, handler, dialog);
							// Type 5: an entry with a value opens the list of existing times
							// parsed from it, and an empty or null value opens the time picker.
							if(cd.getValue()!=null&&!"".equals(cd.getValue())){
								timeDialog.initData(cd, runnable);
								timeDialog.setTimes(new ConfigDataTools(ConfigActivity.this, cd).getList());
								timeDialog.showDiadlog();
							}else{
								com.elvavik.zksmart.view.TimePickerDialog timePickerDialog=
								new com.elvavik.zksmart.view.TimePickerDialog(ConfigActivity.this,cd, runnable,nGwid);
								timePickerDialog.timePicketDialog();

							}
							
						}else if("6".equals(cd.getType())){
							runnable=new SendDataRunnable(ConfigActivity.this, handler, dialog);
							// Type 6 opens the date-time picker with an empty initial value.
							String initDateTime="";
							DateTimePickDialogUtil dateTimePicKDialog=new DateTimePickDialogUtil(
									ConfigActivity.this,initDateTime);
							dateTimePicKDialog.dateTimePicKDialog(cd,runnable);
						}else if("7".equals(cd.getType())){
							// Type 7 id 4 is factory reset: after a confirm, a masked numeric
							// password box opens. OK sends the "030" request, and the reply is
							// checked in message 20 against input_pw.
							if(cd.getId()==4){
									View v =  getLayoutInflater().inflate(R.layout.dialog_hint, null);
									TextView t1 = (TextView) v.findViewById(R.id.dialog_hint);
									t1.setText(R.string.ConfigActivity_reset_settings);
									new AlertDialog.Builder(ConfigActivity.this)
									.setCancelable(false)
									.setView(v).setPositiveButton(getString(R.string.HomesDetailActivity_ok), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											normalInputDialog = new NormalInputDialog(ConfigActivity.this);  
									        editText = (EditText) normalInputDialog.getEditText(); 
									        editText.setHint(R.string.ConfigActivity_normal_dialog_hint);
									        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
									        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());	
									        normalInputDialog.setHint(getString(R.string.ConfigActivity_input_dialog_hint));
											normalInputDialog.setCanceledOnTouchOutside(false);
											normalInputDialog.setOnPositiveListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													input_pw=editText.getText().toString().trim();
													runnable=new SendDataRunnable(ConfigActivity.this,handler,ConfigActivity.this.dialog,configData_pw);
													runnable.setisPassword(true);
													new Thread(runnable).start();	
												}
											});
											normalInputDialog.setOnNegativeListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													normalInputDialog.dismiss();
												}
											});
											normalInputDialog.show();
										}
									}).setNegativeButton(getString(R.string.HomesDetailActivity_cancel), null).create().show();
							}
							else{
							// Other type-7 entries take free text, with the installation-address
							// hint.
							InputDialog d = new InputDialog(ConfigActivity.this);
							runnable=new SendDataRunnable(ConfigActivity.this, handler, dialog);
							d.init(cd, runnable);
							d.setInputType(InputType.TYPE_CLASS_TEXT);
							d.setHint(getString(R.string.ConfigActivity_install_address));
							d.open();
							}
						}else if ("8".equals(cd.getType())) {
							// Type 8: the visual door bell entry, matched by its localized title,
							// only shows a toast; other wireless entries open WirelessActivity
							// with the entry and gateway id.
							if (getString(R.string.Configuras_host_visual_door_bell).equals(cd.getCmdtitle())) {
								Toast.makeText(ConfigActivity.this, getString(R.string.HomesDetailActivity_enabled), Toast.LENGTH_LONG).show();
							}else{
								Intent intent=new Intent(ConfigActivity.this,WirelessActivity.class);
								Bundle bundle=new Bundle();
								bundle.putSerializable("config", cd);
								bundle.putString("nGwid", nGwid);
								intent.putExtras(bundle);
								ConfigActivity.this.startActivity(intent);
							}
						}
					}
				});
				titlebar=(Titlebar) this.findViewById(R.id.configtitle);
				titlebar.setTitle(getString(R.string.ConfigActivity_settings));
				// The title bar's close action finishes this level only; the parent level stays on
				// the back stack.
				titlebar.setListener(new ClickListener(){
					

					@Override
					public void close() {
						ConfigActivity.this.finish();
					}
					
				});
			}
			
	public void UploadConfig(){
		// Sends the whole UserConfigs.json as one JSON string with the session id; the reply comes
		// back through response().
		String config=ConfigAnalyze.init(this, "sdcard/ZkSmart/file/UserConfigs.json").getJson();
		ConnetionTools con=ConnetionTools.instean(this);
		con.setListener(this);
		con.config(nGwid,Zksmart.zksmart.getShareVlues("SID"),"config", config);
	}
	
	//设置恢复出厂设置
private void ResetSettings(){
		
		// Loads the local config and writes default values by id. The language group 11 to 17 is
		// cleared with 12 marked "1", timing entries 53 to 55 get a null status, and listed
		// command entries get fixed data. Ids not listed keep their values.
		List<ConfigData> mcd=new ArrayList<ConfigData>();
		Config config=ConfigAnalyze.init(this, "sdcard/ZkSmart/file/UserConfigs.json").getConfig();
		List<ConfigData> local=config.getConfig();
		if(local!=null&&local.size()>0){
			for(ConfigData cd :local){
				switch(cd.getId()){
				case 11:cd.setStatus("");break;
				case 12:cd.setStatus("1");break;
				case 14:cd.setStatus("");break;
				case 15:cd.setStatus("");break;
				case 16:cd.setStatus("");break;
				case 17:cd.setStatus("");break;
				case 32:cd.getCmddata().setData("1");break;
				case 33:cd.getCmddata().setData("1");break;
				case 34:cd.getCmddata().setData("1");break;
				case 35:cd.getCmddata().setData("0");break;
				case 36:cd.getCmddata().setData("0");break;
				case 37:cd.getCmddata().setData("0");break;
				case 40:cd.getCmddata().setData("30");break;
				case 41:cd.getCmddata().setData("00");break;
				case 42:cd.getCmddata().setData("00");break;
				case 43:cd.getCmddata().setData("90");break;
				case 46:cd.getCmddata().setData("085");break;
				case 47:cd.getCmddata().setData("1");break;
				case 48:cd.getCmddata().setData("0");break;
				case 53:cd.setStatus(null);break;
				case 54:cd.setStatus(null);break;
				case 55:cd.setStatus(null);break;
				case 60:cd.getCmddata().setData("1");break;
				case 311:cd.setStatus("");break;
				case 312:cd.setStatus("1");break;
				case 313:cd.setStatus("");break;
				}
				mcd.add(cd);
			}
		}
		config.setConfig(mcd);
		// A write error is only logged; the upload below still runs and sends whatever the file
		// holds.
		try {
			File file=new File("sdcard/ZkSmart/file/UserConfigs.json");
			byte[] json=new Gson().toJson(config).getBytes();
			FileOutputStream os=new FileOutputStream(file);
			os.write(json);
			os.close();
		} catch (Exception e) {
			Log.i("a", "error");
		}
		UploadConfig();
	}

private void Synchronize(){
		
		// Merges the downloaded config with live state, then rewrites the file and uploads it;
		// response() calls it after a config download.
		List<ConfigData> mcd=new ArrayList<ConfigData>();
		DBManager dbManager=new DBManager(this);
		String language=dbManager.getLanguage(nGwid);
		Config config=ConfigAnalyze.init(this, "sdcard/ZkSmart/file/UserConfigs.json").getConfig();
		List<ConfigData> local=config.getConfig();
		if(local!=null&&local.size()>0){
			for(ConfigData cd :local){
				// Type-8 groups are cleared, then rebuilt when any device's type number equals id
				// minus 7. Example: id 23 needs a device with typeno "016", which parses to 16.
				if(deviceData!=null&&cd.getType().equals("8")){
					cd.setStatus("");
					for(int i=0;i<deviceData.size();i++){
						if(Integer.valueOf(deviceData.get(i).getTypeno())==cd.getId()-7){
							SynchronizeWireless(cd);
							break;
						}		
					}
				}else{
					// Entries under parent 1 are language options when the stored language is two
					// characters ending in a digit. Example: "03" becomes 3, so only id 14 gets
					// "1" and every other option gets null.
					if(cd.getParentid()==1&&language!=null&&!language.equals("")&&language.length()==2
							&&Character.isDigit(language.charAt(1))){
						cd.setStatus(null);
						switch(Integer.valueOf(language)){
						case 1: if(cd.getId()==11)
							cd.setStatus("1");break;
						case 2: if(cd.getId()==12)
							cd.setStatus("1");break;
						case 3: if(cd.getId()==14)
							cd.setStatus("1");break;
						case 4: if(cd.getId()==15)
							cd.setStatus("1");break;
						case 5: if(cd.getId()==16)
							cd.setStatus("1");break;
						case 6: if(cd.getId()==17)
							cd.setStatus("1");break;
						}
					}else{
						// Spray (id 48): a local spray row newer than 20 seconds wins, otherwise
						// the gateway's ejector value is used ("1" stays "1", anything else "0").
						// With neither, the data is left unchanged.
						if(cd.getId()==48){
							GWStatus gwStatus=dbManager.getGWStatus("spray"+nGwid);
							if(gwStatus.getTime()!=null && gettime(gwStatus.getTime())<=20){
								if(gwStatus.getStatus().equals("spray_open")){
									cd.getCmddata().setData("1");
								}else if(gwStatus.getStatus().equals("spray_close")){
									cd.getCmddata().setData("0");
								}
							}else if(sgs!=null){
								if(sgs.getEjector().equals("1")){
									cd.getCmddata().setData("1");
								}else
									cd.getCmddata().setData("0");
							}
						}else if(cd.getId()>=53 && cd.getId()<=55){
							// Timing entries 53 to 55 with no status store three unset slots,
							// status "0" and time "9999". Otherwise the status is read as a JSON
							// list of TimeInfo and its first three items are stored.
							if(cd.getStatus()==null || "".equals(cd.getStatus())){
								for(int i=0;i<3;i++){
									if(cd.getId()==53){
										saveTiming(nGwid+"_arm_"+String.valueOf(i+1),
												"0","9999");
									}else if(cd.getId()==54){
										saveTiming(nGwid+"_disarm_"+String.valueOf(i+1),
												"0","9999");	
									}else{
										saveTiming(nGwid+"_homearm_"+String.valueOf(i+1),
												"0","9999");
									}
								}
							}else{
								Type type = new TypeToken<List<TimeInfo>>() {}.getType();
								List<TimeInfo> infos=new Gson().fromJson(cd.getStatus(), type);
								for(int i=0;i<3;i++){
									if(cd.getId()==53){
										saveTiming(nGwid+"_arm_"+String.valueOf(i+1),
												infos.get(i).getHasSet(),
												infos.get(i).getHour()+infos.get(i).getMin());	
									}else if(cd.getId()==54){
										saveTiming(nGwid+"_disarm_"+String.valueOf(i+1),
												infos.get(i).getHasSet(),
												infos.get(i).getHour()+infos.get(i).getMin());	
									}else{
										saveTiming(nGwid+"_homearm_"+String.valueOf(i+1),
												infos.get(i).getHasSet(),
												infos.get(i).getHour()+infos.get(i).getMin());
									}
								}
							}
						}
					}
				}
				mcd.add(cd);
			}
		}
		config.setConfig(mcd);
		try {
			File file=new File("sdcard/ZkSmart/file/UserConfigs.json");
			byte[] json=new Gson().toJson(config).getBytes();
			FileOutputStream os=new FileOutputStream(file);
			os.write(json);
			os.close();
		} catch (Exception e) {
			Log.i("a", "error");
		}
		UploadConfig();
	}
			
	public void SynchronizeWireless(ConfigData cd){
		
		// The value holds "start,end". Example: "1,16" creates entries 01 to 16, padded to the
		// length of the end text, each named by the group's prefix and its number.
		data.clear();
		String[] args=cd.getValue().split(",");
		int start=Integer.parseInt(args[0]);
		int end=Integer.parseInt(args[1]);
		for(int i=start;i<=end;i++){
			ConfigData cd1=new ConfigData();
			cd1.setType("8");
			String t=padLeft(String.valueOf(i), args[1].length(),"0");
			cd1.setCmdtitle(t);
			CmdData cmd=new CmdData();
			cmd.setFuncationCode(cd.getCmddata().getFuncationCode());
			cmd.setCommondno(t);
			if(cd.getId()==21)
				cmd.setName(getString(R.string.Configuras_host_remote)+t);
			else if(cd.getId()==22)
				cmd.setName(getString(R.string.Configuras_host_emergency_sos) +t);
			else if(cd.getId()==23)
				cmd.setName(getString(R.string.ConfigDataTools_detector) +t);
			else if(cd.getId()==24)
				cmd.setName(getString(R.string.ConfigDataTools_fire) +t);
			else if(cd.getId()==25)
				cmd.setName(getString(R.string.Configuras_host_medical_sos) +t);
			else if(cd.getId()==26)
				cmd.setName(getString(R.string.Configuras_host_water_detector) +t);
			else if(cd.getId()==27)
				cmd.setName(getString(R.string.Configuras_host_visual_door_bell) +t);
			else
				cmd.setName(cd.getCmdtitle()+t);
			
			cmd.setTitle(cmd.getName());
			cd1.setCmddata(cmd);
			data.add(cd1);
		}
		// A device matches when its type number equals the group's function code and its device id
		// equals the entry number. Its sensor code plus type becomes the data, and its title, in
		// hex form, becomes the name.
		for(int i=0;i<deviceData.size();i++){
			Device d=deviceData.get(i);
			if(d.getTypeno().equals(cd.getCmddata().getFuncationCode())){
				for(int j=0;j<data.size();j++){
					ConfigData c=data.get(j);
					if(d.getDeviceid().equals(c.getCmddata().getCommondno())){
						data.get(j).getCmddata().setData(d.getSensorcode()+d.getType());
						data.get(j).getCmddata().setName(string2Unicode(d.getTitle()));
						// Only type "016" devices carry their own bool value; every other device
						// gets "0".
						if(d.getTypeno().equals("016")&&d.getLuishou()!=null){
							data.get(j).getCmddata().setBool(d.getLuishou());
						}else{
							data.get(j).getCmddata().setBool("0");
						}
						data.get(j).getCmddata().setTitle(d.getTitle());
						data.get(j).getCmddata().setCommondno(d.getDeviceid());
						data.get(j).getCmddata().setFuncationCode(d.getTypeno());
					}
				}
			}
		}
		List<CmdData> cds1=new ArrayList<CmdData>();
		for(int i=0;i<data.size();i++){
			ConfigData c=data.get(i);
			if(c.getCmddata().getName()!=null)
				cds1.add(c.getCmddata());
		}
		// The group's status becomes the JSON array of the built commands that have a name.
		cd.setStatus(new Gson().toJson(cds1));
	}

	/**
	 * Prepends the fill text until the length reaches len; a longer input comes back unchanged.
	 * Example: "7", 2, "0" gives "07".
	 */
	private String padLeft(String oriStr, int len, String alexin) {

		String str = "";

		int strlen = oriStr.length();

		if (strlen < len) {

			for (int i = 0; i < len - strlen; i++) {

				str = alexin + str;

			}

		}

		str = str + oriStr;

		return str;

	}
	
	/**
	 * Writes each UTF-16 char as four hex digits in upper case. Example: "Ab" gives "00410062".
	 */
	public String string2Unicode(String string) {
		StringBuffer unicode = new StringBuffer();
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			unicode.append(padLeft(Integer.toHexString(c),4,"0"));
		}
		return unicode.toString().toUpperCase();
	}
	
	/**
	 * 根据本地存的配置获取当前id需要显示的下级配置
	 * @param id
	 */
	private Config getNextLev(int id){
		
		// Picks the local-file entries whose parent id equals id and sets their titles through
		// dataTools, which must already exist.
		List<ConfigData> cds=new ArrayList<ConfigData>();
		Config config=ConfigAnalyze.init(this, "sdcard/ZkSmart/file/UserConfigs.json").getConfig();
		List<ConfigData> local=config.getConfig();
		if(local!=null&&local.size()>0){
			for(ConfigData cd :local){
				if(cd.getParentid()==id){
					dataTools.setTitle(cd);
					cds.add(cd);
				}
				
			}
		}
		config.setConfig(cds);
		return config;
	}

	@Override
	public void response(int code, String body, int flag) {
		// Only HTTP 200 replies are handled; flag tells which request the body answers.
		if(code==200){
			if(flag==15){
				Type type=new TypeToken<Result>(){}.getType();
				Result rev=new Gson().fromJson(body, type);
 				editor.putInt("tag", rev.getResult());
 				editor.commit();
			}
			if(flag==19){
				Type type=new TypeToken<SynchroRev>(){}.getType();
				SynchroRev rev=new Gson().fromJson(body, type);
				// The downloaded config text, or null when the reply has no data.
				String bod = rev.getData()!=null ? rev.getData().getData() : null;
				if(rev.getResult()==1){
					if(rev.getData()!=null&&rev.getData().getData()!=null&&!"".equals(rev.getData().getData())){
						try {
							// Writes the downloaded text into config.json, then renames that file
							// to UserConfigs.json. When the target already existed, the path is
							// loaded again through ConfigAnalyze.init.
							File file=new File("sdcard/ZkSmart/file/config.json");
							if(!file.exists())
								file.createNewFile();
							FileOutputStream out=new FileOutputStream(file,true);
							out.write(bod.getBytes("utf-8"));
 							out.close();
							
							File jsonfile=new File("sdcard/ZkSmart/file/UserConfigs.json");
							if(!jsonfile.exists()){
								file.renameTo(jsonfile);
							}else{
								file.renameTo(jsonfile);
								ConfigAnalyze.init(this, "sdcard/ZkSmart/file/UserConfigs.json");
							}
							Synchronize();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}else if(flag==14){
				Type type=new TypeToken<DeviceList>(){}.getType();
				DeviceList deviceList=new Gson().fromJson(body, type);
				if(deviceList.getResult()==1){
					// Each device in a successful device-list reply is appended to deviceData for
					// later merging.
					for(Device d:deviceList.getData()){
						deviceData.add(d);
					}
				}
			}else if(flag==7){
				Type type=new TypeToken<SingleGwstatusRev>(){}.getType();
				SingleGwstatusRev sgr=new Gson().fromJson(body, type);
				// A failed gateway-status reply is shown as an expired session.
				if(sgr.getResult()==1){
					sgs=sgr.getData();
				}else{
					RemainTools.showToast(this, getString(R.string.Toast_Session_Invalidation), Toast.LENGTH_SHORT);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume and onPause report this screen to the analytics agent.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	@Override
	protected void onRestart() {
		// Returning from a child screen or another app reloads the list from the local file.
		if (isRefresh)
			loading();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
			
			@Override
			protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				
				super.onActivityResult(requestCode, resultCode, data);
			}

	@Override
	public void onBackPressed() {
		// Allows the loading dialog to close and closes it before the activity leaves.
		dialog.setCanceledOnTouchOutside(true);
		dialog.dismiss();
		
		super.onBackPressed();
	}
			
}
