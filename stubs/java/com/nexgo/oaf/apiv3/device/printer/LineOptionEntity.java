// Stand-in for the terminal maker's SDK (Nexgo): the options of one printed line.
package com.nexgo.oaf.apiv3.device.printer;

public class LineOptionEntity {
	boolean bold, zoomY;

	public static class Builder {
		private final LineOptionEntity option = new LineOptionEntity();

		public Builder setBold(boolean bold) {
			option.bold = bold;
			return this;
		}

		public Builder setZoomY(boolean zoomY) {
			option.zoomY = zoomY;
			return this;
		}

		public LineOptionEntity build() {
			return option;
		}
	}
}
