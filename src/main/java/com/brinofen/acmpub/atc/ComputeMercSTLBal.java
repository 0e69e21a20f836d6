/*
 * Reads a merchant's or user's settlement balance for one capital type and returns it in the
 * output node. execute looks up the user from the merchant record when only MERC_ID is given,
 * loads the user's type-800 account from ACMTACIN and its ACMTACBL balance row, and computes
 * STL_BAL and AVA_BAL. When the accounting date has moved on, it carries the current balances into
 * the LAST_ fields and writes them back before filling the output. execute does not call
 * computeSTLBal or getLmtBal; they work on a caller-supplied input node and read what QryDynTxLmt
 * and QryAccountAmtLmt leave in the context. execute reports every outcome as a message added to
 * ctx.
 */
package com.brinofen.acmpub.atc;

import com.brinofen.acmentity.HiAcblInfo;
import com.brinofen.acmentity.HiAcinInfo;
import com.brinofen.acmpub.HiACMPUBMessageCode;
import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.atc.common.HiAmt;
import com.brinofen.basetools.HiBaseUtils;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.rrc.atc.QryAccountAmtLmt;
import com.brinofen.rrc.atc.QryDynTxLmt;
import com.brinofen.util.HiStringManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ComputeMercSTLBal {
	static HiStringManager sm = HiStringManager.getManager();	

	/**
	 * Every path returns 0, so callers learn the result only from the messages added to ctx and,
	 * on success, from the output node. Input comes from the node returned by getInputData, and
	 * GWA supplies the accounting date AC_DT.
	 */
	public static int execute(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		HiETF GWA = HiATCUtils.getGWA(ctx);
		// the following are control information in input message

		HiETF mercSTLWithdraw = HiBaseUtils.getInputData(argsMap, ctx);
		if (mercSTLWithdraw == null) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "INP_DAT IS NULL" });
			return 0;
		}
		String capTyp = mercSTLWithdraw.getChildValue("STL_CAP_TYP");		
		String mercNo = mercSTLWithdraw.getChildValue("MERC_ID");
		String usrNo = mercSTLWithdraw.getChildValue("USR_NO");
		String txFlg = mercSTLWithdraw.getChildValue("TX_FLG");
		// At least one of USR_NO and MERC_ID must be present; when both are blank, both
		// missing-field messages are added before returning.
		if (StringUtils.isBlank(usrNo) && StringUtils.isBlank(mercNo)) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "INP_DAT.USR_NO" });			
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "INP_DAT.MERC_ID" });			
			return 0;
		}
		if (StringUtils.isBlank(capTyp)) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "INP_DAT.STL_CAP_TYP" });			
			return 0;
		}
		/** 1 GET DATABASE HANDLE **/
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		String credLvl = null;

		// With no user number, the merchant record supplies one. The first row for MERC_ID gives
		// USR_NO and replaces mercNo with the stored MERC_ID, and no row ends with
		// MERC_INFO_NOT_EXIST. CRED_LVL is read only when it is not null.
		if (StringUtils.isBlank(usrNo)) {
			String sqlQryMerchInfo = "SELECT USR_NO,CRED_LVL,MERC_ID FROM URMTMINF WHERE MERC_ID = ?";
			if (log.isInfoEnabled()) {
				log.info(new StringBuilder("Execute SQL:[").append(sqlQryMerchInfo)
						.append("][").append(mercNo).append("]").toString());
			}
			List userInfoList = dbUtil.execQueryBind(sqlQryMerchInfo,
					new String[] { mercNo });
			if (userInfoList.size() == 0) {
				HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.MERC_INFO_NOT_EXIST, new String[0]);
				return 0;
			}
			Map userInfoMap = (Map)userInfoList.get(0);
			usrNo = userInfoMap.get("USR_NO").toString();
			if (userInfoMap.get("CRED_LVL") != null) {
				credLvl = userInfoMap.get("CRED_LVL").toString();
			}
			mercNo = userInfoMap.get("MERC_ID").toString(); 

		}
		/** 2 CHECK USER EXIST **/
		
		String qryMainAcInfo = "SELECT * FROM ACMTACIN WHERE USR_NO = ? AND AC_TYP = '800'";
		if (log.isInfoEnabled()) {
			log.info(new StringBuilder("Execute SQL:[")
					.append(qryMainAcInfo).append("][").append(usrNo)
					.append("]").toString());
		}
		// Only the user's account of type 800 is used; when several rows match, the first one is
		// taken.
		List mainAcInfoList =dbUtil.execQueryBind(qryMainAcInfo, new String[]{usrNo});
		if (mainAcInfoList == null || mainAcInfoList.size() == 0) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.AC_NOT_EXIST, new String[0]);
			return 0;
		}
		
		HiAcinInfo acinObj = new HiAcinInfo();
		HiATCUtils.MapToObj((Map) mainAcInfoList.get(0), acinObj);
		HiETF outSTLInfo = HiBaseUtils.getOutputData(ctx);
		// Account status 1 stops the query before any balance is read.
		if (StringUtils.equals(acinObj.getAC_STS(),"1")) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.AC_STS_NOT_NORMAL, new String[0]);
			return 0;
		}
		
		// The hold flag is the second character of AC_STSW: for example "01" gives Y, while "00"
		// or a one-character value gives N. It also stays N when AC_STSW is blank.
		String acHoldStsw = "N";
		if (!StringUtils.isBlank(acinObj.getAC_STSW()) && acinObj.getAC_STSW().length() > 1){
			String holdSts = acinObj.getAC_STSW().substring(1, 2);
			if (StringUtils.equals(holdSts, "1")){
				acHoldStsw = "Y";
			}
		}
		
		String acNo = acinObj.getAC_NO();
		String sqlMainAcBalInfo = null;
		// TX_FLG Y selects the same query with FOR UPDATE, which locks the balance row for the
		// rest of the database transaction because the row is updated below. Any other value reads
		// the row without a lock.
		if (StringUtils.equals(txFlg, "Y")) {
			sqlMainAcBalInfo = "SELECT AC_NO,CAP_TYP,AC_TYP,CAP_TYP_STS,LAST_AC_BAL,CUR_AC_BAL,UAVA_BAL,LAST_UAVA_BAL,OD_LMT,TOT_OD_AMT,"
					+ "MAX_BAL_LMT,MIN_BAL_LMT,MIN_TRG_VAL,UPD_DT,NOT_TX_AVA_BAL FROM ACMTACBL WHERE AC_NO = ? AND CAP_TYP = ? FOR UPDATE";
			if (log.isInfoEnabled()) {
				log.info(new StringBuilder("Execute SQL:[")
						.append(sqlMainAcBalInfo).append("][").append(acNo)
						.append("][").append(capTyp).append("]").toString());
			}
		} else {
			sqlMainAcBalInfo = "SELECT AC_NO,CAP_TYP,AC_TYP,CAP_TYP_STS,LAST_AC_BAL,CUR_AC_BAL,UAVA_BAL,LAST_UAVA_BAL,OD_LMT,TOT_OD_AMT,"
					+ "MAX_BAL_LMT,MIN_BAL_LMT,MIN_TRG_VAL,UPD_DT,NOT_TX_AVA_BAL FROM ACMTACBL WHERE AC_NO = ? AND CAP_TYP = ?";
			if (log.isInfoEnabled()) {
				log.info(new StringBuilder("Execute SQL:[")
						.append(sqlMainAcBalInfo).append("][").append(acNo)
						.append("][").append(capTyp).append("]").toString());
			}
		}
		List mainAcBalInfoList = dbUtil.execQueryBind(sqlMainAcBalInfo,new String[]{acNo,capTyp});
		
		// A missing balance row for this capital type is not an error. The output gets zero
		// amounts, a blank CAP_TYP_STS, the computed hold flag and ACM_SUCC, and nothing is
		// written to the database.
		if (mainAcBalInfoList == null || mainAcBalInfoList.size() == 0) {
			outSTLInfo.setChildValue("AC_NO", acinObj.getAC_NO());
			outSTLInfo.setChildValue("CAP_TYP", capTyp);
			outSTLInfo.setChildValue("AC_TYP", acinObj.getAC_TYP());
			outSTLInfo.setChildValue("CAP_TYP_STS", " ");
			outSTLInfo.setChildValue("LAST_AC_BAL", "0.00");
			outSTLInfo.setChildValue("CUR_AC_BAL", "0.00");
			outSTLInfo.setChildValue("AVA_BAL", "0.00");
			outSTLInfo.setChildValue("UAVA_BAL", "0.00");
			outSTLInfo.setChildValue("LAST_UAVA_BAL", "0.00");
			outSTLInfo.setChildValue("OD_LMT", "0.00");
			outSTLInfo.setChildValue("TOT_OD_AMT", "0.00");
			outSTLInfo.setChildValue("MAX_BAL_LMT", "0.00");
			outSTLInfo.setChildValue("MIN_BAL_LMT", "0.00");
			outSTLInfo.setChildValue("MIN_TRG_VAL", "0.00");
			outSTLInfo.setChildValue("HLD_STS", acHoldStsw);
			outSTLInfo.setChildValue("STL_BAL", "0.00");
			outSTLInfo.setChildValue("NOT_TX_AVA_BAL", "0.00");
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.ACM_SUCC, new String[0]);
			return 0;
		}
		
		Map acblMap = (Map) mainAcBalInfoList.get(0);
		HiAcblInfo acblObj = new HiAcblInfo();		
		// AC_DT from GWA and UPD_DT from the row are compared as strings, so both must use the
		// same fixed-width format for the order to be chronological.
		String acDt = GWA.getChildValue("AC_DT");
		String lastAcDate = (String)acblMap.get("UPD_DT");
		//caculate STL BAL
		
		String stlBal = null;
		// If the row was last updated before the current accounting date, STL_BAL is CUR_AC_BAL
		// minus UAVA_BAL minus NOT_TX_AVA_BAL; for example 100.00, 30.00 and 10.00 give 60.00.
		// Otherwise the current available amount is combined through min with LAST_AC_BAL minus
		// LAST_UAVA_BAL before NOT_TX_AVA_BAL is subtracted.
		if ( lastAcDate.compareTo(acDt) < 0 ) {
			stlBal = new HiAmt((String)acblMap.get("CUR_AC_BAL"))
			.sub(new HiAmt((String)acblMap.get("UAVA_BAL")))
			.sub(new HiAmt((String)acblMap.get("NOT_TX_AVA_BAL"))).toString();
		}else{
			stlBal = new HiAmt((String)acblMap.get("CUR_AC_BAL"))
			.sub(new HiAmt((String)acblMap.get("UAVA_BAL")))
			.min(
				new HiAmt((String)acblMap.get("LAST_AC_BAL"))
				.sub(new HiAmt((String)acblMap.get("LAST_UAVA_BAL")))
			).sub(new HiAmt((String)acblMap.get("NOT_TX_AVA_BAL"))).toString();
		}
		
		// The LAST_ values start from the stored ones, or zero when those are null. When AC_DT is
		// later than UPD_DT they are replaced by the current values, which carries the balance
		// forward to the new accounting date.
		HiAmt lastBalAmt = new HiAmt(0);
		HiAmt lastUavaBal = new HiAmt(0);
		if (acblMap.get("LAST_AC_BAL") != null) {
			lastBalAmt = new HiAmt(acblMap.get("LAST_AC_BAL").toString());
		}
		if (acblMap.get("LAST_UAVA_BAL") != null) {
			lastUavaBal = new HiAmt(acblMap.get("LAST_UAVA_BAL").toString());
		}
		if (acDt.compareTo(lastAcDate) > 0) {
			if (acblMap.get("CUR_AC_BAL") != null) {
				lastBalAmt = new HiAmt(acblMap.get("CUR_AC_BAL").toString());
			}
			if (acblMap.get("UAVA_BAL") != null) {
				lastUavaBal = new HiAmt(acblMap.get("UAVA_BAL").toString());
			}
		}
		// Only AC_NO, CAP_TYP and the two LAST_ amounts are set on the entity; AC_NO and CAP_TYP
		// also serve as the WHERE columns named in condList.
		acblObj.setLAST_AC_BAL(lastBalAmt.toString());
		acblObj.setLAST_UAVA_BAL(lastUavaBal.toString());
		
		acblObj.setAC_NO(acinObj.getAC_NO());
		acblObj.setCAP_TYP(capTyp);
		ArrayList<String> condList = new ArrayList<String>();
		condList.add("AC_NO");
		condList.add("CAP_TYP");
		int retCd = HiBaseUtils.updateRecord(ctx, acblObj, condList);
		// The update must affect exactly one row; zero or several ends with UPDATE_OPER_ERR and an
		// empty output.
		if (retCd != 1) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.UPDATE_OPER_ERR, new String[0]);
			return 0;
		}
		// AVA_BAL is CUR_AC_BAL minus UAVA_BAL, without the NOT_TX_AVA_BAL deduction that STL_BAL
		// carries.
		String avaBal= new HiAmt(acblMap.get("CUR_AC_BAL").toString()).sub(new HiAmt(acblMap.get("UAVA_BAL").toString())).toString();
		
		outSTLInfo.setChildValue("AC_NO", acinObj.getAC_NO());
		outSTLInfo.setChildValue("CAP_TYP", capTyp);
		outSTLInfo.setChildValue("AC_TYP", acinObj.getAC_TYP());
		outSTLInfo
				.setChildValue("CAP_TYP_STS", (String)acblMap.get("CAP_TYP_STS"));
		// The LAST_ balances in the output are the carried-forward values written above, which can
		// differ from those read from the row.
		outSTLInfo.setChildValue("LAST_AC_BAL", lastBalAmt.toString());
		outSTLInfo.setChildValue("CUR_AC_BAL", (String)acblMap.get("CUR_AC_BAL"));
		outSTLInfo.setChildValue("AVA_BAL", avaBal);
		outSTLInfo.setChildValue("UAVA_BAL", (String)acblMap.get("UAVA_BAL"));
		outSTLInfo.setChildValue("LAST_UAVA_BAL", lastUavaBal.toString());
		outSTLInfo.setChildValue("OD_LMT", (String)acblMap.get("OD_LMT"));
		outSTLInfo.setChildValue("TOT_OD_AMT", (String)acblMap.get("TOT_OD_AMT"));
		outSTLInfo.setChildValue("MAX_BAL_LMT", (String)acblMap.get("MAX_BAL_LMT"));
		outSTLInfo.setChildValue("MIN_BAL_LMT", (String)acblMap.get("MIN_BAL_LMT"));
		outSTLInfo.setChildValue("MIN_TRG_VAL", (String)acblMap.get("MIN_TRG_VAL"));
		outSTLInfo.setChildValue("HLD_STS", acHoldStsw);
		outSTLInfo.setChildValue("STL_BAL", stlBal);
		outSTLInfo.setChildValue("NOT_TX_AVA_BAL", (String)acblMap.get("NOT_TX_AVA_BAL"));		
		HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.ACM_SUCC, new String[0]);
		return 0;
	}

	/**
	 * Returns a settlement amount as a string, or null on failure, built from passed-in balances,
	 * a dynamic limit and the merchant's settlement terms. It first writes USR_NO, CAP_TYP and
	 * LMT_ID 1 into mercSTLWithdraw, then runs QryDynTxLmt on the same context and reads MSG_CD
	 * back from that node.
	 */
	public static String computeSTLBal(String lastAcBal, String lastUavaBal,
			String acBal, String acTyp, String uavaBal, String acLmtBal,
			HiETF mercSTLWithdraw, String credLvl, String mercNo,
			HiATLParam argsMap, HiMessageContext ctx, String usrNo,
			String capTyp, String acCaptSts, String hldSts) throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		HiETF GWA = HiATCUtils.getGWA(ctx);
	  	HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		String acDt = GWA.getChildValue("AC_DT");
		mercSTLWithdraw.setChildValue("USR_NO", usrNo);
		mercSTLWithdraw.setChildValue("CAP_TYP", capTyp);
		mercSTLWithdraw.setChildValue("LMT_ID", "1");
		HiETF root = msg.getETFBody();
		QryDynTxLmt.execute(argsMap, ctx);
		// A non-blank MSG_CD whose characters after the first three are not 00000 counts as a
		// failed limit query and yields null.
		if (!StringUtils.isBlank(mercSTLWithdraw.getChildValue("MSG_CD"))
				&& !StringUtils.equals(mercSTLWithdraw.getChildValue("MSG_CD")
						.substring(3), "00000")) {
			return null;
		}
		String txBal = "0";
		if (root.getChildNode("INP_DAT") != null
				&& root.getChildNode("INP_DAT").getChildNode("DYNLMT_1") != null
				&& root.getChildNode("INP_DAT").getChildNode("DYNLMT_1")
						.getChildValue("LMT_AMT") != null) {
			log.info(new StringBuilder("CALL BACK ").append(txBal
					).toString());
			txBal = root.getChildNode("INP_DAT").getChildNode("DYNLMT_1")
					.getChildValue("LMT_AMT");
		}

		// Blank balances count as zero so that the HiAmt constructors below always receive a
		// number.
		if (StringUtils.isBlank(lastAcBal)) {
			lastAcBal = "0";
		}
		if (StringUtils.isBlank(lastUavaBal)) {
			lastUavaBal = "0";
		}
		if (StringUtils.isBlank(acBal)) {
			acBal = "0";
		}
		if (StringUtils.isBlank(uavaBal)) {
			uavaBal = "0";
		}
		// The limit is LMT_AMT under INP_DAT.DYNLMT_1 of the message body; without that node txBal
		// stays "0".
		if (root.getChildNode("INP_DAT") != null
				&& root.getChildNode("INP_DAT").getChildNode("DYNLMT_1") != null) {
			txBal = root.getChildNode("INP_DAT").getChildNode("DYNLMT_1")
					.getChildValue("LMT_AMT");
		}
		String qryMstl = "SELECT STL_BEG_AMT,MIN_RTN_AMT FROM URMTMSTL WHERE MERC_ID = ? AND EFF_DT <= ? AND EXP_DT > ?";
		if (log.isInfoEnabled()) {
			log.info(new StringBuilder("Execute SQL:[")
					.append(qryMstl).append("][").append(mercNo)
					.append("][").append(acDt).append("][").append(acDt).append("]").toString());
		}
		// Settlement terms must be in effect on AC_DT, meaning EFF_DT on or before it and EXP_DT
		// after it. With several matches the first row is used, and no match gives
		// MERC_INFO_NOT_EXIST and null.
		List mstlList = dbUtil.execQueryBind(qryMstl, new String[]{mercNo, acDt,acDt});
		
		if (mstlList == null || mstlList.size() == 0) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.MERC_INFO_NOT_EXIST, new String[0]);
			return null;
		}
		String stlBegAmt = "0";
		String minRtnAmt = "0";
		Map mstlMap = (Map) mstlList.get(0);
		if (mstlMap.get("STL_BEG_AMT") != null) {
			stlBegAmt = mstlMap.get("STL_BEG_AMT").toString();
		}
		if (mstlMap.get("MIN_RTN_AMT") != null) {
			minRtnAmt = mstlMap.get("MIN_RTN_AMT").toString();
		}
		// The previous available balance (lastAcBal minus lastUavaBal) and the current one (acBal
		// minus uavaBal) are joined by min. MIN_RTN_AMT is then subtracted, and the result is
		// joined by min with the limit txBal.
		HiAmt stlBal = new HiAmt(lastAcBal)
		.sub(new HiAmt(lastUavaBal))
		.min(
				new HiAmt(acBal).sub(new HiAmt(uavaBal))).sub(
				new HiAmt(minRtnAmt)).min(
				new HiAmt(txBal));
		// An amount below STL_BEG_AMT is reset to zero, and a hold flag of Y below forces zero
		// whatever the amount.
		if (stlBal.compareTo(new HiAmt(stlBegAmt)) < 0) {
			stlBal = new HiAmt(0);
		}
		if (StringUtils.equals(hldSts, "Y")) {
			stlBal = new HiAmt(0);
		}
		return stlBal.toString();
	}

	/**
	 * Fills RRC_TYP, REAL_NM_FLG 01, CRED_LVL, CAP_TYP and AC_TYP on mercSTLWithdraw and runs
	 * QryAccountAmtLmt on the same context. It returns MIN_BAL_LMT from the output node, or null
	 * when MSG_CD's characters after the first three are not 00000.
	 */
	public static String getLmtBal(HiETF mercSTLWithdraw, HiETF GWA,
			String credLvl, String capTyp, String acTyp,
			HiATLParam argsMap, HiMessageContext ctx) throws HiException {

		// RRC_TYP takes the input TX_TYP when present, else the TX_TYP from GWA.
		if (StringUtils.isBlank(mercSTLWithdraw.getChildValue("TX_TYP"))) {
			mercSTLWithdraw.setChildValue("RRC_TYP", GWA.getChildValue("TX_TYP"));
		} else {
			mercSTLWithdraw.setChildValue("RRC_TYP", mercSTLWithdraw.getChildValue("TX_TYP"));
		}
		mercSTLWithdraw.setChildValue("REAL_NM_FLG", "01");
		mercSTLWithdraw.setChildValue("CRED_LVL", credLvl);
		mercSTLWithdraw.setChildValue("CAP_TYP", capTyp);
		mercSTLWithdraw.setChildValue("AC_TYP", acTyp);
		QryAccountAmtLmt.execute(argsMap, ctx);
		if (!StringUtils.isBlank(mercSTLWithdraw.getChildValue("MSG_CD"))
				&& !StringUtils.equals(mercSTLWithdraw.getChildValue("MSG_CD")
						.substring(3), "00000")) {
			return null;
		} else {
			HiETF outAcBalLmt = HiBaseUtils.getOutputData(ctx);
			return outAcBalLmt.getChildValue("MIN_BAL_LMT");
		}
	}
}
