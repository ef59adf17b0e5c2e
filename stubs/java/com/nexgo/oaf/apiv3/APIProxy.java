// Stand-in for the terminal maker's SDK (Nexgo): hands out the device engine of this terminal.
package com.nexgo.oaf.apiv3;

import android.content.Context;

public class APIProxy {
	public static DeviceEngine getDeviceEngine(Context context) {
		return new DeviceEngine();
	}
}
