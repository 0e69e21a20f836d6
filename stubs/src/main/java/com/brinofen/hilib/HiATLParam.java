/* Stand-in for the transaction platform's ATC arguments: names to String values. */
package com.brinofen.hilib;

import java.util.HashMap;

public class HiATLParam {
	private final HashMap<String, String> values = new HashMap<String, String>();

	public String get(String name) {
		return values.get(name);
	}

	public void put(String name, String value) {
		values.put(name, value);
	}

	public int size() {
		return values.size();
	}
}
