/*
 * Settings screen that copies stored preferences into static Apkutils fields and refreshes
 * summaries and enabled states. onCreate loads the preference XML, looks up each preference by
 * key, registers itself as a change listener, and calls updateState once. Every later change calls
 * updateState again, which rereads all values rather than only the changed key. Numeric settings
 * are stored as strings and parsed, most of them with fixed fallbacks when parsing fails.
 */
package com.EvsaRia.SettingPage;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.EvsaRia.R;
import com.EvsaRia.utils.Apkutils;

public class Activity1 extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private String print_mode_switch_key; // 打印开关
	private String keyboard; // 键盘

	private CheckBoxPreference printmodePref, fkdPref, fpswitchPref;// 打印设置
	private ListPreference print_modePref;// 打印设置
	private ListPreference fp_keyPref; // 指纹设置模式
	private EditTextPreference StationPref, // 本机机号
			print_ipkeyPref, printnumPref, printjgPref, // 打印设置
			fp_numPref, fpts_Pref, fpmr_Pref;// 指纹配置

	private SharedPreferences settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		keyboard = "keyboards";
		print_mode_switch_key = "print_mode_switch";

		// ----------指纹设置--------------
		fp_numPref = (EditTextPreference) findPreference("fp_num_key");
		fpts_Pref = (EditTextPreference) findPreference("fpts_key");
		fpmr_Pref = (EditTextPreference) findPreference("fpMR_key");
		// -----------------------
		StationPref = (EditTextPreference) findPreference("Station_key");
		printnumPref = (EditTextPreference) findPreference("print_num_key");
		printjgPref = (EditTextPreference) findPreference("print_jg_key");
		print_ipkeyPref = (EditTextPreference) findPreference("print_ip_key");
		printmodePref = (CheckBoxPreference) findPreference(print_mode_switch_key);
		fkdPref = (CheckBoxPreference) findPreference("fkd_print");
		fpswitchPref = (CheckBoxPreference) findPreference("fp_switch");
		print_modePref = (ListPreference) findPreference("print_mode");
		fp_keyPref = (ListPreference) findPreference("fp_key");

		Apkutils.SettingDivider(Activity1.this);

		// 此Activity实现了OnSharedPreferenceChangeListener，这里需要注册监听
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		// settings must be assigned before updateState runs, since updateState reads every value
		// from it.
		settings.registerOnSharedPreferenceChangeListener(this);

		// Initial sync, so Apkutils holds the stored values even if the user changes nothing.
		updateState();

	}

	// 因为我们实现了OnSharedPreferenceChangeListener接口，我们要override这个函数
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		updateState();
	}

	private static final String TAG = "Activity1";

	public void updateState() {
		// Defaults apply only when a key was never saved: keyboard, print switch and fingerprint
		// switch default on, the display flag and fkd printing default off.
		Apkutils.KEYBOARD = settings.getBoolean(keyboard, true); // 软键盘开关
		Apkutils.SFXSBZ = settings.getBoolean("sfbz_key", false);// 售票显示标志
		Apkutils.printSwitch_state = settings.getBoolean(print_mode_switch_key,
				true);
		Apkutils.fkd_print = settings.getBoolean("fkd_print", false); // 设备打印设置
		Apkutils.fpswitch_state = settings.getBoolean("fp_switch", true);

		// 打印开启与否
		System.out.println("printSwitch_state===》"
				+ Apkutils.printSwitch_state);
		// The copy-count and interval fields can be edited only while printing is switched on.
		if (Apkutils.printSwitch_state) {
			printnumPref.setEnabled(true);
			printjgPref.setEnabled(true);
		} else {
			printnumPref.setEnabled(false);
			printjgPref.setEnabled(false);
		}

		try {
			// Either parse failing sets printnum back to 2, while printjg keeps whatever it held
			// before.
			Apkutils.printnum = Integer.parseInt(settings.getString(
					"print_num_key", "2"));
			Apkutils.printjg = Integer.parseInt(settings.getString(
					"print_jg_key", "6"));
			System.out.println("Activity1===》" + Apkutils.printnum);
		} catch (Exception e) {
			Apkutils.printnum = 2;
		}

		fp_keyPref.setSummary(Apkutils.getText(fp_keyPref));
		try {
			// A stored value that is not an integer leaves fp_MODE at 0.
			Apkutils.fp_MODE = Integer.parseInt(settings.getString("fp_key",
					"0"));
		} catch (Exception e) {
			Apkutils.fp_MODE = 0;
		}

		print_modePref.setSummary(Apkutils.getText(print_modePref));
		try {
			Apkutils.PRINT_MODE = Integer.parseInt(settings.getString(
					"print_mode", "0"));
		} catch (Exception e) {
			Apkutils.PRINT_MODE = 0;
		}

		// Only mode 1 enables the printer address field; mode 0 and any other value disable it.
		if (Apkutils.PRINT_MODE == 1) {
			print_ipkeyPref.setEnabled(true);
		} else {
			print_ipkeyPref.setEnabled(false);
		}

		try {
			Apkutils.Default_PRINT = settings.getString("print_ip_key",
					"192.168.0.201");
			print_ipkeyPref.setSummary(Apkutils
					.getText(print_ipkeyPref));
		} catch (Exception e) {
			Apkutils.Default_PRINT = "192.168.0.201";
		}

		printnumPref.setSummary(Apkutils.getText(printnumPref));
		printjgPref.setSummary(Apkutils.getText(printjgPref));
		// ------------指纹管理-----------------
		try {
			// fpdate falls back to 0 when the stored count cannot be parsed.
			Apkutils.fpdate = Integer.parseInt(settings.getString(
					"fp_num_key", "0"));
		} catch (Exception e) {
			Apkutils.fpdate = 0;
		}
		fp_numPref.setSummary(Apkutils.getText(fp_numPref));
		Apkutils.fpts = settings.getString("fpts_key", "");
		fpts_Pref.setSummary(Apkutils.getText(fpts_Pref));
		Apkutils.fpMR = settings.getString("fpMR_key", "");
		fpmr_Pref.setSummary(Apkutils.getText(fpmr_Pref));
		// ----------------------------------------------------------
		Apkutils.POSID = settings.getString("Station_key", ""); // 接收本机机号
		StationPref.setSummary(Apkutils.getText(StationPref));
		// -----------------------------------------------------------
	}

}
