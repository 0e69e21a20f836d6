/*
 * Looks up the balance row of one sub-account in ACMTSBBL by sub-account number and cash/remit
 * type, both taken from the input data. It writes current balance, type, UAVA_BAL and overdraft
 * limit into the output data. Missing input or a blank key ends the call with a PARAM_IS_NULL
 * message. Otherwise it reports ACM_SUCC, filling zeros when no row matches. Every path returns 0,
 * so callers read the outcome from the message code added to the context.
 */
package com.brinofen.acmpub.atc;

import com.brinofen.acmentity.HiSbblInfo;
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

public class QueryPurseBalance {

	/**
	 * *账户余额查询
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
		HiETF pursBal = HiBaseUtils.getInputData(argsMap, ctx);
		// Each early exit also returns 0; the error is carried only by the message added to ctx.
		if (pursBal == null) {
			HiATCUtils
					.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "INP_DAT IS NULL" });
			return 0;
		}
		String purseAcNo = pursBal.getChildValue("SUB_AC");
		String capTyp = pursBal.getChildValue("CAP_TYP");

		// 分户账号为空
		if (StringUtils.isBlank(purseAcNo)) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL,
					new String[] { "INP_DAT.SUB_AC IS NULL" });
			return 0;
		}

		// 钞汇属性空
		if (StringUtils.isBlank(capTyp)) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL,
					new String[] { "INPUT_DATA.CAP_TYP IS NULL" });
			return 0;
		}

		
		/**
		 * 查询账户对应的分账户信息
		 */
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

		String sqlPurseAcBalInfo = "SELECT * FROM ACMTSBBL WHERE SUB_AC = ? AND CAP_TYP = ?";
		// The statement and both bind values reach the log only when debug logging is on, though
		// they are written at info level.
		if (log.isDebugEnabled()) {
			log.info(new StringBuilder("Execute SQL:[").append(
					sqlPurseAcBalInfo).append("][").append(purseAcNo).append(
					",").append(capTyp).append("]").toString());
		}

		// 获取查询分户对象
		List purseAcBalInfoList = dbUtil.execQueryBind(sqlPurseAcBalInfo,
				new String[] { purseAcNo, capTyp });
		// 初始化查询结果对象
		HiSbblInfo sbblObj = new HiSbblInfo();
		// 输出数据
		HiETF outPurseAcBal = HiBaseUtils.getOutputData(ctx);
		
		// No matching row is not treated as an error: the reply gets zero amounts and CAP_TYP "1"
		// whatever CAP_TYP was requested.
		if (purseAcBalInfoList == null || purseAcBalInfoList.size() == 0) {
			// 当前余额
			outPurseAcBal.setChildValue("CUR_AC_BAL", "0");
			// 钞汇标志
			outPurseAcBal.setChildValue("CAP_TYP", "1");
			outPurseAcBal.setChildValue("UAVA_BAL", "0");
			// 透支限额
			outPurseAcBal.setChildValue("OD_LMT", "0");
		} else {
			// With several matching rows, only the first one in the order the database returns is
			// copied into the entity, whose getters then fill the reply.
			HiATCUtils.MapToObj((HashMap)purseAcBalInfoList.get(0), sbblObj);
			outPurseAcBal.setChildValue("CUR_AC_BAL", sbblObj.getCUR_AC_BAL());
			outPurseAcBal.setChildValue("CAP_TYP", sbblObj.getCAP_TYP());
			outPurseAcBal.setChildValue("UAVA_BAL", sbblObj.getUAVA_BAL());
			outPurseAcBal.setChildValue("OD_LMT", sbblObj.getOD_LMT());
		}
		HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.ACM_SUCC, new String[] { });
		return 0;
	}

}
