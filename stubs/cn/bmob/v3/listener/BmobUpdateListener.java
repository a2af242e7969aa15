// Stand-in for the backend service SDK of this project: the result of an update check: 0 with the newer version, 1 when there is none.
package cn.bmob.v3.listener;

import cn.bmob.v3.update.UpdateResponse;

public interface BmobUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse response);
}
