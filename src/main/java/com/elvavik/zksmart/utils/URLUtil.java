/*
 * Central list of server hosts and ports, each read from a JVM system property with a built-in
 * default and fixed when the class loads.
 */
package com.elvavik.zksmart.utils;

/**
 * 
 * @Description 链接管理类
 * 
 */
public class URLUtil {

	// 云端接口与中转服务器
	public static final String API_HOST = setting("zksmart.api.host", "203.0.113.10");
	// 升级包与视频文件
	public static final String FILE_HOST = setting("zksmart.file.host", "203.0.113.38");
	// 视频上传
	public static final String UPLOAD_HOST = setting("zksmart.upload.host", "203.0.113.1");
	// 支付
	public static final String PAY_HOST = setting("zksmart.pay.host", "203.0.113.20");
	// CMWAP 代理
	public static final String PROXY_HOST = setting("zksmart.proxy.host", "192.168.1.220");
	// 局域网中转
	public static final String LAN_HOST = setting("zksmart.lan.host", "192.168.1.50");
	// 聚合天气
	public static final String JUHE_HOST = setting("zksmart.juhe.host", "v.juhe.cn");
	// 百度天气
	public static final String BAIDU_HOST = setting("zksmart.baidu.host", "api.map.baidu.com");
	// 网关模块的发现地址与端口
	public static final String BROADCAST_HOST = setting("zksmart.broadcast.host", "255.255.255.255");
	/**
	 * A property value that is not an integer makes parseInt throw during class initialization.
	 */
	public static final int MODULE_PORT = Integer.parseInt(setting("zksmart.module.port", "48899"));

	/**
	 * Built from API_HOST at load time, so it follows any override of that host.
	 */
	public static final String API_URL = "http://" + API_HOST + "/api.php/";

	// 天气接口
	public static final String WEATHER_URL = "http://" + BAIDU_HOST + "/telematics/v3/weather";

	/**
	 * Returns def when the key is unset.
	 */
	private static String setting(String key, String def) {
		return System.getProperty(key, def);
	}

}
