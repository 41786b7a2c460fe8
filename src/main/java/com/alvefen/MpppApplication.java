/*
 * Sets a connection root path from a server URL passed through AppUtil.onServer, then enables
 * Bluetooth and registers one receiver for ACL connect and disconnect broadcasts. The receiver
 * sets AppUtil's BDD connection state to true or false only for devices whose name contains
 * "HZ_BDD". The same receiver is unregistered in onTerminate.
 */
package com.alvefen;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.alvefen.utils.AppUtil;
import com.net.basic.net.connection.ConnectionConfig;

/**
 * 应用全局类
 * 
 */
public class MpppApplication extends Application {

	private BluetoothReceiver bluetoothReceiver;

	private void initBluetooth() {
		AppUtil.enableBluetooth();
		IntentFilter filter_dis = new IntentFilter(
				BluetoothDevice.ACTION_ACL_DISCONNECTED);
		IntentFilter filter_con = new IntentFilter(
				BluetoothDevice.ACTION_ACL_CONNECTED);
		this.bluetoothReceiver = new BluetoothReceiver();
		// One receiver instance is registered under two filters, so it handles both actions.
		registerReceiver(this.bluetoothReceiver, filter_dis);
		registerReceiver(this.bluetoothReceiver, filter_con);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		String url = AppUtil.onServer("http://203.0.113.1/mp3admin/api.php?_t=php");
		ConnectionConfig.setRootPath(url);
		initBluetooth();
	}

	@Override
	public void onTerminate() {
		// A single unregister call removes both registrations made in initBluetooth.
		this.unregisterReceiver(this.bluetoothReceiver);
		super.onTerminate();
	}

	private class BluetoothReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("MPPP_APP",
					String.format("broadcast event received: %s\n",
							intent.getAction()));
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (intent.getAction().equals(
					BluetoothDevice.ACTION_ACL_DISCONNECTED)) {

				// Disconnecting a device that is not a BDD device leaves the stored state
				// unchanged.
				if (isBddDevice(device)) {

					AppUtil.setBDDConnectState(false);
				}
			} else if (intent.getAction().equals(
					BluetoothDevice.ACTION_ACL_CONNECTED)) {

				// A non-BDD device connecting leaves the BDD state unchanged.
				if (isBddDevice(device)) {

					AppUtil.setBDDConnectState(true);
				}
			} else {
				this.abortBroadcast();
			}
		}

		// The device or its name may be missing when the name is not yet resolved
		private boolean isBddDevice(BluetoothDevice device) {
			if (device == null) {
				return false;
			}
			String name = device.getName();
			// This is a substring match, so any name containing the marker counts, for example
			// "HZ_BDD_02".
			return name != null && name.contains("HZ_BDD");
		}
	}
}
