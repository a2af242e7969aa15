/*
 * Hosts the main screen, with a left sliding menu (LeftFragment) behind a content frame whose
 * fragment is swapped by switchConent, which also sets the action bar title. onCreate runs in a
 * fixed order: layout, view lookup, listeners, SDK setup, sliding menu setup (which loads
 * MainFragment), then setData, which may replace that fragment based on intent extras. The static
 * App.slippingMenuCurrentIndex is shared state: switchConent reads it to show or hide the commit
 * button, onBackPressed uses it to choose between exiting and returning home, and onDestroy resets
 * it. Touch events go to each registered MyOnTouchListener before normal dispatch.
 */
package com.example.unknowntext.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.update.BmobUpdateAgent;

import com.example.unknowntext.App;
import com.example.unknowntext.R;
import com.example.unknowntext.custom.widget.CustomProgressBar;
import com.example.unknowntext.custom.widget.ShareAlertDialog;
import com.example.unknowntext.fragment.HelpForItFragment;
import com.example.unknowntext.fragment.LeftFragment;
import com.example.unknowntext.fragment.MainFragment;
import com.example.unknowntext.fragment.SentTextFragment;
import com.example.unknowntext.util.ActivityManagerUtils;
import com.example.unknowntext.util.NetUtils;
import com.example.unknowntext.util.ToastFactory;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener {
	private Fragment mContent;

	private TextView mActionbarTitle;

	private ImageButton mCategory;
	private TextView mActionbarCommit;
	/**
	 * Set through setOnclickListener and called when the commit button is tapped; that button is
	 * visible only while App.slippingMenuCurrentIndex is 1.
	 */
	public onClickListener onclick;

	public IWXAPI wxapi;

	// 记录按下返回键的时间，防止手机在第一界面误按两次返回键导致退出程序
	private long clickTime = 0;

	/**
	 * Listeners are notified in the order they were registered; 10 is only the initial capacity.
	 */
	private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(
			10);

	public interface onClickListener {
		public void onClick();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);

		setContentView(R.layout.frament_main);

		initView();
		// Must follow initView, because it attaches listeners to the views found there.
		initListener();
		// 微信分享需要的AppID
		wxapi = WXAPIFactory.createWXAPI(this,
				"YOUR_WECHAT_APP_ID", false);
		wxapi.registerApp("YOUR_WECHAT_APP_ID");

		// 初始化BmobSDK
		Bmob.initialize(this, "YOUR_BMOB_APPLICATION_ID");

		// Runs after initView, because switchConent writes to mActionbarTitle.
		initSlidingMenu(savedInstanceState);

		// Runs after the sliding menu has shown MainFragment, so a fragment chosen from the extras
		// replaces it.
		setData();
	}

	protected void initView() {
		mActionbarTitle = (TextView) findViewById(R.id.action_main_bar_title);
		mCategory = (ImageButton) findViewById(R.id.action_main_bar_category);
		mActionbarCommit = (TextView) findViewById(R.id.action_main_bar_commit);
	}

	protected void initListener() {
		mCategory.setOnClickListener(this);
		mActionbarCommit.setOnClickListener(this);
		ActivityManagerUtils.getInstance().addActivity(this);
	}

	/**
	 * 
	 * @Title: setData @Description: 将push过来的数据转换逻辑 @Return
	 *         void返回类型
	 */
	public void setData() {
		String textString = getIntent().getStringExtra("sendText");
		if (textString != null) {
			// The index is set before switching because switchConent reads it; 1 makes the commit
			// button visible.
			App.slippingMenuCurrentIndex = 1;
			switchConent(new SentTextFragment(),
					getString(R.string.sentText));
		}

		// If both extras are present, this switch runs last and wins, leaving the index at 4 and
		// the commit button hidden.
		String helpforit = getIntent().getStringExtra("helpforit");
		if (helpforit != null) {
			App.slippingMenuCurrentIndex = 4;
			switchConent(new HelpForItFragment(),
					getString(R.string.helpforit));
		}
		if (NetUtils.isConnected(this)) {

			// Update checks are allowed on any network, but only run when NetUtils reports a
			// connection.
			BmobUpdateAgent.setUpdateOnlyWifi(false);
			BmobUpdateAgent.update(this);
		}

	}

	public void setOnclickListener(onClickListener onclick) {
		this.onclick = onclick;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_main_bar_commit:
			onclick.onClick();
			break;
		case R.id.action_main_bar_category:
			toggle();
			break;
		}
	}

	/**
	 * @param savedInstanceState
	 * 
	 * @Title: initSlidingMenu
	 * @Description: 初始化左侧菜单相关的设置
	 * @return void
	 */
	private void initSlidingMenu(Bundle savedInstanceState) {
		// Reads back the fragment stored under the "mContent" key by onSaveInstanceState.
		if (savedInstanceState != null)
			mContent = getSupportFragmentManager().getFragment(
					savedInstanceState, "mContent");
		setBehindContentView(R.layout.menu_frame_left);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new LeftFragment()).commit();
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(null);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.9f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// 设置滑动的时候，缩小右刻的比率
		sm.setBehindScrollScale(0.6f);
		// Every setup ends on MainFragment with the app name as the title; the menu index is left
		// unchanged.
		switchConent(new MainFragment(), getString(R.string.app_name));
	}

	/**
	 * 
	 * @param fragment
	 * @param title
	 *            标题
	 * @Title: switchConent
	 * @Description: 替换Fragment
	 * @return void
	 */
	public void switchConent(Fragment fragment, String title) {
		// Kept so onSaveInstanceState can store the fragment on screen. A reply that arrives while
		// the activity is stopped may switch too, so the state saved before is allowed to go.
		mContent = fragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commitAllowingStateLoss();
		getSlidingMenu().showContent();
		mActionbarTitle.setText(title);
		// For example, index 1 shows the commit button, and 0 or 4 hide it while keeping its
		// layout space.
		if (App.slippingMenuCurrentIndex == 1)
			mActionbarCommit.setVisibility(View.VISIBLE);
		else
			mActionbarCommit.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (ShareAlertDialog.mShareAlertDialog != null)
			ShareAlertDialog.mShareAlertDialog = null;
		if (CustomProgressBar.mCustomProgressBar != null)
			CustomProgressBar.mCustomProgressBar = null;
	}

	@Override
	public void onBackPressed() {
		// 如果是主页面
		if (App.slippingMenuCurrentIndex == 0) {
			// 防止误按返回键两次导致程序退出
			if (System.currentTimeMillis() - clickTime > 2000) {
				ToastFactory.getToast(this, "再按一次将退出").show();
				clickTime = System.currentTimeMillis();
			} else {
				super.onBackPressed();
			}
		} else {
			// On any other screen, back returns to MainFragment instead of leaving. The index is
			// reset before switching so that the commit button is hidden.
			Fragment mainFragment = new MainFragment();
			App.slippingMenuCurrentIndex = 0;
			switchConent(mainFragment, getString(R.string.app_name));
		}
	}

	/**
	 * 注册touch事件监听器
	 * 
	 * @param myOnTouchListener
	 */
	public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
		onTouchListeners.add(myOnTouchListener);
	}

	/**
	 * 解除所有touch事件监听器
	 */
	public void unregisterMyOnTouchListener() {
		// Removes every listener at once; a single listener cannot be removed.
		onTouchListeners.clear();
	}

	public interface MyOnTouchListener {
		public boolean onTouch(MotionEvent ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each listener sees every event first, its return value is ignored, and the event always
		// continues to normal dispatch.
		for (MyOnTouchListener listener : onTouchListeners) {
			listener.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 重设当前显示的位置标识
		App.slippingMenuCurrentIndex = 0;
	}
}
