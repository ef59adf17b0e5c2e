// Stand-in for the terminal maker's SDK (Nexgo): the device engine, of which the app uses the printer.
package com.nexgo.oaf.apiv3;

import com.nexgo.oaf.apiv3.device.printer.Printer;

public class DeviceEngine {
	private final Printer printer = new Printer();

	public Printer getPrinter() {
		return printer;
	}
}
