/*
 * A WebView that draws a thin horizontal progress bar across its top while a page loads. A custom
 * WebChromeClient updates the bar. JavaScript is enabled, including script-opened windows.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public class MyWebView extends WebView {

	/**
	 * This constructor adds no progress bar and sets no chrome client or settings. Only the
	 * two-argument constructor does.
	 */
	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
				
	}
	ProgressBar progressBar;
	public MyWebView(Context context, AttributeSet attrs){
		super(context, attrs);
		progressBar = new ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal);
        // WebView is an AbsoluteLayout, so these params place the bar at (1, 1), full width and 8
        // px high.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 8, 1, 1));
        progressBar.setVisibility(View.VISIBLE);
        this.addView(progressBar);
        // Setting a different WebChromeClient later would stop the bar from updating.
        this.setWebChromeClient(new ProgressChromeClient(this));
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	}

	/**
	 * Moves the progress bar with the page's loading and hides it once the page is loaded.
	 */
	private class ProgressChromeClient extends WebChromeClient {
		MyWebView webView;

		public ProgressChromeClient(MyWebView webView) {
			this.webView = webView;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			webView.progressBar.setProgress(newProgress);
			// The bar hides only at exactly 100, and any lower value shows it again, so a new page
			// load brings it back.
			webView.progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
		}
	}
}
