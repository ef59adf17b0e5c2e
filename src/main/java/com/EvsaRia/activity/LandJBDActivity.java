/*
 * Shows a remote shift-handover (交班) page in a WebView and prints the handover slip on a bound
 * printing service when the page hands the slip data back. onCreate builds the page URL from an
 * encrypted company, shop and POS string. It exposes JsObject to the page as "lee" and binds the
 * printing service, whose proxy connService keeps in PrintService. When page script calls
 * lee.funAndroid with a long JSON string, printJBD parses it and sends the slip line by line,
 * using lengthstr to align the columns. The return button and the back key both leave for
 * mainActivity.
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
import android.util.Log;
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

import org.json.JSONException;
import org.json.JSONObject;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * Screen that hosts the shift-log page. It stays alive only until the user returns to mainActivity
 * or the page asks for a reload.
 */
public class LandJBDActivity  extends Activity{
    private Button returnButton,cxddButton;

    /**
     * Printer proxy set by connService. It is null until the bind completes and again after a
     * disconnect, so printJBD must check it before each print.
     */
    private IWoyouService PrintService;
    WebView mWebView;

    /**
     * Sets up the WebView, loads the page, wires the buttons and starts and binds the printing
     * service. The bind completes asynchronously, so printing is not possible the moment this
     * returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.httpwebview);

        mWebView = (WebView) findViewById(R.id.mWebView);

        //设置可以运行JS
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");//设置编码格式


        //启用后，这个WebVew才能够与使用javascript的HTML文件发生交互.
        mWebView.setWebChromeClient(new WebChromeClient());

        // File access, plugins and wide-viewport settings let the served page scale to the device
        // screen instead of rendering at desktop width.
        mWebView.getSettings().setAllowFileAccess(true); // 允许访问文件
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON); // 设置支持Flash插件
        mWebView.getSettings().setUseWideViewPort(true); // 关键点
        mWebView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS) ;//自适应分辨率

        // rnd is passed with the query string to Apkutils.CryptNUM. The resulting rsg carries the
        // company id, shop id and POS id in one encrypted parameter.
        String rnd = Apkutils.getRandom();

        String rsg = Apkutils.CryptNUM("C=" + Apkutils.Company_id + "&s="+Apkutils.Shop_id  + "&m="+Apkutils.POSID,rnd);

        // The shop name is URI-encoded because it can hold Chinese or reserved characters that
        // would break the query string. The level value is appended unencoded.
        String HttpUrl = "https://www.payserver.example/Wxpay/webapp/ShiftLog.php?rsg=" + rsg+"&sp="+Uri.encode(Apkutils.Shop_name)+"&l="+Apkutils.level;

        System.out.println("URL:"+HttpUrl);

        // Must be registered before the page loads so that page script can find window.lee and
        // call funAndroid.
        mWebView.addJavascriptInterface(new JsObject(), "lee");
        // A blank document is loaded first, and the real URL is queued after it. clearHistory
        // later drops these early entries.
        mWebView.loadData("", "text/html", null);
        mWebView.loadUrl(HttpUrl);

        //监听是否接收网址
        mWebView.setWebViewClient(new myWebViewClient());

        // Both buttons come from the httpwebview layout. This screen uses only the return button,
        // while BTNCXDD is hidden and has no listener.
        returnButton = (Button)findViewById(R.id.Return);
        returnButton.setOnClickListener(new returnButtonListener());
        cxddButton = (Button)findViewById(R.id.BTNCXDD);
        cxddButton.setVisibility(View.INVISIBLE);

        // The intent names the service's package explicitly, since a service intent identified
        // only by its action is not resolved on newer Android versions. startService keeps the
        // service running independently of this bind, and BIND_AUTO_CREATE creates it if needed.
        Intent intent = new Intent();
        intent.setPackage("woyou.aidlservice.jiuiv5");
        intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        startService(intent);
        bindService(intent, connService, Context.BIND_AUTO_CREATE);

        // Runs deferred, so the history is cleared after the loads above have been queued rather
        // than before them.
        clearHistory();

    }

//    將寬度不足的字串增加空格成指定長度 Right = 1  左=0
    public static String lengthstr(String a_pp, String a_Str, int a_Len, int a_Mode){
        // Pads a_pp with a_Str until its GB18030 byte length reaches a_Len. Mode 1 appends (text
        // left-aligned), and any other mode prepends (right-aligned). Chinese characters take two
        // bytes, matching their double width on the printer. For example, "微信:" is 2+2+1 = 5
        // bytes, so six spaces are appended to reach 11. A string already at or over a_Len comes
        // back unchanged. If encoding fails, the exception is printed and whatever has been built
        // so far is returned.
        try {
            if (a_Mode == 1){
                while (a_pp.getBytes("GB18030").length < a_Len){
                    a_pp += a_Str;
                }
            }else{
                while (a_pp.getBytes("GB18030").length < a_Len){
                    a_pp = a_Str + a_pp;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return a_pp;
    }

    /**
     * Posts the clear onto the WebView's message queue with a one-second delay, so it runs on the
     * UI thread after navigation has begun.
     */
    private void clearHistory(){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mWebView.clearHistory();
            }
        };
        mWebView.postDelayed(runnable,1000);
    }

    /**
     * Unbinding here releases the printing service connection opened in onCreate. Without it, the
     * activity would leak the binding.
     */
    protected void onDestroy() {
        unbindService(connService);
        System.gc();
        super.onDestroy();
    }

    /**
     * Holds the only writes to PrintService. It stores the typed proxy on connect and clears it on
     * disconnect.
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
     * Passed to every printer call in printJBD. Its handlers are empty, so success, return strings
     * and errors from the printer are not acted on.
     */
    ICallback callback = new ICallback.Stub() {
        @Override
        public void onRunResult(boolean isSuccess) throws RemoteException {
        }

        @Override
        public void onReturnString(String value) throws RemoteException {
        }

        @Override
        public void onRaiseException(int code, String msg) throws RemoteException {
        }
    };

    /**
     * 将位图宽度放大到8的整数倍，高度不变
     */
    private Bitmap scaleImage(Bitmap bitmap) {

        int width = bitmap.getWidth();   // 获取位图的宽
        int nWidth = 8 * (width / 8 + 1);
        float scaleWidth = ((float) nWidth) / width;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, 1);
        // 得到新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, width, bitmap.getHeight(),
                matrix, true);
    }

    /**
     * Prints one handover slip from the JSON that the page sent. data must contain "state" and a
     * "details" string that is itself JSON. A null service shows a toast and prints nothing. A
     * missing key throws JSONException part-way through, which shows a toast after the lines
     * already sent. A RemoteException abandons the rest of the slip, including the final paper
     * feed.
     */
    public void printJBD(Context context, IWoyouService service, String data){
        if (service == null) {
            Toast.makeText(context, "服务已断开！", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // The header is printed centred (alignment 1), and alignment is set back to 0 for the
            // body so the padded columns line up from the left edge.
            service.setAlignment(1, callback);
            service.printTextWithFont(Apkutils.Shop_name + "\n", "", 35.0f, callback);
            service.printTextWithFont("交班单"+ "\n", "", 35.0f, callback);
            // Sends a raw separator line built by BytesUtil.initLine1. The same call is repeated
            // between each section of the slip.
            service.sendRAWData(BytesUtil.initLine1(600, 1), callback);
            service.setAlignment(0, callback);
            try {
                // details is stored as a string inside the outer object, so it is parsed a second
                // time to get the field map.
                JSONObject orders = new JSONObject(data);
                String details=orders.getString("details");
                String state=orders.getString("state");

                JSONObject order = new JSONObject(details);

                Log.i("printJBD",order.toString());

                // State "2" uses lowercase field names, the time fields bill_time1 and bill_time2,
                // and the logged-in Apkutils.Userid. Any other state reads uppercase names and the
                // USERNAME field from the data.
                if (state.equals("2")){
                    service.printTextWithFont("交班单号:" + order.getString("DATEMAIN")+"(" + order.getString("jbid") + ")" + "\n", "", 25.0f, callback);
                    service.printTextWithFont("起始时间:" + order.getString("bill_time1")+ "\n", "", 25.0f, callback);
                    service.printTextWithFont("结束时间:" + order.getString("bill_time2")+ "\n", "", 25.0f, callback);
                    service.printTextWithFont("备注:" + order.getString("beizhu") + "\n", "", 25.0f, callback);
                    service.sendRAWData(BytesUtil.initLine1(600, 1), callback);
                    // The spaces in this column header line up with the 11-byte label column and
                    // 5-byte count column that the rows below produce.
                    service.printTextWithFont("         笔数   金额" + "\n", "", 25.0f, callback);

                    // Each row is an 11-byte label, a 5-byte count and then the amount as Java
                    // prints a double, so 100 prints as "100.0".
                    service.printTextWithFont( lengthstr("微信:",  " ", 11,1) + lengthstr(order.getString("wxbs"),  " ", 5,1) +order.getDouble("wxje")+ "\n", "", 25.0f, callback);
                    service.printTextWithFont( lengthstr("微信退款:", " ", 11,1) + lengthstr(order.getString("wxtkbs"), " ", 5,1) +order.getDouble("wxtk")+ "\n", "", 25.0f, callback);
                    // Net count and amount are refunds subtracted from payments. For example, wxbs
                    // 5 and wxtkbs 1 give 4, and wxje 100.0 minus wxtk 10.0 gives 90.0.
                    int wxSB = order.getInt("wxbs") - order.getInt("wxtkbs");
                    double wxSJ = order.getDouble("wxje") - order.getDouble("wxtk");
                    service.printTextWithFont( lengthstr("微信实收:", " ", 11,1) + lengthstr(""+wxSB, " ", 5,1) +wxSJ + "\n", "", 25.0f, callback);

                    service.printTextWithFont( lengthstr("支付宝:", " ", 11,1) + lengthstr(order.getString("zfbbs"), " ", 5,1) +order.getDouble("zfbje") + "\n", "", 25.0f,  callback);
                    service.printTextWithFont( lengthstr("支付宝退款:", " ", 11,1) + lengthstr(order.getString("zfbtkbs"), " ",5,1) +order.getDouble("zfbtk")+ "\n", "", 25.0f, callback);
                    int zfbSB = order.getInt("zfbbs") - order.getInt("zfbtkbs");
                    double zfbSJ = order.getDouble("zfbje") - order.getDouble("zfbtk");
                    service.printTextWithFont( lengthstr("支付宝实收:", " ", 11,1) + lengthstr(""+zfbSB, " ", 5,1) +zfbSJ + "\n", "", 25.0f, callback);

                    // Cash rows (index 1) are printed only when there was at least one payment or
                    // refund. The card block (index 2) follows the same rule.
                    if   (((order.getInt("FKBS1")+order.getInt("TKBS1")) >0) ){
                        service.printTextWithFont( lengthstr("现金:", " ", 11, 1) + lengthstr(order.getString("FKBS1"), " ", 5, 1) + order.getDouble("FKJE1") + "\n", "", 25.0f, callback);
                        service.printTextWithFont( lengthstr("现金退款:", " ", 11, 1) + lengthstr(order.getString("TKBS1"), " ", 5, 1) + order.getDouble("FKTK1") + "\n", "", 25.0f, callback);
                        int qtfkSB = order.getInt("FKBS1") - order.getInt("TKBS1");
                        double qtfkSJ = order.getDouble("FKJE1") - order.getDouble("FKTK1");
                        service.printTextWithFont( lengthstr("现金实收:", " ", 11, 1) + lengthstr(""+qtfkSB, " ", 5, 1) + qtfkSJ + "\n", "", 25.0f, callback);
                    }

                    if   (((order.getInt("FKBS2")+order.getInt("TKBS2")) >0) ){

                        service.printTextWithFont( lengthstr("刷卡:", " ", 11,1) + lengthstr(order.getString("FKBS2"), " ", 5,1) +order.getDouble("FKJE2") + "\n", "", 25.0f, callback);
                        service.printTextWithFont( lengthstr("刷卡退款:", " ", 11,1) + lengthstr(order.getString("TKBS2"), " ", 5,1) +order.getDouble("FKTK2") + "\n", "", 25.0f, callback);
                        int czkSB = order.getInt("FKBS2") - order.getInt("TKBS2");
                        double czkSJ = order.getDouble("FKJE2") - order.getDouble("FKTK2");
                        service.printTextWithFont( lengthstr("刷卡实收:", " ", 11,1) + lengthstr(""+czkSB, " ", 5,1) +czkSJ + "\n", "", 25.0f, callback);
                    }

                    // Totals add up all four channels, including cash and card even when their
                    // rows were skipped. Skipped channels still need their keys present, or a
                    // JSONException is thrown.
                    int sbr = order.getInt("wxbs") + order.getInt("zfbbs") + order.getInt("FKBS1") + order.getInt("FKBS2");
                    double sje = order.getDouble("wxje") + order.getDouble("zfbje") + order.getDouble("FKJE1") + order.getDouble("FKJE2");
                    int sbrtk = order.getInt("wxtkbs") + order.getInt("zfbtkbs") + order.getInt("TKBS1") + order.getInt("TKBS2");
                    double sjetk = order.getDouble("wxtk") + order.getDouble("zfbtk") + order.getDouble("FKTK1") + order.getDouble("FKTK2");

                    service.sendRAWData(BytesUtil.initLine1(600, 1), callback);
                    service.printTextWithFont( lengthstr("总金额:", " ", 11,1) + lengthstr(""+sbr, " ", 5,1) + sje + "\n", "", 25.0f, callback);
                    service.printTextWithFont( lengthstr("总退款:" , " ", 11,1) + lengthstr(""+sbrtk, " ", 5,1) + sjetk + "\n", "", 25.0f, callback);
                    // Net total is read directly from zbs and zje in the data rather than computed
                    // from the totals above. As a result, it can differ from total minus refunds.
                    service.printTextWithFont( lengthstr("总实收:", " ", 11,1) + lengthstr(order.getString("zbs"), " ", 5,1) + order.getDouble("zje") + "\n", "", 25.0f, callback);
                    service.sendRAWData(BytesUtil.initLine1(600, 1), callback);


                    // This branch prints the handover ID from the local login, not from the data.
                    service.printTextWithFont("交班ID:" + Apkutils.Userid + "\n", "", 25.0f, callback);
                }else{
                    // Mirrors the state-2 branch line for line, with uppercase keys and the
                    // KSSJ_TIM and JSSJ_TIM time fields. Cash and card keys keep the same names in
                    // both branches.
                    service.printTextWithFont("交班单号:" + order.getString("JBRQ")+"(" + order.getString("jbid") + ")" + "\n", "", 25.0f, callback);
                    service.printTextWithFont("起始时间:" + order.getString("KSSJ_TIM")+ "\n", "", 25.0f, callback);
                    service.printTextWithFont("结束时间:" + order.getString("JSSJ_TIM")+ "\n", "", 25.0f, callback);
                    service.printTextWithFont("备注:" + order.getString("beizhu") + "\n", "", 25.0f, callback);
                    service.sendRAWData(BytesUtil.initLine1(600, 1), callback);
                    service.printTextWithFont("         笔数   金额" + "\n", "", 25.0f, callback);

                    service.printTextWithFont( lengthstr("微信:",  " ", 11,1) + lengthstr(order.getString("WXBS"),  " ", 5,1) +order.getDouble("WXJE")+ "\n", "", 25.0f, callback);
                    service.printTextWithFont( lengthstr("微信退款:", " ", 11,1) + lengthstr(order.getString("WXTKBS"), " ", 5,1) +order.getDouble("WXTK")+ "\n", "", 25.0f, callback);
                    int wxSB = order.getInt("WXBS") - order.getInt("WXTKBS");
                    double wxSJ = order.getDouble("WXJE") - order.getDouble("WXTK");
                    service.printTextWithFont( lengthstr("微信实收:", " ", 11,1) + lengthstr(""+wxSB, " ", 5,1) +wxSJ + "\n", "", 25.0f, callback);

                    service.printTextWithFont( lengthstr("支付宝:", " ", 11,1) + lengthstr(order.getString("ZFBBS"), " ", 5,1) +order.getDouble("ZFBJE") + "\n", "", 25.0f,  callback);
                    service.printTextWithFont( lengthstr("支付宝退款:", " ", 11,1) + lengthstr(order.getString("ZFBTKBS"), " ",5,1) +order.getDouble("ZFBTK")+ "\n", "", 25.0f, callback);
                    int zfbSB = order.getInt("ZFBBS") - order.getInt("ZFBTKBS");
                    double zfbSJ = order.getDouble("ZFBJE") - order.getDouble("ZFBTK");
                    service.printTextWithFont( lengthstr("支付宝实收:", " ", 11,1) + lengthstr(""+zfbSB, " ", 5,1) +zfbSJ + "\n", "", 25.0f, callback);

                    if   (((order.getInt("FKBS1")+order.getInt("TKBS1")) >0) ){
                        service.printTextWithFont( lengthstr("现金:", " ", 11, 1) + lengthstr(order.getString("FKBS1"), " ", 5, 1) + order.getDouble("FKJE1") + "\n", "", 25.0f, callback);
                        service.printTextWithFont( lengthstr("现金退款:", " ", 11, 1) + lengthstr(order.getString("TKBS1"), " ", 5, 1) + order.getDouble("FKTK1") + "\n", "", 25.0f, callback);
                        int qtfkSB = order.getInt("FKBS1") - order.getInt("TKBS1");
                        double qtfkSJ = order.getDouble("FKJE1") - order.getDouble("FKTK1");
                        service.printTextWithFont( lengthstr("现金实收:", " ", 11, 1) + lengthstr(""+qtfkSB, " ", 5, 1) + qtfkSJ + "\n", "", 25.0f, callback);
                    }

                    if   (((order.getInt("FKBS2")+order.getInt("TKBS2")) >0) ){

                        service.printTextWithFont( lengthstr("刷卡:", " ", 11,1) + lengthstr(order.getString("FKBS2"), " ", 5,1) +order.getDouble("FKJE2") + "\n", "", 25.0f, callback);
                        service.printTextWithFont( lengthstr("刷卡退款:", " ", 11,1) + lengthstr(order.getString("TKBS2"), " ", 5,1) +order.getDouble("FKTK2") + "\n", "", 25.0f, callback);
                        int czkSB = order.getInt("FKBS2") - order.getInt("TKBS2");
                        double czkSJ = order.getDouble("FKJE2") - order.getDouble("FKTK2");
                        service.printTextWithFont( lengthstr("刷卡实收:", " ", 11,1) + lengthstr(""+czkSB, " ", 5,1) +czkSJ + "\n", "", 25.0f, callback);
                    }

                    int sbr = order.getInt("WXBS") + order.getInt("ZFBBS") + order.getInt("FKBS1") + order.getInt("FKBS2");
                    double sje = order.getDouble("WXJE") + order.getDouble("ZFBJE") + order.getDouble("FKJE1") + order.getDouble("FKJE2");
                    int sbrtk = order.getInt("WXTKBS") + order.getInt("ZFBTKBS") + order.getInt("TKBS1") + order.getInt("TKBS2");
                    double sjetk = order.getDouble("WXTK") + order.getDouble("ZFBTK") + order.getDouble("FKTK1") + order.getDouble("FKTK2");

                    service.sendRAWData(BytesUtil.initLine1(600, 1), callback);
                    service.printTextWithFont( lengthstr("总金额:", " ", 11,1) + lengthstr(""+sbr, " ", 5,1) + sje + "\n", "", 25.0f, callback);
                    service.printTextWithFont( lengthstr("总退款:" , " ", 11,1) + lengthstr(""+sbrtk, " ", 5,1) + sjetk + "\n", "", 25.0f, callback);
                    service.printTextWithFont( lengthstr("总实收:", " ", 11,1) + lengthstr(order.getString("ZBS"), " ", 5,1) + order.getDouble("ZJE") + "\n", "", 25.0f, callback);
                    service.sendRAWData(BytesUtil.initLine1(600, 1), callback);


                    // This branch takes the handover ID from the USERNAME field of the data.
                    service.printTextWithFont("交班ID:" + order.getString("USERNAME") + "\n", "", 25.0f, callback);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, "打印数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            // Feeds three blank lines, even after a JSON error, so the printed part of the slip
            // clears the tear bar.
            service.lineWrap(3, callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps every link the page follows inside this WebView rather than handing it to an external
     * browser. Returning true tells the WebView that the load was handled here.
     */
    private class myWebViewClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
            System.out.println("str:"+str);
            // "A" or "B" reloads the screen by starting a fresh LandJBDActivity and finishing this
            // one, which rebuilds the URL with a new random value.
            if ((str.equals("A")) || (str.equals("B"))){
                Intent intent = new Intent();
                intent.setClass(getApplication(), LandJBDActivity.class);
                LandJBDActivity.this.startActivity(intent);
                LandJBDActivity.this.finish();
            } else {
                if (Apkutils.printSwitch_state) {
                    // Nothing is printed when Apkutils.printSwitch_state is false. Strings of 100
                    // characters or fewer are treated as bad slip data and only shown in a toast.
                    if (str.length() > 100) {
                        printJBD(LandJBDActivity.this,PrintService,str);
                    }else{
                        Toast.makeText(getApplicationContext(), "打印数据异常:" + str, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }


    /**
     * Leaves for mainActivity and finishes this screen, so it is not kept on the back stack.
     */
    class returnButtonListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(LandJBDActivity.this, mainActivity.class);
            LandJBDActivity.this.startActivity(intent);
            LandJBDActivity.this.finish();	//结束此Activity
        }
    }

    /**
     * Replaces the default back behaviour. Back never steps through WebView history and always
     * opens mainActivity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent();
            intent.setClass(LandJBDActivity.this, mainActivity.class);
            LandJBDActivity.this.startActivity(intent);
            LandJBDActivity.this.finish();
            // Returns false even though the activity is already finishing. The event is reported
            // as unhandled, but the default back handling is skipped.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
