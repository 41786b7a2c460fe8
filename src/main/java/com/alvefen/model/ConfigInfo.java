/*
 * Bean filled by ConfigXmlHandler, which sets syncver from the syncver element.
 */
package com.alvefen.model;

/**
 * config.xml: 本地内容的同步版本
 */
public class ConfigInfo {

	private String syncver;

	public String getSyncver() {
		return syncver;
	}

	public void setSyncver(String syncver) {
		this.syncver = syncver;
	}
}
