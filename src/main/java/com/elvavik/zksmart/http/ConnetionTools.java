/*
 * Builds signed form-encoded POST requests to the smart-home server, with one public method per
 * endpoint. Callers get the shared instance from instean, set a listener with setListener, and
 * then call a request method. Each request method passes the current listener to a new HttpRequest
 * along with a URL and a numeric request code. Every request method then takes the same steps: put
 * the parameters into a map, encode them with StringTool, hash that encoding through getVCode into
 * a vcode field, re-encode with vcode added, set that as the POST body and call connect. All
 * request methods return void, so results can reach the caller only through the listener handed to
 * HttpRequest.
 */
package com.elvavik.zksmart.http;

import com.elvavik.zksmart.utils.URLUtil;
import android.content.Context;

import com.elvavik.zksmart.utils.MD5Util;
import com.elvavik.zksmart.utils.StringTool;

import java.util.HashMap;
import java.util.Map;

public class ConnetionTools
{

	/**
	 * The one shared instance, created lazily by instean and never reset or replaced afterwards.
	 */
	private static ConnetionTools connetion;

	/**
	 * Returns the shared instance, creating it on the first call only. The context argument is not
	 * read here.
	 */
	public static ConnetionTools instean(Context context)
	{
		if (connetion != null)
		{
			return connetion;
		}
		else
		{
			connetion = new ConnetionTools();
			return connetion;
		}
	}
	
