/*
 * Writes the bkcolor element's text into the given SlashInfo, and the last one wins. Other
 * elements and empty text change nothing.
 */
package com.alvefen.utils.xml;

import com.alvefen.model.SlashInfo;

/**
 * 启动画面: <root><bkcolor>#RRGGBB</bkcolor></root>
 */
public class SlashXmlHandler extends TextXmlHandler {

	private SlashInfo slashInfo;

	public SlashXmlHandler(SlashInfo slashInfo) {
		this.slashInfo = slashInfo;
	}

	@Override
	protected void text(String tag, String text) {
		if (tag.equals("bkcolor")) {
			slashInfo.setBkcolor(text);
		}
	}
}
