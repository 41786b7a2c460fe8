/*
 * Tests the list screen that shows either saved favourites or the device-music folder, chosen by
 * the info extra ("fav" or "bdd") and switched by its two buttons. Favourites whose file is
 * missing are left out, and device music lists only .bdd and .mp3 files. A tap starts the player
 * with the shown list, and the list is built again when the screen resumes.
 */
package com.alvefen.app.view.playlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alvefen.AppTestBase;
import com.alvefen.R;
import com.alvefen.app.view.player.PlayerAct;
import com.alvefen.model.Mp3Info;
import com.alvefen.model.PlayerInfo;
import com.alvefen.utils.AppUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import utils.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class FavListActTest extends AppTestBase {

	private FavListAct open(String info) {
		// Each call builds a new activity through create, start and resume.
		return Robolectric.buildActivity(FavListAct.class, new Intent().putExtra("info", info)).setup().get();
	}

	private ListView list(FavListAct act) {
		return (ListView) act.findViewById(R.id.fav_list_act_list);
	}

	private int empty(FavListAct act) {
		return act.findViewById(R.id.fav_list_act_img_empty).getVisibility();
	}

	@Test
	public void favouritesAndDeviceMusic() throws Exception {
		unpackBundledData();
		placeSong("1", FileUtil.MP3_PATH + "/class1/sub1-1", true);
		ArrayList<Mp3Info> fav = AppUtil.getMp3List("class1", "sub1-1");
		// gone points at 9.bdd in the same folder, but that file is never written.
		Mp3Info gone = new Mp3Info();
		gone.setId("9");
		gone.setName("gone");
		gone.setDuration("00:01");
		gone.setSize("1K");
		gone.setLogo(FileUtil.MP3_DEFAULT_LOGO_PATH);
		gone.setPath(FileUtil.MP3_PATH + "/class1/sub1-1/9.bdd");
		fav.add(gone);
		AppUtil.saveFav(fav);

		FavListAct act = open("fav");
		// Two favourites are saved, but only the one with a file on disk is listed, so the empty
		// image stays hidden.
		assertEquals(1, list(act).getAdapter().getCount());
		assertEquals(View.GONE, empty(act));

		list(act).performItemClick(null, 0, 0);
		PlayerInfo play = (PlayerInfo) shadowOf(act).getNextStartedActivity().getSerializableExtra("info");
		assertEquals("小星星", play.getCurrentMp3().getName());
		// The player receives only the shown list: one song, not both saved entries.
		assertEquals(1, play.getMp3List().size());

		// the device-music folder: .bdd and .mp3 files only
		act.findViewById(R.id.fav_list_act_btn_local).performClick();
		// The device-music folder does not exist yet, so the list is empty and the empty image
		// shows.
		assertEquals(0, list(act).getAdapter().getCount());
		assertEquals(View.VISIBLE, empty(act));
		new File(FileUtil.BDD_MP3_PATH).mkdirs();
		for (String name : new String[] { "a.bdd", "b.mp3", "c.txt" }) {
			Files.write(new File(FileUtil.BDD_MP3_PATH, name).toPath(), new byte[] { 1 });
		}
		act = open("bdd");
		// c.txt is skipped, leaving 2 of the 3 files.
		assertEquals(2, list(act).getAdapter().getCount());
		act.findViewById(R.id.fav_list_act_btn_fav).performClick();
		// The favourites button in the same screen switches to the one saved favourite.
		assertEquals(1, list(act).getAdapter().getCount());
		list(act).performItemClick(null, 0, 0);
		assertEquals(PlayerAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		// a device-music song favourited in the player is read back on a new start, with the others
		act.findViewById(R.id.fav_list_act_btn_local).performClick();
		list(act).performItemClick(null, 0, 0);
		Intent toPlayer = shadowOf(act).getNextStartedActivity();
		playerHost(PlayerAct.class);
		Robolectric.buildActivity(PlayerAct.class, toPlayer).setup().get().findViewById(R.id.player_act_btn_fav).performClick();
		ArrayList<Mp3Info> read = AppUtil.getFavList();
		// The earlier favourite stays first and the device song is appended after it.
		assertEquals(2, read.size());
		assertEquals("小星星", read.get(0).getName());
		Mp3Info song = ((PlayerInfo) toPlayer.getSerializableExtra("info")).getCurrentMp3();
		// A device-music song saved this way carries its song name as its id.
		assertEquals(song.getName(), read.get(1).getId());
	}

	@Test
	public void returningShowsTheListAsItIsNow() throws Exception {
		new File(FileUtil.BDD_MP3_PATH).mkdirs();
		Files.write(new File(FileUtil.BDD_MP3_PATH, "a.bdd").toPath(), new byte[] { 1 });
		ActivityController<FavListAct> screen = Robolectric.buildActivity(FavListAct.class,
				new Intent().putExtra("info", "bdd")).setup();
		FavListAct act = screen.get();
		assertEquals(1, list(act).getAdapter().getCount());

		// a song arrives while another screen is open
		screen.pause();
		Files.write(new File(FileUtil.BDD_MP3_PATH, "b.bdd").toPath(), new byte[] { 1 });
		// Resuming reads the folder again, so the file written while paused now shows.
		screen.resume();
		assertEquals(2, list(act).getAdapter().getCount());
		list(act).performItemClick(null, 1, 1);
		PlayerInfo play = (PlayerInfo) shadowOf(act).getNextStartedActivity().getSerializableExtra("info");
		assertEquals(2, play.getMp3List().size());
		// The tapped row, position 1, becomes the current song and is the second entry of the list
		// handed to the player.
		assertEquals(play.getMp3List().get(1).getPath(), play.getCurrentMp3().getPath());
	}
}
