package com.EvsaRia.SettingPage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.EvsaRia.R;
import com.EvsaRia.activity.welcomeActivity.httpSMActivity;
import com.EvsaRia.utils.Apkutils;
import com.EvsaRia.utils.NetUtils;
import com.EvsaRia.utils.Updater;

import org.json.JSONObject;

public class Activity3 extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private Preference CDKEYPref, // 激活序列号
			UUIDPref, // 机器编号
			editionPref, // 版本
			copyrightPref, // 版权
			yssmPref;
	private String UUID_key, CDKEY_key, edition_key, copyright_key;

	private SharedPreferences settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferencesiii);

		Apkutils.SettingDivider(Activity3.this);

		UUID_key = this.getResources().getString(R.string.sys_UUID_key);
		CDKEY_key = this.getResources().getString(R.string.sys_CDKEY_key);
		edition_key = this.getResources().getString(R.string.sys_edition_key);
		copyright_key = this.getResources()
				.getString(R.string.sys_copyright_key);

		UUIDPref = findPreference(UUID_key);
		CDKEYPref = findPreference(CDKEY_key);
		editionPref = findPreference(edition_key);
		copyrightPref = findPreference(copyright_key);
		yssmPref = findPreference("sys_yssm_key");

		// 此Activity实现了OnSharedPreferenceChangeListener，这里需要注册监听
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		settings.registerOnSharedPreferenceChangeListener(this);

		// 获取激活CDKEY
		Apkutils.CDKEY = Apkutils.ReadSharedPreferences(this, "CDKEY", "cdkey",
				"");
		// Read once at creation; later changes to the key are not reflected until the screen is
		// rebuilt.
		CDKEYPref.setSummary(Apkutils.CDKEY);

		// 机器编号
		String DeviceCode = Apkutils.getMyUUID(this);

		UUIDPref.setSummary(DeviceCode);

		// 版权信息：点击时检测新版本
		copyrightPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				String vesionname = Apkutils.getVesionName(Activity3.this);
				// Offline, the click does nothing visible: no task starts and no message appears.
				if (NetUtils.isNetworkActive(Activity3.this)) {
					AsyncGetversion version = new AsyncGetversion();
					version.setVersion(vesionname);
					version.execute();
				}

				// Returning false leaves the click to the default preference handling.
				return false;
			}
		});

		yssmPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				String vesionname = Apkutils.getVesionName(Activity3.this);
				if (NetUtils.isNetworkActive(Activity3.this)) {
					Intent mIntent = new Intent();
					mIntent.setClass(Activity3.this, httpSMActivity.class);
					startActivity(mIntent);
				}

				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Changes are ignored here; summaries are set only once in onCreate.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

	}

	private static final String TAG = "Activity3";

	/**
	 * Result codes: 0 means an update exists and newVer, newVerUrl and force are filled; 1 means
	 * no update; -1 covers a failed request, a nonzero ret, or any JSON error.
	 */
	private class AsyncGetversion extends AsyncTask<Void, Void, Integer> {
		String data = null;
		private String mversion;
		private String postParams;
		private int force;
		private String newVerUrl;
		private String newVer;

		public void setVersion(String version) {
			this.mversion = version;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				int ret = -1;

				// Form-encoded body, e.g. version 1.2 gives ver=1.2&app= followed by APK_TYPE.
				postParams = "ver=" + mversion + "&app=" + Apkutils.APK_TYPE;
				String url = "https://www.vendor.example/upgrade/";
				try {
					// If the request throws, data stays null, the JSONObject constructor below
					// throws, and the outer catch turns that into -1.
					data = NetUtils.fetchTextFromPost(url, postParams);
				} catch (Exception e) {
					Log.e(TAG, "网络请求失败！" + e.getMessage());

				}

				// 获得返回
				JSONObject json = new JSONObject(data);
				// 获得数据
				ret = json.getInt("ret");
				// A nonzero ret means the server rejected the request, so no upgrade fields are
				// read.
				if (ret != 0) {
					Log.e(TAG, "AsyncGetversion: login failed");
					return -1;
				}

				ret = json.getInt("upgrade");
				// upgrade 0 means the current version is the latest, reported as result 1.
				if (ret == 0) {
					Log.e(TAG, "AsyncGetversion: upgrade=0");
					return 1;
				}

				force = json.getInt("force");
				newVerUrl = json.getString("newVerUrl");
				newVer = json.getString("newVer");

				return 0;
			} catch (Exception e) {
				Log.e(TAG, "AsyncGetversion:" + e.getMessage());
			}

			return -1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the main thread, where the Updater dialog and the toasts can be shown.
			if (result == 0) {
				Updater updater = new Updater(newVer, newVerUrl, force,
						Activity3.this, 0);
				updater.showNewVersionUpdate();
			} else if (result == 1) {
				Toast.makeText(Activity3.this, "当前已经是最新版本!", Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(Activity3.this, "检测版本异常!", Toast.LENGTH_LONG)
						.show();
			}
		}
	}
}
