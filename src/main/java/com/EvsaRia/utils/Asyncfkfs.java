/*
 * Submits one payment record with a GET and reports the result on the UI thread. Callers set the
 * URL and activity, and optionally the payment label and amount, then call execute(). On success
 * doInBackground replaces the amount, trade number and time with the server's values.
 * onPostExecute then shows a result dialog that always offers an invoice button. The reply has one
 * JSON format in which code "0" means success; every failure sets msg and returns -1.
 */
package com.EvsaRia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.EvsaRia.R;
import com.EvsaRia.activity.KpxActivity;
import com.EvsaRia.activity.fpCodeActivity;
import com.EvsaRia.activity.fpprintActivity;

import org.json.JSONObject;

public class Asyncfkfs extends AsyncTask<Void, Void, Integer>{
	private Activity mAct;
	private String urlstr= "";
	private String msg="";
	private String orderid="";
	private String transaction_id ="";
	private String FKFS ="";
	private String FKJE ="";
	private String YHJE ="";
	private String timestr = "";
	private String SSJE ="";
	private String Code="";
	String data = null;
    private ProgressDialog progressDialog = null;
    /**
     * Log output appears under the same tag as AsyncAlipay.
     */
    private String tag ="AsyncAlipay";
	 public void setUrlstr(String urlstr) {
         this.urlstr = urlstr;
    }
	 public void setOrderid(String orderid) {
         this.orderid = orderid;
    }
	 public void setFkfs(String fkfs) {
		 this.FKFS = fkfs;
   }
	 /**
	  * The amount set here is kept on failure, but a successful reply overwrites it with
	  * total_amount.
	  */
	 public void setJE(String strje) {
		 this.FKJE = strje;
   }
	 public void setCode(String strCode) {
		 this.Code = strCode;
  }
	
	 public void setActivity(Activity act) {
       this.mAct = act;
 }
	 
	@Override
	protected Integer doInBackground(Void... params) {
		try {
           System.out.println("urlstr:" + this.urlstr);
		try {
	              data = NetUtils.fetchTextFromGet(urlstr);
	     } catch (Exception e) {

	            	Log.e(tag,"网络请求失败！"+e.getMessage());
	            	throw e;
	     }
		// The length thresholds match the other payment task: 10 characters or fewer is no data,
		// 11 to 19 is malformed, and 20 or more is parsed.
		if (data.length() > 10) {
         if (data.length() < 20){
           msg = "获取数据有误！";
           return -1;
        }
		JSONObject jsonobject = new JSONObject(data);
        // An empty label falls back to the cash label, so the dialogs always name a payment kind.
        if(FKFS.equals("")) FKFS = "现金收款";
        String return_code = jsonobject.getString("code");
        System.out.println(return_code);
        String return_msg = jsonobject.getString("msg");
           // On success trade_no, total_amount and time_end must all be present. If one is
           // missing, getString throws and the outer catch turns the success into a failure
           // message.
           if(return_code.equals("0"))
           {
	              transaction_id = jsonobject.getString("trade_no");
	              FKJE = jsonobject.getString("total_amount");
	              timestr = jsonobject.getString("time_end");
	              msg = transaction_id;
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
    	msg="请求付款失败！获取不到数据";
	 	return -1;
     }
	  } catch (Exception e) {
			// A null exception message is reported as a timeout; any other is reported as a
			// connection failure with its text.
			Log.e(tag, "AsyncLogin:" + e.getMessage());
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
		   progressDialog =new ProgressDialog(mAct);
	       progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	       progressDialog.setIcon(R.drawable.logo);
	       progressDialog.setTitle("请稍等...");
	       progressDialog.setMessage("正在提交付款请求...");
	       progressDialog.setCancelable(true);
	       progressDialog.show();     
	 } 

	 @Override  
	protected void onPostExecute(Integer result) {  
			 progressDialog.dismiss();
			 if(result ==0){
				 AlertDialog.Builder builder = new AlertDialog.Builder(mAct); 
				 builder.setMessage(FKFS+"成功！"+this.msg);
		         builder.setTitle(R.string.dialog_title1);
		         builder.setIcon(android.R.drawable.ic_dialog_info);
		         builder.setNegativeButton("关闭", new android.content.DialogInterface.OnClickListener(){
		         @Override
		         public void onClick(DialogInterface dialog, int which) {
			        dialog.dismiss();
		        }
		         });
			     // Unlike AsyncAlipay, this invoice button is not gated by fpswitch_state. It
			     // stores the amount and trade number in Apkutils statics. It picks KpxActivity
			     // when jsonfp is non-empty, fpprintActivity for PRINT_MODE 2, and fpCodeActivity
			     // otherwise.
			     builder.setNeutralButton("开票", new android.content.DialogInterface.OnClickListener(){
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
	               dialog.dismiss();
    	           final Intent intent = new Intent();
                 Bundle bundle=new Bundle();
                 bundle.putString("jine", FKJE);
                 intent.putExtra("zffs", FKFS);
                 Apkutils.Mjine=FKJE;
                 Apkutils.out_trade_no=transaction_id;
                 intent.putExtras(bundle);
                 if(Apkutils.jsonfp.length()>0) intent.setClass(mAct,KpxActivity.class);
                 else if(Apkutils.PRINT_MODE==2) intent.setClass(mAct,fpprintActivity.class);	
                 else intent.setClass(mAct,fpCodeActivity.class);
                 mAct.startActivity(intent);
		        }
		         });
		         builder.create().show();
				
			 }else if(result ==-1){
				 AlertDialog.Builder  builder = new AlertDialog.Builder(mAct);
				 Apkutils.dialogremind(builder, FKFS+"上传失败！"+this.msg,R.string.dialog_title1, android.R.drawable.ic_dialog_info);
			 }
	 }    

}
