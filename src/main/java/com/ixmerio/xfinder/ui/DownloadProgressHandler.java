/*
 * Receives messages from a download thread and updates the views on the main thread. A what of 1
 * is progress, with bytes so far in arg1 and the total in arg2. A what of 2 is completion, with
 * the saved File in obj. A what of 3 carries a text to show in obj.
 */
package com.ixmerio.xfinder.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

/**
 * Shows a DownloadThread's progress in a text and a progress bar, and enables the button (the
 * install button) once the file is saved. The activity is the screen that shows them.
 */
public class DownloadProgressHandler extends Handler {
	private final TextView progressText;
	private final ProgressBar progressBar;
	private final Button button;

	public DownloadProgressHandler(Activity activity, TextView progressText, ProgressBar progressBar,
			Button button) {
		super(Looper.getMainLooper());
		this.progressText = progressText;
		this.progressBar = progressBar;
		this.button = button;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// A total of 0 or less is treated as unknown, so only the byte count is shown. With
			// 512000 of 1024000 bytes the text reads 50%. The product is computed as a long so
			// that large byte counts do not overflow an int.
			if (msg.arg2 > 0) {
				progressBar.setMax(msg.arg2);
				progressBar.setProgress(msg.arg1);
				progressText.setText("已下载 " + (msg.arg1 * 100L / msg.arg2) + "%（" + msg.arg1 + "/" + msg.arg2 + " 字节）");
			} else {
				progressText.setText("已下载 " + msg.arg1 + " 字节");
			}
			break;
		case 2:
			progressBar.setMax(100);
			progressBar.setProgress(100);
			progressText.setText("下载完成：" + ((File) msg.obj).getName());
			// Only completion enables the button.
			button.setEnabled(true);
			break;
		case 3:
			progressText.setText((String) msg.obj);
			break;
		default:
			break;
		}
	}
}
