/*
 * A BasePanel holding one full-width TextView in the text_dark colour. showData replaces that text
 * and then shows the panel, so one call both fills and reveals it.
 */
package com.ixmerio.xfinder.ui;

import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmerio.app.view.BasePanel;
import com.cpsdna.cheqitong.R;

public class VehicleDetailPanel extends BasePanel {

	TextView dataText;

	public VehicleDetailPanel(XFinder activity) {
		super(activity);
		dataText = new TextView(activity);
		dataText.setTextColor(activity.getResources().getColor(R.color.text_dark));
		addView(dataText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Shows the vehicle data as given and the panel itself.
	 */
	public void showData(String data) {
		dataText.setText(data);
		show();
	}
}
