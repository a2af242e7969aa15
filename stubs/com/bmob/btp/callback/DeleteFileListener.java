// Stand-in for the backend service SDK of this project: the reply to a file deletion.
package com.bmob.btp.callback;

public interface DeleteFileListener {
	void onSuccess();

	void onError(int code, String message);
}
