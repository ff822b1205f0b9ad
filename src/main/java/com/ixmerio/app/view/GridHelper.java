/*
 * Converts between item indexes, cell rectangles and touch points for a grid whose shape comes
 * from the OnGridChangeListener and whose pixel width comes from the constructor; cell sizes are
 * recomputed on every call from those fixed values.
 */
package com.ixmerio.app.view;

import android.graphics.Rect;

/**
 * Maps item indexes and touch points to the cells of a CellLayout. The cells share the given width
 * equally; a cell is CellLayout.scale times as high as it is wide.
 */
public class GridHelper {

	final CellLayout layout;
	final int width;
	final OnGridChangeListener grid;

	public GridHelper(CellLayout layout, int width, OnGridChangeListener grid) {
		this.layout = layout;
		this.width = width;
		this.grid = grid;
	}

	public ItemInfo itemAt(int index) {
		// Row-major: with 3 columns index 7 is column 1 of row 2.
		return new ItemInfo(layout, index % grid.columns, index / grid.columns);
	}

	public Rect getRect(ItemInfo info) {
		int left = info.column * getCellWidth();
		int top = info.row * getCellHeight();
		return new Rect(left, top, left + getCellWidth(), top + getCellHeight());
	}

	public int getCellWidth() {
		// Integer division leaves any remainder of the width unused: 1000 px over 3 columns gives
		// 333 px cells.
		return width / grid.columns;
	}

	public int getCellHeight() {
		return (int) (getCellWidth() * CellLayout.scale);
	}

	/**
	 * The cell under the point, taking the nearest cell for a point outside the grid.
	 */
	public Position positionAt(int x, int y) {
		Position position = new Position(layout);
		position.column = Math.max(0, Math.min(grid.columns - 1, x / getCellWidth()));
		position.row = Math.max(0, Math.min(grid.rows - 1, y / getCellHeight()));
		return position;
	}
}
