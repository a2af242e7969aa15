/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding, carrying the ciphertext
 * as Base64 without line breaks. Both directions build the cipher the same way from the key's
 * UTF-8 bytes, so decrypt reverses encrypt only with the same key.
 */
package com.example.unknowntext.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtil {
	private static final String CHARSET = "UTF-8";

	/**
	 * DES加密,返回Base64文本 (密钥取前8个字节)
	 */
	public static String encrypt(String data, String key) throws Exception {
		byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(CHARSET));
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * 解密encrypt得到的Base64文本
	 */
	public static String decrypt(String data, String key) throws Exception {
		byte[] bytes = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
		return new String(bytes, CHARSET);
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(key.getBytes(CHARSET))));
		return cipher;
	}
}
