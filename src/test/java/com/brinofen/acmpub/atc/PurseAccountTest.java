/*
 * Runs the purse balance jobs on one ACMTSBBL row for sub account S1 and capital type 1, through
 * create, query, close and reopen, and checks the codes for missing input and rows.
 */
package com.brinofen.acmpub.atc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinofen.HiTestSupport;

import org.junit.jupiter.api.Test;

class PurseAccountTest extends HiTestSupport {
	/**
	 * Sub account, account type and capital type shared by the purse requests.
	 */
	private static final String PURSE = "<SUB_AC>S1</SUB_AC><AC_TYP>101</AC_TYP><CAP_TYP>1</CAP_TYP>";

	@Test
	void purseBalanceIsCreatedQueriedClosedAndReopened() throws Exception {
		start(PURSE + "<USR_NO>U1</USR_NO><AC_PROV>31</AC_PROV><AC_CITY>3101</AC_CITY>");
		assertEquals("ACM00000", run("CreatePurseAccountBalance"));
		// AC_PROV and AC_CITY are stored as USR_PROV and USR_CITY, and the row starts at status 0.
		assertEquals("0|U1|31|3101|20261217", value("SELECT CAP_TYP_STS, USR_NO, USR_PROV, USR_CITY, CRE_DT FROM ACMTSBBL"));
		sql("UPDATE ACMTSBBL SET CUR_AC_BAL = 7.5, OD_LMT = 100");
		start(PURSE);
		assertEquals("ACM00000", run("QueryPurseBalance"));
		assertEquals("7.5|1|100", out("CUR_AC_BAL") + "|" + out("CAP_TYP") + "|" + out("OD_LMT"));
		start(PURSE);
		// With 7.5 still on the balance the delete succeeds but reports AC_STS 3.
		assertEquals("ACM00000", run("DeletePurseAccountBalance"));
		assertEquals("3", out("AC_STS"));
		sql("UPDATE ACMTSBBL SET CAP_TYP_STS = '0', CUR_AC_BAL = 0");
		start(PURSE);
		// With status 0 and a zero balance the row is closed to status 1.
		assertEquals("ACM00000", run("DeletePurseAccountBalance"));
		assertEquals("1", value("SELECT CAP_TYP_STS FROM ACMTSBBL"));
		// Creating again reopens the row to status 0 under the new user U2.
		start(PURSE + "<USR_NO>U2</USR_NO><AC_PROV>31</AC_PROV><AC_CITY>3101</AC_CITY>");
		assertEquals("ACM00000", run("CreatePurseAccountBalance"));
		assertEquals("0|U2|20261217", value("SELECT CAP_TYP_STS, USR_NO, CRE_DT FROM ACMTSBBL"));
	}

	@Test
	void purseJobsReportMissingInputAndRows() throws Exception {
		start("<SUB_AC>S9</SUB_AC><CAP_TYP>2</CAP_TYP>");
		// An unknown sub account still succeeds, with zero balance and CAP_TYP 1 rather than the 2
		// asked for.
		assertEquals("ACM00000", run("QueryPurseBalance"));
		assertEquals("0|1", out("CUR_AC_BAL") + "|" + out("CAP_TYP"));
		start(PURSE);
		// With no row to delete the job gives ACM20013.
		assertEquals("ACM20013", run("DeletePurseAccountBalance"));
		// On the same message, which lacks USR_NO and location, create gives ACM20075.
		assertEquals("ACM20075", run("CreatePurseAccountBalance"));
		// An empty SUB_AC gives ACM20075.
		start("<SUB_AC></SUB_AC>");
		assertEquals("ACM20075", run("QueryPurseBalance"));
	}
}
