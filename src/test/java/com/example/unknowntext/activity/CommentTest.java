/*
 * Drives the comment screen, another user's page and the side menu's comment and praise lists,
 * seeding users, posts and comments straight in the backend. In the comment list, position 0 is
 * the refresh head, 1 the post and 2 a divider, and comments start at 3. rows() counts only the
 * wrapped adapter, so it is 2 plus the comments loaded.
 */
package com.example.unknowntext.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.unknowntext.App;
import com.example.unknowntext.R;
import com.example.unknowntext.TestSupport;
import com.example.unknowntext.bmobutil.BmobUtil;
import com.example.unknowntext.custom.widget.PullZoomListView;
import com.example.unknowntext.data.Comment;
import com.example.unknowntext.data.MainData;
import com.example.unknowntext.data.User;
import com.example.unknowntext.db.DatabaseUtil;
import com.example.unknowntext.fragment.TabLoginFragmentActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.Store;
import cn.bmob.v3.listener.FindListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Comments, another user's page, my comments and my praised posts. */
public class CommentTest extends TestSupport {

	@Test
	public void commentsComePageByPageAndAreSentRepliedAndLiked() throws Exception {
		User commenter = user("13800000001", "", "");
		// Ties the commenter to this device's installation, which the reply below relies on to
		// raise a notification here.
		commenter.setInstallationId(BmobInstallation.getCurrentInstallation(context).getInstallationId());
		commenter.update(context);
		MainData d = post(commenter, "正文", "结尾");
		// Eleven comments, numbered 0 to 10, are saved directly, so the post's stored comment
		// count stays 0.
		for (int i = 0; i <= 10; i++)
			comment(commenter, null, d, "评论" + i);
		user("13800000002", "", "");
		CommentActivity a = open(d);
		ListView lv = (ListView) a.findViewById(R.id.comment_list);
		// A first page of 10 comments plus the post and divider; the newest comes first, and the
		// second page adds only 评论0.
		assertEquals(12, rows(lv));
		assertEquals("评论10", text(row(lv, 3), R.id.comment_content));
		footerMore(lv);
		assertEquals(13, rows(lv));

		row(lv, 3).findViewById(R.id.comment_like_layout).performClick();
		idle();
		// A second tap on the same comment leaves the count at 1.
		row(lv, 3).findViewById(R.id.comment_like_layout).performClick();
		idle();
		Comment c = comments().get(10);
		assertEquals("评论10", c.getContent());
		// The like is stored in the backend, and the local database marks the comment as a
		// favourite.
		assertEquals(1, (int) c.getLike());
		assertEquals("1", text(row(lv, 3), R.id.comment_like_num));
		assertTrue(DatabaseUtil.getInstance(context).isFav(c));
		assertEquals(Color.parseColor("#e64040"), ((TextView) row(lv, 3).findViewById(R.id.comment_like_num)).getCurrentTextColor());

		// Tapping a comment makes it the reply target; with no nick set, the hint uses the
		// formatted username, so 13800000001 becomes 138****0001.
		lv.performItemClick(row(lv, 3), 3, 3);
		assertEquals("回复 138****0001", ((TextView) a.findViewById(R.id.comment_edit)).getHint().toString());
		type(a.getWindow().getDecorView(), R.id.comment_edit, "回复你");
		click(a, R.id.comment_send);
		assertEquals("评论成功", toast());
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The reply to a user tied to this installation becomes this device's first notification,
		// carrying the reply text.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("回复你", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		type(a.getWindow().getDecorView(), R.id.comment_edit, "沙发");
		click(a, R.id.comment_send);
		// A send reloads the first page, newest first: 沙发, then 回复你.
		assertEquals("沙发", text(row(lv, 3), R.id.comment_content));
		assertEquals("回复你", text(row(lv, 4), R.id.comment_content));
		// Only the two sends through the screen count: the post row and the stored count read 2,
		// while all 13 comments exist.
		assertEquals("2", text(row(lv, 1), R.id.main_comment_num));
		assertEquals(2, (int) stored(d).getCommentCount());
		assertEquals(13, comments().size());
		footerMore(lv); // a send loads the first page again, so the next page follows it
		assertEquals(15, rows(lv));
		// Replaces the Comment table with an empty array in the backend's store.
		Store.write(context, "Comment", new JSONArray());
		pullToRefresh(lv); // a refresh that finds no comments leaves the post and its divider
		assertEquals(2, rows(lv));
	}

