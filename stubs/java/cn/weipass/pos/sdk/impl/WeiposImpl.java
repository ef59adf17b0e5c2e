// Stand-in for the other terminal maker's SDK (Weipos): the terminal, which is ready at once and
// has one printer of each kind.
package cn.weipass.pos.sdk.impl;

import android.content.Context;

import cn.weipass.pos.sdk.LatticePrinter;
import cn.weipass.pos.sdk.Printer;
import cn.weipass.pos.sdk.Weipos;

public class WeiposImpl implements Weipos {
	private static final WeiposImpl instance = new WeiposImpl();
	private final LatticePrinter latticePrinter = new LatticePrinter();

	public static Weipos as() {
		return instance;
	}

	public void init(Context context, OnInitListener listener) {
		listener.onInitOk();
	}

	public String getDeviceInfo() {
		return "{\"deviceType\":\"2\"}";
	}

	public Printer openPrinter() {
		return new Printer();
	}

	public LatticePrinter openLatticePrinter() {
		return latticePrinter;
	}
}
