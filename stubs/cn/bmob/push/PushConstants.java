// Stand-in for the backend service SDK of this project: the broadcast a push message arrives in (the manifest registers the receiver for ACTION_MESSAGE).
package cn.bmob.push;

public class PushConstants {
	public static final String ACTION_MESSAGE = "cn.bmob.push.action.MESSAGE";
	/** The message as JSON: {"alert": text}. */
	public static final String EXTRA_PUSH_MESSAGE_STRING = "message";
}
