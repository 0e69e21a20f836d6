package com.brinofen.unicom.atc;

import com.brinofen.message.HiETF;

import org.apache.commons.lang.StringUtils;

/**
 * One item of a Data node in a format config: an Item (type "1"), read from a sheet column, or an
 * AddItem (type "2"), a fixed value or an expression such as GWA.AC_DT that names a body value.
 */
public class HiExcelDataItemDto2 {
	private final String name;
	private final String type;
	private final String default_;
	private final String column;
	private final String value;
	private final String expression;

	public HiExcelDataItemDto2(String name, String type, String default_, String column, String value,
			String expression) {
		this.name = name;
		this.type = type;
		this.default_ = default_;
		this.column = column;
		this.value = value;
		this.expression = expression;
	}

	public String getName() {
		return name;
	}

	public String getColumn() {
		return column;
	}

	/**
	 * The value of an Item whose cell is empty, its default; of an AddItem, its value, else the body
	 * value at the dotted path of its expression.
	 */
	public static String getInsertObject(HiETF etf, HiExcelDataItemDto2 item, int rowCount) {
		if (!"2".equals(item.type))
			return item.default_;
		if (!StringUtils.isEmpty(item.value))
			return item.value;
		String[] path = item.expression.split("\\.");
		HiETF node = etf;
		for (int i = 0; node != null && i < path.length - 1; i++)
			node = node.getChildNode(path[i]);
		return node == null ? null : node.getChildValue(path[path.length - 1]);
	}
}
