/*
 * Lists stored messages in a full-size ListView through a string adapter. Each showMessageType
 * call opens MessageDatabase, refills the adapter from it and marks those messages read. It closes
 * the database before showing the panel and checking the activity's unread state.
 */
package com.ixmerio.xfinder.ui.message;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixmerio.app.view.BasePanel;
import com.ixmerio.xfinder.db.MessageDatabase;
import com.ixmerio.xfinder.ui.XFinder;

/**
 * Lists the stored messages, one row each: title and time, then the content.
 */
public class MessagePanel extends BasePanel {
	private final XFinder activity;
	private final ArrayAdapter<String> adapter;

	public MessagePanel(XFinder activity) {
		super(activity);
		this.activity = activity;
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
		ListView listView = new ListView(activity);
		listView.setAdapter(adapter);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Lists the messages of the type (all for null), marks them read and shows the panel; the
	 * menu badge hides once no message is unread.
	 */
	public void showMessageType(String type) {
		MessageDatabase database = new MessageDatabase();
		database.open(activity);
		adapter.clear();
		for (String[] message : database.getMessages(type)) {
			// Each row joins element 0, two spaces and element 2, then a line break and element 1.
			adapter.add(message[0] + "  " + message[2] + "\n" + message[1]);
		}
		database.markRead(type);
		database.close();
		show();
		// This check runs after markRead, so the badge goes away once this listing has read the
		// last unread message.
		if (!activity.hasNewData())
			activity.hideMessageIcon();
	}
}
