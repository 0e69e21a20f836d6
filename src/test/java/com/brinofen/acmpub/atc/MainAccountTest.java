/*
 * Drives the acmpub account jobs against a seeded database. Each step builds the input body with
 * start, executes a named job with run, which returns its code, and reads results with out, value,
 * rows, lastMsg or codes. Two private helpers seed ACMTACIN and ACMTACBL rows directly, so each
 * test states only the columns it needs. The seeded account always gets a 30-character all-zero
 * status word, pay password PSW, status 0 and error count 0. The tests cover opening, check
 * digits, balance rows and tags, balance and password queries, status-word maintenance, closing
 * and number lookups.
 */
package com.brinofen.acmpub.atc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinofen.HiTestSupport;
import com.brinofen.atc.common.HiAmt;
import com.brinofen.message.HiETF;

import java.util.List;

import org.junit.jupiter.api.Test;

class MainAccountTest extends HiTestSupport {

	/**
	 * Inserts one ACMTACIN row. Later asserts rely on its fixed columns: PSW|0|0 in the pay
	 * password test and the all-zero word in the status-word tests.
	 */
	private void account(String acNo, String usrNo, String acTyp, String acSts) throws Exception {
		sql("INSERT INTO ACMTACIN (AC_NO, USR_NO, AC_TYP, AC_STS, AC_STSW, PAY_PSWD, PAY_PSWD_STS, ERR_PPSW_CNT) VALUES ('"
				+ acNo + "', '" + usrNo + "', '" + acTyp + "', '" + acSts + "', '000000000000000000000000000000', 'PSW', '0', '0')");
	}

	/**
	 * Inserts one balance row in open state 0; curAcBal is spliced in unquoted, so it must be a
	 * numeric literal.
	 */
	private void balance(String acNo, String capTyp, String curAcBal, String updDt) throws Exception {
		sql("INSERT INTO ACMTACBL (AC_NO, CAP_TYP, CAP_TYP_STS, CUR_AC_BAL, UPD_DT) VALUES ('" + acNo + "', '" + capTyp
				+ "', '0', " + curAcBal + ", '" + updDt + "')");
	}

	@Test
	void openMainAccountGeneratesTheNumberAndStoresTheHsmPassword() throws Exception {
		// Province 31 and city 3101 must exist for the first open to pass.
		sql("INSERT INTO CMMTPCOP (PROV_CD) VALUES ('31')", "INSERT INTO CMMTCCOP (CITY_CD, PROV_CD) VALUES ('3101', '31')");
		start("<USR_NO>U1</USR_NO><USR_PROV>31</USR_PROV><USR_CITY>3101</USR_CITY><AC_TYP>800</AC_TYP><CRT_PSW_FLG>Y</CRT_PSW_FLG>");
		assertEquals("ACM00000", run("OpenMainAccount"));
		// The expected number is a fixed base plus the method's own check digit, so this checks
		// where the digit goes; the check-digit test covers its value.
		String acNo = "800031000000000001" + GenerateMainAccount.generateCheckFlag("800031000000000001");
		assertEquals(acNo, out("AC_NO"));
		// With CRT_PSW_FLG Y a password of exactly eight digits is handed back.
		assertTrue(out("PAY_PSWD").matches("\\d{8}"));
		String row = value("SELECT USR_NO, AC_STS, PAY_PSWD_STS, OPN_DT, LENGTH(PAY_PSWD) FROM ACMTACIN WHERE AC_NO = '" + acNo + "'");
		// The stored PAY_PSWD is 64 characters, not the eight digits returned, with PAY_PSWD_STS 2
		// and the account open at status 0.
		assertEquals("U1|0|2|20261217|64", row);

		// The same request without USR_CITY is refused with ACM20030.
		start("<USR_NO>U1</USR_NO><USR_PROV>31</USR_PROV><AC_TYP>800</AC_TYP><CRT_PSW_FLG>Y</CRT_PSW_FLG>");
		assertEquals("ACM20030", run("OpenMainAccount"));
		// AC_PROV 32 differs from the user's province 31 and is refused with ACM20098.
		start("<USR_NO>U2</USR_NO><USR_PROV>31</USR_PROV><USR_CITY>3101</USR_CITY><AC_PROV>32</AC_PROV><AC_TYP>800</AC_TYP><CRT_PSW_FLG>N</CRT_PSW_FLG>");
		assertEquals("ACM20098", run("OpenMainAccount"));
		// Type 100 opens without USR_CITY, and with CRT_PSW_FLG N the supplied PAY_PSWD is used.
		start("<USR_NO>U2</USR_NO><USR_PROV>31</USR_PROV><AC_TYP>100</AC_TYP><PAY_PSWD>P123</PAY_PSWD><CRT_PSW_FLG>N</CRT_PSW_FLG>");
		assertEquals("ACM00000", run("OpenMainAccount"));
		// No password is returned, and the given one is stored unchanged with status 0.
		assertEquals("", out("PAY_PSWD"));
		assertEquals("P123|0", value("SELECT PAY_PSWD, PAY_PSWD_STS FROM ACMTACIN WHERE USR_NO = 'U2'"));
	}

