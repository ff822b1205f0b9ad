/*
 * Wraps one SQLite table; open must run before the other methods and close after the last, since
 * every method uses the db field that open sets.
 */
package com.ixmerio.xfinder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The accounts signed in on this device, in SQLite. Saving a name again replaces its row, so the
 * newest row is the account used last.
 */
public class AccountStore {
	SQLiteDatabase db;

	public final void open(Context context) {
		db = context.openOrCreateDatabase("accounts.db", Context.MODE_PRIVATE, null);
		// IF NOT EXISTS lets open run on every start without touching existing rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS account (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE, password TEXT)");
	}

	/** Newest first. */
	public final ArrayList<Account> getAccounts() {
		ArrayList<Account> accounts = new ArrayList<Account>();
		Cursor cursor = db.query("account", new String[] { "name", "password" }, null, null, null, null, "id DESC");
		while (cursor.moveToNext()) {
			accounts.add(new Account(cursor.getString(0), cursor.getString(1)));
		}
		cursor.close();
		return accounts;
	}

	public final void save(Account account) {
		ContentValues values = new ContentValues();
		values.put("name", account.getName());
		values.put("password", account.getPassword());
		// replace deletes the row holding the same UNIQUE name and inserts a new one with a higher
		// id, so the account's password is updated and getAccounts lists it first.
		db.replace("account", null, values);
	}

	public final void close() {
		db.close();
	}
}
