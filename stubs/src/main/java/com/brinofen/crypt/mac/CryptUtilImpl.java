/* Stand-in for the transaction platform's MAC utility: the JDK's HmacMD5, as hex. */
package com.brinofen.crypt.mac;

import com.brinofen.exception.HiException;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CryptUtilImpl {

	public String cryptMd5(String data, String key) throws HiException {
		try {
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new HiException("CRYPT", e.getMessage());
		}
	}
}
