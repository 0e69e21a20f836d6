/*
 * Opens an internal account whose number is AC_TYP joined to OTH_CODE, taking fields from the
 * input node and the operator, journal, date and time from the GWA node. After the required fields
 * are checked, an existing ACMTINIF row is either refused or, if its status is "1", deleted
 * together with its ACMTINBL and ACMTINCN rows so the account can be opened again. The ACMTITMR
 * row for the account type and currency then decides whether opening is allowed and supplies the
 * flags copied into the new ACMTINIF row. CreateInnerAccountBalance runs after that insert.
 */
package com.brinofen.acmpub.atc;

import com.brinofen.acmentity.HiInifInfo;
import com.brinofen.acmentity.HiItmrInfo;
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
import com.brinofen.util.HiStringManager;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class OpenInnerAccount {
	static HiStringManager sm = HiStringManager.getManager();

	/**
	 * Returns 0 on every path; callers read the outcome from INP_DAT.MSG_CD and, on all paths
	 * except a failed balance creation, from the message added to the context.
	 */
	public static int execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException
	{
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);

		HiETF GWA = HiATCUtils.getGWA(ctx);
		HiETF etf = msg.getETFBody();
		
		log.info("OPEN IN AC");
		HiETF opnInAc = HiBaseUtils.getInputData(argsMap, ctx);
		// With no input data, an INP_DAT node is appended to the body so the error code still has
		// a node to be written to.
		if(opnInAc == null){
			opnInAc = etf.appendNode("INP_DAT");
			opnInAc.setChildValue("MSG_CD", HiACMPUBMessageCode.PARAM_IS_NULL);
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[]{"INP_DAT IS NULL"});
			return 0;
		}

		String acTyp = opnInAc.getChildValue("AC_TYP");
		String othCode = opnInAc.getChildValue("OTH_CODE");
		String capTyp = opnInAc.getChildValue("CAP_TYP");
		String acName = opnInAc.getChildValue("AC_NM");
		String opnTyp = argsMap.get("OPN_TYP"); // 开户方式
		if (StringUtils.isBlank(acTyp)) // 检查科目
		{
			opnInAc.setChildValue("MSG_CD", HiACMPUBMessageCode.PARAM_IS_NULL);
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[]{"INP_DAT.AC_TYP"});
			return 0;
		}
		if (StringUtils.isBlank(othCode)) // 检查帐号
		{
			opnInAc.setChildValue("MSG_CD", HiACMPUBMessageCode.PARAM_IS_NULL);
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[]{"INP_DAT.OTH_CODE"});
			return 0;
		}
		// A blank currency does not fail; it defaults to "1" and that value is used in the
		// ACMTITMR lookup and balance creation.
		if (StringUtils.isBlank(capTyp)) // 检查币种
		{
			capTyp = "1";
		}
		if (StringUtils.isBlank(acName)) // 检查账户名
		{
			opnInAc.setChildValue("MSG_CD", HiACMPUBMessageCode.PARAM_IS_NULL);
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[]{"INP_DAT.AC_NM"});
			return 0;
		}
		// OPN_TYP comes from the call arguments, not from INP_DAT; the default "1" is the mode
		// rejected below when IN_AC_FLG is "1".
		if (StringUtils.isBlank(opnTyp)) {
			opnTyp = "1";
		}
		// Both parts are trimmed only here: AC_TYP " 2241" and OTH_CODE "0001 " give "22410001",
		// while the untrimmed acTyp is still used for the ACMTITMR query and IN_AC_TYP.
		String innerAc = acTyp.trim() + othCode.trim();
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		// FOR UPDATE holds a lock on any existing row for this number until the surrounding
		// transaction ends, covering the delete and re-insert that follow.
		String sqlInnerAcInfo = "SELECT * FROM ACMTINIF WHERE AC_NO = ? FOR UPDATE";
		if (log.isInfoEnabled())
			log.debug(new StringBuilder("Execute SQL:[").append(sqlInnerAcInfo).append("][").append(innerAc).append("]").toString());
		
		//返回LIST,为了检验账号是否已经存在
		List innerAcInfoList = dbUtil.execQueryBind(sqlInnerAcInfo, new String[]{
			innerAc
		});
		HiInifInfo innerAcInfObj = new HiInifInfo();
		
		//如果账号已经存在
		if (innerAcInfoList != null && innerAcInfoList.size() != 0) {
			
			//把查出来的第0条记录设到对象
			HiATCUtils.MapToObj((HashMap)innerAcInfoList.get(0), innerAcInfObj);
			// Only status "1" may be reopened; any other status, including null, is reported as
			// already existing.
			if (!StringUtils.equals(innerAcInfObj.getIN_AC_STS(), "1")) 
			{
				opnInAc.setChildValue("MSG_CD", HiACMPUBMessageCode.INNER_AC_ALRDY_EXIST);
				HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.INNER_AC_ALRDY_EXIST, new String[0]);
				return 0;
			}
			//状态为1时删除原有记录后重新开立
			int retCd = 0;
			String delInacInfo = "DELETE ACMTINIF WHERE AC_NO = ?";
			if (log.isInfoEnabled())
				log.debug(new StringBuilder("Execute SQL:[").append(delInacInfo).append("][").append(innerAc).append("]").toString());
			
			retCd = dbUtil.execUpdateBind(delInacInfo, new String[]{
				innerAc
			});
			// A delete count of zero or less means the row just selected was not removed, and
			// nothing further is deleted.
			if (retCd <= 0) {
				opnInAc.setChildValue("MSG_CD", HiACMPUBMessageCode.INNER_AC_NOT_EXIST);
				HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.INNER_AC_NOT_EXIST, new String[0]);
				return 0;
			}
			
			// The row counts from this delete and the next are not checked, so an account with no
			// balance or control rows still reopens.
			String delInacbalInfo = "DELETE ACMTINBL WHERE AC_NO = ?";
			if (log.isInfoEnabled())
				log.debug(new StringBuilder("Execute SQL:[").append(delInacbalInfo).append("][").append(innerAc).append("]").toString());
			//删除余额表 ACM内账户余额信息表
			dbUtil.execUpdateBind(delInacbalInfo, new String[]{
				innerAc
			});
			
			String delIncnInfo = "DELETE ACMTINCN WHERE AC_NO = ?";
			if (log.isInfoEnabled())
				log.debug(new StringBuilder("Execute SQL:[").append(delIncnInfo).append("][").append(innerAc).append("]").toString());
			//删除帐户定控信息表 ACM内账户定控信息表
			dbUtil.execUpdateBind(delIncnInfo, new String[]{
				innerAc
			});
		}
		//通过传递过来的acTyp, capTyp去 ITMR 中找 实体对象，
		String sqlQryItmr = "SELECT * FROM ACMTITMR WHERE AC_TYP = ? AND CAP_TYP = ?";
		if (log.isInfoEnabled())
			log.debug(new StringBuilder("Execute SQL:[").append(sqlQryItmr).append("][").append(acTyp).append("][").append(capTyp).append("]").toString());
		
		//获得 LIST
		List itmrInfoList = dbUtil.execQueryBind(sqlQryItmr, new String[]{
			acTyp, capTyp
		});
		// IN_AC_FLG "1" allows opening only when the mode is not "1"; "0" always refuses; any
		// other value, including null, passes both checks.
		HiItmrInfo itmrInfObj = new HiItmrInfo();
		//判断LIST是否为空
		if (itmrInfoList != null && itmrInfoList.size() != 0) {
			
			//将第0个值设到对象
			HiATCUtils.MapToObj((HashMap)itmrInfoList.get(0), itmrInfObj);
			//判断是否可以开立
			if (StringUtils.equals(itmrInfObj.getIN_AC_FLG(), "1")) {
				if (StringUtils.equals(opnTyp, "1")) {
								
						opnInAc.setChildValue("MSG_CD", HiACMPUBMessageCode.NOT_ALLOW_OPEN_INAC);
						HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.NOT_ALLOW_OPEN_INAC, new String[0]);
						return 0;
					
				}
			} else
			if (StringUtils.equals(itmrInfObj.getIN_AC_FLG(), "0"))
			{
				opnInAc.setChildValue("MSG_CD", HiACMPUBMessageCode.ITM_NTALLOW_OPN_INAC);
				HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.ITM_NTALLOW_OPN_INAC, new String[0]);
				return 0;
			}
			
			//经过检验完毕后，将内部账户信息放到inifObj实体中，通过BaseUtil的静态进行插入
			HiInifInfo inifObj = new HiInifInfo();
			// A fresh object is filled rather than the one read from the old row, so no old values
			// carry over.
			inifObj.setAC_NO(innerAc);
			inifObj.setAC_NM(acName);
			
			//余额减少标志
			inifObj.setBAL_RED_DRT(itmrInfObj.getBAL_RED_DRT());
			
			//内账户状态
			inifObj.setIN_AC_STS("0");
			inifObj.setIN_AC_TYP(acTyp);
			inifObj.setMNU_AC_FLG(itmrInfObj.getMNU_AC_FLG());
			
			//设置日期
			inifObj.setOPN_DT(GWA.getChildValue("AC_DT"));
			inifObj.setOPN_MOD(opnTyp);
			inifObj.setOPN_OPR(GWA.getChildValue("OPR_ID"));
			inifObj.setUPD_OPR(GWA.getChildValue("OPR_ID"));
			inifObj.setUPD_JRN(GWA.getChildValue("JRN_NO"));
			inifObj.setUPD_DT(GWA.getChildValue("AC_DT"));
			inifObj.setUPD_BAL_FLG(itmrInfObj.getUPD_BAL_FLG());
			
			//冲正类型
			inifObj.setRVS_TYP(itmrInfObj.getRVS_TYP());
			inifObj.setRVS_CLS(itmrInfObj.getRVS_CLS());
			inifObj.setOPN_TM(GWA.getChildValue("TX_TM"));
			inifObj.setOPN_SYS_CNL(GWA.getChildValue("SYS_CNL"));
			inifObj.setIAC_BAL_DRT(itmrInfObj.getIAC_BAL_DRT());
			// Anything other than exactly one inserted row is treated as failure.
			int retCd = HiBaseUtils.insertRecord(ctx, inifObj);
			if (retCd != 1) {
				opnInAc.setChildValue("MSG_CD", HiACMPUBMessageCode.INSERT_OPER_ERR);
				HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.INSERT_OPER_ERR, new String[0]);
				return 0;
			}
			//创建内账户余额信息
			boolean crtInAcBalRet = CreateInnerAccountBalance.execute(ctx, acTyp, innerAc, capTyp);
			if(!crtInAcBalRet){
				opnInAc.setChildValue("MSG_CD", HiACMPUBMessageCode.CRT_BAL_ERR);
				return 0;
			}
			
			HiETF outInAc = HiBaseUtils.getOutputData(ctx);
			outInAc.setChildValue("AC_NO", innerAc);
			opnInAc.setChildValue("MSG_CD", HiACMPUBMessageCode.ACM_SUCC);
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.ACM_SUCC, new String[0]);
			return 0;
		}
		
		//如果LIST为空，告知页面是没有这些值的
		opnInAc.setChildValue("MSG_CD", HiACMPUBMessageCode.ITM_COMP_NOT_DEF);
		HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.ITM_COMP_NOT_DEF, new String[0]);
		return 0;
	}
}
