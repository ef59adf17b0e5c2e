/*
 * Opens the URL passed in the launching Intent's "url" extra in a JavaScript-enabled WebView
 * scaled to its width, and keeps link navigation inside that view. When the page starts a
 * download, the URL is handed to the system as an ACTION_VIEW intent and the activity finishes.
 * The back key and both buttons also close the screen.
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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.EvsaRia.R;
import com.EvsaRia.utils.Apkutils;

import woyou.aidlservice.jiuiv5.IWoyouService;

public class downfpActivity extends Activity {
	WebView mWebView;
	private Button returnButton;
	private Button cxddButton;
	private IWoyouService PrintService ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.httpwebview);	
		   Intent intent = getIntent();
		   // This is null if the caller supplied no "url" extra; fpActivity supplies it through a
		   // Bundle under that key.
		   String httpstring =  intent.getStringExtra("url");  
		mWebView = (WebView) findViewById(R.id.mWebView);
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		
		// A wide viewport with overview mode makes the page zoom out to fit the screen width, and
		// NARROW_COLUMNS rewraps text columns to that width.
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		String num =Apkutils.getRandom();
		
		String uidd  = "C="+Apkutils.Company_id ;
		
	    uidd  = uidd  + "&s=" + Apkutils.Shop_id+ "&m="+Apkutils.POSID;
	    uidd = Apkutils.CryptNUM(uidd, num);

		    System.out.println("URL:"+httpstring);
		mWebView.loadData("", "text/html", null);
		mWebView.loadUrl(httpstring);
		mWebView.setDownloadListener(new MyDownLoadListener(this));
		//设置Web视图
		mWebView.setWebViewClient(new myWebViewClient());

		returnButton = (Button) findViewById(R.id.Return);
		returnButton.setOnClickListener(new returnButtonListener());
		cxddButton = (Button) findViewById(R.id.BTNCXDD);
		cxddButton.setOnClickListener(new returnButtonListener());
		
	}
		 
 	public boolean onKeyDown(int keyCode, KeyEvent event) {

	// Back always closes the screen rather than stepping back through the WebView history;
	// returning false reports the key as not consumed.
	if ((keyCode == KeyEvent.KEYCODE_BACK)) {
		finish();
		return false;
	}
	return super.onKeyDown(keyCode, event);
}

	private class myWebViewClient extends WebViewClient {
		/**
		 * Every link is reloaded in this same WebView, and returning true tells WebView that the
		 * host has handled the navigation.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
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
			// The download URL goes to whichever app handles ACTION_VIEW for it; if none can,
			// startActivity throws ActivityNotFoundException before finish runs.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
			finish();

		}


			public void onPageFinished(WebView view, String url) {
		
			
	 		finish();
	 		
		}
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			
					finish();

			}


	}

	/**
	 * Shared by the Return and BTNCXDD buttons, so either one just finishes the activity.
	 */
	class returnButtonListener implements android.view.View.OnClickListener {

		public void onClick(View view) {
			finish();
		}

	}

}
