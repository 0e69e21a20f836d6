/*
 * Stand-in for the transaction platform's message context: the current message, the database,
 * the messages that the ATCs add, and the CONFIGDECLARE property, the root element of the XML
 * file at the path it is given.
 */
package com.brinofen.message;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

public class HiMessageContext {
	private final HiMessage currentMsg;
	private final HiDataBaseUtil dataBaseUtil;
	private final List<String[]> msgList = new ArrayList<String[]>();

	public HiMessageContext(HiMessage currentMsg, HiDataBaseUtil dataBaseUtil) {
		this.currentMsg = currentMsg;
		this.dataBaseUtil = dataBaseUtil;
	}

	public HiMessage getCurrentMsg() {
		return currentMsg;
	}

	public HiDataBaseUtil getDataBaseUtil() {
		return dataBaseUtil;
	}

	/** Each message added: its code, then its args. */
	public List<String[]> getMsgList() {
		return msgList;
	}

	public Object getProperty(String section, String name) throws HiException {
		File file = new File(name);
		if (!"CONFIGDECLARE".equals(section) || !file.isFile())
			return null;
		try {
			return new SAXReader().read(file).getRootElement();
		} catch (DocumentException e) {
			throw new HiException("CONFIGDECLARE", e.getMessage());
		}
	}
}
