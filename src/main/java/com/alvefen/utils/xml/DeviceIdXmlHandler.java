/*
 * Keeps the text of the last deviceid element. getDeviceId returns an empty string when no
 * deviceid element had text.
 */
package com.alvefen.utils.xml;

/**
 * 本地保存的设备id: <root><deviceid/></root>
 */
public class DeviceIdXmlHandler extends TextXmlHandler {

	private String deviceId = "";

	public String getDeviceId() {
		return deviceId;
	}

	@Override
	protected void text(String tag, String text) {
		if (tag.equals("deviceid")) {
			deviceId = text;
		}
	}
}
