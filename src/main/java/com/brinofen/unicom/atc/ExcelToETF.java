/*
 * Reads an Excel sheet, either uploaded in a multipart web request or read from a local path, and
 * writes its data rows into the message's ETF body as numbered groups, laid out by an XML Process
 * node. execute picks the input and cleans up; getWorkbook turns .xls or .xlsx into one jxl
 * Workbook; getFmtInfo turns the Process node into a map of settings and item descriptors;
 * uploadExcelToETF walks the rows, fills defaults and added items, checks counts and amounts, and
 * calls stringArray2ETF to store each row. The static ignoreCase flag picks the *Base or the plain
 * ETF setters in every write.
 */
package com.brinofen.unicom.atc;

import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.poifs.filesystem.FileMagic;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.dom4j.Element;

public class ExcelToETF {
     /**
      * Shared by all instances; while false, its initial value, the *Base ETF accessors are used,
      * otherwise the plain ones.
      */
     static boolean ignoreCase = false;
	/**
	 * Returns 0 on success and -1 otherwise; exceptions inside the try are not rethrown but stored
	 * in the EXCEL_TO_DB_ERROR node, while the argument checks below throw before any resource is
	 * opened.
	 */
	public int execute(HiATLParam argsMap, HiMessageContext context)
			throws HiException {
		HiMessage message = context.getCurrentMsg();
		HiETF etf = (HiETF) message.getBody();
		if (argsMap == null || argsMap.size() == 0 )
			throw new HiException("220026", "argsMap is Empty");
		if (etf == null)
			throw new HiException("220026", "etf is Empty");
		
		Logger logger = HiLog.getLogger(message);
		String formatConfig = HiArgUtils.getStringNotNull(argsMap, "FormatConfig");//config 节点名称
		String formatName = HiArgUtils.getStringNotNull(argsMap, "FormatName");//Process 节点name属性值
		String txnType = HiArgUtils.getStringNotNull(argsMap, "TxnType");
		String excelPath = argsMap.get("ExcelPath");//excel路径
		String amtFromPage = argsMap.get("AmtFromPage");
		String cntFromPage = argsMap.get("CntFromPage");
		// An empty GroupName falls back to ACCF, and __GRP_NM is set before reading so it is
		// present even when the import fails.
		String grpName = argsMap.get("GroupName");
	    if(StringUtils.isBlank(grpName))
	    	grpName = "ACCF";
        etf.setChildValue("__GRP_NM", grpName);

		
		int result = -1;
		InputStream is = null;
		Workbook book = null;
		List<FileItem> fileItemList = new ArrayList<FileItem>();

		try {
			// TxnType "1" reads the file at ExcelPath; any other value parses the multipart
			// request in the _WEB_REQUEST header item.
			if(!"1".equals(txnType)){
				HttpServletRequest request = (HttpServletRequest) message.getObjectHeadItem("_WEB_REQUEST");
				DiskFileUpload fu = new DiskFileUpload();
				// 最大200m
				fu.setSizeMax(200 * 1024 * 1024);
				// Items larger than 1 MB are buffered in temporary files, which is why the finally
				// block deletes every item.
				fu.setSizeThreshold(1 * 1024 * 1024);
				fu.setHeaderEncoding("UTF-8");
				fileItemList = fu.parseRequest(request);
				for (FileItem fileItem : fileItemList) {
					// The first non-form item whose name ends in .xls or .xlsx is used; the match
					// is case-sensitive, so a name ending in .XLS is skipped.
					if (!fileItem.isFormField()
							&& (fileItem.getName().trim().endsWith(".xls") || fileItem
									.getName().trim().endsWith(".xlsx"))) {
						is = fileItem.getInputStream();
						break;
					}
				}
				// Thrown inside the try, so it ends up in EXCEL_TO_DB_ERROR and execute returns
				// -1.
				if(is==null)
					throw new HiException("EXCEL00001");
			}else {
				File file = new File(excelPath);
				// The file must exist and end in .xls or .xlsx; otherwise -1 is returned with only
				// a log entry and no error node.
				if ((!file.exists())
						|| (!(excelPath.endsWith(".xls"))
								&& (!(excelPath.endsWith(".xlsx"))))) {
					logger.error("无效的Excel文件路径");
					return -1;
				}
				is = new FileInputStream(file);
			}

			book = getWorkbook(is);
			
			Element root = (Element) context.getProperty("CONFIGDECLARE",
					formatConfig);
			if (root == null) {
				logger.error("Format配置正确配置");
				return -1;
			}
			
			HashMap<String, Object> formatMap = getFmtInfo(formatName, root, logger);
			if(formatMap==null)
				return -1;
			// Page-entered count and amount travel in the format map, as null when absent, so
			// uploadExcelToETF receives every setting in one object.
			formatMap.put("amtFromPage", amtFromPage);
			formatMap.put("cntFromPage", cntFromPage);
			
			//执行操作
			if (uploadExcelToETF(book, formatMap, grpName,context,logger))
				result = 0;
		} catch (Exception e) {
			etf.addNode("EXCEL_TO_DB_ERROR", e.getMessage());
		} finally {
			if (book != null)
				book.close();
			IOUtils.closeQuietly(is);
			// Deletes the temporary storage of every parsed item, form fields included; the list
			// is empty on the local-file path.
			for (FileItem fileItem : fileItemList)
				fileItem.delete();
		}
		return result;
	}

