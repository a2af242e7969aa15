/*
 * Robolectric tests of praising and sharing posts from the feed, of DatabaseUtil's local praise
 * and favourite records, and of DateUtils' elapsed-time labels. Posts are seeded through post()
 * and read back through stored(). The feed's ListView is forced into a tall layout by row(), so
 * every row view exists, and tap() clicks a child view and idles. The chat app's answers are
 * simulated by building WXEntryActivity with an error-code extra. What the app sends to it is
 * checked through the last log entry under the WXAPI tag.
 */
package com.example.unknowntext.adapter;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.unknowntext.R;
import com.example.unknowntext.TestSupport;
import com.example.unknowntext.activity.CommentActivity;
import com.example.unknowntext.activity.MainActivity;
import com.example.unknowntext.data.Comment;
import com.example.unknowntext.data.MainData;
import com.example.unknowntext.data.User;
import com.example.unknowntext.db.DatabaseUtil;
import com.example.unknowntext.util.DateUtils;
import com.example.unknowntext.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Praising and sharing a post, and the praise record and date labels they show. */
public class ShareAndPraiseTest extends TestSupport {

	@Test
	public void praiseRaisesCountOncePerPostAndNeedsLogin() {
		MainData d = post(user("13900000001"), "正文", "结尾");
		// Logs out after seeding, so the first praise tap happens with no current user.
		BmobUser.logOut(context);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		ListView lv = (ListView) a.findViewById(R.id.mylist);
		tap(row(lv, 1), R.id.main_praise_layout);
		assertEquals("您还没有登录", toast());
		// The refused tap must leave the stored praise count at zero.
		assertEquals(0, (int) stored(d).getPraise());

		User me = user("13900000002");
		// A second user now exists; the tap is expected to succeed for it.
		tap(row(lv, 1), R.id.main_praise_layout);
		TextView count = (TextView) row(lv, 1).findViewById(R.id.main_praise_num);
		assertEquals("1", count.getText().toString());
		// A praised row shows its count in this red.
		assertEquals(Color.parseColor("#e64040"), count.getCurrentTextColor());
		// A second tap on the same post must not raise the stored count again; the local praise
		// record blocks it.
		tap(row(lv, 1), R.id.main_praise_layout);
		assertEquals(1, (int) stored(d).getPraise());
		assertTrue(DatabaseUtil.getInstance(context).isPraise(d));
		final List<MainData> liked = new ArrayList<MainData>();
		BmobQuery<MainData> q = new BmobQuery<MainData>();
		// Queries posts linked to the second user through the likes relation; the praised post is
		// expected among them.
		q.addWhereRelatedTo("likes", new cn.bmob.v3.datatype.BmobPointer(me));
		q.findObjects(context, new FindListener<MainData>() {
			public void onSuccess(List<MainData> l) {
				liked.addAll(l);
			}

			public void onError(int code, String msg) {
			}
		});
		// idle() lets the query callback fill liked before it is read.
		idle();
		assertEquals(d.getObjectId(), liked.get(0).getObjectId());
	}

