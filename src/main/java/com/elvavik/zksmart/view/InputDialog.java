/*
 * Input dialog that edits one field of a ConfigData and sends it through a SendDataRunnable. The
 * constructor styles the window and starts a member-info download; the response stores the user's
 * phone number. init must run before OK is pressed, because the OK path reads cd and run. What OK
 * does depends on several things: the function code (016 adds a toggle, 014 limits length, 010
 * requires the stored phone number), config id 49, type "8", and the input type set through
 * setInputType. Entered text is usually sent hex-encoded, while phone input is sent as typed.
 */
package com.elvavik.zksmart.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.zksmart.R;
import com.elvavik.zksmart.Zksmart;
import com.elvavik.zksmart.entity.ConfigData;
import com.elvavik.zksmart.entity.UserInfo;
import com.elvavik.zksmart.http.ConnetionTools;
import com.elvavik.zksmart.http.HttpResponseListener;
import com.elvavik.zksmart.rev.SynchroRev;
import com.elvavik.zksmart.utils.SendDataRunnable;

import java.lang.reflect.Type;

public class InputDialog extends Dialog implements android.view.View.OnClickListener, HttpResponseListener {

	private WindowManager.LayoutParams	lp;
	private EditText				et_content;
	private Button					sure;
	private Button					cancel;
	private TextView				tv_title;
	public LinearLayout				lin_bool;
	private ConfigData				cd;
	private SendDataRunnable		run;
	/**
	 * Compared with InputType.TYPE_CLASS_PHONE in onClick to choose raw versus hex-encoded text.
	 */
	private int						inputType = 0;
	/**
	 * Stays null until the member-info response arrives, and function 010 rejects every entry
	 * while it is null.
	 */
	private String					userPhone;
	private ToggleButton			tb_bool;
	private ImageView				img_bool;
	/**
	 * When true, Cancel leaves cd's bool and data untouched.
	 */
	private boolean					isCheck = false;
	Context							mContext;

