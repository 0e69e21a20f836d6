/*
 * Gives each test a fresh in-memory H2 connection, builds a message with a fixed GWA and the given
 * INP_DAT, and runs ATCs on that context through HiRunner.execute. Helpers then read message
 * codes, OUT_DAT values and table rows. start must come before run, lastMsg, codes or out, because
 * it creates ctx; a later start replaces ctx, so the codes cover only runs since then. The ATCs
 * and the sql and rows helpers all share conn, so writes made by one are seen by the other without
 * a commit.
 */
package com.brinofen;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Runs ATCs as the runner does (HiRunner.execute, the same context and database classes) on a
 * private in-memory H2 database in Oracle mode that runs the shipped schemas.
 */
public abstract class HiTestSupport {
	protected Connection conn;
	/**
	 * Set only by start, so it is null in a test until start is first called.
	 */
	protected HiMessageContext ctx;

	@BeforeEach
	void openDatabase() throws Exception {
		// Swaps the runner's file URL prefix for jdbc:h2:mem: and keeps the rest of the URL. An
		// unnamed in-memory database lasts only as long as this connection, so no rows survive
		// between tests. If the default URL lacked that prefix, replace would leave it as it is.
		conn = DriverManager.getConnection(HiRunner.DEFAULT_URL.replace("jdbc:h2:./acmdb", "jdbc:h2:mem:"));
		// Leaves commits to the code under test; the whole database is dropped when the connection
		// closes anyway.
		conn.setAutoCommit(false);
	}

	@AfterEach
	void closeDatabase() throws Exception {
		conn.close();
	}

	/** A new message whose INP_DAT holds the given XML, with a GWA of 2026-12-17. */
	protected HiETF start(String inpDat) throws Exception {
		// GWA dates: accounting, transaction and current 20261217, next 20261218, with window
		// status N, journal J0001, operator OPR01 and TX_TYP TX01. A null inpDat omits INP_DAT
		// entirely instead of sending it empty.
		String xml = "<ROOT><GWA><AC_DT>20261217</AC_DT><TX_DT>20261217</TX_DT><TX_TM>120000</TX_TM>"
				+ "<JRN_NO>J0001</JRN_NO><OPR_ID>OPR01</OPR_ID><SYS_CNL>WEB</SYS_CNL><BUS_CNL>B01</BUS_CNL>"
				+ "<WIN_STS>N</WIN_STS><CUR_AC_DT>20261217</CUR_AC_DT><NEXT_AC_DT>20261218</NEXT_AC_DT>"
				+ "<TX_TYP>TX01</TX_TYP></GWA>" + (inpDat == null ? "" : "<INP_DAT>" + inpDat + "</INP_DAT>") + "</ROOT>";
		HiETF body = HiRunner.readBody(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		ctx = new HiMessageContext(new HiMessage(body), new HiDataBaseUtil(conn));
		return body;
	}

	protected static HiATLParam params(String... args) {
		HiATLParam params = new HiATLParam();
		// Splits at the first '=' only, so a value may itself contain '='; an argument with no '='
		// makes substring(0, -1) throw StringIndexOutOfBoundsException.
		for (String arg : args)
			params.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
		return params;
	}

	/** Runs the ATC with NAME=VALUE arguments and returns the last message code added. */
	protected String run(String atc, String... args) throws Exception {
		HiRunner.execute(ctx, atc, params(args));
		return lastMsg();
	}

	protected String lastMsg() {
		List<String[]> msgs = ctx.getMsgList();
		// Element 0 of each message entry is its code; null means the run added no message.
		return msgs.isEmpty() ? null : msgs.get(msgs.size() - 1)[0];
	}

	protected List<String> codes() {
		List<String> codes = new ArrayList<String>();
		for (String[] msg : ctx.getMsgList())
			codes.add(msg[0]);
		return codes;
	}

	protected String out(String name) {
		// Reads the context's current message, not the body start returned, and expects the ATC to
		// have left an OUT_DAT node there.
		return ctx.getCurrentMsg().getETFBody().getChildNode("OUT_DAT").getChildValue(name);
	}

	protected void sql(String... statements) throws Exception {
		// Runs the statements in order and stops at the first one that throws.
		try (Statement st = conn.createStatement()) {
			for (String statement : statements)
				st.execute(statement);
		}
	}

	/** The rows of a query, each row's columns joined by "|". */
	protected List<String> rows(String query) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(query)) {
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				// Uses getString, so SQL NULL shows as the text null, and numbers appear as the
				// driver renders them, such as 100.00.
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					row.append(i > 1 ? "|" : "").append(rs.getString(i));
				rows.add(row.toString());
			}
		}
		return rows;
	}

	protected String value(String query) throws Exception {
		List<String> rows = rows(query);
		// Keeps only the first row, or returns null for none.
		return rows.isEmpty() ? null : rows.get(0);
	}
}
