/*
 * Lists paired Bluetooth devices as rows of name and address. A tap stores the chosen device in
 * Apkutils.bluetoothDevice for later printing and closes the screen.
 */
package com.EvsaRia.activity;

import android.app.ListActivity;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.EvsaRia.utils.Apkutils;
import com.EvsaRia.utils.BluetoothUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择蓝牙打印机：列出已配对设备，选中后记入 Apkutils.bluetoothDevice
 */
public class PrinterSettingActivity extends ListActivity {
	private List<BluetoothDevice> devices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		devices = BluetoothUtil.getPairedDevices();
		// names is filled in the same order as devices, so a row's position is also the index of
		// its device in onListItemClick.
		List<String> names = new ArrayList<String>();
		for (BluetoothDevice device : devices) {
			names.add(device.getName() + "\n" + device.getAddress());
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Apkutils.bluetoothDevice = devices.get(position);
		finish();
	}
}
