/*
 * Checks StringUtil's rules by example: passwords, mobile numbers, emails and nicknames against
 * strings that pass and fail, then how a username is shown and how a post's two parts are joined.
 */
package com.example.unknowntext.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The input rules the account, post and profile screens check before they send anything. */
public class StringUtilTest {

	@Test
	public void inputRulesAndNameFormats() {
		// Six letters and digits pass; five characters, an underscore, or null fail.
		assertTrue(StringUtil.isPassWord("abc123"));
		assertFalse(StringUtil.isPassWord("abc12"));
		assertFalse(StringUtil.isPassWord("abc_123"));
		assertFalse(StringUtil.isPassWord(null));

		// Eleven digits starting with 1 pass; ten, twelve, or a leading 2 fail.
		assertTrue(StringUtil.isMobile("13800000000"));
		assertFalse(StringUtil.isMobile("1380000000"));
		assertFalse(StringUtil.isMobile("138000000000"));
		assertFalse(StringUtil.isMobile("23800000000"));

		assertTrue(StringUtil.isEmail("a.b@mail.example.com"));
		assertFalse(StringUtil.isEmail("a@example"));
		assertFalse(StringUtil.isEmail("@example.com"));
		assertFalse(StringUtil.isEmail("13800000000"));

		assertTrue(StringUtil.isNickName("小明_007"));
		assertFalse(StringUtil.isNickName("小 明"));
		assertFalse(StringUtil.isNickName(""));

		// A mobile keeps its first three and last four digits, an email keeps the part before @,
		// and any other name is unchanged.
		assertEquals("138****5678", StringUtil.userNameFormat("13812345678"));
		assertEquals("tom", StringUtil.userNameFormat("tom@example.com"));
		assertEquals("tom", StringUtil.userNameFormat("tom"));

		// The two parts are joined by six newlines.
		assertEquals("开头\n\n\n\n\n\n结尾", StringUtil.createUnknownText("开头", "结尾"));
	}
}
