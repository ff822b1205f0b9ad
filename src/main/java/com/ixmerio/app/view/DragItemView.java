/*
 * A TextView that draws a grid item with its icon above the text and, in onDraw, an optional
 * badge. It relies on its CellLayout's gridHelper for cell geometry: the margins and size in its
 * MarginLayoutParams hold its place in the grid, getCellIndex reads that place back and
 * moveToIndex writes a new one. Animated moves also clear the layout's dragView and report the new
 * item order.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * A CellLayout item: its icon above its title, with a badge (a red dot at the top right) that
 * shows once it is initialised and set shown.
 */
public class DragItemView extends TextView {

	final CellLayout layout;
	String key;
	String value;
	Object data;
	private BitmapDrawable icon;
	private ShapeDrawable badge;
	private boolean badgeShown;

	public DragItemView(CellLayout layout, Context context) {
		super(context);
		this.layout = layout;
		setGravity(Gravity.CENTER);
	}

	public DragItemView setIcon(BitmapDrawable icon) {
		this.icon = icon;
		setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		return this;
	}

	public BitmapDrawable getIcon() {
		return icon;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public MarginLayoutParams getMarginParams() {
		// The layout params must be MarginLayoutParams, as moveToIndex sets them, or this cast
		// fails.
		return (MarginLayoutParams) getLayoutParams();
	}

	public void setMarginParams(MarginLayoutParams params) {
		setLayoutParams(params);
	}

	/**
	 * The index of the cell under the view's centre.
	 */
	public int getCellIndex() {
		MarginLayoutParams params = getMarginParams();
		// Example: with 4 columns of 100 px and scale 1, margins (150, 120) and size 100x100 give
		// centre (200, 170), which is column 2 of row 1, index 6.
		return layout.gridHelper.positionAt(params.leftMargin + params.width / 2, params.topMargin + params.height / 2)
				.toIndex(layout.gridHelper);
	}

	/**
	 * Puts the view into the cell of the index. CellLayout animates only the drop of the dragged
	 * view, so an animated move also ends the drag and tells the layout's item change listener.
	 */
	public void moveToIndex(int index, boolean animate) {
		// Read before setMarginParams so the animation can start from the old place.
		MarginLayoutParams old = getMarginParams();
		Rect rect = layout.gridHelper.getRect(layout.gridHelper.itemAt(index));
		MarginLayoutParams params = new MarginLayoutParams(rect.width(), rect.height());
		params.leftMargin = rect.left;
		params.topMargin = rect.top;
		setMarginParams(params);
		if (animate) {
			// Starts offset by old minus new position and slides to zero, so the view glides from
			// where it was while its params already hold the target.
			Animation animation = new TranslateAnimation(old.leftMargin - rect.left, 0, old.topMargin - rect.top, 0);
			animation.setDuration(150);
			startAnimation(animation);
			// Cleared before the listener runs, so no drag is in progress when it is told.
			layout.dragView = null;
			if (layout.itemChangeListener != null) {
				layout.itemChangeListener.onItemChanged(layout.getItemData());
			}
		}
	}

	/**
	 * Grows the view from its cell size to the cell size plus padding, in duration milliseconds.
	 */
	public void startDragAnimation(int padding, int duration) {
		int width = getMarginParams().width;
		int height = getMarginParams().height;
		// Starts at cell/(cell+padding) about the centre and grows to 1; width 100 with padding 20
		// starts at 100/120, about 0.83.
		Animation animation = new ScaleAnimation((float) width / (width + padding), 1f, (float) height / (height + padding), 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(duration);
		startAnimation(animation);
	}

	public void initBadge() {
		// Creates the red oval once; later calls keep the same drawable.
		if (badge == null) {
			badge = new ShapeDrawable(new OvalShape());
			badge.getPaint().setColor(Color.RED);
		}
	}

	public void setBadgeShown(boolean shown) {
		badgeShown = shown;
		invalidate();
	}

	public boolean isBadgeShown() {
		return badgeShown;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The badge needs both initBadge and setBadgeShown(true); shown without init draws
		// nothing.
		if (badgeShown && badge != null) {
			// A square one fifth of the width in the top right corner: a 100 px wide view gets a
			// 20 px dot from x 80 to 100.
			int size = getWidth() / 5;
			badge.setBounds(getWidth() - size, 0, getWidth(), size);
			badge.draw(canvas);
		}
	}
}
