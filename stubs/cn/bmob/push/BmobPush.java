// Stand-in for the backend service SDK of this project: starts the push service; from then on this process's app receives messages pushed to this device.
package cn.bmob.push;

import android.content.Context;

import cn.bmob.v3.Store;

public class BmobPush {
	public static void startWork(Context c, String appId) {
		Store.pushStarted = c.getApplicationContext();
	}
}
