/*
 * Covers submitting a post and reviewing waiting posts. A post from the menu becomes a Checking
 * row waiting for review; reviewers vote on other users' waiting rows, and a row that crosses a
 * threshold is copied into MainData as a published post. waiting seeds rows straight into the
 * store. checkings, stored and accepted read rows back through a BmobQuery and then idle. vote
 * sets BmobObject's private createdAt to give a row an age before it calls the vote request. The
 * outcome slot is written only by the listener that the threshold test installs.
 */
package com.example.unknowntext.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.example.unknowntext.R;
import com.example.unknowntext.TestSupport;
import com.example.unknowntext.activity.MainActivity;
import com.example.unknowntext.activity.reupdateActivity;
import com.example.unknowntext.bmobutil.BmobPostUitl;
import com.example.unknowntext.data.Checking;
import com.example.unknowntext.data.MainData;
import com.example.unknowntext.data.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReviewAndPostTest extends TestSupport {

	private User user(String phone) {
		return signUp(phone, "pw123456", null, phone);
	}

	private MainActivity main() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return a;
	}

	/** Types n characters one by one at the cursor, as a keyboard does. */
	private static void keys(EditText e, int n) {
		// Each insert is a separate edit at the cursor, so any length filter or watcher sees every
		// key; 37 + 64 = 101 keys against a cap of 100 leaves exactly 100.
		for (int i = 0; i < n; i++)
			e.getText().insert(e.getSelectionStart(), "字");
	}

	/**
	 * Builds a row as if just submitted: good and bad sum to 100, nobody has checked it, the max
	 * is 50 people, and the status is the first CHECKING_STATUS entry. The ending is the text plus
	 * 尾 so that a published copy can be recognised.
	 */
	private Checking waiting(User author, String text, int good) {
		Checking c = new Checking();
		c.setText(text);
		c.setTextend(text + "尾");
		c.setAuthor(author);
		c.setGoodPercen(good);
		c.setBadPercen(100 - good);
		c.setCheckedPeople(0);
		c.setMaxPeople(50);
		c.setCheckStatus(BmobPostUitl.CHECKING_STATUS[0]);
		c.setCheckFeedBack("");
		c.save(context);
		idle();
		return c;
	}

	private List<Checking> checkings() {
		final List<Checking> out = new ArrayList<Checking>();
		// The listener fills out only when its posted callback runs during idle; onError adds
		// nothing, so a failed query reads as no rows.
		new BmobQuery<Checking>().findObjects(context, new FindListener<Checking>() {
			@Override
			public void onSuccess(List<Checking> list) {
				out.addAll(list);
			}

			@Override
			public void onError(int code, String msg) {
			}
		});
		idle();
		return out;
	}

	/**
	 * Searches a fresh read by objectId, so the result shows what the store holds after a vote
	 * rather than the in-memory object; null if no row matches.
	 */
	private Checking stored(Checking c) {
		for (Checking s : checkings())
			if (s.getObjectId().equals(c.getObjectId()))
				return s;
		return null;
	}

	private List<MainData> accepted() {
		final List<MainData> out = new ArrayList<MainData>();
		new BmobQuery<MainData>().findObjects(context, new FindListener<MainData>() {
			@Override
			public void onSuccess(List<MainData> list) {
				out.addAll(list);
			}

			@Override
			public void onError(int code, String msg) {
			}
		});
		idle();
		return out;
	}

	@Test
	public void postFromTheMenuWaitsForReview() {
		User u = user("13800000001");
		// The controller is kept so the loop below can pause, stop, restart and resume the
		// activity.
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = mc.get();
		idle();
		click(a, R.id.leftfragment_sentText);
		assertEquals("发布", text(a, R.id.action_main_bar_title));
		assertTrue(a.findViewById(R.id.action_main_bar_commit).isShown());
		type(a.getWindow().getDecorView(), R.id.sent_text_edit_up, "上半段");
		type(a.getWindow().getDecorView(), R.id.sent_text_edit_down, "结尾");
		click(a, R.id.action_main_bar_commit);
		// After a successful upload the title returns to the feed's title, showing the screen went
		// back to the feed.
		assertEquals("上传成功", toast());
		assertEquals("点开全文", text(a, R.id.action_main_bar_title));
		List<Checking> rows = checkings();
		assertEquals(1, rows.size());
		Checking c = rows.get(0);
		assertEquals("上半段", c.getText());
		assertEquals("结尾", c.getTextend());
		assertEquals("审核中", c.getCheckStatus());
		assertEquals(u.getObjectId(), c.getAuthor().getObjectId());
		// A new post starts at 50% good with zero checks and stays out of MainData until review
		// publishes it.
		assertEquals(50, (int) c.getGoodPercen());
		assertEquals(0, (int) c.getCheckedPeople());
		assertTrue(accepted().isEmpty());

		// the app left while an upload runs: its bar still closes; then the page left while one runs
		for (int i = 0; i < 2; i++) {
			// Round 0 sends the app to the background mid-upload and expects the progress dialog
			// closed; round 1 backs out of the dialog and then the page. Both uploads still land,
			// so there are three Checking rows in all.
			click(a, R.id.leftfragment_sentText);
			type(a.getWindow().getDecorView(), R.id.sent_text_edit_up, "又一段" + i);
			type(a.getWindow().getDecorView(), R.id.sent_text_edit_down, "结尾");
			a.findViewById(R.id.action_main_bar_commit).performClick();
			Dialog bar = ShadowDialog.getLatestDialog();
			if (i == 0) {
				// Pause, save state, then stop is the order Android follows when an app goes to
				// the background.
				mc.pause().saveInstanceState(new Bundle()).stop();
				idle();
				assertFalse(bar.isShowing());
				mc.restart().resume();
			} else {
				bar.onBackPressed();
				a.onBackPressed();
				// Runs the pending back-stack pop now, so the page is gone before idle delivers
				// the upload's callback.
				a.getSupportFragmentManager().executePendingTransactions();
				idle();
			}
		}
		assertEquals(3, checkings().size());
	}

	@Test
	public void postNeedsBothPartsAndALogin() {
		user("13800000001");
		MainActivity a = main();
		click(a, R.id.leftfragment_sentText);
		type(a.getWindow().getDecorView(), R.id.sent_text_edit_up, "上半段");
		click(a, R.id.action_main_bar_commit);
		// With only the upper part filled, the submit is refused by toast before any login check.
		assertEquals("您还没有输入内容呢", toast());
		// Logging out, then filling the second part, reaches the login check: a toast, the login
		// screen started, and no row written.
		BmobUser.logOut(context);
		type(a.getWindow().getDecorView(), R.id.sent_text_edit_down, "结尾");
		click(a, R.id.action_main_bar_commit);
		assertEquals("提交失败,您还没有登录", toast());
		assertEquals(TabLoginFragmentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(checkings().isEmpty());
	}

	@Test
	public void reviewVotesShowsPercentagesPublishesAndSkips() throws Exception {
		User author = user("13800000001");
		User me = user("13800000002");
		// The reviewer's own waiting row is seeded first, yet the screen opens on 一, so a user's
		// own posts are not offered for review.
		waiting(me, "我自己的", 50);
		Checking first = waiting(author, "一", 50), second = waiting(author, "二", 64), third = waiting(author, "三", 50);
		MainActivity a = main();
		click(a, R.id.leftfragment_helpforit);
		assertEquals("帮他审核", text(a, R.id.action_main_bar_title));
		assertEquals("一", text(a, R.id.help_for_it_text));
		assertFalse(a.findViewById(R.id.help_for_it_goodpercen_layout).isShown());

		click(a, R.id.help_for_it_good_layout);
		assertTrue(a.findViewById(R.id.help_for_it_goodpercen_layout).isShown());
		// first starts at 50/50; one good vote shows 51%/49% and is stored as 51, 49, one check.
		// It is still waiting because 51 is under the young-post bar of 65.
		assertEquals("51%", text(a, R.id.help_for_it_good_percen));
		assertEquals("49%", text(a, R.id.help_for_it_bad_percen));
		ProgressBar good = (ProgressBar) a.findViewById(R.id.help_for_it_good_pro), bad = (ProgressBar) a.findViewById(R.id.help_for_it_bad_pro);
		// The bars are animated on another thread (sleeping does not run the main looper), so the
		// test waits in 20 ms steps, up to 3 s, for good to reach 51.
		for (int i = 0; i < 150 && good.getProgress() < 51; i++)
			Thread.sleep(20);
		assertEquals("51 49", good.getProgress() + " " + bad.getProgress());
		Checking s = stored(first);
		assertEquals("51 49 1 审核中", s.getGoodPercen() + " " + s.getBadPercen() + " " + s.getCheckedPeople() + " " + s.getCheckStatus());

		// Advancing the main looper 3 seconds lets the screen's delayed move to the next waiting
		// row run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("二", text(a, R.id.help_for_it_text));
		click(a, R.id.help_for_it_good_layout);
		// second started at 64% good; one good vote gives 65%, which meets the young bar. Its
		// status becomes 审核成功, and a MainData copy appears with the same author and the 尾 ending.
		assertEquals("65%", text(a, R.id.help_for_it_good_percen));
		assertEquals("审核成功", stored(second).getCheckStatus());
		List<MainData> feed = accepted();
		assertEquals(1, feed.size());
		assertEquals("二尾", feed.get(0).getTextend());
		assertEquals(author.getObjectId(), feed.get(0).getAuthor().getObjectId());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("三", text(a, R.id.help_for_it_text));
		// A leftward swipe of 200 px (500 to 300) skips the row without voting: third keeps zero
		// checks. With nothing left, the screen toasts the empty message and hides the content
		// area.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 400, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300, 300, 0));
		idle();
		assertEquals("暂时没有可审核的内容了", toast());
		assertFalse(a.findViewById(R.id.content_area).isShown());
		assertEquals(0, (int) stored(third).getCheckedPeople());
	}

	@Test
	public void reviewEndsWithTheMessageWhenTheStoreFails() throws Exception {
		user("13800000001");
		// Breaking the Checking table makes the first load fail, and review then ends with the
		// same message as an empty queue.
		breakStore("Checking");
		MainActivity a = main();
		click(a, R.id.leftfragment_helpforit);
		assertEquals("暂时没有可审核的内容了", toast());
	}

	/**
	 * One slot lets the anonymous listener report which callback ran; vote clears it before each
	 * request.
	 */
	private final String[] outcome = new String[1];

	/** One vote on a waiting post aged hours, with the counts after the vote; gives the outcome, status and stored counts. */
	private String vote(User author, int hours, boolean isGood, int good, int bad) throws Exception {
		// The text records the counts passed to the vote, so the feed check can tell which rows
		// were published.
		Checking c = waiting(author, "t" + good + "/" + bad, 50);
		// createdAt is private in BmobObject, so reflection sets it. hours * 3600000L converts
		// hours to milliseconds in long arithmetic, so the product cannot overflow an int.
		Field f = BmobObject.class.getDeclaredField("createdAt");
		f.setAccessible(true);
		f.set(c, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - hours * 3600000L)));
		outcome[0] = null;
		BmobPostUitl.getInstance().requestBmobForCheckIt(isGood, context, c, 1, good, bad);
		idle();
		Checking s = stored(c);
		// The result string holds the outcome, the stored status, the stored good/bad and the
		// stored check count.
		return outcome[0] + " " + s.getCheckStatus() + " " + s.getGoodPercen() + "/" + s.getBadPercen() + " " + s.getCheckedPeople();
	}

	@Test
	public void reviewThresholdsPublishOrRejectOnlyPastThem() throws Exception {
		User u = user("13800000001");
		BmobPostUitl.getInstance().setOnCheckItListener(new BmobPostUitl.requestBmobForCheckIt() {
			public void onSuccess() {
				outcome[0] = "next";
			}

			public void onComplete() {
				outcome[0] = "published";
			}

			public void onError() {
				outcome[0] = "error";
			}
		});
		// younger than 12 hours: published at 65% good, rejected over 75% bad; below that only the counts move
		assertEquals("next 审核中 51/49 1", vote(u, 0, true, 64, 36));
		assertEquals("published 审核成功 50/50 0", vote(u, 0, true, 65, 35));
		assertEquals("next 审核中 49/51 1", vote(u, 0, false, 25, 75));
		assertEquals("next 审核失败 50/50 1", vote(u, 0, false, 24, 76));
		// older than 12 hours: published at 51% good, rejected at 50% bad
		assertEquals("published 审核成功 50/50 0", vote(u, 13, true, 51, 49));
		assertEquals("next 审核失败 50/50 1", vote(u, 13, false, 50, 50));
		// Only the two published rows reach MainData, in the order they were published.
		List<MainData> feed = accepted();
		assertEquals(2, feed.size());
		assertEquals("t65/35", feed.get(0).getText());
		assertEquals("t51/49", feed.get(1).getText());
		// Index 3 is the fourth vote, the 24/76 rejection, whose feedback holds the rejection
		// message.
		assertEquals("小伙伴似乎觉得不太好笑", checkings().get(3).getCheckFeedBack());
	}

	@Test
	public void postScreensCountAndCapBothParts() {
		user("13800000001");
		MainActivity a = main();
		click(a, R.id.leftfragment_sentText);
		EditText up = (EditText) a.findViewById(R.id.sent_text_edit_up), down = (EditText) a.findViewById(R.id.sent_text_edit_down);
		keys(up, 37);
		// The upper part caps at 100: 37 keys leave 63, and 64 more would make 101, so the count
		// stops at 100 with 0 left. The lower part caps at 80, so 81 keys leave 80.
		assertEquals("还能输入63个字", text(a, R.id.sent_text_max_up));
		keys(up, 64);
		assertEquals(100, up.length());
		assertEquals("还能输入0个字", text(a, R.id.sent_text_max_up));
		keys(down, 81);
		assertEquals(80, down.length());
		assertEquals("还能输入0个字", text(a, R.id.sent_text_max_down));

		// the resubmit screen counts the rejected text it is given, and caps it the same way
		Intent in = new Intent(context, reupdateActivity.class).putExtra("text", "0123456789").putExtra("textEnd", "xyz");
		// The resubmit screen counts the text it is given: 10 characters leave 90 of 100, and 3
		// leave 77 of 80. 91 more keys stop at 100.
		reupdateActivity r = Robolectric.buildActivity(reupdateActivity.class, in).setup().get();
		assertEquals("还能输入90个字", text(r, R.id.sent_text_max_up));
		assertEquals("还能输入77个字", text(r, R.id.sent_text_max_down));
		keys((EditText) r.findViewById(R.id.sent_text_edit_up), 91);
		assertEquals(100, ((EditText) r.findViewById(R.id.sent_text_edit_up)).length());
		assertEquals("还能输入0个字", text(r, R.id.sent_text_max_up));
	}
}
