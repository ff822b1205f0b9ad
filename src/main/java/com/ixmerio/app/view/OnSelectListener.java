/*
 * Held in AccountAdapter.selectListener; position counts rows from zero.
 */
package com.ixmerio.app.view;

/**
 * Told which row of a Combox's list was chosen.
 */
public interface OnSelectListener {
	void onSelect(int position);
}
