/*
 * Builds a main account number by joining the account type, a three-digit area code, a
 * twelve-digit serial from a database sequence and one check digit. Rejected values return a
 * single space instead of an exception, so callers must test for that value.
 */
package com.brinofen.acmpub.atc;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 用于产生主账号的公共产品.
 *
 */
public class GenerateMainAccount {	
	public static String execute(String acTyp,String areaCd,HiMessageContext msgCtx) throws HiException{
		final HiMessage msg = msgCtx.getCurrentMsg();
		final Logger log = HiLog.getLogger(msg);
	
		// Each call takes a new serial from the sequence's NEXTVAL.
		String sqlMainAcNo = "SELECT CMMMAINACNO.NEXTVAL FROM DUAL";
		HiDataBaseUtil dbUtil = msgCtx.getDataBaseUtil();
		
		if (log.isInfoEnabled())
			log.info("Execute SQL:[" + sqlMainAcNo + "]");
		
		List mainAcNoList = dbUtil.execQuery(sqlMainAcNo);
		
		if (mainAcNoList.size() == 0)
			return " ";
					
		Map mainAcNoMap = (Map)mainAcNoList.get(0);
		int len = ((String)mainAcNoMap.get("NEXTVAL")).length();
		
		// Left-pads the serial to 12 digits: NEXTVAL 4567 has length 4, so eight zeros are kept,
		// giving 000000004567. A serial longer than 12 digits makes the substring end negative and
		// throws StringIndexOutOfBoundsException.
		String manAc = "000000000000";
		manAc = manAc.substring(0,12-len)+mainAcNoMap.get("NEXTVAL");
	
		if(StringUtils.isBlank(manAc) || !(manAc.length() == 12) || !StringUtils.isNumeric(manAc))
			return " ";
		
		// Area codes of one or two characters are zero-padded to three; longer than three is
		// rejected, and an empty one is left as it is.
		if(areaCd.trim().length() > 3)
			return " ";
		else if(areaCd.trim().length() == 2)
			areaCd = "0"+areaCd.trim();
		else if(areaCd.trim().length() == 1)
			areaCd = "00"+areaCd.trim();
	
	
		String mainAcNo = acTyp+areaCd+manAc;	
		String chkFlg = generateCheckFlag(mainAcNo);
	
		if(!StringUtils.isNumeric(chkFlg))
			return " ";
		
		return mainAcNo+chkFlg;
	}
	/**
	 * 产生主账号校验位,按照公式校验位=(10-(（1位数字相加+2位数字十位和个位相加）%10))%10
	 * 
	 * */
	
	public static String generateCheckFlag(String mainAc) {
		
		int arrySize =  mainAc.length();
		ArrayList<String> strNum    = new ArrayList<String>();
		ArrayList<String> strSubMainAcNum = new ArrayList<String>();
		
		//主账号按单个数字生成数组
		for(int i=0;i<arrySize;i++){
			strSubMainAcNum.add(mainAc.substring(i, i+1));
		}
				
		//主账号从最后一位向前每2位主账号乘2生成数组
		for(int i = arrySize-1;i >= 0;i-=2){
			String subStrNum = String.valueOf(NumberUtils.toInt(strSubMainAcNum.get(i))*2);
			strNum.add(subStrNum);
		}
		
		int intMainAcNum = 0;
		for(int i=0; i<arrySize;i+=2){
			// The digit left of each doubled one is added plain; an odd length has none left of the first.
			if(i+1 < arrySize)
				intMainAcNum += NumberUtils.toInt(mainAc.substring(arrySize-2-i, arrySize-1-i));
			
			if(strNum.get(i/2).length() == 2){
				intMainAcNum += (NumberUtils.toInt(strNum.get(i/2).substring(0,1)) + NumberUtils.toInt(strNum.get(i/2).substring(1,2)));
			}
			else{
				intMainAcNum += NumberUtils.toInt(strNum.get(i/2));
			}
		}
		
		// Only the last decimal digit of the total is used.
		int checkSum = NumberUtils.toInt(String.valueOf(intMainAcNum).substring(String.valueOf(intMainAcNum).length()-1, String.valueOf(intMainAcNum).length()));
		return checkSum == 0 ? String.valueOf(checkSum):String.valueOf(10-checkSum);
	}
}
