/*
 * Checks password recovery against the server. send walks from Login's forgotten-password link to
 * FindPasswordActivity, fills the form and waits for the request, and signsIn tells whether a
 * password is accepted. A matching phone or mailbox gets a confirm dialog and a new six-digit
 * password, read from standard output, after which only that password signs in. A phone number not
 * bound to the account gets the server's note as a toast.
 */
package com.ixmerio.xfinder.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.cpsdna.cheqitong.R;
import com.ixmerio.app.view.ConfirmDialog;
import com.ixmerio.xfinder.Until;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.FleetServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {
	@Before
	public void startServer() throws Exception {
		FleetServer.start();
	}

	@After
	public void stopServer() {
		FleetServer.stop();
	}

	private static FindPasswordActivity send(boolean byMail, String value) {
		Login login = LoginTest.open();
		login.findViewById(R.id.forgetword).performClick();
		FindPasswordActivity f = Robolectric.buildActivity(FindPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		((EditText) f.findViewById(R.id.et_loginName)).setText("demo@example");
		if (byMail) {
			f.findViewById(R.id.rb_mail).performClick();
		}
		((EditText) f.findViewById(byMail ? R.id.et_mailaddress : R.id.et_phoneNum)).setText(value);
		f.findViewById(R.id.btn_sendPsw).performClick();
		Until.holds(() -> !f.progressDialog.isShowing());
		return f;
	}

	/**
	 * Login finishing is taken as an accepted sign-in, as LoginTest shows for a good password and
	 * not for a wrong one.
	 */
	private static boolean signsIn(String password) {
		Login login = LoginTest.open();
		login.userCombox.setText("demo@example");
		login.passwordEdit.setText(password);
		login.findViewById(R.id.btn_login).performClick();
		Until.holds(() -> !login.progressDialog.isShowing());
		return login.isFinishing();
	}

	@Test
	public void newPasswordSentByPhoneAndByMailReplacesTheOld() throws Exception {
		String old = "<demo-password>";
		for (String[] c : new String[][] { { "", "13800000001", "手机 13800000001" }, { "mail", "demo@example", "邮箱 demo@example" } }) {
			// Standard output is captured while the request runs and restored in finally, so a
			// failed send cannot leave it redirected.
			PrintStream out = System.out;
			ByteArrayOutputStream outbox = new ByteArrayOutputStream();
			System.setOut(new PrintStream(outbox, true, "UTF-8"));
			FindPasswordActivity f;
			try {
				f = send(!c[0].isEmpty(), c[1]);
			} finally {
				System.setOut(out);
			}
			ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertTrue(shadowOf(dialog).getMessage().toString().contains(c[2]));
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Until.holds(f::isFinishing);

			// The six digits follow the destination after any non-digits: text such as
			// "13800000001 code 123456" gives group(1) "123456".
			Matcher sent = Pattern.compile(c[1] + " \\D*(\\d{6})").matcher(outbox.toString("UTF-8"));
			assertTrue(outbox.toString("UTF-8"), sent.find());
			assertFalse(signsIn(old));
			// The assignment carries the new password into the next round, so the mail round also
			// proves that the phone round's password was replaced.
			assertTrue(signsIn(old = sent.group(1)));
		}
	}

	@Test
	public void mismatchShowsServerNote() {
		FindPasswordActivity f = send(false, "13900000000");
		assertEquals("手机号码与账号绑定的不一致", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		assertFalse(f.isFinishing());
	}
}
