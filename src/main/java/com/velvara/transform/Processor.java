/*
 * Runs the conversion in order: it reads the file settings from the flag map, pulls the
 * word/document.xml stream out of the .docx, then applies the stylesheet and writes the result
 * file.
 */
package com.velvara.transform;

import java.io.InputStream;
import java.util.Map;

public class Processor {

	void doProcess(Map<String, String> args_list) {		

		InputHandler ih = new InputHandler(args_list);
		ih.processInputParameters();
		String docx_file = ih.getDocxFile();
		String xsl_file = ih.getXslFile();
		String output_file = ih.getOutputFile();

		DocXHandler	docx_handler = new DocXHandler(docx_file);
		docx_handler.processDocx();
		InputStream document_xml_stream = docx_handler.getDocumentXmlStream();

		Transformation trans = new Transformation(document_xml_stream, xsl_file,
		output_file);
		trans.doTransform();
	}
	
}
