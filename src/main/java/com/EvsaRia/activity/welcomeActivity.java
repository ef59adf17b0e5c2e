/*
 * Runs a launch screen that checks the stored key and its expiry, then the app version, before
 * moving on to registration, login or an update prompt. It also holds a nested activity that shows
 * a bill web page and prints receipts through a bound printer service. The launch path runs in
 * order: onCreate starts a zoom animation, its end calls loading, and loading either stops at an
 * expiry dialog or starts AsyncGetversion, whose result picks the next screen. The nested activity
 * shares static values in Apkutils with the rest of the app: shop and device IDs, print settings
 * and the last order picked in the page.
 */
package com.EvsaRia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.EvsaRia.R;
import com.EvsaRia.utils.Apkutils;
import com.EvsaRia.utils.BytesUtil;
import com.EvsaRia.utils.NetUtils;
import com.EvsaRia.utils.ToastUtil;
import com.EvsaRia.utils.Updater;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * Launch screen: it sets up networking and device info at once, but defers all key and version
 * checks until the splash animation has finished.
 */
public class welcomeActivity extends Activity {

	private ImageView img;
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static String[] PERMISSIONS_STORAGE = {
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.CAMERA",
			"android.permission.WRITE_EXTERNAL_STORAGE" };
	private String tag = "welcomeActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		Apkutils.verifyStoragePermissions(this);
		img = (ImageView) findViewById(R.id.welcome);
		Apkutils.getPixelsintW(welcomeActivity.this);
		NetUtils.init(getApplicationContext());
		// The two timeouts are 15,000 and 30,000 milliseconds; every later NetUtils call,
		// including the upgrade post, inherits them.
		NetUtils.setTimeOut(15*1000, 30*1000);
		Apkutils.updateInfo(welcomeActivity.this);
		// UUID is stored in a static field so later screens can read it without a Context.
		Apkutils.UUID = Apkutils.getMyUUID(welcomeActivity.this);
		
