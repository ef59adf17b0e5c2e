// Stand-in for the terminal maker's SDK (Nexgo): a Chinese and an ASCII font, optionally zoomed.
package com.nexgo.oaf.apiv3.device.printer;

public class FontEntity {
	public FontEntity(DotMatrixFontEnum chFont, DotMatrixFontEnum ascFont) {
		this(chFont, ascFont, false, false);
	}

	public FontEntity(DotMatrixFontEnum chFont, DotMatrixFontEnum ascFont, boolean zoomX, boolean zoomY) {
	}
}
