/*
 * Stores the app's gateway, warning, hint, notice, weather, member, user, alert, video,
 * device-type and configuration records in SQLite and reads them back as entity objects. Each
 * insert method copies an entity's getters into ContentValues keyed by column name and calls
 * SQLiteDatabase.insert on one table. Most query methods run a raw SELECT, read every column of a
 * row as a string into a reused array, and pass those strings to setters by position. Every method
 * first fetches the database from the DBHelper into the shared db field. Most methods catch and
 * discard exceptions and return 0, null, an empty object or a partly filled list, while others,
 * among them insertConfig, szie, msgId, the deleteWaring methods and update, let exceptions reach
 * the caller.
 */
package com.elvavik.zksmart.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvavik.zksmart.entity.Alert;
import com.elvavik.zksmart.entity.Device;
import com.elvavik.zksmart.entity.DeviceTypeList;
import com.elvavik.zksmart.entity.GWList;
import com.elvavik.zksmart.entity.GWMember;
import com.elvavik.zksmart.entity.GWStatus;
import com.elvavik.zksmart.entity.Hint;
import com.elvavik.zksmart.entity.Notice;
import com.elvavik.zksmart.entity.SettingConfigure;
import com.elvavik.zksmart.entity.UserInfo;
import com.elvavik.zksmart.entity.VideoMsg;
import com.elvavik.zksmart.entity.Warning;
import com.elvavik.zksmart.entity.Weather;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理类
 */
public class DBManager {

    /**
     * Shared handle, reassigned from dbHelper.getDB() at the start of each method that queries or
     * writes, so no method relies on an earlier call having set it; getGWDLists and getNotices,
     * when called from insertGWDevice and insertNotice, reassign it again before the insert runs.
     */
    private SQLiteDatabase db;

    /**
     * Sole source of database handles for this class, built once per DBManager in the constructor.
     */
    private DBHelper dbHelper;

