/*
 * Returns paired Bluetooth devices as a new list, empty when there is no Bluetooth adapter. The
 * list gives PrinterSettingActivity a fixed order for its row positions.
 */
package com.EvsaRia.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

public class BluetoothUtil {
	/** 已配对的蓝牙设备，没有蓝牙时为空 */
	public static List<BluetoothDevice> getPairedDevices() {
		List<BluetoothDevice> list = new ArrayList<BluetoothDevice>();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			list.addAll(adapter.getBondedDevices());
		}
		return list;
	}
}
