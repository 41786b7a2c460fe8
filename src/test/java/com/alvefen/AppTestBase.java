package com.alvefen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvefen.stub.ServerStub;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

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
	public void startServer() throws IOException {
		FileUtil.deleteFile(FileUtil.FILE_ROOT_PATH);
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
		String setting = System.getProperty("mppp.server");
		server = new ServerStub(serverData, Integer.parseInt(setting.substring(setting.indexOf(':') + 1)));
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
