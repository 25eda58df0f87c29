/*
 * Reads the metadata of an XML export template with a SAX parser that calls back into this
 * handler. Each start tag clears a text buffer, and character chunks append to it. Each closing
 * ish:name, ish:entity, ish:version or ish:keyCode element, matched case-insensitively, copies the
 * buffer into the matching field. Call parseDocument first and then the getters. Checked parse,
 * configuration and I/O errors are logged, not thrown, which leaves any field not yet reached
 * null.
 */
package ish.export;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ExportTemplateXMLHandler extends DefaultHandler {

	private static final Logger logger = Logger.getLogger(ExportTemplateXMLHandler.class);

	String version = null;
	String name = null;
	String entity = null;
	private String tmpVal;
	String keyCode = null;

	public void parseDocument(InputStream is) {
		//get a factory
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			//do not resolve external entities or DTDs
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			//get a new instance of parser
			SAXParser sp = spf.newSAXParser();

			//parse the file and also register this class for call backs
			sp.parse(is, this);

		}catch(SAXException se) {
			logger.error("Error parsing the the XSL export template", se);
		}catch(ParserConfigurationException pce) {
			logger.error("Configuration error during the parsing of the XSL export template", pce);		
		}catch (IOException ie) {
			logger.error("I/O exception has occured during the parsing of the XSL export template", ie);
		}
	}
	public String getVersion() {
		return version;
	}

	public String getName() {
		return name;
	}

	public String getEntity() {
		return entity;
	}

	public String getKeyCode() {
		return keyCode;
	}

	public String getTmpVal() {
		return tmpVal;
	}


	//Event Handlers
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		//reset
		tmpVal = "";
	}

	/**
	 * The parser can call this several times for one text node, so chunks are appended rather than
	 * assigned.
	 */
	public void characters(char[] ch, int start, int length) {
		tmpVal = tmpVal + new String(ch, start, length);
	}

	/**
	 * Only leaf elements get their full text, because any start tag resets the buffer.
	 */
	public void endElement(String uri, String localName, String qName){
		if(qName.equalsIgnoreCase("ish:name")) {
			this.name = tmpVal;
		} else if (qName.equalsIgnoreCase("ish:entity")) {
			this.entity = tmpVal;
		} else if (qName.equalsIgnoreCase("ish:version")) {
			this.version = tmpVal;
		} else if (qName.equalsIgnoreCase("ish:keyCode")) {
			this.keyCode = tmpVal; 
		}

	}

}
