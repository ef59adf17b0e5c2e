/*
 * Encodes a bitmap as PNG bytes. PNG is lossless, so the quality argument of 100 does not change
 * the output.
 */
package com.EvsaRia.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageCommon {
	/** 图片转 PNG 数据 */
	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
