/*
 * Static input checks, each a full-string regular expression match that returns false for null,
 * plus two builders of display and share text.
 */
package com.example.unknowntext.util;

public class StringUtil {
	/**
	 * 密码: 只含字母和数字,不少于6位 (登录/注册界面在6位时点亮按钮,其余字符视为特殊符号)
	 */
	public static boolean isPassWord(String psw) {
		return psw != null && psw.matches("[A-Za-z0-9]{6,}");
	}

	/**
	 * 手机号码: 以1开头的11位数字
	 */
	public static boolean isMobile(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	public static boolean isEmail(String email) {
		return email != null
				&& email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+");
	}

	/**
	 * 昵称: 只含字母、汉字、数字和下划线 (长度由EditInfoActivity另行检查)
	 */
	public static boolean isNickName(String nick) {
		return nick != null && nick.matches("[A-Za-z0-9_\\u4e00-\\u9fa5]+");
	}

	/**
	 * 没有昵称时显示的用户名: 手机号隐藏中间四位,邮箱只显示@前的部分,其余原样
	 */
	public static String userNameFormat(String username) {
		// Example: 13812345678 is a mobile number, so it keeps characters 0-2 and 7-10, giving
		// 138****5678.
		if (isMobile(username))
			return username.substring(0, 3) + "****" + username.substring(7);
		// Reached only after the email pattern matched, so the '@' exists and substring never gets
		// -1.
		if (isEmail(username))
			return username.substring(0, username.indexOf('@'));
		return username;
	}

	/**
	 * 分享文本: 正文后空出六行再接结尾,读者需点开全文才能看到结尾
	 */
	public static String createUnknownText(String text, String textend) {
		return text + "\n\n\n\n\n\n" + textend;
	}
}
