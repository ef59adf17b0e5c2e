/*
 * Builds printer data for a one-dot-high divider line.
 */
package com.EvsaRia.utils;

import java.util.Arrays;

public class BytesUtil {
	/**
	 * 分割线的打印数据：宽 width 点、高 1 点的光栅位图 (GS v 0)，type 1 为实线，其他为虚线
	 */
	public static byte[] initLine1(int width, int type) {
		// Bytes per row, rounded up: width 384 gives 48 and width 385 gives 49.
		int n = (width + 7) / 8;
		byte[] data = new byte[8 + n];
		data[0] = 0x1D;
		data[1] = 0x76;
		data[2] = 0x30;
		data[4] = (byte) (n % 256);
		data[5] = (byte) (n / 256);
		data[6] = 1;
		Arrays.fill(data, 8, data.length, type == 1 ? (byte) 0xFF : (byte) 0xCC);
		return data;
	}
}
