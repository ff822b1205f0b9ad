/*
 * Exercises the Login screen against the server: a theme change on resume, and a sign-in that
 * saves the account, the auto-login settings and the message alarm. It also covers the account
 * dropdown, the refusals, and the links and exit dialog. open builds a fully set-up Login and is
 * also used by FindPasswordTest and RegisterTest.
 */
package com.ixmerio.xfinder.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cpsdna.cheqitong.R;
import com.ixmerio.app.view.ConfirmDialog;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Until;
import com.ixmerio.xfinder.db.Account;
import com.ixmerio.xfinder.db.AccountStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.FleetServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void startServer() throws Exception {
		FleetServer.start();
	}

	@After
	public void stopServer() {
		FleetServer.stop();
	}

	static Login open() {
		return Robolectric.buildActivity(Login.class).setup().get();
	}

	@Test
	public void changedThemeRecreatesTheScreenWhenItResumes() {
		// selectedTheme is static, so it is saved and restored in finally to keep other tests on
		// their own theme. After pause and resume with the changed theme, the controller holds a
		// new Login.
		ActivityController<Login> controller = Robolectric.buildActivity(Login.class).setup();
		Login first = controller.get();
		int theme = MyApplication.selectedTheme;
		MyApplication.selectedTheme = R.style.ThemeMain;
		try {
			controller.pause().resume();
			shadowOf(Looper.getMainLooper()).idle();
			assertNotSame(first, controller.get());
			assertEquals(R.style.ThemeMain, controller.get().currentTheme);
		} finally {
			MyApplication.selectedTheme = theme;
		}
	}

	@Test
	public void signInSavesAccountAutologinAndAlarm() {
		Login login = open();
		login.autoLoginBox.setChecked(true);
		// No name or password is typed, so this relies on the fields Login fills in by itself
		// being accepted by the server.
		login.findViewById(R.id.btn_login).performClick();
		Until.holds(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("demo@example", shadowOf(login).getResultIntent().getStringExtra("userId"));
		SharedPreferences prefs = login.getSharedPreferences("xfinder.xml", 0);
		assertTrue(prefs.getBoolean("autologin", false));
		assertEquals("<demo-password>", prefs.getString("autopwd", null));
		AlarmManager alarms = (AlarmManager) login.getSystemService(Context.ALARM_SERVICE);
		Until.holds(() -> shadowOf(alarms).getNextScheduledAlarm() != null);
		// A second Login reads back the account saved by the first sign-in.
		Login next = open();
		assertEquals("demo@example", next.userCombox.getText());
		assertEquals("<demo-password>", next.passwordEdit.getText().toString());
	}

	@Test
	public void comboxChoiceFillsSavedPassword() {
		AccountStore store = new AccountStore();
		store.open(RuntimeEnvironment.getApplication());
		store.save(new Account("demo@example", "<demo-password>"));
		store.save(new Account("driver@example", ""));
		store.close();
		Login login = open();
		// Two accounts are saved, driver@example last, and that is the one Login shows; typing a
		// name with no saved account empties the password.
		assertEquals("driver@example", login.userCombox.getText());
		login.passwordEdit.setText("typed");
		login.userCombox.setText("nobody");
		assertEquals("", login.passwordEdit.getText().toString());
		MyApplication.inputMethodManager = (InputMethodManager) login.getSystemService(Context.INPUT_METHOD_SERVICE);
		login.userCombox.findViewById(R.id.imagebtn).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = popup.getContentView().findViewById(R.id.comlist);
		// Position 1 is demo@example, so driver@example comes first in the list as well. Choosing
		// an entry closes the popup and fills in that account's saved password.
		list.performItemClick(null, 1, 1);
		assertFalse(popup.isShowing());
		assertEquals("demo@example", login.userCombox.getText());
		assertEquals("<demo-password>", login.passwordEdit.getText().toString());
	}

	@Test
	public void emptyAndWrongPasswordRefused() {
		Login login = open();
		// An empty password is refused before any request: the toast asks for a password and
		// progressDialog is still null. A wrong password then goes to the server, is refused, and
		// the field is cleared.
		login.passwordEdit.setText("");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
		assertNull(login.progressDialog);
		login.passwordEdit.setText("wrong");
		login.findViewById(R.id.btn_login).performClick();
		Until.holds(() -> !login.progressDialog.isShowing());
		assertEquals("登录失败：用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", login.passwordEdit.getText().toString());
		assertFalse(login.isFinishing());
	}

	@Test
	public void linksOpenScreensAndExitFinishesAll() {
		Login login = open();
		login.findViewById(R.id.forgetword).performClick();
		assertEquals(FindPasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		login.findViewById(R.id.btn_register).performClick();
		Register register = Robolectric.buildActivity(Register.class, shadowOf(login).getNextStartedActivity()).setup().get();
		login.onBackPressed();
		ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog's listener runs from a message on the main looper, so the looper is idled
		// before checking that the negative button closed the dialog and kept Login open.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(login.isFinishing());
		login.onBackPressed();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button finishes the open Register screen as well, not only Login.
		Until.holds(() -> login.isFinishing() && register.isFinishing());
	}
}
