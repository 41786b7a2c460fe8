/*
 * The start command (README): Robolectric launches the app as Android would, from the launcher
 * intent of SlashAct with MpppApplication, with the stand-in server (ServerStub over stubs/data)
 * running at mppp.server, and prints the screens that it reaches.
 */
package com.alvefen.stub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alvefen.app.view.main.MainMenuAct;
import com.alvefen.app.view.slash.SlashAct;
import com.alvefen.model.LocalActInfo;
import com.alvefen.model.PlayListItemInfo;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ServerStub server = new ServerStub(new File("stubs/data"));
		try {
			Application app = RuntimeEnvironment.getApplication();
			shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClassName(app, SlashAct.class.getName());
			Activity act = Robolectric.buildActivity(SlashAct.class, launch).setup().get();
			System.out.println("screen: SlashAct (" + app.getString(com.alvefen.R.string.app_name) + ")");
			Intent next = null;
			for (int second = 0; second < 30 && next == null && !act.isFinishing(); second++) {
				Thread.sleep(200);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				next = shadowOf(app).getNextStartedActivity();
			}
			if (next == null) {
				System.out.println("screen: none, the splash " + (act.isFinishing() ? "closed" : "is still up"));
				return;
			}
			Robolectric.buildActivity(MainMenuAct.class, next).setup();
			System.out.println("screen: MainMenuAct");
			for (String cls : new String[] { "class1", "class2", "class3", "class4" }) {
				LocalActInfo info = (LocalActInfo) next.getSerializableExtra(cls);
				StringBuilder items = new StringBuilder();
				for (PlayListItemInfo item : info.getItems()) {
					items.append(' ').append(item.getName());
				}
				System.out.println("  " + cls + ":" + items);
			}
		} finally {
			server.stop();
		}
	}
}
