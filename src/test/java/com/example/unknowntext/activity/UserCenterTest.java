/*
 * Robolectric tests of the user center screen. Each test seeds a signed-up user plus posts or
 * review records through the Bmob SDK and lets the queued work run. It then builds
 * UserInfoCenterActivity and drives its list with clicks, long clicks and a simulated pull
 * gesture. The results are checked on the screen, in App's shared lists (checkedSuccessData,
 * checkingData, checkedFailureData) and in stored tables read through Store. Data has to be saved
 * and idled before center() is called, because the assertions expect the screen's first page to be
 * there straight after setup.
 */
package com.example.unknowntext.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.unknowntext.App;
import com.example.unknowntext.R;
import com.example.unknowntext.TestSupport;
import com.example.unknowntext.data.Checking;
import com.example.unknowntext.data.User;
import com.example.unknowntext.fragment.TabLoginFragmentActivity;
import com.example.unknowntext.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserCenterTest extends TestSupport {

	/** A logged-in user with a signature. */
	private User me() {
		// The password is fixed, and the phone number doubles as the user name, which the screen
		// later shows as the username.
		User u = signUp("13800000001", "abc123", null, "13800000001");
		User d = new User();
		d.setSignature("我的签名");
		// The signature is written to the stored record by objectId, and idle() lets that update
		// finish before the current user is read back.
		d.update(context, u.getObjectId(), null);
		idle();
		// Reads the current user back as a User, and the username and signature assertions rest on
		// this object.
		return BmobUser.getCurrentUser(context, User.class);
	}

	/**
	 * Saves a review record for author with the given status and text. Every record gets the same
	 * fixed feedback text, which the rejected-tab assertion looks for later.
	 */
	private Checking checking(User author, String status, String text) {
		Checking c = new Checking();
		c.setText(text);
		c.setTextend("尾");
		c.setAuthor(author);
		c.setCheckStatus(status);
		c.setCheckFeedBack("内容重复");
		// idle() after save lets the asynchronous write finish, so the record exists before any
		// screen queries it.
		c.save(context);
		idle();
		return c;
	}

	private UserInfoCenterActivity center() {
		// setup() takes the activity through create, start and resume; frames() then lets the list
		// lay out its rows so shown() can find them.
		UserInfoCenterActivity a = Robolectric.buildActivity(UserInfoCenterActivity.class).setup().get();
		frames();
		return a;
	}

	/** Lets the main looper run a few frames, so lists lay out their rows. */
	private static void frames() {
		// idleFor advances the main looper clock by 100 ms, running posted and delayed tasks that
		// fall due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The shown view with exactly this text. */
	private static View shown(View v, String text) {
		// A depth-first search that returns the first TextView whose whole text matches and which
		// isShown, or null if none does. For a non-group view, the loop condition is false at
		// once.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = shown(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	/** A finger pulls the list down from its top and lets go. */
	private static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		// Every event uses the same time t as down time and event time, and x stays at 10
		// throughout.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Ten moves at y = 60, 120, … 600, with frames run between them, so the list sees a
		// gradual drag rather than one jump.
		for (int y = 60; y <= 600; y += 60) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
			frames();
		}
		// Releasing at the last move's y ends the gesture where the drag stopped.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
		frames();
	}

	@Test
	public void myPostsLoadMoreRefreshSelectAllAndDelete() throws Exception {
		User u = me();
		// Eleven posts are one more than the ten rows the test expects on the first page, so a
		// load-more is needed to reach the oldest.
		for (int i = 0; i < 11; i++)
			post(u, "段子" + i, "结尾" + i);
		UserInfoCenterActivity a = center();
		View root = a.getWindow().getDecorView();
		assertEquals("13800000001", text(root, R.id.user_center_username));
		assertEquals("我的签名", text(root, R.id.user_center_signature_text));
		// The newest post ("段子10") is expected on top, and row text ends with two newlines.
		assertTrue(shown(root, "段子10\n\n") != null);
		assertEquals(10, App.checkedSuccessData.size());
		ListView list = (ListView) a.findViewById(R.id.user_center_list);
		// The load-more row is the adapter's last position; its view is built directly and its
		// more button clicked.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.more).performClick();
		idle();
		assertEquals(11, App.checkedSuccessData.size());
		assertEquals("段子0", App.checkedSuccessData.get(10).getText());

		post(u, "新段子", "新结尾");
		// After a new post, a refresh is expected to reset to one page of 10 with the new post on
		// top.
		pull(list);
		assertEquals(10, App.checkedSuccessData.size());
		assertTrue(shown(root, "新段子\n\n") != null);

		// A long click on a row enters delete mode, which swaps the delete bar in and hides the
		// feedback bar.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		assertTrue(a.findViewById(R.id.user_center_delete_layout).isShown());
		assertFalse(a.findViewById(R.id.user_center_feedback_layout).isShown());
		click(a, R.id.user_center_selete_all);
		assertEquals("取消全选", text(root, R.id.user_center_selete_all));
		// The second click clears the selection again, so deleting next finds nothing selected.
		click(a, R.id.user_center_selete_all);
		click(a, R.id.user_center_delete_selected);
		assertEquals("你还没有选择", toast());
		click(a, R.id.user_center_selete_all);
		click(a, R.id.user_center_delete_selected);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm dialog names the count of selected rows: all 10 rows of the refreshed page.
		assertEquals("确定删除这10项吗?\n(注意：删除后不可恢复)", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("删除成功", toast());
		assertTrue(App.checkedSuccessData.isEmpty());
		JSONArray left = Store.table(context, "MainData");
		// Twelve posts were stored and ten deleted, leaving 2 in the table.
		assertEquals(2, left.length());
		assertFalse(a.findViewById(R.id.user_center_delete_layout).isShown());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		// In delete mode, back leaves the mode instead of finishing the activity.
		a.onBackPressed();
		assertFalse(a.findViewById(R.id.user_center_delete_layout).isShown());
		assertFalse(a.isFinishing());
		pull(list);
		assertEquals(2, App.checkedSuccessData.size());
		// Empties the stored table directly, so the next refresh gets no rows.
		Store.write(context, "MainData", new JSONArray());
		pull(list); // a refresh that finds no posts empties the list
		assertTrue(App.checkedSuccessData.isEmpty());
	}

	@Test
	public void waitingAndRejectedPostsAndResubmit() throws Exception {
		User u = me();
		Checking waiting = checking(u, "审核中", "等审核");
		// Order of saving matters: "被拒了" is saved last and is expected first on the rejected tab.
		// Ten "拒" records plus two more make 12 rejected records, more than one page.
		for (int i = 0; i < 10; i++)
			checking(u, "审核失败", "拒" + i);
		checking(u, "审核失败", "先被拒的");
		Checking bad = checking(u, "审核失败", "被拒了");
		UserInfoCenterActivity a = center();
		View root = a.getWindow().getDecorView();
		shown(root, "审核中").performClick();
		frames();
		assertTrue(shown(root, "等审核\n\n") != null);
		// a waiting post shared: the chat app's success answer is taken, no post counted
		View item = shown(root, "等审核\n\n");
		// Climbs from the matched text view to the nearest ancestor that holds the row's share
		// button.
		while (item.findViewById(R.id.user_center_share_layout) == null)
			item = (View) item.getParent();
		item.findViewById(R.id.user_center_share_layout).performClick();
		// Builds WXEntryActivity with an OK error code, as the chat SDK's response to the share
		// would arrive.
		Robolectric.buildActivity(WXEntryActivity.class, new Intent(context, WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK)).setup();
		idle();
		assertEquals("分享成功", toast());
		Checking done = new Checking();
		done.setCheckStatus("审核成功");
		// Marks the waiting record as passed, so the refresh that follows finds nothing under
		// review.
		done.update(context, waiting.getObjectId(), null);
		idle();
		pull(a.findViewById(R.id.user_center_list)); // nothing waits any more
		assertTrue(App.checkingData.isEmpty());
		shown(root, "未通过").performClick();
		frames();
		assertTrue(shown(root, "内容重复") != null);
		assertEquals("被拒了", App.checkedFailureData.get(0).getText()); // the last rejected first
		shown(root, "重新提交").performClick();

		// The resubmit screen is built from the intent the user center started, so it gets the
		// rejected record chosen.
		ActivityController<reupdateActivity> rc = Robolectric.buildActivity(reupdateActivity.class, shadowOf(a).getNextStartedActivity()).setup();
		reupdateActivity r = rc.get();
		assertEquals("被拒了", text(r.getWindow().getDecorView(), R.id.sent_text_edit_up));
		type(r.getWindow().getDecorView(), R.id.sent_text_edit_down, "");
		click(r, R.id.action_bar_submit);
		assertEquals("您还没有输入内容呢", toast());
		type(r.getWindow().getDecorView(), R.id.sent_text_edit_down, "新结尾");
		r.findViewById(R.id.action_bar_submit).performClick();
		// The screen is paused and stopped before idle() runs the upload, so the callbacks fire
		// while it is in the background.
		rc.pause().stop(); // away from the app while it uploads: its bar still closes
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("上传成功", toast());
		assertTrue(r.isFinishing());
		// The resubmitted record leaves the rejected list, so the next oldest, "先被拒的", moves to
		// the front.
		assertEquals("先被拒的", App.checkedFailureData.get(0).getText());
		JSONObject row = Store.find(Store.table(context, "Checking"), "objectId", bad.getObjectId());
		// The stored record goes back under review with its new ending.
		assertEquals("审核中", row.getString("checkStatus"));
		assertEquals("新结尾", row.getString("textend"));

		// back on the rejected tab with a page less one: the next page is still offered and loads
		shown(root, "未通过").performClick();
		ListView list = (ListView) a.findViewById(R.id.user_center_list);
		// Of the 12 rejected records, the first page held 10; with one removed, 9 remain shown and
		// 2 are still unloaded, so the load-more row must stay visible.
		View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.findViewById(R.id.more).performClick();
		idle();
		// The rejected list is newest first, so the final loaded row is the earliest saved, "拒0".
		assertEquals("拒0", App.checkedFailureData.get(App.checkedFailureData.size() - 1).getText());
	}

	@Test
	public void buttonsOpenPostAndReviewPagesLoggedOutOpensLogin() {
		UserInfoCenterActivity a = center();
		// With nobody logged in, the screen toasts and starts the tabbed login activity.
		assertEquals("您还没有登录", toast());
		assertEquals(TabLoginFragmentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.findViewById(R.id.user_center_gologin).isShown());

		// me() signs up and logs in, so each center() built after this shows a logged-in user.
		me();
		int[] buttons = { R.id.user_center_send_text, R.id.user_center_feedback };
		String[] titles = { "发布", "帮他审核" };
		for (int i = 0; i < 2; i++) {
			// A fresh screen each round, because each button click finishes the one before.
			a = center();
			click(a, buttons[i]);
			assertTrue(a.isFinishing());
			Intent next = shadowOf(a).getNextStartedActivity();
			// The intent the click started is fed to MainActivity, whose bar title shows which
			// page it opened on.
			MainActivity m = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			idle();
			assertEquals(titles[i], text(m.getWindow().getDecorView(), R.id.action_main_bar_title));
		}
	}
}
