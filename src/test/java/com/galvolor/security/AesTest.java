/*
 * Checks AESCoder string encryption in plain and URL-safe Base64 and its refusal of null data. It
 * also checks AESUtils byte-array encryption with a generated key and with a wrong key.
 */
package com.galvolor.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.galvolor.exception.AESException;

import org.junit.Test;

public class AesTest {
	/**
	 * Sixteen ASCII characters give sixteen bytes, the same length generateKey returns.
	 */
	private static final byte[] KEY = "0123456789abcdef".getBytes();

	@Test
	public void aesCoderRoundTripsTextInBothForms() throws Exception {
		String text = "差勤 report ?>?>?>";
		String encrypted = AESCoder.encrypt(text, KEY);
		assertEquals(text, AESCoder.decrypt(encrypted, KEY));
		String urlSafe = AESCoder.encrypt(text, KEY, true);
		// The same text and key encrypt to the same ciphertext both times. The URL-safe form swaps
		// + for - and / for _ and drops = padding, and decrypt accepts either form.
		assertEquals(encrypted.replace('+', '-').replace('/', '_').replace("=", ""), urlSafe);
		assertEquals(text, AESCoder.decrypt(urlSafe, KEY));
	}

	@Test
	public void aesCoderRefusesNullData() {
		assertThrows(SecurityException.class, () -> AESCoder.encrypt(null, KEY));
		assertThrows(SecurityException.class, () -> AESCoder.decrypt(null, KEY));
	}

	@Test
	public void aesUtilsKeyEncryptsBytes() {
		byte[] key = AESUtils.generateKey();
		assertEquals(16, key.length);
		byte[] data = {0, 1, 2, -1, 127};
		assertArrayEquals(data, AESUtils.decrypt(key, AESUtils.encrypt(key, data)));
	}

	@Test
	public void aesUtilsWrongKeyGivesAesException() {
		byte[] encrypted = AESUtils.encrypt(KEY, "payload".getBytes());
		// A different 16-byte key makes decrypt throw AESException rather than return other bytes.
		assertThrows(AESException.class, () -> AESUtils.decrypt("fedcba9876543210".getBytes(), encrypted));
	}
}
