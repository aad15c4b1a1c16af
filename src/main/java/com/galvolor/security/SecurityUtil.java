/*
 * Turns a properties value written as ENC(ciphertext) into plain text with AESCoder and the fixed
 * AES_KEY, and returns any other value unchanged.
 */
package com.galvolor.security;

import com.galvolor.exception.GalvolorUncheckedException;

/** properties 加密值的解密
 *
 * 加密值寫成 ENC(密文)，密文由 AESCoder.encrypt(明文, SecurityUtil.AES_KEY) 產生
 */
public class SecurityUtil {
	/** properties 加解密金鑰 (16 bytes) */
	public static final byte[] AES_KEY = "GalvolorPropKey!".getBytes();
	private static final String PREFIX = "ENC(";
	private static final String SUFFIX = ")";

	/** 解密 ENC(...) 的值，其餘原樣回傳 */
	public static String securityProperty(String value) {
		// Both markers are needed: null, plain text, or ENC(abc without the closing bracket comes
		// back as it is.
		if (value == null || !value.startsWith(PREFIX) || !value.endsWith(SUFFIX)) {
			return value;
		}
		try {
			// Strips the four-character prefix and one-character suffix, so ENC(xyz) decrypts xyz.
			return AESCoder.decrypt(value.substring(PREFIX.length(), value.length() - SUFFIX.length()), AES_KEY);
		} catch (SecurityException e) {
			// Decryption failure is rethrown unchecked, keeping the SecurityException as its
			// cause.
			throw new GalvolorUncheckedException("properties解密失敗!", e);
		}
	}
}
