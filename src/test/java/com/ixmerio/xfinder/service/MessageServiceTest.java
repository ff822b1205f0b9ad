package com.ixmerio.xfinder.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cpsdna.cheqitong.R;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Until;
import com.ixmerio.xfinder.db.MenuItem;
import com.ixmerio.xfinder.ui.Login;
import com.ixmerio.xfinder.ui.XFinder;
import com.ixmerio.xfinder.ui.message.MessagePanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

	@Before
	public void setUp() throws Exception {
		FleetServer.start();
		MyApplication.isDebugMode = true;
	}

	@After
	public void tearDown() {
		FleetServer.stop();
		MyApplication.isDebugMode = false;
	}

	private static String rows(MessagePanel panel) {
		ArrayAdapter<?> adapter = (ArrayAdapter<?>) ((ListView) panel.getChildAt(0)).getAdapter();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++)
			text.append(adapter.getItem(i)).append('|');
		return text.toString();
	}

	@Test
	public void signedInUsersMessagesShowBadgeAndListByType() {
		ActivityController<XFinder> controller = Robolectric.buildActivity(XFinder.class).setup();
		XFinder xfinder = controller.get();
		Until.holds(() -> xfinder.rootLayout != null);
		xfinder.showLogin();
		Intent loginIntent = shadowOf(xfinder).getNextStartedActivityForResult().intent;
		Login login = Robolectric.buildActivity(Login.class, loginIntent).setup().get();
		login.findViewById(R.id.btn_login).performClick();
		Until.holds(login::isFinishing);
		shadowOf(xfinder).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		MenuItem item = null;
		for (Object o : xfinder.cellLayout.getItemData())
			if ("message".equals(((MenuItem) o).key))
				item = (MenuItem) o;
		MenuItem messageItem = item;
		assertFalse(messageItem.badge.isShown());

		// Login's answer to command 79 sets the alarm; its intent starts the service.
		AlarmManager alarms = (AlarmManager) xfinder.getSystemService(Context.ALARM_SERVICE);
		Until.holds(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
		Intent service = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
		Robolectric.buildService(MessageService.class, service).create().startCommand(0, 1);
		Until.holds(() -> messageItem.badge.isShown());

		controller.newIntent(new Intent("message.receiver.onclick").putExtra("msgType", "alarm"));
		MessagePanel panel = xfinder.getMessagePanel();
		assertEquals(View.VISIBLE, panel.getVisibility());
		String alarms2 = rows(panel);
		assertTrue(alarms2, alarms2.contains("越界报警") && alarms2.contains("超速报警") && !alarms2.contains("系统通知"));
		assertTrue(messageItem.badge.isShown());

		messageItem.view.performClick();
		assertEquals(3, rows(panel).split("\\|").length);
		assertFalse(messageItem.badge.isShown());

		// Screen on: the badge follows the unread messages (none now).
		messageItem.badge.setShown(true);
		xfinder.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Until.holds(() -> !messageItem.badge.isShown());
	}
}
