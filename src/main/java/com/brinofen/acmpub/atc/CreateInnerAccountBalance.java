/*
 * Creates a balance row in ACMTINBL for one inner account and capital type. It checks the
 * arguments, refuses a pair that already has a row, and copies account fields from the ACMTINIF
 * record. It then tags a zero amount with CreatBalanceTag and inserts the row. The method returns
 * true with ACM_SUCC only after a one-row insert; every other path adds an error message and
 * returns false.
 */
package com.brinofen.acmpub.atc;

import com.brinofen.acmentity.HiInblInfo;
import com.brinofen.acmentity.HiInifInfo;
import com.brinofen.acmpub.HiACMPUBMessageCode;
import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.atc.common.HiAmt;
import com.brinofen.basetools.HiBaseUtils;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.util.HiStringManager;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CreateInnerAccountBalance {
	static HiStringManager sm = HiStringManager.getManager();
	
	public static boolean execute(HiMessageContext ctx, String acTyp, String inAc,
			String capTyp)
			throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);	
		HiETF GWA = HiATCUtils.getGWA(ctx);
		if (log.isInfoEnabled()) {
			log.info("CREATE IN AC BAL!");
		}
		// default the inner account type to the account number prefix
		String inAcTyp = acTyp;
		// A blank acTyp falls back to the first three characters of inAc, so "8001234567" gives
		// inner account type "800".
		if (StringUtils.isBlank(acTyp)) {
			inAcTyp = StringUtils.substring(inAc, 0, 3);
		}
		if (StringUtils.isBlank(inAc)) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL,new String[]{"AC_NO"});
			return false;
		}
		if (StringUtils.isBlank(capTyp)) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL,new String[]{"CAP_TYP"});
			return false;
		}
		/** 2. CHECK INNER ACC INFO **/
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		String sqlInnerAcBalInfo = "SELECT 'Y' FROM ACMTINBL WHERE AC_NO = ? AND CAP_TYP = ?";
		if (log.isInfoEnabled()) {
			log.info(new StringBuilder("Execute SQL:[")
					.append(sqlInnerAcBalInfo).append("][").append(inAc)
					.append("][").append(capTyp).append("]").toString());
		}
		List innerAcBalInfoList = dbUtil.execQueryBind(sqlInnerAcBalInfo,
				new String[] { inAc, capTyp });

		HiInifInfo innerAcInfObj = new HiInifInfo();
		// Exactly one existing row for the account and capital type means the balance already
		// exists, so CAP_TYP_EXIST is reported.
		if (innerAcBalInfoList != null && innerAcBalInfoList.size() == 1) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.CAP_TYP_EXIST, new String[0]);
			return false;
		} else {
			String sqlInnerAcInfo = "SELECT * FROM ACMTINIF WHERE AC_NO = ?";
			List innerAcInfoList = dbUtil.execQueryBind(sqlInnerAcInfo, new String[] { inAc });
			// The inner account record must exist, because city, province, number and balance
			// direction are copied from it.
			if (innerAcInfoList != null && innerAcInfoList.size() == 0) {
				HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.INNER_AC_NOT_EXIST, new String[0]);
				return false;
			}
			HiATCUtils.MapToObj((HashMap) innerAcInfoList.get(0), innerAcInfObj);
		}

		// The tag is computed over a zero amount for this account and capital type.
		HiAmt zero = new HiAmt(0);
		String balTag = CreatBalanceTag.execute(inAc, capTyp,zero);
		HiInblInfo inblObj = new HiInblInfo();// 内部账户余额
		inblObj.setAC_CITY(innerAcInfObj.getAC_CITY());
		inblObj.setAC_NO(innerAcInfObj.getAC_NO());
		inblObj.setAC_PROV(innerAcInfObj.getAC_PROV());
		inblObj.setBAL_TAG(balTag);
		inblObj.setCAP_TYP(capTyp);
		inblObj.setIAC_BAL_DRT(innerAcInfObj.getIAC_BAL_DRT());
		// Currency is fixed to CNY regardless of the account record.
		inblObj.setCCY("CNY");
		inblObj.setIAC_BAL_DRT(innerAcInfObj.getIAC_BAL_DRT());
		// CRE_DT comes from TX_DT, while UPD_DT and UPD_JRN come from AC_DT and JRN_NO in GWA.
		inblObj.setCRE_DT(GWA.getChildValue("TX_DT"));	
		inblObj.setIN_AC_TYP(inAcTyp);			
		inblObj.setUPD_DT(GWA.getChildValue("AC_DT"));
		inblObj.setUPD_JRN(GWA.getChildValue("JRN_NO"));

		// Any result other than one inserted row is reported as INSERT_OPER_ERR.
		int retCd = HiBaseUtils.insertRecord(ctx,inblObj);
		if(retCd != 1){
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.INSERT_OPER_ERR, new String[0]);
			return false;
		} 
		HiATCUtils.addMsg(ctx,  HiACMPUBMessageCode.ACM_SUCC, new String[0]);
		return true;		
	}
}