	@Test
	void checkDigitDoublesEveryOtherDigitFromTheRight() {
		// For 1234, from the right 4 doubles to 8, 3 stays, 2 doubles to 4 and 1 stays; 8+3+4+1 is
		// 16, and 10 minus 6 gives 4.
		assertEquals("4", GenerateMainAccount.generateCheckFlag("1234"));
		// For 55 the doubled 5 is 10, counted as 1+0, so 1+5 is 6 and the digit is 4.
		assertEquals("4", GenerateMainAccount.generateCheckFlag("55"));
		// A sum of 0 gives 0, not 10.
		assertEquals("0", GenerateMainAccount.generateCheckFlag("0000"));
		// Odd length: 5, 3 and 1 are doubled, giving 1+4+6+2+2 = 15 and digit 5.
		assertEquals("5", GenerateMainAccount.generateCheckFlag("12345"));
	}

	@Test
	void createMainAccountBalanceInsertsReopensAndRefuses() throws Exception {
		account("A1", "U1", "100", "0");
		// An empty message is enough here, since the method is called directly with the context.
		start(null);
		// The first call inserts the type 1 row and copies USR_NO from the account.
		assertTrue(CreateMainAccountBalance.execute(ctx, "100", "A1", "1"));
		// The stored BAL_TAG must equal the tag for amount zero, so a new row starts at a zero
		// balance.
		assertEquals("0|" + CreatBalanceTag.execute("A1", "1", new HiAmt(0)) + "|U1",
				value("SELECT CAP_TYP_STS, BAL_TAG, USR_NO FROM ACMTACBL WHERE AC_NO = 'A1' AND CAP_TYP = '1'"));
		// A second insert while the row is open fails and leaves ACM20062 as the last message.
		assertFalse(CreateMainAccountBalance.execute(ctx, "100", "A1", "1"));
		assertEquals("ACM20062", lastMsg());
		// A row in status 1 is reopened to 0 rather than refused.
		sql("UPDATE ACMTACBL SET CAP_TYP_STS = '1'");
		assertTrue(CreateMainAccountBalance.execute(ctx, "100", "A1", "1"));
		assertEquals("0", value("SELECT CAP_TYP_STS FROM ACMTACBL"));
		// Status 3 is refused with ACM20003.
		sql("UPDATE ACMTACBL SET CAP_TYP_STS = '3'");
		assertFalse(CreateMainAccountBalance.execute(ctx, "100", "A1", "1"));
		assertEquals("ACM20003", lastMsg());
		// An account number with no ACMTACIN row gives ACM20034.
		assertFalse(CreateMainAccountBalance.execute(ctx, "100", "NONE", "1"));
		assertEquals("ACM20034", lastMsg());
	}

