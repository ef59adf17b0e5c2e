/*
 * Base class for Bluetooth print screens. connectDevice opens the printer socket on a background
 * thread. Back on the UI thread it either shows a failure toast or passes the connected socket and
 * the caller's taskType to the subclass's onConnected.
 */
package com.EvsaRia.activity;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;

import com.EvsaRia.utils.ToastUtil;

import java.util.UUID;

/**
 * 蓝牙打印界面的基类：后台连接打印机 (串口服务)，连上后在界面线程回调 onConnected
 */
public abstract class BasePrintActivity extends Activity {
	/**
	 * Serial port profile UUID that the RFCOMM socket is created against.
	 */
	static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public abstract void onConnected(BluetoothSocket socket, int taskType);

	public void connectDevice(final BluetoothDevice device, final int taskType) {
		new AsyncTask<Void, Void, BluetoothSocket>() {
			@Override
			protected BluetoothSocket doInBackground(Void... params) {
				try {
					BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					socket.connect();
					return socket;
				} catch (Exception e) {
					// Any failure, including a refused connect, becomes null, which onPostExecute
					// reports as a toast.
					return null;
				}
			}

			@Override
			protected void onPostExecute(BluetoothSocket socket) {
				if (socket == null) {
					ToastUtil.showToast(BasePrintActivity.this, "连接蓝牙打印机失败！");
				} else {
					onConnected(socket, taskType);
				}
			}
		}.execute();
	}
}
