/* Stand-in for the transaction platform's message: an ETF body and the head items. */
package com.brinofen.message;

import java.util.HashMap;

public class HiMessage {
	private final HiETF body;
	private final HashMap<String, Object> headItems = new HashMap<String, Object>();

	public HiMessage(HiETF body) {
		this.body = body;
	}

	public HiETF getETFBody() {
		return body;
	}

	public Object getBody() {
		return body;
	}

	public Object getObjectHeadItem(String name) {
		return headItems.get(name);
	}

	public void setObjectHeadItem(String name, Object value) {
		headItems.put(name, value);
	}
}
