/*
 * Holds the columns of one inner-account information row as plain Strings behind getters and
 * setters, with no conversion or validation. Several fields share their names with the item rule
 * bean, and the inner-account test shows UPD_BAL_FLG carried over from that rule when the account
 * opens. Every value starts null and changes only through its own setter.
 */
package com.brinofen.acmentity;

/**
 * One row of ACMTINIF, the inner account information.
 */
public class HiInifInfo {
	private String AC_CITY;
	/**
	 * Taken from the opening input; reopening a closed account overwrites an older name, so Old
	 * becomes Cash in the test.
	 */
	private String AC_NM;
	/**
	 * Formed on opening by joining the item code and OTH_CODE, so item 2001 with 000001 gives
	 * 2001000001.
	 */
	private String AC_NO;
	private String AC_PROV;
	private String BAL_RED_DRT;
	/**
	 * Set to the GWA accounting date when the account is closed, 20261217 in the test.
	 */
	private String CLO_DT;
	private String IAC_BAL_DRT;
	/**
	 * 0 after opening and 1 after closing in the test. Opening an account in state 1 reopens it,
	 * while closing it again fails with ACM20009.
	 */
	private String IN_AC_STS;
	private String IN_AC_TYP;
	private String MNU_AC_FLG;
	/**
	 * The GWA accounting date of the opening run, kept as yyyyMMdd text.
	 */
	private String OPN_DT;
	/**
	 * Receives the OPN_TYP argument of OpenInnerAccount, 2 in the test.
	 */
	private String OPN_MOD;
	private String OPN_OPR;
	private String OPN_SYS_CNL;
	private String OPN_TM;
	private String RVS_CLS;
	private String RVS_TYP;
	private String UPD_BAL_FLG;
	private String UPD_DT;
	/**
	 * On closing, set to the GWA JRN_NO, and UPD_OPR to the GWA OPR_ID (J0001 and OPR01 in the
	 * test).
	 */
	private String UPD_JRN;
	private String UPD_OPR;

	public String getAC_CITY() {
		return AC_CITY;
	}

	public void setAC_CITY(String AC_CITY) {
		this.AC_CITY = AC_CITY;
	}

	public String getAC_NM() {
		return AC_NM;
	}

	public void setAC_NM(String AC_NM) {
		this.AC_NM = AC_NM;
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

	public String getBAL_RED_DRT() {
		return BAL_RED_DRT;
	}

	public void setBAL_RED_DRT(String BAL_RED_DRT) {
		this.BAL_RED_DRT = BAL_RED_DRT;
	}

	public String getCLO_DT() {
		return CLO_DT;
	}

	public void setCLO_DT(String CLO_DT) {
		this.CLO_DT = CLO_DT;
	}

	public String getIAC_BAL_DRT() {
		return IAC_BAL_DRT;
	}

	public void setIAC_BAL_DRT(String IAC_BAL_DRT) {
		this.IAC_BAL_DRT = IAC_BAL_DRT;
	}

	public String getIN_AC_STS() {
		return IN_AC_STS;
	}

	public void setIN_AC_STS(String IN_AC_STS) {
		this.IN_AC_STS = IN_AC_STS;
	}

	public String getIN_AC_TYP() {
		return IN_AC_TYP;
	}

	public void setIN_AC_TYP(String IN_AC_TYP) {
		this.IN_AC_TYP = IN_AC_TYP;
	}

	public String getMNU_AC_FLG() {
		return MNU_AC_FLG;
	}

	public void setMNU_AC_FLG(String MNU_AC_FLG) {
		this.MNU_AC_FLG = MNU_AC_FLG;
	}

	public String getOPN_DT() {
		return OPN_DT;
	}

	public void setOPN_DT(String OPN_DT) {
		this.OPN_DT = OPN_DT;
	}

	public String getOPN_MOD() {
		return OPN_MOD;
	}

	public void setOPN_MOD(String OPN_MOD) {
		this.OPN_MOD = OPN_MOD;
	}

	public String getOPN_OPR() {
		return OPN_OPR;
	}

	public void setOPN_OPR(String OPN_OPR) {
		this.OPN_OPR = OPN_OPR;
	}

	public String getOPN_SYS_CNL() {
		return OPN_SYS_CNL;
	}

	public void setOPN_SYS_CNL(String OPN_SYS_CNL) {
		this.OPN_SYS_CNL = OPN_SYS_CNL;
	}

	public String getOPN_TM() {
		return OPN_TM;
	}

	public void setOPN_TM(String OPN_TM) {
		this.OPN_TM = OPN_TM;
	}

	public String getRVS_CLS() {
		return RVS_CLS;
	}

	public void setRVS_CLS(String RVS_CLS) {
		this.RVS_CLS = RVS_CLS;
	}

	public String getRVS_TYP() {
		return RVS_TYP;
	}

	public void setRVS_TYP(String RVS_TYP) {
		this.RVS_TYP = RVS_TYP;
	}

	public String getUPD_BAL_FLG() {
		return UPD_BAL_FLG;
	}

	public void setUPD_BAL_FLG(String UPD_BAL_FLG) {
		this.UPD_BAL_FLG = UPD_BAL_FLG;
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

	public String getUPD_OPR() {
		return UPD_OPR;
	}

	public void setUPD_OPR(String UPD_OPR) {
		this.UPD_OPR = UPD_OPR;
	}
}
