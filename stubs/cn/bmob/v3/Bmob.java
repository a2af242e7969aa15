// Stand-in for the backend service SDK of this project: start-up; it prepares (and on first use seeds) the local store.
package cn.bmob.v3;

import android.content.Context;
import android.util.Log;

public class Bmob {
	public static void initialize(Context c, String appId) {
		try {
			Store.dir(c);
		} catch (Exception e) {
			Log.w("Store", e);
		}
	}
}
