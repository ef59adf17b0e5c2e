/*
 * Drives the invoice screens under Robolectric after a simulated login. It checks the item picker,
 * the QR code each invoice screen draws, the PNG it saves and the slip each print mode produces.
 * paid seeds the preferences and the static Apkutils amount and trade number that the invoice
 * screens read, so each test calls it before opening a screen. qr reads the drawn code back off
 * the ImageView, and stdout captures printers that write to System.out. Slips are checked on
 * NetPrinter, WoyouPrinter or the Bluetooth socket, and server calls on PayServer.requests.
 */
package com.EvsaRia;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.EvsaRia.activity.KpxActivity;
import com.EvsaRia.activity.PrinterSettingActivity;
import com.EvsaRia.activity.fpCode2Activity;
import com.EvsaRia.activity.fpCodeActivity;
import com.EvsaRia.activity.fpprintActivity;
import com.EvsaRia.activity.mainActivity;
import com.EvsaRia.utils.Apkutils;
import com.EvsaRia.utils.Asyncfp;
import com.EvsaRia.utils.FileUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.NetPrinter;
import standin.PayServer;
import standin.WoyouPrinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Invoice item choice, the invoice QR code, saving it and printing the slip on every printer. */
public class InvoiceTest extends AppTest {
	/** Logs in (with invoice tips and days set) and opens the main screen, as after a payment. */
	private void paid(String employee, String password, String tradeNo) {
		// The tip keeps its ##, @@ and ~~ markers here. The print tests expect "请", a line break,
		// "于", Apkutils.SXDate and then "前开票3天" on the slip, so the markers become a newline, the
		// date and the fp_num_key count.
		setting("fpts_key", "请##于@@前开票~~天");
		setting("fp_num_key", "3");
		open(mainActivity.class, login(employee, password));
		// The printer service binds asynchronously, and screens that print on the built-in printer
		// need it, so the test waits until the static field is set.
		waitFor(() -> mainActivity.woyouService != null);
		// The invoice screens read the amount and trade number from these statics. "12.50" and
		// "T100" then show up on the bill, in the QR payload and on the slip.
		Apkutils.Mjine = "12.50";
		Apkutils.out_trade_no = tradeNo;
	}

	/**
	 * Decodes the bitmap held by imageFP with ZXing. PURE_BARCODE tells the reader the image
	 * contains only the code with no other content. A missing or unreadable code makes decode
	 * throw, which fails the test.
	 */
	private static String qr(Activity screen) throws Exception {
		Bitmap code = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageFP)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		// Fills ARGB ints row by row with a stride equal to the width, which is the layout
		// RGBLuminanceSource takes.
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** What the screen's printers write to standard output while it runs. */
	private static String stdout(Runnable run) {
		// The original stream is kept so the finally block can restore it even when run throws.
		// Otherwise later tests would write into this buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		System.setOut(new PrintStream(got, true));
		try {
			run.run();
			// Runs the work the click posted to the main looper, so everything printed lands in
			// the buffer before System.out is restored.
			ShadowLooper.idleMainLooper();
		} finally {
			System.setOut(out);
		}
		return got.toString();
	}

	/**
	 * Clicks save, then waits for the toast naming the file, which is getSDPATH() plus the bill
	 * number plus ".PNG". It then checks the file's first four bytes against the PNG signature
	 * start.
	 */
	private static void assertSaves(Activity screen, String bill) throws Exception {
		// Clears earlier toasts so waitFor cannot succeed on a stale one.
		ShadowToast.reset();
		screen.findViewById(R.id.button2).performClick();
		File png = new File(FileUtils.getSDPATH() + bill + ".PNG");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("图片保存成功！" + png.getPath(), ShadowToast.getTextOfLatestToast());
		byte[] head = new byte[4];
		System.arraycopy(Files.readAllBytes(png.toPath()), 0, head, 0, 4);
		assertEquals("\u0089PNG", new String(head, StandardCharsets.ISO_8859_1));
	}

