/*
 * Unchecked, since AESUtils throws it without declaring it; the one-argument constructor adds a
 * fixed message.
 */
package com.galvolor.exception;

public class AESException extends SecurityException{
	private static final long serialVersionUID = -4781895637950062557L;

	public AESException(Throwable e) {
		this("AES加解/密發生錯誤", e);
	}
	
	public AESException(String msg, Throwable e) {
		super(msg, e);
	}
	
}
