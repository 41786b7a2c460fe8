/*
 * Input for FileUtil.download, which writes the body fetched from url to fileName inside dir under
 * the temporary folder.
 */
package com.alvefen.model;

/**
 * 一个待下载的文件: 地址, 保存的目录和文件名
 */
public class DownloadInfo {

	private String dir;
	private String fileName;
	private String url;

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
