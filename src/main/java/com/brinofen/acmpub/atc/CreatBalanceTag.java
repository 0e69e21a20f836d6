/*
 * Builds a balance tag by MD5-hashing the account number, capital type and amount string, joined
 * without separators, with a fixed key through CryptUtilImpl.
 */
package com.brinofen.acmpub.atc;

import com.brinofen.atc.common.HiAmt;
import com.brinofen.crypt.mac.CryptUtilImpl;
import com.brinofen.exception.HiException;

public class CreatBalanceTag {
	public static String execute(String ac, String capTyp, HiAmt bal)
			throws HiException {
		String amtStr = bal.add(new HiAmt[] { new HiAmt("0.00") })
				.toString();
		CryptUtilImpl crp = new CryptUtilImpl();
		String cryptSeed = ac + capTyp + amtStr;
		String balanceTag = crp.cryptMd5(cryptSeed, "<BALANCE_TAG_KEY>");
		return balanceTag;
	}
}
