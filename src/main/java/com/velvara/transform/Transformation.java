/*
 * Applies an XSLT stylesheet to a document stream and writes the result to a file. The input is
 * parsed by a SAX reader set up to ignore external entities and DTDs. Errors at either stage are
 * printed, and the method returns without rethrowing.
 */
package com.velvara.transform;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

class Transformation {
	private InputStream document_xml_stream = null;
	private String xsl_file = "";
	private String output_file = "";

	Transformation (InputStream document_xml_stream, String xsl_file, String output_file) {
		this.document_xml_stream = document_xml_stream;
		this.xsl_file = xsl_file;
		this.output_file = output_file;
	}

	void doTransform() {

		// Reader with external entities and DTDs disabled, so the document cannot pull in outside resources
		XMLReader reader;
		try {
			// The JDK's own parser: another one on the classpath (crimson) knows none of the
			// features set below.
			SAXParserFactory parserFactory = SAXParserFactory.newDefaultInstance();
			parserFactory.setNamespaceAware(true);
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// If the parser does not accept one of the features, setFeature throws a SAXException
			// subclass and nothing is transformed.
			reader = parserFactory.newSAXParser().getXMLReader();
		} catch (ParserConfigurationException | SAXException pe) {
			pe.printStackTrace();
			return;
		}

		// Wrapping the stream in a SAXSource makes the transformer parse it through the reader
		// configured above rather than its own default one.
		SAXSource source = new SAXSource(reader, new InputSource(document_xml_stream));		

		TransformerFactory factory = TransformerFactory.newInstance();
		
		try {
			// The stylesheet path goes in as a system ID and is loaded by the factory directly,
			// not through the reader above.
			Transformer tobj = factory.newTransformer(
					new StreamSource(xsl_file));
			
			tobj.transform(source, new StreamResult(new File(output_file)));
			
		} catch (TransformerConfigurationException ce) {
			ce.printStackTrace();			
		} catch (TransformerException te) {		
			te.printStackTrace();
		}
		
	} 

}
