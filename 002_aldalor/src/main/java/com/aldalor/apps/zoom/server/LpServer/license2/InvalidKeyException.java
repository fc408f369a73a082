/*
 * Signals a rejected key, with a message made of the fixed prefix plus any given detail.
 */
package com.aldalor.apps.zoom.server.LpServer.license2;

public class InvalidKeyException extends Exception{
	static final String MESSAGE = "CdKeyException";

	public InvalidKeyException() {
		super(MESSAGE);
	}

	public InvalidKeyException(String verbiage) {
		super(MESSAGE + ": " + verbiage);
	}

}
