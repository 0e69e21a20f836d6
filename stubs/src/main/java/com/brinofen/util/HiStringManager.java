/* Stand-in for the transaction platform's string manager; the ATCs only hold one. */
package com.brinofen.util;

public class HiStringManager {
	private static final HiStringManager MANAGER = new HiStringManager();

	public static HiStringManager getManager() {
		return MANAGER;
	}
}
