// Stand-in for the terminal maker's SDK (Nexgo): told the result of a print job (0 is success).
package com.nexgo.oaf.apiv3.device.printer;

public interface OnPrintListener {
	void onPrintResult(int retCode);
}