	@Test
	void balanceTagFollowsAccountCapitalTypeAndAmount() throws Exception {
		String tag = CreatBalanceTag.execute("A1", "1", new HiAmt("100"));
		// The tag is 32 lowercase hex digits.
		assertTrue(tag.matches("[0-9a-f]{32}"));
		// The scale of the amount does not change the tag.
		assertEquals(tag, CreatBalanceTag.execute("A1", "1", new HiAmt("100.00")));
		// A different capital type gives a different tag.
		assertNotEquals(tag, CreatBalanceTag.execute("A1", "2", new HiAmt("100")));
		assertTrue(CheckBalanceTag.execute("A1", "1", new HiAmt("100"), tag));
		// Checking against 100.01 fails, so any change of the amount is caught.
		assertFalse(CheckBalanceTag.execute("A1", "1", new HiAmt("100.01"), tag));
	}

	@Test
	void queryMainAccountBalanceByMobileGivesEachCapitalType() throws Exception {
		account("A1", "U1", "100", "0");
		// The type 1 row has UAVA_BAL and NOT_TX_AVA_BAL set; the type 6 row has a LAST_AC_BAL and
		// a different UPD_DT.
		sql("INSERT INTO URMTPINF (USR_NO, MBL_NO) VALUES ('U1', '13800000001')",
				"INSERT INTO ACMTACBL (AC_NO, CAP_TYP, CUR_AC_BAL, UAVA_BAL, NOT_TX_AVA_BAL, UPD_DT) VALUES ('A1', '1', 100, 10, 5, '20261216')",
				"INSERT INTO ACMTACBL (AC_NO, CAP_TYP, CUR_AC_BAL, LAST_AC_BAL, UPD_DT) VALUES ('A1', '6', 50, 30, '20261217')");
		// Only the mobile number is given, so the account is found through URMTPINF.
		start("<MBL_NO>13800000001</MBL_NO>");
		assertEquals("ACM00000", run("QueryMainAccountBalance"));
		// BAL 90.00 is 100 less UAVA_BAL 10, and STL_BAL 85.00 is 90 less NOT_TX_AVA_BAL 5.
		assertEquals("100|90.00|85.00", balance("OUT_DAT_1"));
		// The second slot has no balance row behind it and is filled with zeros.
		assertEquals("0.00|0.00|0.00", balance("OUT_DAT_2"));
		// The type 6 row gives BAL 50.00 and STL_BAL 30.00, its LAST_AC_BAL.
		assertEquals("50|50.00|30.00", balance("OUT_DAT_3"));
	}

	/**
	 * Joins the three balance fields of one OUT_DAT node with | for a single compare.
	 */
	private String balance(String outDat) {
		HiETF out = ctx.getCurrentMsg().getETFBody().getChildNode(outDat);
		return out.getChildValue("CUR_AC_BAL") + "|" + out.getChildValue("BAL") + "|" + out.getChildValue("STL_BAL");
	}

	@Test
	void queryMainAccountBalanceFindsTheAccountOrReportsWhy() throws Exception {
		account("A8", "U8", "800", "0");
		account("A9", "U9", "100", "1");
		sql("INSERT INTO URMTMINF (MERC_ID, USR_NO) VALUES ('M8', 'U8')");
		// The merchant id is resolved to U8 through URMTMINF, then to the type 800 account.
		start("<MERC_ID>M8</MERC_ID><CAP_TYP>1</CAP_TYP>");
		assertEquals("ACM00000", run("QueryMainAccountBalance"));
		start("<USR_NO>U8</USR_NO><AC_TYP>800</AC_TYP>");
		assertEquals("ACM00000", run("QueryMainAccountBalance"));
		// USR_NO without AC_TYP is refused with ACM20075.
		start("<USR_NO>U8</USR_NO>");
		assertEquals("ACM20075", run("QueryMainAccountBalance"));
		// An unknown merchant id gives ACM20089.
		start("<MERC_ID>NONE</MERC_ID>");
		assertEquals("ACM20089", run("QueryMainAccountBalance"));
		// A9 has AC_STS 1 and is refused with ACM20004.
		start("<AC_NO>A9</AC_NO>");
		assertEquals("ACM20004", run("QueryMainAccountBalance"));
		// Capital type 3 gives ACM20075, while type 1 above succeeded on the same account.
		start("<AC_NO>A8</AC_NO><CAP_TYP>3</CAP_TYP>");
		assertEquals("ACM20075", run("QueryMainAccountBalance"));
	}

