// Stand-in for the backend service SDK of this project: the reply to a login: the user (of class T) or an exception.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public interface LogInListener<T> {
	void done(T user, BmobException e);
}
