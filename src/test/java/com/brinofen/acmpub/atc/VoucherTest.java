/*
 * Seeds five journal rows of voucher J0001 across ACMTCDDT, ACMTSBCD and ACMTINDT. It then checks
 * the voucher listing job and the debit-credit balance check against them.
 */
package com.brinofen.acmpub.atc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinofen.HiTestSupport;
import com.brinofen.message.HiETF;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VoucherTest extends HiTestSupport {

	@BeforeEach
	void vouchers() throws Exception {
		// Sequences 1 and 9 are debits of 100 and 9, and 2 and 3 are credits of 40 and 60.
		// Sequence 4 is a credit of 1 with IN_CAP_STS 1. SYS_DT is one day before AC_DT.
		sql("INSERT INTO ACMTCDDT (VCH_NO, AC_DT, SYS_DT, AC_NO, DR_AMT, JRN_NO, JRN_SEQ, HLD_DC_FLG) VALUES ('J0001', '20261217', '20261216', 'A1', 100, 'J0001', '1', 'D')",
				"INSERT INTO ACMTCDDT (VCH_NO, AC_DT, SYS_DT, AC_NO, DR_AMT, JRN_NO, JRN_SEQ) VALUES ('J0001', '20261217', '20261216', 'A1', 9, 'J0001', '9')",
				"INSERT INTO ACMTSBCD (VCH_NO, AC_DT, SYS_DT, SUB_AC, CR_AMT, JRN_NO, JRN_SEQ) VALUES ('J0001', '20261217', '20261216', 'S1', 40, 'J0001', '2')",
				"INSERT INTO ACMTINDT (VCH_NO, AC_DT, SYS_DT, AC_NO, IN_AC_TYP, CR_AMT, JRN_NO, JRN_SEQ, IN_CAP_STS) VALUES ('J0001', '20261217', '20261216', '2001000001', '2001', 60, 'J0001', '3', '0')",
				"INSERT INTO ACMTINDT (VCH_NO, AC_DT, SYS_DT, AC_NO, CR_AMT, JRN_NO, JRN_SEQ, IN_CAP_STS) VALUES ('J0001', '20261217', '20261216', '2001000001', 1, 'J0001', '4', '1')");
	}

	@Test
	void queryVochInfoListsTheThreeTablesInJournalOrder() throws Exception {
		// DT_TYP 1 looks up by voucher number.
		HiETF body = start("<DT_TYP>1</DT_TYP><VCH_NO>J0001</VCH_NO>");
		assertEquals("ACM00000", run("QueryVochInfo"));
		HiETF out = body.getChildNode("OUT_DAT");
		// Three of the five rows are listed, one from each table in JRN_SEQ order.
		assertEquals("3", out.getChildValue("VCH_NUM"));
		assertEquals("A1|100", out.getChildNode("OUT_DAT_1").getChildValue("AC_NO") + "|" + out.getChildNode("OUT_DAT_1").getChildValue("DR_AMT"));
		assertEquals("S1", out.getChildNode("OUT_DAT_2").getChildValue("AC_NO"));
		// For the inner table IN_AC_TYP comes out as AC_TYP.
		assertEquals("2001", out.getChildNode("OUT_DAT_3").getChildValue("AC_TYP"));
		// DT_TYP 0 selects by account and date range; a range on the SYS_DT day finds the S1 row.
		start("<DT_TYP>0</DT_TYP><AC_NO>S1</AC_NO><START_DT>20261216</START_DT><END_DT>20261216</END_DT>");
		assertEquals("ACM00000", run("QueryVochInfo"));
		assertEquals("1", out("VCH_NUM"));
		// Starting on the AC_DT day finds nothing.
		start("<DT_TYP>0</DT_TYP><AC_NO>S1</AC_NO><START_DT>20261217</START_DT>");
		run("QueryVochInfo");
		assertEquals("0", out("VCH_NUM"));
		// DT_TYP 2 gives ACM20075.
		start("<DT_TYP>2</DT_TYP><AC_NO>S1</AC_NO>");
		assertEquals("ACM20075", run("QueryVochInfo"));
	}

	@Test
	void checkVchBalComparesDebitsWithCreditsAcrossTheTables() throws Exception {
		// Without sequences 9 and 4, debits of 100 match credits of 40+60.
		sql("DELETE FROM ACMTCDDT WHERE JRN_SEQ = '9'", "DELETE FROM ACMTINDT WHERE JRN_SEQ = '4'");
		start(null);
		assertEquals("ACM00000", run("CheckVchBal"));
		// Credits fall to 99.99, so the check fails with ACM20008.
		sql("UPDATE ACMTSBCD SET CR_AMT = 39.99");
		start(null);
		assertEquals("ACM20008", run("CheckVchBal"));
	}
}
