/*
 * Serializable bean for one item of a class. ClassXmlHandler sets id, name, idname and icon, and
 * prefixes icon with the sync folder so it holds a full file path. mp3List starts empty, and
 * setMp3List can replace it, so a caller keeping the old list will not see the new one.
 */
package com.alvefen.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 年级下的一个栏目, 读自class xml的item
 */
public class PlayListItemInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String idname;
	private String icon;
	private ArrayList<Mp3Info> mp3List = new ArrayList<Mp3Info>();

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

	public String getIdname() {
		return idname;
	}

	public void setIdname(String idname) {
		this.idname = idname;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public ArrayList<Mp3Info> getMp3List() {
		return mp3List;
	}

	public void setMp3List(ArrayList<Mp3Info> mp3List) {
		this.mp3List = mp3List;
	}
}
