/*
 * Models one settings entry: a title, command data, an expand flag, a selection index and an
 * optional next-level entry. getJson renders the entry as a JSON-style string, reusing a
 * StringBuilder that belongs to the instance.
 */
package com.elvavik.zksmart.entity;

public class SettingConfigure {
	
	private String cmdTitle;
	private String cmdData;
	/**
	 * The explicit false matches Java's default; both argument-taking constructors overwrite it.
	 */
	private boolean isExpand = false;
	private SettingConfigure nextConfig;
	private String nextConfigJson;
	private int selectNum;
	private StringBuilder sb;
	
	
	public SettingConfigure() {
		super();
		sb = new StringBuilder();
	}
	/**
	 * Leaves cmdData, nextConfig and nextConfigJson null and selectNum 0.
	 */
	public SettingConfigure(boolean isExpand,String cmdTitle) {
		this.isExpand = isExpand;
		this.cmdTitle = cmdTitle;
		sb = new StringBuilder();
	}
	
	/**
	 * 
	 * @param isExpand 是否展开
	 * @param cmdTitle 标题
	 * @param cmdData 命令
	 * @param nextConfig 下一级设置
	 * @param selectMem 选中哪条命令
	 */
	public SettingConfigure(boolean isExpand, String cmdTitle, String cmdData, SettingConfigure nextConfig, int selectMem) {
		super();
		this.isExpand = isExpand;
		this.cmdTitle = cmdTitle;
		this.cmdData = cmdData;
		this.nextConfig = nextConfig;
		this.selectNum = selectMem;
		sb = new StringBuilder();
	}
	
	/**
	 * Concatenates the fields as they are. A null cmdData appears as the quoted text "null", and
	 * nextConfigJson is inserted unquoted, so a null value gives a bare null. It reads the
	 * nextConfigJson field, not getNextConfigJson(), so a nextConfig object is nested only if its
	 * JSON was stored with setNextConfigJson. Example: title A, no data, isExpand true, selection
	 * 2 gives
	 * {"cmdTitle":"A","cmdData":"null","isExpand":true,"nextConfigJson":null,"selectMem":2}.
	 */
	public String getJson(){
		// Clears the text left by any earlier call before appending.
		sb.setLength(0);
		sb.append("{\"cmdTitle\":\""+cmdTitle+"\",\"cmdData\":\""+cmdData+"\",\"isExpand\":"+isExpand+",\"nextConfigJson\":"+nextConfigJson+",\"selectMem\":"+selectNum+"}");
		return sb.toString();
	}
	
	
	public String getCmdData() {
		return cmdData;
	}
	public void setCmdData(String cmdData) {
		this.cmdData = cmdData;
	}
	public int getSelectNum() {
		return selectNum;
	}
	public void setSelectNum(int selectNum) {
		this.selectNum = selectNum;
	}
	public boolean isExpand() {
		return isExpand;
	}
	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}
	public String getCmdTitle() {
		return cmdTitle;
	}
	public void setCmdTitle(String cmdTitle) {
		this.cmdTitle = cmdTitle;
	}
	public SettingConfigure getNextConfig() {
		return nextConfig;
	}
	public void setNextConfig(SettingConfigure nextConfig) {
		this.nextConfig = nextConfig;
	}
	/**
	 * Prefers the live nextConfig, serializing it on each call, and falls back to the stored
	 * string only when nextConfig is null.
	 */
	public String getNextConfigJson() {
		if(nextConfig!=null){
			return nextConfig.getJson();
		}else {
			return nextConfigJson;
		}
	}
	public void setNextConfigJson(String nextConfigJson) {
		this.nextConfigJson = nextConfigJson;
	}
}
