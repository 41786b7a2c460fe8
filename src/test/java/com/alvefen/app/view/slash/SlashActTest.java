/*
 * Runs the splash screen against a local test server from the base class, which records each
 * request's parameters under its name in server.received. A first start unpacks the bundled data,
 * sends checkversion, opens the main menu with four classes and stores the content the server
 * returns; a later start reports the new sync version. Other tests cover a splash closed before
 * the menu opens, a stopped server, and the optional and forced update prompts set through
 * server.properties.
 */
package com.alvefen.app.view.slash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import com.alvefen.AppTestBase;
import com.alvefen.R;
import com.alvefen.app.view.main.MainMenuAct;
import com.alvefen.app.widget.UpdateDialog;
import com.alvefen.model.LocalActInfo;
import com.alvefen.utils.AppUtil;
import com.alvefen.utils.xml.DeviceIdXmlHandler;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import utils.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class SlashActTest extends AppTestBase {

	private Application app;
	private SlashAct act;

	@Before
	public void grantPhoneState() {
		app = RuntimeEnvironment.getApplication();
		// Granted before each test, so every start already holds the permission.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	private ActivityController<SlashAct> start() {
		// A launcher intent, as a start from the home screen sends.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, SlashAct.class.getName());
		return Robolectric.buildActivity(SlashAct.class, launch).setup();
	}

	/** lets the splash's clock run until it opens another screen */
	private Intent nextScreen(SlashAct act) throws Exception {
		// Each poll advances the main looper clock by one second so the splash's timers fire, and
		// stops once any activity is queued or the splash is finishing.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return shadowOf(app).peekNextStartedActivity() != null || act.isFinishing();
		});
		// Null when the splash finished without starting another screen.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void firstStartUnpacksChecksVersionAndOpensTheMenu() throws Exception {
		SlashAct act = start().get();
		waitFor(() -> server.received.containsKey("checkversion"));

		assertEquals("正在初始化...", ((TextView) ShadowDialog.getShownDialogs().get(0)
				.findViewById(R.id.progress_dialog_tv_msg)).getText().toString());
		// The bundled data is unpacked into the sync folder and the zip is removed afterwards.
		assertTrue(new File(FileUtil.SYNC_PATH, "class4.xml").isFile());
		assertFalse(new File(FileUtil.ZIP_FILE_PAHT).exists());
		assertEquals(0xFFFFF3E0, ((ColorDrawable) act.findViewById(R.id.slash_act_bg).getBackground()).getColor());

		Map<?, ?> check = server.received.get("checkversion");
		DeviceIdXmlHandler deviceId = new DeviceIdXmlHandler();
		AppUtil.readXml(deviceId, FileUtil.DEVICE_ID_XML_PATH);
		// uname is the MD5 of the id stored in the device-id XML, not the raw id.
		assertEquals(AppUtil.MD5(deviceId.getDeviceId()), check.get("uname"));
		assertEquals("android_" + Build.VERSION.RELEASE + "_" + AppUtil.getScreenPixels(act), check.get("platf"));
		assertEquals("1.0", check.get("softver"));
		// syncver is "0" on a first start, before any server content has been stored.
		assertEquals("0", check.get("syncver"));

		Intent menu = nextScreen(act);
		assertEquals(MainMenuAct.class.getName(), menu.getComponent().getClassName());
		for (String cls : new String[] { "class1", "class2", "class3", "class4" }) {
			LocalActInfo info = (LocalActInfo) menu.getSerializableExtra(cls);
			assertEquals(cls, info.getIdname());
			// Each of the four extras is named by its class's idname and carries a non-empty item
			// list.
			assertFalse(info.getItems().isEmpty());
		}

		// the server's newer content landed, and the next start sends its version
		waitFor(() -> new File(FileUtil.CONFIG_XML_PATH).isFile());
		// The slash XML now holds the value from the server's content.
		assertTrue(new String(Files.readAllBytes(new File(FileUtil.SLASH_XML_PATH).toPath())).contains("#E8F5E9"));
		// Clearing the recorded requests makes the next wait match only the second start.
		server.received.clear();
		start();
		waitFor(() -> server.received.containsKey("checkversion"));
		assertEquals("1", server.received.get("checkversion").get("syncver"));
	}

	@Test
	public void aClosedSplashOpensNoMenu() throws Exception {
		SlashAct act = start().get();
		waitFor(() -> server.received.containsKey("checkversion"));
		// Finished right after the request goes out, before any answer.
		act.finish();
		// the answer arrives and its content lands, and the splash's clock runs on
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return new File(FileUtil.CONFIG_XML_PATH).isFile();
		});
		// Six more seconds of clock after the content lands, and still no screen is started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void unreachableServerStillOpensTheMenu() throws Exception {
		// With the server stopped, the splash still reaches the menu.
		server.stop();
		SlashAct act = start().get();
		assertEquals(MainMenuAct.class.getName(), nextScreen(act).getComponent().getClassName());
	}

	private UpdateDialog updatePrompt(String updatetype) throws Exception {
		// The server reports softver 2.0 against the 1.0 the app sends, which brings up the update
		// dialog; updatetype selects which kind.
		Files.write(new File(serverData, "server.properties").toPath(), ("softver=2.0\nupdatetype=" + updatetype
				+ "\nupdateaddress=http://127.0.0.1/app.apk\n").getBytes());
		act = start().get();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		return (UpdateDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void optionalUpdateGoesOnToTheMenuAfterOpeningTheAddress() throws Exception {
		UpdateDialog prompt = updatePrompt("1");
		prompt.findViewById(R.id.btnSure).performClick();
		Intent update = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals("http://127.0.0.1/app.apk", update.getDataString());
		// In the optional case the menu still opens after the address is viewed.
		assertEquals(MainMenuAct.class.getName(), nextScreen(act).getComponent().getClassName());
	}

	@Test
	public void cancellingAForcedUpdateClosesTheApp() throws Exception {
		UpdateDialog prompt = updatePrompt("0");
		prompt.findViewById(R.id.btnCancel).performClick();
		assertTrue(act.isFinishing());
		// In the forced case, cancelling finishes the splash and nothing is started, so nextScreen
		// returns null.
		assertEquals(null, nextScreen(act));
	}
}
