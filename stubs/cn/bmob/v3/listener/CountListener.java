// Stand-in for the backend service SDK of this project: the reply to a count.
package cn.bmob.v3.listener;

public interface CountListener {
	void onSuccess(int count);

	void onFailure(int code, String message);
}
