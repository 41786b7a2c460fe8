/*
 * Runs one sync pass on its own thread. The sync string is split into a download part and a delete
 * part. Each listed file is downloaded and then copied from the temp area into the sync folder,
 * the listed paths are deleted, and only then is the new sync version saved. Each stage runs only
 * if the one before it returned true, so a failure stops the pass before the version is stored.
 */
package com.alvefen.utils;

import android.util.Log;

import com.alvefen.model.DownloadInfo;

import java.io.IOException;
import java.util.ArrayList;

import utils.FileUtil;

public class FileSynchronizer extends Thread {

	private String sync;
	private String syncver;

	public FileSynchronizer(String sync, String syncver) {
		this.sync = sync;
		this.syncver = syncver;
	}

	/**
	 * The result is true only when the version was saved, which needs every earlier stage to
	 * succeed; the parameter shadows the field, but syncver is still read from the field.
	 */
	private boolean downloadAndDelete(String sync) {
		boolean taskSuccess = false;
		// 1. prepare
		String[] downAndDelete = AppUtil.parsSyncString(sync);
		String strDwon = downAndDelete[0];
		String strDelete = downAndDelete[1];
		// 2. List
		ArrayList<DownloadInfo> download = AppUtil
				.syncString2DownloadInfo(strDwon);
		ArrayList<String> delete = AppUtil.syncString2DeleteList(strDelete);
		// 3. download & copy
		if (download(download)) {
			if (copy(download)) {
				// 4.delete
				if (delete(delete)) {
					// 5. final change syncver
					taskSuccess = AppUtil.saveSyncver(syncver);
				} else {
					Log.e("SYNC TASK FAILED", "[DELETE FAILED]");
				}
			} else {
				Log.e("SYNC TASK FAILED", "[COPY FAILED]");
			}
		} else {
			Log.e("SYNC TASK FAILED", "[DOWNLOAD FAILED]");
		}
		return taskSuccess;
	}

	// Nothing to download or copy counts as success.
	private boolean download(ArrayList<DownloadInfo> download) {
		boolean taskSuccess = true;
		for (DownloadInfo info : download) {
			taskSuccess = FileUtil.download(info);
			if (!taskSuccess) {
				break;
			}
		}
		return taskSuccess;
	}

	/**
	 * Copies each file from FILES_TMP_PATH/<dir>/<name> into SYNC_PATH/<dir>, stopping at the
	 * first IOException.
	 */
	private boolean copy(ArrayList<DownloadInfo> download) {
		boolean taskSuccess = true;
		for (DownloadInfo info : download) {
			try {
				FileUtil.copyFile(FileUtil.FILES_TMP_PATH + "/" + info.getDir()
						+ "/" + info.getFileName(), FileUtil.SYNC_PATH + "/"
						+ info.getDir());
				taskSuccess = true;
			} catch (IOException e) {
				e.printStackTrace();
				taskSuccess = false;
			}
			if (!taskSuccess) {
				break;
			}
		}
		return taskSuccess;
	}

	/**
	 * Each listed path is taken relative to SYNC_PATH.
	 */
	private boolean delete(ArrayList<String> delete) {
		for (String path : delete) {
			FileUtil.deleteFile(FileUtil.SYNC_PATH + "/" + path);
		}
		return true;
	}

	@Override
	public void run() {
		super.run();
		boolean task = downloadAndDelete(sync);
		System.out.println("SYNC TASK ALL FINISH [" + task + "]");
	}

}
