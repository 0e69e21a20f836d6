/*
 * Creates or reactivates a purse account balance row for one capital type from the request's input
 * data. Six input fields are required. The balance row is then read under a lock. An existing row
 * is set active with the input customer number. An absent one is inserted with a zero-balance
 * check tag, location values from the input and dates from GWA. The int result is 0 on every path,
 * so success or failure is told only by the message code added to the context.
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

public class CreatePurseAccountBalance {
	public static int execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException{
		
		final HiMessage msg = ctx.getCurrentMsg();
		final Logger log = HiLog.getLogger(msg);
		final HiETF GWA = HiATCUtils.getGWA(ctx);
		
		// A null input node ends the call at once, since every later field is read from it.
		HiETF crtPurAc= HiBaseUtils.getInputData(argsMap, ctx);
		if(crtPurAc == null){
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "INP_DAT IS NULL" });
			return 0;
		}
		
		String acTyp = crtPurAc.getChildValue("AC_TYP");
		String purseAcNo = crtPurAc.getChildValue("SUB_AC");
		String capTyp = crtPurAc.getChildValue("CAP_TYP");
		String usrNo = crtPurAc.getChildValue("USR_NO");
		String acProv = crtPurAc.getChildValue("AC_PROV");
		String acCity = crtPurAc.getChildValue("AC_CITY");
		
		// Each failed check adds PARAM_IS_NULL naming the missing INP_DAT field and stops before
		// any database access.
		if (StringUtils.isBlank(acTyp)) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "INP_DAT.AC_TYP IS NULL" });
			return 0;
		}
		
		if (StringUtils.isBlank(purseAcNo)) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "INP_DAT.SUB_AC IS NULL" });
			return 0;
		}		
		
		if (StringUtils.isBlank(capTyp)) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "INP_DAT.CAP_TYP IS NULL" });
			return 0;
		}				
		
		if (StringUtils.isBlank(usrNo)) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "INP_DAT.USR_NO IS NULL" });
			return 0;
		}
		
		if (StringUtils.isBlank(acProv)) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "INP_DAT.AC_PROV IS NULL" });
			return 0;
		}				
		
		if (StringUtils.isBlank(acCity)) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "INP_DAT.AC_CITY IS NULL" });
			return 0;
		}	
		
		//获取数据库句柄
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

		// FOR UPDATE holds the row lock for the rest of the transaction, so a concurrent create or
		// delete for the same SUB_AC and CAP_TYP waits instead of acting on a stale status.
		String sqlPurseBalInfo = "SELECT * FROM ACMTSBBL "+
			"WHERE SUB_AC = ? AND CAP_TYP = ? "+
			"FOR UPDATE";
		
		if (log.isDebugEnabled())
			log.info("Execute SQL:[" + sqlPurseBalInfo + "]["+purseAcNo+"]["+capTyp + "]");
		
		List purseBalInfoList = dbUtil.execQueryBind(sqlPurseBalInfo,new String[] { purseAcNo, capTyp });
			
		// A found row is reactivated whatever its current status, including one already active or
		// frozen; only the first row returned is used.
		if(purseBalInfoList != null && purseBalInfoList.size() != 0){ //找到记录，重新置为活动状态
			HiSbblInfo sbblObj = new HiSbblInfo();
			// Fields not overwritten below keep the values read from the locked row.
			HiATCUtils.MapToObj((HashMap) purseBalInfoList.get(0),sbblObj);
			sbblObj.setCAP_TYP_STS("0");
			sbblObj.setSUB_AC(purseAcNo);
			sbblObj.setCAP_TYP(capTyp);
			sbblObj.setUSR_NO(usrNo);
			// SUB_AC and CAP_TYP name the columns the update matches on; anything other than one
			// updated row is reported as UPDATE_OPER_ERR.
			ArrayList<String> condList = new ArrayList<String>();
			condList.add("SUB_AC");
			condList.add("CAP_TYP");
			
			int retCd = HiBaseUtils.updateRecord(ctx, sbblObj, condList);
			if(retCd != 1){
				HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.UPDATE_OPER_ERR, new String[] {});
				return 0;
			}		
		}else{
			//钱包账户余额不存在
			
			HiAmt zero = new HiAmt(0);
			// The tag is built over the zero amount the new row starts with.
			String tagCreatRet = CreatBalanceTag.execute(purseAcNo, capTyp, zero);
			
			//设置钱包账户余额信息
			HiSbblInfo sbblObj = new HiSbblInfo();
			
			// USR_CITY and USR_PROV below reuse the account city and province from the input,
			// since the input carries no separate customer location.
			sbblObj.setAC_CITY(acCity);// 主帐号所在城市.
			sbblObj.setSUB_AC(purseAcNo);// 钱包帐号					
			sbblObj.setAC_PROV(acProv);// 主帐号所在省份.
			sbblObj.setAC_TYP(acTyp);//账户类型				
			sbblObj.setBAL_TAG(tagCreatRet);// 钱包余额验证标记
			sbblObj.setCAP_TYP(capTyp);// 当前资金类型
			sbblObj.setCAP_TYP_STS("0"); //账户状态：0-活动
			sbblObj.setCCY("CNY");// 货币代码
			sbblObj.setCRE_DT(GWA.getChildValue("TX_DT"));// 账户创建日期
			sbblObj.setUPD_DT(GWA.getChildValue("AC_DT"));// 更新日期
			sbblObj.setUPD_JRN(GWA.getChildValue("JRN_NO"));// 更新日志号			
			sbblObj.setUSR_CITY(acCity);// 客户所在城市.
			sbblObj.setUSR_NO(usrNo);// 客户号.
			sbblObj.setUSR_PROV(acProv);// 客户所在省份.
			
			int retCd = HiBaseUtils.insertRecord(ctx, sbblObj);
			if(retCd != 1){
				HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.INSERT_OPER_ERR, new String[] {});
				return 0;
			}		
		}	
		HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.ACM_SUCC, new String[] {});
		return 0;		
	}
}
