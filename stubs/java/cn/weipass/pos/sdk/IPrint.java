// Stand-in for the other terminal maker's SDK (Weipos): printer events.
package cn.weipass.pos.sdk;

public interface IPrint {
	int EVENT_OK = 0;
	int EVENT_NO_PAPER = 1;
	int EVENT_HIGH_TEMP = 2;

	interface OnEventListener {
		void onEvent(int what, String info);
	}
}
