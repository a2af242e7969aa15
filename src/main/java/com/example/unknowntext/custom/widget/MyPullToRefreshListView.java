/*
 * Extends ListView with a pull-down refresh header and a tap-to-load footer. The header is hidden
 * by a negative top padding equal to its measured height. While the list is at the top,
 * onTouchEvent turns the drag distance into padding, text and ring progress, and a release past
 * the full header height calls OnRefreshListener. The footer stays gone until startLoadMore shows
 * it; tapping its text starts the spinning ring and calls OnLoadMoreListener. Callers end each
 * phase with onRefreshComplete, onLoadMoreComplete or stopLoadMore.
 */
package com.example.unknowntext.custom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ListView;
import android.widget.TextView;

import com.example.unknowntext.R;

/**
 * 带下拉刷新头和点击加载更多底部的 ListView. 刷新头是列表的第 0 项, 所以数据从位置 1 开始.
 * 刷新头与底部共用 my_pull_to_refresh_listview_footer 布局(圆环 + 文字), 底部的用法同 PullZoomListView.
 */
public class MyPullToRefreshListView extends ListView implements View.OnClickListener {
	/** 手指移动距离与刷新头拉出距离之比 */
	private static final int RATIO = 2;
	/** 圆环转圈时的进度 */
	private final int progress = 90;
	private View headView, footView;
	private TextView refreshTextView, loadMoreTextView;
	private RoundProgressBar refreshProgressBar, loadMoreProgressBar;
	/**
	 * startY is where the current pull began; pull is the header exposure in pixels derived from
	 * it.
	 */
	private int headHeight, startY, pull;
	/**
	 * isRecored is true while a pull gesture has a recorded start. isRefreshing ignores new pulls
	 * until onRefreshComplete runs.
	 */
	private boolean isRecored, isRefreshing;
	/**
	 * Set only by startLoadMore (true) and stopLoadMore (false).
	 */
	public boolean isLoadMore;
	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	public MyPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.my_pull_to_refresh_listview_footer, null);
		refreshTextView = (TextView) headView.findViewById(R.id.more);
		refreshProgressBar = (RoundProgressBar) headView.findViewById(R.id.foot_progressBar);
		refreshProgressBar.setVisibility(VISIBLE);
		// 量出刷新头高度, 用负的上边距把它藏起来, 下拉时逐渐露出
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		// For example, a 60 px header gets top padding -60 and is fully hidden.
		setHeadPadding(-headHeight);
		// The header is added as not selectable, so taps on it are not reported, but it still
		// counts as position 0.
		addHeaderView(headView, null, false);

		footView = inflater.inflate(R.layout.my_pull_to_refresh_listview_footer, null);
		loadMoreTextView = (TextView) footView.findViewById(R.id.more);
		loadMoreProgressBar = (RoundProgressBar) footView.findViewById(R.id.foot_progressBar);
		loadMoreTextView.setOnClickListener(this);
		addFooterView(footView, null, false);
		// 有下一页时才由 startLoadMore() 显示
		footView.setVisibility(GONE);
	}

	private void setHeadPadding(int top) {
		headView.setPadding(headView.getPaddingLeft(), top, headView.getPaddingRight(), headView.getPaddingBottom());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// 列表在顶部时才记录起点, 之后下拉的距离决定刷新头露出多少
			if (isTop() && !isRefreshing) {
				if (!isRecored) {
					isRecored = true;
					startY = (int) ev.getY();
				}
				// Example with headHeight 60: a finger 150 px below startY gives pull 75, padding
				// +15, the release text and a full ring of 90. A 60 px drag gives pull 30, padding
				// -30 and a ring of 90*30/60 = 45. Math.max keeps upward drags at 0.
				pull = Math.max(0, ((int) ev.getY() - startY) / RATIO);
				setHeadPadding(pull - headHeight);
				refreshTextView.setText(pull > headHeight ? "松开刷新" : "下拉刷新");
				refreshProgressBar.setProgress(pull >= headHeight ? progress : progress * pull / headHeight);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 拉出整个刷新头后松开才刷新, 否则收回
			if (isRecored && !isRefreshing) {
				// The test is strictly greater, matching the release text shown while moving.
				// Without a listener the header simply collapses.
				if (pull > headHeight && refreshListener != null) {
					isRefreshing = true;
					// Padding 0 keeps the whole header visible while the refresh runs.
					setHeadPadding(0);
					refreshTextView.setText(R.string.loading);
					setAnim(refreshProgressBar, false);
					refreshListener.onRefresh();
				} else {
					setHeadPadding(-headHeight);
				}
			}
			// Reset after every lift so the next gesture records a fresh start point.
			isRecored = false;
			pull = 0;
			break;
		}
		// The event still reaches ListView, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	/** 列表是否在顶部: 收起的刷新头高度为 0, 可能不在可见子项中, 所以第 1 项顶边未越过列表顶部也算 */
	private boolean isTop() {
		return getChildCount() == 0 || getFirstVisiblePosition() <= 1 && getChildAt(0).getTop() >= getListPaddingTop();
	}

	public void setonRefreshListener(OnRefreshListener l) {
		this.refreshListener = l;
	}

	public void setonLoadMoreListener(OnLoadMoreListener l) {
		this.loadMoreListener = l;
	}

	public void onRefreshComplete() {
		isRefreshing = false;
		setHeadPadding(-headHeight);
		refreshProgressBar.setProgress(0);
		setAnim(refreshProgressBar, true);
	}

	/**
	 * Restores the footer's tap text after a page loads. The footer itself stays visible;
	 * stopLoadMore hides it.
	 */
	public void onLoadMoreComplete() {
		loadMoreTextView.setVisibility(VISIBLE);
		loadMoreProgressBar.setVisibility(GONE);
		setAnim(loadMoreProgressBar, true);
	}

	/** 没有更多数据. 请求结果为空时调用方只调用这一个方法, 所以也结束正在进行的刷新 */
	public void stopLoadMore() {
		isLoadMore = false;
		loadMoreTextView.setVisibility(View.GONE);
		footView.setVisibility(GONE);
		setAnim(loadMoreProgressBar, true);
		onRefreshComplete();
	}

	public void startLoadMore() {
		isLoadMore = true;
		loadMoreTextView.setVisibility(VISIBLE);
		loadMoreProgressBar.setVisibility(GONE);
		footView.setVisibility(VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// 只有底部的"更多"注册了点击
		loadMoreTextView.setVisibility(View.GONE);
		loadMoreProgressBar.setVisibility(VISIBLE);
		loadMoreProgressBar.setProgress(progress);
		setAnim(loadMoreProgressBar, false);
		if (loadMoreListener != null) {
			loadMoreListener.onLoadMore();
		}
	}

	/** 开始或停止圆环旋转 */
	private void setAnim(View bar, boolean isClean) {
		if (isClean) {
			bar.clearAnimation();
		} else {
			// The rotate animation is loaded anew each time it starts and runs at a constant
			// speed.
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
			anim.setInterpolator(new LinearInterpolator());
			bar.startAnimation(anim);
		}
	}
}