	@Test
	void accountStatusWordIsReadChangedAtAPositionAndReplaced() throws Exception {
		account("A1", "U1", "100", "0");
		// FUNC_CD M sets one character, and positions count from 1, so the second character
		// becomes 1.
		start("<FUNC_CD>M</FUNC_CD><AC_NO>A1</AC_NO><AC_STSW_POS>2</AC_STSW_POS><AC_STSW_VAL>1</AC_STSW_VAL>");
		assertEquals("ACM00000", run("AccountStsWordMaintQuery"));
		assertEquals("010000000000000000000000000000", out("AC_STSW"));
		// An empty AC_STS element leaves the stored status at 0.
		start("<FUNC_CD>M</FUNC_CD><AC_NO>A1</AC_NO><AC_STS></AC_STS><AC_STSW_POS>2</AC_STSW_POS><AC_STSW_VAL>1</AC_STSW_VAL>");
		assertEquals("ACM00000", run("AccountStsWordMaintQuery"));
		assertEquals("0", value("SELECT AC_STS FROM ACMTACIN"));
		// FUNC_CD Q returns the word, status and type unchanged.
		start("<FUNC_CD>Q</FUNC_CD><AC_NO>A1</AC_NO>");
		assertEquals("ACM00000", run("AccountStsWordMaintQuery"));
		assertEquals("010000000000000000000000000000|0|100", out("AC_STSW") + "|" + out("AC_STS") + "|" + out("AC_TYP"));
		start("<FUNC_CD>I</FUNC_CD><AC_NO>A1</AC_NO><AC_STSW>111</AC_STSW>");
		assertEquals("ACM00000", run("AccountStsWordMaintQuery"));
		assertEquals("111", value("SELECT AC_STSW FROM ACMTACIN"));
		// An unknown function code gives ACM20066.
		start("<FUNC_CD>X</FUNC_CD><AC_NO>A1</AC_NO>");
		assertEquals("ACM20066", run("AccountStsWordMaintQuery"));
	}

	@Test
	void statusWordPositionMustLieInsideTheWord() throws Exception {
		account("A1", "U1", "100", "0");
		// Position 0, position 31 past the 30-character word, and a non-number are each refused.
		for (String pos : new String[] { "0", "31", "X" }) {
			start("<FUNC_CD>M</FUNC_CD><AC_NO>A1</AC_NO><AC_STSW_POS>" + pos + "</AC_STSW_POS><AC_STSW_VAL>1</AC_STSW_VAL>");
			assertEquals("ACM20098", run("AccountStsWordMaintQuery"), pos);
		}
		// Position 30, the last character, is accepted, and the value may be any character such as
		// 9.
		start("<FUNC_CD>M</FUNC_CD><AC_NO>A1</AC_NO><AC_STSW_POS>30</AC_STSW_POS><AC_STSW_VAL>9</AC_STSW_VAL>");
		assertEquals("ACM00000", run("AccountStsWordMaintQuery"));
		assertEquals("000000000000000000000000000009", value("SELECT AC_STSW FROM ACMTACIN"));
		// Changing the word of an account in status 3 is refused with ACM20004.
		sql("UPDATE ACMTACIN SET AC_STS = '3'");
		start("<FUNC_CD>M</FUNC_CD><AC_NO>A1</AC_NO><AC_STSW_POS>1</AC_STSW_POS><AC_STSW_VAL>1</AC_STSW_VAL>");
		assertEquals("ACM20004", run("AccountStsWordMaintQuery"));
	}

