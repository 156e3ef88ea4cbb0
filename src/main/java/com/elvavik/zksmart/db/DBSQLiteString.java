/*
 * Holds table names, CREATE TABLE statements and column name constants used by DBHelper to build
 * the schema and by callers to name columns. Column constants are shared wherever several tables
 * have a column of the same name, such as gwid, deviceno, title and content.
 */
package com.elvavik.zksmart.db;

public class DBSQLiteString {
	
	public static final String DEVICE_TYPE_TABLE = "device_type_list";
	public static final String ALERT_TABLE = "alert_list";
	public static final String WARNING_TABLE = "warning_list";
	public static final String NOTICE_TABLE = "notice_list";
	public static final String GW_DEVICE_TABLE = "gw_device_list";
	public static final String MEMBER_TABLE = "member_list";
	/**
	 * Must match the literal table name in DBHelper's rename and drop statements for the upgrade.
	 */
	public static final String TEMP_GW_DEVICE_TABLE = "temp_gw_device_list";
	public static final String MESSAGE_TABLE = "message_list";
	public static final String CONFIG_TABLE = "config_list";
	public static final String WEATHER_TABLE = "weather";
	public static final String USER_INFO_TABLE = "user_info_list";
	public static final String HINT_TABLE = "hint_list";
	public static final String DEVICE_TABLE = "device_list";
	public static final String GWSTATUS_TABLE = "gwstatus_list";
	
	public static final String VIDEO_MSG_TABLE = "video_msg_list";
	
/**
 * The id column autoincrements, so rows inserted without an id get a new id that is never reused.
 */
public static final String CREATE_DEVICE_TPYE_TABLE = "CREATE TABLE "+ DEVICE_TYPE_TABLE + 
			"(id INTEGER PRIMARY KEY AUTOINCREMENT,gwid TEXT,devicetype TEXT,devicealarmnum TEXT,devicestatus TEXT,deviceno TEXT,imgid INTEGER,deviceName TEXT);";
	
	/**
	 * Also names the gwid column of the warning and hint tables.
	 */
	public static final String COL_gwid = "gwid"; 
	public static final String COL_devicetype = "devicetype";
	public static final String COL_devicealarmnum = "devicealarmnum";
	public static final String COL_devicestatus = "devicestatus";
	public static final String COL_deviceno = "deviceno";
	public static final String COL_imgid = "imgid";
	public static final String COL_deviceName = "deviceName";
	
	/**
	 * Keyed by date, so a second row with the same date fails a plain insert.
	 */
	public static final String CREATE_WEATHER_TABLE = "CREATE TABLE "+ WEATHER_TABLE + 
			"(date TEXT PRIMARY KEY,temp TEXT,tempc TEXT,local TEXT,pm25 TEXT,hint TEXT);";
	public static final String COL_date = "date"; 
	public static final String COL_temp = "temp";
	public static final String COL_tempc = "tempc";
	public static final String COL_local = "local";
	public static final String COL_pm25 = "pm25";
	public static final String COL_hint = "hint";
	
	/**
	 * An integer primary key here is the rowid, so an insert without id gets one greater than the
	 * largest existing id.
	 */
	public static final String CREATE_ALERT_TABLE = "CREATE TABLE "+ ALERT_TABLE + 
			"(id INTEGER PRIMARY KEY,type TEXT,title TEXT,content TEXT,area TEXT,trigger TEXT,stdtitle TEXT,time TEXT);";
	public static final String COL_id = "id";
	public static final String COL_type = "type";
	public static final String COL_title = "title";
	public static final String COL_content = "content";
	public static final String COL_area = "area";
	public static final String COL_trigger = "trigger";
	public static final String COL_stdtitle = "stdtitle";
	public static final String COL_time = "time";
	
	/**
	 * SQLite ignores the (4) size and gives the column integer affinity, so ids are not limited to
	 * four digits.
	 */
	public static final String CREATE_WARNING_TABLE = "CREATE TABLE "+ WARNING_TABLE + 
			"(id INTEGER(4) PRIMARY KEY,gwid TEXT,typeno TEXT,deviceno TEXT,deviceid TEXT);";
	public static final String COL_typeno = "typeno";
	public static final String COL_deviceid = "deviceid";
	
	/**
	 * Notice ids are text, so ids compare as strings, not numbers.
	 */
	public static final String CREATE_NOTICE_TABLE = "CREATE TABLE "+ NOTICE_TABLE + 
			"(id TEXT PRIMARY KEY,title TEXT,publishtime TEXT,content TEXT);";
	public static final String COL_publishtime = "publishtime";

