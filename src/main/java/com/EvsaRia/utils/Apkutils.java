/*
 * Holds the app's global state in public static fields, along with helpers the screens share:
 * reading settings, the machine id and registration codes, request URLs, dialogs, raw printer
 * text, bitmap sizing, screen size, permissions and quitting. Fields are set by other screens and
 * by updateInfo and read everywhere else. A value is therefore only current once the step that
 * sets it has run.
 */
package com.EvsaRia.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.EvsaRia.activity.ActivityManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Random;

import org.json.JSONArray;

/**
 * 全局状态与公用方法
 */
public class Apkutils {
	// 登录后的商户信息
	public static String APK_TYPE = "", CDKEY = "", UUID = "", Userid = "", Company_id = "",
			Company_name = "", Shop_id = "", Shop_name = "", Title = "", level = "", rate = "",
			FKFSSTR = "", device_info = "", alipayStoreId = "", printmod = "";
	public static String mainid_wx = "", mainid_zfb = "", key_wx = "", appid_wx = "", mchid_wx = "",
			appsecret_wx = "", appid_zfb = "", mchid_zfb = "", appsecret_zfb = "";
	// 设置与开票
	public static String POSID = "", Mjine = "", out_trade_no = "", SXDate = "", fpts = "", fpMR = "",
			fpUrlZH = "";
	public static JSONArray jsonfp = new JSONArray();
	/**
	 * Numeric settings. They stay 0 until updateInfo or other code assigns them.
	 */
	public static int PRINT_MODE, fp_MODE, fpdate, printnum, printjg, Buffer_date;
	public static int Default_PORT = 9100;
	public static String Default_PRINT = "", Default_Host = "";
	public static boolean printSwitch_state, fpswitch_state, fkd_print, SFXSBZ, KEYBOARD;
	public static BluetoothDevice bluetoothDevice;
	// 存储卡上的图片目录与文本文件
	public static String Image = "Image/", Imagepath = "Image/", oldTxt = "info.txt", newTxt = "info_new.txt";

	/**
	 * Time in milliseconds of the last isFastDoubleClick call, 0 before the first call.
	 */
	private static long lastClickTime;

