/*
 * Stand-in for the risk-control module's dynamic transaction limit: reads USR_NO, CAP_TYP and
 * LMT_ID from INP_DAT, looks the limit up in its own table RRCTDYNLMT (rrc_schema.sql) and writes
 * it to INP_DAT.DYNLMT_<LMT_ID>.LMT_AMT. INP_DAT.MSG_CD is RRC00000 when found, else RRC20001.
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

public class QryDynTxLmt {

	public static int execute(HiATLParam args, HiMessageContext ctx) throws HiException {
		HiETF inp = HiBaseUtils.getInputData(args, ctx);
		String lmtId = inp.getChildValue("LMT_ID");
		List<HashMap<String, String>> lmtList = ctx.getDataBaseUtil().execQueryBind(
				"SELECT LMT_AMT FROM RRCTDYNLMT WHERE USR_NO = ? AND CAP_TYP = ? AND LMT_ID = ?",
				new String[] { inp.getChildValue("USR_NO"), inp.getChildValue("CAP_TYP"), lmtId });
		if (lmtList.isEmpty()) {
			inp.setChildValue("MSG_CD", "RRC20001");
			HiATCUtils.addMsg(ctx, "RRC20001", new String[] { "DYNLMT_" + lmtId + " NOT FOUND" });
			return 0;
		}
		inp.setGrandChildNode("DYNLMT_" + lmtId + ".LMT_AMT", lmtList.get(0).get("LMT_AMT"));
		inp.setChildValue("MSG_CD", "RRC00000");
		return 0;
	}
}
