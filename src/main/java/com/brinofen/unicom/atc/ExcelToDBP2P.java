/*
 * Loads rows of an Excel sheet into a database table, following a named Process entry of an XML
 * format configuration. execute gets the workbook from the first .xls or .xlsx part of a multipart
 * web upload or, when TxnType is "1", from a file path. getFmtInfo turns the Process entry into a
 * settings map, and uploadExcelToDB builds one INSERT with createInsertSql, checks the optional
 * totals in the first row and inserts rows until column A is empty. Failures inside the try block
 * are recorded in the body as EXCEL_TO_DB_ERROR and the method returns -1, while the finally block
 * closes the workbook and stream and deletes the upload's items.
 */
package com.brinofen.unicom.atc;

import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jxl.Sheet;
import jxl.Workbook;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;

public class ExcelToDBP2P {

    public int execute(HiATLParam argsMap, HiMessageContext context) throws HiException {

        // Stays -1 unless uploadExcelToDB returns true; the early returns and the catch all leave
        // it at -1.
        int result = -1;
        HiMessage message = context.getCurrentMsg();
        HiETF etf = (HiETF) message.getBody();
        if (argsMap == null || argsMap.size() == 0) {
            throw new HiException("220026", "argsMap is Empty");
        }
        if (etf == null) {
            throw new HiException("220026", "etf is Empty");
        }

        Logger logger = HiLog.getLogger(message);
        String formatConfig = HiArgUtils.getStringNotNull(argsMap, "FormatConfig");
        String formatName = HiArgUtils.getStringNotNull(argsMap, "FormatName");
        String txnType = HiArgUtils.getStringNotNull(argsMap, "TxnType");
        String excelPath = argsMap.get("ExcelPath");
        String amtFromPage = argsMap.get("AmtFromPage");
        String cntFromPage = argsMap.get("CntFromPage");
        InputStream is = null;
        Workbook book = null;
        List<FileItem> fileItemList = new ArrayList<FileItem>();

        try {
            // Any TxnType other than "1" means the workbook arrives as a web upload.
            if (!"1".equals(txnType)) {
                HttpServletRequest request = (HttpServletRequest) message
                        .getObjectHeadItem("_WEB_REQUEST");
                DiskFileUpload fu = new DiskFileUpload();
                // The whole request may be at most 200 MB (209715200 bytes); parts larger than 1
                // MB (1048576 bytes) are kept on disk instead of in memory.
                fu.setSizeMax(200 * 1024 * 1024);
                fu.setSizeThreshold(1024 * 1024);
                fu.setHeaderEncoding("UTF-8");
                fileItemList = fu.parseRequest(request);
                Iterator<FileItem> iter = fileItemList.iterator();
                FileItem fileItem = null;
                while (iter.hasNext()) {
                    fileItem = iter.next();
                    if (!fileItem.isFormField()) {
                        // Only the first non-form part whose trimmed file name ends in .xls or
                        // .xlsx is used; the match is case-sensitive, so "A.XLS" is passed over.
                        if (fileItem.getName().trim().endsWith(".xls")
                                || fileItem.getName().trim().endsWith(".xlsx")) {
                            is = fileItem.getInputStream();
                            break;
                        }
                    }
                }
                if (is == null) {
                    // Thrown inside the try, so it ends up in EXCEL_TO_DB_ERROR rather than
                    // reaching the caller.
                    throw new HiException("EXCEL00001");
                }
            } else {
                File file = new File(excelPath);
                // An unusable path is logged and returns -1 without an exception; the finally
                // block still runs.
                if (!(file.exists() && (excelPath.endsWith(".xls") || excelPath
                        .endsWith(".xlsx")))) {
                    logger.error("无效的Excel文件路径");
                    return -1;
                }
                is = new FileInputStream(file);
            }
            book = ExcelToETF.getWorkbook(is);
            Element root = (Element) context.getProperty("CONFIGDECLARE", formatConfig);
            if (root == null) {
                logger.error("Format配置正确配置");
                return -1;
            }
            HashMap<String, Object> formatMap = getFmtInfo(formatName, root, logger);
            if (formatMap == null) {
                return -1;
            }
            // Null when the argument is absent, which makes uploadExcelToDB skip the matching page
            // check.
            formatMap.put("amtFromPage", amtFromPage);
            formatMap.put("cntFromPage", cntFromPage);
            if (uploadExcelToDB(book, formatMap, context, logger)) {
                result = 0;
            }
        } catch (Exception e) {
            // The exception is not rethrown; its message is stored in the body and result stays
            // -1.
            etf.addNode("EXCEL_TO_DB_ERROR", e.getMessage());
        } finally {
            if (book != null) {
                book.close();
            }
            IOUtils.closeQuietly(is);
            // In the file-path mode this list is empty, so nothing is deleted.
            for (FileItem fileItem : fileItemList) {
                fileItem.delete();
            }
        }

        return result;
    }

