/*
 * Wraps a local SQLite database, reached through DBHelper, that caches logged-in user rows
 * (profile, DES-encrypted password, JPEG avatar) in a user table and per-post praise and favourite
 * flags in a main table. Access goes through a lazily created singleton, but most public methods
 * end by calling onDestory, which closes the helper and clears the singleton. Callers therefore
 * fetch an instance with getInstance before each operation. isExistUser, isPraise and isFav leave
 * the helper open, which lets the write methods call isExistUser first and close only after
 * writing.
 */
package com.example.unknowntext.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.unknowntext.data.Comment;
import com.example.unknowntext.data.MainData;
import com.example.unknowntext.data.User;
import com.example.unknowntext.util.DesUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * <p>
 * 文件描述：数据库操作工具类
 * </p>
 */
public class DatabaseUtil {
	/**
	 * Cleared by onDestory, so after every closing call getInstance builds a new object with a new
	 * DBHelper.
	 */
	private static DatabaseUtil instance; // 单例
	private DBHelper dbHelper; // 数据库管理帮助类

	/**
	 * Synchronized so two threads cannot both see null and build separate instances; the Context
	 * is used only on creation, and later calls ignore the one passed.
	 */
	public static synchronized DatabaseUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseUtil(context);
		}
		return instance;
	}

	private DatabaseUtil(Context context) {
		// 创建数据库
		dbHelper = new DBHelper(context);
	}

	/**
	 * 销毁单例并关闭数据库
	 */
	public static void destory() {
		if (instance != null) {
			instance.onDestory();
		}
	}

	/**
	 * 销毁所有
	 */
	public void onDestory() {
		// Clearing the static reference means the next getInstance starts over, since this
		// object's helper becomes null just below.
		instance = null;
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
	}

	/**
	 * 用于插入或修改用户头像 若用户已经存在，则执行修改 反之则执行插入
	 * 
	 * @param userbitmap
	 * @param username
	 */
	public void insertUserIcon(Bitmap userbitmap, String username) {
		// 压缩图库头像
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 转换成JPEG格式，质量参数为100
		userbitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		String where = "userid = ?"; // 条件
		// 使用ContentValues对象存储要添加的内容
		ContentValues conv = new ContentValues();
		// The whole picture, compressed at quality 100, is stored as one blob in the headpic
		// column.
		conv.put("headpic", baos.toByteArray());

		// Upsert keyed by userid: an existing row keeps its other columns and gets only the new
		// picture, while a new row holds just userid and headpic.
		if (isExistUser(username)) { // 若用户已经存在
			// 修改头像
			dbHelper.update("user", conv, where, new String[] { username });
		} else { // 若用户不存在
			// 添加头像
			conv.put("userid", username);
			dbHelper.insert("user", null, conv);
		}
		onDestory();
	}

	/**
	 * 用于查询用户头像
	 */
	public Bitmap queryUserIcon(String username) {
		// Stays null when no row matches or the row has no picture, and is returned that way.
		Bitmap bitmap = null;
		// 用户条件
		String where = "userid = ?";
		Cursor cursor = dbHelper.query("user", null, where,
				new String[] { username }, null, null, null);
		// 判断是否查询到数据
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Only the first matching row is read.
			byte[] headpic = cursor.getBlob(cursor
					.getColumnIndex("headpic"));
			// 判断是否读取到头像数据
			if (headpic == null) {
				onDestory();
			} else {
				// 将二进制数据流转化为图片
				bitmap = BitmapFactory.decodeByteArray(headpic, 0, headpic.length);
				onDestory();
			}
		} else {
			onDestory();
			onDestory();
		}
		if (cursor != null)
			cursor.close();
		return bitmap;
	}

	/**
	 * 用以查询已存在的用户信息
	 * 
	 * @param username
	 */
	public User queryUser(String username) {
		// Returned even when nothing matches, so a missing user comes back as an empty User rather
		// than null.
		User user = new User();
		String where = "userid = ?"; // 条件
		Cursor cursor = dbHelper.query("user", null, where,
				new String[] { username }, null, null, null);
		// 判断是否查询到数据
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			user.setUsername(cursor.getString(cursor
					.getColumnIndex("userid")));
			user.setNick(cursor.getString(cursor
					.getColumnIndex("nick")));
			user.setEmail(cursor.getString(cursor
					.getColumnIndex("email")));
			// 手机号码超出int范围，按字符串读取
			String phone = cursor.getString(cursor
					.getColumnIndex("phone"));
			// A null column becomes an empty string, so callers never see a null phone.
			user.setMobilePhoneNumber(phone == null ? "" : phone);
			// InertUser stores sex as 1 or 0; any non-zero value reads as true.
			user.setSex(cursor.getInt(cursor.getColumnIndex("sex")) != 0);
			// psw holds the text written by InertUser through DesUtil.encrypt; if decryption
			// throws, the error is only printed and the password stays unset.
			try {
				user.setPassword(DesUtil.decrypt(cursor.getString(cursor
						.getColumnIndex("psw")), "DES_KEY_PLACEHOLDER"));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (cursor != null)
			cursor.close();
		onDestory();
		return user;
	}

	/**
	 * 存入或更新用户信息
	 * 
	 * @param user
	 * @param psw
	 */
	public void InertUser(User user, String psw) {
		String where = "userid = ?"; // 条件
		ContentValues conv = new ContentValues();
		// headpic is not among these values, so an update for a returning user keeps the avatar
		// saved by insertUserIcon.
		conv.put("objectid", user.getObjectId());
		conv.put("userid", user.getUsername());
		try {
			// If encryption throws, psw is left out: an insert then stores no password, and an
			// update keeps the old one.
			conv.put("psw",
					DesUtil.encrypt(psw, "DES_KEY_PLACEHOLDER"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stored as 1 or 0 to match the non-zero test in queryUser.
		conv.put("sex", user.isSex() ? 1 : 0);
		conv.put("phone",
				user.getMobilePhoneNumber() == null ? "" : user
						.getMobilePhoneNumber()); // 此处应该不会出现空，但是为了严谨起见
		conv.put("email",
				user.getEmail() == null ? "" : user.getEmail());
		conv.put("signature",
				user.getSignature() == null ? "" : user.getSignature());
		conv.put("nick", user.getNick() == null ? "" : user.getNick());

		if (isExistUser(user.getUsername())) { // 用户曾经登陆过，更改用户数据
			dbHelper.update("user", conv, where,
					new String[] { user.getUsername() });
		} else { // 第一次登陆或清过缓存，插入用户数据
			dbHelper.insert("user", null, conv);
		}
		onDestory();
	}

	/**
	 * 判断本地是否存在该用户
	 * 
	 * @param userName
	 * @return
	 */
	public boolean isExistUser(String userName) {
		boolean isExist = false;
		// 用户条件
		String where = "userid = ?";
		Cursor cursor = dbHelper.query("user", null, where,
				new String[] { userName }, null, null, null);
		// 判断是否查询到数据
		if (cursor != null && cursor.getCount() > 0) {
			isExist = true;
			cursor.moveToFirst();
		}
		if (cursor != null)
			cursor.close();
		return isExist;
	}

	/**
	 * 记录点赞
	 * 
	 * @param data
	 */
	public void insertPraise(MainData data) {

		// Flags live in the main table, keyed by post id plus a suffix; for example, id abc
		// becomes abcispraise, so a post's praise row and favourite row never share a key.
		ContentValues conv = new ContentValues();
		conv.put("ispraise", 1);
		conv.put("objectid", data.getObjectId() + "ispraise");

		// 添加进数据库
		dbHelper.insert("main", null, conv);
		onDestory();
	}

	/**
	 * 点击收藏
	 * 
	 * @param data
	 */
	public void insertFav(Comment data) {

		ContentValues conv = new ContentValues();
		// Same keying as insertPraise with the isfav suffix, for example abcisfav.
		conv.put("objectid", data.getObjectId() + "isfav");
		conv.put("isfav", 1);

		dbHelper.insert("main", null, conv);
		onDestory();
	}

	/**
	 * 查询是否已经点赞过
	 * 
	 * @param data
	 * @return
	 */
	public boolean isPraise(MainData data) {
		// 查询用户是否点过赞
		String where = "objectid = ?"; // 条件
		// Looks up the suffixed key written by insertPraise; unlike the write methods, this one
		// leaves the helper open.
		Cursor cursor = dbHelper.query("main", null, where,
				new String[] { data.getObjectId() + "ispraise" }, null, null,
				null);
		// 判断是否查询到数据
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			int count = cursor.getInt(cursor
					.getColumnIndex("ispraise"));
			cursor.close();
			// Only a stored value of exactly 1 counts; any other value, or no row, gives false.
			if (count == 1) {
				return true;
			}
		} else if (cursor != null)
			cursor.close();
		return false;
	}

	/**
	 * 查询是否已收藏过
	 * 
	 * @param data
	 * @return
	 */
	public boolean isFav(Comment data) {
		// 查询用户是否收藏过
		String where = "objectid = ?"; // 条件
		Cursor cursor = dbHelper.query("main", null, where,
				new String[] { data.getObjectId() + "isfav" }, null, null,
				null);
		// 判断是否查询到数据
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Mirrors isPraise, using the isfav key and column.
			int count = cursor.getInt(cursor.getColumnIndex("isfav"));
			cursor.close();
			if (count == 1) {
				return true;
			}
		} else if (cursor != null)
			cursor.close();
		return false;
	}

}
