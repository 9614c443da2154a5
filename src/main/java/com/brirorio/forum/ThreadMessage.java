/*
 * Holds one forum post: username, password, board name, subject and message, plus silent and
 * posted counters. Both constructors take posted from a Configure setting and keep 0 if that read
 * fails. readFromXML parses a file and overwrites only the fields whose elements are present.
 * createXMLDocument and saveToXML write the configured forum site, the five text fields and silent
 * to a GB2312 file, but not posted, so posted survives a save and reload only through the setting
 * or a hand-written element.
 */
package com.brirorio.forum;

import com.brirorio.configure.Configure;
import com.brirorio.database.DBException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ThreadMessage {
	String username;

	String password;

	String boardname;

	String subject;

	String message;

	/**
	 * Starts at 0 and is changed only by readFromXML; saveToXML writes it back out.
	 */
	int silent;

	/**
	 * Read from configuration or XML, but never written to the saved file.
	 */
	int posted;

	/**
	 * Fills in sample values; if the configuration read throws DBException, posted stays 0.
	 */
	public ThreadMessage() {
		username = "admin";
		password = "CHANGE_ME";
		boardname = "棋坛轶事";
		subject = "Java自动发帖2";
		message = "\"Java\"<table>[]自动发帖，自动吗？2\r\n";
		posted = 0;
		try {
			posted = (int) Configure.getConfigureLongValue(2201, 0L);
		} catch (DBException e) {
		}
	}

	/**
	 * Stores the given values; posted is loaded the same way as in the no-argument constructor.
	 */
	public ThreadMessage(String username, String password, String boardname, String subject, String message) {
		this.username = username;
		this.password = password;
		this.boardname = boardname;
		this.subject = subject;
		this.message = message;
		posted = 0;
		try {
			posted = (int) Configure.getConfigureLongValue(2201, 0L);
		} catch (DBException e) {
		}
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getBoardname() {
		return boardname;
	}

	public void setBoardname(String boardname) {
		this.boardname = boardname;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getPosted() {
		return posted;
	}

	public void setPosted(int posted) {
		this.posted = posted;
	}

	/**
	 * Prints the five text fields, including the password, to standard output, but not silent or
	 * posted.
	 */
	public void println() {
		System.out.println("username=" + username);
		System.out.println("password=" + password);
		System.out.println("boardname=" + boardname);
		System.out.println("subject=" + subject);
		System.out.println("message=" + message);
	}

	/**
	 * Appends a child element holding a single text node and returns that new element.
	 */
	static Element addNode(Element pNode, String name, String value) {
		Document doc = pNode.getOwnerDocument();
		Element node = doc.createElement(name);
		node.appendChild(doc.createTextNode(value));
		pNode.appendChild(node);
		return node;
	}

	/**
	 * Searches only direct children, matching names without regard to case, and returns the first
	 * child's node value. For example, given <Subject>Hi</Subject> it returns "Hi". An empty
	 * element is skipped and the search goes on, and the method returns null when nothing matches.
	 */
	static String getText(Node root, String name) {
		NodeList list = root.getChildNodes();
		for (int index = 0; index < list.getLength(); index++) {
			Node node = list.item(index);
			if (node.getNodeName().equalsIgnoreCase(name)) {
				NodeList nl = node.getChildNodes();
				if (nl.getLength() > 0) {
					return nl.item(0).getNodeValue();// text of this node.
				}
			}
		}
		return null;
	}

	void readFromXML(File file) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// With external entities turned off, entity references stay as reference nodes instead of
		// being expanded or fetched.
		factory.setExpandEntityReferences(false);
		DocumentBuilder db = factory.newDocumentBuilder();
		Document doc = db.parse(file);
		// Normalizing merges adjacent text nodes, so getText's first-child read returns the whole
		// element text.
		doc.getDocumentElement().normalize();
		// The document's first child is the root element only when no comment or processing
		// instruction comes before it.
		Node root = doc.getFirstChild();
		String value = null;
		if ((value = getText(root, "username")) != null) {
			username = value;
		}
		if ((value = getText(root, "password")) != null) {
			password = value;
		}
		if ((value = getText(root, "boardname")) != null) {
			boardname = value;
		}
		if ((value = getText(root, "subject")) != null) {
			subject = value;
		}
		if ((value = getText(root, "message")) != null) {
			message = value;
		}
		// A value that cannot be parsed as an int is ignored, and the field keeps its previous
		// value.
		if ((value = getText(root, "posted")) != null) {
			try {
				posted = Integer.parseInt(value);
			} catch (Throwable e) {
			}
		}
		if ((value = getText(root, "silent")) != null) {
			try {
				silent = Integer.parseInt(value);
			} catch (Throwable e) {
			}
		}
	}

	Document createXMLDocument() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = factory.newDocumentBuilder();
		Document doc = db.newDocument();
		Element root = doc.createElement("ThreadMessage");
		doc.appendChild(root);

		String site = null;
		site = Configure.getConfigureStringValue(2003, "http://bbs.forum.example/");
		if (!site.endsWith("/")) {
			site += "/";
		}
		addNode(root, "forumsite", site);// forum url must endswith a "/"

		addNode(root, "username", username);
		addNode(root, "password", password);
		addNode(root, "boardname", boardname);
		addNode(root, "subject", subject);
		addNode(root, "message", message);

		addNode(root, "silent", String.valueOf(silent));

		return doc;
	}

	/**
	 * The declaration is written by hand and the transformer is told to omit its own, so the file
	 * contains exactly one. The file's bytes come from the GB2312 PrintWriter, and println adds a
	 * trailing newline.
	 */
	public void saveToXML(File file) throws ParserConfigurationException, IOException {
		Document doc = createXMLDocument();

		StringWriter stringOut = new StringWriter();
		stringOut.write("<?xml version=\"1.0\" encoding=\"GB2312\"?>\n");
		try {
			Transformer serial = TransformerFactory.newInstance().newTransformer();
			serial.setOutputProperty(OutputKeys.ENCODING, "GB2312");
			serial.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			serial.transform(new DOMSource(doc.getDocumentElement()), new StreamResult(stringOut));
		} catch (TransformerException e) {
			throw new IOException(e);
		}

		PrintWriter out = new PrintWriter(file, "GB2312");
		out.println(stringOut.toString());
		out.close();
	}
}
