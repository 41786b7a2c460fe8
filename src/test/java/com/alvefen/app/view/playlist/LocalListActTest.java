/*
 * Tests the screen that lists one class's items as tabs, each tab a page in a ViewPager whose song
 * page lists the songs in that item's folder. The setup prepares class1 from the bundled data and
 * places two songs in its first item. Tests cover the tab titles, the song rows, the empty-page
 * text and the download button's extras, a class with 21 tabs, tap-to-play, and delete by
 * long-press with confirmation, including on a later tab.
 */
package com.alvefen.app.view.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvefen.AppTestBase;
import com.alvefen.R;
import com.alvefen.app.view.downLoad.DownloadAct;
import com.alvefen.app.view.player.PlayerAct;
import com.alvefen.model.LocalActInfo;
import com.alvefen.model.Mp3Info;
import com.alvefen.model.PlayerInfo;
import com.alvefen.utils.AppUtil;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import utils.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class LocalListActTest extends AppTestBase {

	private LocalListAct act;
	private ViewPager pager;
	private String item1;

	@Before
	public void openClass1WithSongs() throws Exception {
		unpackBundledData();
		LocalActInfo class1 = AppUtil.getLocalInfo("class1");
		// prepareLocal runs on the class info before any songs are placed in its folders.
		AppUtil.prepareLocal(class1);
		item1 = FileUtil.MP3_PATH + "/class1/sub1-1";
		placeSong("1", item1, true);
		// Song 1 is placed with the flag true and song 2 with false; the logo checks below expect
		// 1.png for the first and the default logo for the second.
		placeSong("2", item1, false);
		act = Robolectric.buildActivity(LocalListAct.class, new Intent().putExtra("info", class1)).setup().get();
		pager = (ViewPager) act.findViewById(R.id.local_list_act_viewPager);
	}

	/** the page of the pager that holds this kind of view */
	private View page(int id) {
		// The pager keeps only some pages as children at a time, so this searches the children
		// present and fails when none holds the id.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View found = pager.getChildAt(i).findViewById(id);
			if (found != null) {
				return found;
			}
		}
		throw new AssertionError("no page with " + id);
	}

	private ListView songs() {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The song page is recognised by its root view being a ListView.
			if (pager.getChildAt(i) instanceof ListView) {
				return (ListView) pager.getChildAt(i);
			}
		}
		throw new AssertionError("no song page");
	}

	@Test
	public void tabsPagesAndSongs() {
		LinearLayout tabs = (LinearLayout) act.findViewById(R.id.local_list_act_menubar);
		// One tab for each of class1's three items.
		assertEquals(3, tabs.getChildCount());
		assertEquals("古典音乐", ((TextView) act.findViewById(R.id.local_list_act_tv_title)).getText());

		ListView songs = songs();
		assertEquals(2, songs.getAdapter().getCount());
		View row = songs.getAdapter().getView(0, null, songs);
		assertEquals("小星星", ((TextView) row.findViewById(R.id.local_list_act_item_tv_name)).getText());
		assertEquals("00:01", ((TextView) row.findViewById(R.id.local_list_act_item_tv_duration)).getText());
		assertEquals("16K", ((TextView) row.findViewById(R.id.local_list_act_item_tv_size)).getText());
		assertEquals(item1 + "/1.png", ((Mp3Info) songs.getAdapter().getItem(0)).getLogo());
		assertEquals(FileUtil.MP3_DEFAULT_LOGO_PATH, ((Mp3Info) songs.getAdapter().getItem(1)).getLogo());

		tabs.getChildAt(1).performClick();
		// Clicking tab 1 moves the pager to page 1 and sets the title to that item's name.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("胎教故事", ((TextView) act.findViewById(R.id.local_list_act_tv_title)).getText());
		assertEquals("请点击屏幕右上方按钮进行下载",
				((TextView) page(R.id.emty_list_tv)).getText().toString());

		act.findViewById(R.id.local_list_act_btn_downLoad).performClick();
		Intent download = shadowOf(act).getNextStartedActivity();
		assertEquals(DownloadAct.class.getName(), download.getComponent().getClassName());
		assertEquals("class1", download.getStringExtra("class_idname"));
		// itemId belongs to the current tab: the second tab carries id "2".
		assertEquals("2", download.getStringExtra("itemId"));
	}

	@Test
	public void aTwentyFirstTabOpensItsPage() {
		LocalListAct many = Robolectric.buildActivity(LocalListAct.class,
				new Intent().putExtra("info", classWithItems(21))).setup().get();
		((LinearLayout) many.findViewById(R.id.local_list_act_menubar)).getChildAt(20).performClick();
		// The tab at index 20 opens page 20 with title item21, so tabs past the twentieth still
		// reach their page.
		assertEquals(20, ((ViewPager) many.findViewById(R.id.local_list_act_viewPager)).getCurrentItem());
		assertEquals("item21", ((TextView) many.findViewById(R.id.local_list_act_tv_title)).getText());
	}

	@Test
	public void tapPlaysAndLongPressDeletes() throws Exception {
		ListView songs = songs();
		// Position 1 plays the second song, and the player gets the whole two-song list.
		songs.performItemClick(null, 1, 1);
		Intent play = shadowOf(act).getNextStartedActivity();
		assertEquals(PlayerAct.class.getName(), play.getComponent().getClassName());
		PlayerInfo info = (PlayerInfo) play.getSerializableExtra("info");
		assertEquals("两只老虎", info.getCurrentMp3().getName());
		assertEquals(2, info.getMp3List().size());

		// The long-press listener is called directly with position 0; confirming the dialog and
		// idling the looper carries out the delete.
		act.onItemLongClick(songs, null, 0, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only song 1's file is removed, and the list shrinks to one row.
		assertFalse(new File(item1, "1.bdd").exists());
		assertTrue(new File(item1, "2.bdd").exists());
		assertEquals(1, (songs()).getAdapter().getCount());

		// a delete on a later tab keeps that tab's page
		String item3 = FileUtil.MP3_PATH + "/class1/sub1-3";
		placeSong("1", item3, true);
		placeSong("3", item3, true);
		((LinearLayout) act.findViewById(R.id.local_list_act_menubar)).getChildAt(2).performClick();
		// The third tab's list is read from the private pagesList field.
		ListView page3 = AppTestBase.<ArrayList<ListView>>field(act, "pagesList").get(2);
		act.onItemLongClick(page3, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the delete the pager stays on tab 2 and keeps that tab's title.
		assertEquals(2, pager.getCurrentItem());
		assertEquals("自然声音", ((TextView) act.findViewById(R.id.local_list_act_tv_title)).getText());
		page3.performItemClick(null, 0, 0);
		info = (PlayerInfo) shadowOf(act).getNextStartedActivity().getSerializableExtra("info");
		// With position 0 deleted, the first row of page 3 is the song left in item3, and the list
		// handed over holds just that song.
		assertEquals(item3, new File(info.getCurrentMp3().getPath()).getParent());
		assertEquals(1, info.getMp3List().size());
	}
}
