package com.alvefen.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.TextView;

import com.alvefen.AppTestBase;
import com.alvefen.R;
import com.alvefen.utils.AppUtil;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PacaOnlineActTest extends AppTestBase {

	@Before
	public void hostState() {
		playerHost(PacaOnlineAct.class);
	}

	private PacaOnlineAct open(String link) {
		return Robolectric.buildActivity(PacaOnlineAct.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)))
				.setup().get();
	}

	private static String title(PacaOnlineAct act) {
		return ((TextView) act.findViewById(R.id.ol_player_act_tv_title)).getText().toString();
	}

	@Test
	public void streamsStepsAndHandsOnToDownload() throws Exception {
		PacaOnlineAct act = open("pacaonline://class=class1&item=sub1-1&id=1");
		waitFor(() -> title(act).equals("小星星"));
		MediaPlayer mp = field(act, "mp");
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
		assertEquals("1", server.received.get("getnsong").get("id"));

		act.findViewById(R.id.ol_player_act_btn_down).performClick();
		Intent down = shadowOf(act).getNextStartedActivity();
		assertEquals(PacaDownAct.class.getName(), down.getComponent().getClassName());
		assertEquals("pacadown://class=class1&item=sub1-1&id=2", down.getDataString());
	}

	@Test
	public void aRestrictedItemShowsTheOrderPromptAndStreamsNothing() throws Exception {
		PacaOnlineAct act = open("pacaonline://class=class3&item=sub3-3&id=1");
		assertEquals("该功能需要蓝牙连接示例早教机，是否立即购买？",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Thread.sleep(300);
		assertTrue(server.received.isEmpty());
		assertNull(field(act, "mp"));
	}
}
