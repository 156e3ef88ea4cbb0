/*
 * Sends one JSON request to the gateway on the local network and passes the reply to a Handler.
 * The constructor prepares the request from the stored SID and a GateWayTools for the given
 * gateway. run, which blocks and so belongs on a background thread, connects, writes, reads once
 * and closes.
 */
package com.elvavik.zksmart.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elvavik.zksmart.Zksmart;
import com.elvavik.zksmart.entity.GateWayData;

import java.io.IOException;
import java.net.Socket;

/**
 * Defence Runnable
 *
 */
public class DefenseRunnable implements Runnable {

    private Handler handler;
    private GateWayTools tools;
    private GateWayData data;
    private ServerJsonData jsonData;
    private Socket socket;

    public DefenseRunnable(Context mContext, Handler handler, GateWayData data) {
        this.handler = handler;
        this.data = data;
        tools = new GateWayTools(mContext, data);
        jsonData = new ServerJsonData(Zksmart.zksmart.getShareVlues("SID"), tools);

    }

    @Override
    public void run() {
        try {

            // A read that waits longer than 20 seconds throws, and the handler then gets code 0.
            socket = new Socket(URLUtil.LAN_HOST, 25001);
            socket.setSoTimeout(20000);
            byte[] buf = jsonData.getJsonData().getBytes();
            socket.getOutputStream().write(buf);
            byte[] buffer = new byte[1024];

            // Only the first read, at most 1024 bytes, forms the reply text sent with code 2; at
            // end of stream n is -1, the String constructor throws, and the handler gets 0.
            int n = socket.getInputStream().read(buffer);

            String result = new String(buffer, 0, n);
            Message msg = Message.obtain();
            msg.obj = result;
            msg.what = 2;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(0);
        } finally {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
