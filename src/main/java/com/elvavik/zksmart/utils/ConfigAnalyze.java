/*
 * Loads a Config object from JSON, reading either a named file or an asset and falling back to the
 * bundled Configs.json asset. init stores the context and file name in static fields and returns
 * one shared instance, so it must run before getConfig, and a later init changes what every holder
 * of the instance reads. getConfig tries getJson first and, on any failure or empty result, parses
 * getlocalJson instead.
 */
package com.elvavik.zksmart.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.elvavik.zksmart.entity.Config;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public class ConfigAnalyze {
	private static Context context;
	private static String fileName;
	private static ConfigAnalyze analyza = null;

	/**
	 * Each call overwrites the stored context and file name, even when the instance already
	 * exists.
	 */
	public static ConfigAnalyze init(Context context, String fileName) {
		if (analyza == null) {
			analyza = new ConfigAnalyze();
		}
		ConfigAnalyze.context = context;
		ConfigAnalyze.fileName = fileName;
		return analyza;
	}

	public Config getConfig() {
		Config config;
		try {
			String json = getJson();
			// Gson returns null for an empty string, which getJson yields when reading fails
			// before any line, and the throw below sends that case to the fallback.
			Type type = new TypeToken<Config>() {
			}.getType();
			Gson gson = new Gson();
			config = gson.fromJson(json, type);
			if (config == null) {// 文件缺失或为空时用本地默认配置
				throw new JsonParseException(fileName);
			}
		} catch (Exception e) {
			// An empty asset read leaves config null and it is returned as such; malformed asset
			// JSON throws out of this method.
			String json = getlocalJson();
			Type type = new TypeToken<Config>() {
			}.getType();
			Gson gson = new Gson();
			config = gson.fromJson(json, type);
		}

		return config;
	}

	public String getJson() {
		StringBuffer sb = new StringBuffer();
		BufferedReader bufferedReader = null;
		FileInputStream in = null;
		try {
			// A name containing this path segment is read from the file system; any other name is
			// opened as an asset.
			if (fileName.contains("sdcard/ZkSmart/file/")) {
				in = new FileInputStream(fileName);
				bufferedReader = new BufferedReader(new InputStreamReader(in));
			} else {
				bufferedReader = new BufferedReader(new InputStreamReader(
						context.getAssets().open(fileName)));
			}
			String line = "";
			// Lines are joined without separators, which the JSON parse tolerates because line
			// breaks are only whitespace between tokens.
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
			}
			bufferedReader.close();
			in.close();
		} catch (Exception e) {

		}
		// Read errors are swallowed, so the result is whatever lines were appended before the
		// failure, possibly empty.
		return sb.toString();
	}

	public String getlocalJson() {
		StringBuffer sb = new StringBuffer();
		BufferedReader bufferedReader = null;
		FileInputStream in = null;
		try {
			// Always reads the asset Configs.json, regardless of the stored file name.
			bufferedReader = new BufferedReader(new InputStreamReader(context
					.getAssets().open("Configs.json")));
			String line = "";
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
			}
			bufferedReader.close();
			in.close();
		} catch (Exception e) {

		}
		return sb.toString();
	}
}
