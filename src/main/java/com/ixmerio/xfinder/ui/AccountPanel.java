package com.ixmerio.xfinder.ui;

import com.ixmerio.app.view.BasePanel;

/**
 * A BasePanel with nothing of its own, built for an XFinder.
 */
public class AccountPanel extends BasePanel {

	public AccountPanel(XFinder activity) {
		super(activity);
	}
}