	@Test
	public void commentRefusedWhenLoggedOutOrEmpty() {
		MainData d = post(user("13800000001", "", ""), "正文", "结尾");
		BmobUser.logOut(context);
		CommentActivity a = open(d);
		// Logged out, a send is refused and the login screen is started.
		type(a.getWindow().getDecorView(), R.id.comment_edit, "评论");
		click(a, R.id.comment_send);
		assertEquals("您还没有登录", toast());
		assertEquals(TabLoginFragmentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		user("13800000002", "", "");
		// Content made only of spaces is refused like empty text, and nothing is saved.
		type(a.getWindow().getDecorView(), R.id.comment_edit, "  ");
		click(a, R.id.comment_send);
		assertEquals("评论内容不能为空", toast());
		assertEquals(0, comments().size());
	}

	@Test
	public void anotherUsersPageShowsProfileAndPosts() throws Exception {
		File pic = new File(new File(Store.dir(context), "files"), "head.png");
		pic.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(pic);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		User author = user("13800000003", "作者", "签名");
		author.setHeadpic("file://" + pic);
		author.setHeadpicFileName("head.png");
		author.update(context);
		post(author, "第一篇", "一");
		MainData d = post(author, "第二篇", "二");
		user("13800000004", "", "");
		CommentActivity c = open(d);
		// Tapping the author's name on the post row starts the user page with the author's
		// objectId as "userObject".
		row((ListView) c.findViewById(R.id.comment_list), 1).findViewById(R.id.main_username).performClick();
		Intent i = shadowOf(c).getNextStartedActivity();
		assertEquals(author.getObjectId(), i.getStringExtra("userObject"));

		UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class, i).setup().get();
		// The icon arrives off the main looper, so idle() alone may not bring it; this polls up to
		// 50 times, 100 ms apart, until it is cached under the author's username.
		for (int t = 0; t < 50 && DatabaseUtil.getInstance(context).queryUserIcon("13800000003") == null; t++) {
			idle();
			Thread.sleep(100);
		}
		assertNotNull(DatabaseUtil.getInstance(context).queryUserIcon("13800000003"));
		PullZoomListView lv = (PullZoomListView) a.findViewById(R.id.user_info_list);
		assertEquals("作者", text(lv.getHeadView(), R.id.user_center_username));
		assertEquals("签名", text(lv.getHeadView(), R.id.user_center_signature_text));
		// Sex was never set, and the header shows the female icon.
		assertEquals(R.drawable.ic_user_female,
				shadowOf(lv.getHeadView().findViewById(R.id.user_center_sex).getBackground()).getCreatedFromResId());
		assertEquals(2, App.userInfo.size());
		// The first row after the headers is the newer post, its text followed by two line breaks.
		assertEquals("第二篇\n\n", text(row(lv, lv.getHeaderViewsCount()), R.id.user_center_text));
	}

	@Test
	public void myCommentsListsWrittenAndReceivedAndOpensThePost() {
		User other = user("13800000005", "", "");
		MainData mine = post(other, "我评的", "一"), theirs = post(other, "别人的", "二");
		User me = user("13800000006", "", "");
		comment(me, null, mine, "我写的");
		comment(other, me, theirs, "回复我的");
		comment(other, null, theirs, "无关的");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		click(a, R.id.leftfragment_mycomment);
		ListView lv = (ListView) a.findViewById(R.id.mycomment_listview);
		// Positions here start at 1 after the head, and my written comment comes before the
		// received one.
		assertEquals(2, rows(lv));
		assertEquals("我写的", text(row(lv, 1), R.id.comment_content));
		assertEquals("回复我的", text(row(lv, 2), R.id.comment_content));
		lv.performItemClick(row(lv, 2), 2, 2);
		// The opened post arrives whole as the "data" extra, text included.
		MainData opened = (MainData) shadowOf(a).getNextStartedActivity().getSerializableExtra("data");
		assertEquals(theirs.getObjectId(), opened.getObjectId());
		assertEquals("别人的", opened.getText());
	}

	@Test
	public void myPraisedListsPraisedPostsAndOpensThem() {
		User other = user("13800000007", "", "");
		MainData liked = post(other, "赞过的", "一");
		post(other, "没赞的", "二");
		user("13800000008", "", "");
		BmobUtil.getInstance().requestBmobForPraise(context, liked);
		idle();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		click(a, R.id.leftfragment_mypraised);
		ListView lv = (ListView) a.findViewById(R.id.mypraised_listview);
		assertEquals(1, rows(lv));
		assertEquals("赞过的\n\n", text(row(lv, 1), R.id.main_text));
		lv.performItemClick(row(lv, 1), 1, 1);
		assertEquals(liked.getObjectId(), ((MainData) shadowOf(a).getNextStartedActivity().getSerializableExtra("data")).getObjectId());
	}

	/** Signs up a user (logged in afterwards) with a profile like the app's own registration gives. */
	private User user(String phone, String nick, String signature) {
		// The phone number serves as both username and phone, with a password that passes the
		// six-character rule and no email.
		User u = signUp(phone, "abc123", null, phone);
		u.setNick(nick);
		u.setSignature(signature);
		u.update(context);
		idle();
		return u;
	}

	/**
	 * Saves a comment straight in the backend, bypassing the screen; to may be null for a comment
	 * that replies to no one.
	 */
	private void comment(User by, User to, MainData d, String text) {
		Comment c = new Comment();
		c.setUser(by);
		c.setToUser(to);
		c.setMainData(d);
		c.setContent(text);
		c.setLike(0);
		c.save(context);
		idle();
	}

	private CommentActivity open(MainData d) {
		// The shared comment list is emptied first, so rows from an earlier screen are not
		// counted.
		App.commentData.clear();
		CommentActivity a = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("data", d)).setup().get();
		idle();
		return a;
	}

	private List<Comment> comments() {
		final List<Comment> out = new ArrayList<Comment>();
		new BmobQuery<Comment>().findObjects(context, new FindListener<Comment>() {
			public void onSuccess(List<Comment> l) {
				out.addAll(l);
			}

			public void onError(int code, String msg) {
			}
		});
		idle();
		return out;
	}


	/** Rows of the list's own adapter, without the refresh head and the load-more foot. */
	private static int rows(ListView lv) {
		// Needs a list with header or footer views, since only then is the adapter a
		// HeaderViewListAdapter.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The list's child at a list position, after laying the list out tall enough to hold every row. */
	static View row(ListView lv, int position) {
		// An exact 480 by 20000 layout gives every row a child view, so getChildAt finds any
		// loaded position.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 20000);
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	/** Taps 更多 in the list's foot, which shows only while another page may follow; hidden after the last page. */
	private static void footerMore(ListView lv) {
		// The foot is the adapter's last item; HeaderViewListAdapter returns the footer view
		// itself, so its visibility can be checked after the tap.
		View foot = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		assertEquals(View.VISIBLE, foot.getVisibility());
		foot.findViewById(R.id.more).performClick();
		idle();
		assertEquals(View.GONE, foot.getVisibility());
	}
}
