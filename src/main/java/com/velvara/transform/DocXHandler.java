/*
 * Opens a .docx file as a zip archive and keeps an input stream on its word/document.xml entry for
 * a later reader.
 */
package com.velvara.transform;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DocXHandler {

	private String docx_file = "";
	private InputStream document_xml_stream = null;

	DocXHandler(String docx_file) {
		this.docx_file = docx_file;
	}

	void processDocx() {
		
		ZipFile inputZipStream = null;

		try {			
			// The ZipFile stays open after processDocx returns, because the stored stream reads
			// from it.
			inputZipStream = new ZipFile(docx_file);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot open docx file: " + docx_file, e);
		}

		final Enumeration<? extends ZipEntry> e = inputZipStream.entries();
		
		while(e.hasMoreElements()) {
			try {
				ZipEntry ze = e.nextElement();
				// A stream is opened for every entry, not just the wanted one. Entries whose
				// lookup throws IOException or NullPointerException are skipped silently, and if
				// no entry matches, the stream stays null.
				InputStream is = inputZipStream.getInputStream(ze);
	
				String file_stream_name = ze.toString();
				if(file_stream_name.equals("word/document.xml")) {
					setDocumentXmlStream(is);
				}
			} catch (NullPointerException | IOException ne) {}
		}

	}		

	void setDocumentXmlStream(InputStream document_xml_stream) {		
		this.document_xml_stream = document_xml_stream;
	}		

	InputStream getDocumentXmlStream() {
		return this.document_xml_stream;
	}
}
