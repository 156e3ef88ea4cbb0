/*
 * Runs one gateway command over a socket on a background thread and reports each stage to a UI
 * Handler through numeric message codes. initData copies the command from a ConfigData into a
 * GateWayData, wraps it in GateWayTools and builds a ServerJsonData. run then connects to the API
 * host, writes that JSON, reads one reply and maps its "result" field to handler messages. Flags
 * set before run (progress ticks, clear, delete, password) change how a reply is reported, and
 * each of these except password is reset after every run. A static flag lets only one command run
 * at a time across all instances.
 */
package com.elvavik.zksmart.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elvavik.zksmart.R;
import com.elvavik.zksmart.Zksmart;
import com.elvavik.zksmart.entity.CmdData;
import com.elvavik.zksmart.entity.ConfigData;
import com.elvavik.zksmart.entity.GateWayData;
import com.elvavik.zksmart.entity.ReceiveResult;
import com.elvavik.zksmart.view.LoadingDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description UI界面发送socket线程
 * 
 */
public class SendDataRunnable implements Runnable {
	// 标记当前是否有命令正在执行
	public static boolean isrunning = false;
	private Context context;
	private Handler handler;
	private ServerJsonData jsonData;
	private GateWayData gateWayData;
	private CmdData cmdData;
	private ConfigData configData;
	private ReceiveResult result;
	// 读取超时时间，0表示使用默认的10秒
	private int time = 0;
	/**
	 * Seconds counted by the progress thread; sent as the obj of message 11 and reset to 0 after
	 * each run.
	 */
	private int progess = 0;
	// 标记执行期间是否每秒发送一次进度
	private boolean isProgress = false;
	/**
	 * When set, a result of 2 sends message 18 instead of the success text.
	 */
	private boolean isClear = false;
	/**
	 * When set, a result of 2 is also passed to the callback as cmdResult(2).
	 */
	private boolean isDel = false;

	// 执行命令管理类
	private GateWayTools tools;
	/**
	 * Optional; receives cmdResult(0) for result 0, and cmdResult(2) for result 2 only when isDel
	 * is set.
	 */
	private CmdCallBack callBack;
	/**
	 * Applied to the tools only inside initData, so it must be set before setConfigData or a
	 * config-taking constructor to take effect.
	 */
	private String rootMac;
	// 标记是否为密码验证请求
	private boolean isPassword = false;

	/**
	 * Sets only the context; handler and command data stay null.
	 */
	public SendDataRunnable(Context context) {
		this.context = context;
	}

	public SendDataRunnable(Context context, Handler handler, ConfigData data) {
		this.context = context;
		this.handler = handler;
		this.configData = data;
		this.initData();
	}

	/**
	 * The dialog is not stored and initData is not called, so setConfigData must run before run()
	 * or jsonData stays null.
	 */
	public SendDataRunnable(Context context, Handler handler,
			LoadingDialog dialog) {
		this.context = context;
		this.handler = handler;
	}

	public SendDataRunnable(Context context, Handler handler,
			LoadingDialog dialog, ConfigData data) {
		this.context = context;
		this.handler = handler;
		this.configData = data;
		this.initData();
	}

	/**
	 * Rebuilds gateWayData, tools and jsonData from the new config, replacing any GateWayData or
	 * GateWayTools set through their setters.
	 */
	public void setConfigData(ConfigData data) {
		this.configData = data;
		this.initData();

	}

	public ConfigData getConfigData() {
		return configData;
	}

	/**
	 * configData must be non-null. The gateway MAC always comes from the shared value "gwMac";
	 * when cmdData is null only that MAC is set. ServerJsonData takes its timestamp here, so a
	 * later run reuses it.
	 */
	public void initData() {
		cmdData = configData.getCmddata();
		gateWayData = new GateWayData();
		gateWayData.setGW_mac_address(Zksmart.zksmart.getShareVlues("gwMac"));
		if (cmdData != null) {
			gateWayData.setFuncationCode(cmdData.getFuncationCode());
			gateWayData.setCommondno(cmdData.getCommondno());
			gateWayData.setData(cmdData.getData());
			gateWayData.setType(cmdData.getType());
			gateWayData.setBool(cmdData.getBool());
			gateWayData.setName(cmdData.getName());
		}

		tools = new GateWayTools(context, gateWayData);
		if (rootMac != null) {
			tools.setRootMac(rootMac);
		}
		jsonData = new ServerJsonData(
				Zksmart.zksmart.getShareVlues("SID"), tools);
	}