	/**
	 * The workbook in the stream: an .xls read by jxl; an .xlsx read with POI and copied, as the
	 * text of each cell, into a jxl workbook.
	 */
	static Workbook getWorkbook(InputStream is) throws Exception {
		is = FileMagic.prepareToCheckMagic(is);
		// prepareToCheckMagic lets the header be inspected without consuming it; any stream that
		// is not OOXML goes to jxl unchanged.
		if (FileMagic.valueOf(is) != FileMagic.OOXML)
			return Workbook.getWorkbook(is);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WritableWorkbook copy = Workbook.createWorkbook(out);
		DataFormatter formatter = new DataFormatter();
		// Formula cells show their last cached result rather than the formula text.
		formatter.setUseCachedValuesForFormulaCells(true);
		try (XSSFWorkbook xlsx = new XSSFWorkbook(is)) {
			for (int s = 0; s < xlsx.getNumberOfSheets(); s++) {
				WritableSheet sheet = copy.createSheet(xlsx.getSheetName(s), s);
				// Only rows and cells that exist in the .xlsx are copied; other positions stay
				// empty in the copy.
				for (Row row : xlsx.getSheetAt(s))
					for (Cell cell : row)
						sheet.addCell(new Label(cell.getColumnIndex(), row.getRowNum(), formatter.formatCellValue(cell)));
			}
		}
		// The copy must be written and closed before its bytes are re-read, so both input formats
		// end as the same read-only jxl type.
		copy.write();
		copy.close();
		return Workbook.getWorkbook(new ByteArrayInputStream(out.toByteArray()));
	}

