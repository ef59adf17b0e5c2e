/*
 * Login screen that checks an employee id and password against the pay server and fills the shared
 * static settings on Apkutils that later screens read. The credentials can be remembered in the
 * "eployee" SharedPreferences: the SlipButton writes flag "isF", and initiy restores the fields
 * from it. A login click starts a new AsyncLogin, which sends a GET request, parses the JSON
 * reply, copies the shop and merchant fields into Apkutils, then opens mainActivity or shows an
 * error dialog. Touching the title or pressing Menu swaps two button panels, and pressing Back
 * twice within two seconds exits the process.
 */
package com.EvsaRia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.EvsaRia.R;
import com.EvsaRia.SettingPage.SystemActivity;
import com.EvsaRia.activity.welcomeActivity.httpSMActivity;
import com.EvsaRia.adapter.OnChangedListener;
import com.EvsaRia.adapter.SlipButton;
import com.EvsaRia.utils.Apkutils;
import com.EvsaRia.utils.NetUtils;

import org.json.JSONObject;

public class LoginActivity extends Activity{
private EditText et_login_employee;// 员工号
	
	private EditText et_login_passwords;// 密码
	private Button but_login;
	private Button btn_pz;
	private Button btn_SM;
	private Button blue;
	private SharedPreferences sp;
	/**
	 * Mirrors the stored "isF" flag. initiy loads it and the slip button updates it; it decides
	 * whether credentials are saved on a login click.
	 */
	private boolean getCheked=false;
	private SlipButton remember;
	private SQLiteDatabase database;
	private Activity act;
	private TextView tv__titless;
	private TextView title;
	private LinearLayout ll_login_main_but;
	private LinearLayout ll_login_main_111;
	/**
	 * Records which of the two panels is showing; VisibleBtn flips it.
	 */
	private boolean ison=false;
	/**
	 * True during the two seconds after the first Back press; mhandler clears it.
	 */
	private boolean isExit;
	private String tag="LoginActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		Apkutils.getPixelsintH(LoginActivity.this);
		Apkutils.getPixelsintW(LoginActivity.this);
		act = this;
		getView();
		getListener();
		Apkutils.verifyStoragePermissions(this);
	}

	private void getView() {
		tv__titless=(TextView)findViewById(R.id.tv__titless);
		title=(TextView)findViewById(R.id.tv__title);
		ll_login_main_but=(LinearLayout)findViewById(R.id.ll_login_main_buts);
		ll_login_main_111=(LinearLayout)findViewById(R.id.ll_login_main_111);
		but_login = (Button) findViewById(R.id.but__login);
		btn_pz = (Button) findViewById(R.id.btn_pz);
		btn_SM = (Button) findViewById(R.id.btn_SM);
		blue = (Button) findViewById(R.id.blue);
		// Both buttons start hidden but still get their listeners, so they work once made visible.
		blue.setVisibility(View.INVISIBLE);
		btn_SM.setVisibility(View.INVISIBLE);

		blue.setOnClickListener(new BlueListener());
		btn_SM.setOnClickListener(new smListener());
		btn_pz.setOnClickListener(new SetupListener());
		remember=(SlipButton) findViewById(R.id.remember);
		et_login_employee = (EditText) findViewById(R.id.et_login_employee);
		et_login_passwords = (EditText) findViewById(R.id.et_login_passwords);
		sp=getSharedPreferences("eployee", MODE_PRIVATE);
		
		// Writes "isF" with commit on every toggle, so the choice persists even without a login.
		remember.SetOnChangedListener(new OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				sp=getSharedPreferences("eployee", MODE_PRIVATE);
				sp.edit().putBoolean("isF", CheckState).commit();
				getCheked=CheckState;
				
			}
		});
		
		// 初始化保存的用户信息
		initiy();		
	}
	
	/**
	 * Swaps the two panels. GONE also removes the hidden one from the layout.
	 */
	private void VisibleBtn(){
		if(ison){
			ll_login_main_but.setVisibility(View.VISIBLE);
			ll_login_main_111.setVisibility(View.GONE);
			ison=false;
		}else{
			ll_login_main_but.setVisibility(View.GONE);
			ll_login_main_111.setVisibility(View.VISIBLE);
			ison=true;
		}
	}
	private void getListener() {
		tv__titless.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				VisibleBtn();
				// Returning false leaves the touch unconsumed.
				return false;
	
			}
		});

		but_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// An empty field shows the resource message and stops before any request.
				if (et_login_employee.getText().toString()
						.equals(null)
						|| "".equals(et_login_employee.getText()
								.toString())) {
					Toast.makeText(act,getResources().getString(R.string.jobNumbermsg), Toast.LENGTH_LONG).show();
					return;
				}

				if (et_login_passwords.getText().toString()
						.equals(null)
						|| "".equals(et_login_passwords.getText()
								.toString())) {
					Toast.makeText(act,getResources().getString(R.string.passwordmsg), Toast.LENGTH_LONG).show();
					return;
				}
               
				// Saved only when remember is on. When it is off, the stored values stay in place
				// and initiy simply shows empty fields.
				if(getCheked){
					sp=getSharedPreferences("eployee", MODE_PRIVATE);
					sp.edit().putString("eployee_id",et_login_employee.getText().toString()).commit();
					sp.edit().putString("password",et_login_passwords.getText().toString()).commit();
				}

				// A new task for each click, because an AsyncTask can execute only once.
				AsyncLogin login = new AsyncLogin();
				login.setUersName(et_login_employee.getText().toString());
				login.setPwd(et_login_passwords.getText().toString());
				login.execute();

			}
		});

	}
	

	/**
	 * 功能：初始化保存上次登录的用户信息
	 */
	private void initiy() {
		// The saved id and password are restored only when "isF" is true; otherwise both fields
		// are cleared.
		sp=getSharedPreferences("eployee", MODE_PRIVATE);
		getCheked=sp.getBoolean("isF", false);
		remember.setNowChoose(getCheked);
		if(getCheked){
			et_login_employee.setText(sp.getString("eployee_id", null));
			et_login_passwords.setText(sp.getString("password", null));
		}else{
			et_login_employee.setText("");
			et_login_passwords.setText("");
		}
	
		
		
	}


	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the double-press exit. The first Menu press (repeat count 0) toggles the
        // panels, and held-key repeats fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {// 处理返回键
        	exit();
        	return false;
        } else if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {// 处理菜单键
        	VisibleBtn();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
	}

	
	@Override
    protected void onResume() { 
		super.onResume();
		Apkutils.updateInfo(this);
	}
	
	/**
	 * The first press sets isExit and schedules message 0 after 2000 ms to clear it. A second
	 * press inside that window brings up the home screen and then calls System.exit(0).
	 */
	public void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
            mhandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            System.exit(0);
        }
    }
	
	 Handler mhandler = new Handler(){
		 @Override
			public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 isExit=false;
		 }
	 };
	/**
	 * Returns 0 on success and -1 on failure, with msg holding the text for the failure dialog.
	 * All parsed data is written straight into static Apkutils fields.
	 */
	private class AsyncLogin extends AsyncTask<Void, Void, Integer> {
		private String mUserName = "";
		private String mPwd = "";
        private String postParams;
		private String msg="";
		private ProgressDialog progressDialog=null;

		public void setUersName(String userName) {
			mUserName = userName;
		}

		public void setPwd(String pwd) {
			mPwd = pwd;
		}

		@Override
		protected Integer doInBackground(Void... params) {
            // The base URL, script name and plain query (user, password, CDKEY, flag) go through
            // Apkutils.str_encrypt2, and the result is used as the GET URL.
            String getURLS = Apkutils.str_encrypt2("http://www.pay-server.example/WxpayV4/wxpay/", "loginusers.php", "user_id="+mUserName+"&password="+mPwd+"&CDKEY="+Apkutils.CDKEY+"&flag=loginApp", "");
			System.out.println(getURLS);	
			try {
				// Set first so that failures that fall through to the final return keep this text.
				msg = "登录失败，请重新尝试！";
				String results = null;
				try {
					results = NetUtils.fetchTextFromGet(getURLS);
				} catch (Exception error) {
					msg = "网络请求失败！"+error.getMessage();
					Log.e(tag, "网络请求失败！"+error.getMessage());
					return -1;
				}
				// A body of ten characters or fewer goes to the else branch, and the raw body is
				// shown in msg.
				if(results.length()>10){
					JSONObject jsonObject=null;
					try {
						// A body that is not JSON is shown as the error message itself.
						jsonObject = new JSONObject(results);
					} catch (Exception e) {
						Log.e(tag, e.getMessage());
						msg = results;
						return -1;
					}
					
					String shopinfo ="";
				try {
					// Without shopinfo, the server's "msg" is shown. If "msg" is missing too, the
					// JSONException reaches the outer catch.
					shopinfo = jsonObject.getString("shopinfo");
				} catch (Exception e) {
					msg =jsonObject.getString("msg");
					return -1;
				}
				    // 响应中含有商户密钥，不写入日志
				    Log.i(tag, "login response received");
				// fpurl and fp_info are required keys. Only an fpurl longer than ten characters
				// switches fp_MODE to 1; otherwise earlier values stay.
				String fpurl = jsonObject.getString("fpurl");
					if(fpurl.length()>10){
						Apkutils.fp_MODE=1;
						Apkutils.fpUrlZH=fpurl;
					}
					System.out.println("fpUrlZH:"+Apkutils.fpUrlZH);
					Apkutils.jsonfp=jsonObject.getJSONArray("fp_info");
				// shopinfo arrives as a JSON string and is parsed a second time.
				JSONObject jsonshop = new JSONObject(shopinfo);
				String companyid = jsonshop.getString("companyid");
				// A companyid shorter than three characters counts as a rejection, and the shop
				// object's "msg" is shown.
				if(companyid.length()<3){
					msg =jsonshop.getString("msg");
					return -1;
				}
				try {
					// Title and appsecret_wx are optional and default to an empty string. Every
					// other getString here throws if its key is missing, which fails the login.
					Apkutils.Title = jsonshop.getString("Title");
				} catch (Exception e) {
					Apkutils.Title="";
				}
				Apkutils.mainid_wx = jsonshop.getString("mainid_wx");
				Apkutils.mainid_zfb = jsonshop.getString("mainid_zfb");
				Apkutils.key_wx = jsonshop.getString("key_wx");
				Apkutils.appid_wx = jsonshop.getString("appid_wx");
				Apkutils.mchid_wx = jsonshop.getString("mchid_wx");
				try {
					Apkutils.appsecret_wx = jsonshop.getString("appsecret_wx");
				} catch (Exception e) {
					Apkutils.appsecret_wx="";
				}
				Apkutils.appid_zfb= jsonshop.getString("appid_zfb");
				Apkutils.mchid_zfb = jsonshop.getString("mchid_zfb");
	            // LandhttpActivity reads this value to choose its bill page.
	            Apkutils.level = jsonshop.getString("level");
				Apkutils.appsecret_zfb = jsonshop.getString("appsecret_zfb");
				Apkutils.Company_name = jsonshop.getString("companyname");
				Apkutils.rate = jsonshop.getString("rate");
				Apkutils.FKFSSTR = jsonshop.getString("FKFSSTR");
				Apkutils.Shop_id = jsonshop.getString("shopid");
				Apkutils.Shop_name = jsonshop.getString("shopname");
				Apkutils.device_info = jsonshop.getString("device_info");
				Apkutils.alipayStoreId = jsonshop.getString("alipayStoreId");
	              	              
				Apkutils.printmod = jsonshop.getString("printmod");
				Apkutils.Company_id = companyid;
				// The typed employee id becomes Userid, which is printed as 收银ID on receipts.
				Apkutils.Userid = mUserName;
		     	return 0; 
				}else{
					msg ="登陆失败！获取不到数据"+results;
				}
			} catch (Exception e) {
				// An exception with a null message gets the timeout text; otherwise msg keeps its
				// earlier value.
				Log.e(tag, "AsyncLogin:"+e.getMessage());
				if(e.getMessage() == null){
					msg = "登陆超时，请检查网络是否正常连接！";
				}
			}
			return -1;
		}

		@Override
		protected void onPreExecute() {
			 progressDialog = new ProgressDialog(LoginActivity.this);
			// 登录
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIcon(R.drawable.ic_launcher);
			progressDialog.setTitle(getResources().getString(R.string.progressdialog_message));
			progressDialog.setMessage(getResources().getString(R.string.progressdialog_login));
			// The dialog can be cancelled, but cancelling it does not stop the task.
			progressDialog.setCancelable(true);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Integer result) {
			progressDialog.dismiss();
			// On success the next screen opens and login finishes; result is only ever 0 or -1.
			if (result == 0) {
				
				Intent intent = new Intent();
		    	intent.setClass( LoginActivity.this,mainActivity.class);
		 		startActivity(intent);
		 		LoginActivity.this.finish();
			} 
			else if (result == -1) {
				// 弹出对话框
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				Apkutils.dialogremind(builder, msg, R.string.dialog_title1, android.R.drawable.ic_dialog_info);
			}
		}

	}
  /**
   * This listener and the two below open their screens without finishing login, so Back returns
   * here.
   */
  class smListener   implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, httpSMActivity.class);
			startActivity(intent);

		}
	}
 class BlueListener   implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, PrinterSettingActivity.class);
			startActivity(intent);

		}
	}
  class SetupListener   implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		    	intent.setClass( LoginActivity.this, SystemActivity.class);
				startActivity(intent);

			}
		}
	
}
