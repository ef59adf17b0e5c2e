/*
 * Builds an invoice-page URL from a company/shop/POS query encrypted by Apkutils plus the
 * URL-encoded shop name, and shows it in a JavaScript-enabled WebView. The page can call back
 * through the "lee" bridge with a semicolon-separated string. funAndroid turns fields 1 and 2 of
 * that string into a download-page URL and opens downfpActivity with it as the "url" extra.
 * Downloads go to an external ACTION_VIEW handler, and the back key or either button closes the
 * screen.
 */
package com.EvsaRia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.EvsaRia.R;
import com.EvsaRia.utils.Apkutils;

import woyou.aidlservice.jiuiv5.IWoyouService;

public class fpActivity extends Activity {
	WebView mWebView;
	private Button returnButton;
	private Button cxddButton;
	private IWoyouService PrintService ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.httpwebview);
		
		mWebView = (WebView) findViewById(R.id.mWebView);
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

			  
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		String num =Apkutils.getRandom();
		
		String uidd  = "C="+Apkutils.Company_id ;
		
	    // The plain query is C=company&s=shop&m=POS; Apkutils.CryptNUM then transforms it using
	    // the random value num, and the result becomes the rsg parameter.
	    uidd  = uidd  + "&s=" + Apkutils.Shop_id+ "&m="+Apkutils.POSID;
	    uidd = Apkutils.CryptNUM(uidd, num);
		String  URL ; 
		if(Apkutils.level.equals("666"))
		 URL = "https://www.payhost.example/Wxpay/webapp/invoice.php?rsg="+ uidd+ "&sp="  + Uri.encode(Apkutils.Shop_name); 
		else {
		 URL = "https://www.payhost.example/Wxpay/webapp/invoice.php?rsg="+ uidd+ "&sp="  + Uri.encode(Apkutils.Shop_name); 		
		}       

			    System.out.println("URL:"+URL);
		// Exposes JsObject to page scripts as window.lee. Only methods annotated
		// @JavascriptInterface can be called, and those calls arrive on a WebView background
		// thread rather than the UI thread.
		mWebView.addJavascriptInterface(new JsObject(), "lee");
		mWebView.loadData("", "text/html", null);
		mWebView.loadUrl(URL);
		mWebView.setDownloadListener(new MyDownLoadListener(this));
		//设置Web视图
		mWebView.setWebViewClient(new myWebViewClient());

		returnButton = (Button) findViewById(R.id.Return);
		returnButton.setOnClickListener(new returnButtonListener());
		cxddButton = (Button) findViewById(R.id.BTNCXDD);
		cxddButton.setOnClickListener(new returnButtonListener());
		
	}
		 
 	public boolean onKeyDown(int keyCode, KeyEvent event) {

	if ((keyCode == KeyEvent.KEYCODE_BACK)) {
		finish();
		return false;
	}
	return super.onKeyDown(keyCode, event);
}

	private class myWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url)  {
			view.loadUrl(url);
			return true;
		}
		   @Override
		    public void onPageFinished(WebView view, String url) {
	            super.onPageFinished(view, url);
		    }
	}
	 class JsObject {
	        @JavascriptInterface
	        public void funAndroid(String str) {	        
	           String [] strArray = null;
               String  URL ;
	           // Strings of 10 characters or fewer are ignored. Otherwise the string is split on
	           // ';', and field 1 becomes bill while field 2 becomes sjid: "a;BILL0001;S45" gives
	           // sjid=S45 and bill=BILL0001. A string with fewer than three fields throws
	           // ArrayIndexOutOfBoundsException.
	           if(str.length()>10)
	           {
		        if(!str.equals(""))
		          strArray= str.split(";");
		        	  // The fields are concatenated into the URL as they are, without encoding.
		        	  URL  = "http://www.payhost.example/invoice/fp/downfpget.php?sjid="+strArray[2]+"&bill="+strArray[1] ;         
	         	  System.out.println("URL:"+URL);
	         
	         	 Intent intent = new Intent();
			     Bundle mBundle = new Bundle();
			     mBundle.putString("url", URL); // 传递的数据
                   intent.putExtras(mBundle);
		           // downfpActivity reads this URL back with getStringExtra("url"), which sees the
		           // values that putExtras copied from the Bundle.
		           intent.setClass(fpActivity.this,downfpActivity.class);
				   startActivity(intent);
	           }
	        }

	    }

	public class MyDownLoadListener implements DownloadListener {
		private Context context;

		public MyDownLoadListener(Context context) {
			this.context = context;
		}

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Unlike the downfpActivity listener, this one leaves the invoice page open after
			// handing off the download.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);

		}


	
	}
	/**
	 * Both buttons share this listener, and each one simply finishes the activity.
	 */
	class returnButtonListener implements android.view.View.OnClickListener {

		public void onClick(View view) {
			finish();
		}

	}
	

}
