/*
 * Drives the cash register screen after login. keys presses the keypad buttons, and scan opens the
 * scanner and feeds its preview callback one generated NV21 frame with the payment code drawn as a
 * CODE_128 barcode. The success dialog's text carries the bill number, which receipts and invoice
 * statics are checked against. print_mode and the print switch decide whether the receipt goes to
 * the built-in printer, the network printer or nowhere.
 */
package com.EvsaRia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.SurfaceView;
import android.widget.EditText;

import com.EvsaRia.activity.KpxActivity;
import com.EvsaRia.activity.LandJBDActivity;
import com.EvsaRia.activity.LandhttpActivity;
import com.EvsaRia.activity.LoginActivity;
import com.EvsaRia.activity.client.CaptureActivity;
import com.EvsaRia.activity.fpActivity;
import com.EvsaRia.activity.fpCodeActivity;
import com.EvsaRia.activity.fpdyActivity;
import com.EvsaRia.activity.fpprintActivity;
import com.EvsaRia.activity.fpzfActivity;
import com.EvsaRia.activity.mainActivity;
import com.EvsaRia.utils.Apkutils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.NetPrinter;
import standin.PayServer;
import standin.WoyouPrinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cash register screen: keypad, scan payment, receipt, cash record, its buttons and menu. */
public class MainTest extends AppTest {
	/**
	 * Indexed by digit value, so KEYS[3] is btn_3.
	 */
	private static final int[] KEYS = { R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5,
			R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9 };

	private static void keys(mainActivity main, String text) {
		for (char c : text.toCharArray()) {
			// '.' maps to btn_10, and every other char is taken as a digit 0–9.
			main.findViewById(c == '.' ? R.id.btn_10 : KEYS[c - '0']).performClick();
		}
	}

	private static String entry(mainActivity main) {
		return ((EditText) main.findViewById(R.id.txt_pay_amount)).getText().toString();
	}

