package com.brinofen.acmentity;

/**
 * One row of ACMTCDDT, the voucher detail of a main account.
 */
public class HiCddtInfo {
	private String CR_AMT;
	private String DR_AMT;

	public String getCR_AMT() {
		return CR_AMT;
	}

	public void setCR_AMT(String CR_AMT) {
		this.CR_AMT = CR_AMT;
	}

	public String getDR_AMT() {
		return DR_AMT;
	}

	public void setDR_AMT(String DR_AMT) {
		this.DR_AMT = DR_AMT;
	}
}
