/*
 * Holds the permission name used by the Bmob push service.
 */
package com.example.unknowntext;

public final class Manifest {
	public static final class permission {
		public static final String push = "cn.bmob.permission.push";
	}
}