    /**
     * Returns null after logging when the Process entry, the Data node, every usable item or
     * table_name is missing; numeric settings stay strings and are parsed by uploadExcelToDB.
     */
    private HashMap<String, Object> getFmtInfo(String formatName, Element root, Logger logger) {
        HashMap<String, Object> formatMap = new HashMap<String, Object>();
        @SuppressWarnings("unchecked")
        List<Element> processes = root.elements("Process");
        Element process = null;
        for (Iterator<Element> processIterator = processes.iterator(); processIterator.hasNext();) {
            Element node = processIterator.next();
            if (node.attributeValue("name").equals(formatName)) {
                process = node;
                break;
            }
        }
        if (process == null) {
            logger.error("Process 节点配置错误");
            return null;
        }

        // process下的excel节点
        String sheetNumber = "0";
        Element excel = process.element("Excel");
        if (excel != null) {
            String sheetNum = excel.attributeValue("sheet_number");
            // A missing or empty sheet_number falls back to sheet 0.
            sheetNumber = StringUtils.isEmpty(sheetNum) ? sheetNumber : sheetNum;
        }
        formatMap.put("sheetNumber", sheetNumber);

        // process下的head节点
        String headRecordLength = "0";
        Element head = process.element("Head");
        if (head != null) {
            String recordLength = head.attributeValue("record_length");
            // headRecordLength is the number of leading rows skipped before data rows; it defaults
            // to 0.
            headRecordLength = StringUtils.isEmpty(recordLength) ? headRecordLength
                    : recordLength;
        }
        formatMap.put("headRecordLength", headRecordLength);
        // head下的check项
        @SuppressWarnings("unchecked")
		List<Element> checkItems = head != null ? head.elements("Item") : new ArrayList<Element>();
        int checkItemSize = checkItems.size();
        // Only ORN_CNT and ORN_AMT are kept, in order, and a check item's position in this list
        // becomes the column it is read from. Head items [X, ORN_CNT, ORN_AMT] give [ORN_CNT,
        // ORN_AMT], so the count comes from column A and the amount from column B of row 0.
        if (checkItemSize > 0) {
            List<String> checkItemList = new ArrayList<String>();
            for (Element checkItem : checkItems) {
                String checkItemName = checkItem.attributeValue("name");
                if ("ORN_CNT".equals(checkItemName)) {
                    checkItemList.add(checkItemName);
                }

                if ("ORN_AMT".equals(checkItemName)) {
                    String extendItemName = checkItem.attributeValue("extendItem");
                    // An extendItem of "AMT" yields "ORN_AMT,AMT"; the part after the comma names
                    // the data item whose values are summed.
                    checkItemName = StringUtils.isEmpty(extendItemName) ? checkItemName
                            : checkItemName + "," + extendItemName;
                    checkItemList.add(checkItemName);
                }
            }
            if (checkItemList.size() > 0) {
                formatMap.put("checkItems", checkItemList);
            }
        }

        // process下的Data节点
        Element data = process.element("Data");
        if (data == null) {
            logger.error("Data节点没有配置");
            return null;
        }
        @SuppressWarnings("unchecked")
		List<Element> olditems = data.elements("Item");
        List<Element> items = new ArrayList<Element>();
        // Items without a column are dropped, so they appear neither in the SQL nor in itemArray.
        for(Element item : olditems){
            String column = item.attributeValue("column");
            if(!StringUtils.isBlank(column)){
                items.add(item);
            }
        }
        
        @SuppressWarnings("unchecked")
		List<Element> addItems = data.elements("AddItem");
        int itemSize = items.size();
        int addItemSize = addItems.size();
        int size = itemSize + addItemSize;
        if (size == 0) {
            logger.error("Data节点没有配置Item选项");
            return null;
        }
        // Data items come first (type "1", read from a column), then AddItems (type "2", fixed
        // value or expression); itemSize marks the boundary that uploadExcelToDB relies on.
        HiExcelDataItemDto2[] itemArray = new HiExcelDataItemDto2[size];
        Element item = null;
        String defaultValue = null;
        String columnValue = null;
        String name = null;
        for (int i = 0; i < itemSize; i++) {
            item = (Element) items.get(i);
            name = item.attributeValue("name");
            defaultValue = item.attributeValue("default");
            columnValue = item.attributeValue("column");
            itemArray[i] = new HiExcelDataItemDto2(name, "1", defaultValue, columnValue, null, null);
        }
        Element addItem = null;
        String expression = null;
        String value = null;
        for (int i = 0; i < addItemSize; i++) {
            addItem = (Element) addItems.get(i);
            name = addItem.attributeValue("name");
            value = addItem.attributeValue("value");
            // AddItems get the fixed column "todb", so that createInsertSql takes them.
            columnValue = "todb";
            // A non-empty value wins; the expression is read only when value is empty, and an
            // AddItem with neither makes the whole configuration invalid.
            if (StringUtils.isEmpty(value)) {
                expression = addItem.attributeValue("expression");
                if (StringUtils.isEmpty(expression)) {
                    logger.error("Item节点" + name + "没有配置value属性和expression属性");
                    return null;
                }
            }
            itemArray[itemSize + i] = new HiExcelDataItemDto2(name, "2", null, columnValue, value,
                    expression);
        }
        formatMap.put("items", itemArray);
        formatMap.put("itemSize", String.valueOf(itemSize));
        formatMap.put("addItemSize", String.valueOf(addItemSize));

        // Without record_length, rows are read to the end of the sheet.
        String recordLength = data.attributeValue("record_length");
        if (!StringUtils.isEmpty(recordLength)) {
            formatMap.put("dataRecordLength", recordLength);
        }

        String tableName = data.attributeValue("table_name");
        if (StringUtils.isEmpty(tableName)) {
            logger.error("Data节点没有配置tableName属性");
            return null;
        }
        formatMap.put("tableName", tableName);

        return formatMap;
    }

