// Stand-in for the payment, invoice and update server of all the *.example hosts (stubs/hosts maps
// them to this machine): one small HTTP server on port 80, and 443 with the self-signed certificate
// of stubs/server.p12. It decodes each request (rsg, the inverse of Apkutils.CryptNUM, or the POST
// body) and answers from it and from a small merchant table.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayServer implements HttpHandler {
	/** The newest version of the app that the server offers. */
	public static String newestVersion = "1.0";
	/** Every request as the server decoded it: path and parameters. */
	public static final StringBuffer requests = new StringBuffer();

	private static HttpServer http, https;
	private static final Map<String, String[]> employees = new HashMap<String, String[]>();
	private static final AtomicInteger tradeCount = new AtomicInteger();

	/** Starts the server once and sets its merchant table back to its first state. */
	public static synchronized void start() throws Exception {
		newestVersion = "1.0";
		requests.setLength(0);
		employees.clear();
		// employee id -> password, company id, shop id, shop name, own invoice site
		employees.put("1001", new String[] { "123456", "880", "0001", "示例便利店", "" });
		employees.put("2001", new String[] { "654321", "990", "0002", "示例书店",
				"http://www.invoice.example/invoice/own/fp.php" });
		if (http != null) {
			return;
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", new PayServer());
		http.start();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream("stubs/server.p12"), "standin".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "standin".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", new PayServer());
		server.start();
		https = server;
	}

	/** Stops the server: the hosts are unreachable until the next start. */
	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			https.stop(0);
			http = null;
		}
	}

	/** The inverse of Apkutils.CryptNUM; null when the text is not such an encoding. */
	public static String decode(String rsg) {
		try {
			int dot = rsg.indexOf('.');
			byte[] key = rsg.substring(0, dot).getBytes(StandardCharsets.UTF_8);
			byte[] data = Base64.getUrlDecoder().decode(rsg.substring(dot + 1));
			for (int i = 0; i < data.length; i++) {
				data[i] ^= key[i % key.length];
			}
			return new String(data, StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Parameters of a query or form text, with rsg replaced by what it decodes to. */
	public static Map<String, String> params(String text) {
		Map<String, String> map = new HashMap<String, String>();
		if (text == null) {
			return map;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		if (map.containsKey("rsg")) {
			String plain = decode(map.remove("rsg"));
			if (plain != null) {
				map.putAll(params(plain));
			}
		}
		return map;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
		p.putAll(params(body));
		requests.append(path).append(' ').append(p).append('\n');
		byte[] answer;
		try {
			if (path.endsWith("/loginusers.php")) {
				answer = json("xgmmapp".equals(p.get("flag")) ? password(p) : login(p));
			} else if (path.equals("/upgrade/")) {
				answer = json(upgrade(p));
			} else if (path.startsWith("/upgrade/EvsaRia-")) {
				answer = ("EvsaRia package " + path.substring(17)).getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith("/fkfspay2.php")) {
				answer = json(cash(p));
			} else if (path.endsWith("/micropay.php")) {
				answer = json(micropay(p));
			} else if (path.endsWith("/FPprint.php")) {
				answer = json(fpPrint(body));
			} else if (path.endsWith(".php")) {
				answer = ("<html><body>" + path + " " + p + "</body></html>").getBytes(StandardCharsets.UTF_8);
			} else {
				answer = null;
			}
		} catch (Exception e) {
			answer = ("{\"msg\":" + JSONObject.quote("请求有误：" + e.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
		}
		if (answer == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		}
		exchange.close();
	}

	private static byte[] json(JSONObject object) {
		return object.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static JSONObject login(Map<String, String> p) throws Exception {
		String[] e = employees.get(p.get("user_id"));
		if (e == null) {
			return new JSONObject().put("msg", "员工号不存在！");
		}
		if (!e[0].equals(p.get("password"))) {
			return new JSONObject().put("msg", "密码错误！");
		}
		JSONObject shop = new JSONObject().put("companyid", e[1]).put("companyname", e[3] + "公司")
				.put("shopid", e[2]).put("shopname", e[3]).put("Title", e[3]).put("level", "1")
				.put("rate", "0.38").put("FKFSSTR", "微信,支付宝,现金").put("device_info", "POS" + e[2])
				.put("alipayStoreId", "S" + e[2]).put("printmod", "0")
				.put("mainid_wx", "wx" + e[1]).put("mainid_zfb", "zfb" + e[1]).put("key_wx", "key" + e[1])
				.put("appid_wx", "appwx" + e[1]).put("mchid_wx", "mchwx" + e[1]).put("appsecret_wx", "")
				.put("appid_zfb", "appzfb" + e[1]).put("mchid_zfb", "mchzfb" + e[1]).put("appsecret_zfb", "");
		JSONArray items = new JSONArray();
		if (e[4].equals("")) {
			// the app reads each item's number under an empty key
			items.put(new JSONObject().put("", "01").put("fpname", "餐饮服务"));
			items.put(new JSONObject().put("", "02").put("fpname", "日用品"));
		}
		return new JSONObject().put("shopinfo", shop).put("fpurl", e[4]).put("fp_info", items);
	}

	private static JSONObject password(Map<String, String> p) throws Exception {
		String[] e = employees.get(p.get("user_id"));
		if (e == null || !e[0].equals(p.get("password"))) {
			return new JSONObject().put("msg", "原密码错误，修改失败！");
		}
		e[0] = p.get("newpassword");
		return new JSONObject().put("msg", "密码修改成功！");
	}

	private static JSONObject upgrade(Map<String, String> p) throws Exception {
		String ver = p.get("ver");
		if (ver == null || !ver.matches("\\d+(\\.\\d+)*")) {
			return new JSONObject().put("ret", 1);
		}
		String[] a = ver.split("\\."), b = newestVersion.split("\\.");
		int cmp = 0;
		for (int i = 0; i < Math.max(a.length, b.length) && cmp == 0; i++) {
			cmp = Integer.compare(i < b.length ? Integer.parseInt(b[i]) : 0, i < a.length ? Integer.parseInt(a[i]) : 0);
		}
		if (cmp <= 0) {
			return new JSONObject().put("ret", 0).put("upgrade", 0);
		}
		return new JSONObject().put("ret", 0).put("upgrade", 1).put("force", 0).put("newVer", newestVersion)
				.put("newVerUrl", "http://www.paybill.example/upgrade/EvsaRia-" + newestVersion + ".apk");
	}

	/** The fault of a payment request, or null. */
	private static String fault(Map<String, String> p) {
		if (p.get("bill") == null || p.get("total") == null || !p.get("total").matches("[1-9]\\d*")) {
			return "付款金额或单号有误";
		}
		for (String[] e : employees.values()) {
			if (e[1].equals(p.get("companyid")) && e[2].equals(p.get("shopid"))) {
				return null;
			}
		}
		return "商户不存在";
	}

	private static String tradeNo() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (1000 + tradeCount.incrementAndGet());
	}

	private static String yuan(String fen) {
		return String.format("%d.%02d", Long.parseLong(fen) / 100, Long.parseLong(fen) % 100);
	}

	private static JSONObject cash(Map<String, String> p) throws Exception {
		String fault = fault(p);
		if (fault != null) {
			return new JSONObject().put("code", "1").put("msg", fault);
		}
		return new JSONObject().put("code", "0").put("msg", "OK").put("trade_no", tradeNo())
				.put("total_amount", yuan(p.get("total")))
				.put("time_end", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	/** Scan payment: answered in the Alipay form for codes starting 25 to 30, else in the WeChat form. */
	private static JSONObject micropay(Map<String, String> p) throws Exception {
		String code = p.get("code") == null ? "" : p.get("code");
		boolean alipay = code.matches("(2[5-9]|30).*");
		String fault = code.matches("\\d{18}") ? fault(p) : "付款码无效";
		if (alipay) {
			if (fault != null) {
				return new JSONObject().put("code", "40004").put("msg", "Business Failed")
						.put("sub_code", "ACQ.PAYMENT_FAIL").put("sub_msg", fault);
			}
			return new JSONObject().put("code", "10000").put("msg", "Success").put("out_trade_no", p.get("bill"))
					.put("trade_no", tradeNo()).put("total_amount", yuan(p.get("total")))
					.put("receipt_amount", yuan(p.get("total")))
					.put("gmt_payment", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
		if (fault != null) {
			return new JSONObject().put("return_code", "SUCCESS").put("return_msg", "OK").put("result_code", "FAIL")
					.put("err_code", "PARAM_ERROR").put("err_code_des", fault);
		}
		return new JSONObject().put("return_code", "SUCCESS").put("return_msg", "OK").put("result_code", "SUCCESS")
				.put("out_trade_no", p.get("bill")).put("transaction_id", tradeNo()).put("total_fee", p.get("total"))
				.put("time_end", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
	}

	/** Print record of an invoice slip: the body is rsg=..., or the encoding alone. */
	private static JSONObject fpPrint(String body) throws Exception {
		String plain = decode(body.startsWith("rsg=") ? body.substring(4) : body);
		requests.append("FPprint.php ").append(plain).append('\n');
		if (plain == null || plain.isEmpty()) {
			return new JSONObject().put("code", "0").put("msg", "无法解析打印数据");
		}
		return new JSONObject().put("code", "1").put("msg", "已记录：" + plain);
	}
}
