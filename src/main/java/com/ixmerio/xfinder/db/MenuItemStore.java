/*
 * Persists the menu layout as rows of one table: a save is clearItems followed by insert for each
 * item, and getItems rebuilds MenuItem objects with icons decoded from the stored PNG bytes. open
 * must be called first, since it supplies both the database and the context used for decoding.
 */
package com.ixmerio.xfinder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * The main menu as last arranged: key, title, position and icon (PNG) of each item, in SQLite.
 */
public class MenuItemStore {

	private Context context;
	private SQLiteDatabase db;

	public void open(Context context) {
		this.context = context;
		// Version 1 with an empty onUpgrade, so the table is only created for a fresh database.
		db = new SQLiteOpenHelper(context, "menu.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE menu_item (key TEXT, title TEXT, position INTEGER, icon BLOB)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/**
	 * The stored items ordered by position.
	 */
	public ArrayList getItems() {
		ArrayList items = new ArrayList();
		// Sorted by the stored position column, not by insertion order.
		Cursor cursor = db.query("menu_item", new String[] { "key", "title", "position", "icon" }, null, null, null, null, "position");
		while (cursor.moveToNext()) {
			byte[] png = cursor.getBlob(3);
			BitmapDrawable icon = new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(png, 0, png.length));
			items.add(new MenuItem(cursor.getString(0), cursor.getString(1), cursor.getInt(2), icon));
		}
		cursor.close();
		return items;
	}

	public void clearItems() {
		// No where clause, so every row is removed.
		db.delete("menu_item", null, null);
	}

	public void insert(MenuItem item) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless and ignores the quality value, so getItems decodes the same pixels.
		item.icon.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, png);
		ContentValues values = new ContentValues();
		values.put("key", item.key);
		values.put("title", item.title);
		values.put("position", item.position);
		values.put("icon", png.toByteArray());
		// A plain insert: rows with the same key accumulate unless clearItems ran first.
		db.insert("menu_item", null, values);
	}

	public void close() {
		db.close();
	}
}
