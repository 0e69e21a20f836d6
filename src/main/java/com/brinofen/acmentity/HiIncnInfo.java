package com.brinofen.acmentity;

/**
 * One row of ACMTINCN, the reversal registration of an inner account.
 */
public class HiIncnInfo {
	private String RVS_STS;

	public String getRVS_STS() {
		return RVS_STS;
	}

	public void setRVS_STS(String RVS_STS) {
		this.RVS_STS = RVS_STS;
	}
}