    /**
     * Only builds the helper from the context; DBManager asks the helper for the database inside
     * each method rather than here.
     */
    public DBManager(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * 插入网关设备
     *
     * @param g
     * @return
     */
    public long insertGWDevice(GWList g) {
        long result = 0;
        try {
            db = dbHelper.getDB();
            // Duplicates are rejected in Java by loading every stored gateway and comparing int
            // ids, and a match returns 0 before any write. For example, with ids 3 and 7 stored,
            // inserting id 7 returns 0 and leaves the table unchanged, so callers get 0 for both a
            // duplicate and a swallowed exception.
            List<GWList> l = getGWDLists();
            for (GWList list : l) {
                if (list.getId() == g.getId())
                    return 0;
            }
            ContentValues cv = new ContentValues();
            cv.put("id", g.getId());
            cv.put("devicename", g.getDevicename());
            cv.put("days", g.getDays());
            cv.put("temperature", g.getTemperature());
            cv.put("gwmac", g.getGwmac());
            cv.put("devicestatus", g.getDevicestatus());
            cv.put("alarmnum", g.getAlarmnum());
            cv.put("effectivedata", g.getEffectivedata());
            cv.put("address", g.getAddress());
            cv.put("isHost", g.getIsHost());
            cv.put("humidity", g.getHumidity());
            // The language column is written here but getGWDLists does not select it; getLanguage
            // is the method that reads it back.
            cv.put("language", g.getLang());
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, while
            // this method's 0 comes from the early return or the catch.
            result = db.insert("gw_device_list", null, cv);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 插入提示信息
     *
     * @param h
     * @return
     */
    public long insertHint(Hint h) {
        long result = 0;
        try {
            db = dbHelper.getDB();
            ContentValues cv = new ContentValues();
            // The id comes from the caller and this method does no duplicate check; msgId and
            // msg_size can tell beforehand whether rows with that id already exist.
            cv.put("id", h.getId());
            cv.put("gwid", h.getGwid());
            cv.put("type", h.getType());
            cv.put("title", h.getTitle());
            cv.put("content", h.getContent());
            cv.put("publishtime", h.getPublishtime());
            cv.put("gwname", h.getGwname());
            result = db.insert("hint_list", null, cv);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 插入网关状态
     *
     * @param g
     * @return
     */
    public long insertGWStatus(GWStatus g) {
        long result = 0;
        try {
            db = dbHelper.getDB();
            ContentValues cv = new ContentValues();
            cv.put("gwid", g.getGwid());
            cv.put("status", g.getStatus());
            cv.put("time", g.getTime());
            // Each call appends a row even when the gwid is already present; getGWStatus then
            // reads only the first row its query yields for that gwid.
            result = db.insert("gwstatus_list", null, cv);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 通知公告
     *
     * @param n
     * @return
     */
    public long insertNotice(Notice n) {
        long result = 0;
        try {
            db = dbHelper.getDB();
            List<Notice> l = getNotices();
            for (Notice list : l) {
                // Ids are compared as strings with equals across every stored notice, and a match
                // returns 0 without writing; a stored notice with a null id makes equals throw,
                // which the catch also turns into 0.
                if (list.getId().equals(n.getId())) {
                    return 0;
                }
            }
            ContentValues cv = new ContentValues();
            cv.put("id", n.getId());
            cv.put("title", n.getTitle());
            cv.put("content", n.getContent());
            cv.put("publishtime", n.getPublishtime());
            result = db.insert("notice_list", null, cv);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 插入天气信息
     *
     * @param w
     * @return
     */
    public long insertWeather(Weather w) {
        long result = 0;
        try {
            db = dbHelper.getDB();
            ContentValues cv = new ContentValues();
            cv.put("date", w.getDate());
            cv.put("temp", w.getTemp());
            cv.put("tempc", w.getTempc());
            cv.put("local", w.getLocal());
            cv.put("pm25", w.getPm25());
            cv.put("hint", w.getHint());
            // No key check: each call appends another row, and getWeather returns all of them.
            result = db.insert("weather", null, cv);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 插入警报
     *
     * @param w
     * @return
     */
    public long insertWarning(Warning w) {
        long result = 0;
        try {
            db = dbHelper.getDB();
            ContentValues cv = new ContentValues();
            // getDeviceno() must be non-null, since equals on a null reference throws and the
            // catch then returns 0 with nothing written; the comparison is against the
            // four-character text "null", not against a null reference.
            if (!w.getDeviceno().equals("null")) {
                cv.put("gwid", w.getGwid());
                cv.put("deviceno", w.getDeviceno());
                cv.put("deviceid", w.getDeviceid());
                cv.put("typeno", w.getTypeno());
                result = db.insert("warning_list", null, cv);
            } else {
                cv.put("gwid", w.getGwid());
                cv.put("deviceno", w.getDeviceno());
                cv.put("deviceid", w.getDeviceid());
                cv.put("typeno", w.getTypeno());
                result = db.insert("warning_list", null, cv);
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 插入成员信息
     *
     * @param w
     * @return
     */
    public long insertGWMember(GWMember w) {
        long result = 0;
        try {
            db = dbHelper.getDB();
            ContentValues cv = new ContentValues();
            cv.put("name", w.getName());
            cv.put("phonenum", w.getPhonenum());
            // Written under phoneMac while getGWMembers selects phonemac; SQLite treats column
            // names case-insensitively, so both name the same column.
            cv.put("phoneMac", w.getPhonemac());
            cv.put("ishost", w.getIshost());
            result = db.insert("member_list", null, cv);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 插入报警记录
     *
     * @param w
     * @return
     */
    public long insertDevice(Device w) {
        long result = 0;
        try {
            db = dbHelper.getDB();
            ContentValues cv = new ContentValues();
            cv.put("type", w.getType());
            cv.put("devicestatus", w.getDevicestatus());
            cv.put("name", w.getName());
            cv.put("devicealarmnum", w.getDevicealarmnum());
            cv.put("title", w.getTitle());
            result = db.insert("device_list", null, cv);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 插入配置
     *
     * @param c
     * @return
     */
    public long insertConfig(SettingConfigure c) {
        long result = 0;
        // Unlike the other inserts there is no try block, so an exception from getDB reaches the
        // caller; a failed insert itself still comes back as -1 from SQLiteDatabase.insert.
        db = dbHelper.getDB();
        ContentValues cv = new ContentValues();
        cv.put("cmdTitle", c.getCmdTitle());
        cv.put("cmdData", c.getCmdData());
        // selectNum is stored under selectMem, the column getConfigures later reads with getInt.
        cv.put("selectMem", c.getSelectNum());
        result = db.insert("config_list", null, cv);
        return result;
    }

    /**
     * 插入用户信息
     *
     * @param u
     * @return
     */
    public long insertUserInfo(UserInfo u) {
        long result = 0;
        try {
            db = dbHelper.getDB();
            ContentValues cv = new ContentValues();
            cv.put("userName", u.getUserName());
            cv.put("phoneNum", u.getPhoneNum());
            cv.put("phoneMac", u.getPhoneMac());
            result = db.insert("user_info_list", null, cv);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 插入报警信息
     *
     * @param alert
     * @return
     */
    public long insertAlert(Alert alert) {
        long result = 0;
        try {
            db = dbHelper.getDB();
            ContentValues cv = new ContentValues();
            cv.put("type", alert.getType());
            cv.put("title", alert.getTitle());
            cv.put("content", alert.getContent());
            cv.put("area", alert.getArea());
            cv.put("stdtitle", alert.getStdtitle());
            cv.put("time", alert.getTime());
            cv.put("trigger", alert.getTrigger());
            result = db.insert("alert_list", null, cv);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 插入视频信息
     *
     * @param v
     * @return
     */
    public long insertVideoMsg(VideoMsg v) {
        long result = 0;
        try {
            db = dbHelper.getDB();
            ContentValues cv = new ContentValues();
            // getVideoMsgs parses this id back with Integer.parseInt, so a stored value that is
            // not a decimal integer stops that read at this row.
            cv.put("id", v.getId());
            cv.put("type", v.getType());
            cv.put("title", v.getTitle());
            cv.put("url", v.getUrl());
            cv.put("latitude", v.getLatitude());
            cv.put("longitude", v.getLongitude());
            cv.put("time", v.getTime());
            result = db.insert("video_msg_list", null, cv);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 插入设备类型信息
     *
     * @param v
     * @return
     */
    public long insertDeviceType(DeviceTypeList v) {
        long result = 0;
        try {
            db = dbHelper.getDB();
            ContentValues cv = new ContentValues();
            cv.put("gwid", v.getGwid());
            cv.put("devicetype", v.getDevicetype());
            cv.put("devicealarmnum", v.getDevicealarmnum());
            cv.put("devicestatus", v.getDevicestatus());
            // getDeviceTypes parses imgid back with Integer.parseInt, so a null imgid makes that
            // read throw at this row.
            cv.put("imgid", v.getImgid());
            cv.put("deviceno", v.getDeviceno());
            cv.put("deviceName", v.getDeviceName());
            result = db.insert("device_type_list", null, cv);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 获取网关设备
     *
     * @return
     */
    public List<GWList> getGWDLists() {
        // l stays null only if getDB throws before the list is created; an exception after that
        // returns the rows mapped so far.
        List<GWList> l = null;
        try {
            db = dbHelper.getDB();
            l = new ArrayList<GWList>();
            String sql = "SELECT id,devicename,days,temperature,gwmac,devicestatus,alarmnum,effectivedata,address,isHost,humidity FROM gw_device_list";
            Cursor cursor = db.rawQuery(sql, null);
            // Every column is read as a string, numeric ones included: cursor.getString on an
            // integer column gives its decimal text and on NULL gives null. The array is reused
            // for each row, and each row overwrites all of its slots before mapping.
            int size = cursor.getColumnCount();
            String[] ss = new String[size];
            while (cursor.moveToNext()) {
                GWList g = new GWList();
                for (int i = 0; i < size; i++) {
                    ss[i] = cursor.getString(i);
                }
                // Indices follow the SELECT list, so adding or reordering a column means changing
                // both the SQL and these positions. A stored id of 12 comes back as "12" and
                // parses to 12; a null id throws NumberFormatException and ends the read at that
                // row.
                g.setId(Integer.parseInt(ss[0]));
                g.setDevicename(ss[1]);
                g.setDays(ss[2]);
                g.setTemperature(ss[3]);
                g.setGwmac(ss[4]);
                g.setDevicestatus(ss[5]);
                g.setAlarmnum(ss[6]);
                g.setEffectivedata(ss[7]);
                g.setAddress(ss[8]);
                g.setIsHost(ss[9]);
                g.setHumidity(ss[10]);
                l.add(g);

            }
            cursor.close();
        } catch (Exception e) {

        }
        return l;
    }

    /**
     * 获取成员信息
     *
     * @return
     */
    public List<GWMember> getGWMembers() {
        List<GWMember> l = null;
        try {
            db = dbHelper.getDB();
            l = new ArrayList<GWMember>();
            String sql = "SELECT name,phonenum,ishost,phonemac FROM member_list";
            Cursor cursor = db.rawQuery(sql, null);
            int size = cursor.getColumnCount();
            String[] ss = new String[size];
            while (cursor.moveToNext()) {
                GWMember g = new GWMember();
                for (int i = 0; i < size; i++) {
                    ss[i] = cursor.getString(i);
                }
                // Positions follow this SELECT's order, where phonemac comes last at index 3, not
                // the order insertGWMember writes the columns.
                g.setName(ss[0]);
                g.setPhonenum(ss[1]);
                g.setIshost(ss[2]);
                g.setPhonemac(ss[3]);
                l.add(g);

            }
            cursor.close();
        } catch (Exception e) {

        }
        return l;
    }

    /**
     * 获取报警记录
     *
     * @return
     */
    public List<Device> getDevices() {
        List<Device> l = null;
        try {
            db = dbHelper.getDB();
            l = new ArrayList<Device>();
            String sql = "SELECT type,devicestatus,name,devicealarmnum,title FROM device_list";
            Cursor cursor = db.rawQuery(sql, null);
            int size = cursor.getColumnCount();
            String[] ss = new String[size];
            while (cursor.moveToNext()) {
                Device g = new Device();
                for (int i = 0; i < size; i++) {
                    ss[i] = cursor.getString(i);
                }
                g.setType(ss[0]);
                g.setDevicestatus(ss[1]);
                g.setName(ss[2]);
                g.setDevicealarmnum(ss[3]);
                g.setTitle(ss[4]);
                l.add(g);

            }
            cursor.close();
        } catch (Exception e) {

        }
        return l;
    }

    /**
     * 获取用户信息
     *
     * @return
     */
    public List<UserInfo> getUserInfos() {
        List<UserInfo> l = null;
        try {
            db = dbHelper.getDB();
            l = new ArrayList<UserInfo>();
            String sql = "SELECT userName,phoneNum,phoneMac FROM user_info_list";
            Cursor cursor = db.rawQuery(sql, null);
            int size = cursor.getColumnCount();
            String[] ss = new String[size];
            while (cursor.moveToNext()) {
                UserInfo g = new UserInfo();
                for (int i = 0; i < size; i++) {
                    ss[i] = cursor.getString(i);
                }
                g.setUserName(ss[0]);
                g.setPhoneNum(ss[1]);
                g.setPhoneMac(ss[2]);
                l.add(g);

            }
            cursor.close();
        } catch (Exception e) {

        }
        return l;
    }

    /**
     * 获取报警信息
     *
     * @return
     */
    public List<Alert> getAlerts() {
        List<Alert> l = null;
        try {
            db = dbHelper.getDB();
            l = new ArrayList<Alert>();
            String sql = "SELECT type,title,content,area,stdtitle,time,trigger FROM alert_list";
            Cursor cursor = db.rawQuery(sql, null);
            int size = cursor.getColumnCount();
            String[] ss = new String[size];
            while (cursor.moveToNext()) {
                Alert g = new Alert();
                for (int i = 0; i < size; i++) {
                    ss[i] = cursor.getString(i);
                }
                g.setType(ss[0]);
                g.setTitle(ss[1]);
                g.setContent(ss[2]);
                g.setArea(ss[3]);
                g.setStdtitle(ss[4]);
                g.setTime(ss[5]);
                g.setTrigger(ss[6]);
                l.add(g);

            }
            cursor.close();
        } catch (Exception e) {

        }
        return l;
    }

    /**
     * 获取视频信息
     *
     * @return
     */
    public List<VideoMsg> getVideoMsgs() {
        List<VideoMsg> l = null;
        try {
            db = dbHelper.getDB();
            l = new ArrayList<VideoMsg>();
            String sql = "SELECT id,type,title,url,latitude,longitude,time FROM video_msg_list";
            Cursor cursor = db.rawQuery(sql, null);
            int size = cursor.getColumnCount();
            String[] ss = new String[size];
            while (cursor.moveToNext()) {
                VideoMsg g = new VideoMsg();
                for (int i = 0; i < size; i++) {
                    ss[i] = cursor.getString(i);
                }
                // Integer.parseInt on the id text; a NULL or non-numeric id ends the read here,
                // and the caller gets the videos mapped before it.
                g.setId(Integer.parseInt(ss[0]));
                g.setType(ss[1]);
                g.setTitle(ss[2]);
                g.setUrl(ss[3]);
                g.setLatitude(ss[4]);
                g.setLongitude(ss[5]);
                g.setTime(ss[6]);
                l.add(g);

            }
            cursor.close();
        } catch (Exception e) {

        }
        return l;
    }

    /**
     * 获取通知
     *
     * @return
     */
    public List<Notice> getNotices() {
        List<Notice> l = null;
        try {
            db = dbHelper.getDB();
            l = new ArrayList<Notice>();
            String sql = "SELECT title,content,publishtime,id FROM notice_list";
            Cursor cursor = db.rawQuery(sql, null);
            int size = cursor.getColumnCount();
            String[] ss = new String[size];
            while (cursor.moveToNext()) {
                Notice g = new Notice();
                for (int i = 0; i < size; i++) {
                    ss[i] = cursor.getString(i);
                }
                // id is the last selected column, so it sits at index 3 even though insertNotice
                // writes it first.
                g.setTitle(ss[0]);
                g.setContent(ss[1]);
                g.setPublishtime(ss[2]);
                g.setId(ss[3]);
                l.add(g);

            }
            cursor.close();
        } catch (Exception e) {

        }
        return l;
    }

    /**
     * 获取天气
     *
     * @return
     */
    public List<Weather> getWeather() {
        List<Weather> l = null;
        try {
            db = dbHelper.getDB();
            l = new ArrayList<Weather>();
            String sql = "SELECT date,temp,tempc,local,pm25,hint FROM weather";
            Cursor cursor = db.rawQuery(sql, null);
            int size = cursor.getColumnCount();
            String[] ss = new String[size];
            while (cursor.moveToNext()) {
                Weather g = new Weather();
                for (int i = 0; i < size; i++) {
                    ss[i] = cursor.getString(i);
                }
                g.setDate(ss[0]);
                g.setTemp(ss[1]);
                g.setTempc(ss[2]);
                g.setLocal(ss[3]);
                g.setPm25(ss[4]);
                g.setHint(ss[5]);
                l.add(g);

            }
            cursor.close();
        } catch (Exception e) {

        }
        return l;
    }

    /**
     * 通过网关查询警报信息
     *
     * @return
     */
    public List<Warning> getWarnings(String id) {
        List<Warning> l = null;
        try {
            db = dbHelper.getDB();
            l = new ArrayList<Warning>();
            String sql = "SELECT gwid,deviceno,deviceid,typeno FROM warning_list"
                    + " where gwid=?";
            // String.valueOf on a String returns it unchanged, and a null id becomes the text
            // "null", which is then bound as an ordinary value.
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
            int size = cursor.getColumnCount();
            String[] ss = new String[size];
            while (cursor.moveToNext()) {
                Warning w = new Warning();
                for (int i = 0; i < size; i++) {
                    ss[i] = cursor.getString(i);
                }
                w.setGwid(ss[0]);
                w.setDeviceno(ss[1]);
                w.setDeviceid(ss[2]);
                w.setTypeno(ss[3]);
                l.add(w);
            }
            cursor.close();
        } catch (Exception e) {
            // Here the stack trace is printed, but as in the other queries the caller still
            // receives whatever rows were mapped before the failure.
            e.printStackTrace();

        }
        return l;
    }

    /**
     * 按网关、设备编号、设备id依次匹配查询警报信息
     *
     * @return
     */
    public List<Warning> getWarningsByArgs(String[] strings) {
        List<Warning> l = null;
        try {
            db = dbHelper.getDB();
            l = new ArrayList<Warning>();
            // Filtering happens in Java rather than SQL: every warning row is read and tested
            // against strings as a prefix of (gwid, deviceno, deviceid).
            String sql = "SELECT gwid,deviceno,deviceid,typeno FROM warning_list";
            Cursor cursor = db.rawQuery(sql, null);
            int size = cursor.getColumnCount();
            String[] ss = new String[size];
            while (cursor.moveToNext()) {
                Warning w = new Warning();
                for (int i = 0; i < size; i++) {
                    ss[i] = cursor.getString(i);
                }
                // The array length chooses how many leading columns must match: {"5"} keeps all
                // warnings of gateway 5, {"5","2"} also requires deviceno 2, and {"5","2","9"}
                // also requires deviceid 9. A length of 0 or above 3 hits no case, so the result
                // is empty.
                switch (strings.length) {
                    case 1:
                        if (ss[0].equals(strings[0])) {
                            w.setGwid(ss[0]);
                            w.setDeviceno(ss[1]);
                            w.setDeviceid(ss[2]);
                            w.setTypeno(ss[3]);
                            l.add(w);
                        }
                        break;

                    case 2:
                        // The non-short-circuit & evaluates every equals, so a null in any
                        // compared column throws even after an earlier test has failed; the catch
                        // then returns the rows gathered so far.
                        if ((ss[0].equals(strings[0])) & (ss[1].equals(strings[1]))) {
                            w.setGwid(ss[0]);
                            w.setDeviceno(ss[1]);
                            w.setDeviceid(ss[2]);
                            w.setTypeno(ss[3]);
                            l.add(w);
                        }
                        break;
                    case 3:
                        if ((ss[0].equals(strings[0])) & (ss[1].equals(strings[1])) & (ss[2].equals(strings[2]))) {
                            w.setGwid(ss[0]);
                            w.setDeviceno(ss[1]);
                            w.setDeviceid(ss[2]);
                            w.setTypeno(ss[3]);
                            l.add(w);
                        }
                        break;
                }
            }
            cursor.close();
        } catch (Exception e) {

        }
        return l;
    }

    /**
     * 获取配置
     *
     * @return
     */
    public List<SettingConfigure> getConfigures() {
        List<SettingConfigure> l = null;
        try {
            db = dbHelper.getDB();
            l = new ArrayList<SettingConfigure>();
            String sql = "SELECT cmdTitle,cmdData,isExpand,selectMem,nextConfig FROM config_list";
            Cursor cursor = db.rawQuery(sql, null);
            int size = cursor.getColumnCount();
            String[] ss = new String[size];
            while (cursor.moveToNext()) {
                SettingConfigure g = new SettingConfigure();
                for (int i = 0; i < size; i++) {
                    ss[i] = cursor.getString(i);
                }
                g.setCmdTitle(ss[0]);
                g.setCmdData(ss[1]);
                // selectMem, at position 3 of the SELECT list, is read with getInt rather than
                // from the string array; positions 2 and 4 are read into ss but not mapped.
                g.setSelectNum(cursor.getInt(3));
                l.add(g);
            }
            cursor.close();
        } catch (Exception e) {

        }
        return l;
    }

    /**
     * 获取设备类型
     *
     * @return
     */
    public List<DeviceTypeList> getDeviceTypes() {
        List<DeviceTypeList> l = null;
        try {
            db = dbHelper.getDB();
            l = new ArrayList<DeviceTypeList>();
            String sql = "SELECT devicetype,devicealarmnum,devicestatus,imgid,deviceno," +
                    "deviceName,gwid FROM device_type_list";
            Cursor cursor = db.rawQuery(sql, null);
            int size = cursor.getColumnCount();
            String[] ss = new String[size];
            while (cursor.moveToNext()) {
                DeviceTypeList g = new DeviceTypeList();
                for (int i = 0; i < size; i++) {
                    ss[i] = cursor.getString(i);
                }
                g.setDevicetype(ss[0]);
                g.setDevicealarmnum(ss[1]);
                g.setDevicestatus(ss[2]);
                // imgid, at position 3, is parsed to an int, while gwid comes last at position 6
                // although insertDeviceType writes it first.
                g.setImgid(Integer.parseInt(ss[3]));
                g.setDeviceno(ss[4]);
                g.setDeviceName(ss[5]);
                g.setGwid(ss[6]);
                l.add(g);
            }
            cursor.close();
        } catch (Exception e) {

        }
        return l;
    }

    /**
     * 查询提示信息
     *
     * @return
     */
    public List<Hint> getHint(String id) {
        List<Hint> l = null;
        try {
            db = dbHelper.getDB();
            l = new ArrayList<Hint>();
            // Only gwid is selected, so each returned Hint carries just its gwid, and the list
            // size equals the number of hints stored for that gateway.
            String sql = "SELECT gwid from hint_list where gwid=?";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
            int size = cursor.getColumnCount();
            String[] ss = new String[size];
            while (cursor.moveToNext()) {
                Hint h = new Hint();
                for (int i = 0; i < size; i++) {
                    ss[i] = cursor.getString(i);
                }
                h.setGwid(ss[0]);
                l.add(h);
            }
            cursor.close();
        } catch (Exception e) {

        }
        return l;
    }

    /**
     * 查询提示信息
     *
     * @return
     */
    public List<Hint> getHints() {
        List<Hint> l = null;
        try {
            db = dbHelper.getDB();
            l = new ArrayList<Hint>();
            String sql = "SELECT id,type,title,content,publishtime,gwname FROM hint_list";
            Cursor cursor = db.rawQuery(sql, null);
            int size = cursor.getColumnCount();
            String[] ss = new String[size];
            while (cursor.moveToNext()) {
                Hint h = new Hint();
                for (int i = 0; i < size; i++) {
                    ss[i] = cursor.getString(i);
                }
                // gwid is not in this SELECT, so hints returned here have no gwid set by this
                // method; the id text is parsed with Integer.parseInt.
                h.setId(Integer.parseInt(ss[0]));
                h.setType(ss[1]);
                h.setTitle(ss[2]);
                h.setContent(ss[3]);
                h.setPublishtime(ss[4]);
                h.setGwname(ss[5]);
                l.add(h);
            }
            cursor.close();
        } catch (Exception e) {

        }
        return l;
    }

    /**
     * 查询网关状态
     *
     * @return
     */
    public GWStatus getGWStatus(String id) {
        // A fresh GWStatus is returned even when nothing matches, so callers get an object with
        // unset fields rather than null.
        GWStatus gs = new GWStatus();
        try {
            db = dbHelper.getDB();
            String sql = "SELECT * FROM gwstatus_list where gwid=?";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
            // SELECT * is read by position, taking columns 0, 1 and 2 as gwid, status and time, so
            // this relies on the table declaring them in that order; only the first matching row
            // is used.
            if (cursor.moveToFirst()) {
                gs.setGwid(cursor.getString(0));
                gs.setStatus(cursor.getString(1));
                gs.setTime(cursor.getString(2));
            }
            cursor.close();
        } catch (Exception e) {

        }
        return gs;
    }

    /**
     * 按发布时间倒序查询提示信息
     *
     * @return
     */
    public List<Hint> getHintsDesc() {
        // The query runs outside the try, so failures from getDB or rawQuery reach the caller,
        // while errors during mapping are swallowed and the rows collected so far are returned.
        db = dbHelper.getDB();
        List<Hint> l = new ArrayList<Hint>();
        String sql = "SELECT * FROM hint_list ORDER BY publishtime DESC";
        Cursor cursor = db.rawQuery(sql, null);
        int size = cursor.getColumnCount();
        String[] ss = new String[size];
        try {
            while (cursor.moveToNext()) {
                Hint h = new Hint();
                for (int i = 0; i < size; i++) {
                    ss[i] = cursor.getString(i);
                }
                // SELECT * positions 0 to 6 are taken as id, gwid, type, title, content,
                // publishtime and gwname, which relies on the table declaring its columns in that
                // order.
                h.setId(Integer.parseInt(ss[0]));
                h.setGwid(ss[1]);
                h.setType(ss[2]);
                h.setTitle(ss[3]);
                h.setContent(ss[4]);
                h.setPublishtime(ss[5]);
                h.setGwname(ss[6]);
                l.add(h);
            }
            cursor.close();
        } catch (Exception e) {

        }
        return l;
    }

    /**
     * 根据网关id更新状态为已读
     *
     * @param warning
     */
    public void updateWarning(Warning warning) {
        db = dbHelper.getDB();
        ContentValues cv = new ContentValues();
        cv.put("hasRead", 1);
        // The where clause uses only gwid, so every warning of that gateway gets hasRead set to 1,
        // not just the warning passed in; hasRead is not among the columns getWarnings selects.
        db.update("warning_list", cv, "gwid=?", new String[]{warning.getGwid()});
    }

    public String getLanguage(String id){
        // Returns "" when no gateway row has this id; otherwise it returns the stored text, which
        // is null for a NULL language column.
        String str = "";
        db = dbHelper.getDB();
        String sql = "SELECT language FROM gw_device_list where id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            str = cursor.getString(0);
        }
        cursor.close();
        return str;
    }

    /**
     * 数据大小
     *
     * @return
     */
    public int szie() {
        int num = 0;
        db = dbHelper.getDB();
        // Counts every hint_list row regardless of gateway.
        String sql = "select count(*) as n from hint_list";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            num = cursor.getInt(0);
        }
        cursor.close();
        return num;
    }

    /**
     * 根据id来确定数据库中数据是否不存在
     *
     * @param msg_id
     * @return
     */
    public boolean msgId(String msg_id) {
        db = dbHelper.getDB();
        int msg_size = 0;
        String sql = "SELECT COUNT(*)  FROM hint_list where id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(msg_id)});
        if (cursor.moveToFirst()) {
            msg_size = cursor.getInt(0);
        }
        cursor.close();
        // true means the id is absent: a count of 0 gives true and any positive count gives false,
        // so with two rows carrying id "42" the result is false.
        return msg_size > 0 ? false : true;
    }


    /**
     * 判断指定id的记录是否恰好有一条
     *
     * @param msg_id
     * @return
     */
    public boolean msg_size(String msg_id) {
        db = dbHelper.getDB();
        int msg_size = 0;
        String sql = "SELECT COUNT(*)  FROM hint_list where id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(msg_id)});
        if (cursor.moveToFirst()) {
            msg_size = cursor.getInt(0);
        }
        cursor.close();
        // true only for a count of exactly 1; with two rows carrying the same id, both this method
        // and msgId return false.
        return msg_size == 1 ? true : false;
    }

    /**
     * 删除指定记录
     *
     * @param table
     * @param key
     * @param id
     */
    public void deleteSignle(String table, String key, String[] id) {
        db = dbHelper.getDB();
        // key is spliced into the where clause as a column name and id supplies the value for its
        // single placeholder, so id should hold exactly one element; ("hint_list", "id", {"42"})
        // deletes the hint rows whose id is 42.
        db.delete(table, key + "=?", id);
    }


    /**
     * 删除警报
     * @param deviceid
     * @param typeno
     */
    public void deleteWaring(String deviceid,String typeno) {
        db = dbHelper.getDB();
        String sql = "delete from warning_list where typeno=?" +
                " and deviceid=?";
        // Bind values follow the placeholders, typeno first and deviceid second, which is the
        // reverse of the parameter order.
        db.execSQL(sql, new Object[]{String.valueOf(typeno), String.valueOf(deviceid)});
    }


    /**
     * 删除网关的全部警报
     *
     * @param id
     */
    public void deleteWaring(String id) {
        db = dbHelper.getDB();
        String sql = "delete from warning_list where gwid=?";
        // Removes every warning of one gateway, whatever its device.
        db.execSQL(sql, new Object[]{String.valueOf(id)});
    }


    /**
     * 删除指定设备的警报
     *
     * @param id
     */
    public void deleteWaringById(String id, String cmd, String ipc) {
        db = dbHelper.getDB();
        String sql = "delete from warning_list where gwid=?"
                + " and " + "deviceno=?" + " and " + "deviceid =?";
        // id, cmd and ipc bind to gwid, deviceno and deviceid in that order, and a row is removed
        // only when all three match.
        db.execSQL(sql, new Object[]{String.valueOf(id), String.valueOf(cmd), String.valueOf(ipc)});
    }

    /**
     * 按网关id删除警报
     *
     * @param id
     */
    public void deleteNotice(String id) {
        db = dbHelper.getDB();
        String sql = "delete from warning_list where gwid=?";
        // The statement targets warning_list by gwid, the same as deleteWaring(String), so
        // notice_list rows are left as they are.
        db.execSQL(sql, new Object[]{String.valueOf(id)});
    }

    /**
     * 清空消息
     *
     * @param table
     */
    public void clear(String table) {
        db = dbHelper.getDB();
        // A null where clause deletes every row of the table; errors reach the caller, unlike in
        // clearTable.
        db.delete(table, null, null);
    }

    /**
     * 清空消息
     *
     * @param tablename
     */
    public void clearTable(String tablename) {
        try {
            db = dbHelper.getDB();
            // The table name is joined into the statement text, and any error, such as an unknown
            // table, is swallowed.
            String sql = "delete from " + tablename;
            db.execSQL(sql);
        } catch (Exception e) {
        }
    }

    /**
     * 更新
     *
     * @param tableName
     * @param values
     * @param key
     * @param id
     */
    public void update(String tableName, ContentValues values, String key, String[] id) {
        db = dbHelper.getDB();
        // key + "=?" forms a one-placeholder where clause, so id carries one value, and every row
        // that matches receives the new values.
        db.update(tableName, values, key + "=?", id);
    }

    /**
     * 根据id查找公告
     *
     * @param id
     */
    public Notice getNoticeById(String id) {
        Notice n = null;
        // A linear scan over all stored notices returns the first whose id equals the argument, or
        // null when none does.
        List<Notice> l = getNotices();
        for (int i = 0; i < l.size(); i++) {
            if (l.get(i).getId().equals(id)) {
                n = l.get(i);
                break;
            }
        }
        return n;
    }

    /**
     * 根据gwid查找网关设备
     *
     * @param id
     */
    public GWList getGWListById(int id) {
        GWList g = null;
        // Same scan over every gateway using int comparison; the result is null when no gateway
        // has this id.
        List<GWList> l = getGWDLists();
        for (int i = 0; i < l.size(); i++) {
            if (l.get(i).getId() == id) {
                g = l.get(i);
                break;
            }
        }
        return g;
    }
}
