/*
 * Makes sure a per-user copy of the bundled config exists at sdcard/ZkSmart/file/UserConfigs.json,
 * and rebuilds it when the stored gateway id changes. start records the previous gw_id from the
 * Confings preferences, saves the new one, then calls creatFile. creatFile either rebuilds the
 * file from Configs.json through Gson, or falls through to oneCreatFile, which creates it only if
 * absent. start must run first because it sets the context and the previous id that the other
 * methods read.
 */
package com.elvavik.zksmart.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.elvavik.zksmart.entity.Config;
import com.elvavik.zksmart.utils.ConfigAnalyze;
import com.elvavik.zksmart.utils.FileTools;

import java.io.File;
import java.io.IOException;

public class DownLoadConfigService {
	private Context mContext;
	String nGwid;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	public void start(Context c,String gwid){
		mContext=c;
		preferences = c.getSharedPreferences("Confings", c.MODE_PRIVATE);
		// Previous id, empty on first run; it is read before being overwritten below so creatFile
		// can compare the old id with the new one.
		nGwid=preferences.getString("gw_id", "");
		
		editor=preferences.edit();
		editor.putString("gw_id", gwid);
		editor.commit();
		creatFile(gwid);
	}
	public void creatFile(String gwid){
		// Rebuild only on a real switch: with stored "A" and new "B" an existing file is recreated
		// from defaults. With stored "" or equal ids, oneCreatFile keeps any existing file.
		if (!nGwid.equals(gwid) && !"".equals(nGwid)) {
			File f = new File("sdcard/ZkSmart/file/UserConfigs.json");
			if (f.exists()) {
				try {
					f.delete();
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				ConfigAnalyze mConfigAnalyze=ConfigAnalyze.init(mContext, "Configs.json");
				Config mConfig=mConfigAnalyze.getConfig();
				try {
					FileTools mFileTools=new FileTools(mContext);
					mFileTools.copyFile(new Gson().toJson(mConfig), "sdcard/ZkSmart/file/UserConfigs.json");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				oneCreatFile(gwid);
			}
		}else{
			oneCreatFile(gwid);
		}
	}
	public void oneCreatFile(String gwid){
		File file=new File("sdcard/ZkSmart/file/");
		if(!file.exists()){
			file.mkdirs();
		}
		File f = new File("sdcard/ZkSmart/file/UserConfigs.json");
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			ConfigAnalyze mConfigAnalyze=ConfigAnalyze.init(mContext, "Configs.json");
			Config mConfig=mConfigAnalyze.getConfig();
			try {
				FileTools mFileTools=new FileTools(mContext);
				mFileTools.copyFile(new Gson().toJson(mConfig), "sdcard/ZkSmart/file/UserConfigs.json");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
