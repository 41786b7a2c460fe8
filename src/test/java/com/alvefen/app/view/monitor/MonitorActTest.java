/*
 * Drives the monitor screen through Robolectric, always opening it from the main menu, with
 * Bluetooth faked through the adapter shadow and sent broadcasts. Without a connected device the
 * menu shows a notice and starts nothing. With one, a media-stop key broadcast raises a looping
 * alarm, turns the adapter off and animates the alarm button. The alarm button then releases the
 * player, and leaving through the back button turns the adapter back on.
 */
package com.alvefen.app.view.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.alvefen.AppTestBase;
import com.alvefen.R;
import com.alvefen.app.view.main.MainMenuAct;
import com.alvefen.utils.AppUtil;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MonitorActTest {

	private Application app;
	private BluetoothAdapter adapter;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		adapter = BluetoothAdapter.getDefaultAdapter();
		// Starts every test disconnected, so only a test that sends the connect broadcast sees a
		// connected device.
		AppUtil.setBDDConnectState(false);
		// Every media source then reports a 60000 ms duration and no preparation delay, so the
		// alarm player can prepare and start without a real sound file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	private BluetoothDevice device(String name) {
		// The same fixed address on every call, so the bonded device and the one carried by the
		// broadcast are one device.
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName(name);
		return device;
	}

	private void broadcast(String action, BluetoothDevice device) {
		app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		// Runs the queued receivers on the main looper so their effects are visible before the
		// next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MonitorAct openFromTheMenu() {
		MainMenuAct menu = Robolectric.setupActivity(MainMenuAct.class);
		menu.findViewById(R.id.main_menu_act_btn_monitor).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		// Null means the menu button started no activity, which is what the disconnected case
		// expects.
		return next == null ? null : Robolectric.buildActivity(MonitorAct.class, next).setup().get();
	}

	@Test
	public void withoutAConnectedDeviceTheMenuShowsTheNotice() {
		assertNull(openFromTheMenu());
		assertEquals("该功能需要蓝牙连接芭迪宝宝早教机",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void mediaStopRaisesTheAlarmUntilStopped() throws Exception {
		BluetoothDevice bdd = device("HZ_BDD_01");
		// The device is both bonded and announced as ACL-connected before the menu is opened.
		shadowOf(adapter).setBondedDevices(Collections.singleton(bdd));
		broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, bdd);
		MonitorAct act = openFromTheMenu();
		assertNotNull(act);
		ImageView baby = (ImageView) act.findViewById(R.id.monitor_act_img_baby);
		Drawable sleeping = baby.getDrawable();

		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP)));
		shadowOf(Looper.getMainLooper()).idle();
		// The alarm player is read from the activity's private mp field.
		MediaPlayer alarm = AppTestBase.field(act, "mp");
		assertTrue(alarm.isPlaying());
		assertTrue(alarm.isLooping());
		assertTrue(baby.getDrawable() != sleeping);
		assertNotNull(act.findViewById(R.id.monitor_act_btn_alarm).getAnimation());
		// The adapter stays off only while the alarm screen is open; the last assertion checks it
		// is on again after leaving.
		assertFalse(adapter.isEnabled());

		act.findViewById(R.id.monitor_act_btn_alarm).performClick();
		// The alarm button releases the player rather than pausing it, so its shadow ends in END
		// state, and the button's animation is cleared.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm).getState());
		assertNull(act.findViewById(R.id.monitor_act_btn_alarm).getAnimation());

		act.findViewById(R.id.monitor_act_btn_back).performClick();
		assertTrue(act.isFinishing());
		assertTrue(adapter.isEnabled());
	}
}
