/*
 * Creates a new WeChat API handle each time its broadcast arrives and registers the app id with
 * it.
 */
package com.example.unknowntext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, App.WX_ID);
		
		// 将该app注册到微信
		msgApi.registerApp(App.WX_ID);
	}
}
