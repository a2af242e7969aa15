/*
 * Stand-in for the chat app's share SDK. The chat app is a host program that is not on this
 * machine, so this stand-in only writes each registration and request to the log (tag "WXAPI")
 * and answers true.
 * The chat app's response comes back as an Intent to the app's entry activity; here that Intent
 * carries the response's error code as the int extra EXTRA_ERR_CODE ("_wxapi_baseresp_errcode",
 * values from BaseResp.ErrCode). Written from this project's callers.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	/** Intent extra (int) holding the error code of the chat app's response. */
	public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(appId);
	}

	private static class Api implements IWXAPI {
		private String appId;

		Api(String appId) {
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			Log.i("WXAPI", "registers app " + appId);
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			Log.i("WXAPI", "app " + appId + " sends " + req);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE))
				return false;
			handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK)));
			return true;
		}
	}
}
