/*
 * Stand-in for the transaction platform's database access over one JDBC connection. Every value
 * is bound; rows come back as maps from the upper-case column label to the text of the value.
 */
package com.brinofen.database;

import com.brinofen.exception.HiException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HiDataBaseUtil {
	private final Connection conn;

	public HiDataBaseUtil(Connection conn) {
		this.conn = conn;
	}

	public List<HashMap<String, String>> execQuery(String sql) throws HiException {
		return execQueryBind(sql, new String[0]);
	}

	public List<HashMap<String, String>> execQueryBind(String sql, List<String> params) throws HiException {
		return execQueryBind(sql, params.toArray(new String[0]));
	}

	public List<HashMap<String, String>> execQueryBind(String sql, String[] params) throws HiException {
		List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				HashMap<String, String> row = new HashMap<String, String>();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					String label = meta.getColumnLabel(i).toUpperCase();
					// H2 labels Oracle's SEQ.NEXTVAL "NEXT VALUE FOR SEQ"
					row.put(label.startsWith("NEXT VALUE FOR") ? "NEXTVAL" : label, rs.getString(i));
				}
				rows.add(row);
			}
		} catch (SQLException e) {
			throw new HiException("SQL", e.getMessage());
		}
		return rows;
	}

	public int execUpdateBind(String sql, String[] params) throws HiException {
		try (PreparedStatement ps = prepare(sql, params)) {
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new HiException("SQL", e.getMessage());
		}
	}

	private PreparedStatement prepare(String sql, String[] params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++)
			ps.setString(i + 1, params[i]);
		return ps;
	}
}
