/*
 * Searches voucher details across three tables with one UNION query: main-account, sub-account and
 * internal-account vouchers. Its filters come from the optional input fields, and each result row
 * is copied into a numbered OUT_DAT_n group, with the row total in VCH_NUM. DT_TYP must be "0" or
 * "1", and at least one of AC_NO and VCH_NO must be given, otherwise a PARAM_IS_NULL message ends
 * the call. The three sub-queries are built in lockstep: each filter present goes into all of them
 * with the same placeholder order. Their bind values collect in three parallel lists that are
 * joined before execution. Every path returns 0; the result is the message code in ctx.
 */
package com.brinofen.acmpub.atc;

import com.brinofen.acmpub.HiACMPUBMessageCode;
import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.basetools.HiBaseUtils;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class QueryVochInfo {

	public static int execute(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
		
		/**
		 * 获取传入数据
		 */
		HiETF vochInfo = HiBaseUtils.getInputData(argsMap, ctx);
		//检查报文
		if (vochInfo == null) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "INP_DAT" });
			return 0;
		}
		String vochNo = vochInfo.getChildValue("VCH_NO");
		String startDt = vochInfo.getChildValue("START_DT");
		String endDt = vochInfo.getChildValue("END_DT");
		String txTyp = vochInfo.getChildValue("TX_TYP");
		String txCd = vochInfo.getChildValue("TX_CD");
		String dtTyp = vochInfo.getChildValue("DT_TYP");
		String acNo = vochInfo.getChildValue("AC_NO");
		// A blank DT_TYP, or any value other than "0" and "1", is rejected, even though the
		// message text only mentions null.
		if (StringUtils.isBlank(dtTyp) || !(StringUtils.equals(dtTyp, "1") || StringUtils.equals(dtTyp, "0"))) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "DT_TYP IS NULL" });
			return 0;
		}
		// Requiring at least one of these two keys guarantees that at least one placeholder, and
		// so at least one bind value, is added below.
		if (StringUtils.isBlank(acNo) && StringUtils.isBlank(vochNo)) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "AC_NO OR VCH_NO IS NULL" });
			return 0;
		}
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		/**
		 * 查询凭证信息明细
		 */
		ArrayList<String> mainCondList = new ArrayList<String>(); 
		// Each list gets the same values in the same order as its sub-query's placeholders, so
		// joining them main, sub, inner matches the placeholders of the whole UNION statement.
		ArrayList<String> subCondList = new ArrayList<String>(); 
		ArrayList<String> innerCondList = new ArrayList<String>(); 
		String condTxCd = " TX_CD = ? ";
		String condTxTyp = " TX_TYP = ? ";
		String condStartDt = null;
		String condEndDt = null;
		// DT_TYP为1时按记账日期查询，否则按系统日期查询
		if (StringUtils.equals(dtTyp, "1")) {
			condStartDt = " AC_DT >= ? ";
			condEndDt = " AC_DT <= ? ";
		} else {
			condStartDt = " SYS_DT >= ? ";
			condEndDt = " SYS_DT <= ? ";
		}
		String condAcNo = " AC_NO = ? ";
		String condSubAc = " SUB_AC = ? ";
		String condVchNo = " VCH_NO = ? ";
		String condAnd = " AND ";
		String condWhere = " WHERE ";
		String condHldFlg = " (HLD_DC_FLG = 'C' OR HLD_DC_FLG = 'D') ";
		String condOrderBy = " ORDER BY JRN_NO,JRN_SEQ";
		// Each sub-query opens with "(", so this closes the previous one before UNION; the last
		// one is closed when the statement is assembled.
		String condUnion = ") UNION ";
		String condInCapSts = " IN_CAP_STS != '1' ";

		String qryMainAcVoch = "(SELECT VCH_NO,AC_DT,SYS_DT,SYS_TM,TX_CD,AC_NO,CAP_TYP,CR_AMT,DR_AMT,TX_TYP,BUS_TYP,ORD_TYP,AC_TYP,RMK,JRN_SEQ,JRN_NO FROM ACMTCDDT ";//主账户凭证表
		// SUB_AC is aliased to AC_NO here, and IN_AC_TYP to AC_TYP in the internal query, so all
		// three selects give the same column names in the same positions for the UNION.
		String qrySubAcVoch = "(SELECT VCH_NO,AC_DT,SYS_DT,SYS_TM,TX_CD,SUB_AC AS AC_NO,CAP_TYP,CR_AMT,DR_AMT,TX_TYP,BUS_TYP,ORD_TYP,AC_TYP,RMK,JRN_SEQ,JRN_NO FROM ACMTSBCD ";//分户账凭证表
		String qryInnerAcVoch = "(SELECT VCH_NO,AC_DT,SYS_DT,SYS_TM,TX_CD,AC_NO,CAP_TYP,CR_AMT,DR_AMT,TX_TYP,BUS_TYP,ORD_TYP,IN_AC_TYP AS AC_TYP,RMK,JRN_SEQ,JRN_NO FROM ACMTINDT ";//内部账户凭证表
		
		boolean hasTxTyp = false;
		boolean hasTxCd = false;
		boolean hasStartDt = false;
		boolean hasEndDt = false;
		boolean hasVchNo = false;
		boolean hasAcNo = false;
		//有查询条件时3个表都加where关键字
		if (!StringUtils.isBlank(vochNo) || !StringUtils.isBlank(txTyp) || !StringUtils.isBlank(txCd)
				|| !StringUtils.isBlank(startDt) || !StringUtils.isBlank(endDt) || !StringUtils.isBlank(acNo)) {
			qryMainAcVoch += condWhere;
			qrySubAcVoch += condWhere;
			qryInnerAcVoch += condWhere;
		}
		// A filter is prefixed with AND only when an earlier one was appended, which the has*
		// flags track; filters always come in the order VCH_NO, TX_TYP, TX_CD, START_DT, END_DT,
		// AC_NO.
		if (!StringUtils.isBlank(vochNo)) {
			qryMainAcVoch += condVchNo;
			qrySubAcVoch += condVchNo;
			qryInnerAcVoch += condVchNo;
			hasVchNo = true;
			mainCondList.add(vochNo);
			subCondList.add(vochNo);
			innerCondList.add(vochNo);
		}
		if (!StringUtils.isBlank(txTyp)) {
			if (hasVchNo) {
				qryMainAcVoch += condAnd + condTxTyp;
				qrySubAcVoch += condAnd + condTxTyp;
				qryInnerAcVoch += condAnd + condTxTyp;
			} else {
				qryMainAcVoch += condTxTyp;
				qrySubAcVoch += condTxTyp;
				qryInnerAcVoch += condTxTyp;
			}
			hasTxTyp = true;
			mainCondList.add(txTyp);
			subCondList.add(txTyp);
			innerCondList.add(txTyp);
		}
		if (!StringUtils.isBlank(txCd)) {
			if (hasTxTyp || hasVchNo) {
				qryMainAcVoch += condAnd + condTxCd;
				qrySubAcVoch += condAnd + condTxCd;
				qryInnerAcVoch += condAnd + condTxCd;
			} else {
				qryMainAcVoch += condTxCd;
				qrySubAcVoch += condTxCd;
				qryInnerAcVoch += condTxCd;
			}
			hasTxCd = true;
			mainCondList.add(txCd);
			subCondList.add(txCd);
			innerCondList.add(txCd);
		}
		if (!StringUtils.isBlank(startDt)) {
			if (hasTxTyp || hasVchNo || hasTxCd) {
				qryMainAcVoch += condAnd + condStartDt;
				qrySubAcVoch += condAnd + condStartDt;
				qryInnerAcVoch += condAnd + condStartDt;
			} else {
				qryMainAcVoch += condStartDt;
				qrySubAcVoch += condStartDt;
				qryInnerAcVoch += condStartDt;
			}
			hasStartDt = true;
			mainCondList.add(startDt);
			subCondList.add(startDt);
			innerCondList.add(startDt);
		}
		if (!StringUtils.isBlank(endDt)) {
			if (hasTxTyp || hasVchNo || hasTxCd || hasStartDt) {
				qryMainAcVoch += condAnd + condEndDt;
				qrySubAcVoch += condAnd + condEndDt;
				qryInnerAcVoch += condAnd + condEndDt;
			} else {
				qryMainAcVoch += condEndDt;
				qrySubAcVoch += condEndDt;
				qryInnerAcVoch += condEndDt;
			}
			hasEndDt = true;
			mainCondList.add(endDt);
			subCondList.add(endDt);
			innerCondList.add(endDt);
		}
		if (!StringUtils.isBlank(acNo)) {
			if (hasTxTyp || hasVchNo || hasTxCd || hasStartDt || hasEndDt) {
				qryMainAcVoch += condAnd + condAcNo;
				// The sub-account table holds the account number in SUB_AC, so the same AC_NO
				// value is matched against that column there.
				qrySubAcVoch += condAnd + condSubAc;
				qryInnerAcVoch += condAnd + condAcNo;
			} else {
				qryMainAcVoch += condAcNo;
				qrySubAcVoch += condSubAc;
				qryInnerAcVoch += condAcNo;
			}
			hasAcNo = true;
			mainCondList.add(acNo);
			subCondList.add(acNo);
			innerCondList.add(acNo);
		}
		// These fixed filters have no placeholder and add no bind values. The main query keeps
		// only HLD_DC_FLG 'C' or 'D', the internal one drops IN_CAP_STS '1', and the sub-account
		// query gets neither.
		if (hasTxTyp || hasVchNo || hasTxCd || hasStartDt || hasEndDt || hasAcNo) {
			qryMainAcVoch += condAnd + condHldFlg;
			qryInnerAcVoch += condAnd + condInCapSts;
		} else {
			qryMainAcVoch += condWhere + condHldFlg;
			qryInnerAcVoch += condWhere + condInCapSts;
		}
		
		// Example: VCH_NO=V1 and AC_NO=A1 give (… WHERE VCH_NO = ? AND AC_NO = ? AND hld-flag)
		// UNION (… WHERE VCH_NO = ? AND SUB_AC = ?) UNION (… AND IN_CAP_STS != '1') ORDER BY
		// JRN_NO,JRN_SEQ. UNION, not UNION ALL, drops rows identical in every selected column.
		String unionQry = qryMainAcVoch + condUnion + qrySubAcVoch + condUnion + qryInnerAcVoch + ")" + condOrderBy;
		boolean isSucc = mainCondList.addAll(subCondList);
		if (!isSucc) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.AC_NOT_EXIST, new String[] {});
			return 0;
		}
		isSucc = mainCondList.addAll(innerCondList);
		if (!isSucc) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.AC_NOT_EXIST, new String[] {});
			return 0;
		}
		// The bind list now holds main, then sub, then inner values, e.g. [V1, A1, V1, A1, V1, A1]
		// for six placeholders in the example above.
		List vchList = dbUtil.execQueryBind(unionQry, mainCondList);
		HiETF outVochInfo = HiBaseUtils.getOutputData(ctx);
		int vchNum = 0;
		//是否查到凭证明细
		if (vchList == null || vchList.size() == 0) {
		} else {
			int loop = vchList.size();
			// vchNum starts at 1, so rows become OUT_DAT_1, OUT_DAT_2 and so on in ORDER BY order;
			// each column is cast to String, and a non-null value of another type would fail the
			// cast.
			for (int i = 0;i < loop;i++) {
				vchNum++;
				Map vchMap = (HashMap)vchList.get(i);
				
				//insert into OUT_DAT
				outVochInfo.setGrandChildNode("OUT_DAT_"+vchNum+".VCH_NO", (String)vchMap.get("VCH_NO"));
				outVochInfo.setGrandChildNode("OUT_DAT_"+vchNum+".AC_DT", (String)vchMap.get("AC_DT"));
				outVochInfo.setGrandChildNode("OUT_DAT_"+vchNum+".SYS_DT", (String)vchMap.get("SYS_DT"));
				outVochInfo.setGrandChildNode("OUT_DAT_"+vchNum+".SYS_TM", (String)vchMap.get("SYS_TM"));
				outVochInfo.setGrandChildNode("OUT_DAT_"+vchNum+".TX_CD", (String)vchMap.get("TX_CD"));
				outVochInfo.setGrandChildNode("OUT_DAT_"+vchNum+".AC_NO", (String)vchMap.get("AC_NO"));
				outVochInfo.setGrandChildNode("OUT_DAT_"+vchNum+".CAP_TYP", (String)vchMap.get("CAP_TYP"));
				outVochInfo.setGrandChildNode("OUT_DAT_"+vchNum+".CR_AMT", (String)vchMap.get("CR_AMT"));
				outVochInfo.setGrandChildNode("OUT_DAT_"+vchNum+".DR_AMT", (String)vchMap.get("DR_AMT"));
				outVochInfo.setGrandChildNode("OUT_DAT_"+vchNum+".TX_TYP", (String)vchMap.get("TX_TYP"));
				outVochInfo.setGrandChildNode("OUT_DAT_"+vchNum+".BUS_TYP", (String)vchMap.get("BUS_TYP"));
				outVochInfo.setGrandChildNode("OUT_DAT_"+vchNum+".ORD_TYP", (String)vchMap.get("ORD_TYP"));
				outVochInfo.setGrandChildNode("OUT_DAT_"+vchNum+".AC_TYP", (String)vchMap.get("AC_TYP"));
				outVochInfo.setGrandChildNode("OUT_DAT_"+vchNum+".RMK", (String)vchMap.get("RMK"));
				outVochInfo.setGrandChildNode("OUT_DAT_"+vchNum+".JRN_SEQ", (String)vchMap.get("JRN_SEQ"));
				outVochInfo.setGrandChildNode("OUT_DAT_"+vchNum+".JRN_NO", (String)vchMap.get("JRN_NO"));
			}
		}
		// With no rows, VCH_NUM is "0", no OUT_DAT group is written, and the call still reports
		// ACM_SUCC.
		outVochInfo.setChildValue("VCH_NUM", String.valueOf(vchNum));
		HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.ACM_SUCC, new String[] { });
		return 0;
	}

}
