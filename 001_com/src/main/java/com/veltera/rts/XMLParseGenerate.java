package com.veltera.rts;

import com.veltera.io.BaseFile;
import com.veltera.types.CobolVar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.ext.Locator2;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns parser callbacks into COBOL XML events. Each event sets event, text and
 * code, runs the processor, and stops when the program sets code to -1. The static generate
 * methods work the other way and serialise a COBOL layout into XML text.
 */
public class XMLParseGenerate extends DefaultHandler implements LexicalHandler {
	
	/*
	 *  Information items passed via XML-EVENT
	 */
	static final int START_OF_DOCUMENT = 0;
	static final int VERSION_INFORMATION = 1;
	static final int ENCODING_DECLARATION = 2;
	static final int STANDALONE_DECLARATION = 3;
	static final int DOCUMENT_TYPE_DECLARATION = 4;
	static final int COMMENT = 5;
	static final int START_OF_ELEMENT = 6;
	static final int ATTRIBUTE_NAME = 7;
	static final int ATTRIBUTE_CHARACTERS = 8;
	static final int ATTRIBUTE_CHARACTER = 9;
	static final int ATTRIBUTE_NATIONAL_CHARACTER = 10;
	static final int END_OF_ELEMENT = 11;
	static final int PROCESSING_INSTRUCTION_TARGET = 12;
	static final int PROCESSING_INSTRUCTION_DATA = 13;
	static final int CONTENT_CHARACTERS = 14;
	static final int CONTENT_CHARACTER = 15;
	static final int CONTENT_NATIONAL_CHARACTER = 16;
	static final int START_OF_CDATA_SECTION = 17;
	static final int END_OF_CDATA_SECTION = 18;
	static final int UNKNOWN_REFERENCE_IN_ATTRIBUTE = 19;
	static final int UNKNOWN_REFERENCE_IN_CONTENT = 20;
	static final int END_OF_DOCUMENT = 21;
	static final int EXCEPTION = 22;
	
	/**
	 * Indexed by the constants above, so their order must match. Every name is padded to 30 bytes,
	 * the length of the longest one.
	 */
	static final byte[][] events = {
		"START-OF-DOCUMENT             ".getBytes(),
		"VERSION-INFORMATION           ".getBytes(),
		"ENCODING-DECLARATION          ".getBytes(),
		"STANDALONE-DECLARATION        ".getBytes(),
		"DOCUMENT-TYPE-DECLARATION     ".getBytes(),
		"COMMENT                       ".getBytes(),
		"START-OF-ELEMENT              ".getBytes(),
		"ATTRIBUTE-NAME                ".getBytes(),
		"ATTRIBUTE-CHARACTERS          ".getBytes(),
		"ATTRIBUTE-CHARACTER           ".getBytes(),
		"ATTRIBUTE-NATIONAL-CHARACTER  ".getBytes(),
		"END-OF-ELEMENT                ".getBytes(),
		"PROCESSING-INSTRUCTION-TARGET ".getBytes(),
		"PROCESSING-INSTRUCTION-DATA   ".getBytes(),
		"CONTENT-CHARACTERS            ".getBytes(),
		"CONTENT-CHARACTER             ".getBytes(),
		"CONTENT-NATIONAL-CHARACTER    ".getBytes(),
		"START-OF-CDATA-SECTION        ".getBytes(),
		"END-OF-CDATA-SECTION          ".getBytes(),
		"UNKNOWN-REFERENCE-IN-ATTRIBUTE".getBytes(),
		"UNKNOWN-REFERENCE-IN-CONTENT  ".getBytes(),
		"END-OF-DOCUMENT               ".getBytes(),
		"EXCEPTION                     ".getBytes() };	
	
	private static final int XML_SCHEMA_ERROR_CODE = 1607680;
	
	private final ICobolVar code;
	private final ICobolVar event;
	private final ICobolVar text;
	private final ICobolVar errmsg;
	private final String source;
	/**
	 * One shared instance, thrown from progProcess to abort the parse when the program asks for
	 * it.
	 */
	private final SAXException stopParsing = new SAXException("");
	
