/*
 * Checks the download screen under Robolectric. The first test opens it for the bundled class2
 * with item id 5. It expects five menu buttons, the second page selected with its title, WebViews
 * that loaded list addresses built from list id, class and item, and pacadown and pacaonline links
 * handed over as intents that resolve to the matching screens. The second test builds a class of
 * 21 items and expects item id 21 to select page index 20 with its title.
 */
package com.alvefen.app.view.downLoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvefen.AppTestBase;
import com.alvefen.R;
import com.alvefen.app.widget.PacaDownAct;
import com.alvefen.app.widget.PacaOnlineAct;
import com.alvefen.model.LocalActInfo;
import com.alvefen.utils.AppUtil;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadActTest extends AppTestBase {

	@Test
	public void pagesLoadTheItemListsAndTheirLinksOpenTheSongScreens() throws Exception {
		unpackBundledData();
		LocalActInfo class2 = AppUtil.getLocalInfo("class2");
		Intent intent = new Intent().putExtra("info", class2).putExtra("class_idname", "class2")
				.putExtra("itemId", "5");
		DownloadAct act = Robolectric.buildActivity(DownloadAct.class, intent).setup().get();

		// One menu button per item, so the bundled class2 has five items.
		assertEquals(5, ((LinearLayout) act.findViewById(R.id.download_act_menubar)).getChildCount());
		ViewPager pager = (ViewPager) act.findViewById(R.id.download_act_viewPager);
		// Item id 5 selects index 1, so in the bundled class2 list that id belongs to the second
		// item.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("儿歌", ((TextView) act.findViewById(R.id.download_act_tv_title)).getText());

		Set<String> loaded = new HashSet<String>();
		WebView web = null;
		// Collects the last loaded address of every attached page, so the checks below do not
		// depend on child order. web ends as the last child's WebView and is used for the link
		// checks.
		for (int i = 0; i < pager.getChildCount(); i++) {
			web = (WebView) pager.getChildAt(i).findViewById(R.id.download_act_page_item_web);
			loaded.add(shadowOf(web).getLastLoadedUrl());
		}
		// Example: the selected item, with listid 5 and item sub2-2, and its neighbour, with
		// listid 4 and item sub2-1, must both have been loaded.
		assertTrue(loaded.contains(AppUtil.WEB_BASIC_URL + "&_p=list&listid=5&class=class2&item=sub2-2"));
		assertTrue(loaded.contains(AppUtil.WEB_BASIC_URL + "&_p=list&listid=4&class=class2&item=sub2-1"));

		for (Class<?> screen : new Class<?>[] { PacaDownAct.class, PacaOnlineAct.class }) {
			String scheme = screen == PacaDownAct.class ? "pacadown" : "pacaonline";
			// true means the client handled the link itself instead of loading it in the page. The
			// intent it started is then resolved through the package manager to the screen
			// declared for that scheme.
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
					scheme + "://class=class2&item=sub2-2&id=1"));
			Intent link = shadowOf(act).getNextStartedActivity();
			assertEquals(screen.getName(), act.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		}
	}

	@Test
	public void aTwentyFirstItemOpensItsPage() {
		Intent intent = new Intent().putExtra("info", classWithItems(21)).putExtra("class_idname", "class1")
				.putExtra("itemId", "21");
		DownloadAct act = Robolectric.buildActivity(DownloadAct.class, intent).setup().get();
		// The ids run from 1 to 21, so id 21 is the last page, at index 20.
		assertEquals(20, ((ViewPager) act.findViewById(R.id.download_act_viewPager)).getCurrentItem());
		assertEquals("item21", ((TextView) act.findViewById(R.id.download_act_tv_title)).getText());
	}
}
