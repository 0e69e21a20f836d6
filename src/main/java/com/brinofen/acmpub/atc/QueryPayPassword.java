/*
 * Returns the pay password fields of a user from the first ACMTACIN row for that user. The user
 * comes directly from USR_NO, or is resolved from URMTOPER by exactly one of USR_OPR_ID or
 * USR_OPR_LOG_ID together with USR_OPR_TYP. PAY_PSWD, PAY_PSWD_STS, ERR_PPSW_CNT and ERR_PPSW_DT
 * are copied to the output node. Every path returns 0, with the result carried by the message
 * code.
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

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 用户支付密码查询功能，提供对存储支付密码查询服务
 * 
 */
public class QueryPayPassword {
	/**
	 * 用户支付密码查询功能，提供对存储支付密码查询服务
	 */
	public static int execute(HiATLParam argsMap,// Property
			HiMessageContext ctx) throws HiException {
		
        //输入ETF
        HiETF qryPayPsw = HiBaseUtils.getInputData(argsMap,ctx);
		// A missing input node ends with PARAM_IS_NULL before any field is read.
		if (qryPayPsw == null) {
	        HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL,  new String[]{"INP_DAT IS NULL"});
	        return 0;
        }
		//登录对比参数
		String logId = qryPayPsw.getChildValue("USR_OPR_ID");
		String aliasName = qryPayPsw.getChildValue("USR_OPR_LOG_ID");
		String oprTyp = qryPayPsw.getChildValue("USR_OPR_TYP");		
		//用户号
		String usrNo = qryPayPsw.getChildValue("USR_NO");
		//数据库操作对象
        HiDataBaseUtil dbUtil=ctx.getDataBaseUtil();

		// A non-blank USR_NO skips the operator lookup, and the three operator fields are then not
		// checked.
		if(StringUtils.isBlank(usrNo)){
			
			// Exactly one of USR_OPR_ID and USR_OPR_LOG_ID must be given; none or both end with
			// PARAM_IS_NULL.
			if((StringUtils.isBlank(logId)) && (StringUtils.isBlank(aliasName))){
				HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL,  new String[]{"INP_DAT.USR_OPR_ID OR INP_DAT.USR_OPR_LOG_ID IS NULL"});
		        return 0;
			}else if(!(StringUtils.isBlank(logId)) && !(StringUtils.isBlank(aliasName))){
				HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL,  new String[]{"INP_DAT.USR_OPR_ID AND INP_DAT.USR_OPR_LOG_ID CAN ONLY INPUT ONE"});
		        return 0;
			}
			//判断登录对比是否合法
			if(StringUtils.isBlank(oprTyp)){
				HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL,  new String[]{"INP_DAT.USR_OPR_TYP IS NULL"});
		        return 0;
			}
			//根据支持id或者登录名及类型查询用户号
			String qryLogInfo = null;
			String oprId = null;
			// The non-blank identifier chooses both the column to match and the value bound to it.
			if(!StringUtils.isBlank(logId)){
				qryLogInfo = "SELECT USR_NO FROM URMTOPER WHERE USR_OPR_ID = ? AND USR_OPR_TYP = ?";
				oprId = logId;
			}else {
				qryLogInfo = "SELECT USR_NO FROM URMTOPER WHERE USR_OPR_LOG_ID = ? AND USR_OPR_TYP = ?";
				oprId = aliasName;
			}
			
			List oprLogIdList = dbUtil.execQueryBind(qryLogInfo, new String[]{oprId,oprTyp});
			if(oprLogIdList == null || oprLogIdList.size() == 0){
				HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.USER_NOT_EXIST,  new String[]{});
		        return 0;
			}
			// The first matching operator row supplies the user number.
			Map oprLogIdMap = (Map) oprLogIdList.get(0);
			usrNo = oprLogIdMap.get("USR_NO").toString();
		}
		
		String qryMainAcInfo = "SELECT * FROM ACMTACIN WHERE USR_NO = ?";
		List mainAcList = dbUtil.execQueryBind(qryMainAcInfo, new String[]{usrNo});
		//判断对应的账号是否存在
		if(mainAcList == null || mainAcList.size() == 0){
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.AC_NOT_EXIST,  new String[]{});
	        return 0;
		}
		
		// Only the first row is read; the query filters by USR_NO alone.
		Map mainAcMap = (Map)mainAcList.get(0);
		String payPswd = mainAcMap.get("PAY_PSWD").toString();
		String payPswdSts = mainAcMap.get("PAY_PSWD_STS").toString();
		String errPswdCnt = mainAcMap.get("ERR_PPSW_CNT").toString();
		String errPswdDt = mainAcMap.get("ERR_PPSW_DT").toString();
		// Each value is written to the output node as the string from toString.
		HiETF outPayPsw = HiBaseUtils.getOutputData(ctx);
		outPayPsw.setChildValue("PAY_PSWD", payPswd);
		outPayPsw.setChildValue("PAY_PSWD_STS", payPswdSts);
		outPayPsw.setChildValue("ERR_PPSW_CNT", errPswdCnt);
		outPayPsw.setChildValue("ERR_PPSW_DT", errPswdDt);

		HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.ACM_SUCC,  new String[]{});
        return 0;
	}
}
