package com.ixmerio.xfinder.ui;

import com.ixmerio.app.view.BasePanel;

/**
 * A BasePanel with nothing of its own, built for an XFinder.
 */
public class TaskDrivingLogPanel extends BasePanel {

	public TaskDrivingLogPanel(XFinder activity) {
		super(activity);
	}
}
