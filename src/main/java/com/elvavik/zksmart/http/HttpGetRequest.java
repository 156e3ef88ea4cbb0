/*
 * Fetches a URL with GET on a new thread and passes the status code and decoded body to an
 * optional listener. connect starts run, which reads the whole stream byte by byte and decodes it
 * with the chosen encoding, UTF-8 unless changed. Any failure is reported as code 0 with a null
 * body.
 */
package com.elvavik.zksmart.http;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class HttpGetRequest implements Runnable {

	private String url;
	/**
	 * Returned unchanged with every response so one listener can tell requests apart; stays 0
	 * unless setFlag is called.
	 */
	private int flag;
	private HttpResponseListener listener;
	private String encoding;
	private HttpURLConnection conn;
	
	public HttpGetRequest(String url){
		this.url=url;
		encoding="UTF-8";
	}
	
	public HttpGetRequest(HttpResponseListener listener,String url){
		this.listener=listener;
		this.url=url;
		encoding="UTF-8";
	}
	
	public void connect(){
		new Thread(this).start();
	}

	@Override
	public void run() {
		try{
			URL u=new URL(url);
			conn=(HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(15000);
			conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64; Trident/7.0; rv:11.0) like Gecko");
			// The stream is opened before the status is read, so a status that makes
			// getInputStream throw reaches the listener as code 0.
			InputStream is=conn.getInputStream();
			int code=conn.getResponseCode();
			ByteArrayBuffer bab = new ByteArrayBuffer(500);  
            int hasRead = 0;  
            while((hasRead = is.read())!=-1){  
                bab.append((byte)hasRead);  
            }
			if(listener!=null){
				listener.response(code, EncodingUtils.getString(bab.toByteArray(), encoding), flag);
			}
			return;
		}catch(Exception e){
			e.printStackTrace();
			if(listener!=null){
				listener.response(0, null, flag);
			}
		}
	}

	public HttpResponseListener getListener() {
		return listener;
	}

	public void setListener(HttpResponseListener listener) {
		this.listener = listener;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

}
