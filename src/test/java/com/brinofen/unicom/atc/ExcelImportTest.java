/*
 * Imports a small payment sheet into table PAYLST through the unicom Excel jobs, run with
 * HiRunner.execute. ExcelToETF reads a sheet into a group in the message body and ETFToDB writes
 * that group, while ExcelToDBP2P does both from a file path or an uploaded request. Each test
 * writes its own .xls or .xlsx and format XML into a temporary folder. The header row carries a
 * record count and amount total that the jobs check against page values and against the data rows.
 */
package com.brinofen.unicom.atc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brinofen.HiRunner;
import com.brinofen.HiTestSupport;
import com.brinofen.exception.HiException;
import com.brinofen.message.HiETF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelImportTest extends HiTestSupport {
	/**
	 * The head is one row holding the count and the amount total, the total extending TXN_AMT.
	 */
	private static final String HEAD = "<Head record_length=\"1\"><Item name=\"ORN_CNT\"/><Item name=\"ORN_AMT\" extendItem=\"TXN_AMT\"/></Head>";
	/**
	 * Columns A to C map to ACC_NO, TXN_AMT and RMK, with RMK defaulting to NONE; AC_DT comes from
	 * an expression and BAT_NO is a fixed value.
	 */
	private static final String DATA = "<Item name=\"ACC_NO\" column=\"A\"/><Item name=\"TXN_AMT\" column=\"B\"/>"
			+ "<Item name=\"RMK\" column=\"C\" default=\"NONE\"/><AddItem name=\"AC_DT\" expression=\"GWA.AC_DT\"/>"
			+ "<AddItem name=\"BAT_NO\" value=\"B001\"/>";
	/**
	 * A1 has no cell C, so its RMK takes the default, while A2 keeps its x.
	 */
	private static final List<String> ROWS = List.of("A1|10.25|NONE|20261217|B001", "A2|20.25|x|20261217|B001");

	@TempDir
	Path dir;

	@BeforeEach
	void createTable() throws Exception {
		sql("CREATE TABLE PAYLST (ACC_NO VARCHAR(20), TXN_AMT VARCHAR(20), RMK VARCHAR(20), AC_DT VARCHAR(8), BAT_NO VARCHAR(8))");
	}

	/** An .xls sheet with the given rows, made with jxl's writer; a null or empty cell is left out. */
	private String sheet(String[]... rows) throws Exception {
		File file = dir.resolve("sheet.xls").toFile();
		WritableWorkbook book = Workbook.createWorkbook(file);
		WritableSheet sheet = book.createSheet("S", 0);
		// Null or empty entries add no cell, which is how a blank row or a gap is made.
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < rows[r].length; c++)
				if (rows[r][c] != null && !rows[r][c].isEmpty())
					sheet.addCell(new Label(c, r, rows[r][c]));
		book.write();
		book.close();
		return file.getPath();
	}

	/** The same sheet as an .xlsx workbook, made with POI. */
	private String xlsxSheet(String[]... rows) throws Exception {
		File file = dir.resolve("sheet.xlsx").toFile();
		try (XSSFWorkbook book = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
			org.apache.poi.ss.usermodel.Sheet sheet = book.createSheet("S");
			for (int r = 0; r < rows.length; r++) {
				Row row = sheet.createRow(r);
				// Every entry gets a cell, so callers pass no nulls here.
				for (int c = 0; c < rows[r].length; c++)
					row.createCell(c).setCellValue(rows[r][c]);
			}
			book.write(out);
		}
		return file.getPath();
	}

	private String paySheet() throws Exception {
		// The header 2 and 30.50 match the two data rows: 10.25 + 20.25 is 30.50.
		return sheet(new String[] { "2", "30.50" }, new String[] { "A1", "10.25" }, new String[] { "A2", "20.25", "x" });
	}

	/** A format config whose Process PAY has the given Head, Data attributes and Data items. */
	private String format(String head, String dataAttributes, String data) throws Exception {
		Path file = dir.resolve("format.xml");
		// An OTHER process comes first, so picking the process by position rather than by name
		// would read the wrong table.
		Files.writeString(file, "<Config><Process name=\"OTHER\"><Data table_name=\"OTHER\"><Item name=\"X\" column=\"A\"/></Data></Process>"
				+ "<Process name=\"PAY\"><Excel sheet_number=\"0\"/>" + head + "<Data table_name=\"PAYLST\"" + dataAttributes + ">" + data + "</Data></Process></Config>");
		return file.toString();
	}

	private List<String> table() throws Exception {
		return rows("SELECT ACC_NO, TXN_AMT, RMK, AC_DT, BAT_NO FROM PAYLST ORDER BY ACC_NO");
	}

	private String error() {
		return ctx.getCurrentMsg().getETFBody().getChildValue("EXCEL_TO_DB_ERROR");
	}

	@Test
	void excelToEtfThenEtfToDbPutsTheSheetIntoItsTable() throws Exception {
		HiETF body = start(null);
		// CntFromPage and AmtFromPage match the header row, so both page checks pass.
		String[] args = { "FormatConfig=" + format(HEAD, "", DATA), "FormatName=PAY", "TxnType=1", "ExcelPath=" + paySheet(),
				"CntFromPage=2", "AmtFromPage=30.50" };
		assertEquals(0, HiRunner.execute(ctx, "ExcelToETF", params(args)));
		// With no GroupName the group is ACCF, and __GRPNODE_NM lists the target columns joined
		// with |, followed here by ACCF_NUM 2.
		assertEquals("ACCF|PAYLST|ACC_NO|TXN_AMT|RMK|AC_DT|BAT_NO|2", body.getChildValue("__GRP_NM") + "|"
				+ body.getChildValue("__TBL_NM") + "|" + body.getChildValue("__GRPNODE_NM") + "|" + body.getChildValue("ACCF_NUM"));
		assertEquals("A2", body.getChildNodeBase("ACCF_2").getChildValue("ACC_NO"));
		assertEquals(0, HiRunner.execute(ctx, "ETFToDB", params("GRP_NM=ACCF")));
		assertEquals(ROWS, table());
	}

	@Test
	void excelToDbP2PTakesAnUploadedSheet() throws Exception {
		start(null);
		// The sheet arrives as a multipart upload in head item _WEB_REQUEST instead of through
		// ExcelPath.
		ctx.getCurrentMsg().setObjectHeadItem("_WEB_REQUEST", HiRunner.uploadRequest(new File(paySheet())));
		assertEquals(0, HiRunner.execute(ctx, "ExcelToDBP2P",
				params("FormatConfig=" + format(HEAD, "", DATA), "FormatName=PAY", "TxnType=2", "CntFromPage=2")));
		assertEquals(ROWS, table());
	}

	@Test
	void anXlsxWorkbookIsImportedFromAFileAndFromAnUpload() throws Exception {
		String xlsx = xlsxSheet(new String[] { "2", "30.50" }, new String[] { "A1", "10.25" }, new String[] { "A2", "20.25", "x" });
		String format = format(HEAD, "", DATA);
		start(null);
		assertEquals(0, HiRunner.execute(ctx, "ExcelToETF", params("FormatConfig=" + format, "FormatName=PAY", "TxnType=1",
				"ExcelPath=" + xlsx, "CntFromPage=2", "AmtFromPage=30.50")));
		assertEquals(0, HiRunner.execute(ctx, "ETFToDB", params("GRP_NM=ACCF")));
		assertEquals(ROWS, table());
		sql("DELETE FROM PAYLST");
		start(null);
		ctx.getCurrentMsg().setObjectHeadItem("_WEB_REQUEST", HiRunner.uploadRequest(new File(xlsx)));
		// This import gives no page values at all.
		assertEquals(0, HiRunner.execute(ctx, "ExcelToDBP2P", params("FormatConfig=" + format, "FormatName=PAY", "TxnType=2")));
		assertEquals(ROWS, table());
	}

	@Test
	void countAndAmountChecksRefuseTheImport() throws Exception {
		String format = format(HEAD, "", DATA);
		String sheet = paySheet();
		// A count of 3 against header 2 gives EXCEL00002, and an amount written as 30.5 against
		// header 30.50 gives EXCEL00004.
		String[][] cases = { { "CntFromPage=3", "EXCEL00002" }, { "AmtFromPage=30.5", "EXCEL00004" } };
		for (String atc : new String[] { "ExcelToETF", "ExcelToDBP2P" }) {
			for (String[] c : cases) {
				start(null);
				assertEquals(-1, HiRunner.execute(ctx, atc,
						params("FormatConfig=" + format, "FormatName=PAY", "TxnType=1", "ExcelPath=" + sheet, c[0])));
				assertEquals(c[1], error(), atc + " " + c[0]);
			}
		}
		// Without page values the header is checked against the rows: a count of 3 for two rows
		// gives EXCEL00005, and a total of 30.51 against 30.50 gives EXCEL00006.
		String[][] sheets = { { "3", "30.50", "EXCEL00005" }, { "2", "30.51", "EXCEL00006" } };
		for (String[] s : sheets) {
			start(null);
			String bad = sheet(new String[] { s[0], s[1] }, new String[] { "A1", "10.25" }, new String[] { "A2", "20.25", "x" });
			assertEquals(-1, HiRunner.execute(ctx, "ExcelToETF", params("FormatConfig=" + format, "FormatName=PAY",
					"TxnType=1", "ExcelPath=" + bad)));
			assertEquals(s[2], error());
		}
		// A missing sheet file returns -1.
		start(null);
		assertEquals(-1, HiRunner.execute(ctx, "ExcelToDBP2P",
				params("FormatConfig=" + format, "FormatName=PAY", "TxnType=1", "ExcelPath=" + dir.resolve("none.xls"))));
	}

	@Test
	void recordLengthAndABlankRowEndTheDataAndNumTheGroups() throws Exception {
		// A header row, two data rows, a blank row, then A4.
		String sheet = sheet(new String[] { "head" }, new String[] { "A1", "1" }, new String[] { "A2", "2", "x" },
				new String[] { "" }, new String[] { "A4", "4" });
		// Data record_length 1 reads one record; without it reading stops at the blank row, so A4
		// is never read.
		String[][] cases = { { " record_length=\"1\"", "1" }, { "", "2" } };
		for (String[] c : cases) {
			sql("DELETE FROM PAYLST");
			HiETF body = start(null);
			String format = format("<Head record_length=\"1\"/>", c[0], DATA);
			// GroupName PAY names the group, hence PAY_NUM.
			assertEquals(0, HiRunner.execute(ctx, "ExcelToETF",
					params("FormatConfig=" + format, "FormatName=PAY", "TxnType=1", "ExcelPath=" + sheet, "GroupName=PAY")));
			assertEquals(c[1], body.getChildValue("PAY_NUM"));
			assertEquals(0, HiRunner.execute(ctx, "ETFToDB", params("TBL_NM=PAYLST")));
			assertEquals(Integer.parseInt(c[1]), table().size());
		}
	}

	@Test
	void etfToDbRefusesABadTableOrColumnName() throws Exception {
		// Builds a one-record group G by hand so ETFToDB can be fed bad names.
		HiETF body = start(null);
		body.setChildValue("__GRP_NM", "G");
		body.setChildValue("G_NUM", "1");
		body.addNodeBase("G_1", null).setChildValue("ACC_NO", "A1");
		body.setChildValue("__GRPNODE_NM", "ACC_NO");
		// A table name carrying a second statement is refused with HiException.
		assertThrows(HiException.class, () -> HiRunner.execute(ctx, "ETFToDB", params("TBL_NM=PAYLST; DROP TABLE PAYLST")));
		// A column list carrying extra SQL is refused too.
		body.setChildValue("__GRPNODE_NM", "RMK) VALUES ('x','y')--|ACC_NO");
		assertThrows(HiException.class, () -> HiRunner.execute(ctx, "ETFToDB", params("TBL_NM=PAYLST")));
		// Neither call wrote a row.
		assertEquals(List.of(), table());
	}

	@Test
	void excelToDbP2PTakesOnlyTheNamedProcessAndEveryColumnLetter() throws Exception {
		// Cells 0, 26 and 52 fall in columns A, AA and BA.
		String[] row = new String[53];
		row[0] = "A1";
		row[26] = "AA";
		row[52] = "BA";
		String sheet = sheet(row);
		// With no Head, row 0 is data, and only columns A and BA are mapped.
		String format = format("", "", "<Item name=\"ACC_NO\" column=\"A\"/><Item name=\"RMK\" column=\"BA\"/>");
		start(null);
		// FormatName NONE matches no process, so the job returns -1 and writes nothing.
		assertEquals(-1, HiRunner.execute(ctx, "ExcelToDBP2P", params("FormatConfig=" + format, "FormatName=NONE", "TxnType=1", "ExcelPath=" + sheet)));
		assertEquals(List.of(), table());
		assertEquals(0, HiRunner.execute(ctx, "ExcelToDBP2P", params("FormatConfig=" + format, "FormatName=PAY", "TxnType=1", "ExcelPath=" + sheet)));
		// TXN_AMT, AC_DT and BAT_NO have no item here and stay null.
		assertEquals(List.of("A1|null|BA|null|null"), table());
	}
}
