package com.brirorio;

import com.microsoft.sqlserver.jdbc.SQLServerDataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.util.Arrays;

import javax.servlet.http.HttpSession;

import org.apache.tomcat.util.scan.StandardJarScanner;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;

/**
 * The site as a test starts it, once for the whole run: Jetty on a free port serving
 * src/main/webapp through its web.xml and jetty-env.xml, with the database in memory (created from
 * the shipped schema on the first connection).
 */
public class TestSite {
	public static final String DATABASE = "jdbc:h2:mem:site";
	public static WebAppContext context;
	static int port;

	/**
	 * synchronized so that concurrent tests start only one server; later calls return the same
	 * context.
	 */
	public static synchronized WebAppContext start() throws Exception {
		if (context == null) {
			// Set before the server starts, so configuration read during startup sees the
			// in-memory URL.
			System.setProperty("brirorio.database", DATABASE);
			// Port 0 asks for any free port; the real one is read after start().
			Server server = new Server(0);
			context = new WebAppContext("src/main/webapp", "/");
			// Classes on the test classpath win over the webapp's own, so test and site share one
			// copy of each class.
			context.setParentLoaderPriority(true);
			// No annotation scanning; JSP support comes from the Jasper initializer added next.
			context.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
					new EnvConfiguration(), new PlusConfiguration(), new JettyWebXmlConfiguration() });
			context.setAttribute("org.eclipse.jetty.containerInitializers",
					Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
			context.setAttribute("org.apache.tomcat.JarScanner", new StandardJarScanner());
			// Runs the container initializers, Jasper's among them, when the context starts.
			context.addBean(new ServletContainerInitializersStarter(context), true);
			server.setHandler(context);
			server.start();
			port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		return context;
	}

	/** A connection of its own to the site's database. */
	public static Connection database() throws Exception {
		// Starts the site first, so it is up before a test touches its database.
		start();
		return new SQLServerDataSource(DATABASE).getConnection();
	}

	/** A browser: it keeps the session cookie the site gives it and follows no redirect. */
	public static class Browser {
		/**
		 * Only the name=value part of the last Set-Cookie.
		 */
		String cookie;
		public HttpURLConnection response;

		public byte[] get(String path) throws Exception {
			return send(path, (byte[]) null, null, null);
		}

		/** Posts a form (name=value&...) or, with a content type, any body. */
		public byte[] post(String path, String body, String contentType, String referer) throws Exception {
			return send(path, body, contentType == null ? "application/x-www-form-urlencoded" : contentType, referer);
		}

		/**
		 * Posts a multipart form as a browser on a GBK page does: names and values in pairs, a value
		 * being text or a file (see file); an empty file input is file("", new byte[0]).
		 */
		public byte[] multipart(String path, String referer, Object... fields) throws Exception {
			// The boundary must not occur in any value or file content.
			String boundary = "----FormBoundary7MA4YWxk";
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Fields come in pairs; an odd count throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < fields.length; i += 2) {
				String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"";
				if (fields[i + 1] instanceof File) {
					File file = (File) fields[i + 1];
					// Headers and text values are GBK, as a GBK page would send them; file bytes
					// go as they are.
					body.write((head + "; filename=\"" + file.name + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("GBK"));
					body.write(file.bytes);
				} else
					body.write((head + "\r\n\r\n" + fields[i + 1]).getBytes("GBK"));
				body.write("\r\n".getBytes());
			}
			body.write(("--" + boundary + "--\r\n").getBytes());
			return send(path, body.toByteArray(), "multipart/form-data; boundary=" + boundary, referer);
		}

		byte[] send(String path, String body, String contentType, String referer) throws Exception {
			return send(path, body == null ? null : body.getBytes("GBK"), contentType, referer);
		}

		byte[] send(String path, byte[] body, String contentType, String referer) throws Exception {
			start();
			response = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
			// Redirects are not followed, so a test sees the 3xx status and the Location header.
			response.setInstanceFollowRedirects(false);
			if (cookie != null)
				response.setRequestProperty("Cookie", cookie);
			if (referer != null)
				response.setRequestProperty("Referer", referer);
			// The body must be written before any header is read below, since that read sends the
			// request.
			if (body != null) {
				response.setDoOutput(true);
				response.setRequestProperty("Content-Type", contentType);
				OutputStream os = response.getOutputStream();
				os.write(body);
				os.close();
			}
			String setCookie = response.getHeaderField("Set-Cookie");
			// A response without Set-Cookie keeps the old cookie.
			if (setCookie != null)
				cookie = setCookie.split(";")[0];
			// getInputStream throws for status 400 and up, so the error stream is read instead; it
			// may be null when there is no body.
			InputStream in = response.getResponseCode() < 400 ? response.getInputStream() : response.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null)
				copy(in, bytes);
			return bytes.toByteArray();
		}

		/** The session the site keeps for this browser. */
		public HttpSession session() {
			// For example, "JSESSIONID=abc123.node0" gives "abc123". Call only after the site has
			// set a cookie.
			return context.getSessionHandler().getSession(cookie.replaceAll(".*=|\\..*", ""));
		}
	}

	/** A file for Browser.multipart: its name as the browser sends it, and its bytes. */
	public static class File {
		final String name;
		final byte[] bytes;

		public File(String name, byte[] bytes) {
			this.name = name;
			this.bytes = bytes;
		}
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// read returns -1 at the end of the stream. Only in is closed; out stays open.
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		in.close();
	}
}
