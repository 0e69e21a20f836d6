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

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 主账户状态查询修改交易
 * 
 */
public class AccountStsWordMaintQuery {
	/**
	 * Every exit returns 0, success or not, so the caller must read the message code added through
	 * HiATCUtils.addMsg.
	 */
	public static int execute(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		int retCod = 0;
		HiETF stsWord = HiBaseUtils.getInputData(argsMap, ctx);
		if (stsWord == null) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, 
					new String[] { "INPUT_DATA IS NULL" });
			return 0;
		}
		
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		String funCode = stsWord.getChildValue("FUNC_CD");
		String acNo = stsWord.getChildValue("AC_NO");
		String acStswPos = stsWord.getChildValue("AC_STSW_POS");
		String acStsw = stsWord.getChildValue("AC_STSW");
		String acSts = stsWord.getChildValue("AC_STS");
		String acStswVal = stsWord.getChildValue("AC_STSW_VAL");
		String acTyp = " ";
		String payPswSts = " ";
		String payPswdErrDt = " ";
		
		if (StringUtils.equals(funCode, "M")  
				&& (StringUtils.isBlank(acStswPos) 
						|| StringUtils.isBlank(acStswVal))) {
			HiATCUtils.addMsg(ctx, 
					HiACMPUBMessageCode.PARAM_IS_NULL, 
					new String[] { "INP_DAT.AC_STSW_POS OR AC_STSW_VAL IS NULL" });
			return 0;
		}
		
		if(StringUtils.equals(funCode, "I") 
				&&StringUtils.isBlank(acStsw)){
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, 
					new String[] { "INP_DAT.AC_STSW IS NULL" });
			return 0;
		}
		
		if (!(StringUtils.equals(funCode, "M")
				|| StringUtils.equals(funCode, "Q")
				|| StringUtils.equals(funCode, "I"))) {
			HiATCUtils.addMsg(ctx,
					HiACMPUBMessageCode.INPT_FUN_CD_ERR, new String[0]);
			return 0;
		}
		
		if (StringUtils.isBlank(acNo)) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL,
					new String[] { "INPUT_DATA.AC_NO IS NULL" });
			return 0;
		}

		String qryMainAcInfo = "";
		// FOR UPDATE locks the row, so no other transaction can change it between this read and
		// the update below until this transaction ends.
		if (StringUtils.equals(funCode, "M") || StringUtils.equals(funCode, "I")) {
			qryMainAcInfo = "SELECT * FROM ACMTACIN WHERE AC_NO = ? FOR UPDATE";
		} else {
			qryMainAcInfo = "SELECT * FROM ACMTACIN WHERE AC_NO = ?";
		}
		if (log.isInfoEnabled()) {
			log.info("Execute SQL:[" + qryMainAcInfo + "][" + acNo + "]");
		}
		List mainAcInfoList = dbUtil.execQueryBind(qryMainAcInfo,
				new String[] { acNo });
		if ((mainAcInfoList == null) || (mainAcInfoList.size() == 0)) {
			HiATCUtils.addMsg(ctx,
					HiACMPUBMessageCode.AC_NOT_EXIST, new String[0]);
			return 0;
		}
		
		HiAcinInfo mainAcInfObj = new HiAcinInfo();
		// Only the first row of the result is mapped into the entity.
		HiATCUtils.MapToObj((HashMap) mainAcInfoList.get(0), mainAcInfObj);
		
		if (StringUtils.equals(funCode, "Q")) {
			acSts = mainAcInfObj.getAC_STS();
			acStsw = mainAcInfObj.getAC_STSW();
			acTyp = mainAcInfObj.getAC_TYP();
			payPswSts = mainAcInfObj.getPAY_PSWD_STS();
			payPswdErrDt = mainAcInfObj.getERR_PPSW_DT();
		} else {
			if (StringUtils.equals(funCode, "M")){
				acStsw = mainAcInfObj.getAC_STSW();
				if (StringUtils.isBlank(acSts)){
					acSts = mainAcInfObj.getAC_STS();
				}

				// A missing stored word starts from 30 zeros, so positions 1 to 30 are then
				// accepted.
				if (acStsw == null || acStsw.length() == 0) {
					acStsw = "000000000000000000000000000000";
				}
				payPswSts = mainAcInfObj.getPAY_PSWD_STS();
				// NumberUtils.toInt yields 0 for a blank or non-numeric position, which the range
				// check below rejects.
				int stswPos = NumberUtils.toInt(acStswPos);
				// Example: position 3 on "0000..." with AC_STSW_VAL "1" keeps characters 1 and 2,
				// puts "1" third and keeps the rest from character 4, giving "001000...". The
				// trimmed value replaces exactly one character, so a longer value lengthens the
				// word.
				if (stswPos < 1 || stswPos > acStsw.length()) {
					HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_ERR,
							new String[] { "INP_DAT.AC_STSW_POS IS ERROR" });
					return 0;
				}
				// replace the status word character at the 1-based position AC_STSW_POS
				acStsw = new StringBuilder()
				.append(acStsw.substring(0, stswPos - 1))
				.append(acStswVal.trim())
				.append(acStsw.substring(stswPos))
				.toString();

				if (StringUtils.isBlank(acSts) && StringUtils.isBlank(acStswVal)) {
					HiATCUtils.addMsg(ctx,
							HiACMPUBMessageCode.AC_STS_OR_STSW_NULL,
							new String[0]);
					return 0;
				}
				// The word is rebuilt before this check, but nothing is written unless the stored
				// AC_STS is "0".
				if (!StringUtils.equals(mainAcInfObj.getAC_STS(), "0")) {
					HiATCUtils.addMsg(ctx,
							HiACMPUBMessageCode.AC_STS_NOT_NORMAL,
							new String[0]);
					return 0;
				}
				// AC_STS is the input value when a non-blank one is given, otherwise the stored one.
				String updMainAcInfo = "UPDATE ACMTACIN SET AC_STS = ?,AC_STSW = ?,TM_SMP = ? WHERE AC_NO = ?";
				String tmSmp = HiBaseUtils.getTimStamper();
				if (log.isInfoEnabled())
					log.info( "Execute SQL:[" + updMainAcInfo + "][" + acSts
							+ "," + acStsw + "," + tmSmp + "][" + acNo + "]");
				retCod = dbUtil.execUpdateBind(updMainAcInfo, new String[] {
						acSts, acStsw, tmSmp, acNo });
				// The update result is read as the count of changed rows; zero is reported as a
				// missing account.
				if (retCod == 0) {
					HiATCUtils.addMsg(ctx,
							HiACMPUBMessageCode.AC_NOT_EXIST, new String[0]);
					return 0;
				}
			}
			else {
				if (!StringUtils.equals(mainAcInfObj.getAC_STS(), "0")) {
					HiATCUtils.addMsg(ctx,
							HiACMPUBMessageCode.AC_STS_NOT_NORMAL,
							new String[0]);
					return 0;
				}
				
				String updMainAcInfo = "UPDATE ACMTACIN SET AC_STSW = ?,TM_SMP = ? WHERE AC_NO = ?";
				String tmSmp = HiBaseUtils.getTimStamper();
				if (log.isInfoEnabled())
					log.info( "Execute SQL:[" + updMainAcInfo + "][" 
								+ acStsw + "," + tmSmp + "][" + acNo + "]");
				retCod = dbUtil.execUpdateBind(updMainAcInfo, new String[] {
						acStsw, tmSmp, acNo });
				if (retCod == 0) {
					HiATCUtils.addMsg(ctx,
							HiACMPUBMessageCode.AC_NOT_EXIST, new String[0]);
					return 0;
				}
				
				acSts = mainAcInfObj.getAC_STS();
				acTyp = mainAcInfObj.getAC_TYP();
				payPswSts = mainAcInfObj.getPAY_PSWD_STS();
			}
		}
		
		HiETF outAcStsWMtQry = HiBaseUtils.getOutputData(ctx);
		outAcStsWMtQry.setChildValue("AC_STS", acSts);
		outAcStsWMtQry.setChildValue("AC_STSW", acStsw);
		outAcStsWMtQry.setChildValue("AC_TYP", acTyp);
		outAcStsWMtQry.setChildValue("PAY_PSWD_STS", payPswSts);
		outAcStsWMtQry.setChildValue("ERR_PPSW_DT", payPswdErrDt);
		HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.ACM_SUCC,
				new String[0]);
		return 0;
	}
}
