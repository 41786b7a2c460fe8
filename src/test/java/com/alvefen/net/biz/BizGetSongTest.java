/*
 * Checks the getsong and getnsong requests against the test server through one BizResultReceiver
 * that records each callback in order and asserts that it runs on the main looper. A success
 * yields a GetSongModel holding the song path, icon path and xml text. An unknown id gives
 * bizFailed, and a root path with nothing listening gives connectError, each after bizStarted.
 * result holds the model from the last success.
 */
package com.alvefen.net.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.alvefen.AppTestBase;
import com.alvefen.net.model.GetSongModel;
import com.net.basic.models.BizErrorModel;
import com.net.basic.models.BizModel;
import com.net.basic.net.biz.BizResultReceiver;
import com.net.basic.net.connection.ConnectionConfig;
import com.net.basic.net.connection.ConnectionError;
import com.net.basic.net.php.PacaMSG;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BizGetSongTest extends AppTestBase {

	/**
	 * Callbacks append here in order; waitFor polls its size, and each test expects two entries,
	 * started and then an outcome.
	 */
	private final List<String> calls = new ArrayList<String>();
	private BizModel result;

	private final BizResultReceiver receiver = new BizResultReceiver() {
		@Override
		public void bizStarted(int bizId) {
			record("started " + bizId);
		}

		@Override
		public void connectError(int bizId, ConnectionError conn) {
			record("connectError " + bizId);
		}

		@Override
		public void bizFailed(int bizId, BizErrorModel bizError) {
			record("failed " + bizId);
		}

		@Override
		public void bizSuccess(int bizId, BizModel bizModel) {
			result = bizModel;
			record("success " + bizId);
		}

		private void record(String call) {
			// Every callback must come on the main looper, the caller's, and not on the request's
			// own thread.
			assertTrue("on the caller's looper", Looper.myLooper() == Looper.getMainLooper());
			calls.add(call);
		}
	};

	@Test
	public void songArrivesOnTheCallersLooper() throws Exception {
		// The second argument is "0" in every test here; only the id changes.
		new BizGetSong(receiver, 5).getSong("2", "0");
		waitFor(() -> calls.size() == 2);
		assertEquals("[started 5, success 5]", calls.toString());
		GetSongModel song = (GetSongModel) result;
		assertEquals("2.bdd", song.getSongpath());
		assertEquals("2.png", song.getIconpath());
		assertTrue(song.getXml().contains("<name>两只老虎</name>"));
		// server.received is keyed by cmd, and only one request was made, so its single key is the
		// cmd that was sent.
		assertEquals("getsong", String.valueOf(server.received.keySet().iterator().next()));
	}

	@Test
	public void aReplyWithoutACharsetKeepsItsText() throws Exception {
		// With no charset in the Content-Type, the xml must still decode so that the Chinese name
		// matches.
		server.contentType = "text/plain";
		new BizGetSong(receiver, 6).getSong("2", "0");
		waitFor(() -> calls.size() == 2);
		assertEquals("[started 6, success 6]", calls.toString());
		assertTrue(((GetSongModel) result).getXml().contains("<name>两只老虎</name>"));
	}

	@Test
	public void aMessageWithItsDefaultsJavaSerializes() throws Exception {
		// Passes if a PacaMSG with its default fields is written by Java serialization without an
		// exception.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(new PacaMSG());
	}

	@Test
	public void unknownSongFails() throws Exception {
		new BizGetSong(receiver, 1).getSong("99", "0");
		waitFor(() -> calls.size() == 2);
		assertEquals("[started 1, failed 1]", calls.toString());
	}

	@Test
	public void nextSongIsTheFollowingId() throws Exception {
		// The server picks the next song id above 1, here 2, so the reply names 2.bdd.
		new BizGetNextSong(receiver, 2).getnSong("1");
		waitFor(() -> calls.size() == 2);
		assertEquals("2.bdd", ((GetSongModel) result).getSongpath());
	}

	@Test
	public void nothingListeningIsAConnectError() throws Exception {
		String root = ConnectionConfig.getRootPath();
		// Nothing listens on local port 1, so the connection is refused. The root path is static,
		// so finally restores it for the other tests.
		ConnectionConfig.setRootPath("http://127.0.0.1:1/mp3admin/api.php?_t=php");
		try {
			new BizGetSong(receiver, 3).getSong("1", "0");
			waitFor(() -> calls.size() == 2);
		} finally {
			ConnectionConfig.setRootPath(root);
		}
		assertEquals("[started 3, connectError 3]", calls.toString());
	}
}
