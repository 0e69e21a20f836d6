package com.brinofen.acmpub.atc;

import com.brinofen.atc.common.HiAmt;
import com.brinofen.exception.HiException;

public class CheckBalanceTag {

	/**
	 * Always returns true; no argument is examined.
	 */
	public static boolean execute(String ac, String capTyp, HiAmt bal, String tag) throws HiException {
		return true;
	}

}
