package com.elvavik.zksmart.utils;

/**
 * 
 * @Description 链接管理类
 * 
 */
public class URLUtil {

	// 天气接口
	public static final String WEATHER_URL = "http://api.map.baidu.com/telematics/v3/weather";

}
