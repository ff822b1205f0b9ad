package com.ixmerio.xfinder.ui.query;

import com.ixmerio.app.view.BasePanel;
import com.ixmerio.xfinder.ui.XFinder;

/**
 * A BasePanel with nothing of its own, built for an XFinder screen.
 */
public class TrackQueryPanel extends BasePanel {

	public TrackQueryPanel(XFinder activity) {
		super(activity);
	}
}
