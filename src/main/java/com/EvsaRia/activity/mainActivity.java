/*
 * Runs the cashier's main screen. An on-screen keypad builds a decimal amount string; the collect
 * panel passes it to a scan screen, and when fpswitch_state is on, the other panel sends it off as
 * a background payment request. onCreate starts and binds a printer AIDL service and keeps its
 * proxy and callback in static fields, so the static printFK can queue receipt jobs through it
 * from a thread pool. AsyncPrintbill instead opens a TCP socket to a network printer, stores the
 * socket's stream in the static os_start, and calls printFKwifi to write raw command bytes before
 * it closes the socket.
 */
package com.EvsaRia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.EvsaRia.R;
import com.EvsaRia.activity.client.CaptureActivity;
import com.EvsaRia.utils.Apkutils;
import com.EvsaRia.utils.Asyncfkfs;
import com.EvsaRia.utils.BytesUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class mainActivity extends Activity {
	private LinearLayout layout_ZD;
	private LinearLayout layout_CX;
	private LinearLayout layout_SK;
	private TextView bar_back, bar_shopname, TV_CX, TV_ZD;
	private ImageButton key_btn_del;
	private Button key_btn[],btn_menu;
	private EditText txt_pay_amount;
	private PopupWindow pop;// 声明PopupWindow对象
	private ListView listView_POP;
	private String title_POP[] = { "账单", "交班", "发票" };
	public  Context ctx;
	/**
	 * Keypad input kept as text. Each key appends to it, delete trims one character, and a request
	 * that is sent resets it to empty.
	 */
	private String txt_pay = "";
	/**
	 * Prefix put before txt_pay in the display field. When txt_pay equals it, the field is cleared
	 * instead.
	 */
	private String mark = "";
	private String orderid = "";
    private String tag = "mainActivity";
	/**
	 * Shared between AsyncPrintbill and printFKwifi. The task opens the socket and assigns its
	 * output stream to os_start before printFKwifi writes to it, so printFKwifi needs that
	 * assignment to have happened first.
	 */
	static Socket socket = null;
	static OutputStream os_start = null;
    static byte[] print_1BC = { 0x1B, 0x21, 0x18 };									//双高双倍字体
	static byte[] print_3BCM = { 0x1C, 0x21, 0x0C, 0x1B, 0x21, 0x30, 0x1B, 0x61, 0x31};//放大居中
	static byte[] print_M = {0x1B,0x61,0x31};                                               //居中
	static byte[] print_2B = { 0x1D, 0x21, 0x01 };											//纵向加倍
	static byte[] print_2BM = { 0x1D, 0x21, 0x01,0x1B, 0x61, 0x31};                         //纵向加倍居中
	static byte[] print_2BD = { 0x1D, 0x21, 0x10 };											//双倍宽
	static byte[] print_3B = { 0x1C, 0x21, 0x0C, 0x1B, 0x21, 0x30};			//放大
	static byte[] print_BEGIN = { 0x1B, 0x40 }; 											//开始指令
	static byte[] print_CUT = {0x1D,0x56,0x1,0x0};                                         //切纸
	static byte[] print_ENTER = {0x0D,0x0A};
    /**
     * A button's index in this array becomes its tag. key_btnlistener treats index 10 as the
     * decimal point and the others as the digit they index.
     */
    private int[] key_btn_int = { R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6,
		R.id.btn_7, R.id.btn_8, R.id.btn_9,R.id.btn_10};
    /**
     * Set in onCreate and used by the listeners as the host for dialogs and for the payment task.
     */
    public static Activity act;
	/**
	 * Builds a new focusable popup below the menu button on each call. A touch on its content
	 * dismisses it and sets pop to null, and returning false lets the touch still reach the items
	 * inside.
	 */
	public  void Onmenu(View v) {

		View popView = getLayoutInflater().inflate(R.layout.menu, null, false);
		pop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.showAsDropDown(findViewById(R.id.btn_menu), 0, 0);
		// 触摸菜单空白处时关闭菜单
		popView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
					pop = null;
				}
				return false;
			}
		});
	}
	/**
	 * Each of these four handlers starts one screen and then dismisses the popup held in pop.
	 */
	public  void zfkp(View v) {
		Intent intent = new Intent();
		intent.setClass(mainActivity.this, LandhttpActivity.class);
		startActivity(intent);
		pop.dismiss();
	}
	public  void dyjl(View v) {
		Intent intent = new Intent();
		intent.setClass(mainActivity.this, fpdyActivity.class);
		startActivity(intent);
		pop.dismiss();
	}

	public  void cxfp(View v) {
		Intent intent = new Intent();
		intent.setClass(mainActivity.this, fpActivity.class);
		startActivity(intent);
		pop.dismiss();
	}

	public  void cxjb(View v) {
		Intent intent = new Intent();
		intent.setClass(mainActivity.this, LandJBDActivity.class);
		startActivity(intent);
		pop.dismiss();

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		act = this;
        ctx = this;
		// Each tag is the array index as a string, which key_btnlistener reads back to tell digits
		// from the decimal point.
		key_btn = new Button[key_btn_int.length];
		for (int i = 0; i < key_btn_int.length; i++) {
			key_btn[i] = (Button) findViewById(key_btn_int[i]);
			key_btn[i].setTag(""+i);
			key_btn[i].setOnClickListener(new key_btnlistener());
		}

		key_btn_del = (ImageButton) findViewById(R.id.btn_d);
		btn_menu = (Button) findViewById(R.id.btn_menu);

		key_btn_del.setOnClickListener(new key_btndellistener());

		bar_back = (TextView) findViewById(R.id.bar_back);
		bar_shopname = (TextView) findViewById(R.id.bar_shopname);
		bar_back.setOnClickListener(new bar_backlistener());
		bar_shopname.setText(Apkutils.Shop_name);

		txt_pay_amount = (EditText) findViewById(R.id.txt_pay_amount);
		// TYPE_NULL keeps the soft keyboard from appearing, so the amount changes only through the
		// keypad listeners.
		txt_pay_amount.setInputType(InputType.TYPE_NULL);   // 影藏输入法

		layout_SK = (LinearLayout) findViewById(R.id.layout_SK);
		layout_SK.setOnClickListener(new SKlistener());
		layout_CX = (LinearLayout) findViewById(R.id.layout_CX);
		layout_ZD = (LinearLayout) findViewById(R.id.layout_ZD);

		TV_CX = (TextView)findViewById(R.id.TV_CX) ;
		TV_ZD = (TextView)findViewById(R.id.TV_ZD) ;
      
		// The two branches differ only in the labels and the menu button's visibility. Both attach
		// the same listeners, which check fpswitch_state again on each click to decide what to do.
		if (Apkutils.fpswitch_state) {
            btn_menu.setVisibility(View.VISIBLE);
            TV_CX.setText(R.string.BTNSTR2);
            TV_ZD.setText(R.string.BTNSTR3);
            layout_ZD.setOnClickListener(new ZDlistener());
            layout_CX.setOnClickListener(new CXlistener());
		} else {
            btn_menu.setVisibility(View.INVISIBLE);
            TV_CX.setText(R.string.JBD);
            TV_ZD.setText(R.string.ZD);
            layout_ZD.setOnClickListener(new ZDlistener());
            layout_CX.setOnClickListener(new CXlistener());
		}
        // Passed to the service print calls. It only logs returned strings and raised errors; a
        // run result is ignored.
        callback = new ICallback.Stub()  {

            @Override
            public void onReturnString(String result) throws RemoteException {
                Log.i(tag, "printlength:" + result + "\n");

            }

            @Override
            public void onRaiseException(int code, String msg) throws RemoteException {
                Log.i(tag, "onRaiseException: "+msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onRunResult(boolean isSuccess) throws RemoteException {

            }

        };
        // The service is both started and bound, so it is not tied only to this binding. onDestroy
        // stops and unbinds it using an intent with the same package and action.
        Intent intent = new Intent();
        intent.setPackage("woyou.aidlservice.jiuiv5");
        intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        startService(intent);
        bindService(intent, connService, Context.BIND_AUTO_CREATE);

	}

    /*** 创建服务通道 */
	public static IWoyouService woyouService;

    public static  ICallback callback=null;

	/**
	 * Turns the binder into the service proxy on connect and clears the static field on
	 * disconnect.
	 */
	public ServiceConnection connService = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            woyouService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            woyouService = IWoyouService.Stub.asInterface(service);
        }
    };


	/**
	 * Stretches the bitmap horizontally to a multiple of 8 pixels and keeps its height. Width 100
	 * gives (100/8+1)*8 = 104, a scale of 1.04; width 96 also gives 104, because one extra block
	 * is always added.
	 */
	private static Bitmap scaleImage(Bitmap org) {
		int width = org.getWidth();
		int height = org.getHeight();
		int newWidth = ((width / 8) + 1) * 8;  // 宽度补齐为8的倍数
		float scaleWidth = ((float) newWidth) / width;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, 1);
		return Bitmap.createBitmap(org, 0, 0, width, height, matrix, true);

	}

	/**
	 * Prints a spacer text, then the bitmap, then an empty text with the shared callback, then one
	 * line feed. The same calls are made whatever num is.
	 */
	public static void  printBitmap (Context context,Bitmap bitmap,int num){

		if (woyouService == null) {
			Toast.makeText(context.getApplicationContext(),"服务已断开！",Toast.LENGTH_LONG).show();
			return;
		}else {
			try {

					if (num == 0) {
						woyouService.printText("       ", null);
						woyouService.printBitmap(bitmap,null);

					}else {
						woyouService.printText("       ", null);
						woyouService.printBitmap(bitmap,null);
					}
					woyouService.printTextWithFont("","",10,callback);
					woyouService.lineWrap(1,null);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}


	}

	/**
	 * Writes one receipt to os_start: a title, the shop name, a dash rule, the order details and
	 * payment fields, two enlarged blank lines and the cut bytes. It then sleeps printjg seconds
	 * so that back-to-back jobs are spaced apart. Any exception is caught and returned as the
	 * message, which ends the receipt at that point; an empty return means every write succeeded.
	 */
	static public String printFKwifi(Context context,String jine,String billid, String shopid,String transaction_id,String WXTS,String time)

	{
		String msg ="";

		try {

			Apkutils.printline(os_start, 0, "付款回执单", print_3BCM, print_ENTER);
			Apkutils.printline(os_start, 0, Apkutils.Shop_name, print_2B, print_ENTER);
			String str = LandJBDActivity.lengthstr("-", "-", 45, 1);
			Apkutils.printline(os_start, 0, str, null, print_ENTER);
			os_start.write(print_BEGIN);
			Apkutils.printline(os_start, 0, "订单金额:" + jine, null, print_ENTER);
			Apkutils.printline(os_start, 0, "商户单号:"+ billid, null, print_ENTER);
			Apkutils.printline(os_start, 0, "交易单号:" + transaction_id, null, print_ENTER);
			// For this payment type, time must be at least 14 characters. It is split 4-2-2-2-2-2
			// into year-month-day and hour:minute:second. A shorter value throws, and the outer
			// catch turns that into the returned message.
			if (WXTS.equals("微信")) {
				time = time.substring(0,4) + "-" +
						time.substring(4,6) + "-" +
						time.substring(6,8) + " " +
						time.substring(8,10) + ":" +
						time.substring(10,12) + ":" +
						time.substring(12,14);
			}
			Apkutils.printline(os_start, 0, "交易时间:"+ time, null, print_ENTER);
			str = LandJBDActivity.lengthstr("-", "-", 45, 1);
			Apkutils.printline(os_start, 0, str, null, print_ENTER);
			Apkutils.printline(os_start, 0, "付款方式:"+ WXTS + "\n", null, print_ENTER);
			Apkutils.printline(os_start, 0, "收银ID:" + shopid + "\n", null, print_ENTER);

			for(int i=0;i<2;i++){
				Apkutils.printline(os_start, 0, " ", print_3B, print_ENTER);
			}

			os_start.write(print_CUT);
			try {
			Thread.sleep(Apkutils.printjg * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			msg = "打印失败！"+e.getMessage();
		}

		return msg;

	}


	/**
	 * Returns as soon as the job is queued. The pool thread prints printnum copies through the
	 * service. Each copy has a centred title at size 45 and the shop name at size 35, a raw
	 * separator line, left-aligned details at size 30, a second rule, the cashier ID and three
	 * line feeds, followed by a pause of printjg seconds. A RemoteException skips the rest of that
	 * copy, but the loop goes on to the next one.
	 */
	static public void printFK(Context context,String jine,String billid,String shopid,String transaction_id,String WXTS,String time) {
		if (woyouService == null) {
			Toast.makeText(context.getApplicationContext(),"服务已断开！",Toast.LENGTH_LONG).show();
			return;
		}
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {

                /*按打印份数循环打印*/
                for (int i = 0; i< Apkutils.printnum;i++)
                {
                    try {
                        woyouService.setAlignment(1,callback);
                        woyouService.printTextWithFont("付款回执单\n"  , "",45,callback);
                        woyouService.printTextWithFont(Apkutils.Shop_name  + "\n", "",35,callback);
                        woyouService.sendRAWData(BytesUtil.initLine1(600,1),callback);
                        woyouService.setAlignment(0,callback);
                        woyouService.printTextWithFont("订单金额:"+ jine  + "\n", "",30,callback);
                        woyouService.printTextWithFont("商户单号:", "",30,callback);
                        woyouService.printTextWithFont(billid  + "\n", "",30,callback);
                        woyouService.printTextWithFont("交易单号:" + transaction_id + "\n", "", 30,  callback);
                        woyouService.printTextWithFont("交易时间:", "", 30,  callback);
                        // Reformats time in the same 4-2-2-2-2-2 way as printFKwifi, at the
                        // smaller size 25. Other payment types print the value as given.
                        if (WXTS.equals("微信")) {
                            woyouService.printTextWithFont(time.substring(0,4) + "-" + time.substring(4,6) + "-" + time.substring(6,8) + " " + time.substring(8,10) + ":" +
                                    time.substring(10,12) + ":" + time.substring(12,14) + "\n", "", 25,  callback);
                        }else
                            woyouService.printTextWithFont(time  + "\n", "", 25,  callback);
                        woyouService.printTextWithFont("付款方式:" + WXTS + "\n", "", 30,  callback);

                        woyouService.sendRAWData(BytesUtil.initLine1(600,1),callback);
                        woyouService.printTextWithFont("收银ID:" + shopid + "\n", "", 30, callback);
                        woyouService.printTextWithFont(" ", "", 15, callback);
                        woyouService.setAlignment(1,callback);
                        woyouService.lineWrap(3, callback);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    try {
                        Thread.sleep(Apkutils.printjg*1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

            }

        });


	}

	/**
	 * Starts LandhttpActivity when fpswitch_state is false and fpzfActivity when it is true.
	 */
	class ZDlistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (!Apkutils.fpswitch_state){
				Intent intent = new Intent();
				intent.setClass(mainActivity.this, LandhttpActivity.class);
				startActivity(intent);
			}else {
				Intent intent = new Intent();
				intent.setClass(mainActivity.this, fpzfActivity.class);
				startActivity(intent);
			}



		}
	}

	/**
	 * Converts the typed amount to cents with Math.round(value*100) and rejects anything below 1
	 * cent. Empty input is parsed as "0" and gets the "enter an amount" dialog. Input "0." parses
	 * to 0 as well, but since txt_pay is not empty, the dialog says the minimum is 0.01 instead.
	 */
	class SKlistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String tpayamout =  txt_pay;
			if(tpayamout.equals("")){tpayamout = "0";}
			Apkutils.verifyStoragePermissions(mainActivity.this);
             //交易金额不低于0.01元
			long ss = Math.round(Float.parseFloat(tpayamout)*100);
			if(ss< 1) {
				String msg = "" ;
				if(txt_pay.equals("")){msg = "请输入付款金额";}else {msg ="付款金额不能低于0.01元";}
				Apkutils.dialogremind(new AlertDialog.Builder(act), msg,
                        R.string.dialog_title1, android.R.drawable.ic_dialog_info);
			}
			else
             {
                // Sends the typed string rather than the cent value as "amount". Clearing the
                // entry means a return to this screen starts from nothing.
                Intent intent = new Intent();
                intent.putExtra("amount", txt_pay);
                intent.setClass(mainActivity.this, CaptureActivity.class);
                startActivity(intent);
                txt_pay_amount.setText("");
                txt_pay = "";

             }
        }
	}


	/**
	 * With fpswitch_state off, opens LandJBDActivity. With it on, an amount of at least 1 cent
	 * builds a bill number from a yyyyMMddHHmmss timestamp, the stored UUID from index 5 and a
	 * random value, passed through deCryptNUM. That result is prefixed with the company and shop
	 * IDs and "S". An amount below 1 cent does nothing and leaves the entry in place.
	 */
	class  CXlistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
				if (!Apkutils.fpswitch_state){
					Intent intent = new Intent();
					intent.setClass(mainActivity.this, LandJBDActivity.class);
					startActivity(intent);
				}else {

					String tpayamout = txt_pay;
					if (tpayamout.equals("")) {
						tpayamout = "0";
					}
					long ss = Math.round(Float.parseFloat(tpayamout) * 100);
					if(ss >= 1)
					{
						// Stores the amount and empties out_trade_no in Apkutils' static fields
						// before the request starts.
						Apkutils.Mjine = txt_pay;
						Apkutils.out_trade_no = "";
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
						String billstr = simpleDateFormat.format(new Date()) + Apkutils.UUID.substring(5) + Apkutils.getRandom();
					    mainActivity.this.orderid = Apkutils.deCryptNUM(billstr);
						billstr  = Apkutils.Company_id  + Apkutils.Shop_id + "S" + mainActivity.this.orderid ;
						String mchid_wx = Apkutils.mchid_wx;
						// total is sent in cents; typing 12.5 gives 1250.
						String Smon = ss +"";

						// Builds the request string from the endpoint, the script name, a query
						// with bill, shop, total, company and user, and the shop name. Asyncfkfs
						// then runs it with the bill number, amount and activity.
						String symm = Apkutils.str_encrypt("http://www.payservice.example/WxpayV4/wxpay/", "fkfspay2.php",
								"fkid=1" + "&bill=" + billstr + "&shopid=" + Apkutils.Shop_id + "&total=" + Smon +"&companyid=" + Apkutils.Company_id + "&userid=" + Apkutils.Userid,
								Apkutils.Shop_name);
						Asyncfkfs asyncfkfs = new Asyncfkfs();
						asyncfkfs.setUrlstr(symm);
						asyncfkfs.setOrderid(billstr);
						asyncfkfs.setJE(txt_pay);
						asyncfkfs.setActivity(act);
						asyncfkfs.execute();
						txt_pay_amount.setText("");
						txt_pay = "";

					}

				}
		}
	}

	/**
	 * Back goes to LoginActivity and finishes this screen without calling the default back
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent();
			intent.setClass(mainActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			return false;

		} else {
			return super.onKeyDown(keyCode, event);

		}

	}

    /**
     * Reverses onCreate's start and bind, using an intent with the same package and action.
     */
    @Override
    protected void onDestroy() {

	    Intent intent = new Intent();

        intent.setPackage("woyou.aidlservice.jiuiv5");
        intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        stopService(intent);
        unbindService(connService);
		System.gc();
        super.onDestroy();

    }


    /**
     * Key 10 adds a point only when none is present, turning empty into "0.". A digit replaces a
     * lone "0", so "0" then "5" gives "5", while "0." then "5" gives "0.5". This listener puts no
     * limit on digits or decimals.
     */
    class key_btnlistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			String id = (String)v.getTag();
			if (id.equals("10")) {
				if(txt_pay.indexOf(".")<0){
					if (txt_pay.equals("")) { txt_pay ="0."; }
					else { txt_pay = txt_pay + ".";}
				}
			} else {
				if (txt_pay.equals("0")) {
					txt_pay = id;
				} else {
					txt_pay = txt_pay + id;
				}
			}
			if (txt_pay.equals("") || txt_pay.equals(mark)){
				txt_pay_amount.setText("");
			}else {
				txt_pay_amount.setText(mark + txt_pay);
			}

		}
	}
	/**
	 * Removes the last character when there is one. Once txt_pay is empty, the field is cleared
	 * rather than showing the prefix.
	 */
	class  key_btndellistener implements  View.OnClickListener{

		@Override
		public void onClick(View v) {
			if (txt_pay.length() > 0) {
				txt_pay = txt_pay.substring(0,txt_pay.length()-1);
			}
			if (txt_pay.equals("")){
				txt_pay_amount.setText("");
			}else {
				txt_pay_amount.setText(mark + txt_pay);
			}
		}

	}

	/**
	 * Does the same as the back key: opens LoginActivity and finishes this screen.
	 */
	class  bar_backlistener implements  View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(mainActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * Callers fill the fields through the setters and then execute. doInBackground connects to
	 * Default_PRINT:Default_PORT, prints through printFKwifi via the static os_start and closes
	 * the socket. onPostExecute shows msg whenever it is non-empty, so a successful print stays
	 * silent.
	 */
	public static class AsyncPrintbill extends AsyncTask<Void,Void,Integer> {

		private String billid = "";
		private String jine = "";
		private  String WXTS ="";
		private  String Mtransaction_id;
		private  String Mtime;
		private  int print_mode = 1;
		private  Activity mAct;
		private int msg_int = 0;
		/**
		 * Kept when the socket is not connected or its output is shut down, so that failure text
		 * is shown. Otherwise it is replaced by printFKwifi's result, which is empty on success.
		 */
		private String msg = "打印失败，请重新尝试！";
        public void setBill(String billidstr)
        {  billid =  billidstr;}

		public void setActivity(Activity Act)
		{mAct=Act;}

        public void setJine(String jinestr)
        { jine =  jinestr;}

		public void setFkfs(String fkfs){WXTS=fkfs;}
        public void setTime(String timestr)
		{Mtime=timestr;}

		public void settransaction_id(String transaction_idstr){ Mtransaction_id = transaction_idstr;}
		@Override
		protected void onPreExecute()
		{

		}
		@Override
		protected Integer doInBackground(Void... voids) {
			// 此方法不能改变UI，但所有复杂操作均在此方法进行
			try {

				try {
					socket = new Socket(Apkutils.Default_PRINT, Apkutils.Default_PORT);
					// The 8000 ms timeout applies to reads on this socket, not to the connect
					// already made by the constructor.
					socket.setSoTimeout(8000);

				} catch (IOException e) {
					e.printStackTrace();
					msg = "打印失败!网络异常！";
					Log.e("Socket exception: ", e.getMessage());
					// -1 means the connection failed. 0 is returned even when printFKwifi reported
					// an error; onPostExecute shows msg in both cases.
					return -1;
				}

				if (socket.isConnected()) {

					if (!socket.isOutputShutdown()) {
						os_start = socket.getOutputStream();
						// Userid is passed as the cashier ID printed on the receipt.
						msg = printFKwifi(mAct,jine,billid,Apkutils.Userid,Mtransaction_id ,WXTS,Mtime);

					}
					socket.close();
				}
				return 0;

			}catch (Exception e) {
				msg = "打印失败！"+e.getMessage();
				return -1;
			}
		}
		@Override
		protected void onPostExecute(Integer r) {
			// 执行完成后运行在UI主线程
			if (!msg.equals("")){
				Toast.makeText(mAct, msg, Toast.LENGTH_LONG).show();
			}
		}
	}
}
