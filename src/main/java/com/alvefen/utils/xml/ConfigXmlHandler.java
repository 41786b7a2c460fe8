/*
 * Writes the text of each syncver element into the ConfigInfo given to the constructor. If several
 * appear, the last one wins, and all other tags are ignored.
 */
package com.alvefen.utils.xml;

import com.alvefen.model.ConfigInfo;

/**
 * config.xml: <root><syncver/></root>
 */
public class ConfigXmlHandler extends TextXmlHandler {

	private ConfigInfo configInfo;

	public ConfigXmlHandler(ConfigInfo configInfo) {
		this.configInfo = configInfo;
	}

	@Override
	protected void text(String tag, String text) {
		if (tag.equals("syncver")) {
			configInfo.setSyncver(text);
		}
	}
}
