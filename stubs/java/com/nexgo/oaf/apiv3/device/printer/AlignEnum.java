// Stand-in for the terminal maker's SDK (Nexgo): line alignment of the printer.
package com.nexgo.oaf.apiv3.device.printer;

public enum AlignEnum {
	LEFT, CENTER
}
