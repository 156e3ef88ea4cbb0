/*
 * Keeps a long-lived TCP connection to the push server, receives Base64-encoded JSON messages,
 * stores them as hints and warnings, acknowledges each one and alerts the user. run() loops until
 * its thread is interrupted: it reconnects when needed, sends the phone's request JSON, reads one
 * reply, decodes and parses it, then calls send() for the acknowledgement, appends the raw text to
 * a log file, tells the static count listeners and posts a notification task to the handler. The
 * parse step writes the instance fields id, hint, evnet, deviceno and specialsound, which the
 * posted task reads later.
 */
package com.elvavik.zksmart.service;

import com.elvavik.zksmart.utils.URLUtil;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elvavik.zksmart.R;
import com.elvavik.zksmart.db.DBManager;
import com.elvavik.zksmart.entity.Hint;
import com.elvavik.zksmart.entity.Warning;
import com.elvavik.zksmart.utils.GateWayTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PushThread implements Runnable {

    private Socket socket = null;
    InputStream is;
    private JsonData jsonData;
    private ReturnData reData;
    private Gson gson;
    private Context mContext;
    private Handler handler;
    private Hint hint;
    private DBManager dbManager;

    /**
     * Filled from the latest parsed message and read afterwards by the notification task posted to
     * the handler.
     */
    private String id, evnet, deviceno,trigger;
    private int specialsound;
    private Warning warning;
    /**
     * Static, so one registration serves every instance; each is null until its setter runs and is
     * checked for null before use in run().
     */
    private static NumChangeListener listenerGWList;
    private static NumChangeListener listenerHomeDetail;
    private static NumChangeListener listenerFamilyDoor;
    private static NumChangeListener listenerNotice;
    /**
     * Only the "phoneMac" key of the "gw_mac" preferences is read here, as the fallback MAC.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;


    public static void setListenerGWList(NumChangeListener listenerGWList) {
        PushThread.listenerGWList = listenerGWList;
    }

    public static void setListenerHomeDetail(NumChangeListener listenerHomeDetail) {
        PushThread.listenerHomeDetail = listenerHomeDetail;
    }

    public static void setListenerFamilyDoor(NumChangeListener listenerFamilyDoor) {
        PushThread.listenerFamilyDoor = listenerFamilyDoor;
    }

    public static void setListenerNotice(NumChangeListener listenerNotice) {
        PushThread.listenerNotice = listenerNotice;
    }

    /**
     * The context is used at once to open the database helper and the preferences, so it must be
     * non-null. The handler's thread is where notifications and toasts are shown.
     */
    public PushThread(Context context, Handler handler) {
        mContext = context;
        this.handler = handler;
        gson = new Gson();
        reData = new ReturnData();
        hint = new Hint();
        dbManager = new DBManager(mContext);
        warning = new Warning();
        preferences = mContext.getSharedPreferences("gw_mac", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }


    @Override
    public void run() {
        // The request carries type "app" and this phone's MAC; if reading the MAC throws, the
        // value saved under "phoneMac" is used, or twelve zeros if none is saved.
        try {
            jsonData = new JsonData("app", new GateWayTools(mContext).getPhoneMac());
        } catch (Exception e1) {
            jsonData = new JsonData("app", preferences.getString("phoneMac", "000000000000"));
        }
        // The acknowledgement carries the same MAC as the request.
        reData.setPhonemac(jsonData.getPhonemac());
        while (!Thread.currentThread().isInterrupted()) {

            try {
                // A socket is created only when none exists or the last one was closed after
                // end-of-stream or an IOException; each read blocks for at most 5 seconds before a
                // SocketTimeoutException.
                if (socket == null || socket.isClosed()) {
                    socket = new Socket(URLUtil.API_HOST, 25001);
                    socket.setSoTimeout(5000);
                    // 成功连接，开始接收数据

                }

                // The request is resent on every pass, including after a read timeout, so each
                // loop iteration is one request followed by one read.
                String stringJsonData = gson.toJson(jsonData);
                socket.getOutputStream().write(stringJsonData.getBytes());

                is = socket.getInputStream();

                // One read of up to 1024 bytes is decoded as a whole; a message longer than that
                // or split across reads is not reassembled. A read of -1 means the server closed
                // the stream.
                byte[] buffer = new byte[1024];
                if (is.read(buffer) == -1) {
                    // 服务器已关闭连接，关闭后下次循环重新连接
                    socket.close();
                    continue;
                }
                String result = null;

                // Invalid Base64 throws an IllegalArgumentException, which the generic catch at
                // the end of the loop prints before the next pass.
                result = new String(Base64.decode(buffer, Base64.DEFAULT));

                // Runs on the handler's thread. If dbManager.msg_size(id) returns true it shows a
                // status bar notification, plays the sound chosen from deviceno, evnet and
                // specialsound, and shows a toast.
                final Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        boolean flag = dbManager.msg_size(id);

                        if (flag) {

                            NotifyManager nManager = new NotifyManager(
                                    mContext);
                            nManager.statusBarNotify(hint);
                            nManager.ringTongNotify(deviceno, evnet,
                                    specialsound);
                            Toast.makeText(mContext,
                                    mContext.getString(R.string.PushThread_new_msg),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                };

                if (result != null) {
                    try {
                        // A missing key among id, gwid, type, title, content, extend or trigger
                        // throws JSONException, which skips storage, acknowledgement, logging,
                        // listeners and notification for this message.
                        JSONObject json = new JSONObject(result);
                        JSONObject jo = json.getJSONObject("extend");
                        id = String.valueOf(json.getInt("id"));
                        hint.setGwid(json.getString("gwid"));
                        hint.setId(json.getInt("id"));
                        hint.setType(json.getString("type"));
                        hint.setTitle(json.getString("title"));
                        hint.setContent(json.getString("content"));
                        hint.setExtend(json.getString("extend"));
                        // The publish time is the phone's local time when the message is parsed.
                        hint.setPublishtime(getTime());
                        trigger=jo.getString("trigger");
                        //保存空间主机名称
                        hint.setGwname(trigger);

                        if (dbManager.msgId(id)) {
                            //根据id 判断消息记录是否存在 ,如果存在 则跳过,不重复插入
                            dbManager.insertHint(hint);
                            // Only "warning" messages refresh evnet, deviceno and specialsound, so
                            // other types leave the previous values for the notification task.
                            if (hint.getType().equals("warning")) {
                                evnet = jo.getString("evnet");
                                deviceno = jo.getString("deviceno");
                                specialsound = jo.getInt("specialsound");
                                // An empty deviceid skips the Warning row, while the hint is still
                                // stored.
                                if ("".equals(jo.getString("deviceid")) || jo.getString("deviceid") == null) {//如果设备id为空,那么就不显示
                                } else {
                                    warning.setDeviceid(jo.getString("deviceid"));
                                    warning.setGwid(hint.getGwid());
                                    warning.setDeviceno(jo.getString("deviceno"));
                                    warning.setTypeno(jo.getString("typeno"));
                                    dbManager.insertWarning(warning);
                                }
                            }

                        }

                        // The acknowledgement is sent even when the hint was not inserted, so
                        // every parsed message gets an "ok".
                        send();

                        saveCrashInfo2File(result);
                        if (listenerGWList != null) {
                            //通知网关列表消息数目改变
                            listenerGWList.notifyNum();
                        }
                        if (listenerFamilyDoor != null) {
                            //通知空间列表消息数目改变
                            listenerFamilyDoor.notifyNum();
                        }
                        if (listenerHomeDetail != null) {
                            //通知消息列表消息数目改变
                            listenerHomeDetail.notifyNum();
                        }
                        if (listenerNotice != null) {
                            //通知消息列表消息数目改变
                            listenerNotice.notifyNum();
                        }

                        // Posting moves the notification work onto the handler's thread, where
                        // Toast and notification calls are made.
                        handler.post(runnable);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    // 连接已断开，关闭后下次循环重新连接
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Reached only after interruption; releases the last connection.
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the current local time to minute precision, with no seconds.
     */
    @SuppressLint("SimpleDateFormat")
    private String getTime() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");
        return simpleDateFormat.format(date);
    }

    /**
     * Appends the decoded message to crash--.log in an "szh" folder under the app's files
     * directory, prefixed with its length: "{}" is written as "---2---{}". Nothing is written
     * unless external storage reports MEDIA_MOUNTED, yet the file name is still returned in that
     * case; any exception yields null.
     */
    private String saveCrashInfo2File(String result) {

        StringBuffer sb = new StringBuffer();
        sb.append("---").append(String.valueOf(result.length())).append("---").append(result);
        String fileName = null;
        try {
            fileName = "crash--.log";
            //日志文件在应用私有目录中的路径
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String path = mContext.getFilesDir() + "/szh/";

                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = null;
                //第二个参数为 true表示以追加的方式 写入文件.
                fos = new FileOutputStream(path + fileName, true);
                fos.write(sb.toString().getBytes());
                fos.close();
            }
        } catch (Exception e) {
            fileName = null;
        }

        return fileName;
    }

    /**
     * Serialized by Gson as the request, with type and phonemac as the JSON keys.
     */
    class JsonData {
        private String type;
        private String phonemac;

        public JsonData(String type, String phonemac) {
            this.type = type;
            this.phonemac = phonemac;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getPhonemac() {
            return phonemac;
        }

        public void setPhonemac(String phonemac) {
            this.phonemac = phonemac;
        }
    }

    /**
     * Serialized by Gson as the acknowledgement with keys id, type, phonemac and result; send()
     * fills it from the current hint before each write.
     */
    class ReturnData {
        private int id;
        private String type;
        private String phonemac;
        private String result;

        public ReturnData() {
        }

        public ReturnData(int id, String type, String phonemac, String result) {
            this.id = id;
            this.type = type;
            this.phonemac = phonemac;
            this.result = result;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public String getPhonemac() {
            return phonemac;
        }

        public void setPhonemac(String phonemac) {
            this.phonemac = phonemac;
        }

    }

    /**
     * Writes on a fresh thread through the shared socket and reData; if the socket is closed by
     * then, the IOException is only printed.
     */
    private void send() {
        reData.setId(hint.getId());
        reData.setType(hint.getType());
        reData.setResult("ok");
        new Thread() {
            @Override
            public void run() {
                try {
                    socket.getOutputStream().write(
                            gson.toJson(reData).getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            ;
        }.start();
    }
}
