/*
 * Stand-in for the transaction platform's ETF: a tree of named nodes with text values. The plain
 * accessors match names ignoring case and create them upper-cased; the *Base forms keep the name.
 */
package com.brinofen.message;

import java.util.ArrayList;
import java.util.List;

public class HiETF {
	private final String name;
	private String value;
	private final List<HiETF> children = new ArrayList<HiETF>();

	public HiETF(String name) {
		this.name = name;
	}

	private HiETF find(String name, boolean ignoreCase) {
		for (HiETF child : children)
			if (ignoreCase ? child.name.equalsIgnoreCase(name) : child.name.equals(name))
				return child;
		return null;
	}

	public HiETF getChildNode(String name) {
		return find(name, true);
	}

	public HiETF getChildNodeBase(String name) {
		return find(name, false);
	}

	public String getChildValue(String name) {
		HiETF child = find(name, true);
		return child == null ? null : child.value;
	}

	public void setChildValue(String name, String value) {
		HiETF child = find(name, true);
		if (child == null)
			addNode(name, value);
		else
			child.value = value;
	}

	public void setChildValueBase(String name, String value) {
		HiETF child = find(name, false);
		if (child == null)
			addNodeBase(name, value);
		else
			child.value = value;
	}

	public HiETF addNode(String name) {
		return addNodeBase(name.toUpperCase(), null);
	}

	public HiETF addNode(String name, String value) {
		return addNodeBase(name.toUpperCase(), value);
	}

	public HiETF appendNode(String name) {
		return addNode(name);
	}

	public HiETF addNodeBase(String name, String value) {
		HiETF child = new HiETF(name);
		child.value = value;
		children.add(child);
		return child;
	}

	/** Sets the value at a dotted path such as "OUT_DAT_1.CAP_TYP", making the nodes on the way. */
	public void setGrandChildNode(String path, String value) {
		String[] names = path.split("\\.");
		HiETF node = this;
		for (int i = 0; i < names.length - 1; i++) {
			HiETF child = node.getChildNode(names[i]);
			node = child == null ? node.addNode(names[i]) : child;
		}
		node.setChildValue(names[names.length - 1], value);
	}

	@Override
	public String toString() {
		StringBuilder xml = new StringBuilder();
		write(xml, "");
		return xml.toString();
	}

	private void write(StringBuilder xml, String indent) {
		xml.append(indent).append('<').append(name).append('>');
		if (children.isEmpty()) {
			if (value != null)
				xml.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		} else {
			xml.append('\n');
			for (HiETF child : children)
				child.write(xml, indent + "  ");
			xml.append(indent);
		}
		xml.append("</").append(name).append(">\n");
	}
}
