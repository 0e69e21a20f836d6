/*
 * Holds the columns of one main-account information row as plain Strings, each behind its own
 * getter and setter. There is no conversion, validation or default, so counts, amounts, dates and
 * flags are all text and start as null. No field is derived from another, and a setter changes
 * only its own field.
 */
package com.brinofen.acmentity;

/**
 * One row of ACMTACIN, the main account information.
 */
public class HiAcinInfo {
	private String AC_CITY;
	private String AC_NO;
	private String AC_ORG;
	private String AC_PROV;
	/**
	 * The settlement test seeds 0 here for the account it goes on to find and settle.
	 */
	private String AC_STS;
	/**
	 * Holds many flags in one String, so reading a single flag means taking one character
	 * position; the settlement test seeds a 30-character value made of digits.
	 */
	private String AC_STSW;
	/**
	 * The settlement test seeds 800 here, and the minimum-balance limit it reads is matched on
	 * that same AC_TYP.
	 */
	private String AC_TYP;
	private String CLO_DT;
	/**
	 * A count kept as text; parse it before incrementing, because joining Strings would turn "1"
	 * and "1" into "11".
	 */
	private String ERR_PPSW_CNT;
	private String ERR_PPSW_DT;
	private String OPN_BUS_CNL;
	private String OPN_DT;
	private String OPN_SYS_CNL;
	private String OPN_TM;
	/**
	 * Passes through the setter and getter unchanged; this class adds no transformation of its
	 * own.
	 */
	private String PAY_PSWD;
	private String PAY_PSWD_STS;
	/**
	 * An amount as text, to be parsed before any comparison with a transaction amount.
	 */
	private String PSWD_MIN_AMT;
	private String SYS_CLO_FLG;
	private String UPD_JRN;
	private String USR_CITY;
	private String USR_CITY_NM;
	/**
	 * Links the account to a user. In the settlement test, merchant M8 carries USR_NO U8, and that
	 * value leads to account A8, whose number appears as OUT_DAT AC_NO.
	 */
	private String USR_NO;
	private String USR_PROV;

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

	public String getAC_ORG() {
		return AC_ORG;
	}

	public void setAC_ORG(String AC_ORG) {
		this.AC_ORG = AC_ORG;
	}

	public String getAC_PROV() {
		return AC_PROV;
	}

	public void setAC_PROV(String AC_PROV) {
		this.AC_PROV = AC_PROV;
	}

	public String getAC_STS() {
		return AC_STS;
	}

	public void setAC_STS(String AC_STS) {
		this.AC_STS = AC_STS;
	}

	public String getAC_STSW() {
		return AC_STSW;
	}

	public void setAC_STSW(String AC_STSW) {
		this.AC_STSW = AC_STSW;
	}

	public String getAC_TYP() {
		return AC_TYP;
	}

	public void setAC_TYP(String AC_TYP) {
		this.AC_TYP = AC_TYP;
	}

	public String getCLO_DT() {
		return CLO_DT;
	}

	public void setCLO_DT(String CLO_DT) {
		this.CLO_DT = CLO_DT;
	}

	public String getERR_PPSW_CNT() {
		return ERR_PPSW_CNT;
	}

	public void setERR_PPSW_CNT(String ERR_PPSW_CNT) {
		this.ERR_PPSW_CNT = ERR_PPSW_CNT;
	}

	public String getERR_PPSW_DT() {
		return ERR_PPSW_DT;
	}

	public void setERR_PPSW_DT(String ERR_PPSW_DT) {
		this.ERR_PPSW_DT = ERR_PPSW_DT;
	}

	public String getOPN_BUS_CNL() {
		return OPN_BUS_CNL;
	}

	public void setOPN_BUS_CNL(String OPN_BUS_CNL) {
		this.OPN_BUS_CNL = OPN_BUS_CNL;
	}

	public String getOPN_DT() {
		return OPN_DT;
	}

	public void setOPN_DT(String OPN_DT) {
		this.OPN_DT = OPN_DT;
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

	public String getPAY_PSWD() {
		return PAY_PSWD;
	}

	public void setPAY_PSWD(String PAY_PSWD) {
		this.PAY_PSWD = PAY_PSWD;
	}

	public String getPAY_PSWD_STS() {
		return PAY_PSWD_STS;
	}

	public void setPAY_PSWD_STS(String PAY_PSWD_STS) {
		this.PAY_PSWD_STS = PAY_PSWD_STS;
	}

	public String getPSWD_MIN_AMT() {
		return PSWD_MIN_AMT;
	}

	public void setPSWD_MIN_AMT(String PSWD_MIN_AMT) {
		this.PSWD_MIN_AMT = PSWD_MIN_AMT;
	}

	public String getSYS_CLO_FLG() {
		return SYS_CLO_FLG;
	}

	public void setSYS_CLO_FLG(String SYS_CLO_FLG) {
		this.SYS_CLO_FLG = SYS_CLO_FLG;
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

	public String getUSR_CITY_NM() {
		return USR_CITY_NM;
	}

	public void setUSR_CITY_NM(String USR_CITY_NM) {
		this.USR_CITY_NM = USR_CITY_NM;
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
