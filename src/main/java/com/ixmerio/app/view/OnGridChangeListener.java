/*
 * Holds only the fixed column and row counts; the constructor takes a layout but does not keep it.
 */
package com.ixmerio.app.view;

/**
 * The grid shape of a CellLayout, handed to its GridHelper: columns and rows.
 */
public class OnGridChangeListener {

	final int columns;
	final int rows;

	public OnGridChangeListener(CellLayout layout, int columns, int rows) {
		this.columns = columns;
		this.rows = rows;
	}
}
