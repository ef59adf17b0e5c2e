/*
 * Runs one payment request off the UI thread and reports the result on it. Callers set the URL,
 * code, order id and activity, then call execute(). doInBackground fetches the reply with a GET
 * and fills the payment label, amount, discount, time and trade number. onPostExecute reads those
 * same fields to print, show a result dialog and optionally open an invoice screen. The first two
 * digits of the code pick one of two JSON reply formats; every failure sets msg and returns -1.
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
import com.EvsaRia.activity.mainActivity;

import java.math.BigDecimal;

import org.json.JSONObject;

public class AsyncAlipay extends AsyncTask<Void, Void, Integer>{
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
	private String Code="";
	String data = null;
    private ProgressDialog progressDialog = null;
    private String tag ="AsyncAlipay";
	 public void setUrlstr(String urlstr) {
         this.urlstr = urlstr;
    }
	 public void setOrderid(String orderid) {
         this.orderid = orderid;
    }
	 public void setRoom_id(String room_id) {
		 this.room_id = room_id;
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
		// Replies of 10 characters or fewer count as no data, 11 to 19 as a malformed reply, and
		// only 20 or more reach the JSON parser.
		if (data.length() > 10) {
         if (data.length() < 20){
           msg = "获取数据有误！";
           return -1;
        }
		JSONObject jsonobject = new JSONObject(data);
        Log.i(tag,jsonobject.toString());
		
        // The first two characters of the code pick the reply format: for "28..." paytype is 28
        // and the second branch runs, for "13..." it is 13 and the first runs. A non-numeric or
        // too short code throws here, and the outer catch reports it as a connection failure.
        String strtype = Code.substring(0, 2);
        int paytype = Integer.parseInt(strtype);
        Log.e(tag, "paytype："+strtype);
        if(paytype<25||paytype>30)
        {
        	FKFS = "微信";
            // This is only reached when the code has at least four characters. A code starting
            // "1636" keeps this reply format but gets a different payment label.
            if (Code.substring(0, 4).equals("1636")) {
            	FKFS ="微储值";
            }
            String return_code = jsonobject.getString("return_code");
            String return_msg = jsonobject.getString("return_msg");
            // Both return_code and result_code must be "SUCCESS". A missing key makes getString
            // throw a JSONException, which lands in the outer catch.
            if(!return_code.equals("SUCCESS"))
            {
           	   msg=return_msg;
           	   return -1;
            }

           String result_code = jsonobject.getString("result_code");
           if(!result_code.equals("SUCCESS"))
           {
        	    String err_code = jsonobject.getString("err_code");
                String err_code_des = jsonobject.getString("err_code_des");
                // USERPAYING gets its own message, saying the customer still has to enter a
                // password, instead of the server's description.
                if (err_code.equals("USERPAYING")) {
               	   msg="用户需要输入密码！";
                   return -1;
                }
            
               msg=err_code_des;
               return -1;
           }   
           
           // If any of these fields cannot be read, the method still returns 0, with the exception
           // text appended to msg.
           try {
      	       transaction_id = jsonobject.getString("out_trade_no");
      	       String je = jsonobject.getString("total_fee");
      	       timestr = jsonobject.getString("time_end");
      	       // total_fee is in cents, so "100" gives "1.0" and "1999" gives "19.99". The text is
      	       // the default double-to-string form, not fixed to two decimals.
      	       FKJE = (Double.parseDouble(je) / 100) + "";
      	       YHJE = "0";
      	       SSJE = FKJE;
      	       msg = transaction_id;
	       }
	        catch (Exception ex) {	       		
	       		msg= msg+ex.getMessage();
     	        Log.e(tag,"微信:"+ex.getMessage());
	       }
           return 0;
        }
        else
        {
        	FKFS = "支付宝";
        	String return_code = jsonobject.getString("code");
        	String return_msg = jsonobject.getString("msg");
            // In this format "10000" is success. Any other code falls through to the sub_msg
            // handling below.
            if(return_code.equals("10000")) //支付成功
            {

               try {
                    // The raw text is searched so the time comes from gmt_payment when the reply
                    // has it and from send_pay_date otherwise. If neither can be read, the time
                    // stays empty and the payment still counts.
                    if(data.indexOf("gmt_payment")>0)
                    {
                    	timestr = jsonobject.getString("gmt_payment");
                    }
  	                else
  	                {
  		               timestr = jsonobject.getString("send_pay_date");
  	                }
	              }
                 catch (Exception ex) {
	                   timestr="";
	                   Log.e(tag,"gmt_payment:"+ex.getMessage());
                   }
	            try {
	               String je = jsonobject.getString("total_amount");
	               String yhje = jsonobject.getString("receipt_amount");
	               transaction_id = jsonobject.getString("out_trade_no");
	               FKJE =  je ;
           	       SSJE = yhje;
           	       // The discount is total minus received: "10.10" and "8.00" give "2.10".
           	       YHJE = new BigDecimal(FKJE).subtract(new BigDecimal(SSJE))+"";
           	       msg = transaction_id;
       	       }
                catch(Exception ex)
                {
                	msg=msg+ex.getMessage();
                	Log.e(tag,"transaction_id:"+ex.getMessage());
                }
	          return 0;
            }
  	       // A non-empty sub_msg wins over msg. getString throws if either sub key is absent,
  	       // which sends control to the outer catch.
  	       String sMsg = jsonobject.getString("sub_code");
  	       sMsg = jsonobject.getString("sub_msg");
   	     if(sMsg.equals(""))msg=return_msg;
   	     else msg = sMsg;
   	     return -1;
        }
		
        }
      else
       {
     	msg="请求付款失败！获取不到数据";
	 	return -1;
      }
		} catch (Exception e) {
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
		   // mAct must be set before execute(), because the spinner is built on it here on the UI
		   // thread.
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
				 // With printing switched on, PRINT_MODE 1 hands the receipt to a separate print
				 // task and 3 skips printing. Any other value prints directly through printFK with
				 // the order id and user id.
				 if (Apkutils.printSwitch_state) {
	            	  if(Apkutils.PRINT_MODE==1)
            	      {
            	       
	            		  mainActivity.AsyncPrintbill asyncPrintbill = new mainActivity.AsyncPrintbill();
            	          asyncPrintbill.setBill(transaction_id);
            	          asyncPrintbill.setJine(FKJE);
            	          asyncPrintbill.setActivity(mAct);
            	          asyncPrintbill.setFkfs(FKFS);
            	         
                   	      asyncPrintbill.setTime(timestr);
                   	      asyncPrintbill.settransaction_id(transaction_id);

                   	      asyncPrintbill.execute();
            	       }
            	       else  if(Apkutils.PRINT_MODE!=3)
            	       {
            	    	   mainActivity.printFK(mAct,FKJE,orderid, Apkutils.Userid, transaction_id,FKFS,timestr);
            	        }
                	  }
				 AlertDialog.Builder builder = new AlertDialog.Builder(mAct); 
				 builder.setMessage(FKFS+"收款成功！"+this.msg);
		         builder.setTitle(R.string.dialog_title1);
		         builder.setIcon(android.R.drawable.ic_dialog_info);
		         builder.setNegativeButton("关闭", new android.content.DialogInterface.OnClickListener(){
		         @Override
		         public void onClick(DialogInterface dialog, int which) {
			        dialog.dismiss();
		        }
		         });
		         // The invoice button is offered only when fpswitch_state is set. It stores the
		         // amount and trade number in Apkutils statics and passes the amount and payment
		         // label as extras. A non-empty jsonfp selects KpxActivity, else PRINT_MODE 2
		         // selects fpprintActivity, else fpCodeActivity.
		         if(Apkutils.fpswitch_state){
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
		         });}
		         builder.create().show();
				
			 }else if(result ==-1){
				 AlertDialog.Builder  builder = new AlertDialog.Builder(mAct);
				 Apkutils.dialogremind(builder, FKFS+"收款失败！"+this.msg,R.string.dialog_title1, android.R.drawable.ic_dialog_info);
			 }
    }
}