		// This is only a warning; the splash still runs. loading checks the network again before
		// it posts the version query.
		if(!NetUtils.isNetworkActive(welcomeActivity.this))
		{
			Toast.makeText(welcomeActivity.this, "请注意，当前网络异常!", Toast.LENGTH_LONG).show();
		}
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.zoom_enter);
		// Only onAnimationEnd matters: loading runs after the zoom finishes, so the splash image
		// always plays in full before any dialog or screen change.
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				loading();
			}
		});
		img.setAnimation(animation);
	}
	
	/**
	 * Chooses the next step from the stored key. An empty key opens RegisterActivity. An expired
	 * key, or a saved expire flag of 1, shows a closing dialog. Otherwise it starts the version
	 * check, but only when the network is active; with no network nothing further starts from
	 * here.
	 */
	private void loading()
	{
		String cdkey = Apkutils.ReadSharedPreferences(welcomeActivity.this,
				"CDKEY", "cdkey", "");
		Log.v(tag, "cdkey length: " + cdkey.length());
		if (cdkey.length() > 0)
		{
			// wl becomes true when the key's expiry date has passed; it is combined with the saved
			// flag below.
			Boolean wl = false;
			Apkutils.CDKEY = cdkey;
			// Defaults to "0", so a device that has never expired has no flag set.
			String expireflag = Apkutils.ReadSharedPreferences(welcomeActivity.this,
					"expire", "expireflag", "0");
			//判断过期时间
			if (Apkutils.CDKEY.length() > 8) {
				// Keys longer than 8 characters carry their expiry in the last six characters.
				// getDATESTR turns those into a string that is compared with today's date in
				// yyMMdd form.
				String	keyDate = Apkutils.getDATESTR(Apkutils.CDKEY.substring(
						Apkutils.CDKEY.length() - 6,
						Apkutils.CDKEY.length()));
				// 设备使用期限
				SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
				Date curDate = new Date();
				String nowTime = sdf.format(curDate);
				// The comparison works on integers, because yyMMdd digits sort in date order
				// within one century. It is true only when the key's day is strictly before today,
				// so a key stays valid on its own final day.
				if(Integer.parseInt(keyDate)<Integer.parseInt(nowTime))
				{
					wl = true;
				}
			}
			else
			{
				// Short keys take their expiry from a stored date instead. The default is far in
				// the future, so a device with nothing saved is not treated as expired.
				String expiretime = Apkutils.ReadSharedPreferences(welcomeActivity.this,
						"expire", "expiredate", "2099-07-01 00:00:00");
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date();
				Date epdate = null;
				try {
					epdate = df.parse(expiretime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				wl=epdate.before(curDate);
			}
			// Once the flag is saved as "1", every later launch shows this dialog even if the date
			// check passes, and the flow stops here.
			if (wl||expireflag.equals("1")) {
				try {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							welcomeActivity.this);
					dialog(dialog,getResources().getString(R.string.expired_msg), R.string.dialog_title1,
							android.R.drawable.ic_dialog_info);
					// The flag is written after the dialog is shown. The return sits inside the
					// try, so if building the dialog throws, flow falls through to the version
					// check.
					Apkutils.WriteSharedPreferences(welcomeActivity.this,
							"expire", "expireflag", "1");
					return;
				} catch (Exception e) {
				}
			}
			String version = Apkutils.getVesionName(welcomeActivity.this);
			if (!NetUtils.isNetworkActive(welcomeActivity.this)) {
			} else {
				 AsyncGetversion getversion = new AsyncGetversion();
				 getversion.setVersion(version);
				 getversion.execute();
			} 
		}
		else
		{
			Intent intent = new Intent();
			intent.setClass(welcomeActivity.this,
					RegisterActivity.class);
			startActivity(intent);
			finish();
		}
	}
	/**
	 * Posts the current version to the upgrade endpoint. It returns 0 when an update is offered, 1
	 * when none is needed, and -1 when the server's ret is nonzero or any exception occurs. When
	 * the result is 0 it also fills newVer, newVerUrl and force.
	 */
	private class AsyncGetversion extends
			AsyncTask<Void,Void,Integer> {
		String data = null;
		private String mversion;
		private String newVer;
		private String newVerUrl;
		private String postParams;
		private int force;

		public void setVersion(String ver) {
			mversion = ver;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... urls) {
			try {
				// APK_TYPE is sent along with the version so the server can answer for this app
				// type.
				postParams = "ver=" + mversion + "&app="+Apkutils.APK_TYPE;
				// A failed post is swallowed here, which leaves data null; parsing then throws and
				// the outer catch returns -1.
				try {
					data = NetUtils.fetchTextFromPost(
							"http://www.paybill.example/upgrade/", postParams);
				} catch (Exception e) {
				}
				JSONObject jObject = new JSONObject(data);
				int ret = jObject.getInt("ret");
				if (ret != 0) {
					return -1;
				} else {
					int upgrade = jObject.getInt("upgrade");
					if (upgrade == 0) {
						return 1;
					} else {
						force = jObject.getInt("force");
						newVerUrl = jObject.getString("newVerUrl");
						newVer = jObject.getString("newVer");
						return 0;
					}
				}
			} catch (Exception e) {
				return -1;
			}
		}

		@Override
		protected void onPostExecute(final Integer result) {
			// Only result 0 stays on this screen and hands the update info to Updater. Results 1
			// and -1 both open LoginActivity, so a failed version check does not block login.
			if (result == 0) {
				Updater iupdate = new Updater(newVer, newVerUrl, force,
						welcomeActivity.this, 1);
				iupdate.showNewVersionUpdate();
			} else if (result == 1) {
				Intent intent = new Intent();
				intent.setClass(welcomeActivity.this,
						LoginActivity.class);
				startActivity(intent);
				welcomeActivity.this.finish();
			}
			else
			{
				Intent intent = new Intent();
				intent.setClass(welcomeActivity.this,
						LoginActivity.class);
				startActivity(intent);
				welcomeActivity.this.finish();
			}
		}
	}

	/**
	 * Shows a modal message. Its only button, the close button, also finishes this activity, so
	 * the expired-key path ends the app's launch screen.
	 */
	private void dialog(AlertDialog.Builder builder, String msg, int title,
			Integer icon) {
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setIcon(icon);
		builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				welcomeActivity.this.finish();
			}
		});
		builder.create().show();
	}

	/**
	 * Shows the shop's bill page in a WebView, lets the page call into Java through the "lee"
	 * bridge, and keeps a printer service bound for the whole life of this activity.
	 */
	public static class httpSMActivity extends Activity {
		WebView mWebView;
		private Button returnButton;
		private Button cxddButton;
		private IWoyouService PrintService;
		/**
		 * All three printer callbacks do nothing, so print results and errors reported by the
		 * service are ignored.
		 */
		ICallback callback = new ICallback.Stub() {
			@Override
			public void onRunResult(boolean isSuccess) throws RemoteException {}
			@Override
			public void onReturnString(String result) throws RemoteException {}

			@Override
			public void onRaiseException(int code, String msg)
					throws RemoteException {
			}
		};

		/**
		 * PrintService stays null until the bind in onCreate connects, and goes back to null on
		 * disconnect; printFK depends on it being set.
		 */
		private ServiceConnection connService = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				PrintService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				PrintService = IWoyouService.Stub.asInterface(service);
			}
		};

		/**
		 * Returns true only for http or https URLs whose host matches the bill site, compared
		 * without regard to case. A null URL, or a URL with any other scheme or host, returns
		 * false.
		 */
		private static boolean isBillPage(String url) {
			if (url == null) {
				return false;
			}
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
					&& "www.paybill.example".equalsIgnoreCase(uri.getHost());
		}

		private class myWebViewClient extends WebViewClient {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isBillPage(url)) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The "lee" bridge is added again or removed after each page finishes, so pages
				// from other hosts cannot reach JsObject.
				if (isBillPage(url)) {
					mWebView.addJavascriptInterface(new JsObject(), "lee");
				} else {
					mWebView.removeJavascriptInterface("lee");
				}
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.httpwebview);
			mWebView = (WebView) findViewById(R.id.mWebView);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setDefaultTextEncodingName("utf-8");
			mWebView.setWebChromeClient(new WebChromeClient());
			// 设置可以访问文件
			mWebView.getSettings().setAllowFileAccess(true);
			//设置支持插件
			mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
			//使用宽视口
			mWebView.getSettings().setUseWideViewPort(true);
			
			mWebView.getSettings().setLoadWithOverviewMode(true);
			mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			
			

			// The shop, company and device IDs are joined into a query and passed to CryptNUM with
			// a fresh random value, so the rsg parameter differs on each visit.
			String random = Apkutils.getRandom();
			String key = "C=" + Apkutils.Company_id + "&s=" + Apkutils.Shop_id
					+ "&m=" + Apkutils.POSID;
			key = Apkutils.CryptNUM(key, random);
			String URL;
			// Level "666" loads the supper bill page and every other level loads the plain bill
			// page; both also pass the URL-encoded shop name.
			if(Apkutils.level.equals("666"))
			URL = "https://www.paybill.example/Wxpay/webapp/billsupper.php?rsg="
					+ key + "&sp=" + Uri.encode(Apkutils.Shop_name);
			else
				URL = "https://www.paybill.example/Wxpay/webapp/bill.php?rsg="
						+ key + "&sp=" + Uri.encode(Apkutils.Shop_name);
			System.out.println("URL:" + URL);
			// The bridge is added before the first load, because the web client that manages it
			// per page is only set after loadUrl.
			mWebView.addJavascriptInterface(new JsObject(), "lee");
			mWebView.loadData("", "text/html", null);
			mWebView.loadUrl(URL);
			
			mWebView.setWebViewClient(new myWebViewClient());
			 
			returnButton = (Button) findViewById(R.id.Return);
			returnButton.setOnClickListener(new returnButtonListener());
			 // The printer service is started and then bound, using its package and action;
			 // onDestroy undoes both.
			 Intent intent = new Intent();
		     intent.setPackage("woyou.aidlservice.jiuiv5");
		     intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
		     startService(intent);
		     bindService(intent, connService, Context.BIND_AUTO_CREATE);
		}


		private void clearHistory() {
			// 延迟清除历史
			mWebView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mWebView.clearHistory();
				}
			}, 1000);

		}

		private Bitmap scaleImage(Bitmap bitmap) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// Rounds the width up to the next multiple of 8, always adding at least one step. A
			// width of 100 gives 13 × 8 = 104 and a ratio of 1.04. A width of 96 also becomes 104,
			// not 96.
			int scaledWidth = ((width / 8) + 1) * 8; // 计算出8的整数倍
			float ratio = (float) scaledWidth / width;
			Matrix matrix = new Matrix();
			// Only the x axis is scaled; the height stays the same.
			matrix.postScale(ratio, 1f);
			return Bitmap.createBitmap(bitmap, 0, 0, width, height,
					matrix, true);
		}

		/**
		 * Prints a receipt. The sign of the parsed amount picks the labels: greater than zero
		 * gives the payment reprint headings, and zero or less gives the refund headings. A
		 * non-numeric amount throws NumberFormatException, which the RemoteException catch does
		 * not handle.
		 */
		public void printFK(final Context Incontext, String Mmount,
				String orderNS, String POSID, String transIDS, String zffs,
				String time) {
			float f = Float.parseFloat(Mmount);
			try {
				// Alignment 1 is used for the title block and alignment 0 for the body lines; the
				// end sets alignment 1 again and feeds three lines.
				PrintService.setAlignment(1, callback);
				if (f > 0) {
					PrintService.printTextWithFont("付款回执单(重打)\n", "", 45, callback);
				} else {
					PrintService.printTextWithFont("退款回执单\n", "", 45, callback);
				}
				PrintService.printTextWithFont(Apkutils.Shop_name + "\n", "",35, callback);// 店铺名称
				PrintService.sendRAWData(
						BytesUtil.initLine1(600, 1), callback);// 打印分割线；
				PrintService.setAlignment(0, callback);
				if (f > 0) {
					PrintService.printTextWithFont("订单金额:" + Mmount + "\n", "", 30, callback);
				} else {
					PrintService.printTextWithFont("退款金额:" + Mmount + "\n", "", 30, callback);
				}
				PrintService.printTextWithFont("商户单号:", "", 30, callback);
				PrintService.printTextWithFont(orderNS + "\n", "", 30, callback);
				PrintService.printTextWithFont("交易单号:" + transIDS + "\n", "",30, callback);
				if (f > 0) {
					PrintService.printTextWithFont("交易时间:", "", 30, callback);
				} else {
					PrintService.printTextWithFont("退款时间:", "", 30, callback);
				}
				PrintService.printTextWithFont(time + "\n", "", 25, callback);
				PrintService.printTextWithFont("付款方式:" + zffs + "\n", "", 30, callback);
				PrintService.sendRAWData(
						BytesUtil.initLine1(600, 1), callback);// 打印分割线
				PrintService.printTextWithFont("收银ID:" + POSID + "\n", "", 30, callback);
				PrintService.printTextWithFont(" ", "", 15, callback);
				PrintService.setAlignment(1, callback);
				PrintService.lineWrap(3, callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back goes to mainActivity and finishes this screen. Returning false for that key
			// skips the default back handling.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Intent intent = new Intent();
				intent.setClass(httpSMActivity.this, mainActivity.class);
				startActivity(intent);
				finish();
				return false;
			} 
				return super.onKeyDown(keyCode, event);
			
		}

		class returnButtonListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(httpSMActivity.this, mainActivity.class);
				startActivity(intent);
				finish();
			}
		}

		/**
		 * Does the same as returnButtonListener.
		 */
		class cxddButtonListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(httpSMActivity.this, mainActivity.class);
				startActivity(intent);
				finish();
			}
		}

		class JsObject {
			@JavascriptInterface
			public void funAndroid(String str) {

				System.out.println("str:" + str);
				String value[] = str.split(",");
				String zffs;
				if (value[4].equals("weixin")) {
					zffs = "微信";
				} else if (value[4].equals("wcz")) {
					zffs = "微储值";
				} else {
					if (value[4].equals("Alipay")) {
						zffs = "支付宝";
					} else {
						zffs = "现金";
					}
				}
				// The print switch is checked only after the fields are split, so an off switch
				// still parses the string but starts no screen.
				if(!Apkutils.printSwitch_state)
				{
					ToastUtil.showToast(httpSMActivity.this, "请先开启打印功能，并确认已经连接打印设备！");
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("amount", value[0]);
				intent.putExtra("out_trade_no", value[1]);
				intent.putExtra("zffs", zffs);
				// The amount and order number go into both the intent extras and static Apkutils
				// fields, for screens that read either one.
				Apkutils.Mjine = value[0];
				Apkutils.out_trade_no = value[1];
				// A non-empty jsonfp routes to KpxActivity. Otherwise PRINT_MODE 2 opens
				// fpprintActivity and any other mode opens fpCodeActivity.
				if (Apkutils.jsonfp.length() > 0) {
					intent.setClass(getApplication(), KpxActivity.class);
				} else {
					if (Apkutils.PRINT_MODE==2){
					intent.setClass(getApplication(), fpprintActivity.class);
					}
					else
					{
						intent.setClass(getApplication(), fpCodeActivity.class);
					}
				}
				startActivity(intent);
			}
		}
		/** 停止并解除打印服务绑定 */
		@Override
		protected void onDestroy() {
			Intent intent = new Intent();
			intent.setPackage("woyou.aidlservice.jiuiv5");
			intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
			stopService(intent);
			unbindService(connService);
			// System.gc is only a request to the runtime; it runs before super.onDestroy, after
			// the printer service has been unbound.
			System.gc();
			super.onDestroy();
		}
	}
}
