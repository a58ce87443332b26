package com.veltera.web;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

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
	private String envelopeURI;
	/** the method element's children: name, then their texts */
	private final Map<String, String[]> parameters = new LinkedHashMap<String, String[]>();
	/** the method element as XML, while it is read */
	private final StringBuilder method = new StringBuilder();
	/** depth inside the method element (1 the element itself), 0 outside it */
	private int depth;
	private StringBuilder text;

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
		if (depth > 0) {
			depth++;
			method.append('<').append(localName).append('>');
			text = new StringBuilder();
			return;
		}
		if (status <= ST_END_OK) {
			return;
		}
		if (status == ST_BODY) {
			methName = localName;
			methURI = uri;
			status = ST_END_OK;
			depth = 1;
			method.append('<').append(localName).append('>');
		} else if ("Envelope".equalsIgnoreCase(localName) && isEnvelopeNS(uri)) {
			envelopeURI = uri;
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

	@Override
	public void characters(char[] ch, int start, int length) {
		if (depth > 0) {
			String t = new String(ch, start, length);
			method.append(t.replace("&", "&amp;").replace("<", "&lt;"));
			if (text != null) {
				text.append(t);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (depth > 0) {
			method.append("</").append(localName).append('>');
			// a value: an element of the method's that holds text only
			if (text != null) {
				String[] old = parameters.get(localName);
				String[] values = old == null ? new String[1] : Arrays.copyOf(old, old.length + 1);
				values[values.length - 1] = text.toString();
				parameters.put(localName, values);
				text = null;
			}
			depth--;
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
	 * The values in the method element: each element holding text, by its name.
	 */
	public Map<String, String[]> getParameters() {
		return parameters;
	}

	/**
	 * The method element as XML, without its namespaces.
	 */
	public String getMethodXML() {
		return method.toString();
	}

	/**
	 * The namespace of the envelope (SOAP 1.1 or 1.2).
	 */
	public String getEnvelopeURI() {
		return envelopeURI;
	}

	/**
	 * Returns the URI of the invoked method.
	 */
	public String getMethodURI() {
		return methURI;
	}
}