	/**
	 * Builds the settings map (sheetNumber, headRecordLength, checkItems, items, itemSize,
	 * addItemSize, dataRecordLength, tableName) with numbers kept as strings; returns null after
	 * logging when the Process or Data node is missing, no usable item exists, or an AddItem has
	 * neither value nor expression.
	 */
	private HashMap<String, Object> getFmtInfo(String formatName,
			Element root, Logger logger) {
		HashMap<String, Object> formatMap = new HashMap<String, Object>();
		
		List processes = root.elements("Process");
		Element process = null;
		for (Iterator iter = processes.iterator(); iter.hasNext();) {
			Element node = (Element) iter.next();
			// The first Process whose name matches wins.
			if (node.attributeValue("name").equals(formatName)) {
				process = node;
				break;
			}
		}
		if (process == null) {
			logger.error("Process 节点配置错误");
			return null;
		}
		
		// Sheet index and header length default to "0" when their attributes are absent or empty.
		String sheetNumber = "0";
		Element excel = process.element("Excel");
		if (excel != null) {
			String sheetNum = excel.attributeValue("sheet_number");
			sheetNumber = StringUtils.isEmpty(sheetNum) ? sheetNumber
					: sheetNum;
		}
		formatMap.put("sheetNumber", sheetNumber);

		String headRecordLength = "0";
		Element head = process.element("Head");
		if (head != null) {
			String recordLength = head.attributeValue("record_length");
			headRecordLength = StringUtils.isEmpty(recordLength) ? headRecordLength
					: recordLength;
		}
		formatMap.put("headRecordLength", headRecordLength);
		
		//检查上传过来总笔数和总金额各自在excel中的位置
		List<Element> checkItems = head != null ? head.elements("Item") : new ArrayList<Element>();
		int checkItemSize = checkItems.size();
		if(checkItemSize>0){
			List<String> checkItemList = new ArrayList<String>();
			for(Element checkItem:checkItems){
				String checkItemName = checkItem.attributeValue("name");
				if("ORN_CNT".equals(checkItemName))
					checkItemList.add(checkItemName);
				if("ORN_AMT".equals(checkItemName)){
					String extendItemName = checkItem.attributeValue("extendItem");
					checkItemName = StringUtils.isEmpty(extendItemName)?checkItemName:checkItemName+","+extendItemName;
					checkItemList.add(checkItemName);
				}
			}
			// checkItems is stored only when non-empty, so the reader sees null otherwise.
			if(checkItemList.size()>0)
				formatMap.put("checkItems", checkItemList);
		}

		Element data = process.element("Data");
		if (data == null) {
			logger.error("Data节点没有配置");
			return null;
		}

		List<Element> olditems = data.elements("Item");
		List<Element> items = new ArrayList<Element>();
		// Data items with a blank column are dropped entirely, so they neither read a cell nor
		// count in itemSize.
		for(Element item:olditems){
			String column = item.attributeValue("column");
			if(StringUtils.isBlank(column))
				continue;
			items.add(item);
		}
		List<Element> addItems = data.elements("AddItem");
		int itemSize = items.size();
		int addItemSize = addItems.size();
		int size = itemSize + addItemSize;

		if (size == 0) {
			logger.error("Data节点没有配置Item选项");
			return null;
		}

		// The first itemSize slots hold column items (type "1"), the rest AddItems (type "2");
		// uploadExcelToETF relies on this order when filling params.
		HiExcelDataItemDto2[] itemArray = new HiExcelDataItemDto2[size];
		Element item = null;
		String default_ = null;
		String column = null;
		String name = null;
		
		for (int i = 0; i < itemSize; i++) {
			item = items.get(i);
			name = item.attributeValue("name");
			default_ = item.attributeValue("default");
			column = item.attributeValue("column");
			itemArray[i] = new HiExcelDataItemDto2(name, "1", default_, column,null,null);
		}

		Element addItem = null;
		String expression = null;
		String value = null;
		for(int i = 0;i<addItemSize;i++){
			addItem = addItems.get(i);
			name = addItem.attributeValue("name");
			value = addItem.attributeValue("value");
			// The non-blank placeholder column makes createColumns include AddItem names.
			column = "todb";
			if(StringUtils.isEmpty(value)){			
				expression = addItem.attributeValue("expression");
				if(StringUtils.isEmpty(expression)){
					logger.error("Item节点" + name
							+ "没有配置value属性和expression属性");
					return null;
				}
			}
			itemArray[itemSize+i] = new HiExcelDataItemDto2(name,"2",null,column,value,expression);
		}

		formatMap.put("items", itemArray);
		formatMap.put("itemSize", String.valueOf(itemSize));
		formatMap.put("addItemSize", String.valueOf(addItemSize));
		// Without record_length no dataRecordLength key is stored and reading runs to the last
		// row.
		String recordLength = data.attributeValue("record_length");
		if (!StringUtils.isEmpty(recordLength))
		{
		   formatMap.put("dataRecordLength", recordLength);
		}
		String tableName = data.attributeValue("table_name");
		
		// A missing table_name is only logged; null is stored and processing continues.
		if(StringUtils.isEmpty(tableName)){
			logger.error("Data节点没有配置tableName属性");
		}
		formatMap.put("tableName", tableName);
		
		return formatMap;
	}
	
