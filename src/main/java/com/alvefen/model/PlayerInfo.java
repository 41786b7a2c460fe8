/*
 * Serializable bundle of the song to play, the list it belongs to and the background colour
 * string, which PlayerXmlHandler can set. None of the three is initialised, so each is null until
 * set.
 */
package com.alvefen.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 播放器的输入: 当前歌曲, 播放列表和背景颜色
 */
public class PlayerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Mp3Info currentMp3;
	private ArrayList<Mp3Info> mp3List;
	private String playerBg;

	public Mp3Info getCurrentMp3() {
		return currentMp3;
	}

	public void setCurrentMp3(Mp3Info currentMp3) {
		this.currentMp3 = currentMp3;
	}

	public ArrayList<Mp3Info> getMp3List() {
		return mp3List;
	}

	public void setMp3List(ArrayList<Mp3Info> mp3List) {
		this.mp3List = mp3List;
	}

	public String getPlayerBg() {
		return playerBg;
	}

	public void setPlayerBg(String playerBg) {
		this.playerBg = playerBg;
	}
}
