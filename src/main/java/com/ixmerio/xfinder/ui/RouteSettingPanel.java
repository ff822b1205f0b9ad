package com.ixmerio.xfinder.ui;

import com.ixmerio.app.view.BasePanel;

/**
 * A BasePanel with nothing of its own, built for an XFinder.
 */
public class RouteSettingPanel extends BasePanel {

	public RouteSettingPanel(XFinder activity) {
		super(activity);
	}
}
