/*
 * Posts invoice-print parameters to a URL in the background, stays silent on success and shows a
 * reminder dialog only when the request fails. No spinner is shown, so the UI stays usable while
 * it runs. Set the URL, POST parameters and activity before execute().
 */
package com.EvsaRia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.EvsaRia.R;

import org.json.JSONObject;

public class Asyncfp extends AsyncTask<Void, Void, Integer>{
	private Activity mAct;
	private String urlstr= "";
	private String msg="";
	private String orderid="";
	private String room_id = "";
	private String transaction_id ="";
	private String FKFS ="";
	private String FKJE ="";
	private String YHJE ="";
	private String timestr = "";
	private String SSJE ="";
	private String Mparams="";
	private String mjine="";
	private Bitmap mbitmap=null;
	
	private BluetoothSocket Msocket;
	String data = null;
    private ProgressDialog progressDialog = null;
    private String tag ="Asyncfp";
	 public void setUrlstr(String urlstr) {
         this.urlstr = urlstr;
    }
	 public void setOrderid(String orderid) {
         this.orderid = orderid;
    }
	 public void setSocket(BluetoothSocket Msocket) {
		 this.Msocket = Msocket;
    }
	 public void setParams(String strParams) {
		 this.Mparams = strParams;
   }
	
	 public void setActivity(Activity act) {
       this.mAct = act;
 }
	 public void setBitmap(Bitmap bitmap) {
    	 this.mbitmap = bitmap;
    }
	 public void setJine(String strJine) {
		 this.mjine = strJine;
   }
	 
	@Override
	protected Integer doInBackground(Void... params) {
		try {
		   System.out.println("urlstr:" + this.urlstr);
		 try {
	              // Unlike the other tasks this one uses POST, passing Mparams together with the
	              // URL.
	              data = NetUtils.fetchTextFromPost(urlstr,Mparams);
	     } catch (Exception e) {

	            	Log.e(tag,"网络请求失败！"+e.getMessage());
	            	throw e;
	     }
		// The threshold is lower than in the payment tasks: any reply longer than 5 characters is
		// parsed. Only code "1" counts as success.
		if (data.length() > 5) {
		JSONObject jsonobject = new JSONObject(data);
        String return_code = jsonobject.getString("code");
        String return_msg = jsonobject.getString("msg");
        if(return_code.equals("1"))
        {
        	return 0;
        }
        else
        {
        	msg=return_msg;
        	return -1;
        }
       }
	  else
       {
     	msg="请求打印发票失败！获取不到数据";
	 	return -1;
       }
     } catch (Exception e) {
			Log.e(tag, "Asyncfp:" + e.getMessage());
			// A null exception message becomes the timeout text; otherwise the message follows the
			// connection-failure prefix.
			if (e.getMessage() == null) {
				msg = "连接超时，请检查网络是否正常连接！";
			} else {
				msg = "连接失败！" + e.getMessage();
			}
			return -1;
		}
	}
	
	
	 @Override  
	protected void onPreExecute() {  
	} 

	 @Override  
	protected void onPostExecute(Integer result) {  
			 // Result 0 needs no feedback. Result -1 shows msg in a reminder dialog, so mAct must
			 // still be usable at that point.
			 if(result ==0){
			 }else if(result ==-1){
				 AlertDialog.Builder  builder = new AlertDialog.Builder(mAct);
				 Apkutils.dialogremind(builder,FKFS+"打票失败！"+this.msg, R.string.dialog_title1, android.R.drawable.ic_dialog_info);
			 }
	 }     

}
