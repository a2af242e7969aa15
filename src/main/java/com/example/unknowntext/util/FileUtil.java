/*
 * Defines the external-storage image folder and names the current user's avatar file inside it.
 */
package com.example.unknowntext.util;

import android.content.Context;
import android.os.Environment;

import cn.bmob.v3.BmobUser;

import java.io.File;

public class FileUtil {
	/** SD卡上的图片目录,以/结尾 */
	public static final String MYPATHIMAGE = Environment.getExternalStorageDirectory()
			.getPath() + "/UnknownText/image/";

	static {
		// Creates the folder when the class loads; mkdirs just returns false if it already exists.
		new File(MYPATHIMAGE).mkdirs();
	}

	/**
	 * 当前用户的头像文件名 (同时确保图片目录存在)
	 */
	public static String userIconName(Context context) {
		new File(MYPATHIMAGE).mkdirs();
		// Needs a logged-in user; for example, username u1 gives u1.jpg.
		return BmobUser.getCurrentUser(context).getUsername() + ".jpg";
	}
}
