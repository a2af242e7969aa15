/*
 * Sends share requests through the given IWXAPI: each public method fills a ShareReq with either
 * plain text or a web page with the app's icon resource, and send stamps it and returns sendReq's
 * result.
 */
package com.example.unknowntext.wxapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.ShareReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 微信分享: toFriend为true时分享给好友,false时分享到朋友圈
 */
public class WXUtils {
	private IWXAPI wxapi;

	public WXUtils(IWXAPI wxapi) {
		this.wxapi = wxapi;
	}

	/**
	 * 分享文本
	 */
	public boolean updateWXStatus(String text, String title, boolean toFriend) {
		ShareReq req = new ShareReq();
		req.text = text;
		req.title = title;
		return send(req, toFriend);
	}

	/**
	 * 分享网页: 标题、内容、地址,配以应用图标
	 */
	public boolean shareImageAndTextToWx(Context context, String content, String url,
			String title, boolean toFriend) {
		ShareReq req = new ShareReq();
		req.text = content;
		req.url = url;
		req.title = title;
		req.thumbResId = context.getApplicationInfo().icon;
		return send(req, toFriend);
	}

	private boolean send(ShareReq req, boolean toFriend) {
		// The current time in milliseconds becomes the request's transaction string.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.toFriend = toFriend;
		return wxapi.sendReq(req);
	}
}
