/*
 * Immutable column and row of a cell, made by GridHelper.itemAt and turned into a pixel Rect by
 * GridHelper.getRect.
 */
package com.ixmerio.app.view;

/**
 * A cell of a CellLayout by column and row.
 */
public class ItemInfo {

	final CellLayout layout;
	final int column;
	final int row;

	ItemInfo(CellLayout layout, int column, int row) {
		this.layout = layout;
		this.column = column;
		this.row = row;
	}
}