	@Test
	public void shareDialogSendsToEachTargetAndSuccessRaisesCount() {
		MainData d = post(user("13900000003"), "正文", "结尾");
		// An OK answer arriving when no share was started still toasts success, but nothing is
		// counted: the stored share count is checked as 0 later.
		respond(BaseResp.ErrCode.ERR_OK); // a success with no share asked for in this run
		assertEquals("分享成功", toast());
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		ListView lv = (ListView) a.findViewById(R.id.mylist);
		// a share dialog opened on a comment page that is then left: the feed's dialog is its own
		ActivityController<CommentActivity> c = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("data", d)).setup();
		tap(row((ListView) c.get().findViewById(R.id.comment_list), 1), R.id.main_share_layout);
		c.pause().stop();
		tap(row(lv, 1), R.id.main_share_layout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog shown after the feed's tap must belong to the feed activity, not to the
		// stopped comment page.
		assertEquals(a, ((ContextWrapper) dialog.getContext()).getBaseContext());
		// The expected shared text is the post's text and its ending joined by six newlines; every
		// target is checked against it.
		String folded = "正文\n\n\n\n\n\n结尾";

		tap(dialog.findViewById(android.R.id.content), R.id.share_friend);
		// Each chat share is read from the WXAPI log: its target name and a message ending with
		// the folded text.
		assertTrue(lastWx().contains("to=friend") && lastWx().endsWith("text=" + folded + "}"));
		tap(dialog.findViewById(android.R.id.content), R.id.share_wx_py);
		assertTrue(lastWx().contains("to=moments") && lastWx().endsWith("text=" + folded + "}"));
		tap(dialog.findViewById(android.R.id.content), R.id.share_sns);
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals("smsto:", sms.getDataString());
		assertEquals(folded, sms.getStringExtra("sms_body"));
		tap(dialog.findViewById(android.R.id.content), R.id.share_email);
		// Mail goes out through a wrapping intent; the real send intent is the one carried in
		// EXTRA_INTENT.
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(folded, mail.getStringExtra(Intent.EXTRA_TEXT));
		tap(dialog.findViewById(android.R.id.content), R.id.share_weibo);
		assertEquals("暂不支持微博格式分享", toast());
		tap(dialog.findViewById(android.R.id.content), R.id.share_q_zone);
		assertEquals("暂不支持QQ空间格式分享", toast());
		tap(dialog.findViewById(android.R.id.content), R.id.share_qq);
		assertEquals("暂不支持QQ格式分享", toast());

		// A cancel answer finishes WXEntryActivity and leaves the stored share count unchanged.
		assertTrue(respond(BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing());
		assertEquals("分享取消", toast());
		assertEquals(0, (int) stored(d).getShare());
		respond(BaseResp.ErrCode.ERR_OK);
		assertEquals("分享成功", toast());
		// The success answer raises both the row's label and the stored count, by exactly one.
		assertEquals("1", ((TextView) row(lv, 1).findViewById(R.id.main_share_num)).getText().toString());
		assertEquals(1, (int) stored(d).getShare());
		// cancelled, the feed's dialog is let go: the comment page's dialog is its own
		tap(dialog.findViewById(android.R.id.content), R.id.share_cancel);
		assertFalse(dialog.isShowing());
		c.restart().resume();
		tap(row((ListView) c.get().findViewById(R.id.comment_list), 1), R.id.main_share_layout);
		assertEquals(c.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
	}

	@Test
	public void praiseAndLikeRecordsAreKeptPerObject() {
		MainData p = new MainData(), other = new MainData();
		// The post and the comment share the id "a1" on purpose: praise and favourite records are
		// kept apart by kind as well as by id.
		p.setObjectId("a1");
		other.setObjectId("b2");
		Comment c = new Comment();
		c.setObjectId("a1");
		assertFalse(DatabaseUtil.getInstance(context).isPraise(p));
		DatabaseUtil.getInstance(context).insertPraise(p);
		assertTrue(DatabaseUtil.getInstance(context).isPraise(p));
		assertFalse(DatabaseUtil.getInstance(context).isPraise(other));
		assertFalse(DatabaseUtil.getInstance(context).isFav(c));
		DatabaseUtil.getInstance(context).insertFav(c);
		assertTrue(DatabaseUtil.getInstance(context).isFav(c));
		Comment otherComment = new Comment();
		otherComment.setObjectId("b2");
		assertFalse(DatabaseUtil.getInstance(context).isFav(otherComment));
	}

	@Test
	public void dateLabelsStepWithElapsedTime() {
		// The expected labels show getLastMinTime stepping: under a minute reads "刚刚", 90 seconds
		// reads "2分钟前", 4 minutes reads "5分钟前" and 28 minutes reads "30分钟前".
		assertEquals("刚刚", DateUtils.getLastMinTime(ago(10)));
		assertEquals("1分钟前", DateUtils.getLastMinTime(ago(45)));
		assertEquals("2分钟前", DateUtils.getLastMinTime(ago(90)));
		assertEquals("5分钟前", DateUtils.getLastMinTime(ago(4 * 60)));
		assertEquals("30分钟前", DateUtils.getLastMinTime(ago(28 * 60)));
		// Past the half-hour steps, labels count hours: 40 minutes gives 1 hour and 100 minutes
		// gives 2.
		assertEquals("1小时前", DateUtils.getLastMinTime(ago(40 * 60)));
		assertEquals("2小时前", DateUtils.getLastMinTime(ago(100 * 60)));
		// getLastTime is coarser: five minutes still reads "刚刚", and 20 minutes already reads
		// "30分钟前".
		assertEquals("刚刚", DateUtils.getLastTime(ago(5 * 60)));
		assertEquals("30分钟前", DateUtils.getLastTime(ago(20 * 60)));
		assertEquals("5小时前", DateUtils.getLastTime(ago(270 * 60)));
		// An empty string and a null both give the just-now label.
		assertEquals("刚刚 刚刚", DateUtils.getLastTime("") + " " + DateUtils.getLastMinTime(null)); // no time yet
		String old = ago(10 * 86400), yesterday = ago(86400), before = ago(2 * 86400);
		// A date ten days back gets no relative label, only its "MM-dd HH:mm" part of the
		// "yyyy-MM-dd HH:mm:ss" text, from both methods.
		assertEquals(old.substring(5, 16), DateUtils.getLastMinTime(old));
		assertEquals(old.substring(5, 16), DateUtils.getLastTime(old));
		// a day of the year before only gets its date
		assertEquals((yesterday.startsWith(ago(0).substring(0, 4)) ? "昨天 " : yesterday.substring(5, 11)) + yesterday.substring(11, 16),
				DateUtils.getLastTime(yesterday));
		assertEquals((before.startsWith(ago(0).substring(0, 4)) ? "前天 " : before.substring(5, 11)) + before.substring(11, 16),
				DateUtils.getLastMinTime(before));
		// GregorianCalendar months count from zero, so 5 is June; both sides use the default time
		// zone.
		assertEquals(new GregorianCalendar(2015, 5, 1, 12, 30, 5).getTimeInMillis(), DateUtils.filerDate("2015-06-01 12:30:05"));
	}

	private static String ago(long seconds) {
		// Formats a time that many seconds back in the same pattern that DateUtils parses.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - seconds * 1000));
	}

	/** The chat app answers a share: its response reaches WXEntryActivity. */
	private WXEntryActivity respond(int code) {
		// The error code travels as the EXTRA_ERR_CODE extra; idle() then lets the answer's
		// follow-up work finish.
		WXEntryActivity w = Robolectric.buildActivity(WXEntryActivity.class,
				new Intent(context, WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_ERR_CODE, code)).setup().get();
		idle();
		return w;
	}

	private static String lastWx() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WXAPI");
		// The message of the last entry logged under WXAPI; this fails if nothing has been logged
		// yet.
		return logs.get(logs.size() - 1).msg;
	}

	private User user(String phone) {
		// Every test user gets the same password and uses its phone number as its user name.
		return signUp(phone, "abc123", null, phone);
	}


	private static void tap(View root, int id) {
		root.findViewById(id).performClick();
		// idle() after the click lets asynchronous saves and their UI updates land before the
		// caller asserts.
		idle();
	}

	/** The list's child at a list position, after laying the list out tall enough to hold every row. */
	private static View row(ListView lv, int position) {
		// An exact 480 by 20000 measure and layout make the list create child views for all its
		// rows, not just the visible ones.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 20000);
		// Children are indexed from the first visible position, so the list position is shifted to
		// a child index; a position outside the laid-out range gives null.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}
}
