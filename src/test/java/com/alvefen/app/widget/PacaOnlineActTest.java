package com.alvefen.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.TextView;

import com.alvefen.AppTestBase;
import com.alvefen.R;
import com.alvefen.utils.AppUtil;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PacaOnlineActTest extends AppTestBase {

	@Before
	public void hostState() {
		// Runs before every test, passing this screen's class to playerHost from AppTestBase.
		playerHost(PacaOnlineAct.class);
	}

	/**
	 * Returns the controller rather than the activity, so a test can drive pause, stop and destroy
	 * itself.
	 */
	private ActivityController<PacaOnlineAct> screen(String link) {
		return Robolectric.buildActivity(PacaOnlineAct.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)))
				.setup();
	}

	private PacaOnlineAct open(String link) {
		return screen(link).get();
	}

	private static NotificationManager notifications(PacaOnlineAct act) {
		return (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static String title(PacaOnlineAct act) {
		// The title shows the current song's name; the tests poll it to know when the server's
		// reply has been applied.
		return ((TextView) act.findViewById(R.id.ol_player_act_tv_title)).getText().toString();
	}

	@Test
	public void streamsStepsAndHandsOnToDownload() throws Exception {
		PacaOnlineAct act = open("pacaonline://class=class1&item=sub1-1&id=1");
		waitFor(() -> title(act).equals("小星星"));
		MediaPlayer mp = field(act, "mp");
		// ShadowMediaPlayer records the data source, which must be the .bdd named after id 1 under
		// the download base URL.
		assertEquals(DataSource.toDataSource(AppUtil.MP3_DOWNLOAD_BASIC_URL + "1.bdd"), shadowOf(mp).getDataSource());
		assertTrue(mp.isPlaying());

		act.findViewById(R.id.ol_player_act_btn_play_pause).performClick();
		assertFalse(mp.isPlaying());
		act.findViewById(R.id.ol_player_act_btn_play_pause).performClick();
		assertTrue(mp.isPlaying());
		act.findViewById(R.id.ol_player_act_btn_mute).performClick();
		assertTrue(((AudioManager) act.getSystemService(Context.AUDIO_SERVICE)).isStreamMute(AudioManager.STREAM_MUSIC));

		act.findViewById(R.id.ol_player_act_btn_next).performClick();
		waitFor(() -> title(act).equals("两只老虎"));
		// server.received keeps only the last val of each cmd, so this shows that next sent the id
		// of the song playing, 1.
		assertEquals("1", server.received.get("getnsong").get("id"));

		act.findViewById(R.id.ol_player_act_btn_down).performClick();
		Intent down = shadowOf(act).getNextStartedActivity();
		assertEquals(PacaDownAct.class.getName(), down.getComponent().getClassName());
		// The download link carries class and item over and takes id 2, the song that next brought
		// up.
		assertEquals("pacadown://class=class1&item=sub1-1&id=2", down.getDataString());
	}

	@Test
	public void leavingTheScreenNotifiesAndItsEndReleasesThePlayer() throws Exception {
		ActivityController<PacaOnlineAct> screen = screen("pacaonline://class=class1&item=sub1-1&id=1");
		PacaOnlineAct act = screen.get();
		waitFor(() -> title(act).equals("小星星"));
		act.findViewById(R.id.ol_player_act_btn_next).performClick();
		waitFor(() -> title(act).equals("两只老虎"));
		// one song's thread polls at a time
		waitFor(() -> pollingThreads(act) == 1);

		// Pausing posts the playing notification under the app_name string id, which is the id
		// getNotification looks it up by.
		screen.pause();
		Notification playing = shadowOf(notifications(act)).getNotification(R.string.app_name);
		// tapping it returns to this player, beneath the screen it opens
		Intent tap = shadowOf(playing.contentIntent).getSavedIntent();
		// A player built from the tap's saved intent is already finishing once set up.
		assertTrue(Robolectric.buildActivity(PacaOnlineAct.class, tap).setup().get().isFinishing());

		MediaPlayer mp = field(act, "mp");
		screen.stop().destroy();
		// END is the state ShadowMediaPlayer reaches after release(), so destroying the screen
		// must have released the player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
		// The polling thread stops on its own schedule, so its count is waited for rather than
		// checked at once.
		waitFor(() -> pollingThreads(act) == 0);
	}

	@Test
	public void aStreamThatCannotStartIsNotPolledNorNotified() throws Exception {
		// addException makes ShadowMediaPlayer throw this IOException when that URL is set as the
		// data source.
		ShadowMediaPlayer.addException(DataSource.toDataSource(AppUtil.MP3_DOWNLOAD_BASIC_URL + "1.bdd"),
				new IOException("no network"));
		ActivityController<PacaOnlineAct> screen = screen("pacaonline://class=class1&item=sub1-1&id=1");
		// The title still appears, so the song info arrived even though the stream never started.
		waitFor(() -> title(screen.get()).equals("小星星"));
		assertEquals(0, pollingThreads(screen.get()));
		screen.pause();
		assertTrue(shadowOf(notifications(screen.get())).getAllNotifications().isEmpty());
	}

	@Test
	public void aRestrictedItemShowsTheOrderPromptAndStreamsNothing() throws Exception {
		PacaOnlineAct act = open("pacaonline://class=class3&item=sub3-3&id=1");
		// The latest AlertDialog is the order prompt, matched by its full message.
		assertEquals("该功能需要蓝牙连接示例早教机，是否立即购买？",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The pause lets any request arrive; with nothing received and mp still null, no song info
		// was asked for and no player was made.
		Thread.sleep(300);
		assertTrue(server.received.isEmpty());
		assertNull(field(act, "mp"));
	}
}
