// Stand-in for the other terminal maker's SDK (Weipos): the lattice printer. It has no paper here:
// a submitted job is written to standard output and reported as printed.
package cn.weipass.pos.sdk;

import android.graphics.Bitmap;

public class LatticePrinter implements IPrint {
	private final StringBuilder job = new StringBuilder();
	private OnEventListener listener;

	public void setOnEventListener(OnEventListener listener) {
		this.listener = listener;
	}

	public void printText(String text) {
		job.append(text).append('\n');
	}

	public void printImage(Bitmap bitmap) {
		job.append("[image ").append(bitmap.getWidth()).append('x').append(bitmap.getHeight()).append("]\n");
	}

	public void submitPrint() {
		System.out.print(job);
		job.setLength(0);
		if (listener != null) {
			listener.onEvent(EVENT_OK, "");
		}
	}
}
