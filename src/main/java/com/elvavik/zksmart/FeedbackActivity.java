/*
 * Collects a name, a contact number and advice text, sends them with the session SID, and reports
 * the outcome in a toast. onClick checks the fields and initData sends the request with this
 * activity as listener. response turns the reply into a handler message, which shows a toast and
 * closes the screen on success.
 */
package com.elvavik.zksmart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elvavik.zksmart.http.ConnetionTools;
import com.elvavik.zksmart.http.HttpResponseListener;
import com.elvavik.zksmart.view.ClickListener;
import com.elvavik.zksmart.view.Titlebar;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity implements View.OnClickListener,HttpResponseListener {
	private EditText name;
	private EditText num;
	private EditText content;
	private Button commit;
	private Titlebar titlebar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart) getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_feedback);
		titlebar = (Titlebar) findViewById(R.id.feedback_title);
		titlebar.setTitle(getString(R.string.FeedbackActivity_advice));
		titlebar.setListener(new ClickListener() {

			@Override
			public void close() {
				finish();
			}
		});
		initView();
	}
	
	private void initData(String name,String tel,String content){
		ConnetionTools con=ConnetionTools.instean(this);
		con.setListener(this);
		con.feedback(Zksmart.zksmart.getShareVlues("SID"), name, tel, content);
	}
	
	private void initView(){
		name=(EditText) findViewById(R.id.yourname);
		num=(EditText) findViewById(R.id.yournum);
		content=(EditText) findViewById(R.id.appraise_content);
		commit=(Button) findViewById(R.id.commit);
		commit.setOnClickListener(this);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(FeedbackActivity.this, getString(R.string.FeedbackActivity_netword_error), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(FeedbackActivity.this, getString(R.string.FeedbackActivity_thanks), Toast.LENGTH_SHORT).show();
				// Only a result of 1 closes the screen, so the user can retry after any failure.
				finish();
				break;
			case 2:
				// Shows the fixed failure text; the error string that response puts in msg.obj is
				// not read here.
				Toast.makeText(FeedbackActivity.this, getString(R.string.FeedbackActivity_fail), Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
		
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit:
			// Fields are checked in the order name, contact, content, and the first empty one
			// shows its prompt and stops the submit; text made only of spaces counts as filled.
			String nameStr=name.getText().toString();
			String telStr=num.getText().toString();
			String contentStr=content.getText().toString();
			if("".equals(nameStr)){
				Toast.makeText(this, getString(R.string.FeedbackActivity_input_name), Toast.LENGTH_LONG).show();
				break;
			}
			if("".equals(telStr)){
				Toast.makeText(this, getString(R.string.FeedbackActivity_input_contact), Toast.LENGTH_LONG).show();
				break;
			}
			if("".equals(contentStr)){
				Toast.makeText(this, getString(R.string.FeedbackActivity_input_advice), Toast.LENGTH_LONG).show();
				break;
			}
			initData(nameStr, telStr, contentStr);
			break;

		default:
			break;
		}
	}

	@Override
	public void response(int httpcode, String body, int flag) {
		if(httpcode==200){
			try {
				// The body is URL-decoded before JSON parsing; a body that does not parse or lacks
				// "result" only prints the stack trace and shows no toast.
				JSONObject json = new JSONObject(URLDecoder.decode(body));
				int result = json.getInt("result");
				if (result == 1) {
					handler.sendEmptyMessage(1);
				} else {
					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = json.getString("error");
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			// Any non-200 status shows the network error toast through message 0.
			handler.sendEmptyMessage(0);
		}
	}
	
	@Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

	@Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
