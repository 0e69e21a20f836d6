/* Stand-in for the transaction platform's ATC helpers: the GWA, the message list, map to entity. */
package com.brinofen.atc.common;

import com.brinofen.exception.HiException;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;

import java.util.Map;

public class HiATCUtils {

	public static HiETF getGWA(HiMessageContext ctx) {
		HiETF body = ctx.getCurrentMsg().getETFBody();
		HiETF gwa = body.getChildNode("GWA");
		return gwa == null ? body.addNode("GWA") : gwa;
	}

	public static void addMsg(HiMessageContext ctx, String code, String[] args) {
		String[] msg = new String[args.length + 1];
		msg[0] = code;
		System.arraycopy(args, 0, msg, 1, args.length);
		ctx.getMsgList().add(msg);
	}

	/** Hands each entry to the object's setter of that name, where it has one. */
	public static void MapToObj(Map<?, ?> map, Object obj) throws HiException {
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			try {
				obj.getClass().getMethod("set" + entry.getKey(), String.class).invoke(obj, entry.getValue());
			} catch (NoSuchMethodException e) {
				// a column that the entity does not hold
			} catch (ReflectiveOperationException e) {
				throw new HiException("MAPTOOBJ", e.getMessage());
			}
		}
	}
}
