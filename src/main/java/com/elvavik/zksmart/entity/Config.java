/*
 * Wraps the config list of ConfigData items; the list reads null when never set.
 */
package com.elvavik.zksmart.entity;

import java.util.List;

/**
 * 配置文件 {"config":[...]}
 */
public class Config {

	private List<ConfigData> config;

	public List<ConfigData> getConfig() {
		return config;
	}

	public void setConfig(List<ConfigData> config) {
		this.config = config;
	}
}
