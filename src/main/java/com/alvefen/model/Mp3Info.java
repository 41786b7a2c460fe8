/*
 * Serializable bean for one song, stored inside PlayListItemInfo and PlayerInfo. Mp3XmlHandler
 * fills only id, name, duration and size. Duration and size stay strings, so any arithmetic on
 * them must parse them first. Logo and path are not touched by that handler.
 */
package com.alvefen.model;

import java.io.Serializable;

/**
 * 一首歌曲: 描述xml中的信息以及歌曲文件和图片的路径
 */
public class Mp3Info implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String duration;
	private String size;
	private String logo;
	private String path;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
