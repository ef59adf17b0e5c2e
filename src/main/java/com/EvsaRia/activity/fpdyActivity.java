/*
 * Shows a server web page for choosing an order to invoice, then hands the chosen order to the
 * next invoice screen. onCreate builds the page URL from the company, shop and terminal ids, which
 * are passed through Apkutils.CryptNUM with a fresh random string. It records the URL's host,
 * registers JsObject under the name "lee" and loads the page. myWebViewClient keeps links to that
 * host inside the WebView and sends every other link to the system. When the page calls
 * lee.funAndroid with the order as JSON, the amount and order number go into Apkutils globals and
 * into an intent for the next screen.
 */
package com.EvsaRia.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.EvsaRia.R;
import com.EvsaRia.utils.Apkutils;
import com.EvsaRia.utils.ToastUtil;

import org.json.JSONObject;

import woyou.aidlservice.jiuiv5.IWoyouService;

public class fpdyActivity extends Activity {
	WebView  mWebView;
	private Button returnButton;
	private Button cxddButton;
    private IWoyouService PrintService;
    /**
     * Host of the start URL, set in onCreate before any link can be followed; myWebViewClient
     * compares each clicked link against it.
     */
    private String homeHost;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.httpwebview);
		mWebView = (WebView) findViewById(R.id.mWebView);
		//设置js可用
		mWebView.getSettings().setJavaScriptEnabled(true);
		//设置字符编码
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.setWebChromeClient(new WebChromeClient() {  
        });
		//设置可以访问文件 
		mWebView.getSettings().setAllowFileAccess(true); 
		//设置插件是否可用
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		//设置手机屏幕自适应
		mWebView.getSettings().setUseWideViewPort(true);
	    //自适应屏幕的缩放等级
        mWebView.getSettings().setLoadWithOverviewMode(true);
    	mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    	String randomstr=Apkutils.getRandom();
    	String rsg=Apkutils.CryptNUM("C="+Apkutils.Company_id+"&s="+Apkutils.Shop_id+"&m="+Apkutils.POSID,randomstr);
    	String URL;
    	if(Apkutils.level.equals("666")) {
    		URL="https://www.fp-server.example/Wxpay/webapp/invoiceDy.php?rsg="+rsg+"&sp="+Uri.encode(Apkutils.Shop_name);
    	}else {
    		URL="https://www.fp-server.example/Wxpay/webapp/invoiceDy.php?rsg="+rsg+"&sp="+Uri.encode(Apkutils.Shop_name); 
    	}
    	System.out.println("URL:"+URL);
    	homeHost=Uri.parse(URL).getHost();
		//页面加载前注册js交互接口
		mWebView.addJavascriptInterface(new JsObject(), "lee");
		mWebView.loadData("", "text/html", null);
		mWebView.loadUrl(URL);
		mWebView.setWebViewClient(new myWebViewClient());
		returnButton = (Button) this.findViewById(R.id.Return);
		returnButton.setOnClickListener(new returnButtonListener());
		cxddButton = (Button) this.findViewById(R.id.BTNCXDD);
		cxddButton.setOnClickListener(new returnButtonListener());
	}
	//这个类让WebView控件重定向到指定界面
	private class myWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{	
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			// Only http or https links whose host matches homeHost, ignoring case, stay in this
			// WebView; a tel: link or a link to another host goes to ACTION_VIEW, and a missing
			// handler app is only logged. Returning true in both branches keeps WebView from
			// loading the URL itself.
			if (homeHost != null && homeHost.equalsIgnoreCase(uri.getHost())
					&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	    @Override  
        public void onPageFinished(WebView view, String url)   
        {  
            super.onPageFinished(view, url);   
        } 
	}
	class JsObject { //java与服务器Js交互，需要有对应服务器返回代码类
		/**
		 * Page script calls this as lee.funAndroid(json); strings of 10 characters or fewer are
		 * ignored. Invalid JSON or a missing ddh, total_fee or fkfs key shows a toast and opens
		 * nothing, so the "0" defaults never reach the intent.
		 */
		@JavascriptInterface
		public void funAndroid( String str) {
			String ZFJE="0";
			String out_trade_no="0";
			String fkfs="0";
		  if(str.length()>10) {
			Intent ItZF=new Intent();
	        try {
	            JSONObject jb = new JSONObject(str);
	            out_trade_no=jb.getString("ddh");
	            ZFJE=jb.getString("total_fee");
	            fkfs=jb.getString("fkfs");
            } catch (Exception e) {
        		ToastUtil.showToast(getApplicationContext(), "数据转换异常！"+e.getMessage())	;
        		return;
            }
			ItZF.putExtra("amount",ZFJE );//传递参数
			ItZF.putExtra("out_trade_no",out_trade_no);
			ItZF.putExtra("zffs",fkfs);
			// Later screens read these globals as well as the extras; fpprintActivity takes its
			// amount from Apkutils.Mjine and its order number from Apkutils.out_trade_no.
			Apkutils.Mjine = ZFJE; // 全局变量
			Apkutils.out_trade_no=out_trade_no;
			// A non-empty Apkutils.jsonfp routes to KpxActivity; otherwise PRINT_MODE 2 opens the
			// print screen and any other value opens the QR code screen.
			if(Apkutils.jsonfp.length()>0) {
				ItZF.setClass(fpdyActivity.this.getApplication(), KpxActivity.class);	
			}else {
				if(Apkutils.PRINT_MODE==2) {
					ItZF.setClass(fpdyActivity.this.getApplication(), fpprintActivity.class);	 //打印	
				}else {
					ItZF.setClass(fpdyActivity.this.getApplication(), fpCodeActivity.class);	//显示二维码
				}
			}
			startActivity(ItZF);
		  }		
		}

	}
	class returnButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			fpdyActivity.this.finish(); // 返回
		}
	}	
	//返回键处理
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen and then returns false, so the key is reported as not
		// consumed.
		if((keyCode == KeyEvent.KEYCODE_BACK)) { //按返回键时关闭页面
			fpdyActivity.this.finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
