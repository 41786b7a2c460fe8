/*
 * Checks that the about and feedback screens each load their fixed page into their web view and
 * close on their back button, running one shared helper against both screens.
 */
package com.alvefen.app.view.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.alvefen.R;
import com.alvefen.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActTest {

	/**
	 * Compares against the shadow's last loaded URL. It also requires that URL to sit under the
	 * host named by the mppp.server system property, so a page constant pointing anywhere else
	 * fails.
	 */
	private void showsPageAndCloses(Activity act, int web, int back, String url) {
		assertEquals(url, shadowOf((WebView) act.findViewById(web)).getLastLoadedUrl());
		assertTrue(url.startsWith("http://" + System.getProperty("mppp.server") + "/"));
		act.findViewById(back).performClick();
		assertTrue(act.isFinishing());
	}

	@Test
	public void aboutAndFeedbackShowTheirPagesAndClose() {
		showsPageAndCloses(Robolectric.setupActivity(AboutUsAct.class), R.id.aboutus_act_web,
				R.id.aboutus_act_btn_back, AppUtil.ABOUT_US_URL);
		showsPageAndCloses(Robolectric.setupActivity(FeedBackAct.class), R.id.feedback_act_web,
				R.id.feedback_act_btn_back, AppUtil.FEEDBACK_URL);
	}
}
