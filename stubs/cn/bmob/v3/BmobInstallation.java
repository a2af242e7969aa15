// Stand-in for the backend service SDK of this project: this install's push registration (table _Installation),
// one id per install kept in SharedPreferences.
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class BmobInstallation extends BmobObject {
	private String installationId;
	private transient Context context;

	public static BmobInstallation getCurrentInstallation(Context c) {
		SharedPreferences p = Store.prefs(c);
		if (!p.contains("installationId"))
			p.edit().putString("installationId", UUID.randomUUID().toString().replace("-", "")).commit();
		BmobInstallation i = new BmobInstallation();
		i.installationId = p.getString("installationId", null);
		i.context = c.getApplicationContext();
		return i;
	}

	public String getInstallationId() {
		return installationId;
	}

	/** Stores this install's row once. */
	public void save() {
		try {
			if (Store.find(Store.table(context, "_Installation"), "installationId", installationId) == null)
				save(context);
		} catch (Exception e) {
			Log.w("Store", e);
		}
	}

	public static BmobQuery<BmobInstallation> getQuery() {
		return new BmobQuery<BmobInstallation>();
	}
}
