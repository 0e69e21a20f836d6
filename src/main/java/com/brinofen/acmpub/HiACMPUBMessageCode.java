/*
 * Holds the message codes as string constants, each an "ACM" prefix and five digits, that the
 * account transactions pass to HiATCUtils.addMsg or write into an MSG_CD field. Success is
 * ACM00000, and every other code here is in the ACM2 range, declared in ascending order with no
 * value repeated. The class has no state or methods, so callers only read its fields. Every shown
 * execute method returns 0 whatever happens, so the code a transaction adds is what tells a caller
 * how it ended.
 */
package com.brinofen.acmpub;

/**
 * Each field is a compile-time constant String, so Java inlines its value into the classes that
 * use it; changing a value means those classes must be rebuilt too.
 */
public class HiACMPUBMessageCode {

	/**
	 * Added as the last step of a successful run. AccountStsWordMaintQuery adds it after filling
	 * the output, and CancelAccountDateRule also stores it in MSG_CD. CheckVchBal adds it when the
	 * voucher totals match, or when no voucher rows are found at all.
	 */
	public static final String ACM_SUCC = "ACM00000";	
	public static final String GENLED_BAL_NOTZERO = "ACM20000";	 		                                                                             
	public static final String CAP_TYP_NOT_EXIST = "ACM20001";	 		                                                                             
	public static final String MAIN_AC_IS_WTCANCEL = "ACM20003";	 		                                                                         
	public static final String AC_STS_NOT_NORMAL = "ACM20004";	 		                                                                             
	public static final String AC_BAL_LACK = "ACM20005";	 		                                                                                 
	public static final String BAL_NTZRO_CNT_CLS_AC = "ACM20007";	 		                                                                         
	/**
	 * CheckVchBal.checkVch adds this, with the argument "VCH CHECK ERROR", when the summed debit
	 * amounts of a voucher's rows differ from the summed credit amounts, and then returns -1.
	 */
	public static final String BAL_NOTZERO = "ACM20008";	 		                                                                                 
	public static final String AC_ALREADY_CLOSED = "ACM20009";	 		                                                                             
	public static final String BAL_NOT_ENOUGH = "ACM20012";	 		                                                                                 
	public static final String BAL_NOT_EXIST = "ACM20013";	 		                                                                                 
	public static final String BAL_TAG_CHK_ERR = "ACM20014";	 		                                                                             
	public static final String MUST_SET_PUTAC_AMT = "ACM20016";	 		                                                                         
	public static final String NOT_OPEN_PURSE_AC = "ACM20017";	 		                                                                             
	public static final String NTCRT_ITM_COMP_RELAT = "ACM20018";	 	                                                                             
	public static final String OD_OVER_LMT = "ACM20019";	 		                                                                                 
	public static final String CAP_HOLD_DTIL_NTFND = "ACM20020";	 		                                                                         
	public static final String HAND_ADJ_DC_NOT_EQU = "ACM20021";	 		                                                                         
	public static final String PURSE_AC_IS_CLSED = "ACM20022";	 		                                                                             
	public static final String USEAB_BAL_NOT_ENOUGH = "ACM20023";	 		                                                                         
	public static final String ITM_ALREADY_DELETE = "ACM20024";	 		                                                                         
	public static final String ITM_COMP_NOT_DEF = "ACM20025";	 		                                                                             
	public static final String PUTAC_BAL_NOT_ENOUGH = "ACM20027";	 		                                                                         
	public static final String PUTAC_RECD_NOT_EXIST = "ACM20028";	 		                                                                         
	/**
	 * CancelAccountDateRule adds this, and stores it in MSG_CD, when the requested AC_DT falls
	 * outside what the window status allows: earlier than the current accounting date for status
	 * N, or neither the current nor the next accounting date for status H or P.
	 */
	public static final String TERTIAN_CNNT_CANCEL = "ACM20029";	 		                                                                         
	public static final String MAIN_AC_ALRDY_EXIST = "ACM20030";	 		                                                                         
	public static final String NOT_ALLOW_HAND_ADJ = "ACM20033";	 		                                                                         
	/**
	 * AccountStsWordMaintQuery adds this in two cases: the select on ACMTACIN finds no row for
	 * AC_NO, or an update of that row reports zero changed rows.
	 */
	public static final String AC_NOT_EXIST = "ACM20034";	 		                                                                                 
	public static final String PURSE_AC_ALRDY_EXIST = "ACM20035";	 		                                                                         
	public static final String PURSE_AC_NOT_EXIST = "ACM20036";	 		                                                                             
	public static final String INNER_AC_ALRDY_EXIST = "ACM20037";	 		                                                                         
	public static final String INNER_AC_NOT_EXIST = "ACM20038";	 		                                                                             
	public static final String ITM_COMP_RELAT_EXIST = "ACM20039";	 		                                                                         
	public static final String ITM_NTALLOW_OPN_INAC = "ACM20040";	 		                                                                         
	public static final String ITM_CODE_EXIST = "ACM20041";	 		                                                                                 
	public static final String HLD_DTAIL_NOT_ONLY = "ACM20042";	 		                                                                         
	public static final String HLD_DTAIL_NOT_EXIST = "ACM20043";	 		                                                                         
	public static final String HLD_CD_NOT_EXIST = "ACM20044";	 		                                                                             
	public static final String ORD_HLD_DTL_NT_ONLY = "ACM20045";	 		                                                                         
	public static final String EXP_TRN_MOD_ERR = "ACM20046";	 		                                                                             
	public static final String EXIST_SUB_ITM = "ACM20047";	 		                                                                                 
	public static final String NOT_ALLOW_OPEN_INAC = "ACM20049";	 		                                                                         
	public static final String RED_IMP_HLD_NT_ONLE = "ACM20050";	 		                                                                         
	public static final String NOT_EXIST_ORD_DETL = "ACM20051";	 		                                                                         
	public static final String MUST_INPT_RVS_TYP = "ACM20054";	 		                                                                             
	public static final String MUST_INPT_RVS_NO = "ACM20055";	 		                                                                             
	public static final String PUT_CNCEL_DUP_KEY = "ACM20056";	 		                                                                             
	public static final String INSERT_OPER_ERR = "ACM20057";	 		                                                                             
	public static final String INNER_BAL_NOT_EXIST = "ACM20058";	 		                                                                         
	public static final String UPDATE_OPER_ERR = "ACM20061";	 		                                                                             
	public static final String AC_BAL_EXIST = "ACM20062";	 		                                                                                 
	public static final String CRT_BAL_ERR = "ACM20065";	 		                                                                                 
	public static final String INPT_FUN_CD_ERR = "ACM20066";	 		                                                                         
	public static final String PURSE_ACBAL_IS_WTCLS = "ACM20067";	 		                                                                         
	/**
	 * AccountStsWordMaintQuery checks for this in its M path, after the status word has been
	 * rebuilt, when both AC_STS and AC_STSW_VAL are blank.
	 */
	public static final String AC_STS_OR_STSW_NULL = "ACM20069";	 		                                                                         
	public static final String MAIN_AC_GENERATE_ERR = "ACM20070";	 		                                                                         
	/**
	 * CancelAccountDateRule writes this into MSG_CD when the date or a GWA value is missing, even
	 * when the message it adds is PARAM_IS_NULL.
	 */
	public static final String CAN_ACDT_MUST_INPUT = "ACM20072";	 		                                                                         
	public static final String HOLD_AMT_IS_NULL = "ACM20073";
	public static final String CAP_TYP_NOT_IPT = "ACM20074";
	/**
	 * The most widely used code in these transactions. AccountStsWordMaintQuery adds it with a
	 * text naming the missing input field, while CancelAccountDateRule adds it with no argument
	 * when WIN_STS, CUR_AC_DT or NEXT_AC_DT is empty in GWA.
	 */
	public static final String PARAM_IS_NULL = "ACM20075";
	public static final String CRT_BAL_TAG_ERR = "ACM20076";
	public static final String CRT_MAIN_AC_ERR = "ACM20077";
	public static final String CAP_TYP_EXIST = "ACM20078";
	public static final String INPUT_DATA_IS_NULL = "ACM20079";
	public static final String OUTPUT_DATA_IS_NULL = "ACM20080";
	public static final String CNCLE_DTL_NOT_FND = "ACM20081";
	public static final String USR_STS_ERR = "ACM20082";
	public static final String ACDT_REC_NOT_EXIST = "ACM20083";
	public static final String ITM_NO_NOT_EXIST = "ACM20084";
	public static final String MERC_INFO_NOT_EXIST = "ACM20089";
	public static final String USER_NOT_EXIST = "ACM20090";
	public static final String UNHLD_AMT_LG_HLD_AMT = "ACM20091";
	public static final String STL_AMT_LT_BEG_AMT = "ACM20092";
	public static final String AMT_GL_UNHLD_AMT = "ACM20093";
	public static final String WTHDRW_AMT_IS_EMPTY = "ACM20094";
	public static final String BAL_GL_MAX_BAL_USR = "ACM20095";
	public static final String BAL_GL_MAX_BAL_AC = "ACM20096";
	public static final String AMT_LG_ZERO = "ACM20097";
	/**
	 * AccountStsWordMaintQuery adds this when AC_STSW_POS, read as an int, is below 1 or beyond
	 * the length of the status word; a blank or non-numeric position reads as 0 and so lands here.
	 */
	public static final String PARAM_IS_ERR = "ACM20098";
	public static final String BAL_LT_MIN_BAL_USR = "ACM20099";
	public static final String BAL_LT_MIN_BAL_AC = "ACM20100";
	public static final String DATA_ERR_NO_CANCEL = "ACM20101";
	public static final String NO_RECD_CANCEL = "ACM20102";
	public static final String IS_CANCELED = "ACM20103";
	public static final String CNNT_CANCEL_NOT_EXP = "ACM20104";
	public static final String CNNT_CANCEL_PUT_RCD = "ACM20105";
	public static final String PUT_BAL_GT_PUT_AMT = "ACM20106";
	public static final String TX_OUTPUT_IS_NULL = "ACM20107";
	public static final String TX_AMT_ERROR = "ACM20108";
	public static final String PUT_AC_STS_ERR = "ACM20109";

}
