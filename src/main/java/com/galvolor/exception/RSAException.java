/*
 * Wraps an RSA failure cause under a fixed message, handed to the package's SecurityException
 * base.
 */
package com.galvolor.exception;

public class RSAException extends com.galvolor.security.SecurityException {

	private static final long serialVersionUID = -237915698674064214L;
	private static final String ERROR = "RSA加密演算法發生錯誤";
	
	public RSAException(Throwable e) {
		super(ERROR, e);
	}
	
}
