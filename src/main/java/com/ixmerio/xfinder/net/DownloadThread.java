/*
 * Runs one HTTP GET on its own thread, streaming into the file and reporting progress through the
 * handler after every read. Cancelling works through the volatile flag, checked before each read
 * and before each final report, so a cancelled download stops after the current chunk and sends
 * neither a handler message nor a broadcast.
 */
package com.ixmerio.xfinder.net;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.ixmerio.xfinder.ui.Splash;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves a URL's bytes to the app's files dir under fileName, telling the handler: what 1 while
 * downloading (arg1 bytes so far, arg2 total), what 2 at the end (obj the File), what 3 on an
 * error (obj the text); Splash.DownloadServiceReceiver gets "result" (and "fileName" when done) at
 * either end. A URL without "http" is taken relative to the server's files path.
 */
public class DownloadThread extends Thread {
	public static final String FILES_URL = "http://service.example:19080/saasapi/files/";

	private final Handler handler;
	private final String url;
	private final String fileName;
	private final long size;
	private final Context context;
	private volatile boolean canceled = false;

	public DownloadThread(Handler handler, String url, String fileName, long size, Context context) {
		this.handler = handler;
		this.url = url.startsWith("http") ? url : FILES_URL + url;
		this.fileName = fileName;
		this.size = size;
		// The application context outlives any activity, so the thread keeps no activity alive.
		this.context = context.getApplicationContext();
	}

	/**
	 * Stops the download; nothing more is reported.
	 */
	public void cancel() {
		canceled = true;
	}

	@Override
	public void run() {
		File file = new File(context.getFilesDir(), fileName);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + connection.getResponseCode());
				}
				// Falls back to the caller's size when the server gives no length (-1) or 0.
				long total = connection.getContentLength() > 0 ? connection.getContentLength() : size;
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int done = 0;
					int n;
					while (!canceled && (n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						done += n;
						// One message per read, so a 1 MB file sends at least 256 progress
						// messages.
						handler.obtainMessage(1, done, (int) total).sendToTarget();
					}
				} finally {
					// Closing in finally releases the file and the stream after a read or write
					// error too.
					out.close();
					in.close();
				}
			} finally {
				connection.disconnect();
			}
			// Checked again because cancel may arrive during the last read.
			if (!canceled) {
				handler.obtainMessage(2, file).sendToTarget();
				context.sendBroadcast(new Intent(context, Splash.DownloadServiceReceiver.class).putExtra("result", true)
						.putExtra("fileName", fileName));
			}
		} catch (IOException e) {
			// A failure after cancel is silent as well.
			if (!canceled) {
				handler.obtainMessage(3, "下载失败：" + e.getMessage()).sendToTarget();
				context.sendBroadcast(new Intent(context, Splash.DownloadServiceReceiver.class).putExtra("result", false));
			}
		}
	}
}
