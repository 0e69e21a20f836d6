/*
 * Holds one item rule, as plain Strings behind getters and setters; the rule decides whether and
 * how an inner account for an item and capital type may be opened.
 */
package com.brinofen.acmentity;

/**
 * One row of ACMTITMR, the inner account rule of an item and capital type.
 */
public class HiItmrInfo {
	private String BAL_RED_DRT;
	private String IAC_BAL_DRT;
	/**
	 * In the inner-account test, 0 makes OpenInnerAccount fail with ACM20040. With 1 the open
	 * succeeds only when OPN_TYP=2 is passed, and fails with ACM20049 without it; 2 also opens
	 * with OPN_TYP=2.
	 */
	private String IN_AC_FLG;
	private String MNU_AC_FLG;
	private String RVS_CLS;
	private String RVS_TYP;
	/**
	 * Copied into the opened account's own UPD_BAL_FLG.
	 */
	private String UPD_BAL_FLG;

	public String getBAL_RED_DRT() {
		return BAL_RED_DRT;
	}

	public void setBAL_RED_DRT(String BAL_RED_DRT) {
		this.BAL_RED_DRT = BAL_RED_DRT;
	}

	public String getIAC_BAL_DRT() {
		return IAC_BAL_DRT;
	}

	public void setIAC_BAL_DRT(String IAC_BAL_DRT) {
		this.IAC_BAL_DRT = IAC_BAL_DRT;
	}

	public String getIN_AC_FLG() {
		return IN_AC_FLG;
	}

	public void setIN_AC_FLG(String IN_AC_FLG) {
		this.IN_AC_FLG = IN_AC_FLG;
	}

	public String getMNU_AC_FLG() {
		return MNU_AC_FLG;
	}

	public void setMNU_AC_FLG(String MNU_AC_FLG) {
		this.MNU_AC_FLG = MNU_AC_FLG;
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
}
