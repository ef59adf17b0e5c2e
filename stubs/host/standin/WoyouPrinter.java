// Stand-in for the terminal's built-in printer service (woyou.aidlservice.jiuiv5.IWoyouService):
// a Binder that a test registers for the service's intent. It prints what it is asked to print to
// standard output and keeps it.
package standin;

import android.graphics.Bitmap;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class WoyouPrinter extends IWoyouService.Stub {
	/** Everything printed so far. */
	public static final StringBuffer printed = new StringBuffer();

	private static void print(String text) {
		System.out.print(text);
		printed.append(text);
	}

	public void setAlignment(int alignment, ICallback callback) {
	}

	public void printText(String text, ICallback callback) {
		print(text);
	}

	public void printTextWithFont(String text, String typeface, float fontsize, ICallback callback) {
		print(text);
	}

	public void printBitmap(Bitmap bitmap, ICallback callback) {
		print("[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]\n");
	}

	public void sendRAWData(byte[] data, ICallback callback) {
		print(NetPrinter.text(data));
	}

	public void lineWrap(int n, ICallback callback) {
		print("\n".repeat(n));
	}
}
