/*
 * Offers a new app version and installs it. showNewVersionUpdate shows a dialog, and choosing
 * update starts AsyncDownload. AsyncDownload fetches the package in the background, saves it to
 * the storage root and opens the system installer. When force is 0, a second button dismisses the
 * dialog; when from is 1, it also opens LoginActivity and finishes the calling screen.
 */
package com.EvsaRia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.EvsaRia.R;
import com.EvsaRia.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 新版本提示与下载安装；from 为 1 时由启动页调用，不更新则进入登录
 */
public class Updater {
	private String newVer;
	private String newVerUrl;
	private int force;
	private Activity act;
	private int from;

	public Updater(String newVer, String newVerUrl, int force, Activity act, int from) {
		this.newVer = newVer;
		this.newVerUrl = newVerUrl;
		this.force = force;
		this.act = act;
		this.from = from;
	}

	public void showNewVersionUpdate() {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(R.string.dialog_title1);
		builder.setMessage("发现新版本" + newVer + "，是否更新？");
		// Back and outside taps cannot close the dialog, so with a nonzero force the update button
		// is the only way out.
		builder.setCancelable(false);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new AsyncDownload().execute();
			}
		});
		if (force == 0) {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (from == 1) {
						Intent intent = new Intent();
						intent.setClass(act, LoginActivity.class);
						act.startActivity(intent);
						act.finish();
					}
				}
			});
		}
		builder.create().show();
	}

	private class AsyncDownload extends AsyncTask<Void, Void, File> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(act);
			progressDialog.setMessage("正在下载新版本...");
			progressDialog.show();
		}

		@Override
		protected File doInBackground(Void... params) {
			try {
				byte[] data = NetUtils.fetchByteArrayFromGet(newVerUrl);
				// The file is named after the URL's last path segment, so a URL ending in
				// "/app.apk" is saved as app.apk in the storage root.
				File file = new File(FileUtils.getSDPATH() + newVerUrl.substring(newVerUrl.lastIndexOf('/') + 1));
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
				return file;
			} catch (Exception e) {
				// Any download or write failure returns null, which onPostExecute reports as a
				// toast.
				return null;
			}
		}

		@Override
		protected void onPostExecute(File file) {
			progressDialog.dismiss();
			if (file == null) {
				ToastUtil.showToast(act, "下载失败！");
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			act.startActivity(intent);
		}
	}
}
