/*
 * Stand-in for the chat app's share SDK (the chat app is not on this machine): a share of a text
 * or of a web page, to a friend chat or to moments. Written from this project's callers.
 */
package com.tencent.mm.sdk.modelbase;

public class ShareReq extends BaseReq {
	public String title;
	public String text;
	/** The web page shared; null for a plain text share. */
	public String url;
	/** Resource id of the picture shown with a web page; 0 for none. */
	public int thumbResId;
	/** true: a friend chat; false: moments. */
	public boolean toFriend;

	@Override
	public String toString() {
		return "ShareReq{transaction=" + transaction + ", to=" + (toFriend ? "friend" : "moments")
				+ ", title=" + title + ", url=" + url + ", thumbResId=" + thumbResId
				+ ", text=" + text + "}";
	}
}
