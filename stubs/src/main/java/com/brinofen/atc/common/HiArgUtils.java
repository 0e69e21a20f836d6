/* Stand-in for the transaction platform's argument helpers. */
package com.brinofen.atc.common;

import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;

import org.apache.commons.lang.StringUtils;

public class HiArgUtils {

	public static String getStringNotNull(HiATLParam args, String name) throws HiException {
		String value = args.get(name);
		if (StringUtils.isBlank(value))
			throw new HiException("220026", "argument " + name + " is null");
		return value;
	}
}
