/*
 * Called from DragItemView.moveToIndex on an animated move, with the layout's getItemData list.
 */
package com.ixmerio.app.view;

import java.util.ArrayList;

/**
 * Told by CellLayout when a dragged item has been dropped, with the items in their new order.
 */
public interface OnItemChangeListener {

	void onItemChanged(ArrayList items);
}
