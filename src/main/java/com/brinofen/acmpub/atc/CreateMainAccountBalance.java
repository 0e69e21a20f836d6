/*
 * Registers a main account's balance row for one capital type, and returns true only when that row
 * ends up active. The three arguments are checked first. The balance table row is then read and
 * locked. Its status decides the outcome, or, when the row is absent, location and customer fields
 * are copied from the account info table into a new zero-balance row. Every return is preceded by
 * exactly one message code added to the context, so callers learn the reason from the context
 * rather than from the boolean.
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
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 登记主账户余额ATC
 */
@SuppressWarnings("rawtypes")
public class CreateMainAccountBalance {

	/**
	 * ATC运行
	 * 
	 * @param ctx
	 * @return
	 * @throws HiException
	 */
	public static boolean execute(HiMessageContext ctx, String acTyp,
			String mainAc, String capTyp) throws HiException {
		final HiMessage msg = ctx.getCurrentMsg();
		final Logger log = HiLog.getLogger(msg);
		// GWA supplies the transaction date, accounting date and journal number, and is read only
		// on the create path.
		final HiETF GWA = HiATCUtils.getGWA(ctx);

		int retCod = 0;
		
		//参数简单检查
		if (StringUtils.isBlank(acTyp)) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "AC_TYP" });
			return false;
		}
		
		if (StringUtils.isBlank(mainAc)) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "AC_NO" });
			return false;
		}		
		
		if (StringUtils.isBlank(capTyp)) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "CAP_TYP" });
			return false;
		}		
				
		//获取数据库句柄
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

		// FOR UPDATE locks the matched row until the surrounding transaction ends, so two
		// registrations for the same account and capital type cannot both act on the status they
		// read.
		String sqlMainAcBalInfo = "SELECT CAP_TYP_STS FROM ACMTACBL "
				+ "WHERE AC_NO = ? AND CAP_TYP = ? "
				+ "FOR UPDATE";

		if (log.isInfoEnabled())
			log.info("Execute SQL:[" + sqlMainAcBalInfo + "][" + mainAc + "]["
					+ capTyp + "]");

		List mainAcBalInfoList = dbUtil.execQueryBind(sqlMainAcBalInfo,
				new String[] { mainAc, capTyp });
		HiAcblInfo mainAcBalInfObj = new HiAcblInfo();

		// Exactly one row selects the status branches; a null result or any other row count goes
		// to the create path. A status other than 0, 1 or 3 passes through unchanged and reports
		// success.
		if (mainAcBalInfoList != null && mainAcBalInfoList.size() == 1) {
			HiATCUtils.MapToObj((HashMap) mainAcBalInfoList.get(0),
					mainAcBalInfObj);

			// 主账户已经存在，判断账户状态
			if (StringUtils.equals(mainAcBalInfObj.getCAP_TYP_STS(), "0")) {
				// 账户已存在且为活动状态
				HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.AC_BAL_EXIST, new String[] {});
				return false;
			} else if (StringUtils.equals(mainAcBalInfObj.getCAP_TYP_STS(), "1")) {
				// 已销户，重新置为活动状态
				String tmSmp = HiBaseUtils.getTimStamper();
				String updMainAcBal = "UPDATE ACMTACBL SET CAP_TYP_STS = '0',"
						+ "TM_SMP = ? "
						+ "WHERE AC_NO = ? AND CAP_TYP = ?";
				
				if (log.isInfoEnabled())
					log.info("Execute SQL:[" + updMainAcBal + "][" + tmSmp + "]["
							+ mainAc + "][" + capTyp + "]");
				retCod = dbUtil.execUpdateBind(updMainAcBal, new String[] { tmSmp,
						mainAc, capTyp });
				if (retCod == 0) {
					HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.INSERT_OPER_ERR, new String[] {});
					return false;
				}

			}else if (StringUtils.equals(mainAcBalInfObj.getCAP_TYP_STS(), "3")) {
				// 暂时冻结
				HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.MAIN_AC_IS_WTCANCEL, new String[] {});
				return false;
			}

		} else {

			// 如果没有记录需要增加一条
			String qryMainAcInfo = "SELECT AC_NO,USR_NO,USR_PROV,USR_CITY,AC_PROV,AC_CITY,AC_ORG FROM ACMTACIN WHERE AC_NO = ?";
			if (log.isInfoEnabled())
				log.info("Execute SQL:[" + qryMainAcInfo + "][" + mainAc + "]");
			List mainAcInfoList = dbUtil.execQueryBind(qryMainAcInfo,
					new String[] { mainAc });

			// Without an account info row there is nothing to copy location and customer fields
			// from, so no balance row is created.
			if (mainAcInfoList.size() == 0) {
				HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.AC_NOT_EXIST, new String[] {});
				return false;
			}
			
			HiAcinInfo mainAcInfObj = new HiAcinInfo();
			HiATCUtils.MapToObj((HashMap) mainAcInfoList.get(0), mainAcInfObj);
			
			//计算余额标志异或校验值
			HiAmt zero = new HiAmt(0);
			// The check tag is computed over the account number, capital type and a zero amount,
			// matching the balance a new row starts with.
			String tagCreatRet = CreatBalanceTag.execute(mainAc, capTyp, zero);
			
			//设置主账户余额信息
			HiAcblInfo acblObj = new HiAcblInfo();
			acblObj.setAC_CITY(mainAcInfObj.getAC_CITY());// 主帐号所在城市.
			acblObj.setAC_NO(mainAcInfObj.getAC_NO());// 主帐号					
			acblObj.setAC_ORG(mainAcInfObj.getAC_ORG());// 主账户开户机构
			acblObj.setAC_PROV(mainAcInfObj.getAC_PROV());// 主帐号所在省份.
			acblObj.setAC_TYP(acTyp);//主帐号类型				
			acblObj.setBAL_TAG(tagCreatRet);// 余额验证标记
			acblObj.setCAP_TYP(capTyp);// 当前资金类型
			acblObj.setCAP_TYP_STS("0"); //账户状态：0-活动
			acblObj.setCCY("CNY");// 货币代码
			// The creation date comes from TX_DT but the update date from AC_DT, both read from
			// GWA as they stand.
			acblObj.setCRE_DT(GWA.getChildValue("TX_DT"));// 账户创建日期
			acblObj.setUPD_DT(GWA.getChildValue("AC_DT"));// 更新日期
			acblObj.setUPD_JRN(GWA.getChildValue("JRN_NO"));// 更新日志号			
			acblObj.setUSR_CITY(mainAcInfObj.getUSR_CITY());// 客户所在城市.
			acblObj.setUSR_NO(mainAcInfObj.getUSR_NO());// 客户号.
			acblObj.setUSR_PROV(mainAcInfObj.getUSR_PROV());// 客户所在省份.
			
			int retCd = HiBaseUtils.insertRecord(ctx, acblObj);
			
			// Any count other than one, including zero, counts as a failed insert.
			if (retCd != 1) {
				HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.INSERT_OPER_ERR, new String[] {});
				return false;
			}

		}

		HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.ACM_SUCC, new String[] {});
		return true;
	}
}
