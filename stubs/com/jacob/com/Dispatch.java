/*
 * Stands in for com.jacob.com.Dispatch of JACOB (the Java-COM bridge), and behind it for the Office
 * program it drives over COM (MS Word, Excel or PowerPoint), which cannot run here. This plain
 * Office opens a document file and saves it as an HTML page: a .docx through the project's own
 * docx-to-HTML transform, any other file as its text. Only the members WordTool calls, and html for
 * the stand-in Script Host (stubs/wsh).
 */
package com.jacob.com;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import com.util.office.MSWordTool;

public class Dispatch {
	/** program id, name of its documents collection, save format that gives HTML */
	static final String[][] PROGRAMS = { { "Word.Application", "Documents", "8" }, { "Excel.Application", "Workbooks", "44" },
			{ "PowerPoint.Application", "Presentations", "12" } };

	String[] program;
	/** "Application", the name of the documents collection, or the path of an open document */
	String name;
	File document;
	Map<String, Variant> properties = new HashMap<String, Variant>();

	/** The application of a program id. */
	protected Dispatch(String progId) {
		for (String[] p : PROGRAMS)
			if (p[0].equalsIgnoreCase(progId))
				program = p;
		if (program == null)
			throw new RuntimeException("Can't get object clsid from progid " + progId);
		name = "Application";
	}

	Dispatch(Dispatch parent, String name) {
		program = parent.program;
		this.name = name;
	}

	protected void setProperty(String propertyName, Variant arg) {
		properties.put(propertyName, arg);
	}

	protected Variant getProperty(String propertyName) {
		if (properties.containsKey(propertyName))
			return properties.get(propertyName);
		if (name.equals("Application") && propertyName.equals(program[1]))
			return new Variant(new Dispatch(this, propertyName));
		throw new RuntimeException(program[0] + ": no property " + propertyName + " on " + name);
	}

	/**
	 * wFlags and uArgErr are ignored here. JACOB passes wFlags to COM to choose a method call or a
	 * property access.
	 */
	public static Variant invoke(Dispatch dispatchTarget, String name, int wFlags, Object[] oArg, int[] uArgErr) {
		return dispatchTarget.invoke(name, oArg);
	}

	public static Variant call(Dispatch dispatchTarget, String name, Object... attributes) {
		return dispatchTarget.invoke(name, attributes);
	}

	protected Variant invoke(String method, Object[] args) {
		try {
			if (method.equals("Open") && name.equals(program[1])) {
				File file = new File(String.valueOf(args[0]));
				if (!file.isFile())
					throw new RuntimeException("no such file");
				Dispatch doc = new Dispatch(this, file.getPath());
				doc.document = file;
				return new Variant(doc);
			}
			if (method.equals("SaveAs") && document != null) {
				// Only the HTML save format is accepted. The Office programs save other formats
				// too.
				if (!Integer.valueOf(program[2]).equals(((Variant) args[1]).value))
					throw new RuntimeException("only the HTML format (" + program[2] + ") can be saved");
				Files.write(new File(String.valueOf(args[0])).toPath(), html(document).getBytes("UTF-8"));
				return new Variant(null);
			}
			if (method.equals("Close") && document != null) {
				document = null;
				return new Variant(null);
			}
			if (method.equals("Quit") && name.equals("Application"))
				return new Variant(null);
		} catch (RuntimeException e) {
			throw new RuntimeException(program[0] + ": " + method + " failed: " + e.getMessage(), e);
		} catch (Exception e) {
			throw new RuntimeException(program[0] + ": " + method + " failed: " + e, e);
		}
		throw new RuntimeException(program[0] + ": no method " + method + " on " + name);
	}

	/** The HTML page (UTF-8) of a document: a .docx through the docx transform, any other file as its text. */
	public static String html(File document) throws IOException {
		String html = MSWordTool.transformDocxToHtmlString(document);
		if (html == null)
			html = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"><title></title></head>"
					+ "<body><pre>" + escape(new String(Files.readAllBytes(document.toPath()))) + "</pre></body></html>";
		return html;
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
