/*
 * Downloads one song's files for a GetSongModel on a worker thread and reports each stage to a
 * DownloadProgressListener. run posts a prepare message, then dataPrepare parses the song XML,
 * writes it into tmpPath and builds three entries (xml, bdd, png). download then fetches the bdd
 * and png into tmpPath while posting progress, and copy moves all three into the save directory.
 * Messages pass through a Handler made with the object, so listener callbacks run on the
 * constructing thread rather than the worker.
 */
package com.alvefen.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.alvefen.model.DownloadInfo;
import com.alvefen.model.Mp3Info;
import com.alvefen.net.model.GetSongModel;
import com.alvefen.utils.xml.Mp3XmlHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import utils.FileUtil;

public class Mp3Downloader extends Thread {

	private static final int MSG_DOWNLOAD_ERROR = -1;
	private static final int MSG_DOWNLOAD_PREPARE = 0;
	private static final int MSG_DOWNLOAD_PROGRESS = 1;
	private static final int MSG_DOWNLOAD_COPY = 2;
	private static final int MSG_DOWNLOAD_SUCCESS = 3;
	private static final int MSG_DOWNLOAD_CANCEL = 4;

	/**
	 * totalProgress is the full scale and restProgress what is left after the files finished so
	 * far, so totalProgress - restProgress is the offset added to the next file's progress.
	 */
	private int totalProgress = 100;
	private int restProgress = 100;
	private volatile boolean interupt = false;

	private String tmpPath;
	private String savePath;
	private GetSongModel songModel;
	private DownloadProgressListener listener;

	public interface DownloadProgressListener {
		void onDownloadPrepare();

		void onDownloadProgress(int progress);

		void onDownloadCopy();

		void onDownloadSuccess();

		void onDownloadCancel();