	@Test
	public void itemChoiceListsTheShopsItemsAndOpensTheInvoice() throws Exception {
		paid("1001", "123456", "T100");
		KpxActivity items = open(KpxActivity.class, null);
		ListView list = items.findViewById(R.id.lv_luodan_list);
		// Shop 1001's login reply carries two invoice items, the same count LoginTest checks on
		// Apkutils.jsonfp.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("餐饮服务", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		items.findViewById(R.id.btn_ok).performClick();
		// Pressing OK with nothing selected only shows a toast and opens no screen.
		assertEquals("请先选择开票项目!", ShadowToast.getTextOfLatestToast());
		list.performItemClick(list.getChildAt(1), 1, 1);
		Thread.sleep(600);
		items.findViewById(R.id.btn_ok).performClick();
		// In the default print mode the picker opens fpCodeActivity, passes the amount and trade
		// number as extras, and finishes itself.
		Intent invoice = started(items);
		assertEquals(fpCodeActivity.class.getName(), invoice.getComponent().getClassName());
		assertEquals("12.50", invoice.getStringExtra("amount"));
		assertEquals("T100", invoice.getStringExtra("out_trade_no"));
		assertTrue(items.isFinishing());

		// With print_mode "2" the same choice leads to fpprintActivity instead.
		setting("print_mode", "2");
		items = open(KpxActivity.class, null);
		list = items.findViewById(R.id.lv_luodan_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Thread.sleep(600);
		items.findViewById(R.id.btn_ok).performClick();
		assertEquals(fpprintActivity.class.getName(), started(items).getComponent().getClassName());
	}

	@Test
	public void invoiceCodeShowsTheBillAndItsQrCodeAndSavesIt() throws Exception {
		paid("1001", "123456", "T100");
		fpCodeActivity invoice = open(fpCodeActivity.class, null);
		assertEquals("12.50", text(invoice, R.id.jine));
		assertEquals("T100", text(invoice, R.id.ddh));
		String url = qr(invoice);
		String prefix = "http://www.invoice.example/invoice/fp/gotoFP.php?rsg=";
		assertTrue(url, url.startsWith(prefix));
		// The rsg parameter is encoded, so PayServer.decode turns it back into text. Only then can
		// the company id 880, shop 0001, amount and trade number be found.
		String data = PayServer.decode(url.substring(prefix.length()));
		assertTrue(data, data.contains("880") && data.contains("0001") && data.contains("12.50") && data.contains("T100"));
		assertSaves(invoice, "T100");
	}

	@Test
	public void invoiceCodeWithoutTradeNumberMakesABillAndUsesTheShopsOwnSite() throws Exception {
		// Shop 2001 with an empty trade number: the screen invents its own bill number beginning
		// "9900002", and its QR points to the shop's own path rather than gotoFP.
		paid("2001", "654321", "");
		fpCodeActivity invoice = open(fpCodeActivity.class, null);
		assertTrue(text(invoice, R.id.ddh).startsWith("9900002"));
		assertTrue(qr(invoice).startsWith("http://www.invoice.example/invoice/own/fp.php"));
	}

	@Test
	public void invoicePrintIsRecordedAndSentToTheNetworkPrinter() throws Exception {
		// print_mode is set before login so the main screen and invoice screen see the network
		// printer mode.
		setting("print_mode", "1");
		paid("1001", "123456", "T100");
		fpCodeActivity invoice = open(fpCodeActivity.class, null);
		invoice.findViewById(R.id.button1).performClick();
		// Waits for the provider line before reading the rest of the slip from NetPrinter.printed.
		waitFor(() -> NetPrinter.printed.toString().contains("示例服务商"));
		String slip = NetPrinter.printed.toString();
		assertTrue(slip, slip.contains("示例便利店"));
		assertTrue(slip.contains("T100"));
		assertTrue(slip.contains("12.50"));
		assertTrue(slip.contains("请\n于" + Apkutils.SXDate + "前开票3天"));
		// Printing also posts a record to FPprint.php.
		assertTrue(PayServer.requests.toString().contains("/invoice/fp/FPprint.php"));
	}

	@Test
	public void invoicePrintOnTheLatticeAndTheBuiltInPrinters() throws Exception {
		setting("print_mode", "3");
		paid("1001", "123456", "T100");
		fpCodeActivity invoice = open(fpCodeActivity.class, null);
		// print_mode "3" prints to standard output, and the QR is drawn as a 250x250 image between
		// the trade number and the amount.
		String slip = stdout(() -> invoice.findViewById(R.id.button1).performClick());
		assertTrue(slip, slip.contains("示例便利店\nT100\n[image 250x250]\n12.50\n"));

		setting("print_mode", "0");
		// Opening a fresh screen picks up print_mode "0", the built-in printer, which draws the QR
		// at 300x300.
		fpCodeActivity builtIn = open(fpCodeActivity.class, null);
		builtIn.findViewById(R.id.button1).performClick();
		waitFor(() -> WoyouPrinter.printed.toString().contains("示例服务商"));
		slip = WoyouPrinter.printed.toString();
		assertTrue(slip, slip.contains("示例便利店\n"));
		assertTrue(slip.contains("T100\n[image 300x300]\n"));
		assertTrue(slip.contains("12.50\n"));
	}

	@Test
	public void invoicePrintWithPrintingOffOnlyTells() throws Exception {
		setting("print_mode_switch", false);
		paid("1001", "123456", "T100");
		fpCodeActivity invoice = open(fpCodeActivity.class, null);
		invoice.findViewById(R.id.button1).performClick();
		// With the print switch off, pressing print only shows this toast.
		assertEquals("请先开启打印功能，并确认已经连接打印设备！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void printRecordTheServerCannotReadShowsTheFailure() {
		paid("1001", "123456", "T100");
		Asyncfp record = new Asyncfp();
		record.setUrlstr("http://www.invoice.example/invoice/fp/FPprint.php");
		// Parameters the server cannot decode produce the "cannot parse" failure dialog.
		record.setParams("not an encoding");
		record.setActivity(mainActivity.act);
		record.execute();
		waitForDialog("打票失败！无法解析打印数据");
		// an unreachable server is told as the network error it is
		PayServer.stop();
		record = new Asyncfp();
		record.setUrlstr("http://www.invoice.example/invoice/fp/FPprint.php");
		record.setActivity(mainActivity.act);
		record.execute();
		waitForDialog("打票失败！连接失败！Connection refused");
	}

	@Test
	public void nexgoInvoiceShowsItsCodeSavesAndPrints() throws Exception {
		paid("1001", "123456", "T100");
		fpCode2Activity invoice = open(fpCode2Activity.class, null);
		assertTrue(qr(invoice).startsWith("http://www.invoice.example/invoice/fp/gotoFP.php?rsg="));
		assertSaves(invoice, "T100");
		type(invoice, R.id.et_BZ, "备注");
		String slip = stdout(() -> invoice.findViewById(R.id.button1).performClick());
		assertTrue(slip, slip.contains("示例便利店\n12.50\n[image 250x250]\n"));
		// split drops trailing empty pieces, so a length of 2 holds when the tip phrase occurs
		// once and text follows it.
		assertEquals(slip, 2, slip.split("3天,请尽快开票！").length);
		assertEquals("0", ShadowToast.getTextOfLatestToast());
		// the print record, with the remark, goes to the server
		waitFor(() -> PayServer.requests.toString().contains("FPprint.php 880"));
		// (?s) lets . match line breaks. The logged request must show "FPprint.php 880" and, later
		// on, the remark followed by a newline.
		assertTrue(PayServer.requests.toString(), PayServer.requests.toString().matches("(?s).*FPprint.php 880.*备注\n.*"));
	}

	@Test
	public void bluetoothInvoiceNeedsAPrinterThenPrintsOnIt() throws Exception {
		paid("1001", "123456", "T100");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A bonded, named device gives the screen's paired list its single row.
		BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(printer).setName("蓝牙打印机");
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
		fpprintActivity invoice = open(fpprintActivity.class, null);
		assertEquals("开票金额:12.50", text(invoice, R.id.jine));
		assertTrue(qr(invoice).startsWith("http://www.fp-server.example/invoice/fp/gotoFP.php?rsg="));
		assertEquals(1, ((ListView) invoice.findViewById(R.id.lv_paired_devices)).getAdapter().getCount());
		invoice.findViewById(R.id.button1).performClick();
		// Printing before a device is chosen only shows a toast.
		assertEquals("请先设置蓝牙设备！", ShadowToast.getTextOfLatestToast());

		invoice.findViewById(R.id.Bluetooth).performClick();
		Intent choose = started(invoice);
		PrinterSettingActivity settings = open(PrinterSettingActivity.class, choose);
		// Picking row 0 stores the device in Apkutils.bluetoothDevice and closes the settings
		// screen.
		settings.getListView().performItemClick(null, 0, 0);
		assertEquals(printer, Apkutils.bluetoothDevice);
		assertTrue(settings.isFinishing());

		BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
		// The shadow socket's output sink on this device is how the test sees the bytes the app
		// sends to the printer.
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		// The reader blocks on the sink until end of stream or an exception. It copies each byte
		// under the buffer's lock because the test thread reads the buffer while it grows.
		Thread reader = new Thread(() -> {
			try {
				for (int b; (b = sink.read()) != -1;) {
					synchronized (received) {
						received.write(b);
					}
				}
			} catch (Exception e) {
				// the socket was closed
			}
		});
		// Daemon, so a sink that never ends cannot keep the test JVM alive.
		reader.setDaemon(true);
		reader.start();
		invoice.findViewById(R.id.button1).performClick();
		waitFor(() -> {
			synchronized (received) {
				// NetPrinter.text turns the raw printer bytes into text before the check.
				return NetPrinter.text(received.toByteArray()).contains("示例服务商");
			}
		});
		String slip;
		synchronized (received) {
			slip = NetPrinter.text(received.toByteArray());
		}
		assertTrue(slip, slip.contains("示例便利店"));
		assertTrue(slip.contains("T100"));
		assertTrue(slip.contains("12.50"));
		assertTrue(slip.contains("请\n于" + Apkutils.SXDate + "前开票3天"));
		waitFor(() -> PayServer.requests.toString().contains("FPprint.php"));
		// The print record names the trade number as parameter b.
		assertTrue(PayServer.requests.toString(), PayServer.requests.toString().contains("b=T100"));
		assertSaves(invoice, "T100");
	}
}
