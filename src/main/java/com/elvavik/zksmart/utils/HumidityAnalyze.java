/*
 * Maps a humidity reading given as text to a localized comfort word from string resources. The
 * strings are read through a Context held in a static field that every instance shares.
 */
package com.elvavik.zksmart.utils;

import android.content.Context;

import com.elvavik.zksmart.R;

public class HumidityAnalyze {

	private static Context context;
	private static HumidityAnalyze analyze = new HumidityAnalyze(context);
	public HumidityAnalyze(Context context){
		HumidityAnalyze.context = context;
	}
	
	public static HumidityAnalyze getAnalyze(){
		return analyze;
	}
	
	public String getHumidity(String str_humidity){
		String temperement = "";
		
		try{
			if(str_humidity != null){
				// Bands are (0,18) dry, [18,36) comfortable, [36,54) suitable and [54,76) wet;
				// anything else, including 0, negatives and NaN, is very wet. For example, 40
				// gives the suitable text. Text that can't be parsed is caught below and returns
				// the empty string.
				float humidity = Float.parseFloat(str_humidity);
				if(humidity > 0 && humidity < 18){
					temperement = context.getString(R.string.HumidityAnalyze_dry);
				}else if(humidity >= 18 && humidity < 36){
					temperement = context.getString(R.string.HumidityAnalyze_comfortable);
				}else if(humidity >= 36 && humidity < 54){
					temperement = context.getString(R.string.HumidityAnalyze_Suitable);
				}else if(humidity >= 54 && humidity < 76){
					temperement = context.getString(R.string.HumidityAnalyze_wet);
				}else{
					temperement = context.getString(R.string.HumidityAnalyze_very_wet);
				}
			}else{
				temperement = "";
			}
		}catch(Exception ex){
			
		}
		
		return temperement;
	}
	
}
