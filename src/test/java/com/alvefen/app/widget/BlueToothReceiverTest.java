/*
 * Checks that Bluetooth ACL connect and disconnect broadcasts, sent through the application and
 * run on Robolectric's main looper, keep the receiver's static set of connected devices and the
 * BDD connection flag read through AppUtil. Devices come from the default adapter with a
 * shadow-set name, so only their names and addresses differ.
 */
package com.alvefen.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.alvefen.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlueToothReceiverTest {

	/**
	 * Robolectric's shadow sets the name the receiver reads; the two devices differ only in the
	 * last address byte and in name.
	 */
	private BluetoothDevice device(String address, String name) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		return device;
	}

	private void broadcast(String action, BluetoothDevice device) {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		// Idling the main looper runs the registered receiver before this returns, so each
		// assertion sees the broadcast's effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void connectionsSetTheBddStateAndTheConnectedSet() {
		// connectedDevices is static and outlives one test, so it is emptied first to keep the
		// counts exact.
		BlueToothReceiver.connectedDevices.clear();
		BluetoothDevice bdd = device("00:11:22:33:44:55", "HZ_BDD_01");
		BluetoothDevice phone = device("00:11:22:33:44:66", "headset");

		broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, bdd);
		assertTrue(AppUtil.getBDDConnectState());
		// another device connecting keeps the state
		broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, phone);
		assertTrue(AppUtil.getBDDConnectState());
		assertEquals(2, BlueToothReceiver.connectedDevices.size());

		// Connecting the same device a second time adds no entry: after the two disconnects below
		// the set is empty.
		broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, bdd);
		assertTrue(AppUtil.getBDDConnectState());
		// another device leaving keeps the state; the BDD device leaving clears it
		broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, phone);
		assertTrue(AppUtil.getBDDConnectState());
		broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, bdd);
		assertFalse(AppUtil.getBDDConnectState());
		assertTrue(BlueToothReceiver.connectedDevices.isEmpty());
	}
}
