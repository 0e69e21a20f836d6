/*
 * Holds the columns of one inner-account balance row as plain Strings behind getters and setters,
 * with no conversion or checks. Values start null, and setting a balance does not recompute
 * BAL_TAG or any other field.
 */
package com.brinofen.acmentity;

/**
 * One row of ACMTINBL, the balance of an inner account in one capital type.
 */
public class HiInblInfo {
	private String AC_CITY;
	private String AC_NO;
	private String AC_PROV;
	/**
	 * In the inner-account test, the row written on opening has this equal to
	 * CreatBalanceTag.execute applied to the account number, the capital type and a zero HiAmt.
	 * The tag therefore depends on the balance it was made for.
	 */
	private String BAL_TAG;
	private String CAP_TYP;
	private String CCY;
	private String CRE_DT;
	/**
	 * Text, returned as stored: QueryInnerAccountBalance gives back 12.5 unchanged.
	 * CloseInnerAccount refuses with ACM20007 while it is nonzero.
	 */
	private String CUR_AC_BAL;
	/**
	 * Copied from the item rule's IAC_BAL_DRT when the account opens; it is D in the test.
	 */
	private String IAC_BAL_DRT;
	private String IN_AC_TYP;
	private String UAVA_BAL;
	private String UPD_DT;
	private String UPD_JRN;

	public String getAC_CITY() {
		return AC_CITY;
	}

	public void setAC_CITY(String AC_CITY) {
		this.AC_CITY = AC_CITY;
	}

	public String getAC_NO() {
		return AC_NO;
	}

	public void setAC_NO(String AC_NO) {
		this.AC_NO = AC_NO;
	}

	public String getAC_PROV() {
		return AC_PROV;
	}

	public void setAC_PROV(String AC_PROV) {
		this.AC_PROV = AC_PROV;
	}

	public String getBAL_TAG() {
		return BAL_TAG;
	}

	public void setBAL_TAG(String BAL_TAG) {
		this.BAL_TAG = BAL_TAG;
	}

	public String getCAP_TYP() {
		return CAP_TYP;
	}

	public void setCAP_TYP(String CAP_TYP) {
		this.CAP_TYP = CAP_TYP;
	}

	public String getCCY() {
		return CCY;
	}

	public void setCCY(String CCY) {
		this.CCY = CCY;
	}

	public String getCRE_DT() {
		return CRE_DT;
	}

	public void setCRE_DT(String CRE_DT) {
		this.CRE_DT = CRE_DT;
	}

	public String getCUR_AC_BAL() {
		return CUR_AC_BAL;
	}

	public void setCUR_AC_BAL(String CUR_AC_BAL) {
		this.CUR_AC_BAL = CUR_AC_BAL;
	}

	public String getIAC_BAL_DRT() {
		return IAC_BAL_DRT;
	}

	public void setIAC_BAL_DRT(String IAC_BAL_DRT) {
		this.IAC_BAL_DRT = IAC_BAL_DRT;
	}

	public String getIN_AC_TYP() {
		return IN_AC_TYP;
	}

	public void setIN_AC_TYP(String IN_AC_TYP) {
		this.IN_AC_TYP = IN_AC_TYP;
	}

	public String getUAVA_BAL() {
		return UAVA_BAL;
	}

	public void setUAVA_BAL(String UAVA_BAL) {
		this.UAVA_BAL = UAVA_BAL;
	}

	public String getUPD_DT() {
		return UPD_DT;
	}

	public void setUPD_DT(String UPD_DT) {
		this.UPD_DT = UPD_DT;
	}

	public String getUPD_JRN() {
		return UPD_JRN;
	}

	public void setUPD_JRN(String UPD_JRN) {
		this.UPD_JRN = UPD_JRN;
	}
}
