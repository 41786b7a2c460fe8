package com.alvefen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.alvefen.common.ApplicationData;
import com.alvefen.model.LocalActInfo;
import com.alvefen.model.PlayListItemInfo;
import com.alvefen.stub.ServerStub;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import utils.FileUtil;

/**
 * Each test starts on an empty storage, with the stand-in server running at mppp.server over a
 * copy of stubs/data.
 */
public abstract class AppTestBase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected File serverData;
	protected ServerStub server;

	@Before
	public void startServer() throws Exception {
		FileUtil.deleteFile(FileUtil.FILE_ROOT_PATH);
		// the favourites are read once a process: each test is a new start
		Field favList = ApplicationData.class.getDeclaredField("favList");
		favList.setAccessible(true);
		favList.set(ApplicationData.shareData(), null);
		serverData = tmp.newFolder("server");
		Path from = new File("stubs/data").toPath();
		for (Path p : (Iterable<Path>) Files.walk(from)::iterator) {
			Path to = serverData.toPath().resolve(from.relativize(p).toString());
			if (Files.isDirectory(p)) {
				Files.createDirectories(to);
			} else {
				Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		server = new ServerStub(serverData);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** what a first start unpacks */
	protected static void unpackBundledData() throws IOException {
		FileUtil.copyAssets(RuntimeEnvironment.getApplication());
		FileUtil.upZipFile(new File(FileUtil.ZIP_FILE_PAHT), FileUtil.FILE_ROOT_PATH + "/");
	}

	/** puts the stand-in's song id into a folder, as a download does, with or without its picture */
	protected void placeSong(String id, String dir, boolean withPicture) throws IOException {
		File uploads = new File(serverData, "modules/pacamp3_sys/uploads");
		new File(dir).mkdirs();
		for (String ext : withPicture ? new String[] { ".bdd", ".xml", ".png" } : new String[] { ".bdd", ".xml" }) {
			Files.copy(new File(uploads, id + ext).toPath(), new File(dir, id + ext).toPath());
		}
	}

	/** as Android has it for a player: media info for its songs, and the player as the running task */
	protected static void playerHost(Class<?> player) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, player);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/** a class of the first class's folder with this many items */
	protected static LocalActInfo classWithItems(int count) {
		LocalActInfo info = new LocalActInfo();
		info.setIdname("class1");
		for (int i = 1; i <= count; i++) {
			PlayListItemInfo item = new PlayListItemInfo();
			item.setId(String.valueOf(i));
			item.setName("item" + i);
			item.setIdname("sub1-" + i);
			info.getItems().add(item);
		}
		return info;
	}

	/** the files under dir that this process holds open */
	protected static List<String> openFiles(String dir) throws IOException {
		String prefix = new File(dir).getCanonicalPath() + File.separator;
		List<String> open = new ArrayList<String>();
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				String target = Files.readSymbolicLink(fd.toPath()).toString();
				if (target.startsWith(prefix)) {
					open.add(target);
				}
			} catch (IOException closedMeanwhile) {
			}
		}
		return open;
	}

	/** the live threads that poll this player screen's song */
	protected static int pollingThreads(Object player) throws Exception {
		int count = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t.getClass().getName().equals(player.getClass().getName() + "$DelayThread")
					&& field(t, "this$0") == player) {
				count++;
			}
		}
		return count;
	}

	/** a private field of the app's, where no view shows the state */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object obj, String name) throws Exception {
		Field field = obj.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(obj);
	}

	/** runs the main looper until the condition holds, as the app's threads post to it */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
