/*
 * Base for the app's fragments: onCreateView inflates the layout id from setLayout and repeats
 * BaseActivity's WeChat, Bmob and push setup with the host activity. It then records the screen
 * size and calls initView with the inflated view, then initListener. Helpers show or hide the soft
 * keyboard and ask a MainActivity host to swap fragments.
 */
package com.example.unknowntext;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.bmob.push.BmobPush;
import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobInstallation;

import com.example.unknowntext.activity.MainActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public abstract class BaseFragment extends Fragment {
	public IWXAPI wxapi;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the returned view is attached to the container by the
		// framework afterwards.
		View view = inflater.inflate(setLayout(), null);
		wxapi = WXAPIFactory.createWXAPI(getActivity(), App.WX_ID, false);
		wxapi.registerApp(App.WX_ID);
		// 初始化BmobSDK
		Bmob.initialize(getActivity(), App.BMOB_ID);
		// 使用推送服务时的初始化操作
		BmobInstallation.getCurrentInstallation(getActivity()).save();
		// 启动推送服务
		BmobPush.startWork(getActivity(), App.BMOB_ID);
		getScreenSize();
		initView(view);
		initListener();
		return view;
	}

	protected abstract int setLayout();

	protected abstract void initListener();

	protected abstract void initView(View view);

	public void getScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		// Uses the host activity's display, since a fragment has no window manager of its own.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		App.w = dm.widthPixels;
		App.h = dm.heightPixels;
	}

	/**
	 * 弹出输入法
	 * 
	 * @param showFlags
	 */
	protected void popupSofeInput(Context context, int showFlags) {
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard: it shows it when hidden and hides it when shown.
		// showFlags applies when showing, and 0 is passed for hide flags.
		inputMethodManager.toggleSoftInput(showFlags, 0);
	}

	/**
	 * 隐藏输入法
	 * 
	 * @param activity
	 */
	protected void hideSofeInput(Activity activity) {
		InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no focused view there is no window token to hide from, so the call is skipped and
		// the keyboard stays as it is.
		if (activity.getCurrentFocus() != null)
			im.hideSoftInputFromWindow(activity.getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 
	 * @param activity
	 *            可见
	 */
	protected void VisibleSofoInputToHide(Activity activity) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		// Changes the mode only when the window asks for a visible keyboard; the attributes object
		// is updated too, so it matches the window.
		if (params.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
		}
	}

	// 切换fragment
	protected void switchFragment(Fragment fragment, Activity activity, String tag) {
		// instanceof is already false for null, so hosts other than MainActivity are ignored and
		// no switch happens.
		if (activity != null && activity instanceof MainActivity) {
			MainActivity fca = (MainActivity) activity;
			fca.switchConent(fragment, tag);
		}
	}
}