	/**
	 * language is the last column; DBHelper's upgrade copy adds it by appending an empty value.
	 * isHost is NOT NULL, so inserts must always supply it.
	 */
	public static final String CREATE_GW_DEVICE_TABLE = "CREATE TABLE "+ GW_DEVICE_TABLE + 
			"(id INTEGER(4) PRIMARY KEY,devicename TEXT,days TEXT," +
			"temperature TEXT,gwmac TEXT,devicestatus TEXT,alarmnum TEXT," +
			"effectivedata TEXT,address TEXT,isHost TEXT NOT NULL,humidity TEXT,language TEXT);";
	public static final String COL_isHost = "isHost";
	public static final String COL_devicename = "devicename";
	public static final String COL_days = "days";
	public static final String COL_temperature = "temperature";
	public static final String COL_gwmac = "gwmac";
	public static final String COL_alarmnum= "alarmnum";
	public static final String COL_effectivedata = "effectivedata";
	public static final String COL_address = "address";
	public static final String COL_humidity = "humidity";
	public static final String COL_language = "language";
	
	/**
	 * name is the key, so each member name appears once while id may repeat or be empty.
	 */
	public static final String CREATE_MEMBER_TABLE = "CREATE TABLE "+ MEMBER_TABLE + 
			"(id INTEGER,name TEXT PRIMARY KEY,phonenum TEXT,phonemac TEXT,isHost TEXT);";
	public static final String COL_phonenum = "phonenum";
	/**
	 * SQLite matches column names regardless of case, so this names the same isHost column as
	 * COL_isHost.
	 */
	public static final String COL_ishost = "ishost";
	
	/**
	 * cmdTitle is NOT NULL, so every config row needs a title.
	 */
	public static final String CREATE_CONFIG_TABLE = "CREATE TABLE "+ CONFIG_TABLE + 
			"(id INTEGER(4) PRIMARY KEY,cmdTitle TEXT NOT NULL,cmdData TEXT,isExpand INTEGER,selectMem INTEGER,nextConfig TEXT);";
	public static final String COL_cmdTitle = "cmdTitle";
	public static final String COL_cmdData = "cmdData";
	public static final String COL_isExpand = "isExpand";
	public static final String COL_selectMem = "selectMem";
	public static final String COL_nextConfig = "nextConfig";
	
	/**
	 * Autoincrement id, as in the device type table.
	 */
	public static final String CREATE_USERINFO_TABLE = "CREATE TABLE "+ USER_INFO_TABLE + 
			"(id INTEGER PRIMARY KEY AUTOINCREMENT,userName TEXT,phoneNum TEXT,phoneMac TEXT);";
	public static final String COL_userName = "userName";
	public static final String COL_phoneNum = "phoneNum";
	public static final String COL_phoneMac = "phoneMac";
	
	public static final String CREATE_HINT_TABLE = "CREATE TABLE "+ HINT_TABLE + 
			"(id INTEGER PRIMARY KEY,gwid TEXT,type TEXT,title TEXT,content TEXT,publishtime TEXT,gwname TEXT);";
	public static final String COL_gwname = "gwname";
	
	/**
	 * Keyed by deviceid text rather than a numeric id.
	 */
	public static final String CREATE_DEVICE_TABLE = "CREATE TABLE "+ DEVICE_TABLE + 
			"(deviceid TEXT PRIMARY KEY,type TEXT,devicestatus TEXT,name TEXT,devicealarmnum TEXT,title TEXT);";
	public static final String COL_name = "name";
	
	public static final String CREATE_VIDEO_MSG_TABLE = "CREATE TABLE "+ VIDEO_MSG_TABLE + 
			"(id INTEGER PRIMARY KEY,type TEXT,title TEXT,url TEXT,latitude TEXT,longitude TEXT,time TEXT);";
	public static final String COL_url = "url";
	public static final String COL_latitude = "latitude";
	public static final String COL_longitude = "longitude";
	
	/**
	 * ON CONFLICT REPLACE makes an insert with an existing gwid replace that row, so the table
	 * keeps one status row per gateway.
	 */
	public static final String CREATE_GWSTATUS_TABLE = "CREATE TABLE "+ GWSTATUS_TABLE + 
			"(gwid TEXT PRIMARY KEY ON CONFLICT REPLACE,status TEXT,time TEXT);";
	public static final String COL_status = "status";
	
	public static final String COL_num = "num";
	public static final String COL_alarmNum = "alarmNum";
	
	public static final String COL_data = "data";
	public static final String COL_hasRead = "hasRead";
	public static final String COL_href = "href";
	public static final String COL_phone = "phone";
}
