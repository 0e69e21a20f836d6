/*
 * Inserts each numbered record of a repeating group in the message body into a database table, one
 * INSERT per record. execute takes the group and table names from the arguments or, when those are
 * blank, from the body's __GRP_NM and __TBL_NM fields. It reads the record count from <group>_NUM
 * and the column list from __GRPNODE_NM, then checks every name with isIdentifier and builds one
 * bound statement with createInsertSql. ETF2StrArray supplies each record's values in column
 * order, and the first row whose update count is not 1 stops the loop with an exception.
 */
package com.brinofen.unicom.atc;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class ETFToDB {

    public int execute(HiATLParam argsMap, HiMessageContext context) throws HiException {
        HiMessage message = context.getCurrentMsg();
        HiETF etf = (HiETF) message.getBody();

        // Both inputs are checked before any field is read; a GRP_NM or TBL_NM argument takes
        // precedence over the body's value.
        if (argsMap == null || argsMap.size() == 0) {
            throw new HiException("220026", "argsMap is Empty");
        }
        if (etf == null) {
            throw new HiException("220026", "etf is Empty");
        }

        Logger logger = HiLog.getLogger(message);
        String grpName = argsMap.get("GRP_NM");
        if (StringUtils.isBlank(grpName)) {
            grpName = etf.getChildValue("__GRP_NM");
        }
        String grpNodeName = etf.getChildValue("__GRPNODE_NM");
        String tableName = argsMap.get("TBL_NM");
        if (StringUtils.isBlank(tableName)) {
            tableName = etf.getChildValue("__TBL_NM");
        }

        // With group "DTL" the count comes from DTL_NUM, so "3" gives records DTL_1 to DTL_3; a
        // missing or non-numeric count makes Integer.parseInt throw NumberFormatException.
        String grpNumStr = etf.getChildValue(grpName + "_NUM");
        int grpNum = Integer.parseInt(grpNumStr);
        // The column list is split on "|", so "A|B|" and "A|B" give [A, B], and a string with no
        // "|" at all becomes one name.
        ArrayList<String> colNames = hsplit(grpNodeName, "|");
        // Table and column names are joined into the SQL text, so they are checked here, while row
        // values only ever go through bind parameters.
        if (!isIdentifier(tableName)) {
            throw new HiException("220026", "invalid table name: " + tableName);
        }
        for (String colName : colNames) {
            if (!isIdentifier(colName)) {
                throw new HiException("220026", "invalid column name: " + colName);
            }
        }
        String insertSql = createInsertSql(tableName, colNames);

        for (int i = 0; i < grpNum; i++) {
            // Records are numbered from 1, hence i + 1.
            String[] params = ETF2StrArray(grpName, colNames, etf, i + 1);
            HiDataBaseUtil dbUtil = context.getDataBaseUtil();
            // The logged list keeps a trailing comma, for example "[a,b,]".
            String paraStr = "[";
            for (String param : params) {
                paraStr += param + ",";
            }
            logger.info(insertSql + paraStr + "]");
            System.out.println(insertSql + paraStr + "]");
            int su = dbUtil.execUpdateBind(insertSql, params);
            if (su != 1) {
            	String exStr = "记录插入失败，字段为(";
                for (String param : params) {
                    exStr += param + ",";
                }
                // Drops the last comma and closes the list, so values a and b give "...(a,b)".
                exStr = exStr.subSequence(0, exStr.length() - 1)+")";
            	throw new HiException(exStr);
            }
        }
        // Reached only after every record is inserted; a count of 0 inserts nothing and still
        // returns 0.
        return 0;
    }

    /**
     * Returns one value per column, taken from child node <grpNm>_<index>; the values line up with
     * the placeholders of the statement built from the same colNames.
     */
    public String[] ETF2StrArray(String grpNm, ArrayList<String> colNames, HiETF etf, int index) {
        String[] params = new String[colNames.size()];
        HiETF nodeETF = etf.getChildNodeBase(grpNm + "_" + index);
        for (int i = 0; i < colNames.size(); i++) {
            if (!StringUtils.isBlank(colNames.get(i))) {
                String value = nodeETF.getChildValue(colNames.get(i));
                if (value == null) {
                    // A missing or whitespace-only value becomes a single space; a non-blank value
                    // is kept untrimmed, so " x " stays " x ".
                    params[i] = " ";
                } else {
                    if (!StringUtils.isBlank(value.trim())) {
                        params[i] = value;
                    } else {
                        params[i] = " ";
                    }
                }
            }
        }
        return params;
    }

    /**
     * Table T with columns [A, B] gives "INSERT INTO T(A,B) VALUES (?,?)".
     */
    private String createInsertSql(String tableName, ArrayList itemArray) {

        StringBuffer buffer = new StringBuffer("INSERT INTO ");
        buffer.append(tableName);
        buffer.append("(");
        for (int i = 0; i < itemArray.size(); i++) {
            if (i != 0) {
                buffer.append(",");
            }
            buffer.append(itemArray.get(i));
        }
        buffer.append(")");
        buffer.append(" VALUES (");
        for (int i = 0; i < itemArray.size(); i++) {
            if (i != 0) {
                buffer.append(",");
            }
            buffer.append("?");
        }
        buffer.append(")");
        return buffer.toString();
    }

    // Plain (optionally qualified) SQL identifier
    private static boolean isIdentifier(String name) {
        // "T_1.COL$" matches, while "1A", "A-B" and "" do not.
        return name != null
                && name.trim().matches("[\\p{L}_][\\p{L}\\p{N}_$#]*(\\.[\\p{L}_][\\p{L}\\p{N}_$#]*)*");
    }

    // Splits on the delimiter; an empty text after the last delimiter is not added
    private static ArrayList hsplit(String tmp, String c) {
        ArrayList list = new ArrayList();
        if (tmp == null) return list;
        int idx1 = 0;
        int idx2 = tmp.indexOf(c, idx1);
        // Without a delimiter the whole string is one element, so an empty string yields [""],
        // which isIdentifier then rejects.
        if (idx2 < 0) {
            list.add(tmp);
            return list;
        }
        while (idx2 != -1) {
            list.add(tmp.substring(idx1, idx2));
            idx1 = idx2 + 1;
            idx2 = tmp.indexOf(c, idx1);
        }
        // Empty pieces before the last delimiter are kept, so "|A" gives ["", "A"].
        if (idx1 < tmp.length()) list.add(tmp.substring(idx1));
        return list;
    }
}
