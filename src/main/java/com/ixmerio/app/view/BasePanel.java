/*
 * Panels are added to a parent at full size by attachTo and start hidden; show and hide toggle
 * visibility and keep BackStack in step, so the back key always hides the panel shown last.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.cpsdna.cheqitong.R;

/**
 * A full-size opaque panel laid over the main screen. It stays hidden (GONE) until show(); a shown
 * panel is pushed on BackStack so the back key hides it again.
 */
public class BasePanel extends RelativeLayout {

	public BasePanel(Context context) {
		super(context);
		setBackgroundResource(R.color.screen_bg);
		// Touches on the panel must not reach the screen below it.
		setClickable(true);
		setVisibility(GONE);
	}

	public void attachTo(RelativeLayout parent) {
		parent.addView(this, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void show() {
		setVisibility(VISIBLE);
		// Moves the panel above its siblings in the parent, so it covers views added after it.
		bringToFront();
		BackStack.push(this);
	}

	public void hide() {
		setVisibility(GONE);
		BackStack.remove(this);
	}
}
