/*
 * Printing settings screen whose keys come from string resources rather than literals. It attaches
 * itself as click listener to the print mode list and keeps Apkutils print fields in step with
 * stored values through updateState. updateState runs once at creation and again after every
 * shared-preference change. The mode defaults to 1 here, so with nothing stored the address field
 * starts enabled.
 */
package com.EvsaRia.SettingPage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.EvsaRia.R;
import com.EvsaRia.utils.Apkutils;

public class Activity2 extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
	private String print_mode_switch_key; // 打印开关
	private String print_mode_key;
	private String print_ip_key;
	private String printclearkey;
	private CheckBoxPreference printCheckPref;
	private ListPreference printListPref;
	private ListPreference printbufferPref;
	private EditTextPreference printEditIPPref;
	private Preference printclearPref;
	SharedPreferences settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferencesii);

		print_mode_switch_key = this.getResources().getString(
				R.string.print_mode_switch_key);
		print_mode_key = this.getResources()
				.getString(R.string.print_mode_key);
		print_ip_key = this.getResources().getString(R.string.print_ip_key);
		printListPref = (ListPreference) findPreference(print_mode_key);
		printclearkey = "clearprint";
		printEditIPPref = (EditTextPreference) findPreference(print_ip_key);

		// Only the print mode list is given this click listener.
		printListPref.setOnPreferenceClickListener(this);

		settings = PreferenceManager.getDefaultSharedPreferences(this);

		settings.registerOnSharedPreferenceChangeListener(this);

		Apkutils.SettingDivider(Activity2.this);

		updateState();

	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Log.v("SystemSetting", "preference is clicked");
		Log.v("Key_SystemSetting", preference.getKey());

		// Returning true marks the click as handled; keys not matched here return false so the
		// framework's default handling proceeds.
		if (preference.getKey().equals(print_mode_key)) {
			Log.v("SystemSetting", "checkbox preference is clicked");

		} else if (preference.getKey().equals(print_mode_switch_key)) {
			Log.v("SystemSetting", "list preference is clicked");
		} else if (preference.getKey().equals(printclearkey)) {
			// Builds a confirm dialog with the clear-print message, title and info icon.
			dialog(new AlertDialog.Builder(Activity2.this),
					R.string.clear_print_ornot, R.string.dialog_title1,
					android.R.drawable.ic_dialog_info);
		} else {
			return false;
		}

		return true;
	}

	public void updateState() {

		Apkutils.printSwitch_state = settings.getBoolean(print_mode_switch_key,
				true);
		// The default mode here is 1, unlike the 0 used by Activity1, so a fresh install shows the
		// address field enabled.
		Apkutils.PRINT_MODE = Integer.parseInt(settings.getString(this
				.getResources().getString(R.string.print_mode_key), "1"));
		// Stores the printer address in Default_Host; Activity1 writes the address setting to
		// Default_PRINT instead.
		Apkutils.Default_Host = settings.getString(
				this.getResources().getString(R.string.print_ip_key),
				"192.168.0.209");
		// Buffer setting is stored as a string and parsed, defaulting to 1.
		Apkutils.Buffer_date = Integer.parseInt(settings.getString(this
				.getResources().getString(R.string.print_buffer_key), "1"));
		printListPref.setSummary(Apkutils.getText(printListPref));
		// Same rule as Activity1: the address field is editable only in mode 1.
		if (Apkutils.PRINT_MODE == 1) {
			printEditIPPref.setEnabled(true);
		} else {
			printEditIPPref.setEnabled(false);
		}
		printEditIPPref.setSummary(Apkutils.getText(printEditIPPref));

	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		updateState();
	}

	// 显示提示框
	private void dialog(AlertDialog.Builder builder, int dialogMessage,
			int dialogTitle, Integer dateicon) {
		// Both buttons only dismiss the dialog; neither choice triggers any other action.
		builder.setMessage(dialogMessage);
		builder.setTitle(dialogTitle);
		builder.setIcon(dateicon);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancal, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.create().show();
	}
}
