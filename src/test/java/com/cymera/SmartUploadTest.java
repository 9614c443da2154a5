package com.cymera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Posts multipart forms over HTTP, as a browser on a GBK page does, to a servlet that reads them
 * the way the site's upload servlets do.
 */
public class SmartUploadTest {

	static Server server;
	static SmartUpload last;

	public static class UploadServlet extends HttpServlet {
		protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
			SmartUpload mySmartUpload = new SmartUpload();
			mySmartUpload.initialize(getServletConfig(), request, response);
			mySmartUpload.setMaxFileSize(1024);
			try {
				mySmartUpload.upload();
			} catch (Exception e) {
				response.sendRedirect("../pageerr.jsp?error=upload");
				return;
			}
			last = mySmartUpload;
			response.sendRedirect("../bbsmain.jsp");
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(UploadServlet.class, "/servlet/UploadServlet");
		server.setHandler(context);
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	static String post(byte[] file) throws IOException {
		String b = "----WebKitFormBoundaryx7Jq";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nRound 3\r\n"
				+ "--" + b + "\r\nContent-Disposition: form-data; name=\"content\"\r\n\r\n黑先白后\r\n"
				+ "--" + b + "\r\nContent-Disposition: form-data; name=\"file1\"; filename=\"棋谱.sgf\"\r\n"
				+ "Content-Type: application/x-go-sgf\r\n\r\n").getBytes("GBK"));
		body.write(file);
		body.write(("\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"file2\"; filename=\"\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n\r\n--" + b + "--\r\n").getBytes("GBK"));
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/servlet/UploadServlet").openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toByteArray());
		}
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	@Test
	public void readsFieldsAndFilesInFormOrder() throws Exception {
		byte[] sgf = "(;GM[1]SZ[19];B[pd];W[dp])\r\n\u0000\u00ff".getBytes("ISO-8859-1");
		assertTrue(post(sgf).endsWith("/bbsmain.jsp"));
		assertEquals("Round 3", last.getRequest().getParameter("title"));
		assertEquals("黑先白后", last.getRequest().getParameter("content"));
		assertEquals(null, last.getRequest().getParameter("file1"));
		assertEquals(2, last.getFiles().getCount());
		SmartFile file = last.getFiles().getFile(0);
		assertFalse(file.isMissing());
		assertEquals("file1", file.getFieldName());
		assertEquals("棋谱.sgf", file.getFileName());
		assertEquals("sgf", file.getFileExt());
		assertArrayEquals(sgf, file.getBytes());
		assertEquals(sgf.length, file.getByteArrayInputStream().available());
		SmartFile empty = last.getFiles().getFile(1);
		assertEquals("file2", empty.getFieldName());
		assertTrue(empty.isMissing());
		assertEquals(0, empty.getSize());
	}

	@Test
	public void aFileOverTheLimitEndsOnTheErrorPage() throws Exception {
		assertTrue(post(new byte[1025]).endsWith("/pageerr.jsp?error=upload"));
	}
}
