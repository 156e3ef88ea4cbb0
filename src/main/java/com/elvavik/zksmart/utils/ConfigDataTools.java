/*
 * Builds and saves the settings menu kept in the UserConfigs.json file on external storage. The
 * three- and five-argument constructors load that file through ConfigAnalyze into mConfig and keep
 * its entry list in localConfigData. localConfig and localWirelessAll then select entries by
 * parent id or expand a value range, give them localized titles through setTitle, fill the
 * caller's data list, and signal the handler with code 8. saveConfig and saveWirelessConfig merge
 * edits from data back into localConfigData and rewrite the whole file as Gson JSON; if the write
 * throws, they post code 5 with a failure text.
 */
package com.elvavik.zksmart.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.zksmart.R;
import com.elvavik.zksmart.entity.CmdData;
import com.elvavik.zksmart.entity.Config;
import com.elvavik.zksmart.entity.ConfigData;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ConfigDataTools {
    /**
     * Parent id whose children localConfig lists; 0, the default, selects the top level and also
     * adds the reset and about entries when the file lacks them.
     */
    private int id = 0;
    private Context context;
    private Handler handler;
    /**
     * Entry the tools act on: its value gives the range for localWirelessAll and getList, its
     * status holds the saved accessory list, and its id picks the entry saveWirelessConfig writes
     * to.
     */
    private ConfigData cd;
    private Config mConfig;
    /**
     * data is the caller's list, filled in place by the list methods and read back by the save
     * methods; localConfigData is the full entry list from the file.
     */
    private List<ConfigData> localConfigData, data;

    public ConfigDataTools(Context ctx, Handler h, List<ConfigData> al, List<ConfigData> dl, ConfigData c) {
        context = ctx;
        handler = h;
        cd = c;
        data = dl;
        localConfigData = al;
        // The al argument is replaced right after by the list read from the file, so the file
        // decides localConfigData, not the caller.
        mConfig = ConfigAnalyze.init(ctx, "sdcard/ZkSmart/file/UserConfigs.json").getConfig();
        localConfigData = mConfig.getConfig();
    }

    public ConfigDataTools(Context ctx, Handler h, List<ConfigData> al, List<ConfigData> dl, int id) {
        context = ctx;
        handler = h;
        data = dl;
        localConfigData = al;
        // Chooses which level localConfig lists: 0 for the top menu, otherwise the children of
        // this entry id.
        this.id = id;
        mConfig = ConfigAnalyze.init(ctx, "sdcard/ZkSmart/file/UserConfigs.json").getConfig();
        localConfigData = mConfig.getConfig();
    }

    /**
     * Loads no file and sets no handler or lists, so only getList, setTitle and getNextLev work on
     * an object built this way; the other public methods read fields this constructor leaves
     * unset.
     */
    public ConfigDataTools(Context mainContext, ConfigData cd) {
        context = mainContext;
        this.cd = cd;
    }

    /**
     * Wireless accessory list
     */
    public void localWirelessAll() {
        // Re-reads the list from the mConfig loaded by the constructor; the file itself is not
        // read again here.
        localConfigData = mConfig.getConfig();
        List<CmdData> cds = null;
        // An empty status means no saved accessory list; otherwise it is a JSON array of CmdData,
        // as written by saveWirelessConfig.
        if (!"".equals(cd.getStatus())) {
            String s = cd.getStatus();
            Type type = new TypeToken<List<CmdData>>() {
            }.getType();
            cds = new Gson().fromJson(s, type);
        }
        // Value has the form "min,max"; with "1,16" the loop makes 16 entries numbered "01" to
        // "16", padded to the length of the max text.
        String[] l = cd.getValue().split(",");
        int min = Integer.parseInt(l[0]), max = Integer.parseInt(l[1]);

        for (int i = min; i <= max; i++) {

            // This local cd shadows the field, so the field is reached as this.cd inside the loop.
            ConfigData cd = new ConfigData();
            cd.setType("8");
            String t = padLeft(String.valueOf(i), l[1].length(), "0");
            cd.setCmdtitle(t);
            CmdData cmd = new CmdData();
            cmd.setFuncationCode(this.cd.getCmddata().getFuncationCode());
            cmd.setCommondno(t);

            // Ids 21 to 27 pick a localized name prefix; any other id reuses the entry's own
            // title, so id 23 with number 05 gets the detector text followed by 05.
            if (this.cd.getId() == 21) {
                cmd.setName(context.getString(R.string.Configuras_host_remote) + t);
            } else if (this.cd.getId() == 22) {
                cmd.setName(context.getString(R.string.Configuras_host_emergency_sos) + t);
            } else if (this.cd.getId() == 23) {
                cmd.setName(context.getString(R.string.ConfigDataTools_detector) + t);
            } else if (this.cd.getId() == 24) {
                cmd.setName(context.getString(R.string.ConfigDataTools_fire) + t);
            } else if (this.cd.getId() == 25) {
                cmd.setName(context.getString(R.string.Configuras_host_medical_sos) + t);
            } else if (this.cd.getId() == 26) {
                cmd.setName(context.getString(R.string.Configuras_host_water_detector) + t);
            } else if (this.cd.getId() == 27) {
                cmd.setName(context.getString(R.string.Configuras_host_visual_door_bell) + t);
            } else {
                cmd.setName(this.cd.getCmdtitle() + t);
            }

            // The title starts equal to the name, so both show the same text until a saved entry
            // replaces them below.
            cmd.setTitle(cmd.getName());
            cd.setCmddata(cmd);
            data.add(cd);
        }

        // Each saved command overwrites every entry in data with the same number, including
        // entries data held before this call, so saved names and values survive a rebuild; saved
        // items with no number or no match are dropped.
        if (cds != null) {
            for (int i = 0; i < cds.size(); i++) {
                CmdData d = cds.get(i);
                for (int j = 0; j < data.size(); j++) {
                    ConfigData c = data.get(j);
                    if (d.getCommondno() != null && d.getCommondno().equals(c.getCmddata().getCommondno())) {

                        data.get(j).getCmddata().setData(d.getData());
                        data.get(j).getCmddata().setName(d.getName());
                        data.get(j).getCmddata().setBool(d.getBool());
                        data.get(j).getCmddata().setTitle(d.getTitle());
                        data.get(j).getCmddata().setCommondno(d.getCommondno());
                        data.get(j).getCmddata().setFuncationCode(d.getFuncationCode());

                    }

                }
            }

        }


        // Code 8 tells the handler that data is ready to show.
        handler.sendEmptyMessage(8);

    }

    /**
     * Local Config
     */
    public void localConfig() {
        // These flags record whether the file already has entries with ids 4 and 5, at any level,
        // not only at the top.
        boolean reset = false, about = false;
        if (id == 0) {
            for (ConfigData cd : localConfigData) {
                if (cd.getParentid() == 0) {
                    // Top-level entries get their title in the current language before being
                    // listed.
                    setTitle(cd);
                    data.add(cd);
                }
                if (cd.getId() == 4)
                    reset = true;
                if (cd.getId() == 5)
                    about = true;
            }

            // A missing reset entry is added with type 7, and below it a missing about entry with
            // type 1, both top-level with empty status, so they come after the entries from the
            // file.
            if (!reset) {
                ConfigData configData = new ConfigData();
                configData.setType("7");
                configData.setCmdtitle(context.getString(R.string.Configuras_reset_settings));
                configData.setParentid(0);
                configData.setId(4);
                configData.setStatus("");
                data.add(configData);
            }

            if (!about) {
                ConfigData configData = new ConfigData();
                configData.setType("1");
                configData.setCmdtitle(context.getString(R.string.Configuras_about_gateway));
                configData.setParentid(0);
                configData.setId(5);
                configData.setStatus("");
                data.add(configData);
            }

        } else {
            // A non-zero id lists only that entry's direct children, with no extra entries added.
            for (ConfigData cd : localConfigData) {
                if (cd.getParentid() == id) {
                    setTitle(cd);
                    data.add(cd);
                }
            }
        }
        // Sent from both branches, even when no entry matched and data gained nothing.
        handler.sendEmptyMessage(8);
    }

    /**
     * Reads the file afresh, leaving mConfig and data untouched, and returns that Config with its
     * list cut to the children of id, titled by setTitle; other Config fields stay as read, and an
     * empty or missing list gives an empty list.
     */
    public Config getNextLev(int id) {
        List<ConfigData> l = new ArrayList<>();
        Config config = ConfigAnalyze.init(context, "sdcard/ZkSmart/file/UserConfigs.json").getConfig();
        List<ConfigData> list = config.getConfig();
        if (list != null && list.size() > 0) {
            for (ConfigData data : list) {
                if (data.getParentid() == id) {
                    setTitle(data);
                    l.add(data);
                }
            }
        }
        config.setConfig(l);
        return config;
    }

    /**
     * Local Save Config
     */
    public void saveConfig() {

        // Each edited entry replaces the file entry with the same id; the replacement is appended
        // at the end of localConfigData, so the saved order differs from the loaded order.
        for (int i = 0; i < data.size(); i++) {
            ConfigData d = data.get(i);
            for (int j = 0; j < localConfigData.size(); j++) {
                ConfigData c = localConfigData.get(j);
                if (d.getId() == c.getId()) {
                    localConfigData.remove(j);
                    localConfigData.add(d);
                }
            }

        }
        try {
            // The whole config is written, not only changed entries, and replaces the file's
            // previous content.
            File file = new File("sdcard/ZkSmart/file/UserConfigs.json");
            mConfig.setConfig(localConfigData);
            byte[] json = new Gson().toJson(mConfig).getBytes();
            FileOutputStream os = new FileOutputStream(file);
            os.write(json);
            os.close();
        } catch (Exception e) {
            Message msg = Message.obtain();
            msg.what = 5;
            msg.obj = context.getString(R.string.ConfigActivity_Execute_failed);
            handler.sendMessage(msg);
        }

    }

    /**
     * Local Wireless Config Save File
     */
    public void saveWirelessConfig() {

        // Only commands with a name are kept, in data's order; this JSON is what localWirelessAll
        // later reads back from the status.
        List<CmdData> cds = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            ConfigData c = data.get(i);
            if (c.getCmddata().getName() != null)
                cds.add(c.getCmddata());
        }

        String s = new Gson().toJson(cds);


        // The list becomes the status text of the file entry whose id matches cd, so each
        // accessory group keeps its own saved list.
        for (int i = 0; i < localConfigData.size(); i++) {
            if (cd.getId() == localConfigData.get(i).getId()) {
                localConfigData.get(i).setStatus(s);
            }
        }

        try {
            File file = new File("sdcard/ZkSmart/file/UserConfigs.json");
            mConfig.setConfig(localConfigData);
            byte[] json = new Gson().toJson(mConfig).getBytes();
            FileOutputStream os = new FileOutputStream(file);
            os.write(json);
            os.close();
        } catch (Exception e) {
            Message msg = Message.obtain();
            msg.what = 5;
            msg.obj = context.getString(R.string.ConfigActivity_Execute_failed);
            handler.sendMessage(msg);
        }
    }

    /**
     * Prefixes alexin until the text reaches len characters: padLeft("7", 3, "0") gives "007",
     * while text already len long or longer comes back unchanged.
     */
    private String padLeft(String oriStr, int len, String alexin)

    {

        String str = "";

        int strlen = oriStr.length();

        if (strlen < len) {

            for (int i = 0; i < len - strlen; i++) {

                str = alexin + str;

            }

        }

        str = str + oriStr;

        return str;

    }

    /**
     * Builds the choices for a range setting from cd's "min,max" value, padded to the length of
     * the min text; "00,30" yields "00" through "30".
     */
    public List<String> getList() {
        List<String> list = new ArrayList<>();
        String s = cd.getValue();
        String[] l = s.split(",");
        int len = l[0].length();
        int min = Integer.parseInt(l[0]);
        int max = Integer.parseInt(l[1]);

        // Titles are matched against localized strings, so cd's title must be in the current
        // language; the temperature alarm list starts with an extra close choice, which moves
        // every number one index later.
        if (cd.getCmdtitle().equals(context.getString(R.string.Configuras_host_temperature_alarm))) {
            list.add(context.getString(R.string.ConfigDataTools_close));
        }
        for (int i = min; i <= max; i++) {
            // For the siren delay, 0 and 255 are shown as the mute and always-ring labels instead
            // of numbers.
            if (cd.getCmdtitle().equals(context.getString(R.string.Configuras_host_siren_delay_time))) {
                if (i == 0) {
                    list.add(context.getString(R.string.ConfigDataTools_mute));
                } else if (i == 255) {
                    list.add(context.getString(R.string.ConfigDataTools_often_ring));
                } else {
                    list.add(padLeft(String.valueOf(i), len, "0"));
                }
            } else {
                list.add(padLeft(String.valueOf(i), len, "0"));
            }

        }
        return list;
    }

    /**
     * Replaces the title of each known id with text in the current language; ids not listed keep
     * their existing title.
     */
    public void setTitle(ConfigData cd) {
        switch (cd.getId()) {
            case 1:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_language));
                break;
            case 2:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_wireless_accessories));
                break;
            case 3:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_more_setting_item));
                break;
            case 4:
                cd.setCmdtitle(context.getString(R.string.Configuras_reset_settings));
                break;
            case 5:
                cd.setCmdtitle(context.getString(R.string.Configuras_about_gateway));
                break;
            case 11:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_chinese));
                break;
            case 12:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_english));
                break;
            case 14:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_russian));
                break;
            case 15:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_spanish));
                break;
            case 16:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_german));
                break;
            case 17:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_french));
                break;
            case 21:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_remote));
                break;
            case 22:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_emergency_sos));
                break;
            case 23:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_window_door_additonal_detector));
                break;
            case 24:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_gas_smoke_detector));
                break;
            case 25:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_medical_sos));
                break;
            case 26:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_water_detector));
                break;
            case 27:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_visual_door_bell));
                break;
            case 31:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_telephone_net_alarm));
                break;
            case 32:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_wifi_fail_hint));
                break;
            case 33:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_telephone_net_fail_hint));
                break;
            case 34:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_door_window_open_close_hint));
                break;
            case 35:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_power_failure_alarm));
                break;
            case 36:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_arm_disarm_sms_hint));
                break;
            case 37:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_remote_arm_disarm_siren_hint));
                break;
            case 38:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_inside_siren_volume));
                break;
            case 40:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_arm_delay_time));
                break;
            case 41:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_alarm_delay_time));
                break;
            case 42:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_disarm_delay_time));
                break;
            case 43:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_siren_delay_time));
                break;
            case 45:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_wire_zone_on_off_long_alarm));
                break;
            case 46:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_temperature_alarm));
                break;
            case 47:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_someone_in_home_hint));
                break;
            case 48:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_tear_jet));
                break;
            case 49:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_install_address));
                break;
            case 53:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_timing_arm));
                break;
            case 54:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_timing_disarm));
                break;
            case 55:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_timing_arm_home));
                break;
            case 60:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_battery_capacity_low_hint));
                break;
            case 102:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_modify_time));
                break;
            case 104:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_sms_dail_number));
                break;
            case 105:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_admini_password));
                break;
            case 311:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_telephone_net_alarm_close));
                break;
            case 312:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_telephone_net_alarm_open));
                break;
            case 313:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_telephone_net_alarm_smart));
                break;
            case 381:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_siren_low));
                break;
            case 382:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_siren_middle));
                break;
            case 383:
                cd.setCmdtitle(context.getString(R.string.Configuras_host_siren_high));
                break;
            // For ids 1041 to 1046 the stored number, when present, is appended after a colon, as
            // in the first SMS label, then ":", then the number; these cases need a non-null
            // cmddata.
            case 1041:
                if (cd.getCmddata().getData() == null) {
                    cd.setCmdtitle(context.getString(R.string.Configuras_host_sms_no_1));
                } else {
                    cd.setCmdtitle(context.getString(R.string.Configuras_host_sms_no_1) + ":" + cd.getCmddata().getData());
                }
                break;
            case 1042:
                if (cd.getCmddata().getData() == null) {
                    cd.setCmdtitle(context.getString(R.string.Configuras_host_sms_no_2));
                } else {
                    cd.setCmdtitle(context.getString(R.string.Configuras_host_sms_no_2) + ":" + cd.getCmddata().getData());
                }
                break;
            case 1043:
                if (cd.getCmddata().getData() == null) {
                    cd.setCmdtitle(context.getString(R.string.Configuras_host_sms_no_3));
                } else {
                    cd.setCmdtitle(context.getString(R.string.Configuras_host_sms_no_3) + ":" + cd.getCmddata().getData());
                }
                break;
            case 1044:
                if (cd.getCmddata().getData() == null) {
                    cd.setCmdtitle(context.getString(R.string.Configuras_host_dail_no_1));
                } else {
                    cd.setCmdtitle(context.getString(R.string.Configuras_host_dail_no_1) + ":" + cd.getCmddata().getData());
                }
                break;
            case 1045:
                if (cd.getCmddata().getData() == null) {
                    cd.setCmdtitle(context.getString(R.string.Configuras_host_dail_no_2));
                } else {
                    cd.setCmdtitle(context.getString(R.string.Configuras_host_dail_no_2) + ":" + cd.getCmddata().getData());
                }
                break;
            case 1046:
                if (cd.getCmddata().getData() == null) {
                    cd.setCmdtitle(context.getString(R.string.Configuras_host_dail_no_3));
                } else {
                    cd.setCmdtitle(context.getString(R.string.Configuras_host_dail_no_3) + ":" + cd.getCmddata().getData());
                }
                break;
        }


    }
}
