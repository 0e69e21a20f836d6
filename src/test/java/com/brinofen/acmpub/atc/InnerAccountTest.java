/*
 * Drives OpenInnerAccount, QueryInnerAccountBalance, CloseInnerAccount and QueryAcNoByMblNo
 * against an item rule for item 2001 and capital type 1. It checks both the returned codes and the
 * rows left in ACMTINIF, ACMTINBL and ACMTINCN. Most tests first open account 2001000001 through
 * open(), so a break in opening shows up in all of them.
 */
package com.brinofen.acmpub.atc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinofen.HiTestSupport;
import com.brinofen.atc.common.HiAmt;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InnerAccountTest extends HiTestSupport {
	/**
	 * Item 2001 and OTH_CODE 000001 join to the account number 2001000001.
	 */
	private static final String OPEN = "<AC_TYP>2001</AC_TYP><OTH_CODE>000001</OTH_CODE><CAP_TYP>1</CAP_TYP><AC_NM>Cash</AC_NM>";

	@BeforeEach
	void itemRule() throws Exception {
		// IN_AC_FLG 1 allows the open only with OPN_TYP=2, while UPD_BAL_FLG 1 and IAC_BAL_DRT D
		// are copied into the rows that opening writes.
		sql("INSERT INTO ACMTITMR (AC_TYP, CAP_TYP, IN_AC_FLG, IAC_BAL_DRT, UPD_BAL_FLG) VALUES ('2001', '1', '1', 'D', '1')");
	}

	private void open() throws Exception {
		start(OPEN);
		assertEquals("ACM00000", run("OpenInnerAccount", "OPN_TYP=2"));
	}

	@Test
	void openInnerAccountWritesTheAccountAndItsBalance() throws Exception {
		open();
		assertEquals("2001000001", out("AC_NO"));
		// The success code is also written back to INP_DAT MSG_CD.
		assertEquals("ACM00000", ctx.getCurrentMsg().getETFBody().getChildNode("INP_DAT").getChildValue("MSG_CD"));
		// OPN_MOD comes from the OPN_TYP argument, UPD_BAL_FLG from the item rule and OPN_DT from
		// the GWA date; a new account has status 0.
		assertEquals("Cash|0|2001|2|1|20261217", value("SELECT AC_NM, IN_AC_STS, IN_AC_TYP, OPN_MOD, UPD_BAL_FLG, OPN_DT FROM ACMTINIF"));
		// The balance starts at 0, and its tag must match CreatBalanceTag over the account, the
		// capital type and a zero amount.
		assertEquals("2001000001|1|D|0|" + CreatBalanceTag.execute("2001000001", "1", new HiAmt(0)),
				value("SELECT AC_NO, CAP_TYP, IAC_BAL_DRT, CUR_AC_BAL, BAL_TAG FROM ACMTINBL"));
	}

	@Test
	void openInnerAccountFollowsTheItemRuleAndReopensAClosedAccount() throws Exception {
		start(OPEN);
		assertEquals("ACM20049", run("OpenInnerAccount"));
		sql("UPDATE ACMTITMR SET IN_AC_FLG = '0'");
		start(OPEN);
		// IN_AC_FLG 0 refuses with ACM20040, and item 2002, which has no rule, gives ACM20025.
		assertEquals("ACM20040", run("OpenInnerAccount", "OPN_TYP=2"));
		start(OPEN.replace("2001", "2002"));
		assertEquals("ACM20025", run("OpenInnerAccount", "OPN_TYP=2"));
		sql("UPDATE ACMTITMR SET IN_AC_FLG = '2'");
		open();
		start(OPEN);
		// With IN_AC_FLG 2 the account opens; a second open without OPN_TYP, made while it is
		// open, gives ACM20037.
		assertEquals("ACM20037", run("OpenInnerAccount"));
		// Makes the account look closed, with an old name, a balance of 5 and a reversal row.
		// Reopening restores status 0 and the name Cash, zeroes the balance and removes the
		// ACMTINCN row.
		sql("UPDATE ACMTINIF SET IN_AC_STS = '1', AC_NM = 'Old'", "UPDATE ACMTINBL SET CUR_AC_BAL = 5",
				"INSERT INTO ACMTINCN (AC_NO, RVS_STS) VALUES ('2001000001', '0')");
		open();
		assertEquals("Cash|0", value("SELECT AC_NM, IN_AC_STS FROM ACMTINIF"));
		assertEquals("0", value("SELECT CUR_AC_BAL FROM ACMTINBL"));
		assertEquals(List.of(), rows("SELECT * FROM ACMTINCN"));
	}

	@Test
	void queryInnerAccountBalance() throws Exception {
		open();
		sql("UPDATE ACMTINBL SET CUR_AC_BAL = 12.5, UAVA_BAL = 2");
		start("<AC_NO>2001000001</AC_NO><CAP_TYP>1</CAP_TYP>");
		assertEquals("ACM00000", run("QueryInnerAccountBalance"));
		// Stored values come back as stored text, 12.5 and 2; a capital type with no balance row
		// gives 0.00, and an unknown account gives ACM20038.
		assertEquals("12.5|2|1", out("CUR_AC_BAL") + "|" + out("UAVA_BAL") + "|" + out("CAP_TYP"));
		start("<AC_NO>2001000001</AC_NO><CAP_TYP>2</CAP_TYP>");
		assertEquals("ACM00000", run("QueryInnerAccountBalance"));
		assertEquals("0.00|2", out("CUR_AC_BAL") + "|" + out("CAP_TYP"));
		start("<AC_NO>2001000002</AC_NO><CAP_TYP>1</CAP_TYP>");
		assertEquals("ACM20038", run("QueryInnerAccountBalance"));
	}

	@Test
	void closeInnerAccountOnlyWhenNothingIsLeft() throws Exception {
		open();
		String close = "<AC_NO>2001000001</AC_NO>";
		// Closing fails with ACM20007 in turn for a nonzero balance, for a reversal row with
		// RVS_STS 0, and for a detail row on the accounting date. It succeeds once the only detail
		// row is dated the day before.
		sql("UPDATE ACMTINBL SET CUR_AC_BAL = 1");
		start(close);
		assertEquals("ACM20007", run("CloseInnerAccount"));
		sql("UPDATE ACMTINBL SET CUR_AC_BAL = 0", "INSERT INTO ACMTINCN (AC_NO, RVS_STS) VALUES ('2001000001', '0')");
		start(close);
		assertEquals("ACM20007", run("CloseInnerAccount"));
		sql("UPDATE ACMTINCN SET RVS_STS = '1'", "INSERT INTO ACMTINDT (AC_NO, AC_DT) VALUES ('2001000001', '20261217')");
		start(close);
		assertEquals("ACM20007", run("CloseInnerAccount"));
		sql("UPDATE ACMTINDT SET AC_DT = '20261216'");
		start(close);
		assertEquals("ACM00000", run("CloseInnerAccount"));
		// Closing sets status 1 and CLO_DT to the GWA AC_DT, and takes UPD_JRN and UPD_OPR from
		// JRN_NO and OPR_ID.
		assertEquals("1|20261217|J0001|OPR01", value("SELECT IN_AC_STS, CLO_DT, UPD_JRN, UPD_OPR FROM ACMTINIF"));
		start(close);
		// A second close gives ACM20009, and an account that was never opened gives ACM20034.
		assertEquals("ACM20009", run("CloseInnerAccount"));
		start("<AC_NO>2001000009</AC_NO>");
		assertEquals("ACM20034", run("CloseInnerAccount"));
	}

	@Test
	void queryAcNoByMblNoForAnInnerAccount() throws Exception {
		open();
		// AC_TYP 200 finds the inner account and returns its AC_NM as CUS_NM; AC_TYP 201, or the
		// number 20, gives ACM20098.
		start("<AC_TYP>200</AC_TYP><AC_NO>2001000001</AC_NO>");
		assertEquals("ACM00000", run("QueryAcNoByMblNo"));
		assertEquals("Cash", out("CUS_NM"));
		start("<AC_TYP>201</AC_TYP><AC_NO>2001000001</AC_NO>");
		assertEquals("ACM20098", run("QueryAcNoByMblNo"));
		start("<AC_TYP>200</AC_TYP><AC_NO>20</AC_NO>");
		assertEquals("ACM20098", run("QueryAcNoByMblNo"));
	}
}