		void onDownloadError();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_DOWNLOAD_ERROR:
				listener.onDownloadError();
				break;
			case MSG_DOWNLOAD_PREPARE:
				listener.onDownloadPrepare();
				break;
			case MSG_DOWNLOAD_PROGRESS:
				int progress = msg.arg1;
				listener.onDownloadProgress(progress);
				break;
			case MSG_DOWNLOAD_COPY:
				listener.onDownloadCopy();
				break;
			case MSG_DOWNLOAD_SUCCESS:
				listener.onDownloadSuccess();
				break;
			case MSG_DOWNLOAD_CANCEL:
				listener.onDownloadCancel();
				break;
			default:
				break;
			}
		}

	};

	public Mp3Downloader(GetSongModel songModel, String tmpPath,
			String saveDir, DownloadProgressListener listener) {
		this.listener = listener;
		this.songModel = songModel;
		this.tmpPath = tmpPath;
		this.savePath = saveDir;
	}

	public void stopDowload() {
		interupt = true;
	}

	private ArrayList<DownloadInfo> dataPrepare() {
		ArrayList<DownloadInfo> dataDown = null;
		try {
			InputStream in = new ByteArrayInputStream(songModel.getXml()
					.getBytes());

			Mp3Info mp3Info = new Mp3Info();
			Mp3XmlHandler handler = new Mp3XmlHandler(mp3Info);
			AppUtil.readXml(handler, in);
			// The parsed id becomes the base name of all three files.
			String fileSaveName = mp3Info.getId();
			// Each name must resolve directly inside tmpPath; an id such as "a/b" or "../x" gives
			// a different parent, so the song is rejected.
			if (!isInTmpDir(fileSaveName + ".xml")
					|| !isInTmpDir(fileSaveName + ".bdd")
					|| !isInTmpDir(fileSaveName + ".png")) {
				return null;
			}
			FileUtil.noDirDoMake(tmpPath);
			InputStream xml = new ByteArrayInputStream(songModel.getXml()
					.getBytes());
			FileOutputStream output = new FileOutputStream(tmpPath + "/"
					+ fileSaveName + ".xml");
			try {
				for (int c; (c = xml.read()) != -1;) {
					output.write(c);
				}
				output.flush();
			} finally {
				output.close();
			}
			xml.close();

			dataDown = new ArrayList<DownloadInfo>();

			// The xml entry gets no URL: its content was just written from the model, so download
			// skips it and only copy uses it.
			DownloadInfo xmlInfo = new DownloadInfo();
			xmlInfo.setDir(savePath);
			xmlInfo.setFileName(fileSaveName + ".xml");
			dataDown.add(xmlInfo);

			DownloadInfo bddInfo = new DownloadInfo();
			bddInfo.setDir(savePath);
			bddInfo.setFileName(fileSaveName + ".bdd");
			bddInfo.setUrl(AppUtil.MP3_DOWNLOAD_BASIC_URL
					+ songModel.getSongpath());
			dataDown.add(bddInfo);

			DownloadInfo pngInfo = new DownloadInfo();
			pngInfo.setDir(savePath);
			pngInfo.setFileName(fileSaveName + ".png");
			pngInfo.setUrl(AppUtil.MP3_DOWNLOAD_BASIC_URL
					+ songModel.getIconpath());
			dataDown.add(pngInfo);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return dataDown;
	}

	/**
	 * Canonical paths resolve ".." parts before the parent check.
	 */
	private boolean isInTmpDir(String fileName) throws IOException {
		File base = new File(tmpPath).getCanonicalFile();
		File target = new File(base, fileName).getCanonicalFile();
		return base.equals(target.getParentFile());
	}

	private boolean download(ArrayList<DownloadInfo> dataDown, Message msg) {

		ArrayList<DownloadInfo> downCopy = new ArrayList<DownloadInfo>();
		for (DownloadInfo info : dataDown) {
			if (!info.getFileName().endsWith(".xml")) {
				downCopy.add(info);
			}
		}

		// The png gets 20 of the 100 progress points and the bdd the other 80; dataPrepare adds
		// the bdd first, so it fills 0 to 80 and the png 80 to 100.
		int imgTotal = 20;
		int mp3Total = totalProgress - imgTotal;

		for (DownloadInfo info : downCopy) {
			boolean downloaded = false;
			if (info.getFileName().endsWith(".bdd")) {
				downloaded = fileDownload(info, msg, mp3Total);
			} else {
				downloaded = fileDownload(info, msg, imgTotal);
			}

			if (!downloaded) {
				return false;
			}
		}
		return true;
	}

	private boolean fileDownload(DownloadInfo info, Message msg, int rangeNum) {
		HttpURLConnection con = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(info.getUrl());
			con = (HttpURLConnection) url.openConnection();
			con.connect();
			int length = con.getContentLength();
			is = con.getInputStream();
			String fileDownloadPath = tmpPath + "/";
			File downloadDir = new File(fileDownloadPath);
			if (!downloadDir.exists()) {
				downloadDir.mkdirs();
			}
			File file = new File(fileDownloadPath + "/" + info.getFileName());
			fos = new FileOutputStream(file);
			int count = 0;
			int progress = 0;
			byte buf[] = new byte[1024];
			do {
				int numread = is.read(buf);
				count += numread;
				// A length of -1 (unknown) counts as no progress.
				progress = length > 0 ? (int) (((float) count / length)
						* ((float) rangeNum / 100) * 100) : 0;

				// The file's share is count/length scaled to rangeNum, e.g. half the bdd gives 0.5
				// * 80 = 40; the offset of the files already done is then added, so half the png
				// after the bdd ended at 80 (restProgress 20) gives 10 + 80 = 90.
				if (restProgress != totalProgress) {
					progress += (totalProgress - restProgress);
				}

				msg = handler.obtainMessage(MSG_DOWNLOAD_PROGRESS);
				msg.arg1 = progress;
				msg.sendToTarget();

				// A read of -1 or 0 ends this file, and restProgress is set from the last posted
				// value so the next file starts there.
				if (numread <= 0) {
					restProgress = totalProgress - progress;
					break;
				}
				fos.write(buf, 0, numread);
			} while (!interupt); // 点击取消时退出循环

			// False after a cancel, so download stops and run reports a cancel instead of copying.
			return !interupt;

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// the file, the stream and the connection are released on every way out
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (con != null) {
				con.disconnect();
			}
		}
		return false;
	}

	/**
	 * Copies all three entries, xml included, from tmpPath into each entry's dir; it returns false
	 * on the first IOException, and also for an empty list, which run never passes.
	 */
	private boolean copy(ArrayList<DownloadInfo> dataDown) {
		boolean taskSuccess = false;
		for (DownloadInfo info : dataDown) {
			try {
				FileUtil.copyFile(tmpPath + "/" + info.getFileName(),
						info.getDir());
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

	@Override
	public void run() {
		super.run();
		Message msg = null;

		msg = handler.obtainMessage(MSG_DOWNLOAD_PREPARE);
		msg.sendToTarget();

		ArrayList<DownloadInfo> dataDown = dataPrepare();

		if (dataDown != null && dataDown.size() > 0) {
			if (download(dataDown, msg)) {
				if (copy(dataDown)) {
					msg = handler.obtainMessage(MSG_DOWNLOAD_SUCCESS);
					msg.sendToTarget();
				} else {
					msg = handler.obtainMessage(MSG_DOWNLOAD_ERROR);
					msg.sendToTarget();
				}
			} else {
				// A false from download is reported as a cancel when the flag was set, otherwise
				// as an error.
				if (interupt) {
					msg = handler.obtainMessage(MSG_DOWNLOAD_CANCEL);
					msg.sendToTarget();
				} else {
					msg = handler.obtainMessage(MSG_DOWNLOAD_ERROR);
					msg.sendToTarget();
				}
			}
		} else {
			msg = handler.obtainMessage(MSG_DOWNLOAD_ERROR);
			msg.sendToTarget();
		}
	}
}
