// Stand-in for the backend service SDK of this project: user accounts (table _User) and the logged-in user,
// kept in SharedPreferences. Mails that would be sent are written to the log (tag "Mail").
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.EmailVerifyListener;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.ResetPasswordByCodeListener;
import cn.bmob.v3.listener.ResetPasswordByEmailListener;
import cn.bmob.v3.listener.SaveListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

public class BmobUser extends BmobObject {
	private String username, password, email, mobilePhoneNumber;
	private Boolean emailVerified, mobilePhoneNumberVerified;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Boolean getEmailVerified() {
		return emailVerified;
	}

	public void setEmailVerified(Boolean emailVerified) {
		this.emailVerified = emailVerified;
	}

	public String getMobilePhoneNumber() {
		return mobilePhoneNumber;
	}

	public void setMobilePhoneNumber(String mobilePhoneNumber) {
		this.mobilePhoneNumber = mobilePhoneNumber;
	}

	public Boolean getMobilePhoneNumberVerified() {
		return mobilePhoneNumberVerified;
	}

	public void setMobilePhoneNumberVerified(Boolean mobilePhoneNumberVerified) {
		this.mobilePhoneNumberVerified = mobilePhoneNumberVerified;
	}

	/** The row whose username, e-mail or phone is the account. */
	static JSONObject account(JSONArray rows, String account) {
		for (String key : new String[] { "username", "email", "mobilePhoneNumber" }) {
			JSONObject r = Store.find(rows, key, account);
			if (r != null)
				return r;
		}
		return null;
	}

	public void signUp(Context c, final SaveListener l) {
		try {
			JSONArray rows = Store.table(c, "_User");
			if (account(rows, username) != null || account(rows, email) != null || account(rows, mobilePhoneNumber) != null) {
				Store.post(() -> l.onFailure(202, "username, e-mail or phone already taken"));
				return;
			}
			if (email != null) {
				emailVerified = false;
				Log.i("Mail", "to " + email + ": please confirm this address for the account " + username);
			}
			Store.cacheUser(c, insert(c));
			Store.post(l::onSuccess);
		} catch (final Exception e) {
			Store.post(() -> l.onFailure(500, e.toString()));
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> void loginByAccount(Context c, String account, String password, final LogInListener<T> l) {
		try {
			JSONObject r = account(Store.table(c, "_User"), account);
			if (r == null || !r.optString("password").equals(password)) {
				Store.post(() -> l.done(null, new BmobException(101, "wrong account or password")));
				return;
			}
			Store.cacheUser(c, r);
			final T user = (T) Store.make(c, Store.typeArg(l), r, Collections.<String>emptyList());
			Store.post(() -> l.done(user, null));
		} catch (final Exception e) {
			Store.post(() -> l.done(null, new BmobException(500, e.toString())));
		}
	}

	public static BmobUser getCurrentUser(Context c) {
		return getCurrentUser(c, BmobUser.class);
	}

	/** A fresh object from the cached user, without password; null when logged out. */
	public static <T> T getCurrentUser(Context c, Class<T> cls) {
		String u = Store.prefs(c).getString("user", null);
		try {
			return u == null ? null : Store.make(c, cls, new JSONObject(u), Collections.<String>emptyList());
		} catch (Exception e) {
			return null;
		}
	}

	public static void logOut(Context c) {
		Store.prefs(c).edit().remove("user").commit();
	}

	/** Writes the mail to the log when the address belongs to an account. */
	private static boolean mail(Context c, String email, String text) {
		try {
			if (Store.find(Store.table(c, "_User"), "email", email) == null)
				return false;
		} catch (Exception e) {
			return false;
		}
		Log.i("Mail", "to " + email + ": " + text);
		return true;
	}

	public static void requestEmailVerify(Context c, String email, final EmailVerifyListener l) {
		if (mail(c, email, "please confirm this address"))
			Store.post(l::onSuccess);
		else
			Store.post(() -> l.onFailure(205, "no account with this e-mail"));
	}

	public static void resetPasswordByEmail(Context c, String email, final ResetPasswordByEmailListener l) {
		if (mail(c, email, "follow this mail to set a new password"))
			Store.post(l::onSuccess);
		else
			Store.post(() -> l.onFailure(205, "no account with this e-mail"));
	}

	/** The code must be one sent (BmobSMS) to a registered phone; it sets that user's password and is used up. */
	public static void resetPasswordBySMSCode(Context c, String code, String newPassword, final ResetPasswordByCodeListener l) {
		// Unlike the SDK, which checks the code against the phone it was sent to on its server,
		// this stub scans every stored SMS code. It takes the first entry equal to the given code
		// whose phone belongs to a _User row, so no phone number is needed to reset the password.
		BmobException ex = new BmobException(207, "wrong SMS code");
		try {
			SharedPreferences p = Store.prefs(c);
			JSONArray rows = Store.table(c, "_User");
			for (Map.Entry<String, ?> e : p.getAll().entrySet()) {
				JSONObject r = e.getKey().startsWith("sms:") && e.getValue().equals(code)
						? Store.find(rows, "mobilePhoneNumber", e.getKey().substring(4)) : null;
				if (r != null) {
					r.put("password", newPassword).put("updatedAt", Store.now());
					Store.write(c, "_User", rows);
					p.edit().remove(e.getKey()).commit();
					ex = null;
					break;
				}
			}
		} catch (Exception e) {
			ex = new BmobException(500, e.toString());
		}
		final BmobException result = ex;
		Store.post(() -> l.done(result));
	}
}
