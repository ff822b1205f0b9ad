package com.widgets.res;

import com.cpsdna.cheqitong.R;

public final class Styleable {
	public static final int[] FlipLayout = R.styleable.FlipLayout;
}
