// Stand-in for the backend service SDK of this project: SMS codes. A code is 6 random digits kept per phone;
// the message that would be sent is written to the log (tag "SMS").
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.RequestSMSCodeListener;
import cn.bmob.v3.listener.VerifySMSCodeListener;

import java.util.Locale;
import java.util.Random;

public class BmobSMS {
	public static void requestSMSCode(Context c, String phone, String template, final RequestSMSCodeListener l) {
		String code = String.format(Locale.US, "%06d", new Random().nextInt(1000000));
		SharedPreferences p = Store.prefs(c);
		final int id = p.getInt("smsId", 0) + 1;
		p.edit().putString("sms:" + phone, code).putInt("smsId", id).commit();
		Log.i("SMS", "to " + phone + " (" + template + "): " + code);
		Store.post(() -> l.done(id, null));
	}

	public static void verifySmsCode(Context c, String phone, String code, final VerifySMSCodeListener l) {
		final boolean ok = code != null && code.equals(Store.prefs(c).getString("sms:" + phone, null));
		Store.post(() -> l.done(ok ? null : new BmobException(207, "wrong SMS code")));
	}
}
