// Stand-in for the backend service SDK of this project: the local store behind it. Each table is a JSON
// array in <files dir>/store/<table>.json (seeded from seed.json on first use); rows map to objects by field
// name; replies go to the main thread later.
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.datatype.BmobRelation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.*;
import java.lang.reflect.*;
import java.text.SimpleDateFormat;
import java.util.*;

public final class Store {
	/** The Application whose push service was started (BmobPush.startWork). */
	public static Object pushStarted;

	public static SharedPreferences prefs(Context c) {
		return c.getSharedPreferences("store", Context.MODE_PRIVATE);
	}

	public static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String newId() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
	}

	public static synchronized File dir(Context c) throws Exception {
		File d = new File(c.getFilesDir(), "store");
		if (!d.isDirectory()) {
			JSONObject seed = new JSONObject(read(Store.class.getResourceAsStream("seed.json")));
			d.mkdirs();
			for (Iterator<String> i = seed.keys(); i.hasNext();) {
				String t = i.next();
				if (seed.optJSONArray(t) != null)
					write(c, t, seed.getJSONArray(t));
			}
		}
		return d;
	}

	public static synchronized JSONArray table(Context c, String name) throws Exception {
		File f = new File(dir(c), name + ".json");
		return f.exists() ? new JSONArray(read(new FileInputStream(f))) : new JSONArray();
	}

	public static synchronized void write(Context c, String name, JSONArray rows) throws Exception {
		copy(new ByteArrayInputStream(rows.toString().getBytes("UTF-8")), new FileOutputStream(new File(dir(c), name + ".json")));
	}

	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toString("UTF-8");
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;)
				out.write(b, 0, n);
		} finally {
			in.close();
			out.close();
		}
	}

	public static JSONObject find(JSONArray rows, String key, Object value) {
		for (int i = 0; i < rows.length(); i++)
			if (same(rows.optJSONObject(i).opt(key), value))
				return rows.optJSONObject(i);
		return null;
	}

	static boolean has(JSONArray a, Object v) {
		for (int i = 0; i < a.length(); i++)
			if (same(a.opt(i), v))
				return true;
		return false;
	}

	/** A pointer compares by objectId, numbers by value. */
	static Object norm(Object v) {
		return v instanceof BmobObject ? ((BmobObject) v).getObjectId() : v instanceof Number ? (Object) ((Number) v).doubleValue()
				: v == JSONObject.NULL ? null : v;
	}

	static boolean same(Object a, Object b) {
		a = norm(a);
		return a != null && a.equals(norm(b));
	}

	static int cmp(Object a, Object b) {
		a = norm(a);
		b = norm(b);
		if (a == null || b == null)
			return a == b ? 0 : a == null ? -1 : 1;
		return a instanceof Double && b instanceof Double ? Double.compare((Double) a, (Double) b) : a.toString().compareTo(b.toString());
	}

	public static String tableOf(Class<?> c) {
		return BmobUser.class.isAssignableFrom(c) ? "_User" : BmobInstallation.class.isAssignableFrom(c) ? "_Installation" : c.getSimpleName();
	}

	/** The object's own non-static, non-transient fields, walking up the class hierarchy. */
	static Map<String, Field> fields(Class<?> c) {
		Map<String, Field> m = new LinkedHashMap<String, Field>();
		for (; c != Object.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !f.isSynthetic()) {
					f.setAccessible(true);
					m.put(f.getName(), f);
				}
		return m;
	}

	/** Writes the set fields into the row: pointers by objectId, relations add their ids, an increment adds to the stored value (over the field). */
	static void apply(JSONObject row, BmobObject o) throws Exception {
		for (Field f : fields(o.getClass()).values()) {
			Object v = f.get(o);
			if (v instanceof BmobRelation) {
				JSONArray a = row.optJSONArray(f.getName());
				row.put(f.getName(), a = a == null ? new JSONArray() : a);
				for (String id : ((BmobRelation) v).getObjectIds())
					if (!has(a, id))
						a.put(id);
			} else if (v != null && (o.increments == null || !o.increments.containsKey(f.getName())))
				row.put(f.getName(), v instanceof BmobObject ? ((BmobObject) v).getObjectId() : v);
		}
		if (o.increments != null)
			for (Map.Entry<String, Number> e : o.increments.entrySet())
				row.put(e.getKey(), row.optLong(e.getKey()) + e.getValue().longValue());
		o.increments = null;
	}

	/** An object of class c from a row; pointers named in include ("a", "a.b") come back whole, others carry only their objectId. */
	@SuppressWarnings("unchecked")
	public static <T> T make(Context c, Class<T> cls, JSONObject row, List<String> include) throws Exception {
		T o = null;
		for (Constructor<?> k : cls.getDeclaredConstructors()) {
			Class<?>[] p = k.getParameterTypes();
			if (p.length == 0 || p.length == 1 && p[0] == cls.getEnclosingClass()) {
				k.setAccessible(true);
				o = (T) k.newInstance(new Object[p.length]);
			}
		}
		for (Field f : fields(cls).values()) {
			String n = f.getName();
			Object v = row.isNull(n) ? null : row.get(n);
			Class<?> t = f.getType();
			if (v == null || n.equals("password") || t == BmobRelation.class)
				continue;
			if (BmobObject.class.isAssignableFrom(t)) {
				List<String> sub = new ArrayList<String>();
				boolean whole = false;
				for (String s : include)
					if (s.equals(n) || s.startsWith(n + ".")) {
						whole = true;
						if (s.length() > n.length())
							sub.add(s.substring(n.length() + 1));
					}
				JSONObject r = whole ? find(table(c, tableOf(t)), "objectId", v) : null;
				v = make(c, t, r != null ? r : new JSONObject().put("objectId", v), sub);
			} else if (t == Integer.class || t == int.class)
				v = ((Number) v).intValue();
			f.set(o, v);
		}
		return o;
	}

	/** The row class a listener names: new FindListener<MainData>() {...} gives MainData. */
	static Class<?> typeArg(Object listener) {
		for (Type t : listener.getClass().getGenericInterfaces())
			if (t instanceof ParameterizedType)
				return (Class<?>) ((ParameterizedType) t).getActualTypeArguments()[0];
		return null;
	}

	/** Keeps the logged-in user's row (without password) as the current user. */
	static void cacheUser(Context c, JSONObject row) throws Exception {
		JSONObject u = new JSONObject(row.toString());
		u.remove("password");
		prefs(c).edit().putString("user", u.toString()).commit();
	}
}
