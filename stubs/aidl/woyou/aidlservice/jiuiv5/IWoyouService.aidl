// Stand-in: the terminal's built-in printer service, with the methods the app calls only.
package woyou.aidlservice.jiuiv5;

import woyou.aidlservice.jiuiv5.ICallback;
import android.graphics.Bitmap;

interface IWoyouService {
	void setAlignment(int alignment, ICallback callback);
	void printText(String text, ICallback callback);
	void printTextWithFont(String text, String typeface, float fontsize, ICallback callback);
	void printBitmap(in Bitmap bitmap, ICallback callback);
	void sendRAWData(in byte[] data, ICallback callback);
	void lineWrap(int n, ICallback callback);
}
