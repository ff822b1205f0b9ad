package com.ixmerio.xfinder.ui;

import com.ixmerio.app.view.BasePanel;

/**
 * A BasePanel with nothing of its own, built for an XFinder.
 */
public class ReportPanel extends BasePanel {

	public ReportPanel(XFinder activity) {
		super(activity);
	}
}
