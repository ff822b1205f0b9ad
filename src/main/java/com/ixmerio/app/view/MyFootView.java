/*
 * A list footer that switches between a loading state, a failure state with a refresh button, and
 * an end-of-list message. It inflates footview_pg into itself and keeps references to its
 * children. Each show method sets the visibility of every child, so exactly one state shows at a
 * time. setWhiteTextStyle only changes text colours and can be called in any state.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cpsdna.cheqitong.R;

public class MyFootView extends RelativeLayout {

	private ProgressBar progressBar;
	private TextView loadingText;
	private TextView failureText;
	private TextView endText;
	private Button refreshButton;

	/**
	 * Unlike the one-argument constructor, this one inflates no layout and looks up no children.
	 */
	public MyFootView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public MyFootView(Context context) {
		super(context);

		// With a null parent the inflated root gets no layout params, so they are set by hand to
		// fill this layout before it is added.
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.footview_pg, null);
		view.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		addView(view);
		System.err.println("MyFootView init");
		// These lookups succeed only because the inflated view was added as a child just above.
		progressBar = (ProgressBar) findViewById(R.id.pb_wait);
		loadingText = (TextView) findViewById(R.id.tv_geting);
		failureText = (TextView) findViewById(R.id.tv_failure);
		endText = (TextView) findViewById(R.id.tv_getover);
		refreshButton = (Button) findViewById(R.id.btn_refresh);
	}

	/**
	 * 得到刷新button
	 */
	public final Button getRefreshButton() {
		return refreshButton;
	}

	/**
	 * 显示结束提示
	 * 
	 * @param text
	 *            提示文字
	 */
	public final void showEnd(String text) {

		// The end state hides the spinner, the loading text, the failure text and the refresh
		// button, and shows only the message.
		progressBar.setVisibility(GONE);
		loadingText.setVisibility(GONE);
		failureText.setVisibility(GONE);
		refreshButton.setVisibility(GONE);
		endText.setVisibility(VISIBLE);
		endText.setText(text);

	}

	/**
	 * 显示加载状态
	 */
	public final void showLoading() {
		progressBar.setVisibility(VISIBLE);
		loadingText.setVisibility(VISIBLE);
		loadingText.setText("正在获取...");
		failureText.setVisibility(GONE);
		refreshButton.setVisibility(GONE);
		endText.setVisibility(GONE);

	}

	/**
	 * 显示失败
	 */
	public final void showFailure(String text) {
		// The failure state shows the message with the refresh button, which getRefreshButton
		// exposes so callers can attach a retry.
		progressBar.setVisibility(GONE);
		failureText.setVisibility(VISIBLE);
		failureText.setText(text);
		refreshButton.setVisibility(VISIBLE);
		endText.setVisibility(GONE);
		loadingText.setVisibility(GONE);
	}

	/**
	 * 改变字体颜色
	 */
	public final void setWhiteTextStyle() {
		loadingText.setTextColor(Color.WHITE);
		// A shadow radius of 0 removes any shadow the layout gave these texts.
		loadingText.setShadowLayer(0, 0, 0, Color.BLACK);

		endText.setTextColor(Color.WHITE);
		endText.setShadowLayer(0, 0, 0, Color.BLACK);
		failureText.setTextColor(Color.WHITE);
		failureText.setShadowLayer(0, 0, 0, Color.BLACK);
	}
}
