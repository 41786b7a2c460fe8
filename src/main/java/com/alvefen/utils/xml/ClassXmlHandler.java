/*
 * Builds one LocalActInfo while a SAX parser walks a class XML. Opening an item element creates a
 * PlayListItemInfo, and closing it appends that item. So text is routed by whether an item is
 * open: idname outside any item names the class, while id, name, idname and icon inside one fill
 * the item. Other tags are ignored. Icon text is joined onto the sync folder, so a.png becomes
 * SYNC_PATH/a.png.
 */
package com.alvefen.utils.xml;

import com.alvefen.model.LocalActInfo;
import com.alvefen.model.PlayListItemInfo;

import utils.FileUtil;

/**
 * 年级列表: <class><idname/><item><id/><name/><idname/><icon/></item>...</class>,
 * icon为同步目录下的图片文件
 */
public class ClassXmlHandler extends TextXmlHandler {

	private LocalActInfo localActInfo = new LocalActInfo();
	private PlayListItemInfo item;

	public LocalActInfo getLocalActInfo() {
		return localActInfo;
	}

	@Override
	protected void start(String tag) {
		if (tag.equals("item")) {
			item = new PlayListItemInfo();
		}
	}

	@Override
	protected void end(String tag) {
		if (tag.equals("item")) {
			localActInfo.getItems().add(item);
			item = null;
		}
	}

	@Override
	protected void text(String tag, String text) {
		if (item == null) {
			if (tag.equals("idname")) {
				localActInfo.setIdname(text);
			}
		} else if (tag.equals("id")) {
			item.setId(text);
		} else if (tag.equals("name")) {
			item.setName(text);
		} else if (tag.equals("idname")) {
			item.setIdname(text);
		} else if (tag.equals("icon")) {
			item.setIcon(FileUtil.SYNC_PATH + "/" + text);
		}
	}
}
