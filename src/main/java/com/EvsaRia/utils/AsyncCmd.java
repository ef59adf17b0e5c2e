/*
 * Sends one GET command and only checks that the reply parses as JSON. On success nothing is shown
 * beyond dismissing the spinner; on any failure msg appears in a reminder dialog. Set the URL and
 * activity before execute().
 */
package com.EvsaRia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.EvsaRia.R;

import org.json.JSONObject;

public class AsyncCmd extends AsyncTask<Void, Void, Integer>{
	private Activity mAct;
    private ProgressDialog progressDialog = null;
    private String tag ="AsyncCmd";
    private String msg ="加载数据失败！";
    private String mUrlstr="";
    private String mflag="";
    private String strmsg="";
    public void setUrlstr(String Urlstr) {
        this.mUrlstr = Urlstr;
    }
    public void setFlag(String flag) {
    	 this.mflag = flag;
    }
    public void setActivity(Activity act) {
         this.mAct = act;
    }
    @Override
	protected Integer doInBackground(Void... params) {
    	String data="";
    	System.out.println(this.mUrlstr);
    	
 		try {
 			// msg is overwritten at each failure point, so the dialog shows the most specific
 			// reason reached.
 			msg="请求失败，请重新尝试！！";
         try {
		        data = NetUtils.fetchTextFromGet(this.mUrlstr);
	        } catch (Exception e) {
		        msg="网络请求失败！！";
     	        Log.e(tag,"网络请求失败！"+e.getMessage());
     	        return -1;
	        }
         // Replies of 10 characters or fewer count as no data. Longer replies that are not valid
         // JSON are shown to the user as the error, word for word.
         if (data.length()>10)
         {
             JSONObject json;
             try {
            	  json = new JSONObject(data);
             } catch (Exception e) {
         			Log.e(tag, e.getMessage());
         			msg = data;
         			return -1;
         		 }
	        Log.i(tag,json.toString());
	        return 0;

         }
        else
     	{
     	   msg = "请求失败！获取不到数据";
   		   return -1;
   		}
      } catch (Exception e) {
    	 // If a long reply was already received, it becomes the message. A null exception message
    	 // then replaces it with the timeout text.
    	 if(data.length()>10) msg=data;
  			Log.e(tag, "AsyncCmd:" + e.getMessage());
  			if (e.getMessage() == null) msg = "请求超时，请检查网络是否正常连接！";
  			
  			return -1;
    }
    }
    
    @Override  
	protected void onPreExecute() {  
		   progressDialog =new ProgressDialog(mAct);
	       progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	       progressDialog.setIcon(R.drawable.ic_launcher);
	       progressDialog.setMessage("正在传输数据....");
	       // The user cannot dismiss the spinner, so it stays until onPostExecute runs.
	       progressDialog.setCancelable(false);
	       progressDialog.show();     
	 } 

	 @Override  
	protected void onPostExecute(Integer result) {  
			 progressDialog.dismiss();
			 if(result ==0){
				
			 }
			 else if(result ==-1){
				 // Exceptions raised while showing the dialog are swallowed, so the task ends
				 // quietly.
				 try{
				 AlertDialog.Builder  builder = new AlertDialog.Builder(mAct);
				 Apkutils.dialogremind(builder, msg,R.string.dialog_title1, android.R.drawable.ic_dialog_info);
				 }catch(Exception ex){}
			 }
	 }    

}
