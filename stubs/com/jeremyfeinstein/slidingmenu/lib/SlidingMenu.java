/*
 * Replacement for the sliding menu library (not served by any registry): a small working layout
 * that holds the content view and, over its left part, the menu ("behind") view, which is shown
 * and hidden. Written from this project's callers.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout mAbove;
	private final FrameLayout mBehind;

	private int mMode = LEFT;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	/** Width of the content left visible beside the open menu. */
	private int mBehindOffset;
	private float mFadeDegree;
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private float mBehindScrollScale;

	public SlidingMenu(Context context) {
		super(context);
		mAbove = new FrameLayout(context);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.GONE);
		// The open menu takes the touches on it, so they do not reach the content below.
		mBehind.setClickable(true);
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.LEFT));
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(Drawable d) {
		mShadowDrawable = d;
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setFadeDegree(float f) {
		mFadeDegree = f;
	}

	public void setTouchModeAbove(int i) {
		mTouchModeAbove = i;
	}

	public void setBehindScrollScale(float f) {
		mBehindScrollScale = f;
	}

	public boolean isMenuShowing() {
		return mBehind.getVisibility() == View.VISIBLE;
	}

	/** Shows the menu over the content, leaving the behind offset of the content uncovered. */
	public void showMenu() {
		ViewGroup.LayoutParams lp = mBehind.getLayoutParams();
		lp.width = Math.max(0, getResources().getDisplayMetrics().widthPixels - mBehindOffset);
		mBehind.setLayoutParams(lp);
		mBehind.setVisibility(View.VISIBLE);
	}

	/** Hides the menu. */
	public void showContent() {
		mBehind.setVisibility(View.GONE);
		// The open menu takes the touches on it, so they do not reach the content below.
		mBehind.setClickable(true);
	}

	public void toggle() {
		if (isMenuShowing())
			showContent();
		else
			showMenu();
	}

	/** A touch on the uncovered content while the menu shows closes the menu. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isMenuShowing() && ev.getAction() == MotionEvent.ACTION_DOWN
				&& ev.getX() > mBehind.getWidth()) {
			showContent();
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
