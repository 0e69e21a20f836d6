/*
 * Stand-in for the risk-control module's account amount limit: reads RRC_TYP, REAL_NM_FLG,
 * CRED_LVL, CAP_TYP and AC_TYP from INP_DAT, looks the limit up in its own table RRCTACLMT
 * (rrc_schema.sql) and writes OUT_DAT.MIN_BAL_LMT. INP_DAT.MSG_CD is RRC00000 when found, else
 * RRC20002.
 */
package com.brinofen.rrc.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.basetools.HiBaseUtils;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;

import java.util.HashMap;
import java.util.List;

public class QryAccountAmtLmt {

	public static int execute(HiATLParam args, HiMessageContext ctx) throws HiException {
		HiETF inp = HiBaseUtils.getInputData(args, ctx);
		List<HashMap<String, String>> lmtList = ctx.getDataBaseUtil().execQueryBind(
				"SELECT MIN_BAL_LMT FROM RRCTACLMT WHERE RRC_TYP = ? AND REAL_NM_FLG = ? AND CRED_LVL = ? AND CAP_TYP = ? AND AC_TYP = ?",
				new String[] { inp.getChildValue("RRC_TYP"), inp.getChildValue("REAL_NM_FLG"),
						inp.getChildValue("CRED_LVL"), inp.getChildValue("CAP_TYP"), inp.getChildValue("AC_TYP") });
		if (lmtList.isEmpty()) {
			inp.setChildValue("MSG_CD", "RRC20002");
			HiATCUtils.addMsg(ctx, "RRC20002", new String[] { "ACCOUNT AMOUNT LIMIT NOT FOUND" });
			return 0;
		}
		HiBaseUtils.getOutputData(ctx).setChildValue("MIN_BAL_LMT", lmtList.get(0).get("MIN_BAL_LMT"));
		inp.setChildValue("MSG_CD", "RRC00000");
		return 0;
	}
}
