/*
 * Runs once per start. It sends a get-messages request for MyApplication.serverUserId as command
 * 81 through NetRequest, with a Handler made on the main thread for this service. The answer is
 * stored row by row in MessageDatabase and posted as notifications, and XFinder is then told by
 * broadcast. Every answer, good or bad, ends with stopSelf, so each start makes exactly one
 * request.
 */
package com.ixmerio.xfinder.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.cpsdna.cheqitong.R;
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
 * new messages (MyApplication.serverUserId), stores them, notifies each
 * (its tap opens XFinder's message panel on its type), tells XFinder through MSG_RECEIVE_ACTION
 * and stops itself.
 */
public class MessageService extends Service implements Handler.Callback {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String content = RequestBuilder.buildGetMessages(MyApplication.serverUserId);
		new NetRequest(new Handler(this), 81, content, false, this).start();
		// If the process is killed the service is not restarted; the next start fetches again.
		return START_NOT_STICKY;
	}

	/** The answer of command 81, on the main thread. */
	@Override
	public boolean handleMessage(Message msg) {
		// A what of 0 is handled as success with a ServerResponse in obj; any other answer only
		// has its obj logged.
		if (msg.what == 0) {
			MessageDatabase database = new MessageDatabase();
			database.open(this);
			try {
				JSONArray messages = ((ServerResponse) msg.obj).data.getJSONArray("messages");
				// A JSONException, for example a message missing one of its five fields, ends the
				// loop. Earlier messages stay stored and notified, the database is still closed
				// and the broadcast is still sent.
				for (int i = 0; i < messages.length(); i++) {
					JSONObject message = messages.getJSONObject(i);
					database.insert(message.getString("id"), message.getString("type"), message.getString("title"),
							message.getString("content"), message.getString("time"));
					// The notification id is the hash of the message id, so a repeated id replaces
					// its notification. The same number is the PendingIntent request code, which
					// keeps the taps of different messages apart.
					notifyMessage(message.getString("id").hashCode(), message.getString("type"), message.getString("title"),
							message.getString("content"));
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

	/** One notification a message; its tap starts XFinder with "message.receiver.onclick" and the type. */
	private void notifyMessage(int id, String type, String title, String content) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Notification channels exist from API 26. Creating the same channel id again keeps a
		// single channel.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel("message", getString(R.string.messagealert),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, "message");
		} else {
			builder = new Notification.Builder(this);
		}
		Intent open = new Intent(this, XFinder.class).setAction("message.receiver.onclick").putExtra("msgType", type);
		// FLAG_UPDATE_CURRENT writes this message's type into an existing PendingIntent with the
		// same request code instead of keeping the old extra.
		builder.setSmallIcon(R.drawable.message).setContentTitle(title).setContentText(content).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, id, open, PendingIntent.FLAG_UPDATE_CURRENT));
		manager.notify(id, builder.build());
	}
}
