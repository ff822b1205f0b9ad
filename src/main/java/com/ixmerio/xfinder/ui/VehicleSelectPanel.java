/*
 * An XFinder panel over BasePanel whose clearSelection has an empty body, so calling it changes
 * nothing.
 */
package com.ixmerio.xfinder.ui;

import com.ixmerio.app.view.BasePanel;

public class VehicleSelectPanel extends BasePanel {

	public VehicleSelectPanel(XFinder activity) {
		super(activity);
	}

	/**
	 * The panel lists no vehicles yet, so there is no selection to clear.
	 */
	public void clearSelection() {
	}
}
