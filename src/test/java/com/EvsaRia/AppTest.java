package com.EvsaRia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.EvsaRia.activity.LoginActivity;
import com.EvsaRia.activity.mainActivity;
import com.EvsaRia.utils.Apkutils;
import com.EvsaRia.utils.FileUtils;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.NetPrinter;
import standin.PayServer;
import standin.WoyouPrinter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the app as the start leaves it, the server stand-in, waiting, dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startApp() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		PayServer.start();
		NetPrinter.start(Apkutils.Default_PORT);
		WoyouPrinter.printed.setLength(0);
		Intent printService = new Intent("woyou.aidlservice.jiuiv5.IWoyouService").setPackage("woyou.aidlservice.jiuiv5");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(printService,
				new ComponentName("woyou.aidlservice.jiuiv5", "WoyouService"), new WoyouPrinter());
		// the printer stand-in's address, and no pause between printed copies
		setting("print_ip_key", "127.0.0.1");
		setting("print_jg_key", "0");
		// what welcomeActivity sets at each start
		Apkutils.updateInfo(app);
		Apkutils.UUID = Apkutils.getMyUUID(app);
		Apkutils.bluetoothDevice = null;
		// each test has its own storage, where the app's static path has to point
		FileUtils.SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** Stores a setting as the settings screen does. */
	protected void setting(String key, Object value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value).commit();
		} else {
			editor.putString(key, (String) value).commit();
		}
		Apkutils.updateInfo(app);
	}

	/** Runs the main looper until done holds, for at most 10 s (the app's tasks run on threads). */
	protected static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	protected static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || shadowOf(dialog).getMessage() == null ? null
				: shadowOf(dialog).getMessage().toString();
	}

	/** Waits for the dialog with this message. */
	protected static void waitForDialog(String message) {
		waitFor(() -> message.equals(dialogMessage()));
		assertEquals(message, dialogMessage());
	}

	/** The next activity that the activity started, waited for. */
	protected static Intent started(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Logs in through LoginActivity, as the app does; returns the intent of the main screen. */
	protected static Intent login(String employee, String password) {
		LoginActivity login = open(LoginActivity.class, null);
		type(login, R.id.et_login_employee, employee);
		type(login, R.id.et_login_passwords, password);
		login.findViewById(R.id.but__login).performClick();
		Intent main = started(login);
		assertEquals(mainActivity.class.getName(), main.getComponent().getClassName());
		return main;
	}
}
