/*
 * Runs a configurable GET or POST on its own thread, following 301 and 302 redirects by hand,
 * carrying cookies between hops and optionally routing through the gateway named by
 * URLUtil.PROXY_HOST. Callers set method, post data, headers, cookies, flag and sleep time, then
 * call connect. run opens a connection per hop through getConnection and ends with one listener
 * call holding the status and body, or 0 and the exception message. disConnect marks the request
 * interrupted so no callback is made.
 */
package com.elvavik.zksmart.http;

import com.elvavik.zksmart.utils.URLUtil;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class HttpRequest implements Runnable{
	public static final String POST="POST";
	public static final String GET="GET";
	
	private String url;
	private List<String> cookies;
	
	/**
	 * The cookies that were current before the latest Set-Cookie response replaced them.
	 */
	private List<String> lastCookies;
	
	private HttpResponseListener listener;
	
	private Thread thread;
	
	private boolean interrupted=false;
	
	/**
	 * Milliseconds to wait before each attempt, including every redirect hop; 0 means no wait.
	 */
	private long sleepTime=0;
	
	private int flag=0;
	
	private String proxyHost=URLUtil.PROXY_HOST;
	
	private String TAG = "HttpRequest";
	
	/**
	 * Flipped by run when a connection can't be opened, so it switches between direct and proxied
	 * mode for the rest of this request.
	 */
	private boolean useProxy=false;
	
	/**
	 * Overwritten on each successful read from the Content-Encoding header, falling back to UTF-8.
	 */
	String encoding;
	
	private String method=GET;
	
	/**
	 * Added to every hop; addHeader replaces an existing value for the same key.
	 */
	private Hashtable<String,String> headers=new Hashtable<String,String>();
	
	private String postData;
	
	private HttpURLConnection conn=null;
	
	public void addHeader(String key,String value){
		if(headers.containsKey(key)){
			headers.remove(key);
		}
		headers.put(key, value);
	}
	
	public void removeHeader(String key){
		if(headers.containsKey(key)){
			headers.remove(key);
		}
	}
	
	private HttpURLConnection getConnection(String url){
		HttpURLConnection conn=null;
		try{
			String s=url.replace("&amp;", "&");
			URL u=new URL(s);
			if(useProxy){
				String host=u.getHost();
				int port=u.getPort();
				String cmwapUrl=null;
				cmwapUrl=s.replace(host, proxyHost);
				if(port>0){
					cmwapUrl=cmwapUrl.replace(":"+port, "");
				}
				u=new URL(cmwapUrl);
				conn=(HttpURLConnection) u.openConnection();
				if(port>0){
					conn.setRequestProperty("X-Online-Host", host+":"+port);
				}else{
					conn.setRequestProperty("X-Online-Host", host);
				}
			}else{
				conn=(HttpURLConnection) u.openConnection();
			}
		}catch(Exception e){
			// A null return lets run retry once with the opposite proxy setting.
			conn=null;
			e.printStackTrace();
		}
		return conn;
	}
	
	public HttpRequest(String url,HttpResponseListener listener){
		this.url=url;
		this.listener=listener;
	}
	
	public HttpRequest(String url,HttpResponseListener listener,int flag){
		this(url,listener);
		this.flag=flag;
	}
	
	public void connect(){
		thread=new Thread(this);
		thread.start();
	}
	
	public void disConnect(){
		interrupted=true;
		try{
			// Only a live thread is interrupted and its connection closed; interrupted is set
			// either way.
			if(thread.isAlive()){
				thread.interrupt();
				conn.disconnect();
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		int responseCode=0;
		String content=null;
		// Repeat on redirects and, through the proxy, on its "must-revalidate" page
		while(true){
			try{
				if(sleepTime>0){
					Thread.sleep(sleepTime);
				}
	            Log.i(TAG, url);			
				conn=this.getConnection(url);
				if(conn==null){
					Log.i("info", "----------使用代理--------");
					// If the retry also yields null, the next call on conn throws and the catch
					// reports code 0.
					useProxy=!useProxy;
					conn=getConnection(url);
				}
				conn.setConnectTimeout(15000);
				// Redirects are handled in the loop so Set-Cookie and Referrer can be applied on
				// each hop.
				conn.setInstanceFollowRedirects(false);
				
				conn.setRequestProperty("Connection", "keep-alive");
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				conn.setRequestProperty("Content-Length",
						String.valueOf(postData == null ? 0 : postData.getBytes().length));
				conn.setRequestProperty(
						"User-Agent",
						"Mozilla/5.0 (Windows NT 6.3; WOW64; rv:27.0) Gecko/20100101 Firefox/27.0");
				if(cookies!=null){
					int size=cookies.size();
					for(int i=0;i<size;i++){
						conn.addRequestProperty("Cookie", cookies.get(i));
					}
				}
				if(headers!=null){
					Enumeration<String> keys=headers.keys();
					while(keys.hasMoreElements()){
						String key=keys.nextElement();
						conn.addRequestProperty(key, headers.get(key));
					}
					
				}
				if("POST".equals(method)){
					Log.i("HTTP Request post data ", "length=" + (postData == null ? 0 : postData.length()));
					conn.setRequestMethod("POST");
					// A null or empty body sends a POST without opening an output stream.
					if(postData!=null&&!"".equals(postData)){
						conn.setDoOutput(true);
						conn.setDoInput(true);
						OutputStream os=conn.getOutputStream();
						os.write(postData.getBytes());
						os.flush();
						os.close();
					}
				}else{
					conn.setRequestMethod("GET");
				}
				responseCode=conn.getResponseCode();
				Log.i("HttpRequest", "responseCode==" + responseCode);
				// 获取COOKIE
				Map<String, List<String>> headers=conn.getHeaderFields();
				// A match replaces the whole cookie list rather than merging, and the old list is
				// kept in lastCookies.
				if(headers.containsKey("set-cookie")){
					lastCookies=cookies;
					cookies=headers.get("set-cookie");
					Log.i("HttpRequest", "Cookie's Size = " + cookies.size());
				}
				// 判断是否是301 302
				if (responseCode == 302 || responseCode == 301) {
					String location = conn.getHeaderField("Location");
					// Falls back to a lowercase lookup when Location is missing or empty.
					if (location == null || location.equals("")) {
						location = conn.getHeaderField("location");
					}
					this.addHeader("Referrer", url);
					url = location;
				} else {
					// Any other non-200 status ends the loop with a null body and keeps the
					// status.
					if (responseCode != 200) {
						break;
					}
					InputStream in = conn.getInputStream();
					byte[] b = new byte[128];
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					do {
						int read = in.read(b);
						if (read == -1) {
							break;
						}
						baos.write(b, 0, read);
					} while (true);
					in.close();
					encoding=conn.getContentEncoding();
					if(encoding==null){
						encoding="UTF-8";
					}
					content=new String(baos.toByteArray(),encoding);
					baos.close();
					// Direct mode stops here; in proxy mode a page containing must-revalidate
					// makes the loop fetch the same URL again.
					if(!useProxy||content.indexOf("must-revalidate")==-1){
						break;
					}
					conn.disconnect();
				}
			}catch(Exception e){
				e.printStackTrace();
				responseCode=0;
				// The body passed to the listener becomes the exception message.
				content=e.getMessage();
				break;
			}finally{
				try{
					if(conn!=null)
						conn.disconnect();
				}catch(Exception ee){}
			}
		}
		
		if(listener!=null&&!interrupted){
			listener.response(responseCode, content, flag);
		}
		return;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public List<String> getCookies() {
		return cookies;
	}

	public void setCookies(List<String> cookies) {
		this.cookies = cookies;
	}

	public List<String> getLastCookies() {
		return lastCookies;
	}
	
	public long getSleepTime() {
		return sleepTime;
	}

	public void setSleepTime(long sleepTime) {
		this.sleepTime = sleepTime;
	}

	public String getRequestHeader(String key) {
		return headers.get(key);
	}
	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getPostData() {
		return postData;
	}

	public void setPostData(String postData) {
		this.postData = postData;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public Thread getThread() {
		return thread;
	}

	public HttpURLConnection getConn() {
		return conn;
	}

}