	/**
	 * Listener for all requests built after it is set. It is a single field on the shared
	 * instance, so whichever caller set it last is the one passed to every later HttpRequest.
	 */
	private HttpResponseListener response;
	/**
	 * Returns the static instance rather than this, which is the same object when this instance
	 * came from instean, so instean(ctx).setListener(l).login(...) chains. It must be called
	 * before a request method, because each request reads this field when its HttpRequest is
	 * constructed; a listener set later is not seen by requests already built.
	 */
	public ConnetionTools setListener(
			HttpResponseListener response) {
		this.response = response;
		return connetion;
	}
	
	
	/**
	 * 注册会员
	 * @param phonemac
	 * 	手机Mac
	 * @param gwmac
	 * 	网关Mac
	 * @param gwname
	 * 	网关名
	 * @param gwssid
	 * 	网关SSID
	 * @param gwip
	 * 	网关IP
	 * @param tel
	 * 	电话号码
	 */
	public void register(String phonemac, String gwmac,String gwname,String gwssid,String gwip,String tel) {
		// Request code 1. Six caller values plus the computed vcode give seven fields in the body
		// that is sent.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "member/create", response, 1);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("phonemac", phonemac);
		map.put("gwmac", gwmac);
		map.put("gwname", gwname);
		map.put("gwssid", gwssid);
		map.put("gwip", gwip);
		map.put("tel", tel);
		// This first encoding is only the input to the signature, so the vcode covers every other
		// field but not itself.
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		// Encodes again now that vcode is in the map; this second string is the body actually
		// posted.
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		// Method and body are both set before connect, and the same order is followed by every
		// request method.
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	
	public void login(String phonemac, Context context) {
		// Request code 2, sending the phone MAC to identify the member.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "member/login", response, 2);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("phonemac", phonemac);
		// pushtype is the app's package name taken from the context, which is why login needs a
		// Context while instean does not use its own.
		map.put("pushtype", context.getPackageName());
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	
	
	public void notice(String sid, String offset, String count) {
		// Request code 3. offset and count are paging values passed through as strings, with no
		// range or number checks made here.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "system/notice", response, 3);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("offset", offset);
		map.put("count", count);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	
	
	public void sendMsg(String sid, String file,String latitude,String longitude) {
		// Request code 4. file, latitude and longitude are sent as the plain string values given,
		// with nothing here reading file contents.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "member/sendsvideo", response, 4);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("file", file);
		map.put("latitude", latitude);
		map.put("longitude", longitude);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	
	public void listDevice(String sid) {
		// Request code 5. Only sid is sent, so the signed string is built from a single field
		// before vcode is added.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "member/gwlist", response, 5);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		//获取设备信息
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	
	//注销主机设备
	public void delHostDevice(String gwmac,String sid) {
		// Request code 37. The gateway is named by its MAC in gwmac, not by gwid, and both values
		// are put into the map without null checks.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "gw/del", response, 37);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("gwmac", gwmac);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	
	public void listDeviceType(String sid, String gwid) {
		// Request code 6, scoped to one gateway by gwid.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "gw/stdtype", response, 6);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("gwid", gwid);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		//获取设备类型
		
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	
	/**
	 * 获取设备详情（单品）
	 * @param sid
	 * @param gwid
	 * @param type
	 */
	public void listDeviceBelow(String sid, String gwid, String type) {
		// Request code 14. Same sid and gwid as listDeviceType, plus type to narrow the result to
		// devices of that kind.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "gw/std", response, 14);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("gwid", gwid);
		map.put("type", type);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		//获取设备类型下的设备
		
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	
	
	public void getSingleDeviceStatue(String sid, String gwid) {
		// Request code 7, sending the same two fields as listDeviceType but to gw/detail.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "gw/detail", response, 7);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("gwid", gwid);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		//获取设备状态
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	
	
	public void getSingleGWConfig(String sid, String gwid) {
		// Request code 8. The URL is API_URL with an empty path, so the post goes to the base URL
		// itself.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "", response, 8);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("gwid", gwid);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	
	
	
	public void getAlarmRecord(String sid, String gwid, String offset, String count,String querytime) {
		// Request code 9. It pages with offset and count, and querytime is sent as given, with no
		// format check here.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "gw/alarm", response, 9);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("gwid", gwid);
		map.put("offset", offset);
		map.put("count", count);
		map.put("querytime", querytime);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	
	
	public void getAlarmRecordByType(String sid, String gwid, String offset, String count, String type,String querytime) {
		// Uses the same request code 9 as getAlarmRecord. Only the alarmbytype path and the extra
		// type field differ, so the listener sees the same code for both.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "gw/alarmbytype", response, 9);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("gwid", gwid);
		map.put("offset", offset);
		map.put("count", count);
		map.put("type", type);
		map.put("querytime", querytime);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	
	
	public void getGWMember(String sid, String gwid) {
		// Request code 10, listing the members of the gateway given by gwid.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "gw/members", response, 10);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("gwid", gwid);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	
	
	public void delGWMember(String sid, String gwid, String memberid) {
		// Request code 11. The member to remove is given by memberid within the gateway gwid.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "gw/delmember", response, 11);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("gwid", gwid);
		map.put("memberid", memberid);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	
	
	/**
	 * 获取网关信息
	 * @param code
	 * 	邀请码
	 */
	public void getAddInfo(String code) {
		// Request code 29. Only the invitation code is sent, under the key addcode, with no sid.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "member/getaddinfo", response, 29);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("addcode", code);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	
	/**
	 * 设置网关address
	 * @param address
	 * @param mac
	 * 	网关Mac
	 */
	public void setAddress(String address,String mac) {
		// Request code 32. The address goes under the key addr, and the gateway is named by gwmac
		// rather than gwid, with no sid sent.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "gw/setaddress", response, 32);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("addr", address);
		map.put("gwmac", mac);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	
	
	/**
	 * 增加网关成员
	 * @param sid
	 * @param code
	 * @param phonemac
	 * @param tel
	 * @param name
	 * @param no
	 */
	public void addGWMember(String sid, String code, String phonemac, String tel, String name, String no) {
		// Request code 30. The gateway is reached through the invitation code rather than a gwid,
		// and the new member is described by phonemac, tel, name and no.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "gw/addtogw", response, 30);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("phonemac", phonemac);
		map.put("code", code);
		map.put("tel", tel);
		map.put("name", name);
		map.put("no", no);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	
	
	/**
	 * 获取邀请码
	 * @param sid
	 * @param gwid
	 */
	public void getInviCode(String sid, String gwid) {
		// Request code 13, sending the same sid and gwid pair as getGWMember.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "gw/code", response, 13);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("gwid", gwid);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	
	
	public void config(String gwid, String sid, String type, String json) {
		// Request code 15. The caller's JSON text goes under the key data on member/appsync, and
		// is signed with the other fields as one encoded string.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "member/appsync", response, 15);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("gwid", gwid);
		map.put("sid", sid);
		map.put("type", type);
		map.put("data", json);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	
	public void gwlistcmdinfo(String sid) {
		// Request code 36. Only sid is sent.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "member/gwlistcmdinfo", response, 36);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	
	//app消息同步
	public void hint(String sid, String type, String id, String json, String time) {
		// Request code 18. Posts JSON under data together with type, id and time; none of these is
		// checked for null.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "member/appsynchint", response, 18);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("type", type);
		map.put("id", id);
		map.put("data", json);
		map.put("time", time);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	
	
	public void download(String gwid, String sid, String type) {
		// Request code 19. Sends the same gwid, sid and type fields as config, but to
		// member/getappsyncinfo and without a data field.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "member/getappsyncinfo", response, 19);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("gwid", gwid);
		map.put("sid", sid);
		map.put("type", type);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	
	
	public void videolist(String sid, String offset, String count) {
		// Request code 20. Pages with offset and count the same way as notice.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "member/svideolist", response, 20);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("offset", offset);
		map.put("count", count);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	
	public void videodetail(String sid,String vid) {
		// Request code 23. Sends one item id as vid together with sid.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "member/svideodetail", response, 23);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("vid", vid);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	
	
	/**
	 * 提交log,删除,点赞,关注
	 * @param sid
	 * @param gwid
	 * @param type
	 * @param id
	 */
	public void log(String sid,String gwid, String type, String id) {
		// Request code 16. sid and type are always put in the map. gwid and id are optional: when
		// null they are left out of the map, so they appear in neither the signed string nor the
		// body.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "member/savedelete", response, 16);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("type", type);
		if(gwid != null)
		map.put("gwid", gwid);
		if(id != null)
		map.put("id", id);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	
	
	/**
	 * 获取订单号
	 * @param sid
	 * @param gwid
	 * @param expiry
	 * @param type	
	 * @param money	金额
	 */
	public void getOrderNo(String sid, String gwid, String expiry,String type, String money) {
		// Request code 21. expiry and money are forwarded as strings, so any amount formatting is
		// the caller's job.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "member/orderno", response, 21);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("type", type);
		map.put("gwid", gwid);
		map.put("expiry", expiry);
		map.put("money", money);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	/**
	 * 微信获取订单号
	 * @param orderno
	 * @param expiry
	 * @param money
	 */
	public void getWXOrderNo(String orderno, String expiry, String money) {
		// Request code 33. The URL is built from PROXY_HOST and a fixed path instead of API_URL,
		// but the body is still signed with vcode in the same way.
		HttpRequest httpRequest = new HttpRequest("http://" + URLUtil.PROXY_HOST + "/paygate/wxpay/unifiedorder.php", response, 33);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderno ", orderno);
		map.put("expiry", expiry);
		map.put("money", money);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	/**
	 * 远程支付
	 * @param out_trade_no	订单号
	 */
	public void pay(String out_trade_no) {
		// Request code 22. The URL is built from PAY_HOST rather than API_URL, and only
		// out_trade_no is signed and sent.
		HttpRequest httpRequest = new HttpRequest("http://" + URLUtil.PAY_HOST + "/paygate/alipay/notify_url_test.php", response, 22);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("out_trade_no", out_trade_no);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	/**
	 * 升级
	 * @param os
	 * @param phonemac
	 */
	public void update(String os, String phonemac) {
		// Request code 27. Sends the os string and the phone MAC.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "system/update", response, 27);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("os", os);
		map.put("phonemac", phonemac);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	
	public void feedback(String sid, String name, String tel, String content) {
		// Uses the same member/savedelete path and request code 16 as log. Here name, tel and
		// content are sent instead of type, gwid and id, and none is skipped when null.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "member/savedelete", response, 16);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("name", name);
		map.put("tel", tel);
		map.put("content", content);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	/**
	 * 获取消息详细
	 * @param id
	 * @param sid
	 */
	public void noticedetail(String id, String sid) {
		// Request code 24, sending the notice id with sid.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "system/noticedetail", response, 24);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("sid", sid);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	/**
	 * 获取服务器app消息数据
	 * @param sid
	 * @param type
	 * @param offset
	 * @param count
	 */
	public void hintDown(String sid, String type, String offset, String count) {
		// Uses the same system/noticedetail path and request code 24 as noticedetail. type is
		// optional and is left out of both signature and body when null, while offset and count
		// are always sent.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "system/noticedetail", response, 24);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		if(type != null)
		map.put("type", type);
		map.put("offset", offset);
		map.put("count", count);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	
	
	public void upDataUserName(String sid, String truename) {
		// Request code 34. Only truename is changed, identified by sid.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "member/setname", response, 34);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("truename", truename);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	
	
	public void upDataUserInfo(String sid, String truename, String tel) {
		// Request code 35. Same as upDataUserName but also sends tel.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "member/setinfo", response, 35);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("truename", truename);
		map.put("tel", tel);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	
	
	
	/**
	 * 上传个人
	 * @param sid
	 * @param type
	 * @param json
	 */
	public void uploadPerson(String sid, String type, String json) {
		// Posts to the same member/appsync path as config but with request code 26 and no gwid.
		// type is dropped from the signature and body when null, and data is always sent.
		HttpRequest httpRequest = new HttpRequest(URLUtil.API_URL + "member/appsync", response, 26);
		httpRequest.setMethod("POST");
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		if(type != null)
		map.put("type", type);
		map.put("data", json);
		StringBuilder sb = StringTool.insteans().getRequestData(map, "utf-8");
		String vcode = getVCode(sb.toString());
		map.put("vcode", vcode);
		sb = StringTool.insteans().getRequestData(map, "utf-8");
		httpRequest.setPostData(sb.toString());
		httpRequest.connect();
	}
	
	/**
	 * Signature helper: the MD5 of the given string using UTF-8 bytes, computed by MD5Util. Every
	 * request method passes it the encoding of its parameters taken before vcode is added.
	 */
	private String getVCode(String s) {
		return MD5Util.MD5Encode(s, "utf-8");
	}

}
