/*
 * Fills the ItemData fields from its constructor and adds a Badge whose methods forward to the
 * item's view, which must be a DragItemView set before any of them is called.
 */
package com.ixmerio.xfinder.db;

import android.graphics.drawable.BitmapDrawable;

import com.ixmerio.app.view.DragItemView;
import com.ixmerio.xfinder.model.ItemData;

/**
 * A main menu entry. Its badge is drawn by the item's view, so every MenuItem of the same view
 * shows and hides the same badge.
 */
public class MenuItem extends ItemData {

	public final Badge badge = new Badge();

	public MenuItem(String key, String title, int position, BitmapDrawable icon) {
		this.key = key;
		this.title = title;
		this.position = position;
		this.icon = icon;
	}

	public final class Badge {

		/**
		 * Must come before setShown(true) for the badge to be drawn.
		 */
		public void init() {
			((DragItemView) view).initBadge();
		}

		public void setShown(boolean shown) {
			((DragItemView) view).setBadgeShown(shown);
		}

		public boolean isShown() {
			return ((DragItemView) view).isBadgeShown();
		}
	}
}
