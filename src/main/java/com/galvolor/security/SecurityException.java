/*
 * Error type of the security classes, built from a message and an optional cause; AESCoder raises
 * it, for example on null data.
 */
package com.galvolor.security;

import com.galvolor.exception.GalvolorException;

/** 安全套件的錯誤 */
public class SecurityException extends GalvolorException {

	private static final long serialVersionUID = 3410587612640958270L;

	public SecurityException(String message) {
		super(message);
	}

	public SecurityException(String message, Throwable cause) {
		super(message, cause);
	}
}
