package com.ixmerio.xfinder.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.db.MessageDatabase;
import com.ixmerio.xfinder.net.NetRequest;
import com.ixmerio.xfinder.protocol.RequestBuilder;
import com.ixmerio.xfinder.protocol.ServerResponse;
import com.ixmerio.xfinder.ui.XFinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started every two minutes by the alarm that Splash and Login set: fetches the signed-in user's
 * new messages (MyApplication.appVersion holds the server's userId), stores them, tells XFinder
 * through MSG_RECEIVE_ACTION and stops itself.
 */
public class MessageService extends Service implements Handler.Callback {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String content = RequestBuilder.buildGetMessages(MyApplication.appVersion);
		new NetRequest(new Handler(this), 81, content, false, this).start();
		return START_NOT_STICKY;
	}

	/** The answer of command 81, on the main thread. */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 0) {
			MessageDatabase database = new MessageDatabase();
			database.open(this);
			try {
				JSONArray messages = ((ServerResponse) msg.obj).data.getJSONArray("messages");
				for (int i = 0; i < messages.length(); i++) {
					JSONObject message = messages.getJSONObject(i);
					database.insert(message.getString("id"), message.getString("type"), message.getString("title"),
							message.getString("content"), message.getString("time"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			database.close();
			sendBroadcast(new Intent(XFinder.MSG_RECEIVE_ACTION));
		} else {
			Log.e("MessageService", String.valueOf(msg.obj));
		}
		stopSelf();
		return true;
	}
}
