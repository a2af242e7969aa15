/*
 * Builds one equal-width text tab per ViewPager page, using the adapter's page titles, and keeps
 * the selected page's tab in the highlight colour. setViewPager needs the pager's adapter already
 * set. It rebuilds the tabs from scratch and stores the pager in a static field, so setCurrentPage
 * can switch pages from anywhere.
 */
package com.example.unknowntext.custom.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.unknowntext.R;

/**
 * ViewPager 上方的标签栏: 每页一个标签(标题取自适配器的 getPageTitle), 点击标签切换页面, 当前页标签高亮
 */
public class PagerSlidingTabStrip extends LinearLayout {
	/** 最近一次绑定的 ViewPager, 供 setCurrentPage 切换 */
	private static ViewPager mPager;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// Cleared first so that a repeated call, such as the one from onResume, does not add
		// duplicate tabs.
		removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int page = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentPage(page);
				}
			});
			// Width 0 with weight 1 splits the strip evenly; three pages give each tab one third.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// This replaces any page-change listener already set on the pager.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Highlights the starting page, because onPageSelected fires only on later changes.
		selectTab(pager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(getResources().getColor(i == position ? R.color.myblue : R.color.gray));
		}
	}

	/** 切换到第 page 页(0 登录, 1 注册, 2 找回密码) */
	public static void setCurrentPage(int page) {
		mPager.setCurrentItem(page);
	}
}
