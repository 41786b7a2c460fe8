/*
 * Keeps a process-wide static set of Bluetooth devices with a live ACL link: a connect broadcast
 * adds the device, a disconnect removes it, and any other action aborts the broadcast.
 * printDevices logs the names in the set.
 */
package com.alvefen.app.widget;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class BlueToothReceiver extends BroadcastReceiver {
	/**
	 * 这个静态集合方法用于保存建立连接的蓝牙设备
	 */
	public static Set<BluetoothDevice> connectedDevices = new HashSet<BluetoothDevice>();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		printDevices("onReceive");
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		
        //建立和某个设备的连接
        if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
        	if(!connectedDevices.contains(device)){
        		connectedDevices.add(device);
        	}
        	printDevices("ACTION_ACL_CONNECTED");
        }
        //断开和某个设备的连接
        else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
        	connectedDevices.remove(device);
        	printDevices("ACTION_ACL_DISCONNECTED");
        }else {
        	// abortBroadcast takes effect only for ordered broadcasts.
        	abortBroadcast();
        }
        

	}
	
	public static void printDevices(String s){
		System.out.println("[ " + s + " ]" + "BLUE TOOTH PRINTING...");
		for (BluetoothDevice each : connectedDevices) {
			String str = each.getName();
			System.out.println(str);
		}
	}

}
