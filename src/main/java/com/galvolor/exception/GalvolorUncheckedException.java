/*
 * Unchecked counterpart of GalvolorException: a RuntimeException with the same four pass-through
 * constructors, so callers need not declare or catch it.
 */
package com.galvolor.exception;

public class GalvolorUncheckedException extends RuntimeException {
	
	private static final long serialVersionUID = -6066840241602014148L;

	public GalvolorUncheckedException() {
		super();
	}

	public GalvolorUncheckedException(String message) {
		super(message);
	}

	public GalvolorUncheckedException(String message, Throwable cause) {
		super(message, cause);
	}

	public GalvolorUncheckedException(Throwable cause) {
		super(cause);
	}
	
}
