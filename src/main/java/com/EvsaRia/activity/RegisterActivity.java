/*
 * Shows an activation screen that displays the device identifier from Apkutils.UUID and checks a
 * typed CDKEY against a key derived from that identifier. When they match, the key is saved to
 * shared preferences and to Apkutils.CDKEY, LoginActivity is started and this screen finishes.
 * When they differ, an info dialog asks for the key again and nothing is saved. The close button
 * passes control to Apkutils.quit.
 */
package com.EvsaRia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.EvsaRia.R;
import com.EvsaRia.utils.Apkutils;

public class RegisterActivity extends Activity {
	private Button registerButton;
	private EditText cdkeytext;
	private Button closeButton;
	private TextView usertext;
	private EditText[] edit = null;
	/**
	 * Holds the text read from the key field once the empty check has passed; the value is
	 * persisted only after it matches the derived key.
	 */
	private String cdkeystr = "";
	public Activity act;
	public Context ctx;
	private String tag = "RegisterActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Apkutils.fullscreen(this);
		setContentView(R.layout.registerview);
		act = this;
		ctx = this;
		registerButton = (Button) findViewById(R.id.register);
		closeButton = (Button) findViewById(R.id.close);
		usertext = (TextView) findViewById(R.id.uuidvalues);
		cdkeytext = (EditText) findViewById(R.id.cdkeytext);
		registerButton.setOnClickListener(new registerListener());
		closeButton.setOnClickListener(new closeListener());

		// Wraps the single key field so KeyboardListener can reach it as edit[0].
		edit = new EditText[] { cdkeytext };
		usertext.setText(" " + Apkutils.UUID);
		cdkeytext.setInputType(InputType.TYPE_CLASS_TEXT);
		cdkeytext.setTag(0);
	}

	class registerListener implements View.OnClickListener {
		public void onClick(View v) {
			
			String message = "";
			// An empty field shows a toast and returns before any key derivation runs.
			if (cdkeytext.length() == 0)
				message = "CDKEY不能为空！";
			if (message.length() > 0) {
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_LONG).show();
				return;
			}
			cdkeystr = cdkeytext.getText().toString();
			// Keys longer than 8 characters take the dated path: their last 6 characters (e.g.
			// characters 4 to 9 of a 10-character key) go through Apkutils.setDATESTR and are
			// combined with the UUID. Shorter keys are compared with Apkutils.getMyCDKEY(UUID).
			// Requiring more than 8 characters also keeps the substring start from going negative.
			if (cdkeystr.length() > 8) {
				String num = cdkeystr.substring(cdkeystr.length() - 6,cdkeystr.length());
				String str = Apkutils.setDATESTR(num);
				Apkutils.CDKEY = Apkutils.getDATECDKEY(Apkutils.UUID, str);
			} else {
				Apkutils.CDKEY = Apkutils.getMyCDKEY(Apkutils.UUID);
			}

			// The comparison is exact and case-sensitive; at this point Apkutils.CDKEY holds the
			// expected key, not the typed one.
			if (!cdkeystr.equals(Apkutils.CDKEY)) {
		
				
				AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
				dialog1(builder,"检测到当前注册码无效，请重新输入！",R.string.dialog_title1,android.R.drawable.ic_dialog_info);
				
				
				return;
			}

			// If the preference write throws, the method returns without the success toast or
			// navigation.
			try {
				Apkutils.WriteSharedPreferences(RegisterActivity.this,
						"CDKEY", "cdkey", cdkeystr);
				Apkutils.CDKEY = cdkeystr;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			Toast.makeText(getApplicationContext(), "激活成功！",
					Toast.LENGTH_LONG).show();

			
			Intent intent = new Intent();
			intent.setClass(RegisterActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}

	}
	/**
	 * Builds and shows a dialog with the given message, title resource and icon, plus one negative
	 * button that only dismisses it.
	 */
	private void dialog1(AlertDialog.Builder bulider,String msage,int title,Integer icon)
	{       
		        bulider.setMessage(msage);
		        bulider.setTitle(title);
		        bulider.setIcon(icon);
		   
		        bulider.setNegativeButton("关闭",
		                new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		            }
		        });
		 
		        bulider.create().show();
	}

	/**
	 * On touch, it switches the field's input type to TYPE_NULL and back, makes the field
	 * focusable, requests focus and moves the cursor to the end of any existing text.
	 */
	class KeyboardListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			int inType = edit[0].getInputType(); // backup the input type
			edit[0].setInputType(InputType.TYPE_NULL); // disable soft input
			edit[0].setInputType(inType); // restore input type
			edit[0].setFocusable(true);
			edit[0].setFocusableInTouchMode(true);
			edit[0].requestFocus();

			if (edit[0].length() > 0)
				edit[0].setSelection(edit[0].length());

			return false; // return false to allow the cursor placement
		}

	}

	class closeListener implements View.OnClickListener {

		public void onClick(View v) {

			// Closing is handed entirely to Apkutils.quit; this activity does not call finish here
			// itself.
			Apkutils.quit(RegisterActivity.this);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
