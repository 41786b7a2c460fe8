package com.alvefen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.alvefen.common.ApplicationData;
import com.alvefen.stub.ServerStub;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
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
