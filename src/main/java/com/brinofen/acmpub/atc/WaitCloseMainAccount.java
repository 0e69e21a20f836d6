/*
 * Marks a main account as waiting to be closed by setting its AC_STS in ACMTACIN to "3". It first
 * reads the current status and refuses with AC_ALREADY_CLOSED for "1" or MAIN_AC_IS_WTCANCEL for
 * "3". Missing input or a blank AC_NO ends the call with PARAM_IS_NULL. Every path returns 0, so
 * the outcome is the message code in ctx.
 */
package com.brinofen.acmpub.atc;

import com.brinofen.acmentity.HiAcinInfo;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class WaitCloseMainAccount {

	/**
	 * 主账户待销户
	 * 
	 * @param argsMap
	 * @param ctx
	 * @return
	 * @throws HiException
	 */
	public static int execute(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);

		/**
		 * 获取传入数据
		 */
		HiETF acWaitClose = HiBaseUtils.getInputData(argsMap, ctx);
		if (null == acWaitClose) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "INP_DAT IS NULL"});
			return 0;
		}

		// 主账户账号
		String acNo = acWaitClose.getChildValue("AC_NO");

		// 必须输入主账户账号
		if (StringUtils.isBlank(acNo)) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL,new String[] { "INP_DAT.AC_NO IS NULL" });
			return 0;
		}

		/**
		 * 查询账户信息
		 */
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		String sqlAcInfo = "SELECT AC_STS FROM ACMTACIN WHERE AC_NO = ?";
		if (log.isDebugEnabled()) {
			log.info(new StringBuilder("Execute SQL:[").append(sqlAcInfo)
					.append("][").append(acNo).append("]").toString());
		}
		List mainAcInfoList = dbUtil.execQueryBind(sqlAcInfo,
				new String[] { acNo });
		HiAcinInfo mainAcInfObj = new HiAcinInfo();

		// 判断是否查询到主账户信息
		if (null != mainAcInfoList && mainAcInfoList.size() == 1) {
			HiATCUtils.MapToObj((HashMap)mainAcInfoList.get(0), mainAcInfObj);
			String acSts = mainAcInfObj.getAC_STS();
			// 判断主账户账户状态
			if (StringUtils.equals(acSts, "1")) {
				HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.AC_ALREADY_CLOSED, new String[]{});
				return 0;
			}
			// Rejecting "3" here makes a repeated request fail instead of writing the same status
			// again.
			if (StringUtils.equals(acSts, "3")) {
				HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.MAIN_AC_IS_WTCANCEL, new String[]{});
				return 0;
			}
		}

		// 修改账户账户状态信息
		HiAcinInfo acinObj = new HiAcinInfo();
		acinObj.setAC_STS("3");
		acinObj.setAC_NO(acNo);
		ArrayList<String> condList = new ArrayList<String>();
		condList.add("AC_NO");
		int retCd = HiBaseUtils.updateRecord(ctx, acinObj, condList);
		// A result of 0 is reported as the account record not existing, which also covers the case
		// where the select found nothing.
		if (retCd == 0) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PUTAC_RECD_NOT_EXIST, new String[] { });
			return 0;
		}
		HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.ACM_SUCC, new String[] { });
		return 0;
	}

}
