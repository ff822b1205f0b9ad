package com.ixmerio.xfinder.ui.query;

import com.ixmerio.app.view.BasePanel;
import com.ixmerio.xfinder.ui.XFinder;

/**
 * A BasePanel with nothing of its own, built for an XFinder screen.
 */
public class PositionQueryPanel extends BasePanel {

	public PositionQueryPanel(XFinder activity) {
		super(activity);
	}
}
