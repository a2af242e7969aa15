// Stand-in for the backend service SDK of this project: a query over one table of the local store.
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.datatype.BmobPointer;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.*;

public class BmobQuery<T> {
	public enum CachePolicy {
		CACHE_ELSE_NETWORK, NETWORK_ELSE_CACHE
	}

	private final List<Object[]> where = new ArrayList<Object[]>(); // {operator, key, value}
	private List<BmobQuery<T>> or;
	private String order;
	private int limit = Integer.MAX_VALUE, skip;
	private List<String> include = Collections.emptyList();

	// Answers always come from the store, which keeps no cache.
	public void setCachePolicy(CachePolicy policy) {
	}

	/**
	 * Like setCachePolicy, this does nothing in this stub, since every answer is read from the
	 * store. In the SDK, which keeps a query cache, the age limits how long a cached answer is
	 * used, and clearAllCachedResults below empties that cache.
	 */
	public void setMaxCacheAge(long millis) {
	}

	public static void clearAllCachedResults(Context c) {
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setSkip(int skip) {
		this.skip = skip;
	}

	public void order(String key) {
		order = key;
	}

	public void include(String keys) {
		include = Arrays.asList(keys.split(","));
	}

	public void addWhereEqualTo(String key, Object value) {
		where.add(new Object[] { "=", key, value });
	}

	public void addWhereNotEqualTo(String key, Object value) {
		where.add(new Object[] { "!=", key, value });
	}

	public void addWhereLessThan(String key, Object value) {
		where.add(new Object[] { "<", key, value });
	}

	public void addWhereEndsWith(String key, String value) {
		where.add(new Object[] { "ends", key, value });
	}

	public void addWhereNotContainedIn(String key, Collection<?> values) {
		where.add(new Object[] { "!in", key, new JSONArray(values) });
	}

	/** Rows held in the relation named key of the pointed object. */
	public void addWhereRelatedTo(String key, BmobPointer pointer) {
		where.add(new Object[] { "related", key, pointer.getObject() });
	}

	public void or(List<BmobQuery<T>> queries) {
		or = queries;
	}

	/** A key the class has no field for matches nothing. */
	private boolean matches(Context c, JSONObject row, Set<String> known) throws Exception {
		for (Object[] w : where) {
			String op = (String) w[0], key = (String) w[1];
			Object v = row.isNull(key) ? null : row.get(key), q = w[2];
			if (op.equals("related")) {
				BmobObject o = (BmobObject) q;
				JSONObject owner = Store.find(Store.table(c, Store.tableOf(o.getClass())), "objectId", o.getObjectId());
				JSONArray ids = owner == null ? null : owner.optJSONArray(key);
				if (ids == null || !Store.has(ids, row.opt("objectId")))
					return false;
			} else if (!known.contains(key) || (op.equals("=") ? !Store.same(v, q) : op.equals("!=") ? Store.same(v, q)
					: op.equals("<") ? v == null || Store.cmp(v, q) >= 0
					: op.equals("ends") ? !(v instanceof String && ((String) v).endsWith((String) q)) : Store.has((JSONArray) q, v)))
				return false;
		}
		if (or == null)
			return true;
		for (BmobQuery<T> sub : or)
			if (sub.matches(c, row, known))
				return true;
		return false;
	}

	/** The matching rows of cls's table, ordered (descending keeps the newest first among equals) and paged. */
	List<JSONObject> rows(Context c, Class<?> cls) throws Exception {
		Set<String> known = Store.fields(cls).keySet();
		JSONArray all = Store.table(c, Store.tableOf(cls));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++)
			if (matches(c, all.getJSONObject(i), known))
				out.add(all.getJSONObject(i));
		final boolean desc = order != null && order.startsWith("-");
		final String key = order == null ? null : order.substring(desc ? 1 : 0);
		if (known.contains(key)) {
			if (desc)
				Collections.reverse(out);
			Collections.sort(out, (a, b) -> (desc ? -1 : 1) * Store.cmp(a.opt(key), b.opt(key)));
		}
		return out.subList(Math.min(skip, out.size()), (int) Math.min((long) skip + limit, out.size()));
	}

	@SuppressWarnings("unchecked")
	public void findObjects(Context c, final FindListener<T> l) {
		try {
			Class<?> cls = Store.typeArg(l);
			final List<T> list = new ArrayList<T>();
			for (JSONObject r : rows(c, cls))
				list.add((T) Store.make(c, cls, r, include));
			Store.post(() -> l.onSuccess(list));
		} catch (final Exception e) {
			Store.post(() -> l.onError(500, e.toString()));
		}
	}

	public void count(Context c, Class<T> cls, final CountListener l) {
		try {
			final int n = rows(c, cls).size();
			Store.post(() -> l.onSuccess(n));
		} catch (final Exception e) {
			Store.post(() -> l.onFailure(500, e.toString()));
		}
	}
}
