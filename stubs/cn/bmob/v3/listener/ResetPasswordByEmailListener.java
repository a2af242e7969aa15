// Stand-in for the backend service SDK of this project: the reply to a request.
package cn.bmob.v3.listener;

public interface ResetPasswordByEmailListener {
	void onSuccess();

	void onFailure(int code, String message);
}
