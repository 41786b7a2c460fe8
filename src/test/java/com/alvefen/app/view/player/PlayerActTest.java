/*
 * Exercises the player screen on three songs placed in one sub-folder, started with a PlayerInfo
 * whose current song is the first. Tests step through the list with the previous and next buttons,
 * pause, seek and let a song run out. They check the notification posted when the screen pauses,
 * its absence for a song that cannot play, and the release of the player on destroy. The last test
 * covers mute, the three play modes, favourites, the monitor button and the back key. The private
 * player is read afresh through the field helper each time it is checked.
 */
package com.alvefen.app.view.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvefen.AppTestBase;
import com.alvefen.R;
import com.alvefen.app.view.monitor.MonitorAct;
import com.alvefen.app.view.playlist.FavListAct;
import com.alvefen.model.Mp3Info;
import com.alvefen.model.PlayerInfo;
import com.alvefen.utils.AppUtil;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import utils.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class PlayerActTest extends AppTestBase {

	private ActivityController<PlayerAct> screen;
	private PlayerAct act;
	private ArrayList<Mp3Info> songs;

	@Before
	public void openOnTheFirstSong() throws Exception {
		unpackBundledData();
		String dir = FileUtil.MP3_PATH + "/class1/sub1-1";
		for (String id : new String[] { "1", "2", "3" }) {
			placeSong(id, dir, true);
		}
		songs = AppUtil.getMp3List("class1", "sub1-1");
		playerHost(PlayerAct.class);

		PlayerInfo info = new PlayerInfo();
		info.setCurrentMp3(songs.get(0));
		info.setMp3List(songs);
		// setup() runs create, start and resume, so the first song is already playing when each
		// test begins.
		screen = Robolectric.buildActivity(PlayerAct.class, new Intent().putExtra("info", info)).setup();
		act = screen.get();
	}

	private String title() {
		return ((TextView) act.findViewById(R.id.player_act_tv_title)).getText().toString();
	}

	private MediaPlayer mp() throws Exception {
		return field(act, "mp");
	}

	private void click(int id) {
		act.findViewById(id).performClick();
	}

	@Test
	public void playsStepsAndPauses() throws Exception {
		assertEquals(songs.get(0).getName(), title());
		assertTrue(mp().isPlaying());
		// The shown duration 03:20 is 200000 ms, which the seek and end-of-song steps below rely
		// on.
		assertEquals("03:20", ((TextView) act.findViewById(R.id.player_act_tv_duration)).getText());

		click(R.id.player_act_btn_pre);
		// At index 0 the previous button keeps the song and only shows a toast; next does the same
		// at index 2.
		assertEquals("已经是第一首", ShadowToast.getTextOfLatestToast());
		click(R.id.player_act_btn_next);
		click(R.id.player_act_btn_next);
		assertEquals(songs.get(2).getName(), title());
		click(R.id.player_act_btn_next);
		assertEquals("已经是最后一首", ShadowToast.getTextOfLatestToast());
		click(R.id.player_act_btn_pre);
		// Trace of the index: 0, toast, 1, 2, toast, then back to 1.
		assertEquals(songs.get(1).getName(), title());

		click(R.id.player_act_btn_play_pause);
		assertFalse(mp().isPlaying());
		click(R.id.player_act_btn_play_pause);
		assertTrue(mp().isPlaying());

		SeekBar seek = (SeekBar) act.findViewById(R.id.player_act_progress);
		seek.setProgress(120000);
		// Setting the progress does not seek by itself; the screen seeks when the touch is
		// released, so onStopTrackingTouch is called directly.
		act.onStopTrackingTouch(seek);
		shadowOf(Looper.getMainLooper()).idle();
		// the song plays on from where it was moved to
		int position = mp().getCurrentPosition();
		// A one-second window allows for the clock moving while the main looper idles.
		assertTrue(String.valueOf(position), position >= 120000 && position < 121000);

		// the song ends: the next one plays
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(81));
		// From 120000 ms in a 200000 ms song, 81 s reaches 201000 ms, past the end, so song 1
		// finishes and the screen moves on to song 2.
		assertEquals(songs.get(2).getName(), title());
	}

	private NotificationManager notifications() {
		return (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void leavingTheScreenNotifiesAndItsEndReleasesThePlayer() throws Exception {
		click(R.id.player_act_btn_next);
		click(R.id.player_act_btn_next);
		// one song's thread polls at a time
		waitFor(() -> pollingThreads(act) == 1);

		// Pausing posts a notification under the id R.string.app_name.
		screen.pause();
		Notification playing = shadowOf(notifications()).getNotification(R.string.app_name);
		// tapping it returns to this player, beneath the screen it opens
		Intent tap = shadowOf(playing.contentIntent).getSavedIntent();
		// A new player built from the saved intent finishes during its own setup, so it never
		// replaces the one already running.
		assertTrue(Robolectric.buildActivity(PlayerAct.class, tap).setup().get().isFinishing());

		// Kept before destroy so the released player's state can still be checked afterwards.
		MediaPlayer mp = mp();
		screen.stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
		// waitFor retries until no polling thread is left.
		waitFor(() -> pollingThreads(act) == 0);
	}

	@Test
	public void aSongThatCannotPlayIsNotNotified() throws Exception {
		// Robolectric throws this IOException when the player is given song 1's path as its data
		// source, so that song cannot be prepared.
		ShadowMediaPlayer.addException(DataSource.toDataSource(songs.get(1).getPath()), new IOException("unreadable"));
		click(R.id.player_act_btn_next);
		// The title still moves to the song that failed.
		assertEquals(songs.get(1).getName(), title());
		screen.pause();
		// With nothing playing, pausing posts no notification at all.
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	@Test
	public void muteModesFavouriteMonitorAndBack() throws Exception {
		AudioManager audio = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
		click(R.id.player_act_btn_mute);
		// Mute acts on the music stream, and a second click restores it.
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		click(R.id.player_act_btn_mute);
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));

		int[] modes = { R.id.player_act_btn_all, R.id.player_act_btn_random, R.id.player_act_btn_one };
		// Modes cycle all, random, one and back to all: each click hides its own button and shows
		// the next one, with (i + 1) % 3 wrapping from one to all at i = 2.
		for (int i = 0; i < 3; i++) {
			assertEquals(View.VISIBLE, act.findViewById(modes[i]).getVisibility());
			click(modes[i]);
			assertEquals(View.INVISIBLE, act.findViewById(modes[i]).getVisibility());
			assertEquals(View.VISIBLE, act.findViewById(modes[(i + 1) % 3]).getVisibility());
		}

		click(R.id.player_act_btn_fav);
		// The favourite button toggles: one click saves the current song, a second removes it
		// again.
		assertEquals(1, AppUtil.getFavList().size());
		// A new favourites screen lists the song just saved.
		FavListAct fav = Robolectric.buildActivity(FavListAct.class, new Intent().putExtra("info", "fav")).setup().get();
		assertEquals(songs.get(0).getName(), ((Mp3Info) ((android.widget.ListView) fav
				.findViewById(R.id.fav_list_act_list)).getAdapter().getItem(0)).getName());
		click(R.id.player_act_btn_fav);
		assertTrue(AppUtil.getFavList().isEmpty());

		// single mode holds for the next song
		click(R.id.player_act_btn_all);
		// After the loop the screen is back in all mode, so all then random moves it on to one.
		click(R.id.player_act_btn_random);
		click(R.id.player_act_btn_next);
		assertTrue(mp().isLooping());

		click(R.id.player_act_btn_bt);
		// The monitor button opens the monitor screen.
		assertEquals(MonitorAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		MediaPlayer mp = mp();
		// The back key releases the player and finishes the screen.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
		assertTrue(act.isFinishing());
	}
}
