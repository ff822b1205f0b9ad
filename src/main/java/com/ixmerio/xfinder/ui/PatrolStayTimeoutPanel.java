package com.ixmerio.xfinder.ui;

import com.ixmerio.app.view.BasePanel;

/**
 * A BasePanel with nothing of its own, built for an XFinder.
 */
public class PatrolStayTimeoutPanel extends BasePanel {

	public PatrolStayTimeoutPanel(XFinder activity) {
		super(activity);
	}
}
