/*
 * Checks that one voucher, taken from JRN_NO and AC_DT in GWA, balances across the main, sub and
 * inner account detail tables. checkVch reads the voucher's rows from ACMTCDDT, ACMTSBCD and
 * ACMTINDT and sums DR_AMT and CR_AMT over all of them with HiAmt. It adds BAL_NOTZERO when the
 * totals differ and ACM_SUCC otherwise; execute is the transaction entry that passes it the GWA
 * values.
 */
package com.brinofen.acmpub.atc;

import com.brinofen.acmentity.HiCddtInfo;
import com.brinofen.acmentity.HiIndtInfo;
import com.brinofen.acmentity.HiSbcdInfo;
import com.brinofen.acmpub.HiACMPUBMessageCode;
import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.atc.common.HiAmt;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.util.List;
import java.util.Map;

public class CheckVchBal {

	/**
	 * Returns 0 whether or not checkVch finds an imbalance, so the result shows only in the
	 * message code that checkVch adds.
	 */
	@SuppressWarnings("unchecked")
	public static int execute(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		HiETF GWA = HiATCUtils.getGWA(ctx);
		String vchNo = GWA.getChildValue("JRN_NO");
		String acDt = GWA.getChildValue("AC_DT");
		int retCd = checkVch(vchNo, acDt, ctx, log);
		if (retCd != 0) {
			return 0;
		}
		return 0;
	}

	/**
	 * Returns -1 only on an imbalance and 0 otherwise, including when no row matches in any of the
	 * three tables.
	 */
	public static int checkVch(String vchNo, String acDt, HiMessageContext ctx,
			Logger log) throws HiException {
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		String qryMainAcBal = "SELECT * FROM ACMTCDDT WHERE  VCH_NO = ?  AND AC_DT = ?";

		String qrySubAcBal = "SELECT * FROM ACMTSBCD WHERE  VCH_NO = ?  AND AC_DT = ?";

		String qryInAcBal = "SELECT * FROM ACMTINDT WHERE  VCH_NO = ?  AND AC_DT = ?";

		if (log.isInfoEnabled()) {
			log.info("Execute SQL:[" + qryMainAcBal + "][" + vchNo + "," + acDt
					+ "]");

			log.info("Execute SQL:[" + qrySubAcBal + "][" + vchNo + "," + acDt
					+ "]");
			log.info("Execute SQL:[" + qryInAcBal + "][" + vchNo + "," + acDt
					+ "]");
		}

		// All three queries bind the same voucher number and accounting date, so a voucher spread
		// over several tables is checked as a whole.
		List mainList = dbUtil.execQueryBind(qryMainAcBal, new String[] {
				vchNo, acDt });

		List subList = dbUtil.execQueryBind(qrySubAcBal, new String[] { vchNo,
				acDt });

		List innerList = dbUtil.execQueryBind(qryInAcBal, new String[] { vchNo,
				acDt });

		// Both totals start at zero, and the result of each add is assigned back to them.
		HiAmt totDrAmt = new HiAmt(0);
		HiAmt totCrAmt = new HiAmt(0);

		// Set once any row is found; with no rows at all the totals are never compared and
		// ACM_SUCC is added.
		boolean isExist = false;
		
		if (mainList != null && (mainList.size() != 0)) {
			for (int i = 0; i < mainList.size(); i = i + 1) {
				HiCddtInfo cddtObj = new HiCddtInfo();
				HiATCUtils.MapToObj((Map) mainList.get(i), cddtObj);
				HiAmt drAmt = new HiAmt(cddtObj.getDR_AMT());
				HiAmt crAmt = new HiAmt(cddtObj.getCR_AMT());
				totDrAmt = totDrAmt.add(new HiAmt[] { drAmt });
				totCrAmt = totCrAmt.add(new HiAmt[] { crAmt });
				isExist = true;
			}
		}

		if (subList != null && (subList.size() != 0)) {
			for (int i = 0; i < subList.size(); i = i + 1) {
				HiSbcdInfo sbcdObj = new HiSbcdInfo();
				HiATCUtils.MapToObj((Map) subList.get(i), sbcdObj);
				HiAmt drAmt = new HiAmt(sbcdObj.getDR_AMT());
				HiAmt crAmt = new HiAmt(sbcdObj.getCR_AMT());
				totDrAmt = totDrAmt.add(new HiAmt[] { drAmt });
				totCrAmt = totCrAmt.add(new HiAmt[] { crAmt });
				isExist = true;
			}
		}

		if (innerList != null && (innerList.size() != 0)) {
			for (int i = 0; i < innerList.size(); i = i + 1) {
				HiIndtInfo indtObj = new HiIndtInfo();
				HiATCUtils.MapToObj((Map) innerList.get(i), indtObj);
				HiAmt drAmt = new HiAmt(indtObj.getDR_AMT());
				HiAmt crAmt = new HiAmt(indtObj.getCR_AMT());
				totDrAmt = totDrAmt.add(new HiAmt[] { drAmt });
				totCrAmt = totCrAmt.add(new HiAmt[] { crAmt });
				isExist = true;
			}
		}
		
		// debit and credit totals of the voucher must balance
		if (isExist && totDrAmt.compareTo(totCrAmt) != 0) {
			// Example: a debit of 100 in ACMTCDDT against credits of 60 in ACMTSBCD and 40 in
			// ACMTINDT sums to 100 each way and passes; a credit of 50 instead of 40 gives 100
			// against 90 and lands here.
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.BAL_NOTZERO,
					new String[] { "VCH CHECK ERROR" });
			return -1;
		}
		HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.ACM_SUCC, new String[0]);
		return 0;

	}

}