	private SAXParser saxParser;
	private String encoding;
	private String xmlVersion;
	private String standalone;
	private boolean validating;
	private final Runnable processor;
	
    public XMLParseGenerate(final ICobolVar source, final ICobolVar code, final ICobolVar event, final ICobolVar text, final ICobolVar errmsg) {
        this(source, 0, code, event, text, errmsg, null);
    }
	public XMLParseGenerate(final ICobolVar source, final ICobolVar code, final ICobolVar event, final ICobolVar text, final ICobolVar errmsg, final Runnable processor) {
		this(source, 0, code, event, text, errmsg, processor);
	}	
	public XMLParseGenerate(final ICobolVar source, final int ccsid, final ICobolVar code, final ICobolVar event, final ICobolVar text, final ICobolVar errmsg, final Runnable processor) {
		// A ccsid of 0 or an unknown ccsid gives null. The encoding is then taken from the
		// document's declaration in setDocumentLocator.
		this.encoding = Functions.CCSIDs.get(ccsid);
		this.source = toString(source, encoding);
		this.code = code;
		this.event = event;
		this.text = text;
		this.errmsg = errmsg;
		this.processor = processor;
	}
	/**
	 * No schema, so the parse runs without validation.
	 */
	public void parse() {
	  parse((String)null);
	}
	
	   /**
     * Reads an XML schema from a file and parses the source validating against it.
     */
    public void parse(final File xmlFile) {
        File f = new File(BaseFile.expandFileName(xmlFile.getPath()));
        FileInputStream fis = null;
        try {        
        byte[] xmlBytes;
        fis = new FileInputStream(f);
        // Sizes the buffer from available() and reads it with one read() call. The bytes are
        // decoded with the platform default charset.
        xmlBytes = new byte[fis.available()];
        fis.read(xmlBytes);
        String schema = new String(xmlBytes);
        
        parse(schema);
        } catch (IOException e) {
            throw new VelteraRuntimeException(e);
        } finally {
            if (fis!=null)
                try {
                    fis.close();
                } catch (IOException e) {}
        }
    }

	public void parse(final String schema) {
		final SAXParserFactory factory = RtsUtil.newSAXParserFactory();
		SchemaFactory sFactory = null;
		// The assignment is deliberate. validating must be set before parsing because error()
		// depends on it.
		if (validating = (schema != null)) {
		  sFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		  try {
		    factory.setSchema(sFactory.newSchema(new StreamSource(new StringReader(schema))));
		  } catch (SAXException e) {
		    throw new XMLException(e);
		  }
		}
		try {
			saxParser = factory.newSAXParser();
			final XMLReader xmlReader = saxParser.getXMLReader();
			// Registers this object for comments, CDATA and DTD events, which plain ContentHandler
			// does not report.
			xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler", this);
			saxParser.parse(new InputSource(new StringReader(source)), this);
		} catch (SAXException e) {
			// A SAXException that wraps a non-SAX cause, such as a runtime error raised inside the
			// processor, is rethrown as that cause. Parser errors become XMLException.
			final Exception cause = e.getException();
			final Exception excpt = cause == null ? e : cause;
			if (excpt instanceof SAXException) {
				throw new XMLException(excpt);
			} else {
				throw new VelteraRuntimeException(excpt);
			}
		} catch (IOException e) {
			throw new VelteraRuntimeException(e);
		} catch (ParserConfigurationException e) {
			throw new VelteraRuntimeException(e);
		}
	}
	
	public void processing() {
		if (processor != null) {
			processor.run();
		}
	}
	
	/**
	 * The processor can see c in code and may overwrite it. A value of -1 after the call ends the
	 * parse.
	 */
	private void progProcess(final int c)  throws SAXException {
		code.set(c);
		processing();
		if (code.toint() == -1) {
			throw stopParsing;
		}
	}
	
