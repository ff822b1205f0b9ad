/*
 * Follows messages for a signed-in admin from the message alarm to the screen. The alarm's saved
 * intent starts MessageService, which marks the menu's message badge and posts notifications.
 * Tapping the system notice opens MessagePanel with only that type, while the message menu item
 * lists every message and clears the badge. activityStack is cleared after each test because it is
 * static and would keep this test's activities.
 */
package com.ixmerio.xfinder.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Until;
import com.ixmerio.xfinder.db.MenuItem;
import com.ixmerio.xfinder.ui.XFinder;
import com.ixmerio.xfinder.ui.XFinderTest;
import com.ixmerio.xfinder.ui.message.MessagePanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

	@Before
	public void setUp() throws Exception {
		FleetServer.start();
		MyApplication.isInitialized = false;
	}

	@After
	public void tearDown() {
		FleetServer.stop();
		MyApplication.activityStack.clear();
	}

	/**
	 * Joins the list's items, each followed by '|', so split("\\|").length counts rows: "a|b|c|"
	 * gives 3. An empty list also gives 1, since "".split returns one empty string, which is why a
	 * count of 1 is checked together with the first row's text.
	 */
	private static String rows(MessagePanel panel) {
		ArrayAdapter<?> adapter = (ArrayAdapter<?>) ((ListView) panel.getChildAt(0)).getAdapter();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++)
			text.append(adapter.getItem(i)).append('|');
		return text.toString();
	}

	@Test
	public void signedInUsersMessagesShowBadgeAndListByType() throws Exception {
		XFinder xfinder = XFinderTest.admin();
		MenuItem item = null;
		for (Object o : xfinder.cellLayout.getItemData())
			if ("message".equals(((MenuItem) o).key))
				item = (MenuItem) o;
		// The lambdas below need an effectively final variable, hence the copy; if no item has key
		// "message" it is null and the next line throws.
		MenuItem messageItem = item;
		assertFalse(messageItem.badge.isShown());

		// Login's answer to command 79 sets the alarm; its intent starts the service.
		AlarmManager alarms = (AlarmManager) xfinder.getSystemService(Context.ALARM_SERVICE);
		Until.holds(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
		Intent service = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
		// The alarm is never fired here, so its PendingIntent's saved intent is used to create the
		// service and deliver one start command.
		Robolectric.buildService(MessageService.class, service).create().startCommand(0, 1);
		Until.holds(() -> messageItem.badge.isShown());

		// One notification a message; a tap's intent reaches the running singleTask XFinder.
		NotificationManager notifications = (NotificationManager) xfinder.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = null;
		StringBuilder titles = new StringBuilder();
		for (Notification n : shadowOf(notifications).getAllNotifications()) {
			titles.append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append('|');
			if ("系统通知".equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString()))
				notice = n;
		}
		assertEquals(3, titles.toString().split("\\|").length);
		assertTrue(titles.toString(), titles.indexOf("超速报警") >= 0 && titles.indexOf("越界报警") >= 0);
		notice.contentIntent.send();
		Intent tap = shadowOf(xfinder.getApplication()).getNextStartedActivity();
		assertEquals(XFinder.class.getName(), tap.getComponent().getClassName());
		xfinder.onNewIntent(tap);
		MessagePanel panel = xfinder.getMessagePanel();
		assertEquals(View.VISIBLE, panel.getVisibility());
		String notices = rows(panel);
		assertTrue(notices, notices.startsWith("系统通知") && notices.split("\\|").length == 1);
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
