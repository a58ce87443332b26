package com.veltera.web;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that parses the stream in its constructor and keeps only the first element inside
 * the SOAP Body, so the getters hold their final values once construction returns.
 */
public class SOAPEnvelopeParser extends DefaultHandler {

	public static final String NAMESPACE1 = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String NAMESPACE2 = "http://www.w3.org/2003/05/soap-envelope";

	private static final int ST_ERR_INVALID_ENVELOPE = -1;
	private static final int ST_END_OK = 0;
	private static final int ST_START = 1;
	private static final int ST_ENVELOPE = 2;
	private static final int ST_BODY = 3;

	private int status = ST_START;
	private String methName;
	private String methURI;

	public SOAPEnvelopeParser(InputStream in) throws IOException,ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness is needed for uri and localName to be filled in; without it
		// isEnvelopeNS would never match.
		factory.setNamespaceAware(true);
		// external entities are never resolved while reading the envelope
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = factory.newSAXParser();
		saxParser.parse(in, this);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		// After success or an invalid envelope, later elements are ignored, so only the first Body
		// child is kept.
		if (status <= ST_END_OK) {
			return;
		}
		if (status == ST_BODY) {
			methName = localName;
			methURI = uri;
			status = ST_END_OK;
		} else if ("Envelope".equalsIgnoreCase(localName) && isEnvelopeNS(uri)) {
			if (status != ST_START) {
				status = ST_ERR_INVALID_ENVELOPE;
			} else {
				status = ST_ENVELOPE;
			}
		} else if ("Body".equalsIgnoreCase(localName) && isEnvelopeNS(uri)) {
			if (status != ST_ENVELOPE) {
				status = ST_ERR_INVALID_ENVELOPE;
			} else {
				status = ST_BODY;
			}
		}
		if ("Body".equalsIgnoreCase(localName) && isEnvelopeNS(uri)) {
			status = ST_BODY;
		}
	}

	private boolean isEnvelopeNS(String uri) {
		return NAMESPACE1.equals(uri) || NAMESPACE2.equals(uri);
	}

	/**
	 * Returns the invoked method name
	 */
	public String getMethodName() {
		// Null if no element followed Body.
		return methName;
	}

	/**
	 * Returns the URI of the invoked method.
	 */
	public String getMethodURI() {
		return methURI;
	}
}
