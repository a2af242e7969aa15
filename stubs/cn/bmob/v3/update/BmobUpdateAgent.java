// Stand-in for the backend service SDK of this project: update check. Compares the installed versionCode with the newest version_i among the stored AppVersion rows.
package cn.bmob.v3.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import cn.bmob.v3.Store;
import cn.bmob.v3.listener.BmobUpdateListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class BmobUpdateAgent {
	private static boolean onlyWifi = true;
	private static BmobUpdateListener listener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		BmobUpdateAgent.onlyWifi = onlyWifi;
	}

	public static void setUpdateListener(BmobUpdateListener l) {
		listener = l;
	}

	/**
	 * Reports 0 (a newer version, with its UpdateResponse) or 1 (none) to the listener. With a newer
	 * version and an Activity it also shows the SDK's own prompt, whose button opens the download link.
	 */
	public static void update(Context c) {
		NetworkInfo n = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (onlyWifi && (n == null || n.getType() != ConnectivityManager.TYPE_WIFI))
			return;
		try {
			int installed = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
			JSONArray rows = Store.table(c, "AppVersion");
			JSONObject newest = null;
			for (int i = 0; i < rows.length(); i++)
				if (newest == null || rows.getJSONObject(i).optInt("version_i") > newest.optInt("version_i"))
					newest = rows.getJSONObject(i);
			final UpdateResponse r = newest != null && newest.optInt("version_i") > installed
					? new UpdateResponse(newest.optInt("version_i"), newest.optString("android_url")) : null;
			final BmobUpdateListener l = listener;
			if (l != null)
				Store.post(() -> l.onUpdateReturned(r != null ? 0 : 1, r));
			if (r != null && c instanceof Activity)
				Store.post(() -> new AlertDialog.Builder(c).setTitle("发现新版本 " + r.version_i).setMessage(r.path)
						.setPositiveButton("下载", (d, w) -> c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(r.path))))
						.setNegativeButton("以后再说", null).show());
		} catch (Exception e) {
			Log.w("Update", e);
		}
	}
}
