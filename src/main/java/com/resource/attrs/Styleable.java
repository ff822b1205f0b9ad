package com.resource.attrs;

import com.cpsdna.cheqitong.R;

public final class Styleable {
	public static final int[] CellLayout = R.styleable.CellLayout;
}
