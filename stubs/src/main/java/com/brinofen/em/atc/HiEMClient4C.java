/*
 * Stand-in for the HSM client, with no real cryptography. HsmPin writes to the body field named
 * by DSTFLD a one-way digest (SHA-256) of ACCNO and the PIN, and to the one named by ECP_DSTFLD
 * the PIN as handed back to the channel: for PINTYPE L1 the PINBLOCKBYZPK given, for L2 a new PIN
 * of PINLENGTH digits.
 */
package com.brinofen.em.atc;

import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.apache.commons.lang.StringUtils;

public class HiEMClient4C {
	private static final SecureRandom RANDOM = new SecureRandom();

	public int HsmPin(HiATLParam args, HiMessageContext ctx) throws HiException {
		String pin = args.get("PINBLOCKBYZPK");
		if ("L2".equals(args.get("PINTYPE"))) {
			StringBuilder newPin = new StringBuilder();
			for (int i = Integer.parseInt(args.get("PINLENGTH")); i > 0; i--)
				newPin.append(RANDOM.nextInt(10));
			pin = newPin.toString();
		}
		if (StringUtils.isBlank(pin))
			throw new HiException("EM00001", "PIN IS NULL");
		StringBuilder digest = new StringBuilder();
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256")
					.digest((args.get("ACCNO") + pin).getBytes(StandardCharsets.UTF_8));
			for (byte b : hash)
				digest.append(String.format("%02x", b));
		} catch (NoSuchAlgorithmException e) {
			throw new HiException("EM00002", e.getMessage());
		}
		HiETF body = ctx.getCurrentMsg().getETFBody();
		body.setChildValue(args.get("DSTFLD"), digest.toString());
		body.setChildValue(args.get("ECP_DSTFLD"), pin);
		return 0;
	}
}
