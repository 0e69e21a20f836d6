/*
 * Looks up the balances of one main account and writes them to the response body as three slots,
 * OUT_DAT_1, OUT_DAT_2 and OUT_DAT_3, for CAP_TYP 1, 2 and 6. The account comes from AC_NO
 * directly, or else from USR_NO with AC_TYP, from a mobile number, or from a merchant ID, each
 * resolved through user tables to ACMTACIN. After a status check it reads ACMTACBL, with row locks
 * when asked, and derives BAL and STL_BAL for each row. Every path returns 0, and the outcome is
 * carried by the message code added to the context.
 */
package com.brinofen.acmpub.atc;

import com.brinofen.acmentity.HiAcblInfo;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class QueryMainAccountBalance {
	
	/**
	 * GWA, input data and the database handle are fetched first because validation, lookup and
	 * settlement all need them; AC_DT from GWA is the working date that STL_BAL is later compared
	 * against.
	 */
	public static int execute( HiATLParam argsMap,// Property
			HiMessageContext ctx)
			throws HiException {

		// 获取消息体
		HiMessage msg = ctx.getCurrentMsg();
		// 以HiMessage对象作参数获取日志记录器
		Logger log = HiLog.getLogger(msg);
		//输出报文体部分
		HiETF root = msg.getETFBody();
		//获取全局变量
		HiETF GWA = HiATCUtils.getGWA(ctx);
		//获取工作日期
		String acDt = GWA.getChildValue("AC_DT");
        //输入ETF
        HiETF qryMainAcBal = HiBaseUtils.getInputData(argsMap,ctx);
        //数据库操作对象
        HiDataBaseUtil dbUtil=ctx.getDataBaseUtil();

		// A missing input node ends with PARAM_IS_NULL before any field is read.
		if (qryMainAcBal == null) {
	        HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL,  new String[]{"INP_DAT IS NULL"});
	        return 0;
        }
		//待查询账号
		String acNo = qryMainAcBal.getChildValue("AC_NO");
		//类别
		String capTyp = qryMainAcBal.getChildValue("CAP_TYP");
		//是否链锁更新标志
		String updFlg = qryMainAcBal.getChildValue("UPD_BAL_FLG");
		//商户ID
		String mercId = qryMainAcBal.getChildValue("MERC_ID");
		//用户手机号
		String mblNo = qryMainAcBal.getChildValue("MBL_NO");
		//用户号
		String usrNo = qryMainAcBal.getChildValue("USR_NO");
		//账号类型
		String acTyp = qryMainAcBal.getChildValue("AC_TYP");
		
		// At least one of AC_NO, MERC_ID, MBL_NO or USR_NO must be non-blank; AC_TYP alone cannot
		// identify an account.
		if(StringUtils.isBlank(acNo)
				&& StringUtils.isBlank(mercId)
				&& StringUtils.isBlank(mblNo)
				&& StringUtils.isBlank(usrNo)){
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL,  new String[]{"PARAM NOT INPUT"});
	        return 0;
		}
		
		// CAP_TYP is optional, but when given it must be 1, 2 or 6, matching the three output
		// slots; a value such as "3" is rejected here.
		if(!(StringUtils.isBlank(capTyp))
        		  && !StringUtils.equals(capTyp,"1") 
        		  && !StringUtils.equals(capTyp,"2")
        		  && !StringUtils.equals(capTyp,"6")){
        	  HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL,  new String[]{"INP_DAT.CAP_TYP IS ERROR"});
	          return 0;
          }
		
		// When only USR_NO identifies the user, AC_TYP chooses which of that user's accounts is
		// read, so it must be 100 or 800; the mobile and merchant paths fix the account type
		// themselves.
		if(StringUtils.isBlank(acNo)
				&& StringUtils.isBlank(mercId)
				&& StringUtils.isBlank(mblNo)){
			if(StringUtils.isBlank(acTyp) || (!StringUtils.equals(acTyp,"100")
		      && !StringUtils.equals(acTyp,"800"))){
				HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL,  new String[]{"INP_DAT.AC_TYP IS ERROR"});
					return 0;
			}
		}
		
		// Set by whichever lookup branch runs; a null value passes the status check below.
		String acSts = null;
		
		// Without AC_NO the account is resolved in a fixed priority: USR_NO first, then MBL_NO,
		// then MERC_ID, so a request carrying several of them uses only the first non-blank one.
		if(StringUtils.isBlank(acNo)){
			if(!(StringUtils.isBlank(usrNo))){
				//根据用户号及账号类型查询主账户
				String qryAcinfo = "SELECT AC_NO,AC_STS FROM ACMTACIN WHERE USR_NO = ? AND AC_TYP = ?";
				if(log.isInfoEnabled()){
					log.info( new StringBuilder("Execute SQL:[").append(qryAcinfo)
					.append("][").append(usrNo)
					.append("][").append(acTyp)
					.append("]").toString());
				}
				List mainAcInfoList = dbUtil.execQueryBind(qryAcinfo, new String[]{usrNo,acTyp});
				//判断对应的账号是否存在
				if(mainAcInfoList == null || mainAcInfoList.size() == 0){
					HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.AC_NOT_EXIST, new String[]{});
					return 0;
				}
				// Only the first row is used if several accounts match.
				Map acInfoMap = (Map)mainAcInfoList.get(0);
				acNo = (String) acInfoMap.get("AC_NO");
				acSts = (String) acInfoMap.get("AC_STS");
			}else if(!(StringUtils.isBlank(mblNo))){
				//根据用户手机号查询用户ID
				String qryUsrInfo = "SELECT USR_NO FROM URMTPINF WHERE MBL_NO = ?";
				if(log.isInfoEnabled()){
					log.info( new StringBuilder("Execute SQL:[").append(qryUsrInfo)
					.append("][").append(mblNo)
					.append("]").toString());
				}
				List usrInfoList = dbUtil.execQueryBind(qryUsrInfo, new String[]{mblNo});
				//判断对应的账号是否存在
				if(usrInfoList == null || usrInfoList.size() == 0){
					HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.USER_NOT_EXIST, new String[]{});
					return 0;
				}
				
				Map usrInfoMap = (Map)usrInfoList.get(0);
				// The mobile number is mapped to a user number, and that user's account of type
				// 100 is read next.
				usrNo = (String) usrInfoMap.get("USR_NO");
				
			    //根据用户号查询账号(100)
				String qryAcinfo = "SELECT AC_NO,AC_STS FROM ACMTACIN WHERE USR_NO = ? AND AC_TYP = '100'";
				if(log.isInfoEnabled()){
					log.info( new StringBuilder("Execute SQL:[").append(qryAcinfo)
					.append("][").append(usrNo)
					.append("]").toString());
				}
				List mainAcInfoList = dbUtil.execQueryBind(qryAcinfo, new String[]{usrNo});
				//判断对应的账号是否存在
				if(mainAcInfoList == null || mainAcInfoList.size() == 0){
					HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.AC_NOT_EXIST, new String[]{});
					return 0;
				}
				Map acInfoMap = (Map)mainAcInfoList.get(0);
				acNo = (String) acInfoMap.get("AC_NO");
				acSts = (String) acInfoMap.get("AC_STS");
				
			}else if(!(StringUtils.isBlank(mercId))){
				//根据商户id查询用户ID
				String qryMercInfo = "SELECT USR_NO FROM URMTMINF WHERE MERC_ID = ?";
				if(log.isInfoEnabled()){
					log.info( new StringBuilder("Execute SQL:[").append(qryMercInfo)
					.append("][").append(mercId)
					.append("]").toString());
				}
				List mercInfoList = dbUtil.execQueryBind(qryMercInfo, new String[]{mercId});
				//判断对应的账号是否存在
				if(mercInfoList == null || mercInfoList.size() == 0){
					HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.MERC_INFO_NOT_EXIST, new String[]{});
					return 0;
				}
				Map mercInfoMap = (Map)mercInfoList.get(0);
				// The merchant is mapped to a user number, and that user's account of type 800 is
				// read next.
				usrNo = (String) mercInfoMap.get("USR_NO");
				
				//根据用户号查询账号(800)
				String qryAcinfo = "SELECT AC_NO,AC_STS FROM ACMTACIN WHERE USR_NO = ? AND AC_TYP = '800'";
				if(log.isInfoEnabled()){
					log.info( new StringBuilder("Execute SQL:[").append(qryAcinfo)
					.append("][").append(usrNo)
					.append("]").toString());
				}
				List mainAcInfoList = dbUtil.execQueryBind(qryAcinfo, new String[]{usrNo});
				//判断对应的账号是否存在
				if(mainAcInfoList == null || mainAcInfoList.size() == 0){
					HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.AC_NOT_EXIST, new String[]{});
					return 0;
				}
				Map acInfoMap = (Map)mainAcInfoList.get(0);
				acNo = (String) acInfoMap.get("AC_NO");
				acSts = (String) acInfoMap.get("AC_STS");
			}			
		}else{
		//账号状态
		//根据输入账号查询账号状态
		
		String sqlAcInfo = "SELECT AC_STS FROM ACMTACIN WHERE AC_NO = ?";
		if(log.isInfoEnabled()){
			log.info( new StringBuilder("Execute SQL:[").append(sqlAcInfo)
			.append("][").append(acNo)
			.append("]").toString());
		}
		// With AC_NO given only the status is read; an unknown number ends with AC_NOT_EXIST.
		List mainAcInfoList = dbUtil.execQueryBind(sqlAcInfo, new String[]{acNo});
		//判断对应的账号是否存在
		if(mainAcInfoList == null || mainAcInfoList.size() == 0){
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.AC_NOT_EXIST, new String[]{});
			return 0;
		}
		Map acInfoMap = (Map)mainAcInfoList.get(0);
		acSts = (String) acInfoMap.get("AC_STS");
		}
		
		// Status "1" stops the query with AC_STS_NOT_NORMAL; any other value, including null,
		// continues.
		if(StringUtils.equals(acSts, "1")){
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.AC_STS_NOT_NORMAL, new String[]{});
			return 0;
		}
		
		String sqlAcBal = null;
		List mainAcBalInfoList = null;
		
		
		
		//根据输入条件判断是否输入该笔交易累类型
		if(!StringUtils.isBlank(capTyp)){
			//根据输入判断是否加锁查询账户余额表
			if(StringUtils.equals(updFlg,"Y")){
				 // With UPD_BAL_FLG "Y" the balance rows are read with FOR UPDATE, so they stay
				 // locked until the caller's transaction ends and a later balance change in that
				 // transaction sees no concurrent update; any other value, blank included, reads
				 // without locks.
				 sqlAcBal = "SELECT * FROM ACMTACBL WHERE AC_NO = ? AND CAP_TYP = ? FOR UPDATE";
				 if(log.isInfoEnabled()){
					 log.info( new StringBuilder("Execute SQL:[").append(sqlAcBal)
						.append("][").append(acNo)
						.append("'").append(capTyp)
						.append("]").toString());
				 }
			 }else {
				 sqlAcBal = "SELECT * FROM ACMTACBL WHERE AC_NO = ? AND CAP_TYP = ?";
				 if(log.isInfoEnabled()){
					 log.info( new StringBuilder("Execute SQL:[").append(sqlAcBal)
						.append("][").append(acNo)
						.append("'").append(capTyp)
						.append("]").toString());
				 }
			}
			// With CAP_TYP given, at most the matching slot gets real data; the other two slots
			// are zero-filled below.
			mainAcBalInfoList = dbUtil.execQueryBind(sqlAcBal, new String[]{acNo,capTyp});
		}else{ //未输入账户类别
			if(StringUtils.equals(updFlg,"Y")){ //链锁更新
				sqlAcBal = "SELECT * FROM ACMTACBL WHERE AC_NO = ? FOR UPDATE";
				if(log.isInfoEnabled()){
					 log.info( new StringBuilder("Execute SQL:[").append(sqlAcBal)
						.append("][").append(acNo)
						.append("]").toString());
				 }
			}else{ //不链锁更新
				sqlAcBal = "SELECT * FROM ACMTACBL WHERE AC_NO = ?";
				if(log.isInfoEnabled()){
					 log.info( new StringBuilder("Execute SQL:[").append(sqlAcBal)
						.append("][").append(acNo)
						.append("]").toString());
				 }
			}
			mainAcBalInfoList = dbUtil.execQueryBind(sqlAcBal, new String[]{acNo});
		}
		
		// No balance row at all: every slot is filled with zeros, slot 3 getting CAP_TYP 6 and
		// slots 1 and 2 their own index.
		if(mainAcBalInfoList == null || mainAcBalInfoList.size() == 0){ //账户余额未开户
			for(int i =1;i<=3;i++){
				root.setGrandChildNode("OUT_DAT_"+i+"."+"CUR_AC_BAL", "0.00");
				if(i==3){
					root.setGrandChildNode("OUT_DAT_"+i+"."+"CAP_TYP", "6");
				}else{
					root.setGrandChildNode("OUT_DAT_"+i+"."+"CAP_TYP", String.valueOf(i));
				}
				root.setGrandChildNode("OUT_DAT_"+i+"."+"UAVA_BAL", "0.00");
				root.setGrandChildNode("OUT_DAT_"+i+"."+"BAL", "0.00");
				root.setGrandChildNode("OUT_DAT_"+i+"."+"STL_BAL", "0.00");
			}
		}else{
			// These flags record which capital types had a row, so slots left unset after the loop
			// can be zero-filled.
			String capFlg1 = "N";
			String capFlg2 = "N";
			String capFlg6 = "N";
			HiAcblInfo mainAcBalInfObj = null;
			for(int i = 1 ; i<=mainAcBalInfoList.size();i++){
				
				mainAcBalInfObj = new HiAcblInfo();
				//Map转为对象
				HiATCUtils.MapToObj((HashMap) mainAcBalInfoList.get(i-1), mainAcBalInfObj);
				
				String curAcBal = mainAcBalInfObj.getCUR_AC_BAL();
				String uavaBal = mainAcBalInfObj.getUAVA_BAL();
				String lastAcBal = mainAcBalInfObj.getLAST_AC_BAL();
				String lastUavaBal = mainAcBalInfObj.getLAST_UAVA_BAL();
				String notTxAvaBal = mainAcBalInfObj.getNOT_TX_AVA_BAL();
				String stlBal = null;
				String lastAcDate = mainAcBalInfObj.getUPD_DT();
				// UPD_DT and AC_DT are compared as strings, so the ordering holds only when both
				// use the same fixed-width date format. Last updated before AC_DT: STL_BAL =
				// CUR_AC_BAL - UAVA_BAL - NOT_TX_AVA_BAL, e.g. 100.00, 20.00 and 5.00 give 75.00.
				if(lastAcDate.compareTo(acDt) <0 ){
					stlBal = (new HiAmt(curAcBal).sub(new HiAmt(uavaBal)).sub(new HiAmt(notTxAvaBal))).toString();
				}else {
					// Updated on or after AC_DT: CUR_AC_BAL minus UAVA_BAL is combined through
					// HiAmt.min with LAST_AC_BAL minus LAST_UAVA_BAL, and NOT_TX_AVA_BAL is then
					// subtracted.
					stlBal = (new HiAmt(curAcBal).sub(new HiAmt(uavaBal))
							.min(new HiAmt(lastAcBal).sub(new HiAmt(lastUavaBal)))
							.sub(new HiAmt(notTxAvaBal))).toString();
					
				}
				// Rows are routed to slots by CAP_TYP: 1 to OUT_DAT_1, 2 to OUT_DAT_2, 6 to
				// OUT_DAT_3; rows of any other type are ignored, and a later row of the same type
				// overwrites an earlier one.
				if(StringUtils.equals(mainAcBalInfObj.getCAP_TYP(), "1")){
					capFlg1 = "Y";
					
					// BAL is the current balance less UAVA_BAL, e.g. 100.00 - 20.00 = 80.00,
					// whereas STL_BAL also takes NOT_TX_AVA_BAL off.
					HiAmt acBal = new HiAmt(mainAcBalInfObj.getCUR_AC_BAL())
							.sub(new HiAmt(mainAcBalInfObj.getUAVA_BAL()));
				
					root.setGrandChildNode("OUT_DAT_1.CUR_AC_BAL", mainAcBalInfObj.getCUR_AC_BAL());
					root.setGrandChildNode("OUT_DAT_1.CAP_TYP", mainAcBalInfObj.getCAP_TYP());
					root.setGrandChildNode("OUT_DAT_1.UAVA_BAL", mainAcBalInfObj.getUAVA_BAL());
					root.setGrandChildNode("OUT_DAT_1.BAL", acBal.toString());
					root.setGrandChildNode("OUT_DAT_1.STL_BAL", stlBal);
				}else if(StringUtils.equals(mainAcBalInfObj.getCAP_TYP(), "2")){
					capFlg2 = "Y";
					
					HiAmt acBal = new HiAmt(mainAcBalInfObj.getCUR_AC_BAL())
					.sub(new HiAmt(mainAcBalInfObj.getUAVA_BAL()));
					
					root.setGrandChildNode("OUT_DAT_2.CUR_AC_BAL", mainAcBalInfObj.getCUR_AC_BAL());
					root.setGrandChildNode("OUT_DAT_2.CAP_TYP", mainAcBalInfObj.getCAP_TYP());
					root.setGrandChildNode("OUT_DAT_2.UAVA_BAL", mainAcBalInfObj.getUAVA_BAL());
					root.setGrandChildNode("OUT_DAT_2.BAL", acBal.toString());
					root.setGrandChildNode("OUT_DAT_2.STL_BAL", stlBal);
				}else if(StringUtils.equals(mainAcBalInfObj.getCAP_TYP(), "6")){
					capFlg6 = "Y";
					HiAmt acBal = new HiAmt(mainAcBalInfObj.getCUR_AC_BAL())
					.sub(new HiAmt(mainAcBalInfObj.getUAVA_BAL()));
					
					root.setGrandChildNode("OUT_DAT_3.CUR_AC_BAL", mainAcBalInfObj.getCUR_AC_BAL());
					root.setGrandChildNode("OUT_DAT_3.CAP_TYP", mainAcBalInfObj.getCAP_TYP());
					root.setGrandChildNode("OUT_DAT_3.UAVA_BAL", mainAcBalInfObj.getUAVA_BAL());
					root.setGrandChildNode("OUT_DAT_3.BAL", acBal.toString());
					root.setGrandChildNode("OUT_DAT_3.STL_BAL", stlBal);
				}
			}
			// A slot with no matching row gets zeros and its fixed CAP_TYP, so a successful
			// response carries all three slots.
			if(StringUtils.equals(capFlg1, "N")){
				root.setGrandChildNode("OUT_DAT_1.CUR_AC_BAL", "0.00");
				root.setGrandChildNode("OUT_DAT_1.CAP_TYP", "1");
				root.setGrandChildNode("OUT_DAT_1.UAVA_BAL", "0.00");
				root.setGrandChildNode("OUT_DAT_1.BAL", "0.00");
				root.setGrandChildNode("OUT_DAT_1.STL_BAL", "0.00");
			}
			if(StringUtils.equals(capFlg2, "N")){
				root.setGrandChildNode("OUT_DAT_2.CUR_AC_BAL", "0.00");
				root.setGrandChildNode("OUT_DAT_2.CAP_TYP", "2");
				root.setGrandChildNode("OUT_DAT_2.UAVA_BAL", "0.00");
				root.setGrandChildNode("OUT_DAT_2.BAL", "0.00");
				root.setGrandChildNode("OUT_DAT_2.STL_BAL", "0.00");
			}
			if(StringUtils.equals(capFlg6, "N")){
				root.setGrandChildNode("OUT_DAT_3.CUR_AC_BAL", "0.00");
				root.setGrandChildNode("OUT_DAT_3.CAP_TYP", "6");
				root.setGrandChildNode("OUT_DAT_3.UAVA_BAL", "0.00");
				root.setGrandChildNode("OUT_DAT_3.BAL", "0.00");
				root.setGrandChildNode("OUT_DAT_3.STL_BAL", "0.00");
			}
		}
		// Success is reported only after all three slots are written.
		HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.ACM_SUCC,  new String[]{});
		return 0;
	}
}
