/*
 * Closes an internal account by marking its ACMTINIF row closed, but only after a chain of checks,
 * any of which can stop the close with a message. The account row is read and locked first, then
 * the balance rows in ACMTINBL, the entries in ACMTINCN and, when the balance-update flag is set,
 * the accounting date's entries in ACMTINDT are checked in that order, and the first failing check
 * ends the call. Dates, journal number and operator come from the GWA context tree. Every path
 * returns 0, so callers learn the outcome only from the message added to the context.
 */
package com.brinofen.acmpub.atc;

import com.brinofen.acmentity.HiInblInfo;
import com.brinofen.acmentity.HiIncnInfo;
import com.brinofen.acmentity.HiInifInfo;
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
import com.brinofen.util.HiStringManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 关闭内部账户信息
 */
public class CloseInnerAccount {
    static HiStringManager sm = HiStringManager.getManager();

    /**
     * Shared zero amount; a balance row blocks closing when compareTo against it is non-zero.
     */
    private final static HiAmt zero = new HiAmt(0);

    /**
     * 关闭内部账户信息
     */
    public static int execute(HiATLParam argsMap, HiMessageContext ctx)
            throws HiException {

        /* 设置上下文 */
        HiMessage msg = ctx.getCurrentMsg();

        Logger log = HiLog.getLogger(msg);

        // GWA supplies AC_DT for the same-day query and TX_DT, AC_DT, JRN_NO and OPR_ID for the
        // final update.
        HiETF GWA = HiATCUtils.getGWA(ctx);

        /* 获取参数映射对象 */
        HiETF clsInAc = HiBaseUtils.getInputData(argsMap, ctx);

        if (clsInAc == null) {// 若数据为空

            HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "INP_DAT IS NULL" });