	@Test
	void waitCloseThenCloseMainAccount() throws Exception {
		account("A1", "U1", "100", "0");
		// A zero balance on the only capital type lets the account close.
		balance("A1", "1", "0", "20261217");
		start("<AC_NO>A1</AC_NO>");
		// WaitCloseMainAccount moves AC_STS from 0 to 3.
		assertEquals("ACM00000", run("WaitCloseMainAccount"));
		assertEquals("3", value("SELECT AC_STS FROM ACMTACIN"));
		// Running again on the same message, an account already at 3 gives ACM20003.
		assertEquals("ACM20003", run("WaitCloseMainAccount"));
		start("<AC_NO>A1</AC_NO>");
		// Close then sets AC_STS 1, records CLO_DT and sets the balance row to CAP_TYP_STS 1.
		assertEquals("ACM00000", run("CloseMainAccount"));
		assertEquals("1", out("AC_STS"));
		assertEquals("1|20261217|1", value("SELECT A.AC_STS, A.CLO_DT, B.CAP_TYP_STS FROM ACMTACIN A, ACMTACBL B WHERE A.AC_NO = B.AC_NO"));
		start("<AC_NO>A1</AC_NO>");
		// Closing an account already at status 1 gives ACM20009.
		assertEquals("ACM20009", run("CloseMainAccount"));
		// An empty AC_NO gives ACM20075.
		start("<AC_NO></AC_NO>");
		assertEquals("ACM20075", run("WaitCloseMainAccount"));
	}

	@Test
	void closingWithABalanceLeftNeedsClsFunAndLeavesStatus3() throws Exception {
		account("A1", "U1", "100", "0");
		balance("A1", "1", "0", "20261217");
		// Capital type 2 holds 50, so a plain close is refused.
		balance("A1", "2", "50", "20261217");
		start("<AC_NO>A1</AC_NO>");
		// ACM20007 comes back and AC_STS stays 0.
		assertEquals("ACM20007", run("CloseMainAccount"));
		assertEquals("0", value("SELECT AC_STS FROM ACMTACIN"));
		// CLS_FUN Y lets the close go ahead with money left, but only to status 3, and both
		// balance rows go to 3.
		start("<AC_NO>A1</AC_NO><CLS_FUN>Y</CLS_FUN>");
		assertEquals("ACM00000", run("CloseMainAccount"));
		assertEquals("3", out("AC_STS"));
		// every balance row keeps its own capital type
		assertEquals(List.of("1|3", "2|3"), rows("SELECT CAP_TYP, CAP_TYP_STS FROM ACMTACBL ORDER BY CAP_TYP"));
		// A second forced close on the account, now at 3, is refused with ACM20007 again.
		start("<AC_NO>A1</AC_NO><CLS_FUN>Y</CLS_FUN>");
		assertEquals("ACM20007", run("CloseMainAccount"));
	}

