/*
 * Turns a string into a black-and-white barcode or QR code bitmap using ZXing. An integer picks
 * one of ten formats, and any other value gives a square QR code. The encoder is asked for the
 * final size directly, with a GBK character set and the highest error-correction hint, and each
 * matrix cell becomes one pixel. Null or empty input and encoding failures return null.
 */
package com.EvsaRia.activity;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class BitmapUtil {
	public static Bitmap generateBitmap(String string, int codeform, int hight, int width) {
		if (string == null || string.equals("")) {
			return null;
		}

		// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
		BitMatrix matrix = null;
		BarcodeFormat barcodeFormat = null;// 默认为二维码
		// For example, codeform 8 yields CODE_128 at the given size, while 42 yields QR_CODE with
		// width forced equal to hight.
		switch (codeform) {
		case 0://UPC_A
			barcodeFormat = BarcodeFormat.UPC_A;
			break;
		case 1://UPC_E
			barcodeFormat = BarcodeFormat.UPC_E;
			break;
		case 2://EAN_13
			barcodeFormat = BarcodeFormat.EAN_13;
			break;
		case 3://EAN_8
			barcodeFormat = BarcodeFormat.EAN_8;
			break;
		case 4://CODE_39
			barcodeFormat = BarcodeFormat.CODE_39;
			break;
		case 5://ITF
			barcodeFormat = BarcodeFormat.ITF;
			break;
		case 6://CODABAR
			barcodeFormat = BarcodeFormat.CODABAR;
			break;
		case 7://CODE_93
			barcodeFormat = BarcodeFormat.CODE_93;
			break;
		case 8://CODE_128
			barcodeFormat = BarcodeFormat.CODE_128;
			break;
		case 9://QR_CODE
			barcodeFormat = BarcodeFormat.QR_CODE;
			break;
		default:
			barcodeFormat = BarcodeFormat.QR_CODE;
			// 未知格式时生成正方形二维码
			width = hight;
			break;
		}
		MultiFormatWriter writer = new MultiFormatWriter();
		Bitmap bitmap = null;
		Map<EncodeHintType, Object> encodeHints = new HashMap<EncodeHintType, Object>();
		encodeHints.put(EncodeHintType.CHARACTER_SET, "GBK");
		encodeHints.put(EncodeHintType.ERROR_CORRECTION,
				ErrorCorrectionLevel.H);
		try {
			// hight is passed as ZXing's width and width as its height, so hight is the horizontal
			// pixel count.
			matrix = writer.encode(string, barcodeFormat, hight, width, encodeHints);
			int[] pixels = new int[hight * width];

			// Rows run over width and columns over hight, in row-major order. With hight 200, cell
			// (x=5, y=2) lands at index 2*200+5 = 405.
			for (int y = 0; y < width; y++) {
				for (int x = 0; x < hight; x++) {

					if (matrix.get(x, y)) {
						// RGB_565 drops alpha, so 0 draws as black.
						pixels[y * hight + x] = 0;
					} else {
						pixels[y * hight + x] = Color.WHITE;
					}
				}
			}

			// The stride equals hight, matching the row length used to fill the pixels.
			bitmap = Bitmap.createBitmap(pixels, 0, hight, hight, width,
					Bitmap.Config.RGB_565);

			return bitmap;

		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}

	}

}
