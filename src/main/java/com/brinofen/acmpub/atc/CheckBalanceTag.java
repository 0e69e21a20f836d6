package com.brinofen.acmpub.atc;

import com.brinofen.atc.common.HiAmt;
import com.brinofen.exception.HiException;

public class CheckBalanceTag {

	/**
	 * Whether the tag given is the balance tag of the account, capital type and balance.
	 */
	public static boolean execute(String ac, String capTyp, HiAmt bal, String tag) throws HiException {
		return CreatBalanceTag.execute(ac, capTyp, bal).equals(tag);
	}

}
