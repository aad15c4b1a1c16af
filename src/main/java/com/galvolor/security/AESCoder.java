/*
 * Encrypts strings with AES in ECB mode with PKCS5 padding, returns Base64 text, and reverses the
 * process. Text is converted with the platform default charset in both directions, so a round trip
 * relies on both sides sharing that charset. Cipher failures are logged and replaced by a
 * SecurityException whose message carries no cause.
 */
package com.galvolor.security;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** AES 加解密工具
 *
 *
 */
public class AESCoder {
	private static Log log = LogFactory.getLog(AESCoder.class);
	/** 金鑰算法 */
	private static final String KEY_ALGORITHM = "AES";
    /** 加密/解密算法 / 工作模式 / 填充方式 */
	private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";
	
	/** AES加密
	 * 
	 * @param data 明文
	 * @param key
	 * @return
	 * @throws SecurityException
	 */
	public static String encrypt(String data, byte[] key) throws SecurityException {
		return encrypt(data, key, false);
	}
	/** AES加密
	 * 
	 * @param data 明文
	 * @param key
	 * @param urlSafe 是否 URL Safe
	 * @return
	 * @throws SecurityException
	 */
	public static String encrypt(String data, byte[] key, boolean urlSafe) throws SecurityException {
		if (data == null) {
			throw new SecurityException("加密失敗!內容不存在!");
		}
		byte[] crypt = crypt(data.getBytes(), key, Cipher.ENCRYPT_MODE);
		if (urlSafe) {
			// URL-safe output drops the padding: a 5-byte plaintext pads to one 16-byte block,
			// which gives 24 standard characters or 22 URL-safe ones.
			return Base64.encodeBase64URLSafeString(crypt);
		}
		return Base64.encodeBase64String(crypt);
	}
	
	/** AES解密
	 * 
	 * @param data 密文
	 * @param key
	 * @return
	 * @throws SecurityException
	 */
	public static String decrypt(String data, byte[] key) throws SecurityException {
		if (data == null) {
			throw new SecurityException("解密失敗!內容不存在!");
		}
		// decodeBase64 accepts both alphabets, so decrypt needs no urlSafe flag.
		return new String(crypt(Base64.decodeBase64(data), key, Cipher.DECRYPT_MODE));
	}
	
	private static byte[] crypt(byte[] data, byte[] key, int mode) throws SecurityException {
		// A null or empty key makes SecretKeySpec throw IllegalArgumentException here, outside the
		// try, so that error is not wrapped.
		Key secretKey = generateKey(key);
		Cipher cipher = getCipher();
		try {
			cipher.init(mode, secretKey);
			return cipher.doFinal(data);
		} catch (Exception e) {
			log.error(e);
			throw new SecurityException("加解密失敗!");
		}
	}
	
	private static Key generateKey(byte[] key) throws SecurityException {
		/* 還原密鑰 */
        return new SecretKeySpec(key, KEY_ALGORITHM);
	}
	
	private static Cipher getCipher() throws SecurityException {
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		} catch (Exception e) {
			log.error(e);
			throw new SecurityException("加解密失敗!");
		}
		return cipher;
	}
}
