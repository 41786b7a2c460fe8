/*
 * Serializable so it can be passed as an intent extra. ClassXmlHandler sets idname and appends one
 * entry to items for each item element. The list has no setter, so it is only changed in place.
 */
package com.alvefen.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一个年级(class1...class4)及其栏目
 */
public class LocalActInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String idname;
	private ArrayList<PlayListItemInfo> items = new ArrayList<PlayListItemInfo>();

	public String getIdname() {
		return idname;
	}

	public void setIdname(String idname) {
		this.idname = idname;
	}

	public ArrayList<PlayListItemInfo> getItems() {
		return items;
	}
}
