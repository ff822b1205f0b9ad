/*
 * One table keyed by the server's message id. insert leaves read at its default 0,
 * hasUnreadMessages counts those rows, and getMessages with markRead let a viewer list one type
 * and then clear its unread state. open must come before every other call.
 */
package com.ixmerio.xfinder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The messages fetched by MessageService, kept in SQLite with a read flag until MessagePanel shows
 * them.
 */
public class MessageDatabase {
	private SQLiteDatabase db;

	public void open(Context context) {
		db = context.openOrCreateDatabase("message.db", Context.MODE_PRIVATE, null);
		// With id as PRIMARY KEY, the ignore-on-conflict insert skips messages already stored, so
		// a read message fetched again stays read.
		db.execSQL("CREATE TABLE IF NOT EXISTS message (id TEXT PRIMARY KEY, type TEXT, title TEXT, content TEXT, time TEXT, read INTEGER DEFAULT 0)");
	}

	public void close() {
		db.close();
	}

	/** Stores an unread message; one already stored under the same id is kept as it is. */
	public void insert(String id, String type, String title, String content, String time) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("type", type);
		values.put("title", title);
		values.put("content", content);
		values.put("time", time);
		db.insertWithOnConflict("message", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public boolean hasUnreadMessages() {
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM message WHERE read = 0", null);
		// COUNT(*) always yields exactly one row, so moveToFirst needs no check.
		cursor.moveToFirst();
		boolean unread = cursor.getInt(0) > 0;
		cursor.close();
		return unread;
	}

	/** The messages of a type (all for null), newest first, each as {title, content, time}. */
	public ArrayList<String[]> getMessages(String type) {
		// A null type drops both the where clause and its argument; time is a TEXT column, so the
		// order is that of the strings compared as text.
		Cursor cursor = db.query("message", new String[] { "title", "content", "time" },
				type == null ? null : "type = ?", type == null ? null : new String[] { type }, null, null,
				"time DESC");
		ArrayList<String[]> messages = new ArrayList<String[]>();
		while (cursor.moveToNext()) {
			messages.add(new String[] { cursor.getString(0), cursor.getString(1), cursor.getString(2) });
		}
		cursor.close();
		return messages;
	}

	/** Marks the messages of a type (all for null) read. */
	public void markRead(String type) {
		ContentValues values = new ContentValues();
		values.put("read", 1);
		db.update("message", values, type == null ? null : "type = ?", type == null ? null : new String[] { type });
	}
}
