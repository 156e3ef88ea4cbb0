/*
 * Integer codes sent as Handler message values to report loading, network, JSON, update and UI
 * states from background work. Each constant has a distinct value from 1 to 20, so a receiving
 * Handler can switch on them.
 */
package com.elvavik.zksmart.utils;

public class HandlerStatus {

	/**
	 * GateWayDataRunnable posts START_LOADING before connecting, then SUCCEED after reading a
	 * reply, or FAILE on a socket error.
	 */
	public static final int START_LOADING = 1;			//启动进度条
	public static final int STOP_LOADING = 2;			//停止进度条
	public static final int SUCCEED = 3;				//连接远程服务器成功
	public static final int TIMEROUT = 4;				//连接远程服务器超时
	public static final int FAILE = 5;					//连接远程服务器失败
	public static final int COMPLETE = 6;				//处理JSON数据完毕
	public static final int JSON_EXCEPTION = 7;			//处理JSON数据异常
	public static final int LOADING_LOCAL_CONFIG = 8;	//读取本地数据完毕
	public static final int DATA_CHANGE = 9;			//成功连接到服务器，但服务器返回的说明是无更新或者无法更新
	public static final int INSTAILL = 10;				//提示是否安装新的APK
	public static final int ON_DOWNLOAD = 11;			//提示是否要下载最新版本APK
	public static final int SOCKET_ERROR = 12;			//连接SOCKET出错
	public static final int NON_UPDATE = 13;			//服务器连接成功，但没有更新包
	public static final int RUNNING = 14;				//设置进度条跑动
	public static final int PROGRESS = 15;				//设置进度条的值
	public static final int GET_WEATHER = 16;			//启动获取天气信息
	public static final int REFRESH = 17;				//提示可以刷新
	public static final int CLEAR = 18;					//清理临时文件完成
	public static final int SETTING = 19;				//进入智慧商城设置
	public static final int PASSWORD = 20;				//提示输入密码
	
}
