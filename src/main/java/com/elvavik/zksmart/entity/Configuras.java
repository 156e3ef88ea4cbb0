/*
 * Builds the fixed menus of settings entries that a settings screen can show. Each menu is a list
 * of SettingConfigure items whose titles are read from the app's string resources through the
 * stored Context. Every getter creates a new list on each call, so a caller may edit or reorder
 * the list it gets without affecting later calls. Titles follow whatever resource configuration
 * the Context has at the moment of the call. Entries differ only in title and in the isExpand flag
 * passed first. Whichever constructor is used, cmdData and nextConfig start null and the selection
 * index starts at 0.
 */
package com.elvavik.zksmart.entity;

import android.content.Context;

import com.elvavik.zksmart.R;

import java.util.ArrayList;
import java.util.List;

public class Configuras {
	/**
	 * Every list method reads this field, and only for getString lookups, so a null Context makes
	 * each of them throw a NullPointerException.
	 */
	private Context context;

	/**
	 * Only stores the Context, so resource reads happen later, once per list call, and pick up the
	 * locale in effect at that time.
	 */
	public Configuras(Context context) {
		this.context = context;
	}
	/**
	 * Top-level menu of 19 entries. The entry at index 0 and the thirteen from index 6 to 18 are
	 * built with isExpand true. The five at indexes 1 to 5 (arm delay, alarm delay, disarm delay,
	 * siren volume, siren close time) are built with isExpand false.
	 */
	public List<SettingConfigure> getFirstConfig(){
		// A fresh ArrayList per call; the caller owns it and may change it freely.
		List<SettingConfigure> list = new ArrayList<SettingConfigure>();
		// The order of these add calls fixes each entry's index. For example, the siren volume
		// entry is at index 4 because four entries are added before it.
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_language), null, null, 0));
		// First of the five consecutive entries built with isExpand false.
		list.add(new SettingConfigure(false, context.getString(R.string.Configuras_host_arm_delay), null, null, 0));
		list.add(new SettingConfigure(false, context.getString(R.string.Configuras_host_alarm_delay), null, null, 0));
		list.add(new SettingConfigure(false, context.getString(R.string.Configuras_host_disarm_delay), null, null, 0));
		list.add(new SettingConfigure(false, context.getString(R.string.Configuras_host_siren_volume), null, null, 0));
		list.add(new SettingConfigure(false, context.getString(R.string.Configuras_host_siren_close_time), null, null, 0));
		// From this entry to the end of the list, every entry is built with isExpand true again.
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_room_temperature_alarm), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_wireless_accessories), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_visual_intercom), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_phone_net), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_inquire_set_function), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_siren_status), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_modify_time), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_wifi_set), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_move_address), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_sms_dail_number), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_system_password), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_unlock_shield), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_host_address), null, null, 0));
		return list;
	}
	
	/**
	 * Seven category entries, all with isExpand true, built through the five-argument constructor
	 * with null data, a null next level and selection 0.
	 */
	public List<SettingConfigure> getWirelessConfig(){
		List<SettingConfigure> list = new ArrayList<SettingConfigure>();
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_remote), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_emergency_button), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_medical_help), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_fire_alarm), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_illegal_invasion), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_water_alarm), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_another), null, null, 0));
		return list;
	}
	
	/**
	 * Holds the same seven titles as getWirelessConfig, in the same order, plus two more entries,
	 * for nine in total. It uses the two-argument constructor, which leaves cmdData, nextConfig
	 * and nextConfigJson null and selectNum 0, the same state as the five-argument calls
	 * elsewhere.
	 */
	public List<SettingConfigure> getVisualTallConfig(){
		List<SettingConfigure> list = new ArrayList<SettingConfigure>();
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_remote)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_emergency_button)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_medical_help)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_fire_alarm)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_illegal_invasion)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_water_alarm)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_another)));
		// This entry and the next carry an empty title and no data. They still count toward the
		// size, so the list has nine items rather than seven, and indexes 7 and 8 hold them.
		list.add(new SettingConfigure(true, ""));
		list.add(new SettingConfigure(true, ""));
		return list;
	}

	/**
	 * Twenty query entries, each built with isExpand true. The order of the add calls sets their
	 * indexes: the Configuras_host_set_inquiry_gsm title is at index 0 and the
	 * Configuras_host_set_inquiry_anybody_hint title is at index 19.
	 */
	public List<SettingConfigure> getSettingQereyConfig(){
		List<SettingConfigure> list = new ArrayList<SettingConfigure>();
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_set_inquiry_gsm), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_set_inquiry_wifi), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_set_inquiry_wireless), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_doorwindow_arm), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_set_inquiry_power), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_set_inquiry_power_open), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_set_sms_hint), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_set_arm_siren), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_set_inquiry_siren_volume), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_set_inquiry_arm_delay_time), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_set_inquiry_alarm_delay_time), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_set_inquiry_diarm_delay_time), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_set_inquiry_siren_long_voice), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_set_inquiry_timing_arm), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_set_inquiry_timing_diarm), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_set_inquiry_timing_home_arm), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_set_inquiry_tcpip), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_set_inquiry_wire_long_alarm), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_set_inquiry_temperature_alarm), null, null, 0));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_set_inquiry_anybody_hint), null, null, 0));
		return list;
	}
	
	/**
	 * Eight numbered entries whose titles come from resources suffixed _1 to _8, added in
	 * ascending order. The entry for suffix n therefore sits at index n - 1; for example, the _3
	 * title is at index 2.
	 */
	public List<SettingConfigure> getDangerConfig(){
		List<SettingConfigure> list = new ArrayList<SettingConfigure>();
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_emergency_button_1)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_emergency_button_2)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_emergency_button_3)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_emergency_button_4)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_emergency_button_5)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_emergency_button_6)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_emergency_button_7)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_emergency_button_8)));
		return list;
	}
	
	/**
	 * Same eight-entry pattern as getDangerConfig, using the medical call titles; index n - 1
	 * holds the title for suffix n.
	 */
	public List<SettingConfigure> getMedicalConfig(){
		List<SettingConfigure> list = new ArrayList<SettingConfigure>();
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_medical_call_1)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_medical_call_2)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_medical_call_3)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_medical_call_4)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_medical_call_5)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_medical_call_6)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_medical_call_7)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_medical_call_8)));
		return list;
	}
	
	/**
	 * Same eight-entry pattern for the fire alarm titles; for example, index 7 holds the _8 title.
	 */
	public List<SettingConfigure> getFireAlarmConfig(){
		List<SettingConfigure> list = new ArrayList<SettingConfigure>();
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_fire_alarm_1)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_fire_alarm_2)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_fire_alarm_3)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_fire_alarm_4)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_fire_alarm_5)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_fire_alarm_6)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_fire_alarm_7)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_fire_alarm_8)));
		return list;
	}
	
	/**
	 * Builds the same seven titles, in the same order, as getWirelessConfig and the first seven
	 * entries of getVisualTallConfig. It does not add the two trailing empty-title entries.
	 */
	public List<SettingConfigure> getNetworkConfig(){
		List<SettingConfigure> list = new ArrayList<SettingConfigure>();
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_remote)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_emergency_button)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_medical_help)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_fire_alarm)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_illegal_invasion)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_water_alarm)));
		list.add(new SettingConfigure(true, context.getString(R.string.Configuras_host_another)));
		return list;
	}
	
	/**
	 * Six language choices in a fixed order, all with isExpand false. Each entry holds only its
	 * localized title, so the index is the one identifier that stays the same across locales; for
	 * example, English is at index 1.
	 */
	public List<SettingConfigure> getLanguageConfig(){
		List<SettingConfigure> list = new ArrayList<SettingConfigure>();
		list.add(new SettingConfigure(false, context.getString(R.string.Configuras_host_chinese), null, null, 0));
		list.add(new SettingConfigure(false, context.getString(R.string.Configuras_host_english), null, null, 0));
		list.add(new SettingConfigure(false, context.getString(R.string.Configuras_host_spanish), null, null, 0));
		list.add(new SettingConfigure(false, context.getString(R.string.Configuras_host_russian), null, null, 0));
		list.add(new SettingConfigure(false, context.getString(R.string.Configuras_host_french), null, null, 0));
		list.add(new SettingConfigure(false, context.getString(R.string.Configuras_host_german), null, null, 0));
		return list;
	}
	
	/**
	 * Three siren levels in the order low, middle, high, all with isExpand false. Only the title
	 * is set, so index 0, 1 or 2 is what tells the levels apart in any locale.
	 */
	public List<SettingConfigure> getVolumeConfig(){
		List<SettingConfigure> list = new ArrayList<SettingConfigure>();
		list.add(new SettingConfigure(false, context.getString(R.string.Configuras_host_siren_low), null, null, 0));
		list.add(new SettingConfigure(false, context.getString(R.string.Configuras_host_siren_middle), null, null, 0));
		list.add(new SettingConfigure(false, context.getString(R.string.Configuras_host_siren_high), null, null, 0));
		return list;
	}
}
