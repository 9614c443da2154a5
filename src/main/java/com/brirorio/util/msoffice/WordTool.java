/*
 * Converts Office documents stored in database rows into HTML files that a browser can open, using
 * COM automation of the matching Office application, and caches the results. Each public per-table
 * method checks its IDs with numericId and builds a query, then SQLSaveAsHtml does the work.
 * SQLSaveAsHtml first looks the query text up in a static cache. If there is no usable entry, it
 * reads the row, gunzips the content if needed and writes a temporary document into the dochtml
 * directory under the application root. SaveAsHtml then converts that document, and the resulting
 * file name is cached. The cache accessors are synchronized, but the directory setup and
 * conversion are not.
 */
package com.brirorio.util.msoffice;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;
import com.brirorio.common.MyException;
import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.util.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

public class WordTool {
	/**
	 * Conversion cache: each Properties holds key "WordFileID" (the full query text) and
	 * "HtmlFile" (a file name inside dochtmldir); entries are dropped only when their HTML file is
	 * found missing.
	 */
	private static ArrayList<Properties> list = new ArrayList();
	private static String dochtmldir = "dochtml";
	/**
	 * Depth-first delete, because a directory must be empty before it can be removed; listFiles
	 * returns null for a missing directory, so only the final delete runs then.
	 */
	private static void removeDirs(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile())
					files[i].delete();
				else {
					removeDirs(files[i]);
				}
			}
		}
		dir.delete();
	}

	/**
	 * Trims the value and accepts an optional minus sign followed by digits: " 42 " returns "42"
	 * and "-7" passes, while "4a" or null throws DBException wrapping a NumberFormatException.
	 */
	private static String numericId(String value) throws DBException {
		if (value == null || !value.trim().matches("-?\\d+"))
			throw new DBException(new NumberFormatException(value), "参数格式错误。", "numericId(String value)[" + value + "]");
		return value.trim();
	}

	private static synchronized void addFile(String WordFileID, String htmlfile) {
		Properties pro = new Properties();
		pro.setProperty("WordFileID", WordFileID);
		pro.setProperty("HtmlFile", htmlfile);
		list.add(pro);
	}

	/**
	 * Linear scan that returns the file name of the first entry whose key equals the query text,
	 * or null.
	 */
	private static synchronized String getHtmlFile(String WordFileID) {
		for (Properties pro : list) {
			String WordFileIDKey = (String) pro.get("WordFileID");
			if (WordFileIDKey.equals(WordFileID))
				return (String) pro.get("HtmlFile");
		}
		return null;
	}

	/**
	 * Removes only the first matching entry.
	 */
	private static synchronized void deleteHtmlFile(String WordFileID) {
		Iterator<Properties> iterator = list.iterator();
		while (iterator.hasNext()) {
			Properties pro = iterator.next();
			String WordFileIDKey = (String) pro.get("WordFileID");
			if (WordFileIDKey.equals(WordFileID)) {
				iterator.remove();
				break;
			}
		}
	}

	/**
	 * Opens docfile through the application's collection property, saves it with the given format
	 * code, and when CloseFlag is set closes it without saving changes; the finally block quits
	 * the application and releases the COM thread even when Open or SaveAs throws.
	 */
	private static void OfficeFileSaveAsHtmlExecutor(String docfile, String htmlfile, String appname, boolean visible, String property, boolean openvisible, int SaveAsOption, boolean CloseFlag)
			throws Exception {
		ActiveXComponent axp = new ActiveXComponent(appname);
		try {
			axp.setProperty("Visible", new Variant(visible));
			Dispatch docs = axp.getProperty(property).toDispatch();
			Dispatch doc = Dispatch.invoke(docs, "Open", 1, new Object[] { docfile, new Variant(false), new Variant(openvisible) }, new int[1]).toDispatch();
			Dispatch.invoke(doc, "SaveAs", 1, new Object[] { htmlfile, new Variant(SaveAsOption) }, new int[1]);
			if (CloseFlag)
				Dispatch.call(doc, "Close", new Object[] { new Variant(false) });
			else
				Dispatch.call(doc, "Close");
		} finally {
			axp.invoke("Quit", new Variant[] {});
			ComThread.Release();
		}
	}

	// The last numeric argument is the application's HTML save format code
	public static void OfficeFileSaveAsHtml(String docfile, String htmlfile) throws Exception {
		// The extension picks the application: doc, dot, rtf and wri go to Word, xls goes to
		// Excel, and every other extension goes to PowerPoint.
		String extname = Tools.getExtName(docfile);

		if ((extname.equalsIgnoreCase("doc")) || (extname.equalsIgnoreCase("dot")) || (extname.equalsIgnoreCase("rtf")) || (extname.equalsIgnoreCase("wri"))) {
			OfficeFileSaveAsHtmlExecutor(docfile, htmlfile, "Word.Application", false, "Documents", true, 8, true);
		} else if (extname.equalsIgnoreCase("xls")) {
			OfficeFileSaveAsHtmlExecutor(docfile, htmlfile, "Excel.Application", true, "Workbooks", true, 44, true);
		} else {
			OfficeFileSaveAsHtmlExecutor(docfile, htmlfile, "PowerPoint.Application", true, "Presentations", false, 12, false);
		}
	}

	public static String SaveAsHtml(File dir, String docfile) throws Exception {
		// createTempFile only reserves a unique name, prefixed with the source extension; the
		// empty file is deleted so the application can write its own output at that path.
		File tempFile = File.createTempFile(Tools.getExtName(docfile), ".html", dir);
		tempFile.delete();
		String path = tempFile.getPath();
		OfficeFileSaveAsHtml(docfile, path);
		// Only the main HTML file is scheduled for removal at JVM shutdown.
		tempFile.deleteOnExit();
		return tempFile.getName();
	}

	private static String SQLSaveAsHtml(ServletContext context, String sql) throws DBException {
		String root = Tools.getApplicationRootDir(context) + dochtmldir;
		File htmlrootdir = new File(root);
		// An empty cache, as on the first call after class load, means existing files have no
		// entries, so the whole directory is wiped.
		if (list.isEmpty())
			removeDirs(htmlrootdir);
		if (!htmlrootdir.exists())
			htmlrootdir.mkdir();
		String htmlpath = getHtmlFile(sql);
		// A cached name whose file has vanished is dropped and the document is converted again.
		if (htmlpath != null) {
			File htmlfile = new File(root, htmlpath);
			if (htmlfile.exists())
				return dochtmldir + "/" + htmlpath;
			deleteHtmlFile(sql);
		}
		Database database = null;
		try {
			database = new Database();
			// Only the first row is used; its columns must be name, zip flag and binary content,
			// in that order.
			ResultSet result = database.query(sql, 1);
			if (!result.next()) {
				throw new MyException("没有结果集。");
			}
			String fileName = result.getString(1);
			int zip = result.getInt(2);
			InputStream inStream = result.getBinaryStream(3);
			// A zip value of 1 means the content is gzip-compressed; any other value is copied
			// raw.
			if (zip == 1) {
				inStream = new GZIPInputStream(inStream);
			}
			// The stored name becomes the temp-file prefix, so a name shorter than three
			// characters makes createTempFile throw, and the catch reports this as a DBException.
			File docFile = File.createTempFile(fileName, "." + Tools.getExtName(fileName), htmlrootdir);
			OutputStream outStream = new FileOutputStream(docFile);
			byte[] buffer = new byte[512];
			int byteread;
			while ((byteread = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, byteread);
			}
			outStream.close();
			// The document copy is deleted after conversion; if conversion throws, the delete is
			// skipped.
			htmlpath = SaveAsHtml(htmlrootdir, docFile.getPath());
			docFile.delete();
		} catch (Exception e) {
			throw new DBException(e, "文档转换为html时产生错误。", "SQLSaveAsHtml(ServletContext context, String sql)[" + sql + "]");
		} finally {
			if (database != null)
				database.close();
		}
		// Only successful conversions are cached, so a failed one is retried on the next call.
		addFile(sql, htmlpath);
		return dochtmldir + "/" + htmlpath;
	}

	public static String SQLSaveAsHtml(HttpSession session, String sql) throws DBException {
		return SQLSaveAsHtml(session.getServletContext(), sql);
	}

	public static String MessageAttachmentAsHtml(ServletContext context, String MsgID, String AttachmentID) throws DBException {
		// The query text doubles as the cache key, so the same pair of IDs reuses one HTML file.
		String sql = "select name, zip, attachment from message_attachment where messageid=" + numericId(MsgID) + " and attachmentid=" + numericId(AttachmentID);
		return SQLSaveAsHtml(context, sql);
	}

	public static String MessageAttachmentAsHtml(HttpSession session, String MsgID, String AttachmentID) throws DBException {
		return MessageAttachmentAsHtml(session.getServletContext(), MsgID, AttachmentID);
	}

	public static String NotifactionAttachmentAsHtml(ServletContext context, String NotifactionID, String AttachmentID) throws DBException {
		String sql = "select name, zip, attachment from notification_attachment where notificationid=" + numericId(NotifactionID) + " and attachmentid=" + numericId(AttachmentID);
		return SQLSaveAsHtml(context, sql);
	}

	public static String NotifactionAttachmentAsHtml(HttpSession session, String NotifactionID, String AttachmentID) throws DBException {
		return NotifactionAttachmentAsHtml(session.getServletContext(), NotifactionID, AttachmentID);
	}

	public static String ShareFileAsHtml(ServletContext context, String FileID) throws DBException {
		// Share files are looked up by a single ID; there is no attachment number.
		String sql = "select name, zip, content from sharefile where id=" + numericId(FileID);
		return SQLSaveAsHtml(context, sql);
	}

	public static String ShareFileAsHtml(HttpSession session, String FileID) throws DBException {
		return ShareFileAsHtml(session.getServletContext(), FileID);
	}

	public static String FlowAttachmentAsHtml(ServletContext context, String FlowID, String AttachmentID) throws DBException {
		String sql = "select name, zip, content from flowcontent_attachment where id=" + numericId(FlowID) + " and num=" + numericId(AttachmentID);
		return SQLSaveAsHtml(context, sql);
	}

	public static String FlowAttachmentAsHtml(HttpSession session, String FlowID, String AttachmentID) throws DBException {
		return FlowAttachmentAsHtml(session.getServletContext(), FlowID, AttachmentID);
	}

	public static String KnowledgeAttachmentAsHtml(ServletContext context, String FlowID, String AttachmentID) throws DBException {
		String sql = "select name, zip, content from knowledge_attachment where knowledgeid=" + numericId(FlowID) + " and num=" + numericId(AttachmentID);
		return SQLSaveAsHtml(context, sql);
	}

	public static String KnowledgeAttachmentAsHtml(HttpSession session, String FlowID, String AttachmentID) throws DBException {
		return KnowledgeAttachmentAsHtml(session.getServletContext(), FlowID, AttachmentID);
	}

	public static String BBSAttachmentAsHtml(ServletContext context, String BBSID, String AttachmentID) throws DBException {
		String sql = "select name, zip, content from bbs_attachment where bbsid=" + numericId(BBSID) + " and num=" + numericId(AttachmentID);
		return SQLSaveAsHtml(context, sql);
	}

	public static String BBSAttachmentAsHtml(HttpSession session, String BBSID, String AttachmentID) throws DBException {
		return BBSAttachmentAsHtml(session.getServletContext(), BBSID, AttachmentID);
	}
}
