/*
 * Stand-in for the transaction platform's base tools: the INP_DAT and OUT_DAT nodes, the time
 * stamp, and the insert and update of an entity into its table, ACMT followed by the class name
 * less "Hi" and "Info" (HiAcinInfo is ACMTACIN). Only the properties that are neither null nor
 * empty are written, and every value is bound.
 */
package com.brinofen.basetools;

import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HiBaseUtils {

	public static HiETF getInputData(HiATLParam args, HiMessageContext ctx) {
		return ctx.getCurrentMsg().getETFBody().getChildNode("INP_DAT");
	}

	public static HiETF getOutputData(HiMessageContext ctx) {
		HiETF body = ctx.getCurrentMsg().getETFBody();
		HiETF out = body.getChildNode("OUT_DAT");
		return out == null ? body.addNode("OUT_DAT") : out;
	}

	public static String getTimStamper() {
		return new Timestamp(System.currentTimeMillis()).toString();
	}

	public static int insertRecord(HiMessageContext ctx, Object entity) throws HiException {
		Map<String, String> values = properties(entity);
		String sql = "INSERT INTO " + table(entity) + " (" + String.join(",", values.keySet()) + ") VALUES ("
				+ String.join(",", Collections.nCopies(values.size(), "?")) + ")";
		return ctx.getDataBaseUtil().execUpdateBind(sql, values.values().toArray(new String[0]));
	}

	public static int updateRecord(HiMessageContext ctx, Object entity, List<String> keyColumns) throws HiException {
		Map<String, String> values = properties(entity);
		List<String> sets = new ArrayList<String>();
		List<String> conds = new ArrayList<String>();
		List<String> params = new ArrayList<String>();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			if (!keyColumns.contains(entry.getKey())) {
				sets.add(entry.getKey() + " = ?");
				params.add(entry.getValue());
			}
		}
		for (String key : keyColumns) {
			conds.add(key + " = ?");
			params.add(values.get(key));
		}
		String sql = "UPDATE " + table(entity) + " SET " + String.join(",", sets) + " WHERE " + String.join(" AND ", conds);
		return ctx.getDataBaseUtil().execUpdateBind(sql, params.toArray(new String[0]));
	}

	private static String table(Object entity) {
		return "ACMT" + entity.getClass().getSimpleName().replaceFirst("^Hi", "").replaceFirst("Info$", "").toUpperCase();
	}

	private static Map<String, String> properties(Object entity) throws HiException {
		Map<String, String> values = new TreeMap<String, String>();
		try {
			for (Method getter : entity.getClass().getMethods()) {
				if (getter.getName().startsWith("get") && getter.getParameterCount() == 0
						&& getter.getReturnType() == String.class) {
					String value = (String) getter.invoke(entity);
					if (value != null && value.length() > 0)
						values.put(getter.getName().substring(3), value);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new HiException("ENTITY", e.getMessage());
		}
		return values;
	}
}
