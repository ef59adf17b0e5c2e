/*
 * Walks the login screen and the password-change screen against PayServer's accounts. Field checks
 * run before any request: each press toasts about the first empty field and stops there. Server
 * answers arrive as dialogs. A successful login fills the Apkutils statics that the other screens
 * read.
 */
package com.EvsaRia;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.EvsaRia.SettingPage.xgmmActivity;
import com.EvsaRia.activity.LoginActivity;
import com.EvsaRia.activity.mainActivity;
import com.EvsaRia.utils.Apkutils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Login against the server stand-in, and the password change. */
public class LoginTest extends AppTest {
	@Test
	public void loginChecksItsFieldsAndTheServersAnswer() {
		LoginActivity login = open(LoginActivity.class, null);
		login.findViewById(R.id.but__login).performClick();
		// The employee field is checked first, then the password.
		assertEquals(app.getString(R.string.jobNumbermsg), ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_login_employee, "1001");
		login.findViewById(R.id.but__login).performClick();
		assertEquals(app.getString(R.string.passwordmsg), ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_login_passwords, "000000");
		login.findViewById(R.id.but__login).performClick();
		// A wrong password reaches the server and comes back as a dialog, not a toast.
		waitForDialog("密码错误！");

		type(login, R.id.et_login_passwords, "123456");
		// With remember ticked, a later LoginActivity opens with both fields already filled.
		login.findViewById(R.id.remember).performClick();
		login.findViewById(R.id.but__login).performClick();
		Intent next = started(login);
		assertEquals(mainActivity.class.getName(), next.getComponent().getClassName());
		mainActivity main = open(mainActivity.class, next);
		assertEquals("示例便利店", ((TextView) main.findViewById(R.id.bar_shopname)).getText().toString());
		// The login reply sets the company, shop, user and invoice item statics.
		assertEquals("880", Apkutils.Company_id);
		assertEquals("0001", Apkutils.Shop_id);
		assertEquals("1001", Apkutils.Userid);
		assertEquals(2, Apkutils.jsonfp.length());

		LoginActivity again = open(LoginActivity.class, null);
		assertEquals("1001", ((EditText) again.findViewById(R.id.et_login_employee)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.et_login_passwords)).getText().toString());
	}

	@Test
	public void passwordChangeChecksItsFieldsAndTheOldPassword() {
		xgmmActivity change = open(xgmmActivity.class, null);
		// Each pass presses confirm and expects the toast for the first empty field, in the order
		// account, old, new, confirm, then fills that field.
		String[] toasts = { "請輸入要修改密碼的商戶賬號", "请输入要修改密码的商户原密码", "请输入新的密码", "请再次输入新的密码" };
		int[] fields = { R.id.xgzhtext, R.id.ymmtext, R.id.xmmtext, R.id.qrmmtext };
		String[] values = { "2001", "111111", "222222", "333333" };
		for (int i = 0; i < 4; i++) {
			change.findViewById(R.id.qrxgmm).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			type(change, fields[i], values[i]);
		}
		change.findViewById(R.id.qrxgmm).performClick();
		// "222222" and "333333" differ, so the confirm check fails before any request is sent.
		assertEquals("两次输入的新密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		type(change, R.id.qrmmtext, "222222");
		change.findViewById(R.id.qrxgmm).performClick();
		waitForDialog("原密码错误，修改失败！");

		// Clears the failure dialog so waitForDialog cannot match it again.
		ShadowAlertDialog.reset();
		type(change, R.id.ymmtext, "654321");
		change.findViewById(R.id.qrxgmm).performClick();
		waitForDialog("密码修改成功！");
		// Logging in with the new password shows the server kept the change.
		login("2001", "222222");
	}
}
