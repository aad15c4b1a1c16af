/*
 * Checked exception whose message constructor puts a fixed dspace upload label before the given
 * text.
 */
package com.galvolor.exception;

public class DspaceException extends GalvolorException {

	private static final long serialVersionUID = -3538085413887549886L;

	public DspaceException() {
		super();
	}
	
	public DspaceException(String msg) {
		super("dspace上傳錯誤 : " + msg);
	}
}
