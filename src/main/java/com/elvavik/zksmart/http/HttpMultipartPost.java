/*
 * Uploads one file with session and location fields as a multipart POST on an AsyncTask while a
 * non-cancelable horizontal progress dialog shows the percentage sent. onPreExecute shows the
 * dialog, doInBackground builds the entity, records its total length and sends it, and the
 * entity's transfer callback turns bytes written into percent through publishProgress.
 * onProgressUpdate and onPostExecute then move the dialog and notify the VideoRollBack listener.
 */
package com.elvavik.zksmart.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.elvavik.zksmart.Zksmart;
import com.elvavik.zksmart.utils.VideoRollBack;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpMultipartPost extends AsyncTask{
	private String url;
	private Context context;
	private ProgressDialog pd;
	private String filePath;
	private String latitude;
	private String longtitude;
	private long totalSize;
	private VideoRollBack listener;
	private String gwid;

	public HttpMultipartPost(Context context,String filePath,String url,String latitude,String longtitude,String gwid,VideoRollBack listener){
		this.url=url;
		this.context=context;
		this.filePath=filePath;
		this.latitude=latitude;
		this.longtitude=longtitude;
		this.gwid=gwid;
		this.listener=listener;
	}
	
	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCancelable(false);
        pd.show();
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		String responseText = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext ctx = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(url);
		
		CustomMultipartEntity multipartEntity=
				new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
					
					@Override
					public void transferred(long num) {
						// Percent is bytes written over totalSize, e.g. 2,500 of 10,000 bytes
						// gives 25; totalSize is set before execute, so it is known once bytes
						// flow.
						publishProgress((int)((float) num / totalSize * 100));
					}
				});
		try{
			multipartEntity.addPart("sid", new StringBody(Zksmart.zksmart.getShareVlues("SID")));
			multipartEntity.addPart("file", new FileBody(new File(filePath)));
			// Latitude and longitude come from shared values read through Zksmart, under the keys
			// "latitude" and "longtitude", not from the constructor arguments.
			multipartEntity.addPart("latitude", new StringBody(Zksmart.zksmart.getShareVlues("latitude")));
			multipartEntity.addPart("longitude", new StringBody(Zksmart.zksmart.getShareVlues("longtitude")));
			// The gwid part is added only when a gwid was given.
			if(gwid!=null){
				multipartEntity.addPart("gwid", new StringBody(gwid));
			}
			totalSize=multipartEntity.getContentLength();
			httpPost.setEntity(multipartEntity);
			HttpResponse response = httpClient.execute(httpPost, ctx);
			responseText = EntityUtils.toString(response.getEntity());
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Stays null when any caught exception occurs, which onPostExecute treats as failure.
		return responseText;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		pd.setProgress((Integer)values[0]);
		// Reaching 100 notifies the listener once the last byte is written, before the server
		// response is read.
		if((Integer)values[0]==100){
			listener.complet();
		}
	}
	
	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(Object result) {
		pd.dismiss();
		// A null result after a caught error only closes the dialog.
		if(result!=null){
			listener.complet();
		}
	}
}
