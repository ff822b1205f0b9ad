package com.ixmerio.xfinder.ui.statistics;

import com.ixmerio.app.view.BasePanel;
import com.ixmerio.xfinder.ui.XFinder;

/**
 * A BasePanel with nothing of its own, built for an XFinder screen.
 */
public class TaskMileagePanel extends BasePanel {

	public TaskMileagePanel(XFinder activity) {
		super(activity);
	}
}
