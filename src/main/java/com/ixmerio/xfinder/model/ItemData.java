/*
 * A plain set of public fields with no logic; MenuItem fills key, title, position and icon, and
 * MenuItem.Badge reaches the item's DragItemView through view.
 */
package com.ixmerio.xfinder.model;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * One item of a CellLayout: what it shows and where it sits.
 */
public class ItemData {

	public String key;
	public String value;
	public Object data;
	public String title;
	public int page;
	public int position;
	public BitmapDrawable icon;
	public View view;
}
