/*
 * Reports an inner account's current and unavailable balances for one capital type. execute
 * requires AC_NO and CAP_TYP and reads the account's IN_AC_STS from ACMTINIF. It then reads the
 * ACMTINBL row for that account and capital type and copies CUR_AC_BAL, CAP_TYP and UAVA_BAL into
 * the output ETF. It returns 0 on every path, so the message code added to ctx (ACM_SUCC, or a
 * parameter, status or not-exist code) is the only outcome signal.
 */
package com.brinofen.acmpub.atc;

import com.brinofen.acmentity.HiInblInfo;
import com.brinofen.acmentity.HiInifInfo;
import com.brinofen.acmpub.HiACMPUBMessageCode;
import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.basetools.HiBaseUtils;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class QueryInnerAccountBalance {

	public static int execute(HiATLParam argsMap,HiMessageContext ctx) throws HiException {

		HiMessage msg=ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		HiETF qryInAcBal=HiBaseUtils.getInputData(argsMap, ctx);
	
		if(qryInAcBal == null){
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[]{
					"INP_DAT IS NULL"});
			return 0;
		}
		
		String acNo=qryInAcBal.getChildValue("AC_NO");
		String capTyp=qryInAcBal.getChildValue("CAP_TYP");
		
		if(StringUtils.isBlank(acNo)){
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[]{"INP_DAT.AC_NO IS NULL"});
			return 0;
		}
		if(StringUtils.isBlank(capTyp)){
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[]{"INP_DAT.CAP_TYP IS NULL"});
			return 0;
		}
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		String sqlInnerAcInfo="SELECT IN_AC_STS FROM ACMTINIF WHERE AC_NO = ?";
		if(log.isInfoEnabled()){
			log.info("Execute SQL:["+sqlInnerAcInfo+"]["+acNo+"]");
		}
		List innerAcInfoList=dbUtil.execQueryBind(sqlInnerAcInfo,new String[]{acNo});
		HiInifInfo innerAcInfObj=new HiInifInfo();
		// No ACMTINIF row means the account is unknown; the else branch records
		// INNER_AC_NOT_EXIST.
		if(innerAcInfoList != null && innerAcInfoList.size() !=0 ){
			// The first row and an empty HiInifInfo are passed to HiATCUtils.MapToObj, and the
			// entity's getter is read afterwards.
			HiATCUtils.MapToObj((HashMap)innerAcInfoList.get(0),innerAcInfObj);
			// Only status "1" is rejected; any other value, null included, lets the balance query
			// run.
			if(StringUtils.equals(innerAcInfObj.getIN_AC_STS(),"1")){
				HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.AC_STS_NOT_NORMAL, new String[]{});
				return 0;
			}
			
			String sqlInnerAcBal="SELECT CAP_TYP,CUR_AC_BAL,UAVA_BAL FROM ACMTINBL WHERE AC_NO = ? AND CAP_TYP = ?";
			if(log.isInfoEnabled()){
				log.info("Execute SQL:["+sqlInnerAcBal+"]["+acNo+","+capTyp+"]");
			}
			// Both AC_NO and CAP_TYP are bound, so at most the first row for that pair is used.
			List innerAcBalInfoList=dbUtil.execQueryBind(sqlInnerAcBal,new String[]{acNo,capTyp});
			HiInblInfo innerAcBalInfObj=new HiInblInfo();
			HiETF outQryInacBal=HiBaseUtils.getOutputData(ctx);
			// no balance row yet for this capital type: report zero balances
			if(innerAcBalInfoList == null || innerAcBalInfoList.size() == 0){
				outQryInacBal.setChildValue("CUR_AC_BAL", "0.00");
				outQryInacBal.setChildValue("CAP_TYP", capTyp);
				outQryInacBal.setChildValue("UAVA_BAL", "0.00");
			}else{
				// Only the first balance row is copied; its CAP_TYP is echoed in place of the
				// input value.
				HiATCUtils.MapToObj((HashMap)innerAcBalInfoList.get(0),innerAcBalInfObj);
				outQryInacBal.setChildValue("CUR_AC_BAL",innerAcBalInfObj.getCUR_AC_BAL());
				outQryInacBal.setChildValue("CAP_TYP", innerAcBalInfObj.getCAP_TYP());
				outQryInacBal.setChildValue("UAVA_BAL", innerAcBalInfObj.getUAVA_BAL());
			}
		}else{
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.INNER_AC_NOT_EXIST, new String[]{});
			return 0;
		}
		HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.ACM_SUCC, new String[]{});
		return 0;
	}
}
