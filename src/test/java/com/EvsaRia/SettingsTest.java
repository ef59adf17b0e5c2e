/*
 * Drives the settings screens under Robolectric and checks that each preference change is copied
 * at once into static fields of Apkutils, and that the basic tab's values are read back when the
 * start screen is created. The edit, choose and check helpers set a preference's value in code and
 * then idle the main looper, so work posted by the change has run before the asserts. All tests
 * share Apkutils' static fields, so each one sets the values it asserts on.
 */
package com.EvsaRia;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.EvsaRia.SettingPage.Activity1;
import com.EvsaRia.SettingPage.Activity2;
import com.EvsaRia.SettingPage.SystemActivity;
import com.EvsaRia.activity.welcomeActivity;
import com.EvsaRia.utils.Apkutils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The settings tabs and the printer settings. */
public class SettingsTest extends AppTest {
	/**
	 * The cast assumes the key names an EditTextPreference on this screen. A key of another type
	 * throws ClassCastException, and an unknown key makes findPreference return null, so setText
	 * throws NullPointerException.
	 */
	private static void edit(PreferenceActivity screen, String key, String text) {
		((EditTextPreference) screen.findPreference(key)).setText(text);
		// Idling runs whatever the change posted to the main looper, so the asserts that follow
		// see the app's update.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Takes the entry value, not its label. The screen is expected to show the label as the
	 * summary, for example "1" shows the network-printer text.
	 */
	private static void choose(PreferenceActivity screen, String key, String value) {
		((ListPreference) screen.findPreference(key)).setValue(value);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Same as edit, for a CheckBoxPreference.
	 */
	private static void check(PreferenceActivity screen, String key, boolean on) {
		((CheckBoxPreference) screen.findPreference(key)).setChecked(on);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void settingsScreenHasThreeTabsAndCloses() {
		SystemActivity system = open(SystemActivity.class, null);
		TabHost tabs = system.getTabHost();
		// The basic-info tab is current when the screen opens. Each radio button checked below
		// must switch the TabHost to its own tab, which is identified by its title tag.
		assertEquals("基础信息设置", tabs.getCurrentTabTag());
		((RadioButton) system.findViewById(R.id.system_tab2)).setChecked(true);
		assertEquals("软件信息", tabs.getCurrentTabTag());
		((RadioButton) system.findViewById(R.id.system_tab3)).setChecked(true);
		assertEquals("修改密碼", tabs.getCurrentTabTag());
		// The return button finishes the whole settings activity rather than moving to another
		// tab.
		system.findViewById(R.id.btnreturn).performClick();
		assertTrue(system.isFinishing());
	}

	@Test
	public void basicSettingsReachTheAppAndHoldAfterARestart() {
		Activity1 basic = open(Activity1.class, null);
		// With the print mode the test starts with, the address field is disabled. Choosing mode
		// "1" below must enable it.
		assertFalse(basic.findPreference("print_ip_key").isEnabled());
		choose(basic, "print_mode", "1");
		// The list value "1" reaches the app as the int 1, and the summary becomes the chosen
		// entry's label.
		assertEquals(1, Apkutils.PRINT_MODE);
		assertEquals("网络打印机", basic.findPreference("print_mode").getSummary().toString());
		assertTrue(basic.findPreference("print_ip_key").isEnabled());
		// The typed address becomes both Apkutils.Default_PRINT and the field's own summary.
		edit(basic, "print_ip_key", "10.0.0.9");
		assertEquals("10.0.0.9", Apkutils.Default_PRINT);
		assertEquals("10.0.0.9", basic.findPreference("print_ip_key").getSummary().toString());
		// Count and interval are parsed into the ints Apkutils.printnum and Apkutils.printjg.
		edit(basic, "print_num_key", "3");
		edit(basic, "print_jg_key", "4");
		assertEquals(3, Apkutils.printnum);
		assertEquals(4, Apkutils.printjg);
		choose(basic, "fp_key", "1");
		assertEquals(1, Apkutils.fp_MODE);
		edit(basic, "fp_num_key", "7");
		edit(basic, "fpts_key", "请尽快开票");
		edit(basic, "fpMR_key", "备注");
		edit(basic, "Station_key", "09");
		assertEquals(7, Apkutils.fpdate);
		assertEquals("请尽快开票", Apkutils.fpts);
		assertEquals("备注", Apkutils.fpMR);
		assertEquals("09", Apkutils.POSID);
		assertEquals("09", basic.findPreference("Station_key").getSummary().toString());
		// Each checkbox maps onto one static boolean: fkd_print, fpswitch_state and SFXSBZ.
		check(basic, "fkd_print", true);
		check(basic, "fp_switch", false);
		check(basic, "sfbz_key", true);
		assertTrue(Apkutils.fkd_print);
		assertFalse(Apkutils.fpswitch_state);
		assertTrue(Apkutils.SFXSBZ);
		// Turning the print switch off disables the count and interval fields. As the lines after
		// show, a value set on a disabled field in code still reaches the app.
		check(basic, "print_mode_switch", false);
		assertFalse(Apkutils.printSwitch_state);
		assertFalse(basic.findPreference("print_num_key").isEnabled());
		assertFalse(basic.findPreference("print_jg_key").isEnabled());
		// Non-numeric text does not keep the earlier 3. Afterwards printnum reads 2.
		edit(basic, "print_num_key", "two");
		assertEquals(2, Apkutils.printnum);

		// a restart of the app, without opening the settings
		Apkutils.PRINT_MODE = 0;
		// Clearing these fields imitates a new process. printnum and the three booleans set above
		// are left untouched.
		Apkutils.Default_PRINT = "";
		Apkutils.printjg = 0;
		Apkutils.fp_MODE = 0;
		Apkutils.fpdate = 0;
		Apkutils.POSID = "";
		Apkutils.printSwitch_state = true;
		// Only create() runs and no settings screen is opened, so the stored values must be loaded
		// on the start screen's create path.
		Robolectric.buildActivity(welcomeActivity.class).create();
		assertEquals(1, Apkutils.PRINT_MODE);
		assertEquals("10.0.0.9", Apkutils.Default_PRINT);
		assertEquals(1, Apkutils.fp_MODE);
		assertEquals(7, Apkutils.fpdate);
		assertEquals("09", Apkutils.POSID);
		// printSwitch_state was forced to true just above, so false here can only come from the
		// stored setting.
		assertFalse(Apkutils.printSwitch_state);
		assertEquals(2, Apkutils.printnum);
	}

	@Test
	public void printerSettingsReachTheApp() {
		Activity2 printer = open(Activity2.class, null);
		// Activity2 takes its keys from string resources, not literals. Mode "2" disables the
		// address field again.
		choose(printer, app.getString(R.string.print_mode_key), "2");
		assertEquals(2, Apkutils.PRINT_MODE);
		assertFalse(printer.findPreference(app.getString(R.string.print_ip_key)).isEnabled());
		choose(printer, app.getString(R.string.print_mode_key), "1");
		assertTrue(printer.findPreference(app.getString(R.string.print_ip_key)).isEnabled());
		edit(printer, app.getString(R.string.print_ip_key), "10.0.0.8");
		// On this screen the address goes to Apkutils.Default_Host, not Default_PRINT.
		assertEquals("10.0.0.8", Apkutils.Default_Host);
	}
}
