// Stand-in for the backend service SDK of this project: the reply to an SMS code request.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public interface RequestSMSCodeListener {
	void done(Integer smsId, BmobException e);
}
