/*
 * Finds an account holder's name and a missing identifier (account number, mobile number or
 * merchant id) from whichever identifier the input carries, with AC_TYP choosing the lookup chain.
 * execute reads INP_DAT and takes the user (100), merchant (800), purse (101) or inner-account
 * (any other type) branch. Each branch chains the static query helpers, passing the USR_NO or
 * MBL_NO that one lookup returns into the next. Each helper reads one table through the context's
 * database utility, keeps only the first row, and returns null when its inputs are blank or no row
 * matches; all but queryPurseInfo also reject a row whose status is not "0". Results go into the
 * output ETF, and execute returns 0 on every path, so the message code added to ctx is the only
 * outcome signal.
 */
package com.brinofen.acmpub.atc;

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
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class QueryAcNoByMblNo {

	/**
	 * Callers cannot tell success from the return value; they must check whether ACM_SUCC or an
	 * error code was added to ctx.
	 */
	public static int execute(HiATLParam argsMap,HiMessageContext ctx) throws HiException {

		// A missing INP_DAT node ends the request with PARAM_IS_NULL before any lookup.
		HiETF mblInfo=HiBaseUtils.getInputData(argsMap, ctx);
		if(mblInfo==null){
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[]{
					"INP_DAT IS NULL"});
			return 0;
		}
		
		
		String mblNo = mblInfo.getChildValue("MBL_NO");
		String acTyp = mblInfo.getChildValue("AC_TYP");
		String mercId = mblInfo.getChildValue("MERC_ID");
		String acNo = mblInfo.getChildValue("AC_NO");
		
		// AC_TYP selects the branch below, so it is required even when an identifier is present.
		if(StringUtils.isBlank(acTyp)){
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[]{"INP_DAT.AC_TYP IS NULL"});
			return 0;
		}
		if(!StringUtils.isBlank(mblNo) && !StringUtils.isBlank(mercId) && !StringUtils.isBlank(acNo)){
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[]{"MBL_NO,AC_NO,MERC_ID IS NULL"});
			return 0;
		}
		
		// Fields are written only after every lookup in a branch succeeds, so a failed request
		// gets no output fields from this method.
		HiETF outAcInfo = HiBaseUtils.getOutputData(ctx);

		
		if(StringUtils.equals(acTyp, "100")){
			
			// Type 100 reads the user row directly by mobile number; otherwise it resolves the
			// account first and then its owning user.
			if(!StringUtils.isBlank(mblNo)){
				
				ArrayList<String> usrList = null;
				// A single space counts as blank for StringUtils.isBlank, so queryUserInfo takes
				// its MBL_NO query here.
				usrList = queryUserInfo(mblNo," ",ctx);
				if(usrList == null){
					HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.USER_NOT_EXIST, new String[0]);
					return 0;
				}
						
				// queryUserInfo returns [CUS_NM, MAIN_AC, MBL_NO], so index 1 is the user's main
				// account.
				outAcInfo.setChildValue("CUS_NM", usrList.get(0));
				outAcInfo.setChildValue("AC_NO", usrList.get(1));
				
			} else {
				// With both MBL_NO and AC_NO blank there is nothing to look the user up by.
				if(StringUtils.isBlank(acNo)){
					HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[]{"MBL_NO OR AC_NO IS NULL"});
					return 0;
				}
				
				ArrayList<String> acList = null;
				ArrayList<String> usrList = null;
				
				// Because acNo is non-blank, queryAcInfo uses its AC_NO query, and the isUser flag
				// has no effect on this call.
				acList = queryAcInfo(acNo,"",ctx,true);
				if( acList == null){
					HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.AC_NOT_EXIST, new String[0]);
					return 0;
				}
				String usrNo = acList.get(0);
				
				// The blank mobile makes queryUserInfo fall through to its USR_NO query, using
				// index 0 of acList.
				usrList = queryUserInfo(" ", usrNo, ctx);
				if(usrList == null){
					HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.USER_NOT_EXIST, new String[0]);
					return 0;
				}
				
				outAcInfo.setChildValue("CUS_NM", usrList.get(0));

				// Index 2 is the MBL_NO stored on the user row, which fills the identifier the
				// caller did not send.
				outAcInfo.setChildValue("MBL_NO", usrList.get(2));
			}
			
		} else if(StringUtils.equals(acTyp, "800")){
		
			ArrayList<String> mercList = null;
			ArrayList<String> acList = null;
			// By merchant id the chain is merchant row, then its USR_NO, then that owner's
			// type-800 account. Without a merchant id the chain starts from the account.
			if(!StringUtils.isBlank(mercId)){
				
				mercList = queryMercInfo(mercId,"",ctx);
				if(mercList == null){
					HiATCUtils.addMsg(ctx,HiACMPUBMessageCode.MERC_INFO_NOT_EXIST, new String[0]);
					return 0;
				}
				String usrNo = mercList.get(0);
				
				// With acNo empty and isUser false, the query filters on USR_NO and AC_TYP '800'.
				acList = queryAcInfo("", usrNo, ctx, false);
				if(acList == null){
					HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.MERC_INFO_NOT_EXIST, new String[0]);
					return 0;
				}
				
				// mercList index 1 is MERC_CNM; acList index 1 is the account's AC_NO.
				outAcInfo.setChildValue("CUS_NM", mercList.get(1));
				outAcInfo.setChildValue("AC_NO", acList.get(1));
				
			} else {
				
				// If AC_NO is blank as well, queryAcInfo returns null and the request ends with
				// MERC_INFO_NOT_EXIST.
				acList = queryAcInfo(acNo, "", ctx, false);
				if(acList == null){
					HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.MERC_INFO_NOT_EXIST, new String[0]);
					return 0;
				}
				String usrNo = acList.get(0);
			
				// mercId is blank on this path, so queryMercInfo searches URMTMINF by the account
				// owner's USR_NO.
				mercList = queryMercInfo(mercId, usrNo, ctx);
				if(mercList == null){
					HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.MERC_INFO_NOT_EXIST, new String[0]);
					return 0;
				}
				
				outAcInfo.setChildValue("CUS_NM", mercList.get(1));
				// Index 2 is the MERC_ID read back from the merchant row.
				outAcInfo.setChildValue("MERC_ID", mercList.get(2));
			}
			
		} else if(StringUtils.equals(acTyp, "101")){
			
			// Type 101 uses the purse card table LPSTCRD, and the user row supplies the name.
			if( !StringUtils.isBlank(mblNo)){
				
				ArrayList<String> purseList = null;
				ArrayList<String> usrList = null;
			
				// The card is looked up by mobile, and the same mobile then finds the user row for
				// CUS_NM.
				purseList = queryPurseInfo(mblNo, "", ctx);
				if(purseList == null){
					HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.USER_NOT_EXIST, new String[0]);
					return 0;
				}
				
				usrList = queryUserInfo(mblNo, "", ctx);
				if(usrList == null){
					HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.USER_NOT_EXIST, new String[0]);
					return 0;
				}
				
				outAcInfo.setChildValue("AC_NO", purseList.get(0));
				outAcInfo.setChildValue("CUS_NM", usrList.get(0));
				
			} else {
				
				ArrayList<String> purseList = null;
				ArrayList<String> usrList = null;
			
				// Here AC_NO is treated as the card's SUB_AC; if it is also blank, queryPurseInfo
				// returns null and the result is USER_NOT_EXIST.
				purseList = queryPurseInfo("", acNo, ctx);
				if(purseList == null){
					HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.USER_NOT_EXIST, new String[0]);
					return 0;
				}
				
				// The card row's MBL_NO replaces the blank input mobile so the user lookup can
				// run.
				mblNo = purseList.get(1);
				
				usrList = queryUserInfo(mblNo, "", ctx);
				if(usrList == null){
					HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.USER_NOT_EXIST, new String[0]);
					return 0;
				}
				
				outAcInfo.setChildValue("MBL_NO", purseList.get(1));
				outAcInfo.setChildValue("CUS_NM", usrList.get(0));
				
			}
		
		} else {
			
			// Every other AC_TYP is handled as an inner account, which can only be found by AC_NO.
			if(StringUtils.isBlank(acNo)){
				HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[]{"INP_DAT.AC_NO IS NULL"});
				return 0;
			}
			
			// The first three characters of AC_NO must equal AC_TYP.
			if( ! StringUtils.substring(acNo, 0, 3).equals(acTyp)){
				HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_ERR, new String[]{"INP_DAT.AC_NO IS ERR"});
				return 0;
			}
			
			ArrayList<String> inAcList = null;
			// queryInnerAcInfo returns [AC_NM] only when the ACMTINIF row exists and IN_AC_STS is
			// "0".
			inAcList = queryInnerAcInfo(acNo, ctx);
			if(inAcList == null){
				HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.AC_NOT_EXIST, new String[0]);
				return 0;
			}
			
			outAcInfo.setChildValue("CUS_NM", inAcList.get(0));
		}
		// Reached only when the chosen branch finished all its lookups and wrote its fields.
		HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.ACM_SUCC, new String[0]);
		return 0;
	}
	
	
	/**
	 * Returns null without a message for a blank acNo. It records AC_NOT_EXIST when no row
	 * matches, or AC_STS_NOT_NORMAL when IN_AC_STS is not "0".
	 */
	public static ArrayList<String> queryInnerAcInfo(String acNo,HiMessageContext ctx) throws HiException{
		
		if(StringUtils.isBlank(acNo)){
			return null;
		}
		
		ArrayList<String> inAcInfo = null;
		
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		String qryInAcInfo = "SELECT * FROM ACMTINIF WHERE AC_NO = ?";
		if(log.isInfoEnabled()){
			log.info("Execute SQL:["+qryInAcInfo+"]["+acNo+"]");
		}
		
		
		// Bound parameter query; only the first returned row is examined below.
		List inAcList = dbUtil.execQueryBind(qryInAcInfo,new String[]{acNo});
		if(inAcList == null || inAcList.size() == 0){
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.AC_NOT_EXIST, new String[0]);
			return null;
		}
		
		Map inAcMap = (Map)inAcList.get(0);
		String inAcSts = (String)inAcMap.get("IN_AC_STS");
		// A null status also fails, since StringUtils.equals(null, "0") is false.
		if(!StringUtils.equals(inAcSts, "0")){
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.AC_STS_NOT_NORMAL, new String[0]);
			return null;
		}
		
		inAcInfo = new ArrayList<String>();
		String inAcNm = (String)inAcMap.get("AC_NM");
		inAcInfo.add(inAcNm);
		
		return inAcInfo;
	}
	
	/**
	 * A non-blank mobile takes precedence over usrNo. The result is [CUS_NM, MAIN_AC, MBL_NO] from
	 * the first URMTPINF row.
	 */
	public static ArrayList<String> queryUserInfo(String mblNo,String usrNo,HiMessageContext ctx) throws HiException{

		if(StringUtils.isBlank(mblNo) && StringUtils.isBlank(usrNo)){
			return null;
		}
		
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		ArrayList<String> usrInfo = null;
		
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		String qryUserInfo = null;
		List usrList = null;
		
		if( !StringUtils.isBlank(mblNo)){
			
			qryUserInfo = "SELECT * FROM URMTPINF WHERE MBL_NO = ?";
			if(log.isInfoEnabled()){
				log.info("Execute SQL:["+qryUserInfo+"]["+mblNo+"]");
			}
			
			usrList = dbUtil.execQueryBind(qryUserInfo,new String[]{mblNo});
		} else {
			
			qryUserInfo = "SELECT * FROM URMTPINF WHERE USR_NO = ?";
			if(log.isInfoEnabled()){
				log.info("Execute SQL:["+qryUserInfo+"]["+usrNo+"]");
			}
			usrList = dbUtil.execQueryBind(qryUserInfo,new String[]{usrNo});
		}
		
		if(usrList == null || usrList.size() == 0 ){
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.USER_NOT_EXIST, new String[0]);
			return null;
		}

		Map usrMap = (Map)usrList.get(0);
		
		String usrSts = (String)usrMap.get("USR_STS");
		
		// Only USR_STS "0" is accepted; anything else, null included, records USR_STS_ERR.
		if( !StringUtils.equals(usrSts, "0")){
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.USR_STS_ERR, new String[0]);
			return null;
		}
		
		usrInfo = new ArrayList<String>();
		
		String cusNm = (String)usrMap.get("CUS_NM");
		String acNo = (String)usrMap.get("MAIN_AC");
		// mblNo is reloaded from the row, so index 2 holds the stored mobile even when the lookup
		// was by USR_NO.
		mblNo = (String)usrMap.get("MBL_NO");
		
		usrInfo.add(cusNm);
		usrInfo.add(acNo);
		usrInfo.add(mblNo);
		
		return usrInfo;
	}
	
	/**
	 * A non-blank mercId takes precedence over usrNo. The result is [USR_NO, MERC_CNM, MERC_ID],
	 * and a missing row and a non-"0" MERC_STS both record MERC_INFO_NOT_EXIST.
	 */
	public static ArrayList<String> queryMercInfo(String mercId,String usrNo,HiMessageContext ctx) throws HiException{
		
		if(StringUtils.isBlank(mercId) && StringUtils.isBlank(usrNo)){
			return null;
		}
		ArrayList<String> mercInfo = null;
		
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		String qryMerc = null;
		List mercList = null;
		
		if(!StringUtils.isBlank(mercId)){
			
			qryMerc = "SELECT * FROM URMTMINF WHERE MERC_ID = ?";
			if(log.isInfoEnabled()){
				log.info("Execute SQL:["+qryMerc+"]["+mercId+"]");
			}
			mercList = dbUtil.execQueryBind(qryMerc,new String[]{mercId});	
		} else {
			qryMerc = "SELECT * FROM URMTMINF WHERE USR_NO = ?";
			if(log.isInfoEnabled()){
				log.info("Execute SQL:["+qryMerc+"]["+usrNo+"]");
			}
			mercList = dbUtil.execQueryBind(qryMerc,new String[]{usrNo});
		}
		
		if(mercList ==null || mercList.size() == 0){
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.MERC_INFO_NOT_EXIST, new String[0]);
			return null;
		} 
		
		Map mercMap = (Map)mercList.get(0);
		String mercSts = (String)mercMap.get("MERC_STS");
		if( !StringUtils.equals(mercSts, "0")){
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.MERC_INFO_NOT_EXIST, new String[0]);
			return null;
		}
		
		mercInfo = new ArrayList<String>();
		usrNo = (String)mercMap.get("USR_NO");
		String mercNm = (String)mercMap.get("MERC_CNM");
		mercId = (String)mercMap.get("MERC_ID");
		mercInfo.add(usrNo);
		mercInfo.add(mercNm);
		mercInfo.add(mercId);
		
		return mercInfo;
		
	}
	
	/**
	 * Only cards with CRD_STS '1' are matched in SQL, and there is no status check after that. A
	 * non-blank mobile takes precedence over subAc, and the result is [SUB_AC, MBL_NO].
	 */
	public static ArrayList<String> queryPurseInfo(String mblNo,String subAc,HiMessageContext ctx) throws HiException{
		
		if(StringUtils.isBlank(mblNo) && StringUtils.isBlank(subAc)){
			return null;
		}
		
		ArrayList<String> purseInfo = new ArrayList<String>();
		
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		String qrySubAc = null;
		List subAcList = null;
		
		if(!StringUtils.isBlank(mblNo)){
			qrySubAc = "SELECT * FROM LPSTCRD WHERE MBL_NO = ? AND CRD_STS = '1'";
			
			if(log.isInfoEnabled()){
				log.info("Execute SQL:["+qrySubAc+"]["+mblNo+"]");
			}
			
			subAcList = dbUtil.execQueryBind(qrySubAc, new String[]{mblNo});
		} else {
			qrySubAc = "SELECT * FROM LPSTCRD WHERE SUB_AC = ? AND CRD_STS = '1'";
			if(log.isInfoEnabled()){
				log.info("Execute SQL:["+qrySubAc+"]["+subAc+"]");
			}
			
			subAcList = dbUtil.execQueryBind(qrySubAc, new String[]{subAc});
		}
		
		if(subAcList == null || subAcList.size() == 0){
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.USER_NOT_EXIST, new String[0]);
			return null;
		}
		
		Map subAcMap = (Map)subAcList.get(0);
		subAc = (String)subAcMap.get("SUB_AC");
		mblNo = (String)subAcMap.get("MBL_NO");
		
		purseInfo.add(subAc);
		purseInfo.add(mblNo);
		
		return purseInfo;
		
	}
	
	/**
	 * With acNo set, the lookup is by AC_NO alone, whatever the type. Otherwise it uses usrNo and
	 * AC_TYP '100' or '800', chosen by isUser. The result is [USR_NO, AC_NO], and the account's
	 * AC_STS must be "0".
	 */
	public static ArrayList<String> queryAcInfo(String acNo,String usrNo,HiMessageContext ctx,boolean isUser) throws HiException{
		
		if(StringUtils.isBlank(acNo) && StringUtils.isBlank(usrNo)){
			return null;
		}
		
		ArrayList<String> acInfo = null;
		
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		String qryAcInfo = null;
		List acList = null;
		
		if(!StringUtils.isBlank(acNo)){
			qryAcInfo = "SELECT * FROM ACMTACIN WHERE AC_NO = ?";
			
			if(log.isInfoEnabled()){
				log.info("Execute SQL:["+qryAcInfo+"]["+acNo+"]");
			}
			
			acList = dbUtil.execQueryBind(qryAcInfo, new String[]{acNo});
		} else {
			
			// look the account up by owner: user accounts are type 100, merchant accounts type 800
			if(isUser){
				qryAcInfo = "SELECT * FROM ACMTACIN WHERE USR_NO = ? AND AC_TYP = '100'";
			} else {
				qryAcInfo = "SELECT * FROM ACMTACIN WHERE USR_NO = ? AND AC_TYP = '800'";
			}
			
			if(log.isInfoEnabled()){
				log.info("Execute SQL:["+qryAcInfo+"]["+usrNo+"]");
			}
			acList = dbUtil.execQueryBind(qryAcInfo, new String[]{usrNo});
		}
		
		if(acList == null || acList.size() == 0){
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.AC_NOT_EXIST, new String[0]);
			return null;
		}

		
		Map acMap = (Map)acList.get(0);
		
		String acSts = (String)acMap.get("AC_STS");
		// A null or non-"0" AC_STS records AC_STS_NOT_NORMAL and yields null.
		if (!StringUtils.equals(acSts, "0")) {
			HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.AC_STS_NOT_NORMAL, new String[0]);
			return null;
		}
		
		acInfo = new ArrayList<String>();
		usrNo = (String)acMap.get("USR_NO");
		acNo = (String)acMap.get("AC_NO");
		acInfo.add(usrNo);
		acInfo.add(acNo);
		
		return acInfo;
	}
}