	@Test
	void queryPayPasswordByUserOperatorIdOrLogInName() throws Exception {
		account("A1", "U1", "100", "0");
		// Operator O1 of type 1 belongs to U1 and has a login name for the third lookup.
		sql("INSERT INTO URMTOPER (USR_OPR_ID, USR_OPR_LOG_ID, USR_OPR_TYP, USR_NO) VALUES ('O1', 'alice', '1', 'U1')");
		// The same password fields must come back whether the account is found by user number,
		// operator id or login name.
		for (String inp : new String[] { "<USR_NO>U1</USR_NO>", "<USR_OPR_ID>O1</USR_OPR_ID><USR_OPR_TYP>1</USR_OPR_TYP>",
				"<USR_OPR_LOG_ID>alice</USR_OPR_LOG_ID><USR_OPR_TYP>1</USR_OPR_TYP>" }) {
			start(inp);
			assertEquals("ACM00000", run("QueryPayPassword"), inp);
			assertEquals("PSW|0|0", out("PAY_PSWD") + "|" + out("PAY_PSWD_STS") + "|" + out("ERR_PPSW_CNT"));
		}
		// Giving both operator id and login name is refused with ACM20075.
		start("<USR_OPR_ID>O1</USR_OPR_ID><USR_OPR_LOG_ID>alice</USR_OPR_LOG_ID><USR_OPR_TYP>1</USR_OPR_TYP>");
		assertEquals("ACM20075", run("QueryPayPassword"));
		// An operator id with no URMTOPER row gives ACM20090.
		start("<USR_OPR_ID>O2</USR_OPR_ID><USR_OPR_TYP>1</USR_OPR_TYP>");
		assertEquals("ACM20090", run("QueryPayPassword"));
	}

	@Test
	void queryAcNoByMblNoForUserMerchantAndPurseAccounts() throws Exception {
		account("A1", "U1", "100", "0");
		account("A8", "U8", "800", "0");
		// U1's main account is A1, merchant M8 belongs to U8, and purse sub account S1 is linked
		// to U1's mobile.
		sql("INSERT INTO URMTPINF (USR_NO, MBL_NO, USR_STS, CUS_NM, MAIN_AC) VALUES ('U1', '13800000001', '0', 'Alice', 'A1')",
				"INSERT INTO URMTMINF (MERC_ID, USR_NO, MERC_STS, MERC_CNM) VALUES ('M8', 'U8', '0', 'Shop')",
				"INSERT INTO LPSTCRD (SUB_AC, MBL_NO, CRD_STS) VALUES ('S1', '13800000001', '1')");
		// Each case is input, output field and expected value, covering types 100, 800 and 101 in
		// both directions.
		String[][] cases = { { "<AC_TYP>100</AC_TYP><MBL_NO>13800000001</MBL_NO>", "AC_NO", "A1" },
				{ "<AC_TYP>100</AC_TYP><AC_NO>A1</AC_NO>", "MBL_NO", "13800000001" },
				{ "<AC_TYP>800</AC_TYP><MERC_ID>M8</MERC_ID>", "AC_NO", "A8" },
				{ "<AC_TYP>800</AC_TYP><AC_NO>A8</AC_NO>", "MERC_ID", "M8" },
				{ "<AC_TYP>101</AC_TYP><MBL_NO>13800000001</MBL_NO>", "AC_NO", "S1" },
				{ "<AC_TYP>101</AC_TYP><AC_NO>S1</AC_NO>", "MBL_NO", "13800000001" } };
		for (String[] c : cases) {
			start(c[0]);
			assertEquals("ACM00000", run("QueryAcNoByMblNo"), c[0]);
			assertEquals(c[2], out(c[1]), c[0]);
			// The name is the merchant's MERC_CNM for type 800 and the person's CUS_NM otherwise,
			// the purse case included.
			assertEquals(c[0].startsWith("<AC_TYP>800") ? "Shop" : "Alice", out("CUS_NM"), c[0]);
		}
		// An unknown mobile number gives ACM20090.
		start("<AC_TYP>100</AC_TYP><MBL_NO>13900000000</MBL_NO>");
		assertEquals("ACM20090", run("QueryAcNoByMblNo"));
		// With A8 at status 1 the merchant lookup adds ACM20004 and then ACM20089; both are
		// checked in order through codes(), not through run's return.
		sql("UPDATE ACMTACIN SET AC_STS = '1' WHERE AC_NO = 'A8'");
		start("<AC_TYP>800</AC_TYP><MERC_ID>M8</MERC_ID>");
		run("QueryAcNoByMblNo");
		assertEquals(List.of("ACM20004", "ACM20089"), codes());
	}
}
