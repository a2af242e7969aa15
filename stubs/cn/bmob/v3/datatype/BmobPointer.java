// Stand-in for the backend service SDK of this project: points at a stored object (used to query rows held in one of its relations).
package cn.bmob.v3.datatype;

import cn.bmob.v3.BmobObject;

public class BmobPointer {
	private final BmobObject object;

	public BmobPointer(BmobObject object) {
		this.object = object;
	}

	public BmobObject getObject() {
		return object;
	}
}
