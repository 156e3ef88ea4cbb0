/*
 * Handles MiPush callbacks. When a notification arrives, it broadcasts the title as "new_message"
 * and decodes the Base64 JSON in the content's data field into a Hint. It stores the Hint through
 * DBManager when msgId accepts the id, and for warnings with a device id it also stores a Warning.
 * Clicks open MsgActivity, and command results are recorded under the MiPushResultCode shared
 * setting.
 */
package com.elvavik.zksmart.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.elvavik.zksmart.MsgActivity;
import com.elvavik.zksmart.Zksmart;
import com.elvavik.zksmart.db.DBManager;
import com.elvavik.zksmart.entity.Hint;
import com.elvavik.zksmart.entity.Warning;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends PushMessageReceiver {
	private Hint hint;
	private DBManager dbManager;
	private Warning warning;
	private String id;
	private String trigger;

	@Override
	public void onReceivePassThroughMessage(Context context,
			MiPushMessage miPushMessage) {
		super.onReceivePassThroughMessage(context, miPushMessage);

	}

	@Override
	public void onNotificationMessageArrived(Context context,
			MiPushMessage miPushMessage) {
		super.onNotificationMessageArrived(context, miPushMessage);
		// The broadcast goes out before parsing, so listeners are told even when the payload is
		// malformed and nothing is stored.
		Intent intent = new Intent("new_message");
		intent.putExtra("title", miPushMessage.getTitle());
		context.sendBroadcast(intent);
		hint = new Hint();
		dbManager = new DBManager(context);
		warning = new Warning();
		String data;
		
		try {
			// The content is JSON whose data string is Base64 of another JSON object; decoding
			// uses the platform default charset. Any missing key throws JSONException and skips
			// all storage below.
			data = new JSONObject(miPushMessage.getContent()).getString("data");
			String result = new String(Base64.decode(data.getBytes(), Base64.DEFAULT));
			JSONObject js = new JSONObject(result);
			JSONObject jo = js.getJSONObject("extend");

			id = String.valueOf(js.getInt("id"));
			hint.setGwid(js.getString("gwid"));
			hint.setId(js.getInt("id"));
			hint.setType(js.getString("type"));
			hint.setTitle(js.getString("title"));
			hint.setContent(js.getString("content"));
			// extend is stored as its raw JSON text, while jo keeps the parsed object for the
			// trigger and warning fields.
			hint.setExtend(js.getString("extend"));
			hint.setPublishtime(getTime());

			trigger = jo.getString("trigger");
			hint.setGwname(trigger);
			// Storage is gated on msgId for this id, so the hint and any warning are written only
			// when that check returns true.
			if (dbManager.msgId(id)) {
				dbManager.insertHint(hint);
				// A warning row needs type exactly "warning" and a non-empty deviceid. deviceno
				// and typeno must also be present, or JSONException aborts after the hint has
				// already been inserted.
				if (hint.getType().equals("warning") && !"".equals(jo.getString("deviceid")) && jo.getString("deviceid")!=null) {
					warning.setDeviceid(jo.getString("deviceid"));
					warning.setGwid(hint.getGwid());
					warning.setDeviceno(jo.getString("deviceno"));
					warning.setTypeno(jo.getString("typeno"));
					dbManager.insertWarning(warning);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@SuppressLint("SimpleDateFormat")
	private String getTime() {
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(date);
	}
	@Override
	public void onNotificationMessageClicked(Context context,
			MiPushMessage miPushMessage) {
		Intent intent = new Intent(context, MsgActivity.class);
		// The receiver's context is not an Activity, so starting one needs FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		super.onNotificationMessageClicked(context, miPushMessage);
	}

	@Override
	public void onCommandResult(Context context,
			MiPushCommandMessage miPushCommandMessage) {
		super.onCommandResult(context, miPushCommandMessage);

		if ("set-alias".equals(miPushCommandMessage
				.getCommand())) {

			if (miPushCommandMessage.getResultCode() == 0L) {

				Zksmart.zksmart.editShare("MiPushResultCode", "success");
			} else {
				Zksmart.zksmart.editShare("MiPushResultCode",
						miPushCommandMessage.getReason());
			}
		} else {
			// register and accept-time results are ignored; any other command overwrites
			// MiPushResultCode with its reason.
			if (miPushCommandMessage.getCommand().equals("register")
					|| miPushCommandMessage.getCommand()
							.equals("accept-time")) {

			} else {
				Zksmart.zksmart.editShare("MiPushResultCode",
						miPushCommandMessage.getReason());
			}
		}
	}

	@Override
	public void onReceiveRegisterResult(Context context,
			MiPushCommandMessage miPushCommandMessage) {
		super.onReceiveRegisterResult(context, miPushCommandMessage);
	}

	@Override
	public void onReceiveMessage(Context context, MiPushMessage miPushMessage) {
		super.onReceiveMessage(context, miPushMessage);
	}

}
