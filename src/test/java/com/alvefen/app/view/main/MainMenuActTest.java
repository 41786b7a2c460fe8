/*
 * Checks the main menu under Robolectric, opened after the bundled data is unpacked and with the
 * four class lists passed as extras named class1 to class4. The tests cover the buttons that start
 * each list, favourites, local songs, feedback and about screens. They also cover a menu tap that
 * slides the left layout aside by the right panel's width and back, and a drag that moves it with
 * the finger. The ad pager and its status bar must advance every five seconds and wrap after the
 * third page, and the back key must ask whether to quit.
 */
package com.alvefen.app.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.alvefen.AppTestBase;
import com.alvefen.R;
import com.alvefen.app.view.customer.PageStatusBar;
import com.alvefen.app.view.menu.AboutUsAct;
import com.alvefen.app.view.menu.FeedBackAct;
import com.alvefen.app.view.playlist.FavListAct;
import com.alvefen.app.view.playlist.LocalListAct;
import com.alvefen.model.LocalActInfo;
import com.alvefen.utils.AppUtil;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActTest extends AppTestBase {

	private MainMenuAct act;

	@Before
	public void openAsTheSplashDoes() throws Exception {
		unpackBundledData();
		Intent intent = new Intent();
		// Each class's list is read from the unpacked data and passed with its own name as the
		// key.
		for (String cls : new String[] { "class1", "class2", "class3", "class4" }) {
			intent.putExtra(cls, AppUtil.getLocalInfo(cls));
		}
		act = Robolectric.buildActivity(MainMenuAct.class, intent).setup().get();
	}

	/**
	 * Clicks the view and returns the intent of the next started activity, or null if the click
	 * started none.
	 */
	private Intent click(int id) {
		act.findViewById(id).performClick();
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void buttonsOpenTheirScreens() {
		int[] classes = { R.id.main_menu_act_btn_TaiJiao, R.id.main_menu_act_btn_0_2,
				R.id.main_menu_act_btn_2_4, R.id.main_menu_act_btn_4_6 };
		for (int i = 0; i < classes.length; i++) {
			Intent local = click(classes[i]);
			// Button i must open the list of class i+1, so the id array above follows class1 to
			// class4 in order.
			assertEquals(LocalListAct.class.getName(), local.getComponent().getClassName());
			assertEquals("class" + (i + 1), ((LocalActInfo) local.getSerializableExtra("info")).getIdname());
		}
		// Favourites and local songs are told apart by the string extra info, fav or bdd; for bdd
		// only that extra is checked.
		Intent fav = click(R.id.main_menu_act_btn_fav);
		assertEquals(FavListAct.class.getName(), fav.getComponent().getClassName());
		assertEquals("fav", fav.getStringExtra("info"));
		assertEquals("bdd", click(R.id.main_menu_act_btn_bdd).getStringExtra("info"));
		assertEquals(FeedBackAct.class.getName(), click(R.id.main_menu_btn_feedBack).getComponent().getClassName());
		assertEquals(AboutUsAct.class.getName(), click(R.id.main_menu_btn_aboutUs).getComponent().getClassName());
	}

	private void tapMenu() throws Exception {
		View menu = act.findViewById(R.id.main_menu_act_topbar_menu);
		// Both events share the down time t and the point (10, 10); the up comes 50 ms later with
		// no move in between.
		long t = SystemClock.uptimeMillis();
		act.onTouch(menu, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		act.onTouch(menu, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void menuTapSlidesTheSidePanelOpenAndClosed() throws Exception {
		View left = act.findViewById(R.id.layout_left);
		View right = act.findViewById(R.id.layout_right);
		// The right panel's width is how far the left layout must shift, so the layout must
		// already be measured to a width above 0.
		int panel = right.getWidth();
		assertTrue(panel > 0);
		tapMenu();
		// The slide finishes asynchronously, so waitFor idles the main looper until the left
		// margin equals minus the panel width.
		waitFor(() -> ((RelativeLayout.LayoutParams) left.getLayoutParams()).leftMargin == -panel);
		assertEquals(View.VISIBLE, right.getVisibility());
		tapMenu();
		// Closing is awaited through the panel's visibility, and only after that is the margin
		// checked back at 0.
		waitFor(() -> right.getVisibility() == View.INVISIBLE);
		assertEquals(0, ((RelativeLayout.LayoutParams) left.getLayoutParams()).leftMargin);
	}

	@Test
	public void dragMovesThePanelWithTheFinger() {
		View left = act.findViewById(R.id.layout_left);
		long down = SystemClock.uptimeMillis();
		// Down at x 300. Each move event below carries the same down time and a time 20 ms later
		// than the one before.
		act.onTouch(left, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 10, 0));
		// the finger moves 40 pixels to the left in three steps
		int[] xs = { 280, 270, 260 };
		for (int i = 0; i < xs.length; i++) {
			act.onTouch(left, MotionEvent.obtain(down, down + 20 * (i + 1), MotionEvent.ACTION_MOVE, xs[i], 10, 0));
		}
		// Example: the last x, 260, is 40 pixels left of the down point at 300, which gives a
		// margin of -40.
		assertEquals(-40, ((RelativeLayout.LayoutParams) left.getLayoutParams()).leftMargin);
	}

	@Test
	public void adPagesMoveOnEveryFiveSeconds() throws Exception {
		ViewPager pager = (ViewPager) act.findViewById(R.id.adv_view_pagers);
		// The status bar's active index is private, so it is read by reflection.
		Field active = PageStatusBar.class.getDeclaredField("mActiveIndex");
		active.setAccessible(true);
		for (int page : new int[] { 1, 2, 0 }) {
			// Each five seconds of main-looper time must move the pager one page, from 0 to 1,
			// then 2, then back to 0, so the cycle assumes three ad pages.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertEquals(page, pager.getCurrentItem());
			assertEquals(page, active.getInt(act.findViewById(R.id.page_status_bar)));
		}
	}

	@Test
	public void backAsksWhetherToQuit() {
		// Only the key-down call is made. The dialog is then the latest AlertDialog that
		// Robolectric recorded.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗?", shadowOf(dialog).getMessage().toString());
		// The dialog is already showing after the single key-down, with no looper idling needed.
		assertTrue(dialog.isShowing());
		// other keys, such as volume, are left to the system
		assertFalse(act.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}
}
