/*
 * A BasePanel with nothing of its own, built for an XFinder screen.
 */
package com.ixmerio.xfinder.ui.message;

import com.ixmerio.app.view.BasePanel;
import com.ixmerio.xfinder.ui.XFinder;

public class MessageListPanel extends BasePanel {

	public MessageListPanel(XFinder activity) {
		super(activity);
	}
}
