/*
 * Screen for changing a merchant account's password. A button click checks, in order, that the
 * account, old password, new password and confirmation are non-empty and that both new entries
 * match; the first failed check shows a toast. When all checks pass, an AsyncLogin task receives
 * the account, old password and new password through its setters and is then executed. In the
 * background the task builds a request URL with Apkutils.str_encrypt2 and fetches it with
 * NetUtils, recording a message that is shown in a dialog once the spinner closes.
 */
package com.EvsaRia.SettingPage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.EvsaRia.R;
import com.EvsaRia.utils.Apkutils;
import com.EvsaRia.utils.NetUtils;

import org.json.JSONObject;

public class xgmmActivity extends Activity {

	private Button qrxgmmButton;// 确认修改
	private TextView xgzhtext;// 修改账号
	private EditText qrmmtext;// 确认密码
	private EditText ymmtext;// 原密码
	private EditText xmmtext;// 新密码
	private String tag = "xgmmActivity";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xgmm);

		qrxgmmButton = (Button) this.findViewById(R.id.qrxgmm);
		xgzhtext = (TextView) this.findViewById(R.id.xgzhtext);
		ymmtext = (EditText) this.findViewById(R.id.ymmtext);
		xmmtext = (EditText) this.findViewById(R.id.xmmtext);
		qrmmtext = (EditText) this.findViewById(R.id.qrmmtext);
		qrxgmmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Each branch stops at the first empty field, so only one toast appears per click
				// even when several fields are blank.
				if (xgzhtext.getText().toString().equals(null)
						|| "".equals(xgzhtext.getText().toString())) {
					Toast.makeText(xgmmActivity.this, "請輸入要修改密碼的商戶賬號",
							Toast.LENGTH_LONG).show();
				} else if (ymmtext.getText().toString().equals(null)
						|| "".equals(ymmtext.getText().toString())) {
					Toast.makeText(xgmmActivity.this, "请输入要修改密码的商户原密码",
							Toast.LENGTH_LONG).show();
				} else if (xmmtext.getText().toString().equals(null)
						|| "".equals(xmmtext.getText().toString())) {
					Toast.makeText(xgmmActivity.this, "请输入新的密码",
							Toast.LENGTH_LONG).show();
				} else if (qrmmtext.getText().toString().equals(null)
						|| "".equals(qrmmtext.getText().toString())) {
					Toast.makeText(xgmmActivity.this, "请再次输入新的密码",
							Toast.LENGTH_LONG).show();
				} else {
					// Matching is only checked once all four fields are non-empty.
					if (!qrmmtext.getText().toString().equals(xmmtext.getText().toString())) {
						Toast.makeText(xgmmActivity.this, "两次输入的新密码不一致，请重新输入",
								Toast.LENGTH_LONG).show();
					} else {

						AsyncLogin login = new AsyncLogin();
						login.setUersName(xgzhtext.getText().toString());
						login.setPwd(ymmtext.getText().toString());
						// The two new-password fields are equal at this point, so the confirmation
						// value is the one sent.
						login.setnewPwd(qrmmtext.getText().toString());

						login.execute();

					}

				}
			}
		});

	}

	// 在后台提交修改密码请求
	private class AsyncLogin extends AsyncTask<Void, Void, Integer> {
		private String mUserName = "";
		private String mPwd = "";
		private String mnewPwd = "";
		/**
		 * Every path through doInBackground leaves text here, and onPostExecute shows it whatever
		 * the outcome.
		 */
		private String msg = "";
		ProgressDialog progressDialog = null;

		public void setUersName(String mUserName) {
			this.mUserName = mUserName;
		}

		public void setPwd(String mPwd) {
			this.mPwd = mPwd;
		}
		
		public void setnewPwd(String mnewPwd){
			this.mnewPwd = mnewPwd;
		}

		private String postParams;

		protected Integer doInBackground(Void... params) {
			String loginUrl = Apkutils.str_encrypt2("http://www.merchant.example/WxpayV4/wxpay/",
					"loginusers.php", "user_id=" + mUserName
							+ "&password=" + mPwd+"&newpassword="+ mnewPwd+"&flag=xgmmapp",
					"");


			try {
				
				String jsonString = "";
				// Set before the fetch so a failed network call returns -1 with this text still in
				// place.
				msg = "修改失败，请重新尝试！";
				
				try {
					jsonString = NetUtils.fetchTextFromGet(loginUrl);
				} catch (Exception e) {
					Log.e(tag, "网络请求失败！" + e.getMessage());
					return -1;
				}

				// 正常的返回结果长度应大于10
				if (jsonString.length() > 10) {
					JSONObject obj = new JSONObject(jsonString);
					Log.i(tag, obj.toString());
					// A missing "msg" key or unparsable body throws and lands in the outer catch,
					// keeping the default failure text.
					msg = obj.getString("msg");
					return 0;
					
				} else {
					msg = "修改密码失败，获取不到数据";
					return -1;
				}

			} catch (Exception e) {
				Log.e(tag, "AsyncLogin:" + e.getMessage());
				// Exceptions that carry a message, such as JSON parse errors, keep the default
				// text; only a message-less exception switches to the timeout text.
				if (e.getMessage() == null) {
					msg = "修改密码超时，请检查网络！";
				}
				return -1;

			}

			
		}

		@Override
		protected void onPreExecute() {
			
			progressDialog = new ProgressDialog(xgmmActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIcon(R.drawable.ic_launcher);
			progressDialog.setTitle(getResources().getString(
					R.string.progressdialog_message));

			progressDialog.setMessage(getResources().getString(
					R.string.progressdialog_login));

			// No cancel listener is attached, so backing out only hides the spinner; the request
			// still runs and its result dialog still appears.
			progressDialog.setCancelable(true);

			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Integer rtn) {
			
			// The returned code is not used; success and failure differ only in the msg text
			// shown.
			progressDialog.dismiss();
				
			Apkutils.dialogremind(new AlertDialog.Builder(xgmmActivity.this), msg,
					R.string.dialog_title1, android.R.drawable.ic_dialog_info);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
