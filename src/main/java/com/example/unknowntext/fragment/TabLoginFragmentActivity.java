/*
 * Hosts the login, register and password-recovery fragments in a ViewPager under a tab strip.
 * Fragments and titles are index-aligned, so page i uses fragments[i] and titles[i], and the
 * string array needs at least three entries. The strip is bound in onResume, and onStop releases
 * the shared progress dialog.
 */
package com.example.unknowntext.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.example.unknowntext.R;
import com.example.unknowntext.custom.widget.CustomProgressBar;
import com.example.unknowntext.custom.widget.PagerSlidingTabStrip;

/**
 * 登录界面: 标签栏下的 ViewPager 依次为登录(0)、注册(1)、找回密码(2), 登录成功后由 LoginFragment 关闭本界面
 */
public class TabLoginFragmentActivity extends FragmentActivity {
	private PagerSlidingTabStrip mTabs;
	private ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_login);
		mTabs = (PagerSlidingTabStrip) findViewById(R.id.tab_login_tabs);
		mPager = (ViewPager) findViewById(R.id.tab_login_pager);
		// Created once per onCreate; the adapter hands out these instances by position.
		final Fragment[] fragments = { new LoginFragment(), new RegisterFragment(), new ForgetPswFragment() };
		final String[] titles = getResources().getStringArray(R.array.tab_login_titles);
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				// PagerSlidingTabStrip reads these titles when it builds the tabs.
				return titles[position];
			}
		});
		findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到前台重新绑定, PagerSlidingTabStrip.setCurrentPage 切换的总是当前这个界面的 ViewPager
		mTabs.setViewPager(mPager);
	}

	@Override
	protected void onStop() {
		// Clears the shared progress dialog so the next screen builds its own.
		if (CustomProgressBar.mCustomProgressBar != null) {
			CustomProgressBar.mCustomProgressBar = null;
		}
		super.onStop();
	}
}
