// Stand-in for the terminal maker's SDK (Nexgo): the printer's dot-matrix fonts.
package com.nexgo.oaf.apiv3.device.printer;

public enum DotMatrixFontEnum {
	CH_SONG_20X20, CH_SONG_24X24, CH_SONG_32X32, ASC_SONG_8X16, ASC_SONG_12X24, ASC_SONG_BOLD_16X24
}
