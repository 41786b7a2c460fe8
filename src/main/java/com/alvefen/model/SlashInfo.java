/*
 * Bean filled by SlashXmlHandler from the bkcolor element.
 */
package com.alvefen.model;

/**
 * 启动画面的背景颜色
 */
public class SlashInfo {

	private String bkcolor;

	public String getBkcolor() {
		return bkcolor;
	}

	public void setBkcolor(String bkcolor) {
		this.bkcolor = bkcolor;
	}
}
