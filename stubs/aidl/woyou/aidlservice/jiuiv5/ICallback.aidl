// Stand-in: the callback of the terminal's built-in printer service, with the methods the app implements.
package woyou.aidlservice.jiuiv5;

interface ICallback {
	oneway void onRunResult(boolean isSuccess);
	oneway void onReturnString(String result);
	oneway void onRaiseException(int code, String msg);
}
