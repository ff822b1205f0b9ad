/*
 * An XFinder panel over BasePanel whose resetSelection has an empty body, so calling it changes
 * nothing.
 */
package com.ixmerio.xfinder.ui;

import com.ixmerio.app.view.BasePanel;

public class SelectionPanel extends BasePanel {

	public SelectionPanel(XFinder activity) {
		super(activity);
	}

	/**
	 * The panel offers no choices yet, so there is no selection to reset.
	 */
	public void resetSelection() {
	}
}