	/**
	 * Returns true on success and false when the header length exceeds the row count; count,
	 * amount and number-format mismatches throw HiException codes.
	 */
	private boolean uploadExcelToETF(Workbook book,HashMap<String, Object> formatMap,String grpName,HiMessageContext context,Logger logger)throws Exception {
		HiETF etf = context.getCurrentMsg().getETFBody();
	    HiExcelDataItemDto2[] itemArray = (HiExcelDataItemDto2[]) formatMap.get("items");
   
	    String tableName = (String)formatMap.get("tableName");
	    etf.setChildValue("__TBL_NM", tableName);
	    etf.setChildValue("__GRPNODE_NM", createColumns(itemArray));//"CURRENCY|NSH_MON|PD_PREI_COD|CLS_PD_TYPE|BUSI_MODEL_CODE"


	    Sheet sheet = book.getSheet(Integer.parseInt((String) formatMap.get("sheetNumber")));

	    int i = 0; int j = 0; int k = 0;

	    context.getDataBaseUtil();
	    int txnCnt = 0;
	    double txnAmt = 0D;
	    String extendItemName = null;
	    Object checkItems = formatMap.get("checkItems");
	    if(checkItems!=null){
	    	List<String> checkItemList = (List<String>)checkItems;
	    	// The list index is the column in row 0: for [ORN_CNT, "ORN_AMT,TXN_AMT"], A1 holds
	    	// the expected count, B1 the expected amount, and TXN_AMT values are summed; without
	    	// extendItem the summed item is the one named ORN_AMT.
	    	for(i=0;i<checkItemList.size();i++){
	    		if("ORN_CNT".equals(checkItemList.get(i)))
	    			txnCnt = Integer.parseInt(sheet.getCell(i, 0).getContents());
	    		if(checkItemList.get(i).indexOf("ORN_AMT")>=0){
	    			String[] array = checkItemList.get(i).split(",");
	    			txnAmt = Double.parseDouble(sheet.getCell(i, 0).getContents());
	    			if(array.length>1)
	    				extendItemName = array[1];
	    			else
	    				extendItemName = "ORN_AMT";
	    		}
	    		
	    	}
	    }
	    
		// 进行笔数金额的检查
		String cntFromPage = (String) formatMap.get("cntFromPage");
		// Independently of checkItems, a page count is compared with A1, which must be a positive
		// integer.
		if(!StringUtils.isEmpty(cntFromPage)){
			int cntFromExcel = Integer.parseInt(sheet.getCell(0, 0).getContents());
			if(cntFromExcel<=0)
				throw new HiException("EXCEL00003");
			if(Integer.parseInt(cntFromPage) != cntFromExcel){
				throw new HiException("EXCEL00002");
			}
		}
		String amtFromPage = (String) formatMap
			.get("amtFromPage");
		if (!StringUtils.isEmpty(amtFromPage)) {
			// 检查excel文件中的金额与录入的是否一致
			String amtFromExcel = sheet.getCell(1, 0).getContents();
			// Compared as exact strings, so "100" and "100.00" do not match.
			if (!amtFromPage.equals(amtFromExcel))
				throw new HiException("EXCEL00004");
		}

	    int count = sheet.getRows();
		// The header length is the zero-based index of the first data row: a value of 1 starts at
		// the second row.
		int beginRow = Integer.parseInt((String) formatMap.get("headRecordLength"));

		if (beginRow > count) {
			logger.error("head_length配置错误");
			return false;
		}

		int endRow = 0;
		Object dataRecordLength = formatMap.get("dataRecordLength");
		if (dataRecordLength != null) {
			int dataLength = Integer.parseInt((String)dataRecordLength);
			// For example beginRow 1 and record_length 50 on a 20-row sheet gives endRow 21,
			// clamped to 20.
			endRow = beginRow + dataLength;
			if (endRow > count)
				endRow = count;
		} else {
			endRow = count;
		}

		
		String insertValue = null;
    	int itemSize = Integer.parseInt(formatMap.get("itemSize").toString());   
    	int addItemSize = Integer.parseInt(formatMap.get("addItemSize").toString());  
    	int checkTxnCnt = 0;
    	double checkTxnAmt = 0D;
    	
		for(k=beginRow;k< endRow; k++){
			String[] params = new String[itemArray.length];
						
			// 如果第一列没有值,则结束遍历后续处理
			if(StringUtils.isEmpty(sheet.getCell(0, k).getContents())){
				break;
			}
			
			for (j = 1; j<= itemSize; j++) {
				int colNum = getColumnNum(itemArray[j-1].getColumn());
				insertValue = sheet.getCell(colNum, k).getContents();	
				if(StringUtils.isEmpty(insertValue))
					insertValue = HiExcelDataItemDto2.getInsertObject(etf, itemArray[j-1],checkTxnCnt);
				// The summed value is whatever goes into params, so a default counts toward the
				// amount check too.
				if(extendItemName!=null){
					if(itemArray[j-1].getName().equals(extendItemName))
						checkTxnAmt = add(checkTxnAmt, insertValue);
				}
				params[j-1] = insertValue;
			}
			for(j=itemSize+1;j<=itemSize+addItemSize;j++){
			    insertValue = HiExcelDataItemDto2.getInsertObject(etf, itemArray[j-1],checkTxnCnt);
				if(extendItemName!=null){
					if(itemArray[j-1].getName().equals(extendItemName))
						checkTxnAmt = add(checkTxnAmt, insertValue);
				}
				params[j-1] = insertValue;
			}
			// Groups are numbered from 1: the first data row becomes e.g. ACCF_1.
			stringArray2ETF(grpName,params,etf,itemArray,k-beginRow+1);
			checkTxnCnt++;
		}
		
	// _NUM is the number of rows written as groups.
	if (count != 0) {
	     if (!ignoreCase)
			etf.setChildValueBase(grpName + "_NUM", String.valueOf(checkTxnCnt));
		  else {
			etf.setChildValue(grpName + "_NUM", String.valueOf(checkTxnCnt));
		}
	}
		System.out.println("mid:"+etf.toString());
		
		// A count of 0 from the header, or no ORN_CNT item, skips the count check; the amount
		// check compares doubles by exact equality.
		if(txnCnt!=0){
			if(txnCnt!=checkTxnCnt)
				throw new HiException("EXCEL00005");
		}
		
		if(extendItemName!=null){
			if(txnAmt!=checkTxnAmt)
				throw new HiException("EXCEL00006");
		}
		System.out.println("result:true");
		return true;
	}
	
