/*
 * Opens a user's main account after checking the input, the province and city codes against
 * CMMTPCOP and CMMTCCOP, and that ACMTACIN has no row yet for USR_NO. The number comes from
 * GenerateMainAccount; a shortened form of it and PIN settings are put into argsMap, which
 * HiEMClient4C.HsmPin reads for every AC_TYP except "100". That call's results are read back from
 * the message body fields DSTFLD and ECP_DSTFLD. The new ACMTACIN row is inserted, and its number
 * and the ECP_DSTFLD value are returned as output. Every path returns 0, with the outcome only in
 * the context message list.
 */
package com.brinofen.acmpub.atc;

import com.brinofen.acmentity.HiAcinInfo;
import com.brinofen.acmpub.HiACMPUBMessageCode;
import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.basetools.HiBaseUtils;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.em.atc.HiEMClient4C;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class OpenMainAccount {
	public static int execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException {
		HiETF GWA = HiATCUtils.getGWA(ctx);
		HiETF openAc = HiBaseUtils.getInputData(argsMap, ctx);
		Logger log = HiLog.getLogger(ctx.getCurrentMsg());
		// Unlike OpenInnerAccount, no MSG_CD field is written on any path here.
		if (openAc == null) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[]{"INP_DAT IS NULL"});
			return 0;
		}
		String usrNo = openAc.getChildValue("USR_NO");
		String usrProv = openAc.getChildValue("USR_PROV");
		String usrCity = openAc.getChildValue("USR_CITY");
		String usrCityNm = openAc.getChildValue("USR_CITY_NM");
		String acProv = openAc.getChildValue("AC_PROV");
		String acCity = openAc.getChildValue("AC_CITY");
		String acOrg = openAc.getChildValue("AC_ORG");
		String acTyp = openAc.getChildValue("AC_TYP");
		String payPswd = openAc.getChildValue("PAY_PSWD");
		String crtPswFlg = openAc.getChildValue("CRT_PSW_FLG");
		if (StringUtils.isBlank(usrNo)) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "INP_DAT.USR_NO IS NULL" });
			return 0;
		}
		if (StringUtils.isBlank(usrProv)) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "INP_DAT.USR_PROV IS NULL" });
			return 0;
		}
		if (StringUtils.isBlank(acTyp)) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "INP_DAT.AC_TYP IS NULL" });
			return 0;
		}
		// Any value other than exactly "Y" or "N" is rejected with the null-parameter code, even
		// when not blank.
		if (StringUtils.isBlank(crtPswFlg) || !(StringUtils.equals(crtPswFlg, "Y") || StringUtils.equals(crtPswFlg, "N"))) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "INP_DAT.CRT_PSW_FLG IS NULL" });
			return 0;
		}
		String busCnl = GWA.getChildValue("BUS_CNL");
		String sysCnl = GWA.getChildValue("SYS_CNL");
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		String chkProvCd = "SELECT PROV_CD FROM CMMTPCOP WHERE PROV_CD = ?";
		if (log.isInfoEnabled())
			log.info(new StringBuilder("Execute SQL:[").append(chkProvCd).append("][").append(usrProv).append("]").toString());
		List provList = dbUtil.execQueryBind(chkProvCd, new String[] { usrProv });
		if (provList == null || provList.size() == 0) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_ERR, new String[] { "PROV_CD IS ERROR!" });
			return 0;
		}
		// USR_CITY is optional; when given, its row must exist and its PROV_CD must equal
		// USR_PROV, so a city stored with PROV_CD "31" fails for USR_PROV "32".
		if (!StringUtils.isBlank(usrCity)) {
			String chkCity = "SELECT CITY_CD,PROV_CD FROM CMMTCCOP WHERE CITY_CD = ?";
			if (log.isInfoEnabled())
				log.info(new StringBuilder("Execute SQL:[").append(chkCity).append("][").append(usrCity).append("]").toString());
			List cityList = dbUtil.execQueryBind(chkCity, new String[] { usrCity });
			if (cityList == null || cityList.size() == 0) {
				HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_ERR, new String[] { "CITY_CD IS ERROR" });
				return 0;
			}
			log.info(new StringBuilder("USER CITY :").append(usrCity).toString());
			Map cityMap = (Map) cityList.get(0);
			String strProvCd = cityMap.get("PROV_CD") != null ? cityMap.get("PROV_CD").toString() : null;
			if (!StringUtils.equals(usrProv, strProvCd)) {
				HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_ERR, new String[] { "PROV_CD ERROR" });
				return 0;
			}
		}
		if (!StringUtils.isBlank(acProv)) {
			String chkProvCd2 = "SELECT PROV_CD FROM CMMTPCOP WHERE PROV_CD = ?";
			if (log.isInfoEnabled())
				log.info(new StringBuilder("Execute SQL:[").append(chkProvCd2).append("][").append(acProv).append("]").toString());
			List provList2 = dbUtil.execQueryBind(chkProvCd2, new String[] { acProv });
			if (provList2 == null || provList2.size() == 0) {
				HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_ERR, new String[] { "PROV_CD IS ERROR!" });
				return 0;
			}
		}
		// AC_CITY given with a blank AC_PROV fails, because a null AC_PROV never equals the city's
		// PROV_CD unless that too is null.
		if (!StringUtils.isBlank(acCity)) {
			String chkCity2 = "SELECT CITY_CD,PROV_CD FROM CMMTCCOP WHERE CITY_CD = ?";
			if (log.isInfoEnabled())
				log.info(new StringBuilder("Execute SQL:[").append(chkCity2).append("][").append(acCity).append("]").toString());
			List cityList = dbUtil.execQueryBind(chkCity2, new String[] { acCity });
			if (cityList == null || cityList.size() == 0) {
				HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_ERR, new String[] { "CITY_CD IS ERROR" });
				return 0;
			}
			Map cityMap = (Map) cityList.get(0);
			String strProvCd = (String) cityMap.get("PROV_CD");
			if (!StringUtils.equals(acProv, strProvCd)) {
				HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_ERR, new String[] { "PROV_CD IS ERROR!" });
				return 0;
			}
		}
		String qryMainAcInfo = "SELECT * FROM ACMTACIN WHERE USR_NO = ?";
		if (log.isInfoEnabled())
			log.info(new StringBuilder("Execute SQL:[").append(qryMainAcInfo).append("][").append(usrNo).append("]").toString());
		List mainAcInfoList = dbUtil.execQueryBind(qryMainAcInfo, new String[]{
			usrNo
		});
		HiAcinInfo acinObj = new HiAcinInfo();
		// Any existing row for the user blocks opening; no status is checked.
		if (mainAcInfoList != null && mainAcInfoList.size() != 0) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.MAIN_AC_ALRDY_EXIST, new String[0]);
			return 0;
		}
		String mainAc = GenerateMainAccount.execute(acTyp, usrProv, ctx);
		if (StringUtils.isBlank(mainAc)) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.MAIN_AC_GENERATE_ERR, new String[0]);
			return 0;
		}
		// The characters at positions 6 to 8 are dropped: "ABCDEFGHIJKLMNO" gives "ABCDEFJKLMNO";
		// a number shorter than nine characters throws StringIndexOutOfBoundsException.
		String accNo = mainAc.substring(0, 6) + mainAc.substring(9);
		// "Y" passes no PIN block and stores status "2"; "N" passes the input PAY_PSWD as
		// PINBLOCKBYZPK and stores status "0".
		if (StringUtils.equals(crtPswFlg, "Y")) {
			argsMap.put("PINTYPE", "L2");
			acinObj.setPAY_PSWD_STS("2");
		} else {
			argsMap.put("PINTYPE", "L1");
			argsMap.put("PINBLOCKBYZPK", payPswd);
			acinObj.setPAY_PSWD_STS("0");
		}
		String ecapPayPswd = "";
		// For AC_TYP "100" the call is skipped, so the input PAY_PSWD is stored unchanged and the
		// returned PAY_PSWD stays empty.
		if (!StringUtils.equals(acTyp, "100")) {
			argsMap.put("ACCNO", accNo);
			// The ZPK value is the business channel taken from GWA.
			argsMap.put("ZPK", busCnl);
			argsMap.put("PVK", "264");
			argsMap.put("PINOFFSET", "");
			argsMap.put("MINPINLENGTH", "6");
			argsMap.put("PINLENGTH", "8");
			argsMap.put("DSTFLD", "DSTFLD");
			argsMap.put("ECP_DSTFLD", "ECP_DSTFLD");
			HiEMClient4C payPswdObj = new HiEMClient4C();
			payPswdObj.HsmPin(argsMap, ctx);
			// The results are read under the same names passed as DSTFLD and ECP_DSTFLD.
			payPswd = ctx.getCurrentMsg().getETFBody().getChildValue("DSTFLD");
			ecapPayPswd = ctx.getCurrentMsg().getETFBody().getChildValue("ECP_DSTFLD");
		}
		acinObj.setAC_CITY(acCity);
		acinObj.setAC_ORG(acOrg);
		acinObj.setAC_PROV(acProv);
		acinObj.setAC_STS("0");
		acinObj.setAC_STSW("000000000000000000000000000000");
		acinObj.setAC_TYP(acTyp);
		acinObj.setERR_PPSW_CNT("0");
		acinObj.setOPN_BUS_CNL(busCnl);
		acinObj.setOPN_SYS_CNL(sysCnl);
		// The open date comes from TX_DT here, whereas OpenInnerAccount uses AC_DT.
		acinObj.setOPN_DT(GWA.getChildValue("TX_DT"));
		acinObj.setOPN_TM(GWA.getChildValue("TX_TM"));
		acinObj.setPAY_PSWD(payPswd);
		acinObj.setPSWD_MIN_AMT("0");
		acinObj.setUPD_JRN(GWA.getChildValue("JRN_NO"));
		acinObj.setUSR_CITY(usrCity);
		acinObj.setUSR_CITY_NM(usrCityNm);
		acinObj.setUSR_NO(usrNo);
		acinObj.setUSR_PROV(usrProv);
		acinObj.setAC_NO(mainAc);
		// Anything other than exactly one inserted row is reported as an insert error.
		int retCd = HiBaseUtils.insertRecord(ctx, acinObj);
		if (retCd != 1) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.INSERT_OPER_ERR, new String[0]);
			return 0;
		}
		HiETF outMainAc = HiBaseUtils.getOutputData(ctx);
		outMainAc.setChildValue("AC_NO", mainAc);
		// PAY_PSWD in the output is the ECP_DSTFLD result, not the value stored in the row.
		outMainAc.setChildValue("PAY_PSWD", ecapPayPswd);
		HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.ACM_SUCC, new String[0]);
		return 0;
	}

}
