/*
 * Stand-in for the transaction platform's flow engine, doing its part and no more:
 *   HiRunner [-upload FILE] BODY.xml ATC [NAME=VALUE ...] [ATC [NAME=VALUE ...] ...]
 * The children of BODY.xml's root become the message's ETF body. Each ATC (a simple name in
 * com.brinofen.acmpub.atc or com.brinofen.unicom.atc) runs in order on that message with its
 * arguments, all in one transaction on the database at the system property acm.db.url; an ATC
 * that throws or returns non-zero ends the run. It commits when no ATC threw, each returned 0 and
 * the last message added, if any, is a success code; else it rolls back. With -upload, the head item _WEB_REQUEST carries FILE as a multipart upload.
 */
package com.brinofen;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class HiRunner {
	/** An H2 file database in the working folder, in Oracle mode, that runs the schemas on connecting. */
	public static final String DEFAULT_URL = "jdbc:h2:./acmdb;MODE=Oracle;"
			+ "INIT=RUNSCRIPT FROM 'classpath:acm_schema.sql'\\;RUNSCRIPT FROM 'classpath:rrc_schema.sql'";

	public static void main(String[] args) throws Exception {
		int i = 0;
		File upload = null;
		if (args.length > 1 && "-upload".equals(args[0])) {
			upload = new File(args[1]);
			i = 2;
		}
		if (args.length < i + 2) {
			System.err.println("usage: HiRunner [-upload FILE] BODY.xml ATC [NAME=VALUE ...] [ATC [NAME=VALUE ...] ...]");
			System.exit(2);
		}
		HiMessage msg;
		try (InputStream in = new FileInputStream(args[i++])) {
			msg = new HiMessage(readBody(in));
		}
		if (upload != null)
			msg.setObjectHeadItem("_WEB_REQUEST", uploadRequest(upload));
		try (Connection conn = DriverManager.getConnection(System.getProperty("acm.db.url", DEFAULT_URL))) {
			conn.setAutoCommit(false);
			HiMessageContext ctx = new HiMessageContext(msg, new HiDataBaseUtil(conn));
			boolean ok = true;
			try {
				while (ok && i < args.length) {
					String atc = args[i++];
					HiATLParam params = new HiATLParam();
					for (; i < args.length && args[i].contains("="); i++)
						params.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
					int ret = execute(ctx, atc, params);
					System.out.println(atc + " returned " + ret);
					ok = ret == 0;
				}
			} catch (Exception e) {
				System.out.println("EXCEPTION " + e);
				ok = false;
			}
			System.out.print(msg.getETFBody());
			List<String[]> msgList = ctx.getMsgList();
			for (String[] m : msgList)
				System.out.println("MSG " + String.join(" ", m));
			ok = ok && (msgList.isEmpty() || msgList.get(msgList.size() - 1)[0].endsWith("00000"));
			if (ok)
				conn.commit();
			else
				conn.rollback();
			System.out.println(ok ? "COMMIT" : "ROLLBACK");
		}
	}

	/** Runs one ATC as the flow engine does: static execute, or execute on a new instance. */
	public static int execute(HiMessageContext ctx, String atc, HiATLParam params) throws Exception {
		Class<?> cls;
		try {
			cls = Class.forName("com.brinofen.acmpub.atc." + atc);
		} catch (ClassNotFoundException e) {
			cls = Class.forName("com.brinofen.unicom.atc." + atc);
		}
		Method method = cls.getMethod("execute", HiATLParam.class, HiMessageContext.class);
		Object target = Modifier.isStatic(method.getModifiers()) ? null : cls.getDeclaredConstructor().newInstance();
		try {
			return (Integer) method.invoke(target, params, ctx);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception) e.getCause();
			throw e;
		}
	}

	/** The body: the root element's children as ETF nodes, nested. */
	public static HiETF readBody(InputStream in) throws DocumentException {
		HiETF body = new HiETF("ROOT");
		addNodes(body, new SAXReader().read(in).getRootElement());
		return body;
	}

	private static void addNodes(HiETF node, Element element) {
		for (Element child : element.elements())
			addNodes(node.addNodeBase(child.getName(), child.elements().isEmpty() ? child.getText() : null), child);
	}

	/** A POST request carrying FILE as multipart/form-data, as the web channel hands it on. */
	public static HttpServletRequest uploadRequest(File file) throws IOException {
		String boundary = "HiRunnerBoundary" + System.nanoTime();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
				+ "\"\r\nContent-Type: application/vnd.ms-excel\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(Files.readAllBytes(file.toPath()));
		out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		byte[] content = out.toByteArray();
		ByteArrayInputStream in = new ByteArrayInputStream(content);
		ServletInputStream stream = new ServletInputStream() {
			public int read() {
				return in.read();
			}

			public int read(byte[] b, int off, int len) {
				return in.read(b, off, len);
			}

			public boolean isFinished() {
				return in.available() == 0;
			}

			public boolean isReady() {
				return true;
			}

			public void setReadListener(ReadListener listener) {
			}
		};
		return (HttpServletRequest) Proxy.newProxyInstance(HiRunner.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getMethod":
						return "POST";
					case "getContentType":
						return "multipart/form-data; boundary=" + boundary;
					case "getContentLength":
						return content.length;
					case "getContentLengthLong":
						return (long) content.length;
					case "getInputStream":
						return stream;
					default:
						return null;
					}
				});
	}
}
