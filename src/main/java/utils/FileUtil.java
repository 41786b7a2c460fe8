/*
 * Defines the app's folder layout under external storage and provides blocking file helpers:
 * making folders, listing files, recursive delete, copying, HTTP download into the temporary
 * folder, copying the bundled archive and unzipping. Every write goes through write, which creates
 * the target's parent folders and copies in 8192-byte blocks, so callers need not create folders
 * first. Each stream opened here is closed in a finally block, even when copying fails.
 */
package utils;

import android.content.Context;
import android.os.Environment;

import com.alvefen.model.DownloadInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 应用在外部存储上的目录和文件, 以及文件的复制, 删除, 下载和解压
 */
public class FileUtil {

	public static final String FILE_ROOT_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/mppp";
	/** 与服务器同步的内容: 年级列表, 栏目图标, 启动画面和播放器的设置 */
	public static final String SYNC_PATH = FILE_ROOT_PATH + "/sync";
	/** 各年级栏目下载的歌曲: MP3_PATH/class/item */
	public static final String MP3_PATH = FILE_ROOT_PATH + "/mp3";
	/** 本地音乐 */
	public static final String BDD_MP3_PATH = FILE_ROOT_PATH + "/bdd";
	public static final String FILES_TMP_PATH = FILE_ROOT_PATH + "/tmp";
	public static final String FAV_XML_PATH = FILE_ROOT_PATH + "/fav.xml";
	public static final String DEVICE_ID_XML_PATH = FILE_ROOT_PATH + "/deviceid.xml";
	public static final String CONFIG_XML_PATH = FILE_ROOT_PATH + "/config.xml";
	public static final String ZIP_FILE_PAHT = FILE_ROOT_PATH + "/data.zip";
	public static final String SLASH_XML_PATH = SYNC_PATH + "/slash.xml";
	public static final String SLASH_LOGO_PATH = SYNC_PATH + "/slash.png";
	public static final String PLAYER_BG_XML = SYNC_PATH + "/player.xml";
	public static final String PLAYER_LOGO = SYNC_PATH + "/player.png";
	public static final String MP3_DEFAULT_LOGO_PATH = SYNC_PATH + "/mp3_default.png";

	/** 打包在assets中的初始数据 */
	private static final String ASSET_ZIP = "data.zip";

	/**
	 * mkdirs also creates missing parents. An existing path, even a plain file, is left as it is.
	 */
	public static void noDirDoMake(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/** 目录下所有文件的完整路径 */
	public static ArrayList<String> getAllFileNameByAdd(String path) {
		ArrayList<String> rtn = new ArrayList<String>();
		File[] files = new File(path).listFiles();
		// listFiles is null for a missing path, a plain file or a read error, giving an empty
		// list. Subfolders are skipped and not searched.
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					rtn.add(file.getPath());
				}
			}
		}
		return rtn;
	}

	public static boolean isFileExist(File file) {
		return file.exists();
	}

	public static boolean isFileExist(String path) {
		return isFileExist(new File(path));
	}

	/** 把文件复制到目录dir中, 文件名不变 */
	public static void copyFile(String file, String dir) throws IOException {
		File src = new File(file);
		// The copy keeps the source's name, and an existing file of that name in dir is
		// overwritten.
		noDirDoMake(dir);
		InputStream in = new FileInputStream(src);
		try {
			write(in, new File(dir, src.getName()));
		} finally {
			in.close();
		}
	}

	/** 删除文件, 或目录及其中的一切 */
	public static void deleteFile(File file) {
		// listFiles is null for a plain file or a missing path, which ends the recursion. Children
		// are deleted first because File.delete only removes empty folders.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		// The boolean result is not checked, so a file that cannot be deleted is left in place
		// without notice.
		file.delete();
	}

	public static void deleteFile(String path) {
		deleteFile(new File(path));
	}

	/** 下载到临时目录FILES_TMP_PATH/dir/fileName */
	public static boolean download(DownloadInfo info) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(info.getUrl())
					.openConnection();
			// Any status other than 200 returns false before the body is read.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = con.getInputStream();
			try {
				// Example: dir a with fileName b.mp3 is written to FILES_TMP_PATH/a/b.mp3, and
				// write creates the folder a if needed.
				write(in, new File(FILES_TMP_PATH + "/" + info.getDir(),
						info.getFileName()));
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			// Any IOException, including a malformed URL or a failed write, is logged and reported
			// as false.
			e.printStackTrace();
			return false;
		}
	}

	/** 把assets中的数据包复制到ZIP_FILE_PAHT */
	public static void copyAssets(Context context) throws IOException {
		// Overwrites ZIP_FILE_PAHT on every call. A missing asset throws IOException to the
		// caller.
		InputStream in = context.getAssets().open(ASSET_ZIP);
		try {
			write(in, new File(ZIP_FILE_PAHT));
		} finally {
			in.close();
		}
	}

	/** 解压zip文件到目录folder中 */
	public static void upZipFile(File zip, String folder) throws IOException {
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names are joined to folder as they stand, so a/b.txt lands at
				// folder/a/b.txt. File entries get their folders from write even when the archive
				// lists no folder entry for them.
				File target = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				InputStream in = zipFile.getInputStream(entry);
				try {
					write(in, target);
				} finally {
					in.close();
				}
			}
		} finally {
			zipFile.close();
		}
	}

	private static void write(InputStream in, File target) throws IOException {
		// Creating the parents on every write is what lets download and unzip target folders that
		// do not exist yet.
		target.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buf = new byte[8192];
			// read returns -1 only at end of stream. Only n bytes of each read are written, so a
			// short read never copies stale buffer bytes.
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
		}
	}
}
