/*
 * Base for the app's activities: onCreate registers with the WeChat API, initializes Bmob and its
 * push service, and stores the screen size in App.w and App.h.
 */
package com.example.unknowntext;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import cn.bmob.push.BmobPush;
import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobInstallation;

import com.example.unknowntext.util.ToastFactory;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public abstract class BaseActivity extends Activity {
	public IWXAPI wxapi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxapi = WXAPIFactory.createWXAPI(this, App.WX_ID, false);
		wxapi.registerApp(App.WX_ID);
		// 初始化BmobSDK
		Bmob.initialize(this, App.BMOB_ID);
		// 使用推送服务时的初始化操作
		BmobInstallation.getCurrentInstallation(this).save();
		// 启动推送服务
		BmobPush.startWork(this, App.BMOB_ID);
		getScreenSize();
		// initView runs before initListener, so views found in initView exist by the time
		// listeners are attached to them.
		initView();
		initListener();
	}

	protected abstract void initListener();

	protected abstract void initView();

	/**
	 * Shows a toast through ToastFactory, with this activity as the context.
	 */
	public void toast(String msg) {
		ToastFactory.getToast(this, msg).show();
	}

	public void getScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		App.w = dm.widthPixels;
		App.h = dm.heightPixels;
	}
}
