/*
 * Stand-in for the chat app's share SDK (the chat app is not on this machine): a request sent to
 * the chat app. Written from this project's callers.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	/** Identifies the request; set by the sender. */
	public String transaction;
}
