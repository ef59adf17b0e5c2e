/*
 * Shows an invoice QR code for one order and lets the user save it as an image or print it on a
 * paired Bluetooth printer. onCreate takes the amount from Apkutils.Mjine and the order number
 * from Apkutils.out_trade_no, or generates a number. It builds a parameter string, encrypts it
 * into the QR URL and draws the code. The paired-device list is refilled on every onResume, and
 * tapping a row stores that device in Apkutils.bluetoothDevice. connectDevice passes that device
 * to BasePrintActivity. On a print connection, onConnected sends the parameters and remark through
 * Asyncfp and prints the bill, amount and QR bitmap on the socket.
 */
package com.EvsaRia.activity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.EvsaRia.R;
import com.EvsaRia.utils.Apkutils;
import com.EvsaRia.utils.Asyncfp;
import com.EvsaRia.utils.BluetoothUtil;
import com.EvsaRia.utils.FileUtils;
import com.EvsaRia.utils.ImageCommon;
import com.EvsaRia.utils.PrintUtil;
import com.EvsaRia.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class fpprintActivity extends BasePrintActivity implements View.OnClickListener{
	ListView mLvPairedDevices;

	Button mBtnSetting;
	Button mBtnTest;
	Button mBtnPrint;
	DeviceListAdapter mAdapter;

	/**
	 * Static, so the checked row persists across instances of this screen; it only drives the
	 * check marks, while connecting uses Apkutils.bluetoothDevice.
	 */
	static int mSelectedPosition = 0;

	/**
	 * Task types passed to BasePrintActivity.connectDevice and handed back to onConnected: 1 only
	 * tests the connection, 2 also prints.
	 */
	static final int TASK_TYPE_CONNECT = 1;
	static final int TASK_TYPE_PRINT = 2;
	private Button returnButton;
	private Button saveButton;
	private Button printButton;
	private Bitmap bitmap;
	private Intent intent;
	private ImageView iv_qr_code;
	private LinearLayout LinearBZ;
	private EditText et_BZ;
	private ProgressBar mProgressBar = null;
	private Button BluetoothButton;
	private String jine="0"; //开票金额
	private String zffs="0";
	private String kpx="";
	/**
	 * rsg becomes the encrypted QR parameter; rsgprint keeps the plain parameters without any
	 * remark, so onConnected can attach its own remark and encrypt them again.
	 */
	private String rsg="";
	private String rsgprint="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fp_printer);
        initViews();
		intent = getIntent();
		jine= Apkutils.Mjine;
		zffs = intent.getStringExtra("zffs"); // 支付方式
		if(zffs==null){
			zffs="现金";
		}
		SimpleDateFormat  dateFormat= new SimpleDateFormat("yyyyMMddHHmmss");	
		String sdate=dateFormat.format(new java.util.Date());
		String uuid=Apkutils.UUID;
		// The candidate number joins the 14-digit yyyyMMddHHmmss time, the UUID from its sixth
		// character on and a random string, then passes through Apkutils.deCryptNUM; substring(5)
		// throws if the UUID has fewer than 5 characters.
		String Key=uuid.substring(5);
		String Strs=sdate +Key+Apkutils.getRandom();
		Strs=Apkutils.deCryptNUM(Strs);
		// An order number from the previous screen is reused as the bill; only an empty one leads
		// to a new number made of company id, shop id, "S" and the string above.
		if(Apkutils.out_trade_no.equals("")){
		   bill=Apkutils.Company_id+Apkutils.Shop_id+"S"+Strs;  // 生成开票单号
		}else{
		   bill=Apkutils.out_trade_no;	
		}
		jine=Apkutils.Mjine;
		String randomstr=Apkutils.getRandom();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date nowDate = new Date();
		// With fpdate set, the expiry date is today plus that many days; fpdate 7 adds 604,800,000
		// ms. The cast to long comes first because 25 days in int milliseconds (2,160,000,000)
		// would already exceed Integer.MAX_VALUE. The date is kept in Apkutils.SXDate and sent as
		// m=.
		if(Apkutils.fpdate>0) {
		nowDate = new Date(nowDate.getTime() + (long) Apkutils.fpdate * 24 * 60 * 60 * 1000);
		Apkutils.SXDate=sdf.format(nowDate);
		rsg="s="+Apkutils.Company_id+"S"+Apkutils.Shop_id+"&t="+jine+"&b="+bill+"&m="+Apkutils.SXDate+"&f="+zffs;		
		}else {
		rsg="s="+Apkutils.Company_id+"S"+Apkutils.Shop_id+"&t="+jine+"&b="+bill+"&f="+zffs;	
		}
		rsgprint=rsg;
		if(!Apkutils.fpMR.equals("")) {
			rsg=rsg+"&r="+Apkutils.fpMR;
		}
		// A new random string is drawn for each QR code, while onConnected encrypts the print
		// parameters with the constant "1".
		rsg=Apkutils.CryptNUM(rsg,randomstr);
		String fpUrl="";
		// fp_MODE 0 points the QR code at the fixed invoice page; any other value uses the address
		// in Apkutils.fpUrlZH.
		if(Apkutils.fp_MODE==0) {	
			fpUrl="http://www.fp-server.example/invoice/fp/gotoFP.php?rsg="+rsg;			
		}else {
			fpUrl=Apkutils.fpUrlZH+"?rsg="+rsg;	
		}
		iv_qr_code=(ImageView)findViewById(R.id.imageFP);
		Tjine=(TextView) findViewById(R.id.jine);
		Tddh=(TextView) findViewById(R.id.ddh);
		Tjine.setText("开票金额:"+jine);
		Tddh.setText("单号:"+bill);
		// This one bitmap is shown here, saved by saveButtonListener and printed in onConnected.
		bitmap=BitmapUtil.generateBitmap(fpUrl,9,250,250);
		iv_qr_code.setImageBitmap(bitmap);
		returnButton = (Button) this.findViewById(R.id.Return);
		BluetoothButton= (Button) this.findViewById(R.id.Bluetooth);
		returnButton.setOnClickListener(new returnButtonListener());
		LinearBZ = (LinearLayout) findViewById(R.id.LinearBZ);
		et_BZ = (EditText) findViewById(R.id.et_BZ);	
		// INVISIBLE hides the note box but keeps its space; the note's text is read only when
		// printing.
		if(Apkutils.SFXSBZ) {
			LinearBZ.setVisibility(View.VISIBLE);	
		}else {
			LinearBZ.setVisibility(View.INVISIBLE);		
		}
		saveButton= (Button) this.findViewById(R.id.button2);
		printButton = (Button) this.findViewById(R.id.button1);
		saveButton.setOnClickListener(new saveButtonListener());
		BluetoothButton.setOnClickListener(new BlueListener());
		printButton.setOnClickListener(new printButtonListener());
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Refilled on each resume, so pairings made in the system Bluetooth settings appear when
		// the user returns.
		fillAdapter();
	}
	private void initViews() {
		mLvPairedDevices = (ListView) findViewById(R.id.lv_paired_devices);
	
		mBtnSetting = (Button) findViewById(R.id.btn_goto_setting);
		mBtnTest = (Button) findViewById(R.id.btn_test_conntect);
		mBtnPrint = (Button) findViewById(R.id.btn_print);
		mLvPairedDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores both the row for the check mark and the device itself;
				// notifyDataSetChanged redraws every row, so only the new one stays checked.
				mSelectedPosition = position;
				Apkutils.bluetoothDevice = mAdapter.getItem(position);
				mAdapter.notifyDataSetChanged();
			}
		});
		
		mBtnSetting.setOnClickListener(this);
		mBtnTest.setOnClickListener(this);
		mBtnPrint.setOnClickListener(this);
		
		mAdapter = new DeviceListAdapter(this);
		mLvPairedDevices.setAdapter(mAdapter);
	}

	private void fillAdapter() {
		List<BluetoothDevice> list = BluetoothUtil.getPairedDevices();
		mAdapter.clear();
		mAdapter.addAll(list);
		refreshButtonText(list);
	}
	
	private void refreshButtonText(List<BluetoothDevice> deviceList) {
		if (deviceList.size() > 0) {
			mBtnSetting.setText("配对更多设备");
		} else {
			mBtnSetting.setText("还未配对打印机，去设置");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_goto_setting:
			Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
			startActivity(intent);
			break;
		case R.id.btn_test_conntect:
			connectDevice(TASK_TYPE_CONNECT);
			break;
		case R.id.btn_print:
			connectDevice(TASK_TYPE_PRINT);
			break;
		}
	}

	public void connectDevice(int type) {
		// Without a chosen device nothing is connected, and only a toast is shown.
		if(Apkutils.bluetoothDevice==null){
			ToastUtil.showToast(getApplicationContext(), "请先设置蓝牙设备！");
			return;
		}
		super.connectDevice(Apkutils.bluetoothDevice, type);
	}
	
	/**
	 * 连接成功的回调方法
	 */
	@Override
	public void onConnected(BluetoothSocket socket, int taskType) {
		switch (taskType) {
		case TASK_TYPE_CONNECT:
			break;
		case TASK_TYPE_PRINT:
			// Printing also requires the global print switch; if it is off, the connection exists
			// but nothing is sent or printed.
			if(!Apkutils.printSwitch_state) {
				ToastUtil.showToast(this, "请先开启打印功能，并确认已经连接打印！");
				return;
			}
			 String Remark;
			 if(!Apkutils.fpMR.equals("")) {
			  Remark=Apkutils.fpMR;
			 }else {
			  Remark="";	 
			 }
			 // The remark joins the fixed remark and the typed note with ';', so fpMR "A" and note
			 // "B" give "A;B". Either one alone is used as is, and if both are empty, r= is left
			 // out.
			 String FPBZ=et_BZ.getText().toString();   
			 if(!FPBZ.equals("")) {
				 if(!Remark.equals("")) {
					 Remark=Remark+";"+FPBZ;
				 }else {
					 Remark=FPBZ;
				 }
				 } 
			 String printRsg;
			 if(!Remark.equals("")) {
				printRsg=rsgprint+"&r="+Remark;				
			 }else {
				printRsg=rsgprint; 	 
			 }
			 printRsg=Apkutils.CryptNUM(printRsg,"1");
			 String arg="rsg="+printRsg;
			 // Asyncfp receives the URL, the encrypted arguments, bill, amount, bitmap and this
			 // activity; execute() returns at once, so the receipt below prints without waiting
			 // for the request.
			 Asyncfp task=new Asyncfp();
		     String urlstr= "http://www.fp-server.example/invoice/fp/FPprint.php";   
		     task.setUrlstr(urlstr);
		     task.setParams(arg);
		     task.setOrderid(bill);
		     task.setJine(jine);
		     task.setBitmap(bitmap);
		     task.setActivity(fpprintActivity.this);
		     task.execute();
			PrintUtil.printFP(socket,bill,jine,Apkutils.fpts,bitmap);
			break;
		}
	}
	
	class DeviceListAdapter extends ArrayAdapter<BluetoothDevice> {
		public DeviceListAdapter(Context context) {
			// Resource id 0 is passed because getView inflates item_bluetooth_device itself.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BluetoothDevice device = getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_bluetooth_device, parent, false);
			}
			TextView name = (TextView) convertView.findViewById(R.id.tv_device_name);
			CheckBox box = (CheckBox) convertView.findViewById(R.id.cb_device);
			name.setText(device.getName());
			box.setChecked(position == mSelectedPosition);
			return convertView;
		}
	}
    private ImageView mImageView=null;
    private TextView Tjine=null;
    private TextView Tddh=null;
    private String bill="";
	/**
	 * Writes the bytes from ImageCommon.Bitmap2Bytes to mfilename on a background thread and
	 * returns 0 for success or -1 on IOException; onPostExecute turns the result into a toast on
	 * the UI thread.
	 */
	private class AsyncSavePhoto extends AsyncTask<Void, Void, Integer>{       
	    private String  mfilename;     
	    private String PATHname;     
	    private Bitmap prePhoto;     
	    public void setBitmap(Bitmap mBitmap){       
	        this.prePhoto = mBitmap;    
	        }    
	        
	      public  void setFilename(String mfilename){       
	        this.mfilename=mfilename;    
	        }       
	           
	        @Override     
	        protected void onPreExecute() {      
	            }       
	          
	          @Override      
	          protected Integer doInBackground(Void... params) {         
	               try  {             
	                   byte[] buf = ImageCommon.Bitmap2Bytes(prePhoto);                
	                   File file = new File(mfilename);       //文件路径（路径+文件名）             
	                   FileOutputStream stream = new FileOutputStream(file);             
	                   // The finally block closes the stream even when write or flush fails,
	                   // before the IOException reaches the outer catch.
	                   try {
	                       stream.write(buf);
	                       stream.flush();
	                   } finally {
	                       stream.close();
	                   }
	                   return 0;                 //文件保存成功            
	                   } catch (IOException e)  {                
	                	   e.printStackTrace();               
	                   return -1;      //文件保存失败         
	                   }          
	          	  }       
	         
	         @Override      
	         protected void onPostExecute(Integer result) {          
	             if(result==0){             
	                 ToastUtil.showToast(fpprintActivity.this.getApplicationContext(), "图片保存成功！"+mfilename);        
	               }              
	                else if(result==-1)               
	                   {              
	                   ToastUtil.showToast(fpprintActivity.this.getApplicationContext(), "图片保存失败！");            
	                     }              
	                }     
	          
	        }         	
	class saveButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			String path=FileUtils.getSDPATH();
			AsyncSavePhoto gtask = new AsyncSavePhoto();             
			gtask.setBitmap(bitmap); 
			// The file name is the SD path from FileUtils plus the bill and ".PNG", so bill 123
			// gives path + "123.PNG"; saving the same bill twice overwrites that file.
			gtask.setFilename(path+bill+".PNG");
			  gtask.execute();    
		}
	}
	class printButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			connectDevice(TASK_TYPE_PRINT);	
			}
	}
	class returnButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			fpprintActivity.this.finish();	
		}
	}
	class BlueListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent Itfp=new Intent();
			Itfp.setClass(fpprintActivity.this, PrinterSettingActivity.class);	
			startActivity(Itfp);
		}
	}
	
	//这个类让WebView控件重定向到指定界面
	private class myWebViewClient extends WebViewClient{
		/**
		 * Loads every URL in the same WebView and returns true, so no outside app is asked to open
		 * it.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{	
			view.loadUrl(url);									
			return true;
		}
	}
}
