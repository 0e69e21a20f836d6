/* Stand-in for the transaction platform's logger: every level is written to standard error. */
package com.brinofen.hilog4j;

public class Logger {

	public boolean isInfoEnabled() {
		return true;
	}

	public boolean isDebugEnabled() {
		return true;
	}

	public void info(String text) {
		System.err.println("INFO  " + text);
	}

	public void debug(String text) {
		System.err.println("DEBUG " + text);
	}

	public void error(String text) {
		System.err.println("ERROR " + text);
	}
}
