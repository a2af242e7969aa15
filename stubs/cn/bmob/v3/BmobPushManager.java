// Stand-in for the backend service SDK of this project: sends a push message. Only installations of this device
// can be reached here: when one matches the query and push has started, the app's receiver gets the message.
package cn.bmob.v3;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.bmob.push.PushConstants;

import org.json.JSONObject;

public class BmobPushManager<T> {
	private final Context context;
	private BmobQuery<T> query;

	public BmobPushManager(Context c) {
		context = c;
	}

	public void setQuery(BmobQuery<T> query) {
		this.query = query;
	}

	public void pushMessage(String message) {
		try {
			String me = BmobInstallation.getCurrentInstallation(context).getInstallationId();
			if (query == null || Store.pushStarted != context.getApplicationContext())
				return;
			for (JSONObject r : query.rows(context, BmobInstallation.class))
				if (me.equals(r.optString("installationId"))) {
					final Intent i = new Intent(PushConstants.ACTION_MESSAGE).setPackage(context.getPackageName())
							.putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, new JSONObject().put("alert", message).toString());
					Store.post(() -> context.sendBroadcast(i));
				}
		} catch (Exception e) {
			Log.w("Push", e);
		}
	}
}
