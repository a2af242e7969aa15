// Stand-in for the backend service SDK of this project: a stored object, one row of the table named after its class.
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BmobObject implements Serializable {
	private String objectId, createdAt, updatedAt;
	transient Map<String, Number> increments;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void increment(String key) {
		increment(key, 1);
	}

	public void increment(String key, Number amount) {
		if (increments == null)
			increments = new HashMap<String, Number>();
		increments.put(key, amount);
		// The object's own count goes up at once too: callers show it right after (a comment's likes) or take it back on failure.
		try {
			java.lang.reflect.Field f = Store.fields(getClass()).get(key);
			if (f != null && f.getType() == Integer.class)
				f.set(this, (f.get(this) == null ? 0 : (Integer) f.get(this)) + amount.intValue());
		} catch (IllegalAccessException e) {
		}
	}

	/** Adds this object as a new row and returns it. */
	JSONObject insert(Context c) throws Exception {
		String t = Store.tableOf(getClass());
		JSONArray rows = Store.table(c, t);
		if (objectId == null)
			objectId = Store.newId();
		createdAt = updatedAt = Store.now();
		JSONObject row = new JSONObject();
		Store.apply(row, this);
		Store.write(c, t, rows.put(row));
		return row;
	}

	public void save(Context c) {
		save(c, null);
	}

	public void save(Context c, final SaveListener l) {
		try {
			insert(c);
			if (l != null)
				Store.post(l::onSuccess);
		} catch (final Exception e) {
			if (l != null)
				Store.post(() -> l.onFailure(500, e.toString()));
		}
	}

	public void update(Context c) {
		update(c, objectId, null);
	}

	/** Writes the set fields, increments and relation members into the row with that objectId. */
	public void update(Context c, final String id, final UpdateListener l) {
		try {
			String t = Store.tableOf(getClass());
			JSONArray rows = Store.table(c, t);
			JSONObject row = Store.find(rows, "objectId", id);
			if (row == null) {
				if (l != null)
					Store.post(() -> l.onFailure(101, "no object " + id));
				return;
			}
			String created = row.optString("createdAt");
			Store.apply(row, this);
			row.put("objectId", id).put("createdAt", created).put("updatedAt", Store.now());
			Store.write(c, t, rows);
			BmobUser me = BmobUser.getCurrentUser(c);
			if (t.equals("_User") && me != null && id.equals(me.getObjectId()))
				Store.cacheUser(c, row);
			if (l != null)
				Store.post(l::onSuccess);
		} catch (final Exception e) {
			if (l != null)
				Store.post(() -> l.onFailure(500, e.toString()));
		}
	}

	public void deleteBatch(Context c, List<BmobObject> objects, final DeleteListener l) {
		try {
			for (BmobObject o : objects) {
				String t = Store.tableOf(o.getClass());
				JSONArray rows = Store.table(c, t);
				for (int i = rows.length() - 1; i >= 0; i--)
					if (Store.same(rows.getJSONObject(i).opt("objectId"), o.objectId))
						rows.remove(i);
				Store.write(c, t, rows);
			}
			Store.post(l::onSuccess);
		} catch (final Exception e) {
			Store.post(() -> l.onFailure(500, e.toString()));
		}
	}
}
