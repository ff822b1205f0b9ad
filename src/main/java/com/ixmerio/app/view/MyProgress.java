/*
 * Inflates the my_progress layout into this view and keeps its progress child. It also stores a
 * pixel size derived from 80 dp.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixmerio.xfinder.AppUtil;
import com.cpsdna.cheqitong.R;

public class MyProgress extends RelativeLayout{

	View progressView;
	int progressSize;
	public MyProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.my_progress, this);
		progressView = this.findViewById(R.id.progress);
		// Integer math: if dipToPx returned 240, this gives 240*8/9 = 213.
		progressSize = (AppUtil.dipToPx(context, 80.0F)*8/9);
	}
}
