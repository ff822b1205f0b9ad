/*
 * Each instance posts once on its own thread: run calls post, which sends the UTF-8 JSON body and
 * reads the whole reply, then parses it into a ServerResponse tagged with the command number and
 * sends exactly one handler message unless cancel silences it. cancel only sets a flag that is
 * read after the network work ends, so it never interrupts the request itself.
 */
package com.ixmerio.xfinder.net;

import android.content.Context;
import android.os.Handler;

import com.ixmerio.xfinder.protocol.ServerResponse;
import com.cpsdna.cheqitong.R;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts one request body to the server on its own thread and hands the answer to the handler:
 * what 0 with the ServerResponse when its result is 0, what 1 with it for any other result,
 * what 2 with an error text when there is no answer or it is not the server's JSON.
 * After cancel() a cancelable request reports nothing; one made with cancelable false still does.
 */
public class NetRequest extends Thread {
	public static final String APP_URL = "http://service.example:19080/saasapi/saasapi";

	private final Handler handler;
	private final int command;
	private final String url;
	private final String content;
	/**
	 * Decides whether cancel can silence the result; the public constructor that takes a URL
	 * always sets it true.
	 */
	private final boolean cancelable;
	private final Context context;
	private volatile boolean canceled = false;

	public NetRequest(Handler handler, int command, String content, boolean cancelable, Context context) {
		this(handler, command, APP_URL, content, cancelable, context);
	}

	public NetRequest(Handler handler, int command, String url, String content, Context context) {
		this(handler, command, url, content, true, context);
	}

	private NetRequest(Handler handler, int command, String url, String content, boolean cancelable,
			Context context) {
		this.handler = handler;
		this.command = command;
		this.url = url;
		this.content = content;
		this.cancelable = cancelable;
		this.context = context.getApplicationContext();
	}

	public void cancel() {
		canceled = true;
	}

	@Override
	public void run() {
		int what;
		Object result;
		try {
			ServerResponse response = new ServerResponse(command, post());
			// Zero alone counts as success; the handler gets the whole response either way, so it
			// can read message and data.
			what = response.resultCode == 0 ? 0 : 1;
			result = response;
		} catch (IOException e) {
			what = 2;
			// A status other than 200 also lands here, thrown by post.
			result = "网络连接失败：" + e.getMessage();
		} catch (JSONException e) {
			what = 2;
			// Also reached when the reply lacks result or detail, since ServerResponse reads them
			// with get methods that throw.
			result = context.getString(R.string.errjsondata);
		}
		// Checked only after the work, so a cancelled request still uses the network to the end.
		if (canceled && cancelable) {
			return;
		}
		handler.obtainMessage(what, result).sendToTarget();
	}

	private String post() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(content.getBytes(StandardCharsets.UTF_8));
			// Closing the output ends the body before getResponseCode waits for the reply.
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
