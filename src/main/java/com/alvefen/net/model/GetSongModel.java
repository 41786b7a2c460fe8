/*
 * Reply model that adds three strings to the BizModel fields: the song path, the picture path and
 * the song's XML text. That XML has the shape Mp3XmlHandler parses into an Mp3Info.
 */
package com.alvefen.net.model;

import com.net.basic.models.BizModel;

/**
 * getsong和getnsong的回复: 歌曲和图片在uploads下的路径, 以及歌曲的xml描述
 */
public class GetSongModel extends BizModel {

	private String songpath;
	private String iconpath;
	private String xml;

	public String getSongpath() {
		return songpath;
	}

	public void setSongpath(String songpath) {
		this.songpath = songpath;
	}

	public String getIconpath() {
		return iconpath;
	}

	public void setIconpath(String iconpath) {
		this.iconpath = iconpath;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}
}
