/*
 * Base checked exception; its four constructors pass straight through to Exception, so message and
 * cause behave exactly as there.
 */
package com.galvolor.exception;

public class GalvolorException extends Exception {

	private static final long serialVersionUID = -4315792609425093205L;

	public GalvolorException() {
		super();
	}

	public GalvolorException(String message) {
		super(message);
	}

	public GalvolorException(String message, Throwable cause) {
		super(message, cause);
	}

	public GalvolorException(Throwable cause) {
		super(cause);
	}
	
	
}
