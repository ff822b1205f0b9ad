/*
 * A static list of shown panels in show order, filled and emptied by BasePanel's show and hide;
 * goBack hides the last one, whose hide removes it, so repeated calls step back through older
 * panels.
 */
package com.ixmerio.app.view;

import java.util.ArrayList;

/**
 * The shown panels, newest last. The back key hides the newest one.
 */
public class BackStack {

	private static final ArrayList panels = new ArrayList();

	static void push(BasePanel panel) {
		// Removing first keeps each panel in the list once, so showing an already shown panel
		// moves it to the newest place.
		panels.remove(panel);
		panels.add(panel);
	}

	static void remove(BasePanel panel) {
		panels.remove(panel);
	}

	/**
	 * Hides the newest shown panel. False when no panel is shown.
	 */
	public static boolean goBack() {
		if (panels.isEmpty()) {
			return false;
		}
		((BasePanel) panels.get(panels.size() - 1)).hide();
		return true;
	}

	public static void clear() {
		panels.clear();
	}
}
