package com.EvsaRia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.Preference;

import com.EvsaRia.SettingPage.Activity3;
import com.EvsaRia.activity.LoginActivity;
import com.EvsaRia.activity.welcomeActivity;
import com.EvsaRia.utils.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PayServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check from the software-info tab and at the start, against the server stand-in. */
public class UpdateTest extends AppTest {
	private void checkFromSettings(Activity3 info) {
		Preference copyright = info.findPreference(app.getString(R.string.sys_copyright_key));
		// Calling the listener directly starts the check without a list view to click on.
		copyright.getOnPreferenceClickListener().onPreferenceClick(copyright);
	}

	@Test
	public void settingsCheckDownloadsANewerVersionAndStartsItsInstall() throws Exception {
		// Set before the check so the server reports 1.1 as newer than the app.
		PayServer.newestVersion = "1.1";
		Activity3 info = open(Activity3.class, null);
		checkFromSettings(info);
		waitForDialog("发现新版本1.1，是否更新？");
		// Accepting the dialog downloads the package and then starts an install intent. The file
		// must be written under FileUtils.getSDPATH() with the versioned name and match the served
		// bytes exactly.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = started(info);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = new File(FileUtils.getSDPATH() + "EvsaRia-1.1.apk");
		assertEquals(file.getAbsolutePath(), install.getData().getPath());
		// Fetching the package once more from the server gives the reference bytes for the
		// comparison.
		try (InputStream served = new URL("http://www.paybill.example/upgrade/EvsaRia-1.1.apk").openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(file.toPath()));
		}
	}

	@Test
	public void settingsCheckTellsLatestVersionOrFailure() {
		Activity3 info = open(Activity3.class, null);
		checkFromSettings(info);
		// The result arrives asynchronously, so the test waits until a toast exists.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("当前已经是最新版本!", ShadowToast.getTextOfLatestToast());
		// With the server stopped the request fails. Waiting for the toast text to change keeps
		// the test from reading the up-to-date toast again.
		PayServer.stop();
		checkFromSettings(info);
		waitFor(() -> !"当前已经是最新版本!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("检测版本异常!", ShadowToast.getTextOfLatestToast());
	}

	/** Runs the start screen's update check, as loading() does behind the licence check. */
	@SuppressWarnings("unchecked")
	private welcomeActivity checkAtStart() throws Exception {
		welcomeActivity welcome = Robolectric.buildActivity(welcomeActivity.class).create().get();
		welcome.findViewById(R.id.welcome).clearAnimation(); // no licence check: no key is stored
		// AsyncGetversion is an inner class, so its constructor takes the enclosing
		// welcomeActivity. setAccessible is needed when the class is not public.
		Class<?> task = Class.forName(welcomeActivity.class.getName() + "$AsyncGetversion");
		Constructor<?> constructor = task.getDeclaredConstructor(welcomeActivity.class);
		constructor.setAccessible(true);
		Object check = constructor.newInstance(welcome);
		// getMethod finds only public methods, so setVersion must be public on the task.
		Method setVersion = task.getMethod("setVersion", String.class);
		setVersion.setAccessible(true);
		// "1.0" equals the server's default newestVersion, so unless a test raises it, the answer
		// is "no upgrade".
		setVersion.invoke(check, "1.0");
		((AsyncTask<Void, Void, Integer>) check).execute();
		return welcome;
	}

	@Test
	public void startCheckGoesOnToLoginWithoutUpdateOrOnFailure() throws Exception {
		// When the app is up to date, and also when the server is unreachable, the start goes on
		// to LoginActivity and finishes.
		assertEquals(LoginActivity.class.getName(), started(checkAtStart()).getComponent().getClassName());
		PayServer.stop();
		welcomeActivity welcome = checkAtStart();
		assertEquals(LoginActivity.class.getName(), started(welcome).getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void startCheckOffersTheUpdateAndLaterGoesOnToLogin() throws Exception {
		PayServer.newestVersion = "2.0";
		welcomeActivity welcome = checkAtStart();
		waitForDialog("发现新版本2.0，是否更新？");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Declining the update still goes on to login, and does so exactly once: afterwards there
		// is no further started activity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(LoginActivity.class.getName(), started(welcome).getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		assertEquals(null, shadowOf(welcome).getNextStartedActivity());
	}
}
