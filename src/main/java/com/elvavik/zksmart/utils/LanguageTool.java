/*
 * Reads the locale from the configuration of the Context given at construction and turns its
 * language code into the id string the gateway expects.
 */
package com.elvavik.zksmart.utils;

import android.content.Context;

/**
 * 手机语言对应的网关语言设置项id
 */
public class LanguageTool {

	private Context context;

	public LanguageTool(Context context) {
		this.context = context;
	}

	/** 11 中文, 12 英语, 14 俄语, 15 西班牙语, 16 德语, 17 法语; 其它语言按英语 */
	@SuppressWarnings("deprecation")
	public String getLanguageEnv() {
		// Only the language part is compared, so zh-CN and zh-TW both give "11".
		String language = context.getResources().getConfiguration().locale.getLanguage();
		if ("zh".equals(language)) {
			return "11";
		} else if ("ru".equals(language)) {
			return "14";
		} else if ("es".equals(language)) {
			return "15";
		} else if ("de".equals(language)) {
			return "16";
		} else if ("fr".equals(language)) {
			return "17";
		}
		return "12";
	}
}
