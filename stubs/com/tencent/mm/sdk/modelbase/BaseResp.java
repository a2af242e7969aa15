/*
 * Stand-in for the chat app's share SDK (the chat app is not on this machine): the chat app's
 * answer to a request. Written from this project's callers.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -1;
		int ERR_AUTH_DENIED = -2;
	}

	public int errCode;

	public BaseResp(int errCode) {
		this.errCode = errCode;
	}
}
