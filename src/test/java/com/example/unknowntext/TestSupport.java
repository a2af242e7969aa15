/*
 * Base for the app's Robolectric UI tests: before each test it resets mutable statics of the app
 * and its backend library. It also offers helpers that run the main looper, imitate a pull, read
 * toasts and logged SMS codes, and create users and posts straight in the backend. Backend
 * listeners fire on the main looper, so helpers run idle() before reading results.
 */
package com.example.unknowntext;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.unknowntext.data.MainData;
import com.example.unknowntext.data.User;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.Store;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: clears the statics the app keeps between screens, and small steps a user takes. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
	/**
	 * Names are relative to com.example.unknowntext unless they start with "cn.", in which case
	 * they are full class names.
	 */
	private static final String[] STATIC_HOLDERS = { "App", "adapter.MainAdapter", "adapter.UserCenterAdapter",
			"bmobutil.BmobUtil", "bmobutil.BmobPostUitl", "bmobutil.BmobElseUtil", "db.DatabaseUtil",
			"custom.widget.CustomProgressBar", "custom.widget.CustomSelectorDialog", "custom.widget.ShareAlertDialog",
			"custom.widget.PagerSlidingTabStrip", "wxapi.WXEntryActivity", "util.ActivityManagerUtils",
			"cn.bmob.v3.update.BmobUpdateAgent" };

	protected Context context;

	@Before
	public void resetStatics() throws Exception {
		context = RuntimeEnvironment.getApplication();
		for (String name : STATIC_HOLDERS) {
			for (Field f : Class.forName(name.startsWith("cn.") ? name : "com.example.unknowntext." + name).getDeclaredFields()) {
				int m = f.getModifiers();
				// Final and compiler-generated statics are skipped, so a final static collection
				// is not emptied here.
				if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.isSynthetic())
					continue;
				f.setAccessible(true);
				Object v = f.get(null);
				// A collection is emptied in place, so code still holding it sees it empty; int
				// fields become 0, other references become null, and other primitives keep their
				// values.
				if (v instanceof Collection)
					((Collection<?>) v).clear();
				else if (f.getType() == int.class)
					f.setInt(null, 0);
				else if (!f.getType().isPrimitive())
					f.set(null, null);
			}
		}
	}

	/**
	 * Runs only what is queued on the main looper now; work on other threads is not waited for.
	 */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger pulls the list down from its top and lets go. */
	protected static void pullToRefresh(ListView list) {
		long t = SystemClock.uptimeMillis();
		// All three events share one timestamp and x 100; the finger drags 900 pixels down from y
		// 0 before lifting.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 900 }, { MotionEvent.ACTION_UP, 900 } })
			list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		idle();
	}

	/**
	 * Text of the newest toast shown in this test, or null if none was shown.
	 */
	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	protected static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The last SMS code the backend wrote to the log: that is how a person reads it here. */
	protected static String lastSmsCode() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMS");
		// Throws if nothing was logged under "SMS"; the code is taken as the message's last six
		// characters.
		String msg = logs.get(logs.size() - 1).msg;
		return msg.substring(msg.length() - 6);
	}

	/** The backend can no longer read this table: its queries answer with an error. */
	protected void breakStore(String table) throws Exception {
		// The table file under Store.dir becomes the single character x, which is not JSON.
		Store.copy(new ByteArrayInputStream("x".getBytes()), new FileOutputStream(new File(Store.dir(context), table + ".json")));
	}

	/** Signs a user up in the backend; the user is logged in afterwards. */
	protected User signUp(String username, String psw, String email, String phone) {
		User u = new User();
		u.setUsername(username);
		u.setPassword(psw);
		u.setEmail(email);
		u.setMobilePhoneNumber(phone);
		u.setNick("");
		u.setHeadpic("");
		// A one-element array lets the anonymous listener report back; it is read only after
		// idle() has run the callback.
		final boolean[] ok = new boolean[1];
		u.signUp(context, new SaveListener() {
			@Override
			public void onSuccess() {
				ok[0] = true;
			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});
		idle();
		if (!ok[0])
			throw new AssertionError("sign up failed for " + username);
		return BmobUser.getCurrentUser(context, User.class);
	}

	/** Stores a post of author straight in the backend, as an accepted post. */
	protected MainData post(User author, String text, String end) {
		MainData d = new MainData();
		d.setText(text);
		d.setTextend(end);
		d.setAuthor(author);
		// Counters start at 0, not null, so code that unboxes them gets a number.
		d.setPraise(0);
		d.setShare(0);
		d.setCommenCount(0);
		d.save(context);
		idle();
		// The backend sets the objectId only when the save succeeded.
		assertNotNull(d.getObjectId());
		return d;
	}

	/** The post as the backend stores it now. */
	protected MainData stored(MainData d) {
		final List<MainData> out = new ArrayList<MainData>();
		BmobQuery<MainData> q = new BmobQuery<MainData>();
		q.addWhereEqualTo("objectId", d.getObjectId());
		q.findObjects(context, new FindListener<MainData>() {
			public void onSuccess(List<MainData> l) {
				out.addAll(l);
			}

			public void onError(int code, String msg) {
			}
		});
		idle();
		// Throws if the query failed or found nothing, since out stays empty.
		return out.get(0);
	}
}
