// Stand-in for the backend service SDK of this project: a relation field; the objectIds added here join that relation of the row on save or update.
package cn.bmob.v3.datatype;

import cn.bmob.v3.BmobObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BmobRelation implements Serializable {
	private final List<String> ids = new ArrayList<String>();

	public void add(BmobObject object) {
		ids.add(object.getObjectId());
	}

	public List<String> getObjectIds() {
		return ids;
	}
}
