/*
 * Closes a purse account balance for one capital type: a zero balance becomes status 1 and a
 * nonzero one becomes status 3. The row is read under a lock. Rows already at 1 or 3 are left
 * alone and reported as success, so repeated calls do not change them. When the status does
 * change, the new value is also written to the output data as AC_STS. The method returns 0 on
 * every path, and the message code in the context carries the result.
 */
package com.brinofen.acmpub.atc;

import com.brinofen.acmentity.HiSbblInfo;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 撤销钱包账户余额服务，钱包账户余额中删除指定的钱包账户。
 * 账户余额为0：删除操作——账户状态为1
 * 账户余额不为0，冻结操作——帐户状态3
 *
 */
@SuppressWarnings("rawtypes")
public class DeletePurseAccountBalance {

	public static int execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException{
		final HiMessage msg = ctx.getCurrentMsg();
		final Logger log = HiLog.getLogger(msg);
	
		HiETF pursAc = HiBaseUtils.getInputData(argsMap, ctx);
		if(pursAc == null){
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "INP_DAT IS NULL" });
			return 0;
		}
		
		String purseAcNo = pursAc.getChildValue("SUB_AC");
		String acTyp =  pursAc.getChildValue("AC_TYP");
		String capTyp =  pursAc.getChildValue("CAP_TYP");
		
		if (StringUtils.isBlank(purseAcNo)) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "INP_DAT.SUB_AC IS NULL" });
			return 0;
		}
		
		if (StringUtils.isBlank(acTyp)) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "INP_DAT.AC_TYP IS NULL" });
			return 0;
		}		
		
		if (StringUtils.isBlank(capTyp)) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "INP_DAT.CAP_TYP IS NULL" });
			return 0;
		}		
	
		//获取数据库句柄
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		
		String sqlPurseAcBalInfo = "SELECT * FROM ACMTSBBL " +
			"WHERE SUB_AC = ? AND CAP_TYP = ? "+
			"FOR UPDATE";
		
		if (log.isDebugEnabled())
			log.info("Execute SQL:[" + sqlPurseAcBalInfo + "]["+purseAcNo+","+capTyp+"]");
		
		// FOR UPDATE keeps the balance from changing between this read and the status update.
		List purseAcBalInfoList = dbUtil.execQueryBind(sqlPurseAcBalInfo,new String[] {purseAcNo,capTyp});
		HiSbblInfo purseAcBalInfObj = new HiSbblInfo();
	
		if (purseAcBalInfoList == null|| purseAcBalInfoList.size() == 0) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.BAL_NOT_EXIST, new String[] {});
			return 0;
		} 
		HiATCUtils.MapToObj((HashMap) purseAcBalInfoList.get(0),purseAcBalInfObj);
		// Already frozen or closed rows report success without writing AC_STS to the output.
		if(StringUtils.equals(purseAcBalInfObj.getCAP_TYP_STS(),"3")){//冻结
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.ACM_SUCC, new String[] {});
			return 0;
		}else if(StringUtils.equals(purseAcBalInfObj.getCAP_TYP_STS(), "1")) {
			//查询到销户标志为1
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.ACM_SUCC, new String[] {});
			return 0;
		}else{
			String capTypSts = null;
			// Any nonzero balance, a negative one included, freezes the account rather than
			// closing it: 12.50 gives 3, and 0 gives 1.
			HiAmt curAcBal = new HiAmt(purseAcBalInfObj.getCUR_AC_BAL());
			if(curAcBal.compareTo(new HiAmt(0)) != 0)
				capTypSts = "3";
			else
				capTypSts = "1";	
			
			//修改钱包余额表状态
			HiSbblInfo sbblObj = new HiSbblInfo();
			sbblObj.setCAP_TYP_STS(capTypSts);
			sbblObj.setSUB_AC(purseAcNo);
			sbblObj.setCAP_TYP(capTyp);
			
			ArrayList<String> condList = new ArrayList<String>();
			condList.add("SUB_AC");
			condList.add("CAP_TYP");
			
			int retCd = HiBaseUtils.updateRecord(ctx, sbblObj, condList);
			
			// Zero updated rows means the locked row was not matched, and is reported as
			// BAL_NOT_EXIST.
			if(retCd == 0){
				HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.BAL_NOT_EXIST, new String[] {});
				return 0;
			}
			
			HiETF outPursAc = HiBaseUtils.getOutputData(ctx);
			outPursAc.setChildValue("AC_STS", capTypSts);
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.ACM_SUCC, new String[] {});
			return 0;
		}			
	}	
}