            // Errors still return 0; the PARAM_IS_NULL message is what reports the failure.
            return 0;
        }

        /* 内部账户账号 */
        String acNo = clsInAc.getChildValue("AC_NO");

        /* 判断内部账户账号是否输入 */
        if (StringUtils.isBlank(acNo)) {

            HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.PARAM_IS_NULL, new String[] { "INP_DAT.AC_NO IS NULL" });

            return 0;
        }

        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

        /* 查询内部账户信息 */
        String sqlInnerAcInfo = "SELECT IN_AC_STS,UPD_BAL_FLG FROM ACMTINIF WHERE AC_NO = ? FOR UPDATE";

        if (log.isDebugEnabled()) {

            log.debug(new StringBuilder("Execute SQL:[").append(sqlInnerAcInfo).append("][").append(acNo).append("]").toString());
        }

        // FOR UPDATE locks the account row inside the current transaction, so its status cannot
        // change between this check and the update at the end.
        List innerAcInfoList = dbUtil.execQueryBind(sqlInnerAcInfo,
                new String[] { acNo });

        if ((innerAcInfoList == null) || (innerAcInfoList.size() == 0)) {

            // 没有记录 报错 内部账户不存在，不能关闭

            HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.AC_NOT_EXIST, new String[0]);

            return 0;
        }

        HiInifInfo innerAcInfObj = new HiInifInfo();

        // Only the first row is mapped; the status and update flag read from it drive the checks
        // below.
        HiATCUtils.MapToObj((HashMap) innerAcInfoList.get(0), innerAcInfObj);

        // Status "1" means closed, the same value the update below writes.
        if (StringUtils.equals(innerAcInfObj.getIN_AC_STS(), "1")) {

            HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.AC_ALREADY_CLOSED, new String[0]);

            return 0;
        }

        /* 查询内部账户余额信息 */
        String sqlInAcBalInfo = "SELECT * FROM ACMTINBL WHERE AC_NO = ?";

        if (log.isDebugEnabled()) {

            log.debug(new StringBuilder("Execute SQL:[").append(sqlInAcBalInfo).append("][").append(acNo).append("]").toString());
        }

        List innerAcBalList = dbUtil.execQueryBind(sqlInAcBalInfo,
                new String[] { acNo });

        // A null or empty list passes this check, so an account with no balance rows can close;
        // otherwise any row whose CUR_AC_BAL is not exactly zero stops it, e.g. rows 0 and 0.01
        // fail on the second.
        if ((innerAcBalList != null) && (innerAcBalList.size() != 0)) {

            int loop = innerAcBalList.size();

            for (int i = 0; i < loop; i++) {

                HiInblInfo innerAcBalInfObj = new HiInblInfo();

                HiATCUtils.MapToObj((HashMap) innerAcBalList.get(i), innerAcBalInfObj);

                HiAmt inCurAcBal = new HiAmt(innerAcBalInfObj.getCUR_AC_BAL());

                if (inCurAcBal.compareTo(zero) != 0) {

                    HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.BAL_NTZRO_CNT_CLS_AC, new String[0]);

                    return 0;
                }
            }
        }

        /* 查询内部账户抹账登记信息 */
        String qryAcmincn = "SELECT * FROM ACMTINCN WHERE AC_NO = ?";

        if (log.isDebugEnabled()) {

            log.debug(new StringBuilder("Execute SQL:[").append(qryAcmincn).append("][").append(acNo).append("]").toString());
        }

        List acmtincnList = dbUtil.execQueryBind(qryAcmincn,
                new String[] { acNo });

        // Each entry must have RVS_STS "1"; a single entry with any other value, null included,
        // rejects the close.
        if ((acmtincnList != null) && (acmtincnList.size() != 0)) {

            int loop = acmtincnList.size();

            for (int i = 0; i < loop; i++) {

                // 定义抹账登记对象
                HiIncnInfo incnObj = new HiIncnInfo();

                HiATCUtils.MapToObj((HashMap) acmtincnList.get(i), incnObj);

                String rvsSts = incnObj.getRVS_STS();

                if (!StringUtils.equals(rvsSts, "1")) {

                    HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.BAL_NTZRO_CNT_CLS_AC, new String[0]);

                    return 0;
                }
            }
        }

        // Only the value "1" triggers the same-day check; any other value, null included, skips
        // it.
        String updBalFlg = innerAcInfObj.getUPD_BAL_FLG();

        // 当日存在发生额时不能关闭
        if (StringUtils.equals(updBalFlg, "1")) {

            String acDt = GWA.getChildValue("AC_DT");

            String qryIndt = "SELECT CR_AMT,DR_AMT FROM ACMTINDT WHERE AC_NO = ? AND AC_DT = ?";

            if (log.isDebugEnabled()) {

                log.debug(new StringBuilder("Execute SQL:[").append(qryIndt).append("][").append(acNo).append("][").append(acDt).append("]").toString());
            }

            List acmtindtList = dbUtil.execQueryBind(qryIndt, new String[] {
                    acNo, acDt });

            // Any row for this account on the accounting date rejects the close, whatever its
            // CR_AMT and DR_AMT hold.
            if ((acmtindtList != null) && (acmtindtList.size() != 0)) {

                HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.BAL_NTZRO_CNT_CLS_AC, new String[0]);

                return 0;
            }
        }

        // Only the closing fields are set on this new object; AC_NO is also set because it is
        // named as the match column.
        HiInifInfo inifObj = new HiInifInfo();

        // 内部账户状态， 关闭

        inifObj.setIN_AC_STS("1");

        // 关闭日期

        inifObj.setCLO_DT(GWA.getChildValue("TX_DT"));

        // 更新日期为会计日期

        inifObj.setUPD_DT(GWA.getChildValue("AC_DT"));

        // 更新流水号为当前流水号

        inifObj.setUPD_JRN(GWA.getChildValue("JRN_NO"));

        // 更新柜员号

        inifObj.setUPD_OPR(GWA.getChildValue("OPR_ID"));

        inifObj.setAC_NO(acNo);

        ArrayList<String> condList = new ArrayList<>();

        condList.add("AC_NO");

        // The condition list names AC_NO as the column the update matches on.
        int retCd = HiBaseUtils.updateRecord(ctx, inifObj, condList);

        // A result of 0 is taken as no row updated, and the close is reported as failed.
        if (retCd == 0) {

            // 更新失败 出错 内部账户关闭失败

            HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.BAL_NOT_EXIST, new String[0]);

            return 0;
        }

        // Reached only after every check passed and the update succeeded.
        HiATCUtils.addMsg(ctx, HiACMPUBMessageCode.ACM_SUCC, new String[0]);

        return 0;
    }
}
