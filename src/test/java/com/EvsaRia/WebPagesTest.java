/*
 * Plays the server's web pages for each web screen of the app, after a login as employee 1001 at
 * station 07. Each screen registers a JavaScript bridge named lee on its WebView. send() calls
 * that bridge's funAndroid(String) by reflection, as a page script would, and then idles the main
 * looper so the screen's handler has run. Results are read from WoyouPrinter.printed, toasts,
 * Apkutils' static fields and started intents. Each loaded address is also checked against
 * PayServer, which decodes its rsg parameter.
 */
package com.EvsaRia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.EvsaRia.SettingPage.Activity3;
import com.EvsaRia.activity.KpxActivity;
import com.EvsaRia.activity.LandJBDActivity;
import com.EvsaRia.activity.LandhttpActivity;
import com.EvsaRia.activity.LoginActivity;
import com.EvsaRia.activity.downfpActivity;
import com.EvsaRia.activity.fpActivity;
import com.EvsaRia.activity.fpCodeActivity;
import com.EvsaRia.activity.fpdyActivity;
import com.EvsaRia.activity.fpzfActivity;
import com.EvsaRia.activity.mainActivity;
import com.EvsaRia.activity.welcomeActivity;
import com.EvsaRia.utils.Apkutils;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.PayServer;
import standin.WoyouPrinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server's pages and their callbacks through the lee bridge (the test plays the page). */
public class WebPagesTest extends AppTest {
	@Before
	public void loginFirst() {
		// The station is set before login so that every page's rsg carries m=07.
		setting("Station_key", "07");
		login("1001", "123456");
	}

	private static WebView web(Activity page) {
		return page.findViewById(R.id.mWebView);
	}

	/** The bridge that the screen registered before its page loads (a page only sees one registered before). */
	private static Object bridge(Activity page) {
		// If the screen registered nothing under lee, this is null and send fails on it.
		return shadowOf(web(page)).getJavascriptInterface("lee");
	}

	/** What the page sends to the app. */
	private static void send(Activity page, String text) throws Exception {
		Object lee = bridge(page);
		// getDeclaredMethod looks only on the bridge's own class, not its superclasses.
		// setAccessible allows the call when that class or method is not public.
		Method method = lee.getClass().getDeclaredMethod("funAndroid", String.class);
		method.setAccessible(true);
		method.invoke(lee, text);
		ShadowLooper.idleMainLooper();
	}