	public InputDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.input);
		this.mContext = context;
		lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.5f;
		lp.alpha = 0.8f;
		getWindow().setAttributes(lp);
		tv_title = (TextView) findViewById(R.id.tv_input);
		et_content = (EditText) findViewById(R.id.et_input);
		lin_bool = (LinearLayout) findViewById(R.id.lin_bool);
		tb_bool = (ToggleButton) findViewById(R.id.tb_bool);
		img_bool = (ImageView) findViewById(R.id.img_bool);
		sure = (Button) findViewById(R.id.input_sure);
		cancel = (Button) findViewById(R.id.input_cancel);
		sure.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
		ConnetionTools con = ConnetionTools.instean(mContext);
		con.setListener(this);
		// The download starts as soon as the dialog is created, and its result comes back through
		// response().
		con.download("0",Zksmart.zksmart.getShareVlues("SID"),"memberinfo");
	}
	
	public void init(ConfigData cd, SendDataRunnable run){
		this.cd = cd;
		this.run = run;
		if ("016".equals(this.cd.getCmddata().getFuncationCode())) {
			// setBool runs before the listener is attached, so this initial check changes the
			// toggle and icon but not cd's bool.
			setBool("1");
			tb_bool.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (tb_bool.isChecked()) {
						InputDialog.this.cd.getCmddata().setBool("1");
						img_bool.setImageResource(R.drawable.afs_b);
					}else {
						InputDialog.this.cd.getCmddata().setBool("0");
						img_bool.setImageResource(R.drawable.afs_c);
					}
				}
			});
		}else if("014".equals(this.cd.getCmddata().getFuncationCode())){
			// Code 014 limits the text to 20 chars and leaves lin_bool's visibility as the layout
			// sets it.
			et_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		}else {
			// For any code other than 016 this hides the toggle row.
			setBool("0");
		}
		// The prefill prefers the title; without a title it uses the name when that is non-empty,
		// otherwise the data.
		if (this.cd.getCmddata().getName()!=null&&!"".equals(this.cd.getCmddata().getName())) {
			if (this.cd.getCmddata().getTitle()!=null) {
				et_content.setText(this.cd.getCmddata().getTitle());
			}else {
				et_content.setText(this.cd.getCmddata().getName());
			}
		}else {
			if (this.cd.getCmddata().getTitle()!=null) {
				et_content.setText(this.cd.getCmddata().getTitle());
			}else {
				et_content.setText(this.cd.getCmddata().getData());
			}
		}
		if ("010".equals(cd.getCmddata().getFuncationCode())) {
			// Code 010 always starts empty, so the number has to be typed.
			et_content.setText("");
		}
	}
	
	public void setInputType(int type){
		et_content.setInputType(type);
		this.inputType = type;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.input_cancel:
				close();
				if (null!=cd&&!isCheck) {
					cd.getCmddata().setBool(null);
					cd.getCmddata().setData(null);
				}
				break;
			case R.id.input_sure:
				String value;
				// Phone input is kept as typed, and the filter set here affects only later edits.
				// Other input becomes four hex digits per char; since "" encodes to "", the empty
				// check below covers both cases.
				if (inputType == InputType.TYPE_CLASS_PHONE) {
					et_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
					value = et_content.getText().toString().trim();
				}else {
					 value = string2Unicode(et_content.getText().toString().trim());
				}
				if ("".equals(value)) {
					Toast.makeText(mContext, R.string.InputDialog_empty, Toast.LENGTH_LONG).show();
				}else {
					String name = et_content.getText().toString().trim();
					// The title always receives the plain text, whatever form is sent.
					cd.getCmddata().setTitle(name);
					// Config id 49 also stores the plain text as an address for the saved gateway
					// MAC; that request's response is ignored.
					if (cd.getId() == 49) {
						ConnetionTools con = ConnetionTools.instean(mContext);
						con.setListener(new HttpResponseListener() {
							
							@Override
							public void response(int code, String body, int flag) {
								System.out.println("");
							}
						});
						con.setAddress(name,Zksmart.zksmart.getShareVlues("gwMac"));
					}
					// The dialog closes before the checks below, so a rejected 010 entry still
					// closes it.
					close();
					// Type "8" puts the encoded text in name and the plain text in cmdtitle; every
					// other type puts it in data.
					if ("8".equals(cd.getType())) {
						cd.getCmddata().setName(value);
						cd.setCmdtitle(name);
					}else {
						cd.getCmddata().setData(value);
					}
					if("010".equals(cd.getCmddata().getFuncationCode())){
						// Only the number from the member-info response unlocks the send, and the
						// data then carries "CLPS" instead of the typed value.
						if (userPhone!=null&&userPhone.equals(name)) {
							cd.getCmddata().setData("CLPS");
						}else {
							Toast.makeText(mContext, mContext.getString(R.string.input_number), Toast.LENGTH_LONG).show();
							break;
						}
					}
					if (inputType == InputType.TYPE_CLASS_PHONE) {
						// Keeps the part before the first ':' and appends the new data:
						// "Phone:123" with data "456" becomes "Phone:456"; a title without ':' is
						// kept whole before the suffix.
						String [] title = cd.getCmdtitle().split(":");
						cd.setCmdtitle(title[0].toString()+":"+cd.getCmddata().getData());
					}
					run.setConfigData(cd);
					new Thread(run).start();
				}
				break;
		}
	}
	
	public EditText getEt(){
		return et_content;
	}
	
	public void setHint(String hint){
		tv_title.setText(hint);
	}
	
	public void settext(String text){
		et_content.setText(text);
	}
	
	public void close(){
		// Outside touches are blocked while open; close turns that cancel back on before
		// dismissing.
		this.setCanceledOnTouchOutside(true);
		this.dismiss();
	}
	
	public void open(){
		this.setCanceledOnTouchOutside(false);
		if (null!=cd) {
			// For id 49 the field is refilled from the title each time the dialog opens.
			if (cd.getId()==49) {
				et_content.setText(cd.getCmddata().getTitle());
			}
		}
		this.show();
	}

	public void setInput(String input){
		et_content.setText(input);
	}
	
	/*
	 *	每个字符转为4位大写16进制编码
	 */
	public String string2Unicode(String string) {  
		  
        // Same encoding as in DialogFactory: "Hi" gives "00480069".
        StringBuffer unicode = new StringBuffer();  
  
        for (int i = 0; i < string.length(); i++) {  
  
            // 取出每一个字符  
            char c = string.charAt(i);  
  
            // 转换为unicode  
            unicode.append(padLeft(Integer.toHexString((int) c), 4, "0"));  
        }  
  
        return unicode.toString().toUpperCase();  
    }  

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
    
    /*
     * 功能码为016时显示开关选项
     */
    public void setBool(String bool){
    	// Only code 016 shows the row. The argument sets both the toggle and its icon: "1" means
    	// checked with afs_b, and any other value means unchecked with afs_c.
    	if ("016".equals(cd.getCmddata().getFuncationCode())) {
			lin_bool.setVisibility(View.VISIBLE);
			if ("1".equals(bool)) {
				tb_bool.setChecked(true); 
				img_bool.setImageResource(R.drawable.afs_b);
			}else {
				tb_bool.setChecked(false); 
				img_bool.setImageResource(R.drawable.afs_c);
			}
		}else {
			lin_bool.setVisibility(View.GONE);
		}
    }
    
	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	@Override
	public void response(int code, String body, int flag) {
		// Only flag 19 with HTTP 200 is handled; every other response is ignored.
		if (code == 200&&flag == 19) {
			Type type = new TypeToken<SynchroRev>(){}.getType();
			SynchroRev rev = new Gson().fromJson(body, type);
			if (rev.getResult() == 1) {
				if (null!=rev.getData()&&null!=rev.getData().getData()&&!"".equals(rev.getData().getData())) {
					Type t1 = new TypeToken<UserInfo>(){}.getType();
					// Drops the first and last characters of the nested data string before parsing
					// the rest as a UserInfo.
					String jsonData = rev.getData().getData().substring(1, (rev.getData().getData().length()-1));
					UserInfo u = new Gson().fromJson(jsonData, t1);
					if (null!=u) {
						userPhone = u.getPhoneNum();
					}
				}
			}
		}
	}
}