    /**
     * Column names are the item names, not the Excel letters, and there is one placeholder per
     * item in array order. Items NAME and AMT plus AddItem FLAG on table T give "INSERT INTO
     * T(NAME,AMT,FLAG) VALUES (?,?,?)".
     */
    private String createInsertSql(String tableName, HiExcelDataItemDto2[] itemArray) {

        StringBuffer buffer = new StringBuffer("INSERT INTO ");
        buffer.append(tableName);
        buffer.append("(");
        for (int i = 0; i < itemArray.length; i++) {
            // Commas follow the array index, which lines up because getFmtInfo gives every entry a
            // non-blank column.
            if(!StringUtils.isBlank(itemArray[i].getColumn())){
                if (i != 0) {
                    buffer.append(",");
                }
                buffer.append(itemArray[i].getName());
            }
        }
        buffer.append(")");
        buffer.append(" VALUES (");
        for (int i = 0; i < itemArray.length; i++) {
            if(!StringUtils.isBlank(itemArray[i].getColumn())){
                if (i != 0) {
                    buffer.append(",");
                }
                buffer.append("?");
            }
        }
        buffer.append(")");
        return buffer.toString();
    }

    /**
     * Returns false only for a head length beyond the sheet; every other problem is thrown, and
     * rows inserted before a throw remain as written by dbUtil.
     */
    private boolean uploadExcelToDB(Workbook book, HashMap<String, Object> formatMap,
            HiMessageContext context, Logger logger) throws Exception {

        HiETF etf = context.getCurrentMsg().getETFBody();
        HiExcelDataItemDto2[] itemArray = (HiExcelDataItemDto2[]) formatMap.get("items");
        String tableName = (String) formatMap.get("tableName");
        String insertSql = createInsertSql(tableName, itemArray);
        logger.error(insertSql);
        // jxl sheet numbers start at 0.
        Sheet sheet = book.getSheet(Integer.parseInt((String) formatMap.get("sheetNumber")));
        HiDataBaseUtil dbUtil = context.getDataBaseUtil();

        // 校验总笔数，总金额
        int txnCnt = 0;
        double txnAmt = 0.00;
        String extendItemName = null;
        Object checkItems = formatMap.get("checkItems");
        if (checkItems != null) {
            @SuppressWarnings("unchecked")
            List<String> checkItemList = (List<String>) checkItems;
            for (int m = 0; m < checkItemList.size(); m++) {
                if ("ORN_CNT".equals(checkItemList.get(m))) {
                    // Check values sit in row 0, in the column given by the check item's position
                    // m.
                    txnCnt = Integer.parseInt(sheet.getCell(m, 0).getContents());
                }

                if (checkItemList.get(m).indexOf("ORN_AMT") >= 0) {
                    String[] array = checkItemList.get(m).split(",");
                    txnAmt = Double.parseDouble(sheet.getCell(m, 0).getContents());
                    if (array.length > 1) {
                        // The summed item defaults to ORN_AMT itself when no extendItem was
                        // configured.
                        extendItemName = array[1];
                    } else {
                        extendItemName = "ORN_AMT";
                    }
                }
            }
        }
        
        // 校验总笔数
        String cntFromPage = (String) formatMap.get("cntFromPage");
        if (!StringUtils.isEmpty(cntFromPage)) {
            // The page count is always compared with cell A1, whatever check items are configured;
            // a value of 0 or less fails with EXCEL00003 and a mismatch with EXCEL00002.
            int cntFromExcel = Integer.parseInt(sheet.getCell(0, 0).getContents());
            if (cntFromExcel <= 0) {
            	throw new HiException("EXCEL00003");
            }
            if (Integer.parseInt(cntFromPage) != cntFromExcel) {
                throw new HiException("EXCEL00002");
            }
        }
        // 校验总金额
        String amtFromPage = (String) formatMap.get("amtFromPage");
        if (!StringUtils.isEmpty(amtFromPage)) {
            String amtFromExcel = sheet.getCell(1, 0).getContents();
            // The amounts are compared as exact strings, so "100" and "100.00" do not match.
            if (!amtFromPage.equals(amtFromExcel)) {
                throw new HiException("EXCEL00004");
            }
        }

        // 获取Excel的行数
        int count = sheet.getRows();
        // 获取头记录的行数
        int beginRow = Integer.parseInt((String) formatMap.get("headRecordLength"));
        // A head length equal to the row count passes this check but the loop then reads no rows.
        if (beginRow > count) {
            logger.error("head_length配置错误");
            return false;
        }
        
        // 初始化主数据记录的结尾行
        int endRow = 0;
        // 如果配置了dataRecordLength属性
        Object dataRecordLength = formatMap.get("dataRecordLength");
        if (dataRecordLength != null) {
            // 获取记录的行数
            int dataLength = Integer.parseInt((String) dataRecordLength);
            // With 1 head row, record_length 10 and an 8-row sheet, endRow is 11 and is capped at
            // 8.
            if ((endRow = dataLength + beginRow) > count) {
                endRow = count;
            }
        }
        // 如果没有配置就是excel的行数
        else {
            endRow = count;
        }

        String insertValue = null;
        int itemSize = Integer.parseInt(formatMap.get("itemSize").toString());
        int addItemSize = Integer.parseInt(formatMap.get("addItemSize").toString());
        
        int checkTxnCnt = 0;
        double checkTxnAmt = 0.00;
        for (int r = beginRow; r < endRow; r++) {
            String[] params = new String[itemArray.length];
            // 判断第一个元素是否为空，为空则表示导入数据结束
            if (StringUtils.isEmpty(sheet.getCell(0, r).getContents())) {
                break;
            } else {
                for (int c = 1; c <= itemSize; c++) {
                    // The item's column letter selects the cell, so "C" reads index 2.
                    int colNum = getColumnNum(itemArray[c - 1].getColumn());
                    insertValue = sheet.getCell(colNum, r).getContents();
                    // 判断写入数据是否为空
                    if (StringUtils.isEmpty(insertValue)) {
                        // An empty cell takes its value from the item's configuration, given the
                        // number of rows inserted so far.
                        insertValue = HiExcelDataItemDto2.getInsertObject(etf, itemArray[c - 1], checkTxnCnt);
                    }
                    // 校验总金额
                    if (extendItemName != null && itemArray[c - 1].getName().equals(extendItemName)) {
                        checkTxnAmt = add(checkTxnAmt, insertValue);
                    }
                    params[c - 1] = insertValue;
                }
                for (int c = itemSize + 1; c <= itemSize + addItemSize; c++) {
                    // AddItems never read the sheet; each row's value comes from the value or
                    // expression.
                    insertValue = HiExcelDataItemDto2.getInsertObject(etf, itemArray[c - 1], checkTxnCnt);
                    // 校验总金额
                    if (extendItemName != null && itemArray[c - 1].getName().equals(extendItemName)) {
                        checkTxnAmt = add(checkTxnAmt, insertValue);
                    }
                    params[c - 1] = insertValue;
                }
                int su = dbUtil.execUpdateBind(insertSql, params);
                // Each row is a separate insert; an update count other than 1 stops with a message
                // listing that row's values.
                if (su != 1) {
                	String exStr = "记录插入失败，字段为(";
                    for (String param : params) {
                        exStr += param + ",";
                    }
                    exStr = exStr.subSequence(0, exStr.length() - 1)+")";
                	throw new HiException(exStr);
                }
                // Counts inserted rows for the ORN_CNT check and is passed to getInsertObject for
                // the next row.
                checkTxnCnt++;
            }
        }
        // 校验总笔数
        if (txnCnt != 0 && txnCnt != checkTxnCnt) {
            throw new HiException("EXCEL00005");
        }
        // 校验总金额
        if (extendItemName != null && txnAmt != checkTxnAmt) {
            throw new HiException("EXCEL00006");
        }
        return true;
    }

    private double add(double v1, String v2) throws HiException {
        BigDecimal b1 = null, b2 = null;
        try {
        	// Going through Double.toString gives the decimal form of v1, so 0.1 plus "0.2" yields
        	// 0.3 rather than 0.30000000000000004; a non-numeric v2 fails with EXCEL00007.
        	b1 = new BigDecimal(Double.toString(v1));
            b2 = new BigDecimal(v2);
		} catch (NumberFormatException e) {
			throw new HiException("EXCEL00007");
		}
        return b1.add(b2).doubleValue();
    }
    
    /**
     * Every letter counts, with 65 being 'A'. "C" gives 2, "AB" gives 27 and "BA" gives 52, while
     * an empty string gives 0.
     */
    private int getColumnNum(String column) {
        int out = 0;
        int size = column.length();
        if (size > 0) {
            for (int n = 0; n < size; n++) {
                out = out * 26 + (column.charAt(n) - 64);
            }
            // Subtracting one turns the 1-based letter number into jxl's zero-based column index.
            out = out - 1;
        }
        return out;
    }
}
