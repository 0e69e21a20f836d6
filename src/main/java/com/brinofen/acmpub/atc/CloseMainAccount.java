/*
 * Closes a main account either fully or, when the caller allows it, into a status that keeps a
 * non-zero balance. The account status in ACMTACIN is read and locked first, then every balance
 * row in ACMTACBL decides the new status: all zero or no rows gives "1", while any non-zero
 * balance gives "3" if CLS_FUN is not "N" and a rejection otherwise. Balance rows get the matching
 * CAP_TYP_STS, then the account row gets the status, closing date and journal number, and the
 * status is returned in the output data. Every path returns 0; the outcome is the message in the
 * context.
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
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 关闭主账户信息
 */
public class CloseMainAccount {

    public static final HiAmt zero = new HiAmt(0);

    /**
     * 关闭主账户信息
     */
    public static int execute(HiATLParam argsMap, HiMessageContext ctx)
            throws HiException {
        /* 设置上下文 */
        HiMessage msg = ctx.getCurrentMsg();

        Logger log = HiLog.getLogger(msg);

        HiETF GWA = HiATCUtils.getGWA(ctx);

        /* 获取参数映射对象 */
        HiETF clsMainAc = HiBaseUtils.getInputData(argsMap, ctx);

        if (clsMainAc == null) {// 若数据为空

            HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "INP_DAT IS NULL" });

            return 0;
        }

        /* 主账户账号 */

        String acNo = clsMainAc.getChildValue("AC_NO");

        // A blank CLS_FUN defaults to "N", which rejects any non-zero balance; any other value
        // lets such a balance through.
        String wtClsAc = clsMainAc.getChildValue("CLS_FUN");

        if (StringUtils.isBlank(wtClsAc)) {

            wtClsAc = "N";
        }

        /* 判断主账户账号是否输入 */
        if (StringUtils.isBlank(acNo)) {

            HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "INP_DAT.AC_NO IS NULL" });

            return 0;
        }

        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

        /* 查询主账户信息表 */

        String sqlAcInfo = "SELECT AC_STS FROM ACMTACIN WHERE AC_NO = ? FOR UPDATE";

        if (log.isDebugEnabled()) {

            log.info(new StringBuilder("Execute SQL:[").append(sqlAcInfo).append("][").append(acNo).append("]").toString());
        }

        List mainAcInfoList = dbUtil.execQueryBind(sqlAcInfo,
                new String[] { acNo });

        HiAcinInfo mainAcInfObj = new HiAcinInfo();

        // The status is mapped only when exactly one row comes back; with zero or several rows the
        // closed check is skipped and processing continues.
        if ((mainAcInfoList != null) && (mainAcInfoList.size() == 1)) {

            HiATCUtils.MapToObj((HashMap) mainAcInfoList.get(0), mainAcInfObj);

            if (StringUtils.equals(mainAcInfObj.getAC_STS(), "1")) {

                HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.AC_ALREADY_CLOSED, new String[0]);

                return 0;
            }
        }

        /* 查询主账户余额表 */

        String sqlAcBal = "SELECT CUR_AC_BAL FROM ACMTACBL WHERE AC_NO = ? FOR UPDATE";

        if (log.isDebugEnabled()) {

            log.info(new StringBuilder("Execute SQL:[").append(sqlAcBal).append("][").append(acNo).append("]").toString());
        }

        // FOR UPDATE also locks the balance rows until the transaction ends.
        List mainAcBalInfoList = dbUtil.execQueryBind(sqlAcBal,
                new String[] { acNo });

        HiAcblInfo mainAcBalInfObj = new HiAcblInfo();

        // This starting value is always overwritten below: by "1" when there are no balance rows,
        // otherwise by the result after the loop.
        String closeSts = mainAcInfObj.getAC_STS();

        boolean isClose = true;

        // With no balance rows nothing holds funds, so the status is "1" and no balance update is
        // made.
        if ((mainAcBalInfoList == null) || (mainAcBalInfoList.size() == 0)) {

            closeSts = "1";

        } else {

            String capTypSts = "3";

            for (int i = 0; i < mainAcBalInfoList.size(); i++) {

                // The same object is reused for each row; only CUR_AC_BAL is selected, so that is
                // the only field refreshed.
                HiATCUtils.MapToObj((HashMap) mainAcBalInfoList.get(i), mainAcBalInfObj);

                HiAmt curAcBal = new HiAmt(mainAcBalInfObj.getCUR_AC_BAL());

                if (curAcBal.compareTo(zero) == 0) {

                    capTypSts = "1";

                    closeSts = "1";

                } else {

                    // An account already in status "3" with a non-zero balance is rejected
                    // outright, whatever CLS_FUN says.
                    if (StringUtils.equals(mainAcInfObj.getAC_STS(), "3")) {

                        HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.BAL_NTZRO_CNT_CLS_AC, new String[0]);

                        return 0;
                    }

                    if (StringUtils.equals(wtClsAc, "N")) {

                        HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.BAL_NTZRO_CNT_CLS_AC, new String[0]);

                        return 0;
                    }

                    capTypSts = "3";

                    closeSts = "3";

                    // Once any row is non-zero, isClose stays false; e.g. balances 50 then 0 leave
                    // "1" after the loop, but the block below resets both values to "3".
                    isClose = false;
                }
            }

            if (isClose == false) {

                capTypSts = "3";

                closeSts = "3";
            } else {

                capTypSts = "1";

                closeSts = "1";
            }

            HiAcblInfo acblObj = new HiAcblInfo();

            acblObj.setCAP_TYP_STS(capTypSts);

            acblObj.setUPD_JRN(GWA.getChildValue("JRN_NO"));

            acblObj.setAC_NO(acNo);

            ArrayList<String> condList = new ArrayList<>();

            condList.add("AC_NO");

            // The update matches on AC_NO and sets CAP_TYP_STS and UPD_JRN; a result of 0 stops
            // before the account row is touched.
            int retCd = HiBaseUtils.updateRecord(ctx, acblObj, condList);

            if (retCd == 0) {

                HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.BAL_NOT_EXIST, new String[0]);

                return 0;
            }
        }

        HiAcinInfo acinObj = new HiAcinInfo();

        // Same value as acNo, read again from the input.
        acinObj.setAC_NO(clsMainAc.getChildValue("AC_NO"));

        acinObj.setUPD_JRN(GWA.getChildValue("JRN_NO"));

        // Closing date here is the accounting date AC_DT, while the internal-account close uses
        // TX_DT.
        acinObj.setCLO_DT(GWA.getChildValue("AC_DT"));

        acinObj.setSYS_CLO_FLG("0");

        acinObj.setAC_STS(closeSts);

        ArrayList<String> condList = new ArrayList<>();

        condList.add("AC_NO");

        int retCd = HiBaseUtils.updateRecord(ctx, acinObj, condList);

        if (retCd == 0) {

            HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.UPDATE_OPER_ERR, new String[0]);

            return 0;
        }

        // The caller receives the resulting status, "1" or "3".
        HiETF outClsMainAc = HiBaseUtils.getOutputData(ctx);

        outClsMainAc.setChildValue("AC_STS", closeSts);

        HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.ACM_SUCC, new String[0]);

        return 0;
    }
}
