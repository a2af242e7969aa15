/*
 * Keeps one-shot flags and a growing set of post ids in the private preferences file
 * "unknowntext"; every write uses commit, which finishes before returning.
 */
package com.example.unknowntext.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class Sputil {
	private static final String KEY_FIRST_REFRESH = "firstrefresh";
	private static final String KEY_HELP_FOR_IT = "helpforit";
	private SharedPreferences sp;

	public Sputil(Context context) {
		sp = context.getSharedPreferences("unknowntext", Context.MODE_PRIVATE);
	}

	/**
	 * 记录本次调用,第一次返回false,之后返回true
	 */
	public boolean isFirstRefresh() {
		return isExistCache(KEY_FIRST_REFRESH);
	}

	/**
	 * 记录key,第一次返回false,之后返回true
	 */
	public boolean isExistCache(String key) {
		boolean exist = sp.getBoolean(key, false);
		// Only a first call writes, so each key reads false once, then true on every later call.
		if (!exist)
			sp.edit().putBoolean(key, true).commit();
		return exist;
	}

	/**
	 * 已表态或跳过的审核段子id
	 */
	public Set<String> getHelpForIt() {
		// Returned as a copy, so setHelpForIt can add to it without changing the set the
		// preferences hold.
		return new HashSet<String>(sp.getStringSet(KEY_HELP_FOR_IT, new HashSet<String>()));
	}

	public void setHelpForIt(String objectId) {
		Set<String> ids = getHelpForIt();
		ids.add(objectId);
		sp.edit().putStringSet(KEY_HELP_FOR_IT, ids).commit();
	}
}
