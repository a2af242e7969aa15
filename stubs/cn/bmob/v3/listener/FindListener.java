// Stand-in for the backend service SDK of this project: the reply to a query; T names the table.
package cn.bmob.v3.listener;

import java.util.List;

public interface FindListener<T> {
	void onSuccess(List<T> list);

	void onError(int code, String message);
}
