/*
 * Process-wide singleton that holds the user id and the favourites list. The list is created
 * lazily by the first getFavList call, from the favourites XML when that file exists. Every later
 * call returns the same mutable list, so a change made through one caller is seen by all.
 */
package com.alvefen.common;

import com.alvefen.model.Mp3Info;
import com.alvefen.utils.AppUtil;

import java.util.ArrayList;

import utils.FileUtil;

/**
 * 应用运行期间共享的数据: 服务器分配的用户id, 以及收藏夹列表
 */
public class ApplicationData {

	private static ApplicationData data = new ApplicationData();

	private int userId;
	private ArrayList<Mp3Info> favList;

	public static ApplicationData shareData() {
		return data;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * 第一次调用时从fav.xml读入, 之后返回同一个列表, 修改后由AppUtil.saveFav保存
	 */
	public synchronized ArrayList<Mp3Info> getFavList() {
		// If the file is missing or reading it fails, an empty list is kept, and the file is not
		// read again in this process.
		if (favList == null) {
			favList = new ArrayList<Mp3Info>();
			if (FileUtil.isFileExist(FileUtil.FAV_XML_PATH)) {
				try {
					favList = AppUtil.getFavList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return favList;
	}
}
