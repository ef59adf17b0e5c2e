// Stand-in for the terminal maker's SDK (Nexgo): the built-in printer. It has no paper here: each
// job is written to standard output, one line per appended text or image.
package com.nexgo.oaf.apiv3.device.printer;

import android.graphics.Bitmap;

public class Printer {
	private final StringBuilder job = new StringBuilder();

	public void initPrinter() {
		job.setLength(0);
	}

	public void appendPrnStr(String text, int fontSize, AlignEnum align, LineOptionEntity option) {
		job.append(text).append('\n');
	}

	public void appendPrnStr(String text, int fontSize, AlignEnum align, boolean isZoom) {
		job.append(text).append('\n');
	}

	public void appendImage(Bitmap bitmap, AlignEnum align) {
		job.append("[image ").append(bitmap.getWidth()).append('x').append(bitmap.getHeight()).append("]\n");
	}

	public void startPrint(boolean rollPaper, OnPrintListener listener) {
		System.out.print(job);
		job.setLength(0);
		listener.onPrintResult(0);
	}
}
