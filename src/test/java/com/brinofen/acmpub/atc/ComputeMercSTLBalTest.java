/*
 * Seeds one merchant with its account, balance, settlement rule and risk limits, then checks
 * ComputeMercSTLBal as a whole and its computeSTLBal and getLmtBal helpers. The end-to-end test
 * follows the balance row across two accounting-date cases, and the helper test varies one
 * argument per call against a 30.00 baseline.
 */
package com.brinofen.acmpub.atc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.brinofen.HiTestSupport;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ComputeMercSTLBalTest extends HiTestSupport {

	@BeforeEach
	void merchant() throws Exception {
		// Merchant M8 reaches account A8 of type 800 through USR_NO U8. Its capital type 1 balance
		// is current 100, UAVA 10 and last 40, updated the day before the GWA date. The seeds also
		// give a settlement rule spanning that date, a dynamic limit of 30, and a minimum-balance
		// limit of 20 for TX01, the GWA TX_TYP.
		sql("INSERT INTO URMTMINF (MERC_ID, USR_NO, MERC_STS, CRED_LVL) VALUES ('M8', 'U8', '0', '1')",
				"INSERT INTO ACMTACIN (AC_NO, USR_NO, AC_TYP, AC_STS, AC_STSW) VALUES ('A8', 'U8', '800', '0', '010000000000000000000000000000')",
				"INSERT INTO ACMTACBL (AC_NO, CAP_TYP, CUR_AC_BAL, UAVA_BAL, LAST_AC_BAL, UPD_DT) VALUES ('A8', '1', 100, 10, 40, '20261216')",
				"INSERT INTO URMTMSTL (MERC_ID, EFF_DT, EXP_DT, STL_BEG_AMT, MIN_RTN_AMT) VALUES ('M8', '20260101', '20991231', 10, 5)",
				"INSERT INTO RRCTDYNLMT (USR_NO, CAP_TYP, LMT_ID, LMT_AMT) VALUES ('U8', '1', '1', 30)",
				"INSERT INTO RRCTACLMT (RRC_TYP, REAL_NM_FLG, CRED_LVL, CAP_TYP, AC_TYP, MIN_BAL_LMT) VALUES ('TX01', '01', '1', '1', '800', 20)");
	}

	@Test
	void computeMercStlBalGivesTheSettlableBalanceAndRollsTheLastBalance() throws Exception {
		start("<MERC_ID>M8</MERC_ID><STL_CAP_TYP>1</STL_CAP_TYP><TX_FLG>Y</TX_FLG>");
		assertEquals("ACM00000", run("ComputeMercSTLBal"));
		// With UPD_DT before the accounting date, the last balance rolls to 100 and settlement is
		// 100 less the 10 UAVA, 90; the available balance is also 100 less 10.
		assertEquals("A8|90.00|90.00|100.00|Y", out("AC_NO") + "|" + out("STL_BAL") + "|" + out("AVA_BAL") + "|"
				+ out("LAST_AC_BAL") + "|" + out("HLD_STS"));
		// The roll is written back to the row, not only to OUT_DAT.
		assertEquals("100.00|10.00", value("SELECT LAST_AC_BAL, LAST_UAVA_BAL FROM ACMTACBL"));
		// credited later on the same accounting date: only the last balance settles
		sql("UPDATE ACMTACBL SET UPD_DT = '20261217', CUR_AC_BAL = 150");
		start("<MERC_ID>M8</MERC_ID><STL_CAP_TYP>1</STL_CAP_TYP>");
		assertEquals("ACM00000", run("ComputeMercSTLBal"));
		// AVA_BAL 140 matches the new 150 less the 10 UAVA, while STL_BAL stays on the last
		// balance, 90.
		assertEquals("90.00|140.00", out("STL_BAL") + "|" + out("AVA_BAL"));
		start("<USR_NO>U8</USR_NO><STL_CAP_TYP>2</STL_CAP_TYP>");
		assertEquals("ACM00000", run("ComputeMercSTLBal"));
		// Capital type 2 has no balance row for U8, which yields 0.00, still held; an unknown
		// merchant gives ACM20089.
		assertEquals("0.00|Y", out("STL_BAL") + "|" + out("HLD_STS"));
		start("<MERC_ID>M9</MERC_ID><STL_CAP_TYP>1</STL_CAP_TYP>");
		assertEquals("ACM20089", run("ComputeMercSTLBal"));
	}

	@Test
	void computeStlBalTakesTheLeastOfBalancesAndLimitsThroughRiskControl() throws Exception {
		HiETF inp = start("<MERC_ID>M8</MERC_ID>").getChildNode("INP_DAT");
		HiATLParam args = new HiATLParam();
		// Baseline 30.00; a UAVA of 10 lowers it to 25.00, a last balance of 12 gives 0.00, and a
		// final flag of Y also gives 0.00.
		assertEquals("30.00", ComputeMercSTLBal.computeSTLBal("40", "0", "100", "800", "10", "0", inp, "1", "M8", args, ctx, "U8", "1", "0", "N"));
		assertEquals("25.00", ComputeMercSTLBal.computeSTLBal("40", "10", "100", "800", "10", "0", inp, "1", "M8", args, ctx, "U8", "1", "0", "N"));
		assertEquals("0.00", ComputeMercSTLBal.computeSTLBal("12", "0", "100", "800", "10", "0", inp, "1", "M8", args, ctx, "U8", "1", "0", "N"));
		assertEquals("0.00", ComputeMercSTLBal.computeSTLBal("40", "0", "100", "800", "10", "0", inp, "1", "M8", args, ctx, "U8", "1", "0", "Y"));
		// With 2 in place of the risk code, no limit row matches, so the result is null and
		// RRC20001 is left in INP_DAT MSG_CD.
		assertNull(ComputeMercSTLBal.computeSTLBal("40", "0", "100", "800", "10", "0", inp, "1", "M8", args, ctx, "U8", "2", "0", "N"));
		assertEquals("RRC20001", inp.getChildValue("MSG_CD"));
		// An unknown merchant makes the result null and adds ACM20089 to the context messages.
		assertNull(ComputeMercSTLBal.computeSTLBal("40", "0", "100", "800", "10", "0", inp, "1", "M9", args, ctx, "U8", "1", "0", "N"));
		assertEquals("ACM20089", lastMsg());
		HiETF gwa = ctx.getCurrentMsg().getETFBody().getChildNode("GWA");
		// The 20 returned is the seeded MIN_BAL_LMT; with 2 as the first code, no seeded row
		// matches and the result is null.
		assertEquals("20", ComputeMercSTLBal.getLmtBal(inp, gwa, "1", "1", "800", args, ctx));
		assertNull(ComputeMercSTLBal.getLmtBal(inp, gwa, "2", "1", "800", args, ctx));
	}
}
