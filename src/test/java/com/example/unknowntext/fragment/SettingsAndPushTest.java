/*
 * Exercises the settings menu and the backend calls that no screen makes, reading results from
 * toasts, dialogs, started intents and the Store tables. texts flattens the visible text of a view
 * tree so that dialog and screen contents can be matched. next pops the next started intent and
 * can check its target class. Further tests cover a pushed message turning into a notification,
 * the chat app's refresh broadcast making the app register, and report, fetch-by-id and
 * head-picture calls.
 */
package com.example.unknowntext.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.unknowntext.App;
import com.example.unknowntext.R;
import com.example.unknowntext.TestSupport;
import com.example.unknowntext.activity.AboutActivity;
import com.example.unknowntext.activity.FeedBackActivity;
import com.example.unknowntext.activity.MainActivity;
import com.example.unknowntext.bmobutil.BmobPostUitl;
import com.example.unknowntext.bmobutil.BmobUtil;
import com.example.unknowntext.data.Checking;
import com.example.unknowntext.data.Comment;
import com.example.unknowntext.data.MainData;
import com.example.unknowntext.data.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.bmob.push.BmobPush;
import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsAndPushTest extends TestSupport {

	/** All the texts shown under v, one a line. */
	private static String texts(View v) {
		// Depth first: a shown TextView gives its text and a newline, and a hidden one gives
		// nothing. A ViewGroup concatenates its children in order, and any other view gives "".
		// Because EditText is a TextView, typed text counts too.
		if (v instanceof TextView)
			return v.isShown() ? ((TextView) v).getText() + "\n" : "";
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	private static Intent next(Activity a, Class<?> cls) {
		// Each call consumes one started intent, so calls must follow the order in which screens
		// were started; with cls null the intent is returned unchecked.
		Intent i = shadowOf(a).getNextStartedActivity();
		if (cls != null)
			assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void settingsFromTheMenu() throws Exception {
		signUp("13800000001", "abc123", null, "13800000001");
		// About is an inner class and needs an enclosing AboutActivity instance; the about screen
		// later shows its content, then its version.
		AboutActivity.About about = new AboutActivity().new About();
		about.setContent("一个看段子的App");
		about.setVersion("1.0");
		about.save(context);
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = mc.get();
		idle();
		click(m, R.id.action_main_bar_category);
		click(m, R.id.leftfragment_setting);
		assertEquals("设置", ((TextView) m.findViewById(R.id.action_main_bar_title)).getText().toString());

		// Before any AppVersion row is written the check toasts 暂无更新. Once version_i 2 with a
		// download url is written, a dialog shows that url, and its positive button starts an
		// intent on it.
		click(m, R.id.setting_check_update);
		assertEquals("暂无更新", toast());
		String apk = "https://example.com/download/unknowntext-2.apk";
		Store.write(context, "AppVersion", Store.table(context, "AppVersion").put(new JSONObject().put("version_i", 2).put("android_url", apk)));
		click(m, R.id.setting_check_update);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(apk, shadowOf(update).getMessage().toString());
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(apk, next(m, null).getDataString());

		// The share dialog's SMS choice starts an intent whose sms_body carries the fixed share
		// text with the download address.
		click(m, R.id.setting_share);
		Dialog share = ShadowDialog.getLatestDialog();
		share.getWindow().findViewById(R.id.share_sns).performClick();
		assertEquals("发现一个很有趣的App，赶快来下载吧！下载地址: https://example.com/download/unknowntext.apk",
				next(m, null).getStringExtra("sms_body"));

		click(m, R.id.setting_about);
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class, next(m, AboutActivity.class)).setup().get();
		idle();
		assertTrue(texts(a.getWindow().getDecorView()).contains("一个看段子的App\n1.0\n"));

		// Empty feedback is refused by toast; once text is typed, submit saves a Feedback row,
		// toasts and finishes the screen.
		click(m, R.id.setting_feeback);
		FeedBackActivity f = Robolectric.buildActivity(FeedBackActivity.class, next(m, FeedBackActivity.class)).setup().get();
		click(f, R.id.action_bar_submit);
		assertEquals("您还没有输入内容呢", toast());
		type(f.getWindow().getDecorView(), R.id.feedback_edit, "很好用");
		click(f, R.id.action_bar_submit);
		assertEquals("反馈成功,感谢您的支持", toast());
		assertTrue(f.isFinishing());
		assertEquals("很好用", Store.table(context, "Feedback").getJSONObject(0).getString("content"));

		// A file placed where the image loader's disc cache keeps that url lets the test see the
		// cache clear remove it.
		File cached = ImageLoader.getInstance().getDiscCache().get("http://example.com/a.png");
		cached.getParentFile().mkdirs();
		new FileOutputStream(cached).close();
		click(m, R.id.setting_clear_cache);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(texts(progress.getWindow().getDecorView()).contains("正在清理缓存..."));
		// The clear finishes off the main thread, so the loop sleeps and advances the looper up to
		// 250 times until 清理完成 appears. A further second lets the dialog close itself.
		for (int i = 0; i < 250 && !texts(progress.getWindow().getDecorView()).contains("清理完成"); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(texts(progress.getWindow().getDecorView()).contains("清理完成"));
		assertFalse(cached.exists());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(progress.isShowing());

		App.myCommentData.add(new Comment()); // the account's rows as 我的评论 and 我赞过的 load them
		App.likesData.add(new MainData());
		// Exit empties both lists, logs out and returns to the feed with its list shown.
		click(m, R.id.setting_exit);
		assertTrue(App.myCommentData.isEmpty() && App.likesData.isEmpty());
		assertNull(BmobUser.getCurrentUser(context));
		assertEquals("点开全文", ((TextView) m.findViewById(R.id.action_main_bar_title)).getText().toString());
		assertTrue(m.findViewById(R.id.mylist).isShown());
		// the menu reads the user when the screen resumes
		mc.pause().resume();
		click(m, R.id.action_main_bar_category);
		assertTrue(m.findViewById(R.id.leftfragment_gologin).isShown());
	}

	@Test
	public void pushedMessageBecomesNotification() {
		// The push service is started before sending, and the installation is saved so the message
		// has a registered id to target.
		BmobPush.startWork(context, App.BMOB_ID);
		BmobInstallation me = BmobInstallation.getCurrentInstallation(context);
		me.save();
		BmobPostUitl.getInstance().sendMessageToUser(context, "有人回复了你", me.getInstallationId());
		idle();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 carries the pushed text under the feed's title and is cancelled when
		// tapped.
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("有人回复了你", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("点开全文", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
	}

	@Test
	public void appRegistersWithTheChatAppWhenTold() {
		// Clearing the log makes index 0 the first WXAPI line logged after the broadcast.
		ShadowLog.clear();
		context.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		idle();
		assertTrue(ShadowLog.getLogsForTag("WXAPI").get(0).msg.contains("registers app " + App.WX_ID));
	}

	@Test
	public void publicCallsNoScreenUses() throws Exception {
		User u = signUp("13800000001", "abc123", null, "13800000001");
		Checking ck = new Checking();
		ck.setText("广告");
		ck.save(context);
		BmobPostUitl p = BmobPostUitl.getInstance();
		// REPORT[0] is stored as the content 垃圾广告 together with the user's and the Checking row's
		// objectIds.
		p.requestBmobForReport(context, BmobPostUitl.REPORT[0], u, ck);
		p.requestBmobForGetReport(context, ck.getObjectId()); // its answer is not used
		idle();
		JSONObject r = Store.table(context, "Report").getJSONObject(0);
		assertEquals("垃圾广告", r.getString("content"));
		assertEquals(u.getObjectId(), r.getString("user"));
		assertEquals(ck.getObjectId(), r.getString("checking"));

		MainData d = post(u, "段子", "结尾");
		final Object[] got = new Object[1];
		// Both callbacks write the same slot; an unknown id reaches onErorr, which leaves the
		// marker none.
		p.setOnGetMainDataByIdListener(new BmobPostUitl.requestBmobForGetMainDataById() {
			public void onSuccess(MainData mainData) {
				got[0] = mainData;
			}

			public void onErorr() {
				got[0] = "none";
			}
		});
		p.requestBmobForGetMainDataById(context, d.getObjectId());
		idle();
		assertEquals("段子", ((MainData) got[0]).getText());
		assertEquals("13800000001", ((MainData) got[0]).getAuthor().getUsername());
		p.requestBmobForGetMainDataById(context, "nothere");
		idle();
		assertEquals("none", got[0]);

		// Writes a small file, uploads it as the head picture, fetches its url by username and
		// reads it back to compare the bytes.
		File pic = new File(context.getCacheDir(), "me.jpg");
		FileOutputStream out = new FileOutputStream(pic);
		out.write("picture".getBytes());
		out.close();
		BmobUtil b = BmobUtil.getInstance();
		b.setOnUpLoadHeadPicListener(new BmobUtil.requestBmobForUpLoadHeadPic() {
			public void onSuccess() {
			}

			public void onError() {
			}
		});
		b.requestBmobForUpLoadHeadPic(context, pic.getPath());
		idle();
		b.setOnGetHeadPicUrl(new BmobUtil.requestBmobForGetHeadPicUrl() {
			public void onSuccess(String url) {
				got[0] = url;
			}

			public void onError() {
			}
		});
		b.requestBmobForGetHeadPicUrl(context, "13800000001");
		idle();
		assertEquals("picture", Store.read(new java.net.URL((String) got[0]).openStream()));
	}
}
