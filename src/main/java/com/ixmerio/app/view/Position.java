/*
 * Mutable column and row, filled by GridHelper.positionAt and then compared or turned into a
 * row-major index; the layout reference is only stored.
 */
package com.ixmerio.app.view;

/**
 * A grid position (column, row) of a CellLayout; a new one is the first cell.
 */
public class Position {

	final CellLayout layout;
	int column;
	int row;

	public Position(CellLayout layout) {
		this.layout = layout;
	}

	public boolean sameAs(Position other) {
		// False for null rather than throwing.
		return other != null && other.column == column && other.row == row;
	}

	/**
	 * Cells are counted row by row: with 4 columns, column 1 of row 2 is index 9.
	 */
	public int toIndex(GridHelper gridHelper) {
		return row * gridHelper.grid.columns + column;
	}
}