	private static String className(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** A camera preview frame (NV21) that shows the code as a barcode, or nothing. */
	private static byte[] frame(String code, int width, int height) throws Exception {
		// NV21 is width*height luma bytes followed by width*height/2 interleaved chroma bytes;
		// 640x480 gives 307200 + 153600 = 460800. White luma and 0x80 chroma make a plain
		// grey-scale white frame.
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, (byte) 0xFF);
		Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
		if (code != null) {
			// The bars are width-40 wide and half the height. Drawn 20 px from the left and a
			// quarter of the height down, they leave a white margin on every side; black modules
			// set luma to 0.
			BitMatrix bars = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, width - 40, height / 2);
			for (int y = 0; y < bars.getHeight(); y++) {
				for (int x = 0; x < bars.getWidth(); x++) {
					if (bars.get(x, y)) {
						frame[(y + height / 4) * width + x + 20] = 0;
					}
				}
			}
		}
		return frame;
	}

	/** Opens the scanner for the amount on the main screen and shows it one frame with the code. */
	private static CaptureActivity scan(mainActivity main, String amount, String code) throws Exception {
		keys(main, amount);
		main.findViewById(R.id.layout_SK).performClick();
		Intent intent = started(main);
		assertEquals(CaptureActivity.class.getName(), className(intent));
		CaptureActivity capture = open(CaptureActivity.class, intent);
		// Calling surfaceCreated opens the camera, and the private camera field gives its preview
		// size so the frame matches it.
		capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
		Field field = CaptureActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height));
		return capture;
	}

	private mainActivity main(String employee, String password) {
		return open(mainActivity.class, login(employee, password));
	}

	@Test
	public void keypadBuildsTheAmount() {
		mainActivity main = main("1001", "123456");
		// "." on an empty entry gives "0.". Then ".5." adds only the 5, because a second point is
		// ignored. Three deletes empty the entry, and a leading 0 is replaced by the next digit,
		// so "05" gives "5".
		keys(main, ".");
		assertEquals("0.", entry(main));
		keys(main, ".5.");
		assertEquals("0.5", entry(main));
		main.findViewById(R.id.btn_d).performClick();
		main.findViewById(R.id.btn_d).performClick();
		main.findViewById(R.id.btn_d).performClick();
		assertEquals("", entry(main));
		keys(main, "05");
		assertEquals("5", entry(main));
	}

	@Test
	public void payButtonRefusesTooSmallAmountsAndOpensTheScanner() throws Exception {
		mainActivity main = main("1001", "123456");
		main.findViewById(R.id.layout_SK).performClick();
		assertEquals("请输入付款金额", dialogMessage());
		keys(main, "0.001");
		main.findViewById(R.id.layout_SK).performClick();
		// "0.001" is refused as under 0.01. The five deletes then clear its five characters.
		assertEquals("付款金额不能低于0.01元", dialogMessage());
		main.findViewById(R.id.btn_d).performClick();
		main.findViewById(R.id.btn_d).performClick();
		main.findViewById(R.id.btn_d).performClick();
		main.findViewById(R.id.btn_d).performClick();
		main.findViewById(R.id.btn_d).performClick();
		keys(main, "12.5");
		main.findViewById(R.id.layout_SK).performClick();
		Intent intent = started(main);
		assertEquals(CaptureActivity.class.getName(), className(intent));
		// The amount goes to the scanner as typed, and the entry is cleared.
		assertEquals("12.5", intent.getStringExtra("amount"));
		assertEquals("", entry(main));
	}

	@Test
	public void scannedWeChatCodeIsPaidAndTheReceiptPrintedByTheService() throws Exception {
		mainActivity main = main("1001", "123456");
		CaptureActivity capture = scan(main, "19.99", "134567890123456789");
		assertTrue(capture.isFinishing());
		waitFor(() -> dialogMessage() != null && dialogMessage().startsWith("微信收款成功！"));
		String bill = dialogMessage().substring("微信收款成功！".length());
		// The bill number begins with the company id 880 and shop id 0001 from login.
		assertTrue(bill, bill.startsWith("8800001S"));
		assertTrue(PayServer.requests.toString(), PayServer.requests.toString().contains("code=134567890123456789"));
		// The total is sent in cents: 19.99 becomes 1999.
		assertTrue(PayServer.requests.toString().contains("total=1999"));
		// With limit -1, split keeps trailing empty pieces, so three pieces means the receipt
		// title occurs twice.
		waitFor(() -> WoyouPrinter.printed.toString().split("付款回执单", -1).length == 3);
		String receipt = WoyouPrinter.printed.toString();
		assertEquals(receipt, 3, receipt.split("付款回执单", -1).length);
		assertTrue(receipt.contains("示例便利店"));
		assertTrue(receipt, receipt.contains("订单金额:19.99\n"));
		assertTrue(receipt.contains("交易单号:" + bill));
		assertTrue(receipt.matches("(?s).*交易时间:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*"));
		assertTrue(receipt.contains("付款方式:微信"));
	}

	@Test
	public void scannedAlipayCodeIsPaidAndTheReceiptSentToTheNetworkPrinter() throws Exception {
		setting("print_mode", "1");
		mainActivity main = main("1001", "123456");
		scan(main, "12.5", "284567890123456789");
		waitFor(() -> dialogMessage() != null && dialogMessage().startsWith("支付宝收款成功！"));
		String bill = dialogMessage().substring("支付宝收款成功！".length());
		waitFor(() -> NetPrinter.printed.toString().contains("收银ID"));
		String receipt = NetPrinter.printed.toString();
		assertTrue(receipt.contains("付款回执单"));
		assertTrue(receipt.contains("示例便利店"));
		assertTrue(receipt.contains("订单金额:12.50"));
		assertTrue(receipt.contains("交易单号:" + bill));
		assertTrue(receipt.contains("付款方式:支付宝"));
	}

	@Test
	public void refusedCodesShowTheServersMessage() throws Exception {
		mainActivity main = main("1001", "123456");
		// Codes this short are refused, and the dialog shows the server's reason.
		scan(main, "1", "13456789");
		waitForDialog("微信收款失败！付款码无效");
		scan(main, "1", "28456789");
		waitForDialog("支付宝收款失败！付款码无效");
	}

	@Test
	public void noReceiptWithPrintingOffOrOnTheLatticePrinterMode() throws Exception {
		mainActivity main = main("1001", "123456");
		setting("print_mode_switch", false);
		scan(main, "1", "134567890123456789");
		waitFor(() -> dialogMessage() != null && dialogMessage().startsWith("微信收款成功！"));
		setting("print_mode_switch", true);
		setting("print_mode", "3");
		ShadowAlertDialog.reset();
		scan(main, "1", "134567890123456789");
		waitFor(() -> dialogMessage() != null && dialogMessage().startsWith("微信收款成功！"));
		// Leaves time for any print to happen before asserting that none did.
		Thread.sleep(500);
		assertFalse(WoyouPrinter.printed.toString() + NetPrinter.printed, (WoyouPrinter.printed.toString()
				+ NetPrinter.printed).contains("付款回执单"));
	}

	@Test
	public void aReceiptWithoutThePrinterServiceOnlyTells() throws Exception {
		mainActivity main = main("1001", "123456");
		scan(main, "1", "134567890123456789");
		// the terminal's printer service went away before the payment came back
		mainActivity.woyouService = null;
		waitFor(() -> "服务已断开！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("服务已断开！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFrameWithoutCodeKeepsTheScannerOpen() throws Exception {
		mainActivity main = main("1001", "123456");
		// A blank frame holds no code, so the scanner stays open.
		CaptureActivity capture = scan(main, "1", null);
		assertFalse(capture.isFinishing());
	}

	/** Pays by scan and presses 开票 on the success dialog; returns the screen it opens. */
	private String invoiceAfterScan(String employee, String password) throws Exception {
		mainActivity main = main(employee, password);
		scan(main, "12.5", "134567890123456789");
		waitFor(() -> dialogMessage() != null && dialogMessage().startsWith("微信收款成功！"));
		// The neutral button opens invoicing and sets Apkutils.Mjine and out_trade_no from this
		// payment.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		String screen = className(started(main));
		assertEquals("12.5", Apkutils.Mjine);
		assertEquals(dialogMessage().substring("微信收款成功！".length()), Apkutils.out_trade_no);
		return screen;
	}

	@Test
	public void invoiceButtonOpensTheInvoiceScreenTheShopNeeds() throws Exception {
		setting("print_mode_switch", false);
		// Shop 1001 has invoice items and goes to the picker, while shop 2001 goes straight to the
		// QR screen, or to the Bluetooth screen under print_mode "2".
		assertEquals(KpxActivity.class.getName(), invoiceAfterScan("1001", "123456"));
		assertEquals(fpCodeActivity.class.getName(), invoiceAfterScan("2001", "654321"));
		setting("print_mode", "2");
		assertEquals(fpprintActivity.class.getName(), invoiceAfterScan("2001", "654321"));
	}

	@Test
	public void cashButtonRecordsTheCashPaymentWithInvoicing() {
		mainActivity main = main("1001", "123456");
		keys(main, "8.8");
		main.findViewById(R.id.layout_CX).performClick();
		waitFor(() -> dialogMessage() != null && dialogMessage().startsWith("现金收款成功！"));
		assertTrue(dialogMessage(), dialogMessage().startsWith("现金收款成功！"));
		// 8.8 becomes a total of 880 cents.
		assertTrue(PayServer.requests.toString().contains("total=880"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("开票", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
	}

	@Test
	public void buttonsAndMenuOpenTheirPages() {
		mainActivity main = main("1001", "123456");
		main.findViewById(R.id.layout_ZD).performClick();
		assertEquals(fpzfActivity.class.getName(), className(started(main)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_menu).getVisibility());
		main.findViewById(R.id.btn_menu).performClick();
		// The menu is the latest popup, and its first four children open the pages in the order
		// listed.
		ViewGroup menu = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
		String[] pages = { LandhttpActivity.class.getName(), fpdyActivity.class.getName(), fpActivity.class.getName(),
				LandJBDActivity.class.getName() };
		for (int i = 0; i < 4; i++) {
			menu.getChildAt(i).performClick();
			assertEquals(pages[i], className(started(main)));
		}

		// With fp_switch off, the cash and bill buttons open other pages instead of recording or
		// listing.
		setting("fp_switch", false);
		main = open(mainActivity.class, null);
		main.findViewById(R.id.layout_CX).performClick();
		assertEquals(LandJBDActivity.class.getName(), className(started(main)));
		main.findViewById(R.id.layout_ZD).performClick();
		assertEquals(LandhttpActivity.class.getName(), className(started(main)));
	}

	@Test
	public void backReturnsToLogin() {
		mainActivity main = main("1001", "123456");
		main.findViewById(R.id.bar_back).performClick();
		assertEquals(LoginActivity.class.getName(), className(started(main)));
		main = open(mainActivity.class, null);
		// The hardware back key returns to login like the bar's back button, and also finishes the
		// screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(LoginActivity.class.getName(), className(started(main)));
		assertTrue(main.isFinishing());
	}
}
