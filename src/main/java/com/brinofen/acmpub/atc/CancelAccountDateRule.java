/*
 * Decides whether an account date given as AC_DT may be used for a cancellation by comparing it
 * with the window status and accounting dates in GWA. Every outcome both stores a code in the
 * input's MSG_CD field and adds a message, and the method always returns 0.
 */
package com.brinofen.acmpub.atc;

import com.brinofen.acmpub.HiACMPUBMessageCode;
import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.basetools.HiBaseUtils;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;
import com.brinofen.util.HiStringManager;

import org.apache.commons.lang.StringUtils;

public class CancelAccountDateRule {
    static   HiStringManager sm = HiStringManager.getManager();
    
	public static int execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException {
	    HiETF cancelRule = HiBaseUtils.getInputData(argsMap, ctx);
	    String canAcDT = cancelRule.getChildValue("AC_DT");
	    // A blank AC_DT stops the check before GWA is read.
	    if(StringUtils.isBlank(canAcDT)) {
	        cancelRule.setChildValue("MSG_CD", HiACMPUBMessageCode.CAN_ACDT_MUST_INPUT);
	        HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.CAN_ACDT_MUST_INPUT, new String[0]);
	        return 0;
	    }
	    
	    HiETF GWA = HiATCUtils.getGWA(ctx);
	    String winSts = GWA.getChildValue("WIN_STS");
	    String currAcDT = GWA.getChildValue("CUR_AC_DT");
	    String nextAcDT = GWA.getChildValue("NEXT_AC_DT");
	    // The GWA values are tested with isEmpty, not isBlank, so a value made only of spaces
	    // passes and is compared as it stands.
	    if(StringUtils.isEmpty(winSts)) {
	        cancelRule.setChildValue("MSG_CD", HiACMPUBMessageCode.CAN_ACDT_MUST_INPUT);
	        HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[0]);
	        return 0;
	    }
	    
	    if(StringUtils.isEmpty(currAcDT)) {
	        cancelRule.setChildValue("MSG_CD", HiACMPUBMessageCode.CAN_ACDT_MUST_INPUT); 
	        HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[0]);
	        return 0;
	    }
	    
	    if(StringUtils.isEmpty(nextAcDT)) {
	        cancelRule.setChildValue("MSG_CD", HiACMPUBMessageCode.CAN_ACDT_MUST_INPUT);
	        HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[0]);
	        return 0;
	    }
	    
	    if(StringUtils.equals(winSts, "N")) {
	        // With status N, any date not earlier than CUR_AC_DT is allowed. The test compares
	        // strings, which orders digit strings of the same length like numbers: with CUR_AC_DT
	        // "0005", an AC_DT of "0004" is rejected, while "0005" or "0006" passes.
	        if(currAcDT.compareTo(canAcDT) >0 ) {
	            cancelRule.setChildValue("MSG_CD", HiACMPUBMessageCode.TERTIAN_CNNT_CANCEL);
	            HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.TERTIAN_CNNT_CANCEL, new String[0]);
	            return 0;
	        }
	    } else if(StringUtils.equals(winSts, "H") 
	            || StringUtils.equals(winSts, "P")) {
	        // With status H or P, only the current or the next accounting date is accepted.
	        if(!(StringUtils.equals(canAcDT, currAcDT)
	                || StringUtils.equals(canAcDT, nextAcDT))) {
	            cancelRule.setChildValue("MSG_CD", HiACMPUBMessageCode.TERTIAN_CNNT_CANCEL);
	            HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.TERTIAN_CNNT_CANCEL, new String[0]);
	            return 0;
	        }
	    }
		// Also reached for any WIN_STS other than N, H or P, which gets no date check.
		cancelRule.setChildValue("MSG_CD", HiACMPUBMessageCode.ACM_SUCC);
		HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.ACM_SUCC, new String[0]);
		return 0;
	}
}