	public static String ReadSharedPreferences(Context ctx, String file, String key, String def) {
		return ctx.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, def);
	}

	public static void WriteSharedPreferences(Context ctx, String file, String key, String value) {
		// commit writes synchronously, so the value is stored by the time this returns.
		ctx.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * 启动时读取保存的设置（键与默认值同 Activity1.updateState）
	 */
	public static void updateInfo(Context ctx) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
		KEYBOARD = settings.getBoolean("keyboards", true);
		SFXSBZ = settings.getBoolean("sfbz_key", false);
		printSwitch_state = settings.getBoolean("print_mode_switch", true);
		fkd_print = settings.getBoolean("fkd_print", false);
		fpswitch_state = settings.getBoolean("fp_switch", true);
		// Numeric settings are stored as strings, so each is parsed inside a try with a fallback
		// value.
		try {
			printnum = Integer.parseInt(settings.getString("print_num_key", "2"));
			printjg = Integer.parseInt(settings.getString("print_jg_key", "6"));
		} catch (Exception e) {
			printnum = 2;
		}
		try {
			fp_MODE = Integer.parseInt(settings.getString("fp_key", "0"));
		} catch (Exception e) {
			fp_MODE = 0;
		}
		try {
			PRINT_MODE = Integer.parseInt(settings.getString("print_mode", "0"));
		} catch (Exception e) {
			PRINT_MODE = 0;
		}
		Default_PRINT = settings.getString("print_ip_key", "192.168.0.201");
		try {
			fpdate = Integer.parseInt(settings.getString("fp_num_key", "0"));
		} catch (Exception e) {
			fpdate = 0;
		}
		fpts = settings.getString("fpts_key", "");
		fpMR = settings.getString("fpMR_key", "");
		POSID = settings.getString("Station_key", "");
	}

	// ---------------- 注册码 ----------------

	private static String md5(String text) {
		// Returns the upper-case hex of the MD5 digest of the UTF-8 text, 32 characters long, or
		// "" if the digest is unavailable.
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** 机器编号 */
	public static String getMyUUID(Context ctx) {
		// Combines ANDROID_ID with the build fingerprint, so the id changes when either one
		// changes. Only the first 12 hex characters are kept.
		String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		return md5(id + Build.FINGERPRINT).substring(0, 12);
	}

	/** 机器编号对应的注册码 */
	public static String getMyCDKEY(String uuid) {
		// Takes the first 8 hex characters of the MD5 of the id followed by a fixed suffix, so
		// each machine id maps to exactly one code.
		return md5(uuid + "EvsaRia").substring(0, 8);
	}

	/** 带期限的注册码：编号与期限(yyyyMMdd)的注册码，后接期限的后6位 */
	public static String getDATECDKEY(String uuid, String date) {
		// For an 8-digit yyyyMMdd date, the result is the 8-character code for uuid plus date,
		// followed by the date without its first two digits, 14 characters in all.
		return getMyCDKEY(uuid + date) + date.substring(2);
	}

	/** 注册码末6位 -> 期限 yyyyMMdd */
	public static String setDATESTR(String tail) {
		// Restores the century by prefixing "20", so the 6-digit tail becomes yyyyMMdd. Years
		// outside 2000 to 2099 cannot come back.
		return "20" + tail;
	}

	/** 注册码末6位 -> 期限 yyMMdd */
	public static String getDATESTR(String tail) {
		return tail;
	}

	// ---------------- 请求参数 ----------------

	/** 参数的可逆编码：key.base64(参数 xor key) */
	public static String CryptNUM(String text, String key) {
		// XORs each UTF-8 byte with the key byte at the same index modulo the key length. The key
		// must not be empty, since the modulo would divide by zero. The bytes are then Base64
		// encoded, URL-safe, without wrapping or padding. XOR with the same key reverses it, and
		// the key travels in front of the dot.
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < data.length; i++) {
			data[i] ^= k[i % k.length];
		}
		return key + "." + Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	/** 时间+机器+随机数 -> 纯数字单号 */
	public static String deCryptNUM(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			// Turns each character into one digit: its base-36 value modulo 10. So '7' stays 7,
			// 'a' (10) becomes 0 and 'z' (35) becomes 5. Characters that are neither letters nor
			// digits give -1, which is raised to 0. The output has as many digits as the input has
			// characters.
			sb.append(Math.max(Character.digit(c, 36), 0) % 10);
		}
		return sb.toString();
	}

	public static String getRandom() {
		// Uniform from 1000 to 9999, so always 4 digits.
		return String.valueOf(1000 + new Random().nextInt(9000));
	}

	public static String str_encrypt(String base, String page, String params, String shopName) {
		// Uses a fresh random key on each call, so the same parameters give a different rsg value
		// each time. The shop name goes outside rsg, URI-encoded, and only when it is not empty.
		String url = base + page + "?rsg=" + CryptNUM(params, getRandom());
		if (!shopName.equals("")) {
			url = url + "&sp=" + android.net.Uri.encode(shopName);
		}
		return url;
	}

	public static String str_encrypt2(String base, String page, String params, String shopName) {
		return str_encrypt(base, page, params, shopName);
	}

	// ---------------- 界面 ----------------

	public static void dialogremind(AlertDialog.Builder builder, String msg, int title, Integer icon) {
		// icon is unboxed, so it must not be null. The dialog has a single close button.
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setIcon(icon);
		builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public static void printline(OutputStream out, int mode, String text, byte[] before, byte[] after)
			throws IOException {
		if (before != null) {
			out.write(before);
		}
		// Text is encoded as GBK, so Chinese characters reach the printer as two bytes each.
		out.write(text.getBytes("GBK"));
		if (after != null) {
			out.write(after);
		}
	}

	public static Bitmap scaleImage(Bitmap bitmap, double factor) {
		return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * factor),
				(int) (bitmap.getHeight() * factor), true);
	}

	/** 按所需大小缩小读取图片，文件不存在时为 null */
	public static Bitmap fitSizeImg(String path, int requiredSize) {
		if (!new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int scale = 1;
		// Doubles the sample size while halving once more would keep both sides at least
		// requiredSize. For 1000x800 with 200, it goes to 2, then 4 (250x200), and stops because
		// 125 is under 200.
		while (options.outWidth / scale / 2 >= requiredSize && options.outHeight / scale / 2 >= requiredSize) {
			scale *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 设置项的摘要：列表的选中项，输入框的内容 */
	public static CharSequence getText(Preference pref) {
		// Only ListPreference and EditTextPreference are handled; any other Preference fails the
		// cast.
		if (pref instanceof ListPreference) {
			return ((ListPreference) pref).getEntry();
		}
		return ((EditTextPreference) pref).getText();
	}

	public static void SettingDivider(PreferenceActivity act) {
		act.getListView().setDivider(new ColorDrawable(Color.LTGRAY));
		act.getListView().setDividerHeight(1);
	}

	public static String getVesionName(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getPixelsintW(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getPixelsintH(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/** 全屏，须在 setContentView 之前调用 */
	public static void fullscreen(Activity act) {
		act.requestWindowFeature(Window.FEATURE_NO_TITLE);
		act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/** 未授权时申请存储与相机权限 */
	public static void verifyStoragePermissions(Activity act) {
		String[] permissions = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE };
		for (String permission : permissions) {
			// If any permission is missing, all three are requested at once with request code 1,
			// and the answer goes to the activity's onRequestPermissionsResult.
			// checkSelfPermission needs API level 23 or later.
			if (act.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				act.requestPermissions(permissions, 1);
				return;
			}
		}
	}

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// A call under 500 ms after the previous one counts as a double click. The time is updated
		// on every call, so a steady run of fast taps stays blocked.
		boolean fast = time - lastClickTime < 500;
		lastClickTime = time;
		return fast;
	}

	/** 退出：关闭当前与记录的所有界面 */
	public static void quit(Activity act) {
		act.finish();
		ActivityManager.getInstance().finishAll();
	}
}
