/*
 * Drives the main feed screen end to end on Robolectric against the store that TestSupport
 * prepares. author seeds posts, and feed builds and idles MainActivity and caches its list in the
 * list field, which row, footer and loadMore then read, so feed must run before them. The tests
 * check paging through the load-more footer, the fold state of each row's ending, pull-to-refresh
 * going back to page one, opening a post's comments, and an empty next page.
 */
package com.example.unknowntext.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.unknowntext.App;
import com.example.unknowntext.R;
import com.example.unknowntext.TestSupport;
import com.example.unknowntext.activity.CommentActivity;
import com.example.unknowntext.activity.MainActivity;
import com.example.unknowntext.bmobutil.BmobUtil;
import com.example.unknowntext.data.MainData;
import com.example.unknowntext.data.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedTest extends TestSupport {
	/**
	 * Set by feed; the first test reassigns it after the menu switch to the home screen, so later
	 * reads use the list shown then.
	 */
	private ListView list;

	/**
	 * Signs up one fixed account and posts p0..p(n-1) with endings e0..e(n-1) in that order, so
	 * the last posted is the newest; with 11 posts the first page of ten starts at p10.
	 */
	private User author(int posts) {
		User u = signUp("13800000000", "pw123456", null, "13800000000");
		for (int i = 0; i < posts; i++)
			post(u, "p" + i, "e" + i);
		return u;
	}

	private MainActivity feed() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		list = (ListView) a.findViewById(R.id.mylist);
		return a;
	}

	/** Child 0 is the pull-to-refresh header, so post i is child i + 1. */
	private TextView row(int i, int id) {
		// getChildAt counts only rows on screen, so the first visible position is subtracted; with
		// the header at 0 and nothing scrolled, post 0 is child 1.
		return (TextView) list.getChildAt(i + 1 - list.getFirstVisiblePosition()).findViewById(id);
	}

	private View footer() {
		// Builds the adapter's last item anew with no recycled view, so the result reflects the
		// footer's current state even when that row is off screen.
		return list.getAdapter().getView(list.getCount() - 1, null, list);
	}

	private void loadMore() {
		// idle lets the store's posted callback run before the caller asserts on the new page.
		footer().findViewById(R.id.more).performClick();
		idle();
	}

	@Test
	public void feedPagesNewestFirstFoldsEndingsRefreshesAndOpensComments() throws Exception {
		User u = author(11);
		MainActivity a = feed();
		// Eleven posts but ten loaded: the first page holds ten, newest first, and the footer
		// stays visible.
		assertEquals(10, App.mainData.size());
		assertEquals("p10", row(0, R.id.main_text).getText().toString().trim());
		assertEquals("p9", row(1, R.id.main_text).getText().toString().trim());
		assertEquals(View.VISIBLE, footer().getVisibility());

		TextView open = row(0, R.id.main_open_text), end = row(0, R.id.main_text_end);
		assertEquals("全文", open.getText().toString());
		assertFalse(end.isShown());
		open.performClick();
		idle();
		assertEquals("收起", open.getText().toString());
		assertTrue(end.isShown());
		assertEquals("e10", end.getText().toString().trim());
		open.performClick();
		idle();
		assertEquals("全文", open.getText().toString());
		assertFalse(end.isShown());

		// Page 2 brings the one remaining post p0, so there are 11 posts, curPage is 2 and the
		// footer is gone.
		loadMore();
		assertEquals(11, App.mainData.size());
		assertEquals("p0", App.mainData.get(10).getText());
		assertEquals(2, BmobUtil.curPage);
		assertEquals(View.GONE, footer().getVisibility());
		// the fold states stay with their posts when the rows are drawn again
		assertEquals("全文", row(0, R.id.main_open_text).getText().toString());
		assertEquals("全文", row(1, R.id.main_open_text).getText().toString());
		assertFalse(row(1, R.id.main_text_end).isShown());

		// Kept so the comment screen's extra can be matched to it by objectId.
		MainData newest = post(u, "p11", "e11");
		// Refresh drops the second page: ten posts again, curPage back to 1, and p11 on top.
		pullToRefresh(list);
		assertEquals(10, App.mainData.size());
		assertEquals(1, BmobUtil.curPage);
		assertEquals("p11", row(0, R.id.main_text).getText().toString().trim());

		// List position 1 is post 0 because of the header, but the intent carries position 0, the
		// index into App.mainData.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(newest.getObjectId(), ((MainData) next.getSerializableExtra("data")).getObjectId());
		assertEquals(0, next.getIntExtra("position", -1));

		// a post opened, a new one accepted, then menu → 首页: every post is folded again
		row(0, R.id.main_open_text).performClick();
		post(u, "p12", "e12");
		click(a, R.id.leftfragment_home);
		list = (ListView) a.findViewById(R.id.mylist);
		assertEquals("p12", row(0, R.id.main_text).getText().toString().trim());
		assertEquals("全文", row(0, R.id.main_open_text).getText().toString());
		assertEquals("全文", row(1, R.id.main_open_text).getText().toString());

		// a refresh that fails keeps the rows, and they still unfold
		breakStore("MainData");
		// With the MainData table broken by breakStore the refresh fails; the rows already shown
		// must remain and still respond to clicks.
		pullToRefresh(list);
		row(1, R.id.main_open_text).performClick();
		idle();
		assertEquals("收起", row(1, R.id.main_open_text).getText().toString());
	}

	@Test
	public void anEmptyNextPageHidesLoadMoreAndKeepsThePage() {
		// Exactly ten posts fill page one, so the footer still shows; the next page is empty, and
		// loading it must keep ten posts and curPage 1 while hiding the footer.
		author(10);
		feed();
		assertEquals(View.VISIBLE, footer().getVisibility());
		assertEquals(1, BmobUtil.curPage);
		loadMore();
		assertEquals(10, App.mainData.size());
		assertEquals(1, BmobUtil.curPage);
		assertEquals(View.GONE, footer().getVisibility());
	}
}