	private static String className(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void eachScreenLoadsItsPageAndReturnsWhereTheCodeSays() throws Exception {
		// The three arrays run in parallel. screens[i] must load pages[i] and, when left, start
		// mainActivity only where toMain[i] is true.
		Class<?>[] screens = { LandhttpActivity.class, LandJBDActivity.class, fpzfActivity.class, fpdyActivity.class,
				fpActivity.class, welcomeActivity.httpSMActivity.class };
		// pages that get the bridge come over https, where no one on the way can change them
		String[] pages = { "https://www.pay-server.example/Wxpay/webapp/bill.php",
				"https://www.payserver.example/Wxpay/webapp/ShiftLog.php",
				"https://www.fp-server.example/Wxpay/webapp/invoiceZf.php",
				"https://www.fp-server.example/Wxpay/webapp/invoiceDy.php",
				"https://www.payhost.example/Wxpay/webapp/invoice.php",
				"https://www.paybill.example/Wxpay/webapp/bill.php" };
		boolean[] toMain = { true, true, true, false, false, true };
		for (int i = 0; i < screens.length; i++) {
			// exit 0 leaves by the return button and exit 1 by the back key. Both must finish the
			// screen and lead to the same next screen.
			for (int exit = 0; exit < 2; exit++) {
				Activity page = open(screens[i].asSubclass(Activity.class), null);
				Uri url = Uri.parse(shadowOf(web(page)).getLastLoadedUrl());
				// Only scheme, host and path are compared. The query holds rsg, which is checked
				// separately below.
				assertEquals(pages[i], url.getScheme() + "://" + url.getHost() + url.getPath());
				// the server gives the page at that address, under a certificate that names its host
				assertEquals(200, ((HttpURLConnection) new URL(url.toString()).openConnection()).getResponseCode());
				// Wrapping rsg as a query lets params decode it. For employee 1001, PayServer's
				// table gives company 880 and shop 0001, so C, s and m must be 880, 0001 and 07.
				Map<String, String> rsg = PayServer.params("rsg=" + url.getQueryParameter("rsg"));
				assertEquals("880", rsg.get("C"));
				assertEquals("0001", rsg.get("s"));
				assertEquals("07", rsg.get("m"));
				if (exit == 0) {
					page.findViewById(R.id.Return).performClick();
				} else {
					page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				}
				assertTrue(page.isFinishing());
				Intent next = shadowOf(page).getNextStartedActivity();
				// Both sides are null when nothing was started, so the two false screens must
				// start no activity at all.
				assertEquals(toMain[i] ? mainActivity.class.getName() : null, next == null ? null : className(next));
			}
		}
	}

	@Test
	public void billPageReprintsPaymentsAndRefundsButNotCash() throws Exception {
		setting("fkd_print", true);
		setting("fp_switch", false);
		LandhttpActivity bills = open(LandhttpActivity.class, null);
		// The message is comma-separated: amount, bill number, trade number, time and payment
		// method. A positive amount prints a reprinted payment slip, with weixin shown by its
		// Chinese name.
		send(bills, "12.50,B100,T200,2024-01-02 10:20:30,weixin");
		String slip = WoyouPrinter.printed.toString();
		assertTrue(slip, slip.contains("付款回执单(重打)"));
		assertTrue(slip.contains("订单金额:12.50"));
		assertTrue(slip.contains("B100"));
		assertTrue(slip.contains("交易单号:T200"));
		assertTrue(slip.contains("2024-01-02 10:20:30"));
		assertTrue(slip.contains("付款方式:微信"));
		// The printed buffer is cleared between sends so each slip is checked on its own.
		WoyouPrinter.printed.setLength(0);
		// A negative amount prints a refund slip instead, with Alipay named in Chinese.
		send(bills, "-3.00,B101,T201,2024-01-02 10:20:30,Alipay");
		slip = WoyouPrinter.printed.toString();
		assertTrue(slip, slip.contains("退款回执单"));
		assertTrue(slip.contains("退款金额:-3.00"));
		assertTrue(slip.contains("付款方式:支付宝"));
		WoyouPrinter.printed.setLength(0);
		// The cash method prints nothing and opens no screen.
		send(bills, "5.00,B102,T202,2024-01-02 10:20:30,cash");
		assertEquals("", WoyouPrinter.printed.toString());
		assertNull(shadowOf(bills).getNextStartedActivity());
	}

	@Test
	public void billPageWithPrintingOffOnlyTellsAndWithInvoicingOpensTheInvoice() throws Exception {
		setting("print_mode_switch", false);
		LandhttpActivity bills = open(LandhttpActivity.class, null);
		// With printing switched off, the bill message gives only the warning toast.
		send(bills, "12.50,B100,T200,2024-01-02 10:20:30,weixin");
		assertEquals("请先开启打印功能，并确认已经连接打印设备！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(bills).getNextStartedActivity());
		setting("print_mode_switch", true);
		// Once printing is on again, the same message opens KpxActivity. The amount and bill
		// number are copied into Apkutils.Mjine and out_trade_no.
		send(bills, "12.50,B100,T200,2024-01-02 10:20:30,weixin");
		assertEquals(KpxActivity.class.getName(), className(started(bills)));
		assertEquals("12.50", Apkutils.Mjine);
		assertEquals("B100", Apkutils.out_trade_no);
	}

	private static String shift(String state, String details) {
		// details is inserted unquoted, so the caller must pass JSON text.
		return "{\"state\":\"" + state + "\",\"details\":" + details + "}";
	}

	@Test
	public void shiftPagePrintsTheShiftReport() throws Exception {
		LandJBDActivity shifts = open(LandJBDActivity.class, null);
		// State "2" uses lower-case keys, and the weixin row nets out refunds: 3 payments less 1
		// refund gives 2, and 30.5 less 10 gives 20.5. With zbs 5 and zje 45.5 the totals row
		// reads 6 and 55.5. With every FKBS2 field at 0, no card row is printed.
		send(shifts, shift("2", "{\"DATEMAIN\":\"20240102\",\"jbid\":\"9\",\"bill_time1\":\"08:00\","
				+ "\"bill_time2\":\"16:00\",\"beizhu\":\"早班\",\"wxbs\":3,\"wxtkbs\":1,\"wxje\":30.5,\"wxtk\":10,"
				+ "\"zfbbs\":2,\"zfbtkbs\":0,\"zfbje\":20,\"zfbtk\":0,\"FKBS1\":1,\"TKBS1\":0,\"FKJE1\":5,\"FKTK1\":0,"
				+ "\"FKBS2\":0,\"TKBS2\":0,\"FKJE2\":0,\"FKTK2\":0,\"zbs\":5,\"zje\":45.5}"));
		String slip = WoyouPrinter.printed.toString();
		assertTrue(slip, slip.contains("交班单号:20240102(9)"));
		assertTrue(slip.contains("微信实收:  2    20.5"));
		assertTrue(slip.contains("总金额:    6    55.5"));
		assertFalse(slip.contains("刷卡"));

		WoyouPrinter.printed.setLength(0);
		// State "1" uses upper-case keys and adds an operator line from USERNAME. The card row
		// comes from the second method's fields: 2 less 1 gives 1, and 9 less 4 gives 5.0.
		send(shifts, shift("1", "{\"JBRQ\":\"20240103\",\"jbid\":\"10\",\"KSSJ_TIM\":\"08:00\",\"JSSJ_TIM\":\"16:00\","
				+ "\"beizhu\":\"\",\"WXBS\":1,\"WXTKBS\":0,\"WXJE\":8,\"WXTK\":0,\"ZFBBS\":0,\"ZFBTKBS\":0,\"ZFBJE\":0,"
				+ "\"ZFBTK\":0,\"FKBS1\":0,\"TKBS1\":0,\"FKJE1\":0,\"FKTK1\":0,\"FKBS2\":2,\"TKBS2\":1,\"FKJE2\":9,"
				+ "\"FKTK2\":4,\"ZBS\":2,\"ZJE\":13,\"USERNAME\":\"张三\"}"));
		slip = WoyouPrinter.printed.toString();
		assertTrue(slip, slip.contains("交班单号:20240103(10)"));
		assertTrue(slip.contains("刷卡实收:  1    5.0"));
		assertTrue(slip.contains("交班ID:张三"));
	}

	@Test
	public void shiftPageRestartsOnAAndRefusesShortData() throws Exception {
		LandJBDActivity shifts = open(LandJBDActivity.class, null);
		// Text that is not shift data gives an error toast echoing it. "A" instead starts a fresh
		// LandJBDActivity and finishes this one.
		send(shifts, "short data");
		assertEquals("打印数据异常:short data", ShadowToast.getTextOfLatestToast());
		send(shifts, "A");
		assertEquals(LandJBDActivity.class.getName(), className(started(shifts)));
		assertTrue(shifts.isFinishing());
	}

	@Test
	public void invoicePagesOpenTheInvoiceScreenOrTellBadData() throws Exception {
		Apkutils.jsonfp = new org.json.JSONArray();
		fpzfActivity pay = open(fpzfActivity.class, null);
		// The payment page sends JSON with out_trade_no, total_fee and zffs. The screen opens
		// fpCodeActivity, passing amount and out_trade_no as extras.
		send(pay, "{\"out_trade_no\":\"T300\",\"total_fee\":\"9.90\",\"zffs\":\"微信\"}");
		Intent invoice = started(pay);
		assertEquals(fpCodeActivity.class.getName(), className(invoice));
		assertEquals("9.90", invoice.getStringExtra("amount"));
		assertEquals("T300", invoice.getStringExtra("out_trade_no"));
		fpdyActivity print = open(fpdyActivity.class, null);
		// The invoice-print page uses other keys: ddh carries the trade number, which also lands
		// in Apkutils.out_trade_no. Text that is not JSON gives a toast starting with the
		// conversion-error message.
		send(print, "{\"ddh\":\"T301\",\"total_fee\":\"8.80\",\"fkfs\":\"支付宝\"}");
		invoice = started(print);
		assertEquals("8.80", invoice.getStringExtra("amount"));
		assertEquals("T301", Apkutils.out_trade_no);
		send(print, "not json at all");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("数据转换异常！"));
	}

	@Test
	public void invoiceListOpensTheDownloadPageAndDownloadsOpenTheirUrl() throws Exception {
		fpActivity list = open(fpActivity.class, null);
		// Semicolon-separated fields: the second becomes bill and the third sjid in the download
		// address, while the first does not appear in it.
		send(list, "x;B500;S600");
		Intent next = started(list);
		assertEquals(downfpActivity.class.getName(), className(next));
		String url = "http://www.payhost.example/invoice/fp/downfpget.php?sjid=S600&bill=B500";
		assertEquals(url, next.getStringExtra("url"));
		downfpActivity download = open(downfpActivity.class, next);
		assertEquals(url, shadowOf(web(download)).getLastLoadedUrl());
		for (Activity page : new Activity[] { list, download }) {
			// On both screens, a download opens the file's own address through an ACTION_VIEW
			// intent.
			shadowOf(web(page)).getDownloadListener().onDownloadStart(url + "&pdf=1", "", "", "application/pdf", 1);
			Intent view = started(page);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(url + "&pdf=1", view.getDataString());
		}
	}

	@Test
	public void billPageFromLoginAndSettingsOpensTheInvoiceOrTellsPrintingIsOff() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		// The login screen's btn_SM and the software-info entry sys_yssm_key must both open
		// httpSMActivity.
		login.findViewById(R.id.btn_SM).performClick();
		assertEquals(welcomeActivity.httpSMActivity.class.getName(), className(started(login)));
		Activity3 info = open(Activity3.class, null);
		// Passing null works only because the listener does not use its argument.
		info.findPreference("sys_yssm_key").getOnPreferenceClickListener().onPreferenceClick(null);
		assertEquals(welcomeActivity.httpSMActivity.class.getName(), className(started(info)));

		welcomeActivity.httpSMActivity bills = open(welcomeActivity.httpSMActivity.class, null);
		send(bills, "12.50,B100,T200,2024-01-02 10:20:30,weixin");
		assertEquals(KpxActivity.class.getName(), className(started(bills)));
		assertEquals("12.50", Apkutils.Mjine);
		// After printing is switched off, the same message only shows the warning toast.
		setting("print_mode_switch", false);
		send(bills, "12.50,B100,T200,2024-01-02 10:20:30,weixin");
		assertEquals("请先开启打印功能，并确认已经连接打印设备！", ShadowToast.getTextOfLatestToast());
	}
}
