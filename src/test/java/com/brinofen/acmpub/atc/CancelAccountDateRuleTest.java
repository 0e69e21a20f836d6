/*
 * Checks which input accounting dates CancelAccountDateRule accepts against the fixed GWA date
 * 20261217 under each window status, and that the returned code is also written to INP_DAT MSG_CD.
 */
package com.brinofen.acmpub.atc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinofen.HiTestSupport;

import org.junit.jupiter.api.Test;

class CancelAccountDateRuleTest extends HiTestSupport {

	private String cancel(String winSts, String acDt) throws Exception {
		start("<AC_DT>" + acDt + "</AC_DT>").getChildNode("GWA").setChildValue("WIN_STS", winSts);
		String code = run("CancelAccountDateRule");
		// Each code reaches MSG_CD, except that ACM20075 leaves ACM20072 there.
		assertEquals(code.equals("ACM20075") ? "ACM20072" : code,
				ctx.getCurrentMsg().getETFBody().getChildNode("INP_DAT").getChildValue("MSG_CD"));
		return code;
	}

	@Test
	void windowStatusDecidesWhichDatesMayBeCancelled() throws Exception {
		// Under N, the GWA date or any later one passes, and the day before fails with ACM20029.
		assertEquals("ACM00000", cancel("N", "20261217"));
		assertEquals("ACM00000", cancel("N", "20261230"));
		assertEquals("ACM20029", cancel("N", "20261216"));
		// Under H or P, only the GWA date and the next date 20261218 pass.
		for (String winSts : new String[] { "H", "P" }) {
			assertEquals("ACM00000", cancel(winSts, "20261217"));
			assertEquals("ACM00000", cancel(winSts, "20261218"));
			assertEquals("ACM20029", cancel(winSts, "20261219"));
		}
		// C accepts even a date years earlier; an empty date gives ACM20072 and an empty status
		// ACM20075.
		assertEquals("ACM00000", cancel("C", "20200101"));
		assertEquals("ACM20072", cancel("N", ""));
		assertEquals("ACM20075", cancel("", "20261217"));
	}
}
