/*
 * Shows the shop's bill page in a WebView and prints payment or refund receipts for records that
 * the page sends back. onCreate builds the bill URL from ids that login stored on Apkutils, then
 * loads it. The JsObject bridge, named "lee", is exposed only while the current URL's host matches
 * that first URL. The page calls funAndroid with a comma-separated record, which may print through
 * the bound woyou IWoyouService (held in PrintService) and may open an invoice screen. The back
 * key and the return button go to mainActivity, and onDestroy stops and unbinds the service.
 */
package com.EvsaRia.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.EvsaRia.R;
import com.EvsaRia.utils.Apkutils;
import com.EvsaRia.utils.BytesUtil;
import com.EvsaRia.utils.ToastUtil;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class LandhttpActivity extends Activity{
	WebView mWebView;
	private Button returnButton;
	private Button cxddButton;
	/**
	 * Host of the first bill URL, compared without case in updateJsBridge. It is set in onCreate
	 * before the first bridge check; while it is null, the bridge is removed for every page.
	 */
	private String billHost;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.httpwebview);
		mWebView= (WebView) findViewById(R.id.mWebView);

		// 设置Web视图
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		mWebView.setWebChromeClient(new WebChromeClient());
		webSettings.setAllowFileAccess(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		
		 String randomn=Apkutils.getRandom();
		 // The plain query "C=company&s=shop&m=POS" is passed to CryptNUM together with a fresh
		 // random value. It relies on Company_id and Shop_id having been filled in by a successful
		 // login.
		 String rsg=Apkutils.CryptNUM("C="+Apkutils.Company_id+"&s="+Apkutils.Shop_id+"&m="+Apkutils.POSID, randomn);
		 String resUrl ="";
		// A level equal to the string "666" selects billsupper.php, and any other value selects
		// bill.php. Both pages get the same rsg and the URL-encoded shop name.
		if(Apkutils.level.equals("666")){
			resUrl = "https://www.pay-server.example/Wxpay/webapp/billsupper.php?rsg="+rsg+"&sp="+Uri.encode(Apkutils.Shop_name);
		}else{
			resUrl = "https://www.pay-server.example/Wxpay/webapp/bill.php?rsg="+rsg+"&sp="+Uri.encode(Apkutils.Shop_name);
		}
				 
		System.out.println("URL:"+resUrl);
		// billHost must be assigned before updateJsBridge runs, so that the starting page gets the
		// bridge.
		billHost = Uri.parse(resUrl).getHost();
		updateJsBridge(resUrl);
		mWebView.loadData("", "text/html", null);// 首先调用这个，然后再loadurl就不会空白。
		mWebView.loadUrl(resUrl);

		// Installed after the first loadUrl. From here on, links pass through myWebViewClient,
		// which checks the bridge again for every URL.
		mWebView.setWebViewClient(new myWebViewClient());
		returnButton = (Button) findViewById(R.id.Return);
		
		returnButton.setOnClickListener(new returnButtonListener());

		// The service is started and then bound with BIND_AUTO_CREATE. PrintService stays null
		// until onServiceConnected runs, so an early printFK only shows a toast.
		Intent intent = new Intent();
		intent.setPackage("woyou.aidlservice.jiuiv5");
		intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
		startService(intent);
		bindService(intent, connService, Context.BIND_AUTO_CREATE);
		
			
	}
	
	
	
	
	private void updateJsBridge(String url) {
		String host = url == null ? null : Uri.parse(url).getHost();
		if (billHost != null && billHost.equalsIgnoreCase(host)) {
			mWebView.addJavascriptInterface(new JsObject(), "lee");
		} else {
			mWebView.removeJavascriptInterface("lee");
		}
	}

	/**
	 * Posting to the view queues the Runnable on the UI thread, so WebView.clearHistory runs there
	 * 1000 ms later.
	 */
	private void clearHistory() {// 延迟一秒后清除浏览记录
        mWebView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mWebView.clearHistory();
            }
        },1000);
    }
	
	/**
	 * The width is rounded up through integer division. For example, 100 gives (12+1)*8 = 104, so
	 * scale is 1.04. A width of 96 also becomes 104. The height is unchanged, and filter=true
	 * smooths the stretched pixels.
	 */
	private Bitmap scaleImage(Bitmap bit){
	    int bitWidth = bit.getWidth();
	    int bitHeight = bit.getHeight();
	    float scale = (float)(((bitWidth / 8) + 1)*8)/bitWidth;
	    // 仅横向缩放，使宽度补齐为8的倍数
	    Matrix matrix = new Matrix();
	    matrix.postScale(scale, 1);
	    // 重新构建一个图片，改了大小
	    return Bitmap.createBitmap(bit, 0, 0, bitWidth, bitHeight,
	            matrix, true);
	  }

    /**
     * Every callback method is empty, so results and errors that the print service reports are
     * ignored. The same instance is passed to each PrintService call.
     */
    ICallback callback = new ICallback.Stub(){

        @Override
        public void onRunResult(boolean isSuccess) throws RemoteException {

        }

        @Override
        public void onReturnString(String result) throws RemoteException {

        }

        @Override
        public void onRaiseException(int code, String msg) throws RemoteException {

        }
    };
    /**
     * Null until the service connects, and set back to null on disconnect.
     */
    private IWoyouService PrintService;

    private ServiceConnection connService = new ServiceConnection(){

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
     * Mjine is parsed before the service check, so a non-numeric amount throws
     * NumberFormatException even while disconnected. An amount above zero prints the reprinted
     * payment labels; zero or a negative amount prints refund labels. For example, "12.50" gives
     * 付款回执单(重打), and "-12.50" gives 退款回执单.
     */
    public void printFK(Context ctx, String Mjine, String out_trade_no, String Userid, String rid, String payStr, String settime) {
    	float fmjine = Float.parseFloat(Mjine);
		if (PrintService == null) {
			Toast.makeText(ctx, "服务已断开！", Toast.LENGTH_LONG).show();
			return;
		}
		// Order: a centred title at size 45, the shop name at 35 and a raw separator line; then
		// left-aligned details at 30 (time at 25), a second separator and the cashier id; then
		// centring again and three fed lines. A RemoteException stops the remaining lines.
		try {
			PrintService.setAlignment(1, callback); // 居中
			if(fmjine>0){
				PrintService.printTextWithFont("付款回执单(重打)\n", "", 45, callback);
			}else{
				PrintService.printTextWithFont("退款回执单\n", "", 45, callback);
			}
			PrintService.printTextWithFont(Apkutils.Shop_name+"\n", "", 35, callback);
			PrintService.sendRAWData(BytesUtil.initLine1(600, 1), callback);
			PrintService.setAlignment(0, callback); // 居左
			if(fmjine>0){
				PrintService.printTextWithFont("订单金额:"+Mjine+"\n", "", 30, callback);
			}else{
				PrintService.printTextWithFont("退款金额:"+Mjine+"\n", "", 30, callback);
			}
			PrintService.printTextWithFont("商戶单号:", "", 30, callback);
			PrintService.printTextWithFont(out_trade_no+"\n", "", 30, callback);
			PrintService.printTextWithFont("交易单号:"+rid+"\n", "", 30, callback);
			if(fmjine>0){
				PrintService.printTextWithFont("交易时间:", "", 30, callback);
			}else{
				PrintService.printTextWithFont("退款时间:", "", 30, callback);
			}
			PrintService.printTextWithFont(settime+"\n", "", 25, callback);
			PrintService.printTextWithFont("付款方式:"+payStr+"\n", "", 30, callback);
			PrintService.sendRAWData(BytesUtil.initLine1(600, 1), callback);
			PrintService.printTextWithFont("收银ID:"+Userid+"\n", "", 30, callback);
			PrintService.printTextWithFont(" ", "", 15, callback);
			PrintService.setAlignment(1, callback);
			PrintService.lineWrap(3, callback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
      }
	/**
	 * Back opens mainActivity and finishes this screen, the same as returnButtonListener. Other
	 * keys go to the default handling.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {// 处理返回键
        	
			Intent intent = new Intent();
			
	    	intent.setClass(LandhttpActivity.this, mainActivity.class);
			startActivity(intent);
			finish();
        	return false;
        } else{
            return super.onKeyDown(keyCode, event);
        }
	}
	class returnButtonListener  implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			
	    	intent.setClass(LandhttpActivity.this, mainActivity.class);
			startActivity(intent);
			finish();
		}
	}
	class cxddButtonListener  implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
	    	intent.setClass(LandhttpActivity.this, mainActivity.class);
			startActivity(intent);
			finish();
		}
	}
	/**
	 * The service is stopped, then connService is unbound, before super.onDestroy. System.gc only
	 * requests a collection.
	 */
	@Override
	protected void onDestroy() {
		// 清除服务.
		Intent intent = new Intent();
		intent.setPackage("woyou.aidlservice.jiuiv5");
		intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
		stopService(intent);
		unbindService(connService);
		System.gc();
		super.onDestroy();
	}
	/**
	 * shouldOverrideUrlLoading updates the bridge before loading the link in this same view, and
	 * returns true so the WebView does not handle it on its own. onPageFinished checks again for
	 * the URL that finally loaded, which covers redirects.
	 */
	private class myWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
		{
			updateJsBridge(url);
			view.loadUrl(url);
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			 updateJsBridge(url);
		}

	}
	
	/**
	 * 功能：js交互类
	 */
 class JsObject {
		    /**
		     * The record fields are [0] amount, [1] out_trade_no, [2] transaction id, [3] time and
		     * [4] pay code. value[4] is read first, so the string needs at least five fields. The
		     * pay code maps weixin, WCZ and Alipay to their labels, and any other code becomes 现金.
		     * For example, "12.50,T001,R9,time,Alipay" prints with 支付宝.
		     */
		    @JavascriptInterface
		    public void funAndroid(String str) {
                    String[] value =str.split(",");
                    String zffs="微信";
                    String payStr =value[4];
                    if(payStr.equals("weixin")){zffs="微信";}else
                    if(payStr.equals("WCZ")){zffs="微储值";}else
                    if(payStr.equals("Alipay")){zffs="支付宝";}else
                                        {
                                            zffs="现金";
                                        }
                   
                 // With printing switched off, it shows a toast and returns, which skips the
                 // invoice step too. Cash records are never printed here, but they can still reach
                 // the invoice step.
                 if(!Apkutils.printSwitch_state) {
                    	ToastUtil.showToast(LandhttpActivity.this,"请先开启打印功能，并确认已经连接打印设备！");
                    	return;
                    } else if(!zffs.equals("现金")&&Apkutils.fkd_print&&Apkutils.printSwitch_state){
                        if(value.length>0){
                        	printFK(LandhttpActivity.this, value[0], value[1], Apkutils.Userid, value[2], zffs, value[3]);
                        }else{
                        	Toast.makeText(getApplicationContext(), "重打数据异常:"+str, Toast.LENGTH_SHORT).show();

                        }
                  }
                    
                  // Amount and order number go both into the extras and into the static Apkutils
                  // fields. A non-empty jsonfp (from login's fp_info) opens KpxActivity; otherwise
                  // PRINT_MODE 2 opens fpprintActivity, and any other mode opens fpCodeActivity.
                  if(Apkutils.fpswitch_state){
                	  
                        	Intent intent = new Intent();
            				intent.putExtra("amount", value[0]);
            				intent.putExtra("out_trade_no", value[1]);
            				intent.putExtra("zffs", zffs);
            				Apkutils.Mjine=value[0];
            				Apkutils.out_trade_no=value[1];
            				               				
            				if(Apkutils.jsonfp.length()>0){
								intent.setClass(getApplication(),KpxActivity.class);
							}else if(Apkutils.PRINT_MODE==2){
           						intent.setClass(getApplication(),fpprintActivity.class);
           					}else{
                           		intent.setClass(getApplication(),fpCodeActivity.class);
	                           }
           					startActivity(intent);
                  }
		    }

		}
}
