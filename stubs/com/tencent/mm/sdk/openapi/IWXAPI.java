/*
 * Stand-in for the chat app's share SDK (the chat app is not on this machine). Written from this
 * project's callers. handleIntent reads the response's error code from the int extra
 * "_wxapi_baseresp_errcode" (WXAPIFactory.EXTRA_ERR_CODE).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** Hands a request to the chat app; answers whether it was sent. */
	boolean sendReq(BaseReq req);

	/** Delivers the response carried by the Intent to the handler; false when it carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