	/**
	 * Asks the parser only once and caches the answer. Parsers that lack the feature give
	 * "unknown".
	 */
	private void setStandalone() {
		if (standalone == null) {
			try {
				standalone = saxParser.getXMLReader().getFeature("http://xml.org/sax/features/is-standalone") ? "yes" : "no";
			} catch (Throwable t) {
				standalone = "unknown";
			}
		}
	}

	// **** DefaultHandler (ContentHandler) **** 
	public void setDocumentLocator(final Locator locator) {
		// Locator2 gives the encoding and version directly. Other locators are tried by
		// reflection, and failures are ignored, which leaves the fields null.
		if (locator instanceof Locator2) {
			final Locator2 locator2 = (Locator2)locator;
			if (encoding == null) {
				encoding = locator2.getEncoding();
			}
			xmlVersion = locator2.getXMLVersion();
		} else {
			if (encoding == null) {
				try {
					encoding = locator.getClass().getDeclaredMethod("getEncoding").invoke(locator).toString();
				} catch (Throwable t) {
				}
			}
			try {
				xmlVersion = locator.getClass().getDeclaredMethod("getXMLVersion").invoke(locator).toString();
			} catch (Throwable t) {
			}
		}
	}
	/**
	 * Version and encoding events are sent only when they are known. This relies on
	 * setDocumentLocator having run before startDocument.
	 */
	public void startDocument() throws SAXException {
		super.startDocument();
		event.set(events[START_OF_DOCUMENT]);
		text.set("");
		progProcess(0);
		if (xmlVersion != null) {
			event.set(events[VERSION_INFORMATION]);
			text.set(xmlVersion);
			progProcess(0);
		}
		if (encoding != null) {
			event.set(events[ENCODING_DECLARATION]);
			text.set(encoding);
			progProcess(0);
		}
	}
	public void notationDecl(final String name, final String publicId, final String systemId) throws SAXException {
		super.notationDecl(name, publicId, systemId);
	}
	public void unparsedEntityDecl(final String name, final String publicId, final String systemId, final String notationName) throws SAXException {
		// Passes on to notationDecl; DefaultHandler does nothing in either method.
		super.notationDecl(name, publicId, systemId);
	}
	public void endDocument() throws SAXException {
		text.set("");
		event.set(events[END_OF_DOCUMENT]);
		progProcess(0);
	}
	public void startPrefixMapping(final String prefix, final String uri) throws SAXException {
		super.startPrefixMapping(prefix, uri);
	}
	public void endPrefixMapping(final String prefix) throws SAXException {
		super.endPrefixMapping(prefix);
	}
	public void startElement(final String uri, final String localName, final String name, final Attributes atts) throws SAXException {
		setStandalone();
		text.set(name);
		event.set(events[START_OF_ELEMENT]);
		progProcess(0);
		// Each attribute becomes two events in document order: its qualified name, then its value.
		final int len = atts.getLength();
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				text.set(atts.getQName(i));
				event.set(events[ATTRIBUTE_NAME]);
				progProcess(0);
				text.set(atts.getValue(i));
				event.set(events[ATTRIBUTE_CHARACTERS]);
				progProcess(0);
			}
		}
	}
	public void endElement(final String uri, final String localName, final String name) throws SAXException {
		text.set(name);
		event.set(events[END_OF_ELEMENT]);
		progProcess(0);
	}
	/**
	 * Chunks made only of whitespace are dropped without an event. An empty chunk is dropped too,
	 * because i == length == 0.
	 */
	public void characters(final char[] ch, final int start, final int length) throws SAXException {
		int i;
		for (i = 0; i < length; i++) {
			if (!Character.isWhitespace(ch[i + start])) {
				break;
			}
		}
		if (i == length) {
			return;
		}
		// A two-char chunk starting with a high surrogate is one supplementary character, reported
		// as CONTENT-NATIONAL-CHARACTER. A single markup character, usually from an entity such as
		// &amp;, is reported as CONTENT-CHARACTER.
		if (length == 2 && ch[start] >= 0xD800 && ch[start] <= 0xDBFF) {
			event.set(events[CONTENT_NATIONAL_CHARACTER]);
		} else if (length == 1 &&
				(ch[start] == '&' || ch[start] == '\'' ||
				 ch[start] == '"' || ch[start] == '<' || ch[start] == '>')) {
			event.set(events[CONTENT_CHARACTER]);
		} else {
			event.set(events[CONTENT_CHARACTERS]);
		}
		text.set(new String(ch, start, length));
		progProcess(0);
	}
	public void ignorableWhitespace(final char[] ch, final int start, final int length) throws SAXException {
		super.ignorableWhitespace(ch, start, length);
	}
	public void processingInstruction(final String target, final String data) throws SAXException {
		text.set(target);
		event.set(events[PROCESSING_INSTRUCTION_TARGET]);
		progProcess(0);
		text.set(data);
		event.set(events[PROCESSING_INSTRUCTION_DATA]);
		progProcess(0);
	}
	public void skippedEntity(final String name) throws SAXException {
		super.skippedEntity(name);
	}
	
	// **** DefaultHandler (ErrorHandler) **** 
	void procException(final SAXParseException e, final int rc) throws SAXException {
		final String lineSeparator = System.getProperty("line.separator", "\n");
		int lineSeparatorlen = lineSeparator.length();
		int lineSeparatorIdx;
		int lineNum = e.getLineNumber();
		final int colNum = e.getColumnNumber();
		int index = 0;
		// Converts the line and column into a string offset. Example: with "\n", line 3, column 5
		// and lines 1 and 2 of lengths 4 and 6, index = 5 + 7 + 5 - 1 = 16.
		for (int l = 1; l < lineNum; l++) {
			lineSeparatorIdx = source.indexOf(lineSeparator, index);
			if (lineSeparatorIdx < 0) {
				// The separator is missing before the reported line, so index becomes -1. The text
				// then falls back to "" unless the column pushes the offset above 0.
				index = lineSeparatorIdx;
				break;
			}
			index = lineSeparatorIdx + lineSeparatorlen;
		}
		index += colNum;
		index--;
		if (index > 0) {
			if (index < source.length()) {
				text.set(source.substring(0, index));
			} else {
				text.set(source);
			}
		} else {
			text.set("");
		}
		errmsg.set("(" + lineNum + ":" + colNum + ") " + e.getMessage());
		event.set(events[EXCEPTION]);
		progProcess(rc);
		if (code.toint() != 0 && rc < 100) {
			throw new SAXException(e);
		}
	}
	public void warning(final SAXParseException e) throws SAXException {
		procException(e, 1);
	}
	public void error(final SAXParseException e) throws SAXException{
		// A validation error uses XML_SCHEMA_ERROR_CODE and always aborts, whatever the program
		// sets. Without a schema, code 10 continues when the program resets code to 0.
		procException(e, validating  ? XML_SCHEMA_ERROR_CODE : 10);
		if (validating) throw new SAXException(e);
	}
	public void fatalError(final SAXParseException e) throws SAXException {
		procException(e, 100);
	}

	// **** LexicalHandler **** 
	public void comment(final char[] ch, final int start, final int length) throws SAXException {
		setStandalone();
		text.set(new String(ch, start, length));
		event.set(events[COMMENT]);
		progProcess(0);
	}
	public void startCDATA() throws SAXException {
		setStandalone();
		text.set("<![CDATA[");
		event.set(events[START_OF_CDATA_SECTION]);
		progProcess(0);
	}
	public void endCDATA() throws SAXException {
		text.set("]]>");
		event.set(events[END_OF_CDATA_SECTION]);
		progProcess(0);
	}
	/**
	 * These empty overrides are needed because this class is registered as the LexicalHandler and
	 * must implement the interface.
	 */
	public void startEntity(final String name) throws SAXException {
		//required here
	}
	public void endEntity(final String name) throws SAXException {
		//required here
	}
	public void startDTD(final String name, final String publicId, final String systemId) throws SAXException {
		setStandalone();
		if (publicId != null) {
			if (systemId != null) {
				text.set("<!DOCTYPE " + name + " PUBLIC \"" + publicId + "\" \"" + systemId + "\">'");
			} else {
				text.set("<!DOCTYPE " + name + " PUBLIC \"" + publicId + "\">'");
			}
		} else {
			if (systemId != null) {
				text.set("<!DOCTYPE " + name + " SYSTEM \"" + systemId + "\">'");
			} else {
				text.set("<!DOCTYPE " + name + ">'");
			}
		}
		event.set(events[DOCUMENT_TYPE_DECLARATION]);
		progProcess(0);
	}
	public void endDTD() throws SAXException {
		//required here
	}
	
	/**
	 * Generates xml text based on given cobol variable to a target variable.
	 * Assumes no declaration
	 * 
	 * @param target variable to return generated xml text
	 * @param cobolVar Cobol variable with layout to be serialized
	 * @param returned The number of characters copied to the target
	 */			
	public static void generate(final ICobolVar target, final ICobolVar cobolVar, final ICobolVar returned) {
		generate(target, cobolVar, null, returned, null);
	}
	/**
	 * Generates xml text based on given cobol variable to a target variable.
	 * 
	 * @param target variable to return generated xml text
	 * @param cobolVar Cobol variable with layout to be serialized
	 * @param cobolVarSubsAndIndexes Specific subscript to serialize. null to serialize the whole layout from the first element
	 * @param returned The number of characters copied to the target
	 */			
	public static void generate(final ICobolVar target, final ICobolVar cobolVar, final int[] cobolVarSubsAndIndexes, final ICobolVar returned) {
		generate(target, cobolVar, cobolVarSubsAndIndexes, returned, null);
	}
	/**
	 * Generates xml text based on given cobol variable to a target variable.
	 * Assumes no declaration
	 * 
	 * @param target variable to return generated xml text
	 * @param cobolVar Cobol variable with layout to be serialized
	 * @param cobolVarSubsAndIndexes Specific subscript to serialize. null to serialize the whole layout from the first element
	 * @param returned The number of characters copied to the target
	 * @param exceptionFl Status variable to detect exceptions
	 */			
	public static void generate(final ICobolVar target, final ICobolVar cobolVar, final int[] cobolVarSubsAndIndexes, final ICobolVar returned, final ICobolVar exceptionFl) {
		generate(target, cobolVar, cobolVarSubsAndIndexes, returned, exceptionFl, null);
	}
	
	/**
	 * Generates xml text based on given cobol variable to a target variable.
	 * 
	 * @param target variable to return generated xml text
	 * @param cobolVar Cobol variable with layout to be serialized
	 * @param cobolVarSubsAndIndexes Specific subscript to serialize. null to serialize the whole layout from the first element
	 * @param returned The number of characters copied to the target
	 * @param exceptionFl Status variable to detect exceptions
	 * @param encoding to be used on declaration (UTF-8 or UTF-16)
	 *     null = no declaration
	 */			
	public static void generate(final ICobolVar target, final ICobolVar cobolVar, final int[] cobolVarSubsAndIndexes, ICobolVar returned, ICobolVar exceptionFl, final String encoding) {
		final int actualEncoding;
		final boolean declaration;
		// Only UTF-16 (1200) and UTF-8 (1208) write a declaration, and the match ignores case. Any
		// other value, including null, gives ccsid 0 and no declaration.
		if ("UTF-16".equalsIgnoreCase(encoding)) {
			actualEncoding = 1200;
			declaration = true;
		} else if ("UTF-8".equalsIgnoreCase(encoding)) {
			actualEncoding = 1208;
			declaration = true;
		} else {
			actualEncoding = 0;
			declaration = false;
		}
		generate(target, cobolVar, cobolVarSubsAndIndexes, returned, exceptionFl, actualEncoding, declaration);
	}
	
	/**
	 * Generates xml text based on given cobol variable to a target variable.
	 * 
	 * @param target variable to return generated xml text
	 * @param cobolVar Cobol variable with layout to be serialized
	 * @param cobolVarSubsAndIndexes Specific subscript to serialize. null to serialize the whole layout from the first element
	 * @param returned The number of characters copied to the target
	 * @param exceptionFl Status variable to detect exceptions
	 * @param encoding CCSID of the encoding to be used
	 * @param declaration whether the declaration should be written
	 */			
	public static void generate(final ICobolVar target, final ICobolVar cobolVar, final int[] cobolVarSubsAndIndexes, final ICobolVar returned, final ICobolVar exceptionFl, final int encoding, boolean declaration) {
		final StringBuffer xml = new StringBuffer();
		final String actualEncoding = Functions.CCSIDs.get(encoding);
		if (declaration) {
			// A ccsid with no known name still declares UTF-8.
			xml.append("<?xml version=\"1.0\" encoding=\"" + (actualEncoding == null ? "UTF-8" : actualEncoding) + "\"?>");
		}
		scanElement(cobolVar, null, xml, "", cobolVarSubsAndIndexes, actualEncoding);
		// The target receives the text truncated to its length. returned is capped at that length,
		// and any overflow then sets status 400 and throws.
		target.set(xml.toString(), false);
		int i = target.length();
		int j = xml.length();
        if (j > i) j = i;
    
		if (returned != null) {
			returned.set(j);
		}
		if (xml.length() > target.length()) {
			if (exceptionFl != null) {
				exceptionFl.set(400);
			}
			throw new XMLException(new SAXException("Buffer overflow"));
		} else if (exceptionFl != null) {
			exceptionFl.set(0);
		}
	}
	
	/**
	 * Strips trailing spaces only. An all-space or empty value gives a single space, so the
	 * element is never empty.
	 */
	private static String myTrim(final ICobolVar cv, final String encoding) {
		String str = toString(cv, encoding);
		int i = str.length() - 1;
		for (; i >= 0; i--) {
			final char c = str.charAt(i);
			if (c != ' ') {
				return str.substring(0, i + 1);
			}
		}
		return " ";
	}

	private static String toString(final ICobolVar cv, final String encoding)
	{
		// Picture N and numeric items use their display form. Other items decode their raw bytes
		// using the given encoding, else CobolVar.encoding, else the platform default.
		if ((cv instanceof IPicN) || (cv instanceof INumericVar))
		{
			return cv.toStringNoGui();
		}
		else
		{
			byte[] bytes = cv.getBytes();
			String enc = encoding == null ? CobolVar.encoding : encoding;
			String str = null;
			try
			{
				str = new String(bytes, enc);
			}
			catch (UnsupportedEncodingException e)
			{
				str = new String(bytes);
			}
			return str;
		}
	}
	
	private static void scanElement(final ICobolVar cobolVar, final int[] n, final StringBuffer xml, final String delta, final int[] cobolVarSubsAndIndexes, final String encoding) {
		final int[] maxn = cobolVar.getDimensions();
		if (n == null) {
			if (maxn == null) {
				writeElement(cobolVar, n, xml, delta, cobolVarSubsAndIndexes, encoding);
			} else {
				// The caller fixed the first fixedSubscripts subscripts. The next dimension is
				// iterated from 1 up to its maximum; when every dimension is fixed, only that one
				// occurrence is written.
				final int fixedSubscripts = cobolVarSubsAndIndexes == null ? 0 : cobolVarSubsAndIndexes.length;
				if (maxn.length > fixedSubscripts) {
					cobolVar.getLastDimension();
					final int[] k1 = new int[fixedSubscripts + 1];
					System.arraycopy(cobolVarSubsAndIndexes == null ? k1 : cobolVarSubsAndIndexes, 0, k1, 0, fixedSubscripts);
					for (int p = 1; p <= maxn[fixedSubscripts]; p++) {
						k1[fixedSubscripts] = p;
						scanElement(cobolVar, k1, xml, delta, cobolVarSubsAndIndexes, encoding);
					}
				} else {
					writeElement(cobolVar, cobolVarSubsAndIndexes, xml, delta, cobolVarSubsAndIndexes, encoding);
				}
			}
		} else {
			// Once a full subscript exists, the element is written. Otherwise the next dimension
			// is iterated from 1 to its maximum.
			if (n.length == maxn.length) {
				writeElement(cobolVar, n, xml, delta, cobolVarSubsAndIndexes, encoding);
			} else {
				int[] k = new int[n.length + 1];
				for (int x = 0; x < n.length; x++) {
					k[x] = n[x];
				}
				for (int p = 1; p <= maxn[n.length]; p++) {
					k[n.length] = p;
					scanElement(cobolVar, k, xml, delta, cobolVarSubsAndIndexes, encoding);
				}
			}
		}
	}
	
	private static void writeElement(final ICobolVar cobolVar, final int[] n, final StringBuffer xml, final String delta, final int[] cobolVarSubsAndIndexes, final String encoding) {
		final IXMLAttributes icobolXmlAttributes = cobolVar.getIXMLAttributes();
		Enumeration children = cobolVar.getChildren();
		String name = null;
		if (icobolXmlAttributes == null || (name = icobolXmlAttributes.getIdentifier()) == null) {
			name = cobolVar.getName();
		}
		// FILLER items produce no output.
		if ("FILLER".equals(name)) {
			return;
		}
		String content = null;
		if (children == null || !children.hasMoreElements()) {
			if (n == null) {
				content = myTrim(cobolVar, encoding);
			} else {
				content = myTrim(cobolVar.intIAt(n), encoding);
			}
			int i = 0;
			final int len = content.length();
			StringBuffer ret = null;
			for (; i < len; i++) {
				final char c = content.charAt(i);
				switch (c) {
				case '&':
					// ret is created lazily from the prefix already scanned, so content needing no
					// escapes is reused without copying.
					if (ret == null) {
						ret = new StringBuffer(content.substring(0, i));
					}
					ret.append("&amp;");
					break;
				case  '<':
					if (ret == null) {
						ret = new StringBuffer(content.substring(0, i));
					}
					ret.append("&lt;");
					break;
				case  '>':
					if (ret == null) {
						ret = new StringBuffer(content.substring(0, i));
					}
					ret.append("&gt;");
					break;
				case  '\'':
					if (ret == null) {
						ret = new StringBuffer(content.substring(0, i));
					}
					ret.append("&apos;");
					break;
				case  '"':
					if (ret == null) {
						ret = new StringBuffer(content.substring(0, i));
					}
					ret.append("&quot;");
					break;
				default:
					// A control character below space stops escaping. The whole item is then
					// written as uppercase hex of its raw bytes under the name "hex." + name.
					// Example: bytes 0x0A 0x41 give "0A41".
					if (c < ' ') {
						break;
					}
					if (ret != null) {
						ret.append(c);
					}
				}
				if (c < ' ') {
					break;
				}
			}
			if (i < len) {
				StringBuffer hex = new StringBuffer();
				name = "hex." + name;
				// Uses the bytes of the occurrence selected by n, or of the whole item when n is null.
				final byte[] dt = n == null ? cobolVar.getBytes() : cobolVar.intIAt(n).getBytes();
				for (int x = 0; x < dt.length; x++) {
					final int d = dt[x] & 0xFF;
					if (d < 16) {
						hex.append("0");
					}
					hex.append(Integer.toHexString(d).toUpperCase());
				}
				content = hex.toString();
			} else if (ret != null) {
				content = ret.toString();
			}
			xml.append(delta);
			xml.append("<");
			xml.append(name);
			xml.append(">");
			xml.append(content);
		} else {
			xml.append(delta);
			xml.append("<");
			xml.append(name);
			xml.append(">");
			// Children are fetched again because the earlier enumeration may already be partly
			// consumed by hasMoreElements.
			children = cobolVar.getChildren();
			while (children.hasMoreElements()) {
				final ICobolVar child = (ICobolVar)children.nextElement();
				scanElement(child, n, xml, delta + "", cobolVarSubsAndIndexes, encoding);
			}
			xml.append(delta);
		}
		xml.append("</");
		xml.append(name);
		xml.append(">");
	}

}
