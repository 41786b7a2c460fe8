/*
 * Records the text of each color element and keeps the last. When a PlayerInfo is given, the same
 * text also becomes its playerBg. The no-argument form only collects the text for getColor, which
 * stays null if no color element has text.
 */
package com.alvefen.utils.xml;

import com.alvefen.model.PlayerInfo;

/**
 * 播放器背景: <root><color>#RRGGBB</color></root>, 写入PlayerInfo, 或由getColor取得
 */
public class PlayerXmlHandler extends TextXmlHandler {

	private PlayerInfo playerInfo;
	private String color;

	public PlayerXmlHandler() {
	}

	public PlayerXmlHandler(PlayerInfo playerInfo) {
		this.playerInfo = playerInfo;
	}

	public String getColor() {
		return color;
	}

	@Override
	protected void text(String tag, String text) {
		if (tag.equals("color")) {
			color = text;
			if (playerInfo != null) {
				playerInfo.setPlayerBg(text);
			}
		}
	}
}
