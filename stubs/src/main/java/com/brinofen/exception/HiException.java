/* Stand-in for the transaction platform's exception, written from its callers in this project. */
package com.brinofen.exception;

public class HiException extends Exception {

	public HiException(String code) {
		super(code);
	}

	public HiException(String code, String text) {
		super(code + " " + text);
	}
}
