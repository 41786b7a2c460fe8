/*
 * Runs FileSynchronizer as a thread on a sync list and a version, then checks the files under
 * SYNC_PATH and the syncver read back from CONFIG_XML_PATH. Download entries are fetched from the
 * test server and delete entries remove existing files. A list of deletions alone still stores its
 * version, while a download that fails leaves no config file.
 */
package com.alvefen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvefen.AppTestBase;
import com.alvefen.model.ConfigInfo;
import com.alvefen.utils.xml.ConfigXmlHandler;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import utils.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class FileSynchronizerTest extends AppTestBase {

	@Test
	public void syncDownloadsDeletesAndKeepsTheNewVersion() throws Exception {
		File old = new File(FileUtil.SYNC_PATH, "old/unused.png");
		old.getParentFile().mkdirs();
		// A one-byte file is written so that the delete entry has something to remove.
		Files.write(old.toPath(), new byte[] { 1 });

		FileSynchronizer sync = new FileSynchronizer(
				"icons/slash.xml,files/slash.xml;old/unused.png,delete", "7");
		sync.start();
		// join waits for the thread to end before anything is checked.
		sync.join();

		assertTrue(new String(Files.readAllBytes(new File(FileUtil.SYNC_PATH, "icons/slash.xml").toPath()))
				.contains("#E8F5E9"));
		assertFalse(old.exists());
		ConfigInfo config = new ConfigInfo();
		AppUtil.readXml(new ConfigXmlHandler(config), FileUtil.CONFIG_XML_PATH);
		assertEquals("7", config.getSyncver());
	}

	@Test
	public void aListOfDeletionsOnlyDeletesAndKeepsTheNewVersion() throws Exception {
		File old = new File(FileUtil.SYNC_PATH, "old/unused.png");
		old.getParentFile().mkdirs();
		Files.write(old.toPath(), new byte[] { 1 });

		// With only deletions the download part is empty, yet version 8 must still be stored.
		FileSynchronizer sync = new FileSynchronizer("old/unused.png,delete", "8");
		sync.start();
		sync.join();

		assertFalse(old.exists());
		ConfigInfo config = new ConfigInfo();
		AppUtil.readXml(new ConfigXmlHandler(config), FileUtil.CONFIG_XML_PATH);
		assertEquals("8", config.getSyncver());
	}

	@Test
	public void aMissingFileKeepsTheOldVersion() throws Exception {
		FileSynchronizer sync = new FileSynchronizer("a.xml,files/none.xml", "7");
		sync.start();
		sync.join();
		// files/none.xml is not on the server, so the download fails and no config file with
		// version 7 is written.
		assertFalse(new File(FileUtil.CONFIG_XML_PATH).exists());
	}
}
