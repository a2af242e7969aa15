/*
 * Turns an incoming Bmob push broadcast into a status-bar notification whose text is the alert
 * field of the push's JSON payload. onReceive reads the string extra, extracts alert through
 * aynalysisJson, and posts under the fixed messageNotificationId, so each new message replaces the
 * one shown before.
 */
package com.example.unknowntext.bmobutil;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.bmob.push.PushConstants;

import com.example.unknowntext.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushMessageReceiver extends BroadcastReceiver
{

	// 通知ID
	public int messageNotificationId = 1;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		intent.getAction().equals(PushConstants.ACTION_MESSAGE);
		String message = aynalysisJson(intent.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING));
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification();
		n.icon = R.drawable.ic_launcher;
		n.tickerText = context.getString(R.string.app_name);
		n.when = System.currentTimeMillis();

		Intent i = new Intent();

		// The PendingIntent wraps an empty Intent, so tapping names no activity to open.
		PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);
		n = new Notification.Builder(context).setSmallIcon(n.icon).setTicker(n.tickerText).setWhen(n.when).setContentTitle(context.getString(R.string.app_name)).setContentText(message).setContentIntent(pi).build();
		// These fields are set after build(), on the built object: the default sound plays and the
		// notification clears itself when tapped.
		n.defaults = Notification.DEFAULT_SOUND;
		n.flags = Notification.FLAG_AUTO_CANCEL;
		
		// 启动通知栏
		nm.notify(messageNotificationId, n);
	}
	
	/**
	 * Returns the alert value, or null when the text is not valid JSON or has no alert key, since
	 * getString throws JSONException and it is caught here.
	 */
	public static String aynalysisJson(String message)
	{
		String content = null;
		try
		{
			JSONObject json = new JSONObject(message);
			content = json.getString("alert");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return content;
	}
}
