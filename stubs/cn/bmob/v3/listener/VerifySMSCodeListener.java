// Stand-in for the backend service SDK of this project: the reply to a request; e is null on success.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public interface VerifySMSCodeListener {
	void done(BmobException e);
}
