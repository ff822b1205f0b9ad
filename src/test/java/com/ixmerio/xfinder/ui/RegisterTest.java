/*
 * Checks the Register form opened from Login. open fills every field with fixed values except the
 * user name and the confirmation password, which are its two arguments; submit presses Register
 * and compares the first toast that appears. Refusals come in order: missing confirmation,
 * mismatch with "secret1", then the unchecked agreement. A valid form registers once, and the same
 * name is then refused.
 */
package com.ixmerio.xfinder.ui;

import android.widget.TextView;

import com.cpsdna.cheqitong.R;
import com.ixmerio.xfinder.Until;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.FleetServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	@Before
	public void startServer() throws Exception {
		FleetServer.start();
	}

	@After
	public void stopServer() {
		FleetServer.stop();
	}

	static Register open(String... values) {
		Login login = LoginTest.open();
		login.findViewById(R.id.btn_register).performClick();
		Register r = Robolectric.buildActivity(Register.class, shadowOf(login).getNextStartedActivity()).setup().get();
		r.userNameEdit.setText(values[0]);
		r.emailEdit.setText("new@example");
		r.nicknameEdit.setText("新用户");
		r.phoneEdit.setText("13900000000");
		r.passwordEdit.setText("secret1");
		r.confirmPasswordEdit.setText(values[1]);
		return r;
	}

	private static void submit(Register r, String toast) {
		// Clearing the old toasts first keeps an earlier toast from satisfying the wait.
		ShadowToast.reset();
		r.registerButton.performClick();
		Until.holds(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void incompleteFormsRefused() {
		Register r = open("newuser", "");
		submit(r, "请填写确认密码");
		r.confirmPasswordEdit.setText("secret2");
		submit(r, "两次输入的密码不一致");
		r.confirmPasswordEdit.setText("secret1");
		submit(r, "请阅读并同意用户协议");
	}

	@Test
	public void registersThenRefusesTakenName() {
		Register r = open("newuser", "secret1");
		r.agreeBox.setChecked(true);
		submit(r, "注册成功");
		submit(r, "用户名已被注册");
	}

	@Test
	public void agreementShownAndScreensReturn() {
		Register r = open("newuser", "secret1");
		// The agreement link starts Agreement, whose text begins with the user agreement title and
		// mentions passwords; each return button finishes its own screen.
		r.agreementLink.performClick();
		Agreement agreement = Robolectric.buildActivity(Agreement.class, shadowOf(r).getNextStartedActivity()).setup().get();
		String text = ((TextView) agreement.findViewById(R.id.agreement_content)).getText().toString();
		assertTrue(text, text.startsWith("用户协议") && text.contains("密码"));
		agreement.findViewById(R.id.btn_return).performClick();
		r.returnButton.performClick();
		assertTrue(agreement.isFinishing() && r.isFinishing());
	}
}
