/*
 * Sends an invoice QR receipt to a Bluetooth printer as raw command bytes. printFP writes a reset,
 * then each line through Apkutils.printline with command bytes around it, and the QR image through
 * bitmapData. It flushes and closes the socket at the end, so each socket serves one print.
 */
package com.EvsaRia.utils;

import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.util.Log;

import com.EvsaRia.activity.LandJBDActivity;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 蓝牙打印机 (ESC/POS) 打印
 */
public class PrintUtil {
	static byte[] print_BEGIN = { 0x1B, 0x40 };
	static byte[] print_M = { 0x1B, 0x61, 0x01 };
	static byte[] print_L = { 0x1B, 0x61, 0x00 };
	static byte[] print_2B = { 0x1D, 0x21, 0x01 };
	static byte[] print_1B = { 0x1D, 0x21, 0x00 };
	static byte[] print_ENTER = { 0x0D, 0x0A };

	/** 打印发票二维码小票 (同 fpCodeActivity.printFPwifi)，WXTS 中 ## 换行、@@ 有效日期、~~ 开票天数 */
	public static void printFP(BluetoothSocket socket, String DDH, String JINE, String WXTS, Bitmap bitmap) {
		try {
			OutputStream os = socket.getOutputStream();
			os.write(print_BEGIN);
			Apkutils.printline(os, 0, Apkutils.Shop_name, print_M, print_ENTER);
			Apkutils.printline(os, 0, LandJBDActivity.lengthstr("-", "-", 32, 1), print_1B, print_ENTER);
			Apkutils.printline(os, 0, DDH, null, print_ENTER);
			os.write(bitmapData(bitmap));
			Apkutils.printline(os, 0, JINE, print_2B, print_ENTER);
			// print_1B and print_L are written before the notes so that the settings used for the
			// amount line do not carry over.
			os.write(print_1B);
			os.write(print_L);
			if (Apkutils.fpdate > 0) {
				Apkutils.printline(os, 0, Apkutils.fpdate + "天,请尽快开票！", null, print_ENTER);
				Apkutils.printline(os, 0, Apkutils.SXDate, null, print_ENTER);
			}
			if (!WXTS.equals("")) {
				Apkutils.printline(os, 0, WXTS.replace("##", "\n").replace("@@", Apkutils.SXDate)
						.replace("~~", "" + Apkutils.fpdate), null, print_ENTER);
			}
			Apkutils.printline(os, 0, "本服务由示例服务商提供", print_M, print_ENTER);
			Apkutils.printline(os, 0, "\n\n", null, print_ENTER);
			os.flush();
			socket.close();
		} catch (IOException e) {
			Log.e("PrintUtil", "printFP:" + e.getMessage());
		}
	}

	/** 图片转光栅位图指令 (GS v 0)，深色点打印 */
	private static byte[] bitmapData(Bitmap bitmap) {
		// n is bytes per row, rounded up, so a 200-pixel-wide image gives 25. The data holds 8
		// header bytes plus n bytes per row.
		int w = bitmap.getWidth(), h = bitmap.getHeight(), n = (w + 7) / 8;
		byte[] data = new byte[8 + n * h];
		data[0] = 0x1D;
		data[1] = 0x76;
		data[2] = 0x30;
		data[4] = (byte) (n % 256);
		data[5] = (byte) (n / 256);
		data[6] = (byte) (h % 256);
		data[7] = (byte) (h / 256);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Only the low byte of the ARGB pixel, its blue channel, is compared, and a value
				// under 128 sets the dot. Bit 0x80 is the leftmost pixel of each byte, so x = 10
				// sets 0x20 in byte 1 of the row.
				if ((bitmap.getPixel(x, y) & 0xFF) < 128) {
					data[8 + y * n + x / 8] |= 0x80 >> (x % 8);
				}
			}
		}
		return data;
	}
}