	/**
	 * 将A(1个字符型),AA(两个字符)转换为0,26
	 * @param column
	 * @return
	 */
	private int getColumnNum(String column){
		// Reads uppercase letters as base-26 digits with 'A' = 1 (char code 65 minus 64), then
		// makes the result zero-based: "AB" gives (1*26+2)-1 = 27; an empty string gives 0.
		int size = column.length();
		int out = 0;
		if(size>0){
			for (int n = 0; n < size; n++) {
				out = out * 26 + (column.charAt(n) - 64);
			}
			out = out - 1;
		}
		return out;
	}

	  private double add(double v1, String v2)
			    throws HiException
			  {
			    BigDecimal b1 = null;
			    BigDecimal b2 = null;
			    try {
			      // Double.toString keeps the shortest decimal form of the running total, so the
			      // BigDecimal sum is not skewed by binary fractions before it is turned back into
			      // a double.
			      b1 = new BigDecimal(Double.toString(v1));
			      b2 = new BigDecimal(v2);
			    } catch (NumberFormatException e) {
			      // A value that is not a decimal number, such as a non-numeric cell in the summed
			      // column, fails the import with EXCEL00007.
			      throw new HiException("EXCEL00007");
			    }

			    return b1.add(b2).doubleValue();
			  }
	  
	/**
	 * 讲字符转数组转变为etf结构
	 * @param grpName
	 * @param values
	 * @param etf
	 * @param itemArray
	 * @param index
	 * @throws Exception
	 */
	public void stringArray2ETF(String grpName,String[] values,HiETF etf,HiExcelDataItemDto2[] itemArray,int index)throws Exception{
	        // values[j] belongs to itemArray[j]; blank values are skipped, and the group node is
	        // created only at the first non-blank value, so an all-blank row adds no group.
	        for (int j = 0; j < values.length; j++) {
	            if (StringUtils.isBlank(values[j]))
	                continue;
	            String tmp = grpName + "_" + index;
	            HiETF group = null;
	            if (!ignoreCase) {
	                group = etf.getChildNodeBase(tmp);
	            } else {
	                group = etf.getChildNode(tmp);
	            }
	            
	            if (group == null) {
	            	if(!ignoreCase){
	            		group = etf.addNodeBase(tmp, "");
	            	}
	            	else{
	            		group = etf.addNode(tmp);
	            	}
	            }
	            setValue(group, itemArray[j].getName(), values[j], ignoreCase);
	        }
	}
	

	
	private static void setValue(HiETF node, String name, String value, boolean ignoreCase) throws Exception {
        // Blank values are never written, so an empty cell leaves no child node in the group.
        if (StringUtils.isNotBlank(value)) {
            if (!ignoreCase) {
                node.setChildValueBase(name, value);
            } else {
                node.setChildValue(name, value);
            }
        }
    }
	
	 /**
	  * Joins item names with "|" for __GRPNODE_NM, e.g. "CURRENCY|NSH_MON"; items with a blank
	  * column are skipped, though getFmtInfo gives every item a non-blank one.
	  */
	 private String createColumns(HiExcelDataItemDto2[] itemArray) {
	        StringBuffer buffer = new StringBuffer("");
	        for (int i = 0; i < itemArray.length; i++) {
	            if (StringUtils.isBlank(itemArray[i].getColumn()))
	                continue;
	            if (i != 0)
	                buffer.append("|");
	            buffer.append(itemArray[i].getName());
	        }
	        return buffer.toString();
	    }


}