	@Override
	public void run() {
		// 判断当前是否有命令在执行，同一时间只执行一条
		if (isrunning) {
			handler.sendEmptyMessage(14);
		} else {
			result = new ReceiveResult();
			// 数据准备完成准备发送数据,加载对话框
			handler.sendEmptyMessage(1);
			Socket socket = null;
			try {
				// Ticker thread: it checks isProgress on each loop, so it exits at once unless
				// setProgress(true) came before run, and it stops once the finally block clears
				// the flag.
				new Thread() {

					@Override
					public void run() {
						while (isProgress) {
							try {
								Thread.sleep(1000);
								progess++;
								Message message = new Message();
								message.what = 11;
								message.obj = progess;
								handler.sendMessage(message);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

					}
				}.start();

				socket = new Socket(URLUtil.API_HOST, 25001);
				// Set only after the connection succeeds, and cleared in finally whatever the
				// outcome.
				isrunning = true;
				// 设置超时时间
				if (time != 0) {
					// time is in milliseconds; a read that exceeds it throws
					// SocketTimeoutException, which is handled below as an IOException (message
					// 4).
					socket.setSoTimeout(time);
				} else {
					socket.setSoTimeout(10000);
				}
				socket.getOutputStream().write(jsonData.getJsonData().getBytes());
				InputStream is = socket.getInputStream();
				byte[] buffer = new byte[2048];
				// One read call fills at most 2048 bytes of the reply.
				is.read(buffer);
				String receiveStr = new String(buffer);

				try {
					JSONObject object = new JSONObject(receiveStr);
					result.setResult(object.getString("result"));
					Message msg = Message.obtain();
					// A non-numeric result throws NumberFormatException, which is not caught here;
					// the finally block still resets the flags and sends 2.
					switch (Integer.parseInt(result.getResult())) {
					case 0:
						if (callBack != null) {
							callBack.cmdResult(0);
						}
						// Result 0: error markers in "text" pick a localized string for code 5, an
						// empty text sends 19 and returns early (finally still runs), and a
						// missing "text" is swallowed so code 5 goes out with a null obj.
						try {
							result.setText(object.getString("text"));
							if (result.getResult() != null) {
								if (result.getText().contains("ERROR-RF_TYPE")) {
									msg.obj = context
											.getString(R.string.SendDataRunnable_wireless_error);
								} else if (result.getText().contains(
										"ERROR-RF_repetition")) {
									msg.obj = context
											.getString(R.string.SendDataRunnable_wireless_add);
								} else if ("".equals(result.getText())) {
									handler.sendEmptyMessage(19);
									return;
								}
							}
						} catch (Exception e) {

						}
						msg.what = 5;
						break;
					case 2:
						if (callBack != null && isDel) {
							callBack.cmdResult(2);
						}
						// Code 18 is sent here, and the unused msg (what 0) is still sent after
						// the switch.
						if (isClear) {
							handler.sendEmptyMessage(18);
							break;
						}
						
						// Password checks forward the server's own text with code 20 instead of
						// the generic success string.
						if (isPassword) {
							msg.what = 20;
							msg.obj = object.getString("text");
						} else {
							msg.what = 3;// 通知用户命令执行成功
							msg.obj = context
									.getString(R.string.ConfigActivity_Execute_successfully);
						}
						break;
					// Any other result leaves msg empty, so a message with what 0 is sent.
					default:
						break;
					}
					
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				socket.close();
			} catch (UnknownHostException e) {
				// An unknown host reuses code 5, with a null obj.
				handler.sendEmptyMessage(5);
				e.printStackTrace();
			} catch (IOException e) {
				// 网络断开等异常提示网络配置
				if (null != socket) {
					try {
						socket.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				handler.sendEmptyMessage(4);
				e.printStackTrace();
			} finally {
				// Runs on every path, including the early return, so per-command flags never carry
				// into the next run; code 2 tells the UI the command has finished.
				isDel = false;
				isrunning = false;
				isClear = false;
				isProgress = false;
				progess = 0;
				handler.sendEmptyMessage(2);
			}
		}

	}
	
	public void setisPassword(boolean isPassword) {
		this.isPassword = isPassword;
	}

	public boolean isDel() {
		return isDel;
	}

	public void setDel(boolean isDel) {
		this.isDel = isDel;
	}

	public GateWayData getGateWayData() {
		return gateWayData;
	}

	public void setGateWayData(GateWayData gateWayData) {
		this.gateWayData = gateWayData;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public boolean isProgress() {
		return isProgress;
	}

	public void setProgress(boolean isProgress) {
		this.isProgress = isProgress;
	}

	public GateWayTools getTools() {
		return tools;
	}

	public void setTools(GateWayTools tools) {
		this.tools = tools;
	}

	public boolean isClear() {
		return isClear;
	}

	public void setClear(boolean isClear) {
		this.isClear = isClear;
	}

	public CmdCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(CmdCallBack callBack) {
		this.callBack = callBack;
	}

	public String getRootMac() {
		return rootMac;
	}

	public void setRootMac(String rootMac) {
		this.rootMac = rootMac;
	}

}
