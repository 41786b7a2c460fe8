package com.alvefen.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ProgressBar;

import com.alvefen.AppTestBase;
import com.alvefen.R;
import com.alvefen.model.Mp3Info;
import com.alvefen.net.biz.BizGetSong;
import com.alvefen.utils.AppUtil;
import com.alvefen.utils.Mp3Downloader;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import utils.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class PacaDownActTest extends AppTestBase {

	/**
	 * setup() runs create, start and resume, so the screen begins its work as soon as it opens.
	 */
	private PacaDownAct open(String link) {
		return Robolectric.buildActivity(PacaDownAct.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)))
				.setup().get();
	}

	@Test
	public void songDownloadsIntoItsClassItem() throws Exception {
		// This is the only test here that unpacks the bundled data before opening the screen.
		unpackBundledData();
		PacaDownAct act = open("pacadown://class=class1&item=sub1-1&id=2");
		ProgressBar progress = (ProgressBar) act.findViewById(R.id.paca_download_act_progress);
		waitFor(() -> act.isFinishing());
		// The bar ends at 100 and nothing is left under FILES_TMP_PATH once the screen finishes.
		assertEquals(100, progress.getProgress());
		assertTrue(openFiles(FileUtil.FILES_TMP_PATH).isEmpty());
		String dir = FileUtil.MP3_PATH + "/class1/sub1-1/";
		for (String ext : new String[] { ".bdd", ".png", ".xml" }) {
			assertTrue(ext, new File(dir + "2" + ext).isFile());
		}
		ArrayList<Mp3Info> songs = AppUtil.getMp3List("class1", "sub1-1");
		// The name comes from the name element of the xml the server sends for id 2, and the logo
		// points at the png saved beside it.
		assertEquals("两只老虎", songs.get(0).getName());
		assertEquals(dir + "2.png", songs.get(0).getLogo());
	}

	@Test
	public void withoutClassAndItemTheSongGoesToDeviceMusic() throws Exception {
		// With only id=3, the .bdd lands in BDD_MP3_PATH rather than under a class folder, and the
		// favourites list then holds one song.
		PacaDownAct act = open("pacadown://id=3");
		waitFor(() -> act.isFinishing());
		assertTrue(new File(FileUtil.BDD_MP3_PATH, "3.bdd").isFile());
		assertEquals(1, AppUtil.getFavLocalMp3List().size());
	}

	@Test
	public void cancelBeforeTheSongArrivesDownloadsNothing() throws Exception {
		// Only create() runs here, not start or resume, so the click lands before the screen is
		// shown.
		PacaDownAct act = Robolectric.buildActivity(PacaDownAct.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("pacadown://class=class1&item=sub1-1&id=2"))).create().get();
		act.findViewById(R.id.paca_download_act_btn_cancel).performClick();
		// The song request runs as a BizGetSong thread; joining each such live thread and then
		// idling the main looper lets its reply be handled before checking that no downloader was
		// made.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof BizGetSong) {
				t.join(20000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, AppTestBase.<Mp3Downloader>field(act, "downloader"));
	}

	@Test
	public void cancelStopsTheDownload() throws Exception {
		// Growing the server's 1.bdd to 64 << 20 = 67,108,864 bytes keeps the transfer running
		// long enough to cancel it midway.
		try (RandomAccessFile big = new RandomAccessFile(new File(serverData, "modules/pacamp3_sys/uploads/1.bdd"), "rw")) {
			big.setLength(64L << 20);
		}
		PacaDownAct act = open("pacadown://class=class1&item=sub1-1&id=1");
		// The downloader field is set only once the song info has arrived, the earliest point at
		// which a transfer can be cancelled.
		waitFor(() -> field(act, "downloader") != null);
		act.findViewById(R.id.paca_download_act_btn_cancel).performClick();
		assertTrue(act.isFinishing());
		Mp3Downloader downloader = field(act, "downloader");
		// Joining for up to 20 seconds, then checking isAlive, shows the thread itself stops, not
		// just the screen.
		downloader.join(20000);
		assertFalse(downloader.isAlive());
		assertFalse(new File(FileUtil.MP3_PATH + "/class1/sub1-1/1.bdd").exists());
	}

	@Test
	public void aPathOutsideTheFoldersOrARestrictedItemDownloadsNothing() throws Exception {
		// %2F decodes to a slash, so the class is ../x, a path that would leave the music folder;
		// the screen finishes at once.
		assertTrue(open("pacadown://class=..%2Fx&item=sub1-1&id=1").isFinishing());
		PacaDownAct restricted = open("pacadown://class=class2&item=sub2-4&id=1");
		// The restricted item opens the order prompt instead of downloading, so the prompt's ok
		// button is on the screen.
		assertTrue(restricted.findViewById(R.id.paca_order_act_btn_ok) != null);
		restricted.findViewById(R.id.paca_order_act_btn_cancel).performClick();
		assertTrue(restricted.isFinishing());
		// The pause gives any stray request time to reach the server before checking that none
		// arrived.
		Thread.sleep(300);
		assertTrue(server.received.isEmpty());
	}
}
