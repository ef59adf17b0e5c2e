// Stand-in for the other terminal maker's SDK (Weipos): the terminal's services.
package cn.weipass.pos.sdk;

import android.content.Context;

public interface Weipos {
	interface OnInitListener {
		void onInitOk();

		void onError(String msg);
	}

	void init(Context context, OnInitListener listener);

	String getDeviceInfo();

	Printer openPrinter();

	LatticePrinter openLatticePrinter();
}
