/*
 * Receives the tapped view and a key string.
 */
package com.ixmerio.app.view;

import android.view.View;

/**
 * Told by CellLayout when one of its items is tapped.
 */
public interface OnLayoutListener {

	void onItemClick(View view, String key);
}
