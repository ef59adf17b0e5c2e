/*
 * Checks the start screen's licence gate and the registration screen. start() builds
 * welcomeActivity through setup and then advances the main looper by two seconds, so that what
 * follows the splash animation has run. The tests then read the next started activity, the latest
 * dialog or toast, and the CDKEY and expire preferences.
 */
package com.EvsaRia;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.EvsaRia.SettingPage.Activity3;
import com.EvsaRia.activity.KpxActivity;
import com.EvsaRia.activity.RegisterActivity;
import com.EvsaRia.activity.welcomeActivity;
import com.EvsaRia.utils.Apkutils;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start screen's licence check and the registration screen. */
public class StartTest extends AppTest {

	/** Starts the app and lets the splash animation run out. */
	private welcomeActivity start() {
		welcomeActivity welcome = Robolectric.buildActivity(welcomeActivity.class).setup().get();
		// Two seconds of looper time must cover the splash. The start's decision is read only
		// after this.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return welcome;
	}

	@Test
	public void withNoKeyTheStartOpensRegistrationShowingTheMachineCode() {
		// With nothing stored under CDKEY, the start goes on to RegisterActivity.
		Intent next = shadowOf(start()).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		String uuid = Apkutils.UUID;
		// The machine code has at least six characters. The registration screen must show it,
		// compared after trimming.
		assertTrue(uuid.length() >= 6);
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
		assertEquals(uuid, ((TextView) register.findViewById(R.id.uuidvalues)).getText().toString().trim());
		// A second start must give the same Apkutils.UUID, so the code stays stable across starts.
		start();
		assertEquals(uuid, Apkutils.UUID);
	}

	@Test
	public void aKeyPastItsDateOrTheExpiredFlagStopsTheStart() {
		// The start refuses this stored key. It must show the expired message, write "1" to the
		// expire flag and start no activity.
		Apkutils.WriteSharedPreferences(app, "CDKEY", "cdkey", "ABCDEFGH200101");
		welcomeActivity welcome = start();
		assertEquals(app.getString(R.string.expired_msg), dialogMessage());
		assertEquals("1", Apkutils.ReadSharedPreferences(app, "expire", "expireflag", "0"));
		assertNull(shadowOf(welcome).getNextStartedActivity());
		// the software-info tab shows the machine code and the stored key
		Activity3 info = Robolectric.buildActivity(Activity3.class).setup().get();
		assertEquals(Apkutils.UUID, info.findPreference(app.getString(R.string.sys_UUID_key)).getSummary());
		assertEquals("ABCDEFGH200101", info.findPreference(app.getString(R.string.sys_CDKEY_key)).getSummary());

		// The dialog history is reset so that dialogMessage reads only the next start's dialog.
		// With the flag still at "1", a different key is stopped as well.
		ShadowAlertDialog.reset();
		Apkutils.WriteSharedPreferences(app, "CDKEY", "cdkey", "ABCDEFGH");
		start();
		assertEquals(app.getString(R.string.expired_msg), dialogMessage());
	}

	@Test
	public void registrationRefusesEmptyAndWrongKeysAndStoresNothing() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		EditText key = register.findViewById(R.id.cdkeytext);
		// Pressing register with an empty field gives only a toast.
		register.findViewById(R.id.register).performClick();
		assertEquals("CDKEY不能为空！", ShadowToast.getTextOfLatestToast());
		// A bare key and one with a numeric suffix are both refused with the same dialog. The
		// reset before each attempt makes the assert see that attempt's dialog.
		for (String wrong : new String[] { "ABCDEFGH", "ABCDEFGH991231" }) {
			ShadowAlertDialog.reset();
			key.setText(wrong);
			register.findViewById(R.id.register).performClick();
			assertEquals("检测到当前注册码无效，请重新输入！", dialogMessage());
		}
		// After refused keys nothing is written under CDKEY and no screen is started.
		assertEquals("", Apkutils.ReadSharedPreferences(app, "CDKEY", "cdkey", ""));
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void closeEndsTheAppsActivities() {
		// KpxActivity is opened first only to show that the close button on the register screen
		// also finishes other live activities of the app.
		Activity held = Robolectric.buildActivity(KpxActivity.class).setup().get();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertFalse(held.isFinishing());
		register.findViewById(R.id.close).performClick();
		assertTrue(register.isFinishing());
		assertTrue(held.isFinishing());
	}
}
