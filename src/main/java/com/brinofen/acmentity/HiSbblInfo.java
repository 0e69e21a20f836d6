/*
 * Holds the columns of one sub-account balance row as plain Strings behind getters and setters,
 * with no conversion or checks. Its fields mostly match the main-account balance bean, but it
 * names the account by SUB_AC instead of AC_NO and adds OD_LMT. It has no AC_NO, AC_ORG,
 * LAST_AC_BAL, LAST_UAVA_BAL or NOT_TX_AVA_BAL field. Every value is null until set.
 */
package com.brinofen.acmentity;

/**
 * One row of ACMTSBBL, the balance of a purse (sub) account in one capital type.
 */
public class HiSbblInfo {
	private String AC_CITY;
	private String AC_PROV;
	private String AC_TYP;
	/**
	 * Not recomputed when a balance setter runs, so a changed balance and its tag must be updated
	 * together by the caller.
	 */
	private String BAL_TAG;
	private String CAP_TYP;
	private String CAP_TYP_STS;
	private String CCY;
	private String CRE_DT;
	/**
	 * Amounts here and in OD_LMT and UAVA_BAL are text; parse them to a decimal type before
	 * arithmetic or comparison, since String order puts "9" after "10".
	 */
	private String CUR_AC_BAL;
	private String OD_LMT;
	/**
	 * Takes the place of AC_NO, so code ported from the main-account balance bean must read this
	 * field for the account.
	 */
	private String SUB_AC;
	private String UAVA_BAL;
	private String UPD_DT;
	private String UPD_JRN;
	private String USR_CITY;
	private String USR_NO;
	private String USR_PROV;

	public String getAC_CITY() {
		return AC_CITY;
	}

	public void setAC_CITY(String AC_CITY) {
		this.AC_CITY = AC_CITY;
	}

	public String getAC_PROV() {
		return AC_PROV;
	}

	public void setAC_PROV(String AC_PROV) {
		this.AC_PROV = AC_PROV;
	}

	public String getAC_TYP() {
		return AC_TYP;
	}

	public void setAC_TYP(String AC_TYP) {
		this.AC_TYP = AC_TYP;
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

	public String getCAP_TYP_STS() {
		return CAP_TYP_STS;
	}

	public void setCAP_TYP_STS(String CAP_TYP_STS) {
		this.CAP_TYP_STS = CAP_TYP_STS;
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

	public String getOD_LMT() {
		return OD_LMT;
	}

	public void setOD_LMT(String OD_LMT) {
		this.OD_LMT = OD_LMT;
	}

	public String getSUB_AC() {
		return SUB_AC;
	}

	public void setSUB_AC(String SUB_AC) {
		this.SUB_AC = SUB_AC;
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

	public String getUSR_CITY() {
		return USR_CITY;
	}

	public void setUSR_CITY(String USR_CITY) {
		this.USR_CITY = USR_CITY;
	}

	public String getUSR_NO() {
		return USR_NO;
	}

	public void setUSR_NO(String USR_NO) {
		this.USR_NO = USR_NO;
	}

	public String getUSR_PROV() {
		return USR_PROV;
	}

	public void setUSR_PROV(String USR_PROV) {
		this.USR_PROV = USR_PROV;
	}
}
