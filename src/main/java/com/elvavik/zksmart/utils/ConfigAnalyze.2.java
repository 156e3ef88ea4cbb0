package com.elvavik.zksmart.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.zksmart.entity.Config;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

/**
 * JSON解析类
 *
 */
public class ConfigAnalyze {

    private static Context context;
    private static String fileName;
    private static ConfigAnalyze analyza;

    public static ConfigAnalyze init(Context ctx, String filename) {
        if (analyza == null)
            analyza = new ConfigAnalyze();
        context = ctx;
        fileName = filename;
        return analyza;
    }

    /**
     * 获取Config
     */
    public Config getConfig() {
        Config Config;
        try {
            String json = getJson();
            Type type1 = new TypeToken<Config>() {
            }.getType();
            Config = new Gson().fromJson(json, type1);
        } catch (Exception e) {
            String json = getlocalJson();
            Type type1 = new TypeToken<Config>() {
            }.getType();
            Config = new Gson().fromJson(json, type1);
        }
        return Config;
    }

    public String getJson() {
        FileInputStream in = null;
        BufferedReader bufr = null;
        String jsonString = "";
        StringBuffer resultString = new StringBuffer();
        try {
            if (fileName.contains("sdcard/ZkSmart/file/")) {
                in = new FileInputStream(fileName);
                bufr = new BufferedReader(new InputStreamReader(in));
            } else {
                bufr = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
            }

            while ((jsonString = bufr.readLine()) != null) {
                resultString.append(jsonString);
            }
            bufr.close();
            in.close();
        } catch (Exception e) {
        }

        return resultString.toString();
    }

    public String getlocalJson() {
        FileInputStream in = null;
        BufferedReader bufr = null;
        String jsonString = "";
        StringBuffer resultString = new StringBuffer();
        try {
            bufr = new BufferedReader(new InputStreamReader(context.getAssets().open("Configs.json")));
            while ((jsonString = bufr.readLine()) != null) {
                resultString.append(jsonString);
            }
            bufr.close();
            in.close();
        } catch (Exception e) {
        }

        return resultString.toString();
    }


}
