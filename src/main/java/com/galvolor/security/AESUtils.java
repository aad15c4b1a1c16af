/*
 * Byte-level AES helper that uses the same transformation as AESCoder, so its raw ciphertext
 * matches what AESCoder Base64-encodes. generateKey returns a fresh 16-byte key. Every failure,
 * including a wrong key length, is rethrown as the unchecked AESException.
 */
package com.galvolor.security;

import com.galvolor.exception.AESException;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final String ALGORITHM = "AES";
	/**
	 * 128 bits gives 16-byte keys, a length that encrypt and decrypt accept.
	 */
	private static final int KEY_SIZE = 128;
	
	public static byte[] generateKey() {
		try {
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			KeyGenerator keyG = KeyGenerator.getInstance("AES");
			keyG.init(KEY_SIZE, random);
			SecretKey secuK = keyG.generateKey();
			return secuK.getEncoded();
		} catch (Throwable e) {
			throw new AESException("AES產製金鑰錯誤", e);
		}
	}
	
	public static byte[] encrypt(byte[] key, byte[] data) {
		try {
			SecretKeySpec spec = new SecretKeySpec(key, ALGORITHM);
			// A fresh Cipher on each call keeps these static methods independent of one another.
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, spec);
			return cipher.doFinal(data);
		} catch (Throwable e) {
			throw new AESException(e);
		}
	}
	
	public static byte[] decrypt(byte[] key, byte[] data) {
		try {
			SecretKey spec = new SecretKeySpec(key, ALGORITHM);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, spec);
			return cipher.doFinal(data);
		} catch (Throwable e) {
			throw new AESException(e);
		}
	}
}
