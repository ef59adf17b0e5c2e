/*
 * Prints through the terminal's LatticePrinter. Text and images are queued with printText and
 * printImage and sent only by submitPrint, which each print method calls last. getPrintErrorInfo
 * turns printer event codes into messages.
 */
package com.EvsaRia.oneutil;

import android.content.Context;
import android.graphics.Bitmap;

import cn.weipass.pos.sdk.IPrint;
import cn.weipass.pos.sdk.LatticePrinter;

import com.EvsaRia.utils.Apkutils;

/**
 * 一体机 (点阵打印机) 打印
 */
public class ToolsUtil {
	/** 打印机事件的提示，不是错误时为空 */
	public static String getPrintErrorInfo(int what, String info) {
		switch (what) {
		case IPrint.EVENT_OK:
			return "";
		case IPrint.EVENT_NO_PAPER:
			return "打印机缺纸！";
		case IPrint.EVENT_HIGH_TEMP:
			return "打印机过热！";
		default:
			// Any other event gets a generic failure message followed by the printer's own info
			// text.
			return "打印失败！" + info;
		}
	}

	/** 打印测试页 */
	public static void printLattice(Context ctx, LatticePrinter printer) {
		printer.printText(Apkutils.Shop_name);
		printer.printText("打印机测试");
		printer.submitPrint();
	}

	/** 打印发票二维码小票 (同 fpCodeActivity.printFPwifi) */
	public static void printOnePOS(Context ctx, String DDH, String JINE, String WXTS, Bitmap bitmap,
			LatticePrinter printer) {
		printer.printText(Apkutils.Shop_name);
		printer.printText(DDH);
		printer.printImage(bitmap);
		printer.printText(JINE);
		if (Apkutils.fpdate > 0) {
			printer.printText(Apkutils.fpdate + "天,请尽快开票！");
			printer.printText(Apkutils.SXDate);
		}
		if (!WXTS.equals("")) {
			// WXTS must not be null. "##" becomes a line break, "@@" the date in SXDate, and "~~"
			// the day count in fpdate.
			printer.printText(WXTS.replace("##", "\n").replace("@@", Apkutils.SXDate).replace("~~", "" + Apkutils.fpdate));
		}
		printer.printText("本服务由示例服务商提供");
		printer.submitPrint();
	}
}
